package app.crypto3;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class CipherStringDecoder {
    private static String[] rc4Strings = new String[] { "" };
    private static int rc4Seed = 15992 + 29023 ^ 0x4EE8B782 ^ CipherStringDecoder.class.getName().hashCode();



    private static String[] xorStrings = new String[] { "" };
    private static int xorSeed = 8883 + 867 ^ 0x5749214F ^ CipherStringDecoder.class.getName().hashCode();


    private static String[] mixStrings = new String[] { "" };
    private static int mixSeed = 12303 + 32141 ^ 0xFADC89E3 ^ CipherStringDecoder.class.getName().hashCode();




    private static String callerClassName() {
        // returns an appropriate name for the caller of this method
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
            .walk(stream -> {
                Class<?> ourselves = CipherStringDecoder.class;
                
                for(Iterator<StackWalker.StackFrame> iterator = stream.iterator(); iterator.hasNext();) {
                    StackWalker.StackFrame frame = iterator.next();
                    if(frame.getDeclaringClass() != ourselves) {
                        String name = frame.getDeclaringClass().getName();
                        
                        if(!name.startsWith(decodeLiteral(""))) {
                            return name;
                        }
                    }
                }
                
                return decodeLiteral(""); // last resort...
            });
    }

    public static char[] decodeRc4(int index) {
        String caller = callerClassName();
        int key = rc4Seed ^ caller.hashCode() ^ 0x2E10042 ^ index;

        char[] a = rc4Strings[index].toCharArray();

        final int N = a.length;

        final int KSA = 256;

        final byte[] SBOX = new byte[KSA];
        final byte[] K = new byte[4];
        
        K[0] = (byte) (key >> 24);
        K[1] = (byte) (key >> 16);
        K[2] = (byte) (key >> 8);
        K[3] = (byte) key;

        for(int i = 0; i < KSA ; i++) {
            SBOX[i] = (byte)i;
        }

        int j = 0;
        for(int i = 0; i < KSA ; i++) {
            j = (j + (SBOX[i] & 0xFF) + (K[i % 4] & 0xFF)) & 0xFF;
            byte t = SBOX[i];
            SBOX[i] = SBOX[j];
            SBOX[j] = t;
        }

        int l = 0;
        j = 0;
        for(int i = 0; i < N ; i++) {
            // PRGA[i].s1
            l = (l + 1) & 0xFF;
            j = (j + (SBOX[l] & 0xFF)) & 0xFF;
            byte t = SBOX[l];
            SBOX[l] = SBOX[j];
            SBOX[j] = t;
        
            int ii = (SBOX[l] & 0xFF) + (SBOX[j] & 0xFF);
            int i1 = SBOX[ii & 0xFF] & 0xFF;

            // PRGA[i].s2
            l = (l + 1) & 0xFF;
            j = (j + (SBOX[l] & 0xFF)) & 0xFF;
            t = SBOX[l];
            SBOX[l] = SBOX[j];
            SBOX[j] = t;
        
            int ii2 = (SBOX[l] & 0xFF) + (SBOX[j] & 0xFF);
            int i2 = SBOX[ii2 & 0xFF] & 0xFF;

            a[i] = (char)(a[i] ^ ((i1 << 8) | i2));
        }

        return a;
    }

    public static char[] decodeXor(int index) {
        String caller = callerClassName();
        int key = xorSeed ^ caller.hashCode() ^ 0x2E10047 ^ index;
        
        char[] a = xorStrings[index].toCharArray();

        final int N = a.length;
        
        for (int i = N - 1; i >= 1; i--) {
            int shifted = i * (key >> 8);
            a[i] ^= a[i-1] ^ shifted;
        }

        for (int i = 0; i < N; i++) {
            int t =key * (i + 1);
            t ^=  (key >>> 13);
            t ^=  N;

            a[i] ^= t;
        }

        return a;
    }

    public static char[] decodeMix(int index) {
        String caller = callerClassName();

        int key = mixSeed ^ caller.hashCode() ^ 0x2E1004C ^ index;

        char[] a = mixStrings[index].toCharArray();

        final int N = a.length;

        for (int i = N - 1; i >= 1; i--) {
            int shifted = i * (key >> 8);
            a[i] = (char)(a[i] ^ (a[i - 1] ^ shifted));
        }

        for (int i = 0; i < N; i++) {
            int keyShifted = key * (i + 1);

            int t = keyShifted ^ (key >>> 19);
            t ^= N;

            a[i] = (char)(a[i] ^ t);
        }

        return a;
    }

    public static String asString(char[] a) {
        String s = new String(a);
        Arrays.fill(a, '\u0000');
        return s;
    }

    private static String decodeLiteral(String a) {
        int len = a.length();
        char[] c = a.toCharArray();

        for(int i = 0; i < len ; i++) {
            int t = 0xE4A4;
            t  += 0x5 * i;

            c[i] ^= t;
        }

        return new String(c);
    }
}

package app.bootstrap;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class IndyStringBootstrap {
    private static String[] rc4Strings = new String[] {
        "", "", ""
    };
    private static String[] rc4Cache = new String[3];
    private static int rc4Seed = 24286 + 19342 ^ 0xB04E0751 ^ IndyStringBootstrap.class.getName().hashCode();


    private static String[] cipherStrings = new String[] { "", "" };
    private static String[] cipherCache = new String[2];
    private static int cipherSeed = 19623 + 8980 ^ 0xD8ED23EA ^ IndyStringBootstrap.class.getName().hashCode();


    private static String callerClassName() {
        // returns an appropriate name for the caller of this method
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
            .walk(stream -> {
                Class<?> ourselves = IndyStringBootstrap.class;
                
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

    private static String decodeRc4Cached(int index) {
        String cached = rc4Cache[index];

        // Already decoded?
        if (cached != null) {
            return cached;
        }
        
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

        // cache the decoded string for future calls
        cached = new String(a);
        rc4Cache[index] = cached;

        // zeroize data used to decrypt
        rc4Strings[index] = null;
        Arrays.fill(a, '\u0000');

        return cached;
    }

    /**
     * Bootstrap-Methode für eine Konstante, die dekryptiert werden muss
     * 
     * @param lookup method lookup
     * @param name Name des Objekts, für das der Call-Site-Code generiert werden soll
     * @param type Typ der Methode, die für den Indy-Call benutzt werden soll
     * @param index Index der zu dekryptierenden Konstante
     * 
     * @return Call Site für den Indy-Call
     */
    public static CallSite bootstrapRc4(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String decrypted = decodeRc4Cached(index);

        // build method handle for constant using factory
        return new ConstantCallSite(MethodHandles.constant(String.class, decrypted));
    }


    private static String decodeCipherCached(int index) {
        String cached = cipherCache[index];

        // Already decoded?
        if (cached != null) {
            return cached;
        }

        String caller = callerClassName();
        int key = cipherSeed ^ caller.hashCode() ^ 0x2E10047;

        char[] a = cipherStrings[index].toCharArray();

        final int len = a.length;

        char[] decrypted = null;
        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                keyBytes[i] = (byte)((key >> ((i % 4) * 8)) ^ i);
            }
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, decodeLiteral(""));

            Cipher cipher = Cipher.getInstance(decodeLiteral(""));
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] ciphertext = new byte[len];
            for (int i=0; i<len; ++i) {
                ciphertext[i] = (byte) (a[i] & 0xFF);
            }
            byte[] plaintext = cipher.doFinal(ciphertext);

            decrypted = new char[plaintext.length/2];
            for (int i = 0; i < decrypted.length; i++)
                decrypted[i] = (char)(((plaintext[i * 2] & 0xFF) << 8) | (plaintext[i * 2 + 1] & 0xFF));
        } catch (Exception e) {
            decrypted = a;
        }

        // cache the decoded string for future calls
        cached = new String(decrypted);
        cipherCache[index] = cached;

        // zeroize data used to decrypt
        cipherStrings[index] = null;
        Arrays.fill(decrypted, '\u0000');

        return cached;
    }

    /**
     * Bootstrap-Methode für eine Konstante, die dekryptiert werden muss
     * 
     * @param lookup method lookup
     * @param name Name des Objekts, für das der Call-Site-Code generiert werden soll
     * @param type Typ der Methode, die für den Indy-Call benutzt werden soll
     * @param index Index der zu dekryptierenden Konstante
     * 
     * @return Call Site für den Indy-Call
     */
    public static CallSite bootstrapCipher(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String decrypted = decodeCipherCached(index);

        // build method handle for constant using factory
        return new ConstantCallSite(MethodHandles.constant(String.class, decrypted));
    }

    private static String decodeLiteral(String a) {
        int len = a.length();
        char[] c = a.toCharArray();

        for(int i = 0; i < len ; i++) {
            int t = 0x8187;
            t  += 0x37 * i;

            c[i] ^= t;
        }

        return new String(c);
    }
}

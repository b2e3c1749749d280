package app.callsite;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Invokedynamic bootstrap that resolves encrypted string constants.
 */
public final class Rc4Bootstrap {
    private static String[] rc4Payloads = new String[] {""};
    private static int rc4Seed = (22302 + 15057 ^ 0x4b84d2bf ^ Rc4Bootstrap.class.getName().hashCode());
    private static String[] decodedCache = new String[1];

    // Name of the first caller outside this class and the excluded prefix
    private static String callerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
            .walk(s -> {
                Class self = Rc4Bootstrap.class;
                for (Iterator<StackWalker.StackFrame> it = s.iterator(); it.hasNext();) {
                    var f = it.next();
                    if (f.getDeclaringClass() != self) {
                        String n = f.getDeclaringClass().getName();
                        if (!n.startsWith(decodeText(""))) return n;
                    }
                }
                return decodeText("");
            });
    }

    private static String decryptRc4(int index) {
        String cached = decodedCache[index];
        if (cached != null) return cached;
        String cn = callerClassName();
        int k = rc4Seed ^ cn.hashCode() ^ 0x02e10042 ^ index;
        char[] d = rc4Payloads[index].toCharArray();

        // Key scheduling
        byte[] S = new byte[256];
        byte[] keyBytes = new byte[4];
        keyBytes[0] = (byte)(k >> 24);
        keyBytes[1] = (byte)(k >> 16);
        keyBytes[2] = (byte)(k >> 8);
        keyBytes[3] = (byte)(k);
        for (int q = 0; q < 256; q++) {
            S[q] = (byte)q;
        }
        int j = 0;
        for (int q = 0; q < 256; q++) {
            j = (j + (S[q] & 0xFF) + (keyBytes[q % 4] & 0xFF)) & 0xFF;
            byte temp = S[q];
            S[q] = S[j];
            S[j] = temp;
        }

        // XOR each char with two keystream bytes
        int i = 0;
        j = 0;
        for (int q = 0; q < d.length; q++) {
            i = (i + 1) & 0xFF;
            j = (j + (S[i] & 0xFF)) & 0xFF;
            byte temp = S[i]; S[i] = S[j]; S[j] = temp;
            int ki0 = S[( (S[i]&0xFF) + (S[j]&0xFF) ) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            j = (j + (S[i] & 0xFF)) & 0xFF;
            temp = S[i]; S[i] = S[j]; S[j] = temp;
            int ki1 = S[( (S[i]&0xFF) + (S[j]&0xFF) ) & 0xFF] & 0xFF;
            int keystreamChar = (ki0 << 8) | ki1;
            d[q] ^= keystreamChar;
        }
        decodedCache[index] = new String(d);
        rc4Payloads[index] = null;
        Arrays.fill(d, '\0');

        return decodedCache[index];
    }

    public static CallSite \u0621\u0621\u0621\u0625(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String value = decryptRc4(index);
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    private static String decodeText(String s) {
        char[] a = s.toCharArray();
        for (int i = 0; i < a.length; i++) a[i] ^= (0xcafa + i * 0xab);
        return new String(a);
    }
}

package app.callsite;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class StringDecoderMixed {

    private static String[] rc4Payloads = new String[]{"", "", "", ""};
    private static int rc4Seed = (25237 + 29395 ^ 0x99cdb0a0 ^ StringDecoderMixed.class.getName().hashCode());
    private static String[] rc4AltPayloads = new String[]{"", "", ""};
    private static int rc4AltSeed = (24926 + 31291 ^ 0x7ea4864d ^ StringDecoderMixed.class.getName().hashCode());
    private static String[] xorChainPayloads = new String[]{"", "", ""};
    private static int xorChainSeed = (3930 + 21350 ^ 0x90f57232 ^ StringDecoderMixed.class.getName().hashCode());

    // Name of the first caller outside this class and the excluded prefix
    private static String callerClassName() {
        return StackWalker.getInstance(
                Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
            .walk(s -> {
                Class self = StringDecoderMixed.class;
                for (Iterator<StackWalker.StackFrame> it = s.iterator(); it.hasNext();) {
                    var f = it.next();
                    if (f.getDeclaringClass() != self)
                        {   String n = f.getDeclaringClass().getName();
                            if (!n.startsWith(decodeText("")))
                                return n;
                        }
                }
                return decodeText("");
            });
    }

    public static char[] decodeRc4(int idx) {
        String cn = callerClassName();
        int    k  = rc4Seed ^ cn.hashCode()
                ^ 0x02e10042 ^ idx;
        char[] d = rc4Payloads[idx].toCharArray();
        int    n = d.length;
        byte[] S = new byte[256];
        byte[] key = new byte[4];
        key[0] = (byte)(k >> 24);
        key[1] = (byte)(k >> 16);
        key[2] = (byte)(k >> 8);
        key[3] = (byte)(k);
        for (int q = 0; q < 256; q++) S[q] = (byte)q;
        int j = 0;
        for (int q = 0; q < 256; q++) {
            j = (j + (S[q] & 0xFF) + (key[q % 4] & 0xFF)) & 0xFF;
            byte t = S[q]; S[q] = S[j]; S[j] = t;
        }
        int i = 0; j = 0;
        for (int q = 0; q < n; q++) {
            i = (i + 1) & 0xFF;
            j = (j + (S[i] & 0xFF)) & 0xFF;
            byte t = S[i]; S[i] = S[j]; S[j] = t;
            int ki0 = S[( (S[i]&0xFF) + (S[j]&0xFF) ) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            j = (j + (S[i] & 0xFF)) & 0xFF;
            t = S[i]; S[i] = S[j]; S[j] = t;
            int ki1 = S[( (S[i]&0xFF) + (S[j]&0xFF) ) & 0xFF] & 0xFF;
            int ks = (ki0 << 8) | ki1;
            d[q] ^= ks;
        }
        return d;
    }

    public static char[] decodeRc4Alt(int idx) {
        String cn = callerClassName();
        int    k  = rc4AltSeed ^ cn.hashCode()
                ^ 0x02e10047 ^ idx;
        char[] d = rc4AltPayloads[idx].toCharArray();
        int    n = d.length;
        byte[] S = new byte[256];
        byte[] key = new byte[4];
        key[0] = (byte)(k >> 24);
        key[1] = (byte)(k >> 16);
        key[2] = (byte)(k >> 8);
        key[3] = (byte)(k);
        for (int q = 0; q < 256; q++) S[q] = (byte)q;
        int j = 0;
        for (int q = 0; q < 256; q++) {
            j = (j + (S[q] & 0xFF) + (key[q % 4] & 0xFF)) & 0xFF;
            byte t = S[q]; S[q] = S[j]; S[j] = t;
        }
        int i = 0; j = 0;
        for (int q = 0; q < n; q++) {
            i = (i + 1) & 0xFF;
            j = (j + (S[i] & 0xFF)) & 0xFF;
            byte t = S[i]; S[i] = S[j]; S[j] = t;
            int ki0 = S[( (S[i]&0xFF) + (S[j]&0xFF) ) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            j = (j + (S[i] & 0xFF)) & 0xFF;
            t = S[i]; S[i] = S[j]; S[j] = t;
            int ki1 = S[( (S[i]&0xFF) + (S[j]&0xFF) ) & 0xFF] & 0xFF;
            int ks = (ki0 << 8) | ki1;
            d[q] ^= ks;
        }
        return d;
    }

    public static char[] decodeXorChain(int idx) {
        String cn = callerClassName();
        int    k  = xorChainSeed ^ cn
                .hashCode() ^ 0x2e1004c ^ idx;
        char[] d = xorChainPayloads[idx]
                .toCharArray();
        int    n = d.length;
        // Reverse chained XOR
        for (int i = n - 1; i >= 1; i--)
            d[i] ^= (char)((d[i - 1] ^ (i *
             (k >> 8))));
        // Positional XOR with key and length
        for (int i = 0; i < n; i++)
            d[i] ^= (char)((k * (i + 1)) ^
             (k >>> 19) ^ n);
        return d;
    }

    public static String toStringAndWipe(
            char[] d) {
        String s = new String(d);
        Arrays.fill(d, '\0');
        return s;
    }

    private static String decodeText(
            String s) {
        char[] a = s.toCharArray();
        for (int i = 0; i < a.length;
                i++)
            a[i] ^= 37567 + i * 247;
        return new String(a);
    }
}

package cipher;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecoderCipher {

    private static String[] cipherPayloads = new String[]{"", ""};
    private static int cipherSeed = (20515 + 18446 ^
    0x67350d60 ^ StringDecoderCipher.class.getName().hashCode());
    private static String[] xorPayloads = new String[]{
    "", ""};
    private static int xorSeed = (26048 + 16211 ^
    0x70c8162a ^ StringDecoderCipher.class.getName().hashCode());
    private static String[] cipherAltPayloads = new String[]{
    "", ""};
    private static int cipherAltSeed = (7809 + 16930 ^
    0xeda44e6e ^ StringDecoderCipher.class.getName().hashCode());

    // Name of the first caller outside this class and the excluded prefix
    private static String callerClassName() {
        return StackWalker.getInstance(
                Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
            .walk(s -> {
                Class self = StringDecoderCipher.class;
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

    public static char[] decodeXor(int idx) {
        String cn = callerClassName();
        int    k  = xorSeed ^ cn.hashCode()
                ^ 0x02e10042 ^ idx;
        char[] d = xorPayloads[idx].toCharArray();
        int    n = d.length;
        // Reverse chained XOR
        for (int i = n - 1; i >= 1; i--)
            d[i] ^= (char)((d[i - 1] ^ (i *
             (k >> 8))));
        // Positional XOR with key and length
        for (int i = 0; i < n; i++)
            d[i] ^= (char)((k * (i + 1)) ^
             (k >>> 16) ^ n);
        return d;
    }

    public static char[] decodeCipher(int idx) {
        String cn = callerClassName();
        int    k  = cipherSeed ^ cn.hashCode()
                ^ 0x02e10047;
        char[] d = cipherPayloads[idx]
                .toCharArray();
        int    n = d.length;
        try {
            // Derive 16-byte key from seed
            // and caller class name
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++)
                key[i] = (byte)((k >> ((i *
                 8) %
                 32)) ^ i);
            SecretKeySpec skey = new
                    SecretKeySpec(key,
                    decodeText(""));
            Cipher cipher = Cipher
                    .getInstance(
                    decodeText(""));
            cipher.init(Cipher
                    .DECRYPT_MODE,
                    skey);
            // Char array -> bytes
            byte[] in = new byte[n];
            for (int i = 0; i < n; i++)
                in[i] = (byte)((int)d[i] &
                 0xFF);
            byte[] out = cipher.doFinal(
                    in);
            // Bytes -> char[]
            char[] result = new
                    char[out.length / 2];
            for (int i = 0; i < result
                    .length; i++)
                result[i] = (char)(((out[i *
                 2] &
                 0xFF) <<
                 8) | (out[i * 2 +
                  1] &
                 0xFF));
            return result;
        } catch (Exception e) {
            throw new
                    RuntimeException(e);
        }
    }

    public static char[] decodeCipherAlt(int idx) {
        String cn = callerClassName();
        int    k  = cipherAltSeed ^ cn
                .hashCode() ^ 0x2e1004c;
        char[] d = cipherAltPayloads[idx]
                .toCharArray();
        int    n = d.length;
        try {
            // Derive 16-byte key from seed
            // and caller class name
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++)
                key[i] = (byte)((k >> ((i *
                 8) %
                 32)) ^ i);
            SecretKeySpec skey = new
                    SecretKeySpec(key,
                    decodeText(""));
            Cipher cipher = Cipher
                    .getInstance(
                    decodeText(""));
            cipher.init(Cipher
                    .DECRYPT_MODE,
                    skey);
            // Char array -> bytes
            byte[] in = new byte[n];
            for (int i = 0; i < n; i++)
                in[i] = (byte)((int)d[i] &
                 0xFF);
            byte[] out = cipher.doFinal(
                    in);
            // Bytes -> char[]
            char[] result = new
                    char[out.length / 2];
            for (int i = 0; i < result
                    .length; i++)
                result[i] = (char)(((out[i *
                 2] &
                 0xFF) <<
                 8) | (out[i * 2 +
                  1] &
                 0xFF));
            return result;
        } catch (Exception e) {
            throw new
                    RuntimeException(e);
        }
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
            a[i] ^= 60526 + i * 47;
        return new String(a);
    }
}

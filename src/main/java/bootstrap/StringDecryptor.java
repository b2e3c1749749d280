/*
 * Turns entries of two static string tables into char arrays: decrypt runs a JCE cipher over
 * aesStrings, and decryptAlt runs an RC4-style keystream over rc4Strings. Both mix the hash of the
 * calling class's name, which callerClassName finds by walking the stack, into a per-table seed,
 * so the output depends on which class calls. toStringAndClear turns a result into a String and
 * zeroes the array.
 */
package bootstrap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor {
    private static final int aesSeed = 34279 ^ 0x7c56aeec ^ StringDecryptor.class.getName().hashCode();
    private static final String[] aesStrings;

    private static final int rc4Seed = 60695 ^ 0x3e4cc3d0 ^ StringDecryptor.class.getName().hashCode();
    private static final String[] rc4Strings;

    static {
        aesStrings = new String[]{ "", "", "", "", "", "", "" };
        rc4Strings = new String[]{ "", "", "", "", "", "" };
    }

    // Name of the first stack frame's class that is neither this class nor excluded by prefix.
    private static String callerClassName() {
        // RETAIN_CLASS_REFERENCE is what lets getDeclaringClass be called on each frame.
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(stream -> {
                    Class<?> selfClass = StringDecryptor.class;
                    for (Iterator<StackWalker.StackFrame> iterator = stream.iterator(); iterator.hasNext();) {
                        StackWalker.StackFrame frame = iterator.next();
                        if (frame.getDeclaringClass() != selfClass) {
                            String cls = frame.getDeclaringClass().getName();
                            if (!cls.startsWith(decodeLiteral(""))) {
                                return cls;
                            }
                        }
                    }
                    return decodeLiteral("");
                });
    }

    public static char[] decrypt(int k) {
        String caller = callerClassName();
        // The index k is not mixed in here, unlike in decryptAlt, so for a given caller every
        // aesStrings entry shares one key.
        int keyInt = aesSeed ^ caller.hashCode() ^ 0x2e10042;

        char[] encoded = aesStrings[k].toCharArray();
        int n = encoded.length;

        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                // Shift binds tighter than XOR: byte i takes byte (i & 3) of keyInt, low byte
                // first, XORed with i, so byte 5 is bits 8..15 XOR 5, which gives a 16-byte key.
                keyBytes[i] = (byte) (keyInt >> ((i & 3) * 8) ^ i);
            }
            var skey = new SecretKeySpec(keyBytes, decodeLiteral(""));
            var cipher = Cipher.getInstance(decodeLiteral(""));
            cipher.init(Cipher.DECRYPT_MODE, skey);

            byte[] in = new byte[n];
            for (int i = 0; i < n; i++) {
                // Only the low 8 bits of each char become an input byte; any higher bits are
                // dropped.
                in[i] = (byte) (encoded[i] & 0xFF);
            }

            // doFinal throws on wrong input length or bad padding, and such failures land in the
            // catch below.
            byte[] dec = cipher.doFinal(in);

            // Each pair of plaintext bytes forms one big-endian char.
            char[] result = new char[dec.length / 2];
            // dec.length / 2 rounds down, so with an odd byte count the last byte is dropped.
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (((dec[i*2] & 0xFF) << 8) | (dec[i*2+1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            // Any failure returns the still-encoded chars instead of throwing, and the return type
            // gives callers no way to tell the two cases apart.
            return encoded;
        }
    }

    // RC4-style keystream; two keystream bytes are combined per char.
    public static char[] decryptAlt(int k) {
        String caller = callerClassName();
        // Here the index is mixed into the key, so each rc4Strings entry gets its own keystream.
        int keyInt = rc4Seed ^ caller.hashCode() ^ 0x2e10047 ^ k;

        char[] encoded = rc4Strings[k].toCharArray();
        int n = encoded.length;
        byte[] s = new byte[256];
        byte[] keyBytes = new byte[]{
            (byte) (keyInt >> 24),
            (byte) (keyInt >> 16),
            (byte) (keyInt >> 8),
            (byte) keyInt
        };

        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        // Key schedule over the four big-endian key bytes, cycled with i % 4.
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (keyBytes[i % 4] & 0xFF)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
        }
        int i = 0;
        j = 0;
        for (int n2 = 0; n2 < n; n2++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
            int ks0 = s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
            int ks1 = s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF] & 0xFF;
            encoded[n2] ^= (char) ((ks0 << 8) | ks1);
        }
        return encoded;
    }

    /**
     * The caller's array is zeroed after the String is built.
     */
    public static String toStringAndClear(char[] buf) {
        var result = new String(buf);
        Arrays.fill(buf, '\0');
        return result;
    }

    private static String decodeLiteral(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // The compound ^= narrows back to char implicitly; the mask grows by 187 per position.
            cs[i] ^= 35865 + i * 187;
        }
        return new String(cs);
    }
}

/*
 * Three cipher-text tables, each paired with a seed built from a constant and this class's name
 * hash, feed three public decoders. Each decoder resolves its caller through callerClassName
 * before it builds its key. decryptRc4 and decryptXor return the decoded array directly, while
 * decryptAes goes through javax.crypto and hands back the raw chars if anything there fails.
 * decodeString unscrambles the algorithm and prefix names used along the way.
 */
package app.strings;

/**
 * Decrypts strings at runtime (RC4-style stream, JCE cipher, XOR). Each method takes an index into its own
 * cipher text array; plain text is never stored. Key derivation includes the hashCode of the calling
 * class's name. asString builds a String and clears the given char array.
 * For plain strings, use asString(decryptRc4(i)) etc.
 */
public final class StringDecoder {

    private static int rc4Seed = 25155 + 723 ^ 0x4d114eee ^ StringDecoder.class.getName().hashCode();
    private static String[] rc4CipherTexts = {"", "", "", "", "", "", ""};

    public static char[] decryptRc4(int index) {
        String callerClassName = callerClassName();
        int key = rc4Seed ^ callerClassName.hashCode() ^ 0x2e10042 ^ index;
        char[] cipherText = rc4CipherTexts[index].toCharArray();
        int len = cipherText.length;
        byte[] S = new byte[256];
        byte[] K = new byte[4];
        K[0] = (byte) (key >> 24);
        K[1] = (byte) (key >> 16);
        K[2] = (byte) (key >> 8);
        K[3] = (byte) key;
        for (int i = 0; i < 256; i++) {
            S[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (S[i] & 0xff) + (K[i % 4] & 0xff)) & 0xff;
            byte t = S[i];
            S[i] = S[j];
            S[j] = t;
        }
        int i1 = 0;
        int j1 = 0;
        // Each char consumes two keystream steps, giving the high and the low byte of its 16-bit
        // mask.
        for (int k = 0; k < len; k++) {
            i1 = (i1 + 1) & 0xff;
            j1 = (j1 + (S[i1] & 0xff)) & 0xff;
            byte t1 = S[i1];
            S[i1] = S[j1];
            S[j1] = t1;
            // The + runs before the & 0xff, so the sum of the two entries is wrapped back into the
            // 0 to 255 range of S.
            int rnd1 = S[(S[i1] & 0xff) + (S[j1] & 0xff) & 0xff] & 0xff;
            i1 = (i1 + 1) & 0xff;
            j1 = (j1 + (S[i1] & 0xff)) & 0xff;
            byte t2 = S[i1];
            S[i1] = S[j1];
            S[j1] = t2;
            int rnd2 = S[(S[i1] & 0xff) + (S[j1] & 0xff) & 0xff] & 0xff;
            int keyStream = (rnd1 << 8) | rnd2;
            cipherText[k] ^= keyStream;
        }
        return cipherText;
    }

    private static int jceSeed = 11572 + 17962 ^ 0x763c0d68 ^ StringDecoder.class.getName().hashCode();
    private static String[] jceCipherTexts = {"", "", "", "", "", "", ""};

    public static char[] decryptAes(int index) {
        String callerClassName = callerClassName();
        // Unlike the other two decoders, this key leaves out the index, so all entries share one
        // key for a given caller class.
        int key = jceSeed ^ callerClassName.hashCode() ^ 0x2e10047;
        char[] cipherText = jceCipherTexts[index].toCharArray();
        int len = cipherText.length;
        try {
            byte[] keyBytes = new byte[16];
            // Each key byte is one byte of the int, taken low byte first and cycling every four,
            // XORed with its position. Key 0x12345678 gives 0x78, 0x57, 0x36, 0x11, and then 0x7C
            // at position 4.
            for (int i = 0; i < 16; i++) {
                keyBytes[i] = (byte) ((key >> ((i % 4) * 8)) ^ i);
            }
            javax.crypto.SecretKey secretKey = new javax.crypto.spec.SecretKeySpec(keyBytes, decodeString(""));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(decodeString(""));
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey);
            byte[] cipherBytes = new byte[len];
            // Only the low 8 bits of each char reach the cipher, so each char carries one
            // cipher-text byte.
            for (int i = 0; i < len; i++) {
                cipherBytes[i] = (byte) (cipherText[i] & 0xff);
            }
            byte[] decryptedBytes = cipher.doFinal(cipherBytes);
            // The plain-text bytes pair up big-endian into chars. An odd trailing byte is dropped,
            // so 5 bytes give 2 chars.
            char[] result = new char[decryptedBytes.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) ((decryptedBytes[i * 2] & 0xff) << 8 | (decryptedBytes[i * 2 + 1] & 0xff));
            }
            return result;
        } catch (Exception e) {
            return cipherText;
        }
    }

    private static int xorSeed = 28853 + 15896 ^ 0xaa637903 ^ StringDecoder.class.getName().hashCode();
    private static String[] xorCipherTexts = {"", "", "", "", "", ""};

    public static char[] decryptXor(int index) {
        String callerClassName = callerClassName();
        int key = xorSeed ^ callerClassName.hashCode() ^ 0x2e1004c ^ index;
        char[] cipherText = xorCipherTexts[index].toCharArray();
        int len = cipherText.length;
        // The descending order keeps cipherText[i - 1] encoded while it is mixed in. The second
        // pass then strips a mask built from the position, key >>> 19 and the length.
        for (int i = len - 1; i >= 1; i--) {
            cipherText[i] ^= cipherText[i - 1] ^ (i * (key >> 8));
        }
        for (int i = 0; i < len; i++) {
            cipherText[i] ^= (key * (i + 1)) ^ (key >>> 19) ^ len;
        }
        return cipherText;
    }

    public static String asString(char[] chars) {
        String s = new String(chars);
        java.util.Arrays.fill(chars, '\0');
        return s;
    }

    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The mask grows by 57 per position: 36339 at index 0 and 36396 at index 1.
            chars[i] ^= (36339 + i * 57);
        }
        return new String(chars);
    }

    private static String callerClassName() {
        return StackWalker.getInstance(java.util.Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(stream -> {
            // first frame outside this class whose class name lacks the excluded prefix
            Class<StringDecoder> decryptorClass = StringDecoder.class;
            // findFirst stops the lazy stream at the first matching frame, but orElse evaluates
            // its decodeString argument on every walk, even when a caller is found.
            return stream.filter(stackFrame -> stackFrame.getDeclaringClass() != decryptorClass)
                .map(stackFrame -> stackFrame.getDeclaringClass().getName())
                .filter(className -> !className.startsWith(decodeString("")))
                .findFirst()
                .orElse(decodeString(""));
        });
    }
}

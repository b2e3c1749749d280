/*
 * Turns entries of two static tables back into char arrays, using keys tied to the class that
 * calls in. Each public decrypt method gets a class name from callerClassName, mixes its hashCode
 * into a per-table static seed and derives a cipher key from that, so the same id decrypts
 * differently for different callers. The AES path uses a JCE Cipher whose names come from
 * decodeXorString, while the RC4 path builds its keystream inline. toStringAndWipe turns a result
 * into a String and clears the array.
 */
package app.crypto.text;

import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedStrings {

    /**
     * Seed for the AES table: + binds tighter than ^, so this is (13806 + 7263) = 21069, XORed
     * with the constant and the hash of this class's name.
     */
    private static int aesKey = 13806 + 7263 ^ 0x1230f7bb ^ EncryptedStrings.class.getName().hashCode();
    private static String[] aesEncryptedStrings = {
       "",
       ""
    };
    private static int rc4Key = 26383 + 26093 ^ 0x430ffc36 ^ EncryptedStrings.class.getName().hashCode();
    private static String[] rc4EncryptedStrings = {
       "",
       ""
    };

    // Name of the first class on the stack outside this one that does not carry the excluded prefix.
    private static String callerClassName() {
        // RETAIN_CLASS_REFERENCE is required for getDeclaringClass; without it that call throws
        // UnsupportedOperationException.
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(stream -> {
                    Class<?> self = EncryptedStrings.class;
                    for (Iterator<StackWalker.StackFrame> iterator = stream.iterator(); iterator.hasNext();) {
                        StackWalker.StackFrame frame = iterator.next();
                        if (frame.getDeclaringClass() != self) {
                            String name = frame.getDeclaringClass().getName();
                            if (!name.startsWith(decodeXorString(""))) {
                                return name;
                            }
                        }
                    }
                    // Used when every frame was skipped, so the key still has a name to hash.
                    return decodeXorString("");
                });
    }

    public static char[] decryptAesChars(int id) {
        String cls = callerClassName();
        int sk = aesKey ^ cls.hashCode() ^ 0x2e10042;
        // An id outside the table throws ArrayIndexOutOfBoundsException here, before the try, so
        // the caller sees it.
        char[] chars = aesEncryptedStrings[id].toCharArray();
        int len = chars.length;
        try {
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) {
                // Shift binds tighter than ^: for i = 5 the byte is the low 8 bits of (sk >> 8) ^
                // 5, so the four seed bytes repeat every four slots, each XORed with its index.
                key[i] = (byte)(sk >> ((i % 4) * 8) ^ i);
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, decodeXorString(""));
            Cipher cipher = Cipher.getInstance(decodeXorString(""));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                // Each char carries one ciphertext byte; any bits above the low eight are dropped.
                data[i] = (byte)(chars[i] & 0xFF);
            }
            byte[] plain = cipher.doFinal(data);
            char[] result = new char[plain.length / 2];
            for (int i = 0; i < result.length; i++) {
                // Plaintext bytes are paired big-endian into chars; an odd trailing byte is
                // dropped because the length is floored by /2.
                result[i] = (char)(((plain[i * 2] & 0xFF) << 8) | (plain[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            // On any cipher failure the raw table chars are returned instead of throwing.
            return chars;
        }
    }

    public static char[] decryptRc4Chars(int id) {
        String cls = callerClassName();
        // Unlike the AES path, the id is mixed in, so each entry gets its own key.
        int sk = rc4Key ^ cls.hashCode() ^ 0x2e10047 ^ id;
        char[] chars = rc4EncryptedStrings[id].toCharArray();
        int len = chars.length;
        byte[] s = new byte[256];
        byte[] k = new byte[4];
        k[0] = (byte)(sk >> 24); k[1] = (byte)(sk >> 16);
        k[2] = (byte)(sk >> 8); k[3] = (byte)sk;
        for (int i = 0; i < 256; i++) s[i] = (byte)i;
        int j = 0;
        // RC4 key schedule over the 4-byte big-endian key, cycled with i % 4.
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (k[i % 4] & 0xFF)) & 0xFF;
            byte tmp = s[i]; s[i] = s[j]; s[j] = tmp;
        }
        int i = 0; j = 0;
        // Two keystream bytes per char: high byte, then low byte.
        for (int n = 0; n < len; n++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            byte tmp = s[i]; s[i] = s[j]; s[j] = tmp;
            int idx = (s[i] & 0xFF) + (s[j] & 0xFF);
            int hi = s[idx & 0xFF] & 0xFF;

            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            tmp = s[i]; s[i] = s[j]; s[j] = tmp;
            idx = (s[i] & 0xFF) + (s[j] & 0xFF);
            int lo = s[idx & 0xFF] & 0xFF;

            // XOR is its own inverse, and chars is a fresh copy, so the table string stays
            // unchanged.
            chars[n] ^= (hi << 8) | lo;
        }
        return chars;
    }

    public static String toStringAndWipe(char[] chars) {
        String s = new String(chars);
        java.util.Arrays.fill(chars, '\0');
        return s;
    }

    private static String decodeXorString(String encoded) {
        char[] chars = encoded.toCharArray();
        // Char i is XORed with 50278 + 197·i (50278, then 50475), so applying it twice gives back
        // the input.
        for (int i = 0; i < chars.length; i++) { chars[i] ^= (char)(50278 + i * 197); }
        return new String(chars);
    }
}

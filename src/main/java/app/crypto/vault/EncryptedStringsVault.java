/*
 * Decrypts entries of two static tables with a JCE Cipher; each table has its own seed and its own
 * constant mixed into the key. Both public decrypt methods take the caller's class name from
 * callerClassName, fold its hashCode into the seed, expand that to a 16-byte key and unpack the
 * plaintext into chars. Any failure is rethrown as a RuntimeException. toStringAndWipe turns a
 * result into a String and clears the array.
 */
package app.crypto.vault;

import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedStringsVault {

    /**
     * Seed for the first table: (7689 + 972) = 8661, XORed with the constant and the hash of this
     * class's name.
     */
    private static int aesKey = 7689 + 972 ^ 0x62d5575f ^ EncryptedStringsVault.class.getName().hashCode();
    private static String[] aesEncryptedStrings = {
       "",
       "",
       "",
       "",
       ""
    };
    /**
     * Seed for the second table: (16790 + 20718) = 37508, combined the same way.
     */
    private static int aesAltKey = 16790 + 20718 ^ 0x75b6d746 ^ EncryptedStringsVault.class.getName().hashCode();
    private static String[] aesAltEncryptedStrings = {
       "",
       "",
       "",
       ""
    };

    // Name of the first class on the stack outside this one that does not carry the excluded prefix.
    private static String callerClassName() {
        // Class references must be retained for getDeclaringClass to work on each frame.
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(stream -> {
                    Class<?> self = EncryptedStringsVault.class;
                    for (Iterator<StackWalker.StackFrame> iterator = stream.iterator(); iterator.hasNext();) {
                        StackWalker.StackFrame frame = iterator.next();
                        if (frame.getDeclaringClass() != self) {
                            String name = frame.getDeclaringClass().getName();
                            if (!name.startsWith(decodeXorString(""))) {
                                return name;
                            }
                        }
                    }
                    return decodeXorString("");
                });
    }

    public static char[] decryptAesChars(int id) {
        String cls = callerClassName();
        // The caller's name hash enters the key, so a different calling class derives a different
        // key and decryption fails.
        int sk = aesKey ^ cls.hashCode() ^ 0x2e10042;
        char[] chars = aesEncryptedStrings[id].toCharArray();
        int len = chars.length;
        try {
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) {
                // For i = 6 this is the low 8 bits of (sk >> 16) ^ 6; the seed's four bytes repeat
                // across the 16 slots.
                key[i] = (byte)(sk >> ((i % 4) * 8) ^ i);
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, decodeXorString(""));
            Cipher cipher = Cipher.getInstance(decodeXorString(""));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                // Only the low byte of each stored char is used as ciphertext.
                data[i] = (byte)(chars[i] & 0xFF);
            }
            byte[] plain = cipher.doFinal(data);
            char[] result = new char[plain.length / 2];
            for (int i = 0; i < result.length; i++) {
                // Bytes are joined big-endian into chars; an odd final byte is ignored.
                result[i] = (char)(((plain[i * 2] & 0xFF) << 8) | (plain[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            // Unlike the text variant, failures propagate rather than returning ciphertext.
            throw new RuntimeException(e);
        }
    }

    public static char[] decryptAesCharsAlt(int id) {
        String cls = callerClassName();
        // 0x2e10047 here versus 0x2e10042 above keeps the two tables' keys apart even for the same
        // caller.
        int sk = aesAltKey ^ cls.hashCode() ^ 0x2e10047;
        char[] chars = aesAltEncryptedStrings[id].toCharArray();
        int len = chars.length;
        try {
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) {
                key[i] = (byte)(sk >> ((i % 4) * 8) ^ i);
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, decodeXorString(""));
            Cipher cipher = Cipher.getInstance(decodeXorString(""));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                data[i] = (byte)(chars[i] & 0xFF);
            }
            byte[] plain = cipher.doFinal(data);
            char[] result = new char[plain.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char)(((plain[i * 2] & 0xFF) << 8) | (plain[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toStringAndWipe(char[] chars) {
        String s = new String(chars);
        // Only the array is cleared; the returned String still holds the text.
        java.util.Arrays.fill(chars, '\0');
        return s;
    }

    private static String decodeXorString(String encoded) {
        char[] chars = encoded.toCharArray();
        // Char i is XORed with 24817 + 217·i (24817, then 25034); a second pass restores the
        // input.
        for (int i = 0; i < chars.length; i++) { chars[i] ^= (char)(24817 + i * 217); }
        return new String(chars);
    }
}

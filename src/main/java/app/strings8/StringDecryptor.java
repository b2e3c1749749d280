package app.strings8;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor {

    private static String[] aesCipherTexts = new String[]{
        "", "", "", "", "", "", "", "", ""
    };

    private static int aesSeed = 32699 + 6278 ^ 0xc5a10d3e ^ StringDecryptor.class.getName().hashCode();

    private static int rc4SeedOne = 10049 + 5284 ^ 0x821a0448 ^ StringDecryptor.class.getName().hashCode();

    private static String[] rc4CipherTextsOne = new String[]{
        "", "", "", "", "", "", "", "", ""
    };

    private static int rc4SeedTwo = 11459 + 27695 ^ 0x73e46179 ^ StringDecryptor.class.getName().hashCode();

    private static String[] rc4CipherTextsTwo = new String[]{
        "", "", "", "", "", "", "", "", ""
    };

    private static int rc4SeedThree = 28530 + 2811 ^ 0xf3ee84ca ^ StringDecryptor.class.getName().hashCode();

    private static String[] rc4CipherTextsThree = new String[]{
        "", "", "", "", "", "", "", ""
    };

    // Name of the first class on the stack outside this one; it takes part in key derivation.
    private static String callerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(stream -> {
                    Class<?> decryptorClass = StringDecryptor.class;
                    for (Iterator<StackWalker.StackFrame> iterator = stream.iterator(); iterator.hasNext();) {
                        StackWalker.StackFrame stackFrame = iterator.next();
                        Class<?> caller = stackFrame.getDeclaringClass();
                        if (caller != decryptorClass) {
                            String name = caller.getName();
                            if (!name.startsWith(decodeLiteral(""))) {
                                return name;
                            }
                        }
                    }
                    return decodeLiteral("");
                });
    }

    public static char[] decryptAes(int index) {
        String callerName = callerClassName();
        int keyInt = aesSeed ^ callerName.hashCode() ^ 0x2e10042;
        char[] encryptedChars = aesCipherTexts[index].toCharArray();
        int length = encryptedChars.length;
        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                keyBytes[i] = (byte) ((keyInt >> ((i % 4) * 8)) ^ i);
            }
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, decodeLiteral(""));
            Cipher cipher = Cipher.getInstance(decodeLiteral(""));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] encryptedBytes = new byte[length];
            for (int i = 0; i < length; i++) {
                encryptedBytes[i] = (byte) (encryptedChars[i] & 0xFF);
            }
            byte[] decrypted = cipher.doFinal(encryptedBytes);
            // Every two decrypted bytes form one big-endian char.
            int outLength = decrypted.length / 2;
            char[] result = new char[outLength];
            for (int i = 0; i < outLength; i++) {
                result[i] = (char) (((decrypted[i * 2] & 0xFF) << 8) | (decrypted[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            return encryptedChars;
        }
    }

    public static char[] decryptRc4One(int index) {
        String callerName = callerClassName();
        int keyInt = rc4SeedOne ^ callerName.hashCode() ^ 0x2e10047 ^ index;
        char[] encryptedChars = rc4CipherTextsOne[index].toCharArray();
        int length = encryptedChars.length;
        byte[] s = new byte[256];
        byte[] keyBytes = new byte[4];
        keyBytes[0] = (byte) (keyInt >> 24);
        keyBytes[1] = (byte) (keyInt >> 16);
        keyBytes[2] = (byte) (keyInt >> 8);
        keyBytes[3] = (byte) keyInt;
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (keyBytes[i % 4] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }
        int i = 0;
        int k = 0;
        // Two keystream bytes per char: high byte then low byte.
        for (int idx = 0; idx < length; idx++) {
            i = (i + 1) & 0xFF;
            k = (k + (s[i] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[k];
            s[k] = temp;
            int xor1 = s[((s[i] & 0xFF) + (s[k] & 0xFF)) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            k = (k + (s[i] & 0xFF)) & 0xFF;
            temp = s[i];
            s[i] = s[k];
            s[k] = temp;
            int xor2 = s[((s[i] & 0xFF) + (s[k] & 0xFF)) & 0xFF] & 0xFF;
            encryptedChars[idx] ^= (char) ((xor1 << 8) | xor2);
        }
        return encryptedChars;
    }

    public static char[] decryptRc4Two(int index) {
        String callerName = callerClassName();
        int keyInt = rc4SeedTwo ^ callerName.hashCode() ^ 0x2e1004c ^ index;
        char[] encryptedChars = rc4CipherTextsTwo[index].toCharArray();
        int length = encryptedChars.length;
        byte[] s = new byte[256];
        byte[] keyBytes = new byte[4];
        keyBytes[0] = (byte) (keyInt >> 24);
        keyBytes[1] = (byte) (keyInt >> 16);
        keyBytes[2] = (byte) (keyInt >> 8);
        keyBytes[3] = (byte) keyInt;
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (keyBytes[i % 4] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }
        int i = 0;
        int k = 0;
        for (int idx = 0; idx < length; idx++) {
            i = (i + 1) & 0xFF;
            k = (k + (s[i] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[k];
            s[k] = temp;
            int xor1 = s[((s[i] & 0xFF) + (s[k] & 0xFF)) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            k = (k + (s[i] & 0xFF)) & 0xFF;
            temp = s[i];
            s[i] = s[k];
            s[k] = temp;
            int xor2 = s[((s[i] & 0xFF) + (s[k] & 0xFF)) & 0xFF] & 0xFF;
            encryptedChars[idx] ^= (char) ((xor1 << 8) | xor2);
        }
        return encryptedChars;
    }

    public static char[] decryptRc4Three(int index) {
        String callerName = callerClassName();
        int keyInt = rc4SeedThree ^ callerName.hashCode() ^ 0x2e10051 ^ index;
        char[] encryptedChars = rc4CipherTextsThree[index].toCharArray();
        int length = encryptedChars.length;
        byte[] s = new byte[256];
        byte[] keyBytes = new byte[4];
        keyBytes[0] = (byte) (keyInt >> 24);
        keyBytes[1] = (byte) (keyInt >> 16);
        keyBytes[2] = (byte) (keyInt >> 8);
        keyBytes[3] = (byte) keyInt;
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (keyBytes[i % 4] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }
        int i = 0;
        int k = 0;
        for (int idx = 0; idx < length; idx++) {
            i = (i + 1) & 0xFF;
            k = (k + (s[i] & 0xFF)) & 0xFF;
            byte temp = s[i];
            s[i] = s[k];
            s[k] = temp;
            int xor1 = s[((s[i] & 0xFF) + (s[k] & 0xFF)) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            k = (k + (s[i] & 0xFF)) & 0xFF;
            temp = s[i];
            s[i] = s[k];
            s[k] = temp;
            int xor2 = s[((s[i] & 0xFF) + (s[k] & 0xFF)) & 0xFF] & 0xFF;
            encryptedChars[idx] ^= (char) ((xor1 << 8) | xor2);
        }
        return encryptedChars;
    }

    public static String toStringAndWipe(char[] chars) {
        String result = new String(chars);
        Arrays.fill(chars, '\0');
        return result;
    }

    private static String decodeLiteral(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] ^= (38428 + i * 123);
        return new String(chars);
    }
}

package app.crypto;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor {

    /** Key seed for the primary table, mixed with this class's name hash. */
    private static int primarySeed = 22513 + 23782 ^ 0x5307f941 ^ StringDecryptor.class.getName().hashCode();

    /** Encrypted entries of the primary table. */
    private static String[] primaryTable = new String[] { "", "" };

    /** Key seed for the secondary table, mixed with this class's name hash. */
    private static int secondarySeed = 12586 + 18128 ^ 0x791d0930 ^ StringDecryptor.class.getName().hashCode();

    /** Encrypted entries of the secondary table. */
    private static String[] secondaryTable = new String[] { "", "" };

    /** RC4 seed, mixed with this class's name hash. */
    private static int rc4Seed = 6153 + 31186 ^ 0xa896c77f ^ StringDecryptor.class.getName().hashCode();

    /** Encrypted entries of the RC4 table. */
    private static String[] rc4Table = new String[] { "", "" };

    /**
     * Determines the name of the calling class by walking the stack.
     *
     * @return the fully-qualified name of the first frame's class that is not this class
     *         and does not start with the excluded prefix
     */
    private static String callerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    final Class<?> owner = StringDecryptor.class;
                    for (Iterator<StackWalker.StackFrame> it = frames.iterator(); it.hasNext();) {
                        final StackWalker.StackFrame f = it.next();
                        if (f.getDeclaringClass() != owner) {
                            final String n = f.getDeclaringClass().getName();
                            if (!n.startsWith(xorDecodeString(""))) {
                                return n;
                            }
                        }
                    }
                    return xorDecodeString("");
                });
    }

    /**
     * Derives the 16-byte key from the given seed: byte i is the seed's
     * (i % 4)-th low-order byte XORed with i.
     *
     * @param seed the derived seed for the calling context
     * @return a 16-byte key derived from the seed
     */
    private static byte[] deriveKey(int seed) {
        final byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) ((seed >> ((i % 4) * 8)) ^ i);
        }
        return key;
    }

    /**
     * Decrypts an entry of the primary table.
     *
     * @param i index into the primary table
     * @return the decrypted plaintext
     */
    public static char[] decryptPrimary(int i) {
        final String caller = callerClassName();
        final int callerHash = caller.hashCode();
        final int derivedSeed = primarySeed ^ callerHash ^ 0x2e10042;
        final char[] chars = primaryTable[i].toCharArray();
        final int len = chars.length;
        try {
            final byte[] key = deriveKey(derivedSeed);
            final SecretKeySpec sks = new SecretKeySpec(key, xorDecodeString(""));
            final Cipher cipher = Cipher.getInstance(xorDecodeString(""));
            cipher.init(Cipher.DECRYPT_MODE, sks);
            final byte[] bytes = new byte[len];
            for (int j = 0; j < len; j++) {
                bytes[j] = (byte) (chars[j] & 0xFF);
            }
            final byte[] plain = cipher.doFinal(bytes);
            final int outLen = plain.length / 2;
            final char[] result = new char[outLen];
            for (int j = 0; j < outLen; j++) {
                final int hi = plain[j * 2] & 0xFF;
                final int lo = plain[j * 2 + 1] & 0xFF;
                result[j] = (char) ((hi << 8) | lo);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypts an entry of the secondary table.
     *
     * @param i index into the secondary table
     * @return the decrypted plaintext
     */
    public static char[] decryptSecondary(int i) {
        final String caller = callerClassName();
        final int callerHash = caller.hashCode();
        final int derivedSeed = secondarySeed ^ callerHash ^ 0x2e10047;
        final char[] chars = secondaryTable[i].toCharArray();
        final int len = chars.length;
        try {
            final byte[] key = deriveKey(derivedSeed);
            final SecretKeySpec sks = new SecretKeySpec(key, xorDecodeString(""));
            final Cipher cipher = Cipher.getInstance(xorDecodeString(""));
            cipher.init(Cipher.DECRYPT_MODE, sks);
            final byte[] bytes = new byte[len];
            for (int j = 0; j < len; j++) {
                bytes[j] = (byte) (chars[j] & 0xFF);
            }
            final byte[] plain = cipher.doFinal(bytes);
            final int outLen = plain.length / 2;
            final char[] result = new char[outLen];
            for (int j = 0; j < outLen; j++) {
                final int hi = plain[j * 2] & 0xFF;
                final int lo = plain[j * 2 + 1] & 0xFF;
                result[j] = (char) ((hi << 8) | lo);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypts an entry of the RC4 table in place, using two keystream bytes per character.
     *
     * @param i index into the RC4 table
     * @return the decrypted plaintext
     */
    public static char[] decryptRc4Table(int i) {
        final String caller = callerClassName();
        final int callerHash = caller.hashCode();
        final int derivedSeed = rc4Seed ^ callerHash ^ 0x2e1004c ^ i;
        final char[] chars = rc4Table[i].toCharArray();
        final int len = chars.length;
        final byte[] s = new byte[256];
        final byte[] key = new byte[4];
        key[0] = (byte) (derivedSeed >> 24);
        key[1] = (byte) (derivedSeed >> 16);
        key[2] = (byte) (derivedSeed >> 8);
        key[3] = (byte) derivedSeed;
        for (int j = 0; j < 256; j++) {
            s[j] = (byte) j;
        }
        for (int j = 0, k = 0; j < 256; j++) {
            k = (k + (s[j] & 0xFF) + (key[j % 4] & 0xFF)) & 0xFF;
            byte tmp = s[j];
            s[j] = s[k];
            s[k] = tmp;
        }
        for (int pos = 0, skipped = 0, k = 0; pos < len; pos++) {
            int st = (skipped + 1) & 0xFF;
            int nxt = (k + (s[st] & 0xFF)) & 0xFF;
            byte tmp = s[st];
            s[st] = s[nxt];
            s[nxt] = tmp;
            int hi = s[(s[st] & 0xFF) + (s[nxt] & 0xFF) & 0xFF] & 0xFF;
            skipped = (st + 1) & 0xFF;
            k = (nxt + (s[skipped] & 0xFF)) & 0xFF;
            tmp = s[skipped];
            s[skipped] = s[k];
            s[k] = tmp;
            final int lo = s[(s[skipped] & 0xFF) + (s[k] & 0xFF) & 0xFF] & 0xFF;
            chars[pos] ^= (hi << 8) | lo;
        }
        return chars;
    }

    /**
     * Convenience method: converts a char[] to a String and wipes the array.
     *
     * @param data character array to convert
     * @return the string value
     */
    public static String fromChars(char[] data) {
        String result = new String(data);
        Arrays.fill(data, '\0');
        return result;
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String xorDecodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 50780 + i * 165;
        }
        return new String(chars);
    }

}

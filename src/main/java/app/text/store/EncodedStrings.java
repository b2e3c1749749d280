/*
 * Decodes indexed entries from three string tables, each with its own scheme and a key built from
 * a per-table seed, the hash code of the calling class and, for two tables, the index. Each
 * decrypt method first finds the caller through the stack, then mixes that name's hash into the
 * seed, so the same index gives different output when called from a different class. Results come
 * back as char arrays, and toStringAndClear turns one into a String and then wipes the array.
 */
package app.text.store;

/**
 * Holds encoded strings and decodes them with a key derived from the calling class.
 */
public final class EncodedStrings {

    /**
     * Addition binds tighter than XOR, so the two constants are summed first and the sum is then
     * XORed with the rest.
     */
    private static int rc4Seed = 8350 + 15675 ^ 0xe9abbe9c ^ EncodedStrings.class.getName().hashCode();
    private static String[] rc4Strings = {""};

    private static String callerClassName() {
        Class<?> me = EncodedStrings.class;
        // Walks frames from the innermost outward and skips this class's own frames, so the first
        // remaining declaring class supplies the key.
        return StackWalker.getInstance(java.util.Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
                        .filter(c -> c != me)
                        .filter(c -> !c.getName().startsWith(decodeString("")))
                        .findFirst()
                        .map(Class::getName)
                        .orElse(decodeString("")));
    }

    public static char[] decryptRc4(int idx) {
        String className = callerClassName();
        int seed = rc4Seed ^ className.hashCode() ^ 0x2e10042 ^ idx;
        char[] data = rc4Strings[idx].toCharArray();
        int len = data.length;
        byte[] S = new byte[256];
        byte[] k = new byte[4];
        // The 32-bit seed is split big-endian into the four key bytes.
        k[0] = (byte)(seed >> 24); k[1] = (byte)(seed >> 16); k[2] = (byte)(seed >> 8); k[3] = (byte)seed;
        for (int i = 0; i < 256; i++) S[i] = (byte)i;
        int j = 0;
        // The table is shuffled in the RC4 key-schedule pattern, cycling the four key bytes.
        for (int i = 0; i < 256; i++) { j = (j + (S[i] & 0xFF) + (k[i % 4] & 0xFF)) & 0xFF; byte t = S[i]; S[i] = S[j]; S[j] = t; }
        int a = 0, b = 0;
        for (int x = 0; x < len; x++) {
            a = (a + 1) & 0xFF; b = (b + (S[a] & 0xFF)) & 0xFF;
            byte t = S[a]; S[a] = S[b]; S[b] = t;
            // Addition binds tighter than the mask, so the table index is the sum mod 256.
            int hi = S[(S[a] & 0xFF) + (S[b] & 0xFF) & 0xFF] & 0xFF;
            a = (a + 1) & 0xFF; b = (b + (S[a] & 0xFF)) & 0xFF;
            t = S[a]; S[a] = S[b]; S[b] = t;
            int lo = S[(S[a] & 0xFF) + (S[b] & 0xFF) & 0xFF] & 0xFF;
            // Two keystream bytes are drawn per char, high byte first, so all 16 bits of each char
            // are masked.
            data[x] ^= (char)((hi << 8) | lo);
        }
        return data;
    }

    private static int aesSeed = 27842 + 12241 ^ 0x52efdd74 ^ EncodedStrings.class.getName().hashCode();
    private static String[] aesStrings = {""};

    public static char[] decryptAes(int idx) {
        String className = callerClassName();
        int seed = aesSeed ^ className.hashCode() ^ 0x2e10047;
        char[] data = aesStrings[idx].toCharArray();
        int len = data.length;
        try {
            byte[] keyBytes = new byte[16];
            // Key byte i is the seed's byte at position i mod 4, counted from the low end, XORed
            // with i.
            for (int i = 0; i < 16; i++) keyBytes[i] = (byte)((seed >> ((i % 4) * 8)) ^ i);
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyBytes, decodeString(""));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(decodeString(""));
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            byte[] encrypted = new byte[len];
            // Only the low byte of each stored char is kept.
            for (int i = 0; i < len; i++) encrypted[i] = (byte)(data[i] & 0xFF);
            byte[] decrypted = cipher.doFinal(encrypted);
            // Decrypted bytes are paired big-endian into chars, and an odd trailing byte is
            // dropped.
            char[] result = new char[decrypted.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char)(((decrypted[i * 2] & 0xFF) << 8) | (decrypted[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int xorSeed = 19946 + 24751 ^ 0x28ba94ca ^ EncodedStrings.class.getName().hashCode();
    private static String[] xorStrings = {""};

    public static char[] decryptXor(int idx) {
        String className = callerClassName();
        int seed = xorSeed ^ className.hashCode() ^ 0x2e1004c ^ idx;
        char[] data = xorStrings[idx].toCharArray();
        int len = data.length;
        // Runs from the end backwards so each data[i-1] read is still its stored value.
        for (int i = len - 1; i >= 1; i--) data[i] ^= data[i - 1] ^ (i * (seed >> 8));
        // The cast keeps the low 16 bits of the mask.
        for (int i = 0; i < len; i++) data[i] ^= (char)(seed * (i + 1) ^ (seed >>> 19) ^ len);
        return data;
    }

    public static String toStringAndClear(char[] data) {
        String result = new String(data);
        // The String keeps its own copy, so zeroing the array leaves the result intact.
        java.util.Arrays.fill(data, '\0');
        return result;
    }

    private static String decodeString(String s) {
        char[] data = s.toCharArray();
        for (int i = 0; i < data.length; i++) data[i] ^= (char)(54039 + i * 225);
        return new String(data);
    }
}

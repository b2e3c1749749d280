package app.strings24;

/**
 * Holds encoded strings and decodes them with a key derived from the calling class.
 */
public final class SmallStringTable {

    private static int aesSeed = 13378 + 18083 ^ 0x4d17a589 ^ SmallStringTable.class.getName().hashCode();
    private static String[] aesStrings = {"","","",""};

    private static String callerClassName() {
        Class<?> me = SmallStringTable.class;
        return StackWalker.getInstance(java.util.Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
                        .filter(c -> c != me)
                        .filter(c -> !c.getName().startsWith(decodeString("")))
                        .findFirst()
                        .map(Class::getName)
                        .orElse(decodeString("")));
    }

    public static char[] decodeAes(int idx) {
        String className = callerClassName();
        int seed = aesSeed ^ className.hashCode() ^ 0x2e10042;
        char[] data = aesStrings[idx].toCharArray();
        int len = data.length;
        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) keyBytes[i] = (byte)((seed >> ((i % 4) * 8)) ^ i);
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyBytes, decodeString(""));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(decodeString(""));
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            byte[] encrypted = new byte[len];
            for (int i = 0; i < len; i++) encrypted[i] = (byte)(data[i] & 0xFF);
            byte[] decrypted = cipher.doFinal(encrypted);
            char[] result = new char[decrypted.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char)(((decrypted[i * 2] & 0xFF) << 8) | (decrypted[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            return data;
        }
    }

    private static int xorSeed = 29188 + 4736 ^ 0x9240f0f0 ^ SmallStringTable.class.getName().hashCode();
    private static String[] xorStrings = {"","",""};

    public static char[] decodeXor(int idx) {
        String className = callerClassName();
        int seed = xorSeed ^ className.hashCode() ^ 0x2e10047 ^ idx;
        char[] data = xorStrings[idx].toCharArray();
        int len = data.length;
        for (int i = len - 1; i >= 1; i--) data[i] ^= data[i - 1] ^ (i * (seed >> 8));
        for (int i = 0; i < len; i++) data[i] ^= (char)(seed * (i + 1) ^ (seed >>> 13) ^ len);
        return data;
    }

    public static String asString(char[] data) {
        String result = new String(data);
        java.util.Arrays.fill(data, '\0');
        return result;
    }

    private static String decodeString(String s) {
        char[] data = s.toCharArray();
        for (int i = 0; i < data.length; i++) data[i] ^= (char)(13165 + i * 49);
        return new String(data);
    }
}

/*
 * Holds three tables of 46 or 47 encoded strings, each filled by a static block and paired with a
 * seed mixed with this class's name hash. decryptXor undoes a two-pass XOR mix, while decryptRc4
 * and decryptRc4Alt run the same RC4-style 16-bit keystream and differ only in table, seed and
 * constant. Each decoder folds the caller name's hashCode from callerName and the index into its
 * key and returns a mutable array, which toStringAndWipe turns into a String before clearing it.
 */
package app.strings17;

import java.util.Arrays;

public final class StringDecryptor {

    private static int keyA = (27487 + 15907) ^ 0x6E5A9127 ^ StringDecryptor.class.getName().hashCode();
    private static String[] encodedA = new String[47];

    static {
        // Puts the same empty String into every slot. Without this block the entries would be null
        // and toCharArray would throw a NullPointerException.
        Arrays.fill(encodedA, "");
    }

    public static char[] decryptXor(int i) {
        String cn = callerName();
        int key = keyA ^ cn.hashCode() ^ 0x2E10042 ^ i;
        char[] arr = encodedA[i].toCharArray();
        int len = arr.length;
        // The descending order keeps arr[j - 1] encoded while it is mixed into arr[j].
        for (int j = len - 1; j >= 1; j--) {
            arr[j] ^= (arr[j - 1]) ^ (j * (key >> 8));
        }
        for (int j = 0; j < len; j++) {
            // The unsigned shift keeps the sign out of the mask: for key -1, key >>> 16 is 0xFFFF,
            // whereas key >> 16 would be -1.
            arr[j] ^= (key * (j + 1)) ^ (key >>> 16) ^ len;
        }
        return arr;
    }

    private static int keyB = (15819 + 32215) ^ 0xA987C27D ^ StringDecryptor.class.getName().hashCode();
    private static String[] encodedB = new String[46];

    static {
        Arrays.fill(encodedB, "");
    }

    public static char[] decryptRc4(int i) {
        String cn = callerName();
        int seed = keyB ^ cn.hashCode() ^ 0x2E10047 ^ i;
        char[] arr = encodedB[i].toCharArray();
        int rounds = arr.length;
        // j drives the key schedule and k the output phase, and both start at 0.
        int j = 0, k = 0;
        byte[] S = new byte[256];
        byte[] key = new byte[4];
        key[0] = (byte) (seed >> 24);
        key[1] = (byte) (seed >> 16);
        key[2] = (byte) (seed >> 8);
        key[3] = (byte) seed;
        for (int ii = 0; ii < 256; ii++) S[ii] = (byte) ii;
        for (int ii = 0; ii < 256; ii++) {
            j = (j + (S[ii] & 0xff) + (key[ii % 4] & 0xff)) & 0xff;
            byte tmp = S[ii];
            S[ii] = S[j];
            S[j] = tmp;
        }
        int ii = 0;
        // Two keystream bytes per char form its 16-bit mask
        for (int t = 0; t < rounds; t++) {
            ii = (ii + 1) & 0xff;
            k = (k + (S[ii] & 0xff)) & 0xff;
            byte tmp = S[ii];
            S[ii] = S[k];
            S[k] = tmp;
            // k1 and k2 stay signed bytes and are masked with 0xff only when combined, so a byte
            // of 0x80 puts 0x8000 into the mask, with no sign extension.
            byte k1 = S[((S[ii] & 0xff) + (S[k] & 0xff)) & 0xff];
            ii = (ii + 1) & 0xff;
            k = (k + (S[ii] & 0xff)) & 0xff;
            tmp = S[ii];
            S[ii] = S[k];
            S[k] = tmp;
            byte k2 = S[((S[ii] & 0xff) + (S[k] & 0xff)) & 0xff];
            arr[t] ^= (char) (((k1 & 0xff) << 8) | (k2 & 0xff));
        }
        return arr;
    }

    private static int keyC = (23322 + 12227) ^ 0xB80B1830 ^ StringDecryptor.class.getName().hashCode();
    private static String[] encodedC = new String[46];

    static {
        Arrays.fill(encodedC, "");
    }

    public static char[] decryptRc4Alt(int i) {
        String cn = callerName();
        // This is identical to decryptRc4 apart from the table, the seed and the constant
        // 0x2E1004C.
        int seed = keyC ^ cn.hashCode() ^ 0x2E1004C ^ i;
        char[] arr = encodedC[i].toCharArray();
        int rounds = arr.length;
        int j = 0, k = 0;
        byte[] S = new byte[256];
        byte[] key = new byte[4];
        key[0] = (byte) (seed >> 24);
        key[1] = (byte) (seed >> 16);
        key[2] = (byte) (seed >> 8);
        key[3] = (byte) seed;
        for (int ii = 0; ii < 256; ii++) S[ii] = (byte) ii;
        for (int ii = 0; ii < 256; ii++) {
            j = (j + (S[ii] & 0xff) + (key[ii % 4] & 0xff)) & 0xff;
            byte tmp = S[ii];
            S[ii] = S[j];
            S[j] = tmp;
        }
        int ii = 0;
        // Two keystream bytes per char form its 16-bit mask
        for (int t = 0; t < rounds; t++) {
            ii = (ii + 1) & 0xff;
            k = (k + (S[ii] & 0xff)) & 0xff;
            byte tmp = S[ii];
            S[ii] = S[k];
            S[k] = tmp;
            byte k1 = S[((S[ii] & 0xff) + (S[k] & 0xff)) & 0xff];
            ii = (ii + 1) & 0xff;
            k = (k + (S[ii] & 0xff)) & 0xff;
            tmp = S[ii];
            S[ii] = S[k];
            S[k] = tmp;
            byte k2 = S[((S[ii] & 0xff) + (S[k] & 0xff)) & 0xff];
            arr[t] ^= (char) (((k1 & 0xff) << 8) | (k2 & 0xff));
        }
        return arr;
    }

    public static String toStringAndWipe(char[] chars) {
        String s = new String(chars);
        java.util.Arrays.fill(chars, '\0');
        return s;
    }

    // Name of the first calling class that is neither this class nor matched by the excluded prefix
    private static String callerName() {
        return java.lang.StackWalker
                .getInstance(java.util.Set.of(java.lang.StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(s -> {
                    Class<?> self = StringDecryptor.class;
                    // The cast turns the stream's iterator method into an Iterable so that
                    // for-each can walk the frames. The stream is consumed only once.
                    for (java.lang.StackWalker.StackFrame f : (Iterable<java.lang.StackWalker.StackFrame>) s::iterator) {
                        if (f.getDeclaringClass() == self) continue;
                        String name = f.getDeclaringClass().getName();
                        if (!name.startsWith(decryptName(""))) return name;
                    }
                    return decryptName("");
                });
    }

    private static String decryptName(String e) {
        char[] arr = e.toCharArray();
        // The mask steps by 0xC1 per position, so index 1 uses 0x80FD.
        for (int i = 0; i < arr.length; i++) arr[i] ^= (0x803C + i * 0xC1);
        return new String(arr);
    }
}

/*
 * Keeps three tables of encoded strings, each with its own seed, and decodes one entry on request.
 * decodeRc4 applies an RC4-style 16-bit keystream, while decodeXorOne and decodeXorTwo undo a
 * two-pass XOR mix and differ only in key constant and shift. Each key combines a table seed, the
 * hashCode of the caller name from callerClassName, a constant and the index, and the decoded
 * chars come back in a fresh array meant for toStringAndWipe.
 */
package app.lookup.secondary;

public final class SecondaryStringTable {

    private static int rc4Seed = 21441 + 7180 ^ 0x6c0cee3a ^ SecondaryStringTable.class.getName().hashCode();
    private static String[] tablesRc4 = new String[]{
        "", //0
        "", //1
        "", //2
        "", //3
        "", //4
        "", //5
        "", //6
        "", //7
        "", //8
        "", //9
        "", //10
        "", //11
        "", //12
        "", //13
        "", //14
        "", //15
        "", //16
        "", //17
        "" //18
    };
    
    /**
     * Skips frames of this class and frames whose class name begins with the decrypted prefix, and
     * falls back to a decrypted default name when none remains.
     */
    private static String callerClassName() {
        return StackWalker.getInstance(java.util.Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(s -> {
        Class<?> self = SecondaryStringTable.class;
        for (var it = s.iterator(); it.hasNext();) {
            StackWalker.StackFrame f = it.next();
            if (f.getDeclaringClass() != self) {
                String name = f.getDeclaringClass().getName();
                // Return the first caller outside the excluded prefix
                if (!name.startsWith(decryptLiteral(""))) return name;
            }
        }
        return decryptLiteral(""); // fallback
    });
    }

    public static char[] decodeRc4(int i) {
        String callerName = callerClassName();
    // The index is XORed in, so each entry of a table is decoded with a different key.
    int key = rc4Seed ^ callerName.hashCode() ^ 0x2e10042 ^ i;
        char[] data = tablesRc4[i].toCharArray();
        int len = data.length;

        byte[] S = new byte[256];
        byte[] keyBytes = new byte[4];
        keyBytes[0] = (byte) (key >> 24);
        keyBytes[1] = (byte) (key >> 16);
        keyBytes[2] = (byte) (key >> 8);
        keyBytes[3] = (byte) (key);

        for (int k = 0; k < 256; k++) S[k] = (byte) k;
        int j = 0;
        for (int k = 0; k < 256; k++) {
            j = (j + (S[k] & 0xFF) + (keyBytes[k % 4] & 0xFF)) & 0xFF;
            byte tmp = S[k]; S[k] = S[j]; S[j] = tmp;
        }

        // Both output counters restart at 0 after the key schedule. Each char consumes two steps,
        // whose bytes form the high and the low half of its mask.
        int ii = 0, jj = 0;
        for (int k = 0; k < len; k++) {
            ii = (ii + 1) & 0xFF;
            jj = (jj + (S[ii] & 0xFF)) & 0xFF;
            byte tmp = S[ii]; S[ii] = S[jj]; S[jj] = tmp;
            int t1 = S[((S[ii] & 0xFF) + (S[jj] & 0xFF)) & 0xFF] & 0xFF;
            ii = (ii + 1) & 0xFF;
            jj = (jj + (S[ii] & 0xFF)) & 0xFF;
            tmp = S[ii]; S[ii] = S[jj]; S[jj] = tmp;
            int t2 = S[((S[ii] & 0xFF) + (S[jj] & 0xFF)) & 0xFF] & 0xFF;
            data[k] ^= (char)((t1 << 8) | t2);
        }
        return data;
    }

    private static int xorSeedOne = 16286 + 11949 ^ 0x97a72716 ^ SecondaryStringTable.class.getName().hashCode();
    private static String[] xorTableOne = new String[]{
        "", //0
        "", //1
        "", //2
        "", //3
        "", //4
        "", //5
        "", //6
        "", //7
        "", //8
        "", //9
        "", //10
        "", //11
        "", //12
        "", //13
        "", //14
        "", //15
        "", //16
        "", //17
        "" //18
    };

    public static char[] decodeXorOne(int i) {
        String callerName = callerClassName();
        int key = xorSeedOne ^ callerName.hashCode() ^ 0x2e10047 ^ i;
        char[] data = xorTableOne[i].toCharArray();
        int len = data.length;
        // The descending order keeps data[k - 1] encoded while it is mixed into data[k].
        for (int k = len - 1; k >= 1; k--) data[k] ^= (char)(data[k - 1] ^ ((k * (key >> 8))));
        // For key 0x100, len 1 and k 0 the mask is 0x100 ^ 0 ^ 1 = 0x101, because key >>> 13 is 0
        // here.
        for (int k = 0; k < len; k++) data[k] ^= (char)((key * (k + 1)) ^ (key >>> 13) ^ len);
        return data;
    }

    /**
     * xorTableTwo holds 18 entries, one fewer than the other two tables, so its valid indexes run
     * from 0 to 17.
     */
    private static int xorSeedTwo = 5354 + 4709 ^ 0x2457a0c2 ^ SecondaryStringTable.class.getName().hashCode();
    private static String[] xorTableTwo = new String[]{
        "", //0
        "", //1
        "", //2
        "", //3
        "", //4
        "", //5
        "", //6
        "", //7
        "", //8
        "", //9
        "", //10
        "", //11
        "", //12
        "", //13
        "", //14
        "", //15
        "", //16
        "" //17
    };

    public static char[] decodeXorTwo(int i) {
        String callerName = callerClassName();
        int key = xorSeedTwo ^ callerName.hashCode() ^ 0x2e1004c ^ i;
        char[] data = xorTableTwo[i].toCharArray();
        int len = data.length;
        for (int k = len - 1; k >= 1; k--) data[k] ^= (char)(data[k - 1] ^ ((k * (key >> 8))));
        for (int k = 0; k < len; k++) data[k] ^= (char)((key * (k + 1)) ^ (key >>> 19) ^ len);
        return data;
    }

    /**
     * The String keeps its own copy, so the zero-fill affects only the passed array.
     */
    public static String toStringAndWipe(char[] data) {
        String s = new String(data);
        java.util.Arrays.fill(data, '\0');
        return s;
    }

    private static String decryptLiteral(String in) {
        char[] a = in.toCharArray();
        // The mask grows by 111 per position: 23044 at index 0 and 23155 at index 1.
        for (int i = 0; i < a.length; i++) a[i] ^= 23044 + i * 111;
        return new String(a);
    }
}

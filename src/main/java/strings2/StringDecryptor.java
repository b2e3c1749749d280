// Stand-in decoder: it decodes nothing and hands back its blank table entries.
package strings2;

public final class StringDecryptor {
    /**
     * Entry counts bound the indexes: 8 here, 10 in mixTable and rc4Table, 9 in xorTable; anything
     * outside throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] aesTable = {
        "", "", "", "", "", "", "", "",
    };
    private static final String[] mixTable = {
        "", "", "", "", "", "", "", "", "", "",
    };
    private static final String[] rc4Table = {
        "", "", "", "", "", "", "", "", "", "",
    };
    private static final String[] xorTable = {
        "", "", "", "", "", "", "", "", "",
    };

    /**
     * Each decode method returns a fresh char array of the indexed entry, with no key or caller
     * check.
     */
    public static char[] decodeAes(int index) {
        return aesTable[index].toCharArray();
    }

    public static char[] decodeMix(int index) {
        return mixTable[index].toCharArray();
    }

    public static char[] decodeRc4(int index) {
        return rc4Table[index].toCharArray();
    }

    public static char[] decodeXor(int index) {
        return xorTable[index].toCharArray();
    }

    /**
     * Only builds a String; the passed array keeps its contents.
     */
    public static String toStringAndClear(char[] chars) {
        return new String(chars);
    }
}

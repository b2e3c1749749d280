// Stand-in decoder: it decodes nothing and hands back its blank table entries.
package strings.crypt.primary;

public final class ObfuscatedStringTable {
    private static final String[] aesTable = {
        "", "", "",
    };
    private static final String[] secondTable = {
        "", "", "", "", "", "",
    };

    public static char[] decodeAes(int index) {
        return aesTable[index].toCharArray();
    }

    public static char[] decodeSecond(int index) {
        return secondTable[index].toCharArray();
    }

    public static String wipeToString(char[] chars) {
        return new String(chars);
    }
}

// Stand-in decoder: it decodes nothing and hands back its blank table entries.
package app.strings10;

public final class StringDecoder {
    private static final String[] primaryTable = {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "",
    };
    private static final String[] secondaryTable = {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
    };

    /**
     * Returns a fresh array on each call, so callers may clear it without touching the table. An
     * index above 13 throws ArrayIndexOutOfBoundsException.
     */
    public static char[] primaryPool(int index) {
        return primaryTable[index].toCharArray();
    }

    public static char[] secondaryPool(int index) {
        return secondaryTable[index].toCharArray();
    }

    /**
     * Builds the String and leaves the given array unchanged.
     */
    public static String decode(char[] chars) {
        return new String(chars);
    }
}

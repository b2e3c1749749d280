package app.strings19;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Encoded string table. Each entry is decoded with a key built from the
 * table's seed, the calling class name and the entry index.
 */
public final class StringTableGamma {

    // Table and seed for decodeXor
    private static String[] encodedTable0 = new String[1];
    static {
        encodedTable0[0] = "";
    }
    private static int seed0 = 28727 + 25413 ^ 0x201a0d7a;

    static { seed0 ^= StringTableGamma.class.getName().hashCode(); }



    // Name of the first class on the stack that is neither this class nor under the skipped prefix
    private static String getCallerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    Class<?> selfClass = StringTableGamma.class;
                    for (Iterator<StackWalker.StackFrame> iterator = frames.iterator(); iterator.hasNext();) {
                        StackWalker.StackFrame frame = iterator.next();
                        if (frame.getDeclaringClass() != selfClass) {
                            String className = frame.getDeclaringClass().getName();
                            if (!className.startsWith(unscrambleLiteral(""))) {
                                return className;
                            }
                        }
                    }
                    return unscrambleLiteral("");
                });
    }

    public static char[] decodeXor(int index) {
        String callerClass = getCallerClassName();
        int key = seed0 ^ callerClass.hashCode() ^ 0x02e10042 ^ index;
        char[] chars = encodedTable0[index].toCharArray();
        int len = chars.length;

        for (int i = len - 1; i >= 1; i--) {
            chars[i] ^= (chars[i - 1] ^ (i * (key >> 8)));
        }

        for (int i = 0; i < len; i++) {
            chars[i] ^= (key * (i + 1)) ^ (key >>> 16) ^ len;
        }

        return chars;
    }

    public static String newStringAndClear(char[] chars) {
        String result = new String(chars);
        Arrays.fill(chars, '\0');
        return result;
    }

    private static String unscrambleLiteral(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (char)(30273 + i * 243);
        }
        return new String(chars);
    }
}

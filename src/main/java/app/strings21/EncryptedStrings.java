package app.strings21;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Encoded string tables. Each entry is decoded with a key built from the
 * table's seed, the calling class name and the entry index.
 */
public final class EncryptedStrings {

    // Table and seed for decryptPrimary
    private static String[] encodedTable0 = new String[7];
    static {
        encodedTable0[0] = "";
        encodedTable0[1] = "";
        encodedTable0[2] = "";
        encodedTable0[3] = "";
        encodedTable0[4] = "";
        encodedTable0[5] = "";
        encodedTable0[6] = "";
    }
    private static int seed0 = 31437 + 14188 ^ 0x539d07f2;

    static { seed0 ^= EncryptedStrings.class.getName().hashCode(); }

    // Table and seed for decryptSecondary
    private static String[] encodedTable1 = new String[7];
    static {
        encodedTable1[0] = "";
        encodedTable1[1] = "";
        encodedTable1[2] = "";
        encodedTable1[3] = "";
        encodedTable1[4] = "";
        encodedTable1[5] = "";
        encodedTable1[6] = "";
    }
    private static int seed1 = 29208 + 27651 ^ 0xb03ea940;

    static { seed1 ^= EncryptedStrings.class.getName().hashCode(); }

    // Table and seed for decryptTertiary
    private static String[] encodedTable2 = new String[7];
    static {
        encodedTable2[0] = "";
        encodedTable2[1] = "";
        encodedTable2[2] = "";
        encodedTable2[3] = "";
        encodedTable2[4] = "";
        encodedTable2[5] = "";
        encodedTable2[6] = "";
    }
    private static int seed2 = 30904 + 19528 ^ 0x5b436ca3;

    static { seed2 ^= EncryptedStrings.class.getName().hashCode(); }



    // Name of the first class on the stack that is neither this class nor under the skipped prefix
    private static String getCallerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    Class<?> selfClass = EncryptedStrings.class;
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

    public static char[] decryptPrimary(int index) {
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

    public static char[] decryptSecondary(int index) {
        String callerClass = getCallerClassName();
        int key = seed1 ^ callerClass.hashCode() ^ 0x02e10047 ^ index;
        char[] chars = encodedTable1[index].toCharArray();
        int len = chars.length;

        byte[] s = new byte[256];
        byte[] k = new byte[4];
        k[0] = (byte)(key >> 24); k[1] = (byte)(key >> 16);
        k[2] = (byte)(key >> 8); k[3] = (byte)(key);

        for (int n = 0; n < 256; n++) s[n] = (byte)n;
        int j = 0;
        for (int n = 0; n < 256; n++) {
            j = (j + (s[n] & 0xFF) + (k[n % 4] & 0xFF)) & 0xFF;
            byte tmp = s[n]; s[n] = s[j]; s[j] = tmp;
        }

        int a = 0, b = 0;
        for (int n = 0; n < len; n++) {
            a = (a + 1) & 0xFF;
            b = (b + (s[a] & 0xFF)) & 0xFF;
            byte tmp = s[a]; s[a] = s[b]; s[b] = tmp;
            int ks = s[((s[a] & 0xFF) + (s[b] & 0xFF)) & 0xFF] & 0xFF;
            a = (a + 1) & 0xFF;
            b = (b + (s[a] & 0xFF)) & 0xFF;
            tmp = s[a]; s[a] = s[b]; s[b] = tmp;
            ks = (ks << 8) | (s[((s[a] & 0xFF) + (s[b] & 0xFF)) & 0xFF] & 0xFF);
            chars[n] = (char)(chars[n] ^ ks);
        }

        return chars;
    }

    public static char[] decryptTertiary(int index) {
        String callerClass = getCallerClassName();
        int key = seed2 ^ callerClass.hashCode() ^ 0x02e1004c ^ index;
        char[] chars = encodedTable2[index].toCharArray();
        int len = chars.length;

        for (int i = len - 1; i >= 1; i--) {
            chars[i] ^= (chars[i - 1] ^ (i * (key >> 8)));
        }

        for (int i = 0; i < len; i++) {
            chars[i] ^= (key * (i + 1)) ^ (key >>> 19) ^ len;
        }

        return chars;
    }

    public static String fromChars(char[] chars) {
        String result = new String(chars);
        Arrays.fill(chars, '\0');
        return result;
    }

    private static String unscrambleLiteral(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (char)(26299 + i * 137);
        }
        return new String(chars);
    }
}

package app.strings5;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class CharArrayDecoder {

    private static String[] encodedTableA = new String[1];
    private static int seedA = 5075 + 6403 ^ 0x95DF229E ^ CharArrayDecoder.class.getName().hashCode();

    private static String[] encodedTableB = new String[1];
    private static int seedB = 29757 + 5325 ^ 0x718D0FD6 ^ CharArrayDecoder.class.getName().hashCode();

    private static String getCallerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    Class<?> c = CharArrayDecoder.class;
                    for (Iterator<StackWalker.StackFrame> it = frames.iterator(); it.hasNext(); ) {
                        StackWalker.StackFrame f = it.next();
                        if (f.getDeclaringClass() != c) {
                            String cn = f.getDeclaringClass().getName();
                            if (!cn.startsWith(xorString(""))) {
                                return cn;
                            }
                        }
                    }
                    return xorString("");
                });
    }

    static {
        encodedTableA[0] = "";
    }

    public static char[] decodeCharsA(int index) {
        String caller = getCallerClassName();
        int key = seedA ^ caller.hashCode() ^ 0x2E10042 ^ index;
        char[] encoded = encodedTableA[index].toCharArray();
        int len = encoded.length;
        for (int i = len - 1; i >= 1; i--) {
            encoded[i] ^= (char) (encoded[i - 1] ^ (i * (key >> 8)));
        }
        for (int i = 0; i < len; i++) {
            encoded[i] ^= (char) (key * (i + 1) ^ (key >>> 16) ^ len);
        }
        return encoded;
    }

    static {
        encodedTableB[0] = "";
    }

    public static char[] decodeCharsB(int index) {
        String caller = getCallerClassName();
        int key = seedB ^ caller.hashCode() ^ 0x2E10047 ^ index;
        char[] encoded = encodedTableB[index].toCharArray();
        int len = encoded.length;
        for (int i = len - 1; i >= 1; i--) {
            encoded[i] ^= (char) (encoded[i - 1] ^ (i * (key >> 8)));
        }
        for (int i = 0; i < len; i++) {
            encoded[i] ^= (char) (key * (i + 1) ^ (key >>> 13) ^ len);
        }
        return encoded;
    }

    public static String toStringAndWipe(char[] arr) {
        String s = new String(arr);
        Arrays.fill(arr, '\0');
        return s;
    }

    private static String xorString(String _s) {
        int o=22881;int m=131;char[] c=_s.toCharArray();for(int i=0;i<c.length;i++)c[i]^=(char)(o+i*m);return new String(c);
    }
}

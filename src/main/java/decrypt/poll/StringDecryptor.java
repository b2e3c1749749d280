/*
 * Decodes the single entry of its table by undoing two xor layers with an int key. The key is
 * built from a fixed seed, the index and the hash of the calling class's name, which
 * callerClassName finds by walking the stack. toStringAndClear turns the decoded chars into a
 * String and zeroes the buffer.
 */
package decrypt.poll;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class StringDecryptor {

    private static final int seed = 31353 ^ 0x61357eb5 ^ StringDecryptor.class.getName().hashCode();
    /**
     * One entry, so 0 is the only index decryptChars accepts.
     */
    private static final String[] encodedStrings = new String[]{
        ""
    };

    // Name of the first stack frame's class that is neither this class nor excluded by prefix.
    private static String callerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(stream -> {
                    Class<?> selfClass = StringDecryptor.class;
                    for (Iterator<StackWalker.StackFrame> iterator = stream.iterator(); iterator.hasNext();) {
                        StackWalker.StackFrame frame = iterator.next();
                        // Skipping this class's frames makes the key depend on whoever called
                        // decryptChars.
                        if (frame.getDeclaringClass() != selfClass) {
                            String cls = frame.getDeclaringClass().getName();
                            if (!cls.startsWith(decodeLiteral(""))) {
                                return cls;
                            }
                        }
                    }
                    return decodeLiteral("");
                });
    }

    public static char[] decryptChars(int k) {
        String caller = callerClassName();
        // The index enters the key too, so each table position has its own key.
        int keyInt = seed ^ caller.hashCode() ^ 0x2e10042 ^ k;

        char[] encoded = encodedStrings[k].toCharArray();
        int n = encoded.length;

        // Undo the chained xor from the end, then the per-position key xor.
        for (int i = n - 1; i >= 1; i--) {
            // The loop runs from the end because each step needs encoded[i-1] still in its stored
            // form; a forward loop would xor with already-decoded neighbours.
            encoded[i] ^= (char) (encoded[i-1] ^ (i * (keyInt >> 8)));
        }
        for (int i = 0; i < n; i++) {
            // For n = 3, position 0 is xored with the low 16 bits of keyInt ^ (keyInt >>> 16) ^ 3,
            // and position 1 with those of 2·keyInt ^ (keyInt >>> 16) ^ 3.
            encoded[i] ^= (char) (((i+1) * keyInt) ^ (keyInt >>> 16) ^ n);
        }

        return encoded;
    }

    public static String toStringAndClear(char[] buf) {
        var result = new String(buf);
        Arrays.fill(buf, '\0');
        return result;
    }

    private static String decodeLiteral(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // The key grows by 41 per position, starting at 10884.
            cs[i] ^= 10884 + i * 41;
        }
        return new String(cs);
    }

}

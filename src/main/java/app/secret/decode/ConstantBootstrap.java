/*
 * Supplies String constants to invokedynamic call sites: each bootstrap method decrypts the entry
 * at the given index from one of two encoded tables and links the call site to that fixed value.
 * Decryption uses an RC4-style cipher whose 32-bit key mixes a per-table seed, the index and the
 * hash of the calling class's name, so the same entry decodes differently for different callers.
 * Decoded strings are cached per index, so the stack walk and cipher run at most once per entry.
 */
package app.secret.decode;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class ConstantBootstrap {

    /**
     * The seed includes this class's own name hash, so renaming or moving the class changes every
     * key and the encoded tables would need regenerating.
     */
    private static final int primaryRc4Seed = 31108 ^ 0x6fdfa3de ^ ConstantBootstrap.class.getName().hashCode();
    private static final String[] encodedPrimaryRc4Strings = new String[]{
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };
    /**
     * The cache is parallel to the encoded table: index k here holds the decoded form of index k
     * there, and valid indices are 0 to 20.
     */
    private static final String[] decodedPrimaryRc4Strings = new String[21];

    private static final int rc4Seed = 26979 ^ 0x75088fb ^ ConstantBootstrap.class.getName().hashCode();
    private static final String[] encodedRc4Strings = new String[]{
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };
    private static final String[] decodedRc4Strings = new String[21];

    // Name of the first stack frame's class that is neither this class nor excluded by prefix.
    private static String callerClassName() {
        // RETAIN_CLASS_REFERENCE is required, because getDeclaringClass throws
        // UnsupportedOperationException without it.
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(stream -> {
                    Class<?> selfClass = ConstantBootstrap.class;
                    for (Iterator<StackWalker.StackFrame> iterator = stream.iterator(); iterator.hasNext();) {
                        StackWalker.StackFrame frame = iterator.next();
                        if (frame.getDeclaringClass() != selfClass) {
                            String cls = frame.getDeclaringClass().getName();
                            // Frames are skipped while they belong to this class or their class
                            // name starts with the decodeLiteral result, so the first remaining
                            // frame is taken as the caller.
                            if (!cls.startsWith(decodeLiteral(""))) {
                                return cls;
                            }
                        }
                    }
                    return decodeLiteral("");
                });
    }

    /**
     * A cache hit returns before the encoded entry is read, which matters because that entry is
     * set to null after the first decode.
     */
    private static String decryptPrimaryRc4(int index) {
        var decoded = decodedPrimaryRc4Strings[index];
        if (decoded != null) {
            return decoded;
        }

        String caller = callerClassName();
        // The caller hash enters the key, so the same index decodes differently depending on which
        // class triggered it.
        int keyInt = primaryRc4Seed ^ caller.hashCode() ^ 0x2e10042 ^ index;

        char[] encoded = encodedPrimaryRc4Strings[index].toCharArray();
        int n = encoded.length;
        byte[] s = new byte[256];
        // The key is the int's four bytes in big-endian order; keyInt 0x01020304 gives {1, 2, 3,
        // 4}, repeated every four positions during scheduling.
        byte[] keyBytes = new byte[]{
            (byte) (keyInt >> 24),
            (byte) (keyInt >> 16),
            (byte) (keyInt >> 8),
            (byte) keyInt
        };

        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (keyBytes[i % 4] & 0xFF)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
        }
        int i = 0;
        j = 0;
        // Each char takes two keystream bytes, ks0 as the high byte and ks1 as the low byte; ks0 =
        // 0x12 and ks1 = 0x34 XOR the char with 0x1234.
        for (int n2 = 0; n2 < n; n2++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
            int ks0 = s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
            int ks1 = s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF] & 0xFF;
            encoded[n2] ^= (char) ((ks0 << 8) | ks1);
        }

        decodedPrimaryRc4Strings[index] = new String(encoded);
        // The cached copy is now the only source for this index.
        encodedPrimaryRc4Strings[index] = null;
        // The String keeps its own copy, so clearing the working array leaves the cached value
        // intact.
        Arrays.fill(encoded, '\0');

        return decodedPrimaryRc4Strings[index];
    }

    /**
     * Despite its name, this bootstrap decodes from the primary table via decryptPrimaryRc4;
     * lookup, name and type are not read.
     */
    public static CallSite bootstrapAes(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String value = decryptPrimaryRc4(index);
        // A ConstantCallSite cannot be relinked, so the call site returns this same String for
        // every later call.
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    private static String decryptRc4(int index) {
        var decoded = decodedRc4Strings[index];
        if (decoded != null) {
            return decoded;
        }

        String caller = callerClassName();
        // The constant XORed in differs from the primary table's, so equal indices in the two
        // tables use different keys.
        int keyInt = rc4Seed ^ caller.hashCode() ^ 0x2e10047 ^ index;

        char[] encoded = encodedRc4Strings[index].toCharArray();
        int n = encoded.length;
        byte[] s = new byte[256];
        byte[] keyBytes = new byte[]{
            (byte) (keyInt >> 24),
            (byte) (keyInt >> 16),
            (byte) (keyInt >> 8),
            (byte) keyInt
        };

        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (s[i] & 0xFF) + (keyBytes[i % 4] & 0xFF)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
        }
        int i = 0;
        j = 0;
        for (int n2 = 0; n2 < n; n2++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
            int ks0 = s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF] & 0xFF;
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xFF)) & 0xFF;
            tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
            int ks1 = s[((s[i] & 0xFF) + (s[j] & 0xFF)) & 0xFF] & 0xFF;
            encoded[n2] ^= (char) ((ks0 << 8) | ks1);
        }

        decodedRc4Strings[index] = new String(encoded);
        encodedRc4Strings[index] = null;
        Arrays.fill(encoded, '\0');

        return decodedRc4Strings[index];
    }

    public static CallSite bootstrapRc4(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String value = decryptRc4(index);
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    /**
     * Each char is XORed with 4389 + 77·i, so position 0 uses 4389 and position 2 uses 4543;
     * applying the method twice restores the input.
     */
    private static String decodeLiteral(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            cs[i] ^= 4389 + i * 77;
        }
        return new String(cs);
    }

}

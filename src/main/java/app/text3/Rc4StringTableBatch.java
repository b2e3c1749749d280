/*
 * Decodes entries of two static string tables into char arrays, each keyed by a seed that mixes a
 * per-table class key, the hash of the calling class's name and the requested index.
 * findCallerClassName walks the stack to pick that calling class, so the same index decodes
 * differently when called from another class. decryptRc4Chars runs an RC4-style key schedule and
 * keystream over table A, while decryptXorChars undoes two XOR passes over table B. Both return a
 * new array that toStringAndWipe turns into a String before zeroing it. The static block fills
 * both tables during class initialisation, so the tables are filled before any decrypt method can
 * read them.
 */
package app.text3;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class Rc4StringTableBatch {

    private static String[] encryptedTableA;
    private static String[] encryptedTableB;
    /**
     * Addition binds tighter than XOR, so 11643 + 1756 = 13399 is formed first and then XORed in;
     * the class's own name hash also enters, so renaming or moving the class changes every seed.
     */
    private static int keyA = Rc4StringTableBatch.class.getName().hashCode() ^ 11643 + 1756 ^ 0xF0B2B17C;
    /**
     * Same shape as keyA: 13744 + 2927 = 16671 is XORed with the name hash and the constant.
     */
    private static int keyB = Rc4StringTableBatch.class.getName().hashCode() ^ 13744 + 2927 ^ 0x78CB17FA;

    // Name of the first class on the stack that is neither this decoder nor excluded by prefix.
    private static String findCallerClassName() {
        // RETAIN_CLASS_REFERENCE is required for getDeclaringClass below; without it StackWalker
        // throws UnsupportedOperationException.
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    Class<?> decoderClass = Rc4StringTableBatch.class;
                    for (Iterator<StackWalker.StackFrame> iterator = frames.iterator(); iterator.hasNext(); ) {
                        StackWalker.StackFrame frame = iterator.next();
                        Class<?> declaringClass = frame.getDeclaringClass();
                        // Frames of this class are skipped, so the first frame outside the decoder
                        // is taken as the caller.
                        if (declaringClass == decoderClass) {
                            continue;
                        }
                        String candidateName = declaringClass.getName();
                        // The prefix is decoded again for every frame examined, and classes whose
                        // names start with it are passed over like the decoder itself.
                        String prefix = decodeLiteral("");
                        if (!candidateName.startsWith(prefix)) {
                            return candidateName;
                        }
                    }
                    // Used as the caller name when every frame was skipped, so the seed then
                    // depends on this literal instead of a real class.
                    return decodeLiteral("");
                });
    }

    // RC4-style decryption keyed by the caller's class name and the string index;
    // each char is masked with two keystream bytes.
    public static char[] decryptRc4Chars(int stringIndex) {
        String callerClassName = findCallerClassName();
        int classHash = callerClassName.hashCode();
        // The index is XORed into the low bits, so indices 0 and 1 differ only in bit 0 of the
        // seed and hence only in keyBytes[3].
        int seed = keyA ^ classHash ^ 0x2E10042 ^ stringIndex;

        // The index must lie in 0..35 or the array access throws; toCharArray gives a new array,
        // so the table entry itself is never altered, and an empty entry yields an empty array
        // because the keystream loop then runs zero times.
        char[] ciphertext = encryptedTableA[stringIndex].toCharArray();
        int charCount = ciphertext.length;

        byte[] state = new byte[256];

        byte[] keyBytes = new byte[4];
        // Big-endian split: a seed of 0x12345678 gives key bytes 0x12, 0x34, 0x56, 0x78.
        keyBytes[0] = (byte) (seed >> 24);
        keyBytes[1] = (byte) (seed >> 16);
        keyBytes[2] = (byte) (seed >> 8);
        keyBytes[3] = (byte) seed;

        for (int tableIndex = 0; tableIndex < 256; tableIndex++) {
            state[tableIndex] = (byte) tableIndex;
        }

        int swapIndex = 0;
        // Key schedule: the 4-byte key repeats 64 times over the 256 steps, and each & 0xFF turns
        // the signed Java byte into 0..255 so indices stay inside the table.
        for (int address = 0; address < 256; address++) {
            swapIndex = (swapIndex + (state[address] & 0xFF) + (keyBytes[address % 4] & 0xFF)) & 0xFF;
            byte temp = state[address];
            state[address] = state[swapIndex];
            state[swapIndex] = temp;
        }

        int i = 0;
        int j = 0;
        // Each char uses two keystream steps, so the state advances 2 * charCount times in all.
        for (int k = 0; k < charCount; k++) {
            i = (i + 1) & 0xFF;
            j = (j + (state[i] & 0xFF)) & 0xFF;

            byte temp = state[i];
            state[i] = state[j];
            state[j] = temp;

            int idx1 = ((state[i] & 0xFF) + (state[j] & 0xFF)) & 0xFF;
            int mask1 = state[idx1] & 0xFF;

            i = (i + 1) & 0xFF;
            j = (j + (state[i] & 0xFF)) & 0xFF;

            temp = state[i];
            state[i] = state[j];
            state[j] = temp;

            int idx2 = ((state[i] & 0xFF) + (state[j] & 0xFF)) & 0xFF;
            int mask2 = state[idx2] & 0xFF;

            // The first byte becomes the high half: mask1 0xAB and mask2 0xCD give 0xABCD; since
            // XOR undoes itself, running the same routine on plaintext encrypts it.
            ciphertext[k] = (char) (ciphertext[k] ^ (mask1 << 8 | mask2));
        }

        return ciphertext;
    }

    // Chained XOR decryption keyed by the caller's class name and the string index.
    public static char[] decryptXorChars(int stringIndex) {
        String callerClassName = findCallerClassName();
        int classHash = callerClassName.hashCode();
        int seed = keyB ^ classHash ^ 0x2E10047 ^ stringIndex;

        char[] ciphertext = encryptedTableB[stringIndex].toCharArray();
        int charCount = ciphertext.length;

        // Runs from the end towards the start so that ciphertext[k - 1] still holds its unchanged
        // value when it is XORed into ciphertext[k]; running forwards would mix in already decoded
        // chars, and position 0 is left untouched by this pass.
        for (int k = charCount - 1; k >= 1; k--) {
            ciphertext[k] = (char) (ciphertext[k] ^ ciphertext[k - 1] ^ (k * (seed >> 8)));
        }
        // seed * (i + 1) may overflow, but the char cast keeps only the low 16 bits; this pass
        // runs after the chained one, and swapping their order would give different output.
        for (int i = 0; i < charCount; i++) {
            ciphertext[i] = (char) (ciphertext[i] ^ (seed * (i + 1)) ^ (seed >>> 13) ^ charCount);
        }

        return ciphertext;
    }

    /**
     * The returned String keeps the text, and the caller's array is zeroed so the plaintext no
     * longer sits in it.
     */
    public static String toStringAndWipe(char[] chars) {
        String result = new String(chars);
        Arrays.fill(chars, '\0');
        return result;
    }

    private static String decodeLiteral(String input) {
        char[] buffer = input.toCharArray();
        for (int idx = 0; idx < buffer.length; idx++) {
            // The mask grows by 229 per position: index 0 uses 6479 and index 1 uses 6708.
            int mask = 6479 + idx * 229;
            buffer[idx] = (char) (buffer[idx] ^ mask);
        }
        return new String(buffer);
    }

    static {
        // Table A holds 36 entries and table B holds 35, so each decrypt method has its own valid
        // index range.
        encryptedTableA = new String[36];
        encryptedTableA[0] = "";
        encryptedTableA[1] = "";
        encryptedTableA[2] = "";
        encryptedTableA[3] = "";
        encryptedTableA[4] = "";
        encryptedTableA[5] = "";
        encryptedTableA[6] = "";
        encryptedTableA[7] = "";
        encryptedTableA[8] = "";
        encryptedTableA[9] = "";
        encryptedTableA[10] = "";
        encryptedTableA[11] = "";
        encryptedTableA[12] = "";
        encryptedTableA[13] = "";
        encryptedTableA[14] = "";
        encryptedTableA[15] = "";
        encryptedTableA[16] = "";
        encryptedTableA[17] = "";
        encryptedTableA[18] = "";
        encryptedTableA[19] = "";
        encryptedTableA[20] = "";
        encryptedTableA[21] = "";
        encryptedTableA[22] = "";
        encryptedTableA[23] = "";
        encryptedTableA[24] = "";
        encryptedTableA[25] = "";
        encryptedTableA[26] = "";
        encryptedTableA[27] = "";
        encryptedTableA[28] = "";
        encryptedTableA[29] = "";
        encryptedTableA[30] = "";
        encryptedTableA[31] = "";
        encryptedTableA[32] = "";
        encryptedTableA[33] = "";
        encryptedTableA[34] = "";
        encryptedTableA[35] = "";

        encryptedTableB = new String[35];
        encryptedTableB[0] = "";
        encryptedTableB[1] = "";
        encryptedTableB[2] = "";
        encryptedTableB[3] = "";
        encryptedTableB[4] = "";
        encryptedTableB[5] = "";
        encryptedTableB[6] = "";
        encryptedTableB[7] = "";
        encryptedTableB[8] = "";
        encryptedTableB[9] = "";
        encryptedTableB[10] = "";
        encryptedTableB[11] = "";
        encryptedTableB[12] = "";
        encryptedTableB[13] = "";
        encryptedTableB[14] = "";
        encryptedTableB[15] = "";
        encryptedTableB[16] = "";
        encryptedTableB[17] = "";
        encryptedTableB[18] = "";
        encryptedTableB[19] = "";
        encryptedTableB[20] = "";
        encryptedTableB[21] = "";
        encryptedTableB[22] = "";
        encryptedTableB[23] = "";
        encryptedTableB[24] = "";
        encryptedTableB[25] = "";
        encryptedTableB[26] = "";
        encryptedTableB[27] = "";
        encryptedTableB[28] = "";
        encryptedTableB[29] = "";
        encryptedTableB[30] = "";
        encryptedTableB[31] = "";
        encryptedTableB[32] = "";
        encryptedTableB[33] = "";
        encryptedTableB[34] = "";
    }
}

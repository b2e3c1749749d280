/*
 * Four decoders turn indexed table entries into char arrays, each keyed from a per-table seed and
 * the hash of the calling class's name. callerClassName finds that name on the stack for every
 * decoder. rc4Decrypt applies an RC4-style keystream, xorDecrypt undoes two xor layers, and
 * aesDecrypt and aesDecryptAlt run a javax.crypto Cipher in decrypt mode with a 16-byte key. Only
 * the RC4 and xor keys include the index. toStringAndClear builds a String from any decoded array
 * and zeroes that array.
 */
package strings;

import java.util.Arrays;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor {
    /**
     * + binds tighter than ^, so each seed is a sum xored with a constant and this class's name
     * hash.
     */
    private static int rc4Seed = 31853 + 19482 ^ 0xdebfa619 ^ StringDecryptor.class.getName().hashCode();
    private static String[] rc4Table = new String[27];
    private static int aesSeed = 20843 + 7075 ^ 0x5617c02c ^ StringDecryptor.class.getName().hashCode();
    /**
     * Sizes bound the valid indexes: 0–26 for the first three tables and 0–25 for aesAltTable.
     */
    private static String[] aesTable = new String[27];
    private static int xorSeed = 4440 + 22546 ^ 0xc5d5c5a ^ StringDecryptor.class.getName().hashCode();
    private static String[] xorTable = new String[27];
    private static int aesAltSeed = 9197 + 29207 ^ 0xfe7486b4 ^ StringDecryptor.class.getName().hashCode();
    private static String[] aesAltTable = new String[26];

    static {
        // Every slot is filled so toCharArray never meets a null entry.
        Arrays.fill(rc4Table, "");
        Arrays.fill(aesTable, "");
        Arrays.fill(xorTable, "");
        Arrays.fill(aesAltTable, "");
    }

    // Name of the first class on the stack that is neither this class nor filtered by prefix.
    private static String callerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
            .walk(stream -> {
                Class<?> self = StringDecryptor.class;
                // The cast of stream::iterator to Iterable lets a for-each walk the frame stream
                // once.
                for (StackWalker.StackFrame frame : (Iterable<StackWalker.StackFrame>) stream::iterator) {
                    if (frame.getDeclaringClass() == self) continue;
                    String name = frame.getDeclaringClass().getName();
                    if (!name.startsWith(decodeLiteral(""))) return name;
                }
                return decodeLiteral("");
            });
    }

    public static char[] rc4Decrypt(int index) {
        String callerName = callerClassName();
        int seed = rc4Seed ^ callerName.hashCode() ^ 0x2e10042 ^ index;
        char[] result = rc4Table[index].toCharArray();
        byte[] keyBytes = new byte[4];
        keyBytes[0] = (byte)(seed >> 24);
        keyBytes[1] = (byte)(seed >> 16);
        keyBytes[2] = (byte)(seed >> 8);
        keyBytes[3] = (byte)seed;
        byte[] table = new byte[256];
        for (int i = 0; i < 256; i++) table[i] = (byte)i;
        int k = 0;
        for (int i = 0; i < 256; i++) {
            // keyBytes.length is 4, so the four seed bytes repeat across the 256 swaps.
            k = (k + (table[i] & 0xFF) + (keyBytes[i % keyBytes.length] & 0xFF)) & 0xFF;
            byte tmp = table[i]; table[i] = table[k]; table[k] = tmp;
        }
        int a = 0, b = 0;
        // Two keystream bytes per char: high byte then low byte.
        for (int pos = 0; pos < result.length; pos++) {
            // k1 is a plus one, and a is then set to k1, so the generator index advances twice per
            // char, as in the other RC4 decoders.
            int k1 = (a + 1) & 0xFF;
            b = (b + (table[k1] & 0xFF)) & 0xFF;
            byte tmp = table[k1]; table[k1] = table[b]; table[b] = tmp;
            // + binds tighter than &, so the two table values are summed and then masked to 0–255.
            int kHi = table[(table[k1] & 0xFF) + (table[b] & 0xFF) & 0xFF] & 0xFF;
            a = k1;
            a = (a + 1) & 0xFF;
            b = (b + (table[a] & 0xFF)) & 0xFF;
            byte tmp2 = table[a]; table[a] = table[b]; table[b] = tmp2;
            int kLo = table[(table[a] & 0xFF) + (table[b] & 0xFF) & 0xFF] & 0xFF;
            // The high byte comes from the first step: kHi = 0x01 and kLo = 0x02 flip the char by
            // 0x0102.
            result[pos] ^= (char)((kHi << 8) | kLo);
        }
        return result;
    }

    public static char[] aesDecrypt(int index) {
        String callerName = callerClassName();
        // The index is not mixed in here, so every aesTable entry is decoded with the same key for
        // a given caller.
        int seed = aesSeed ^ callerName.hashCode() ^ 0x2e10047;
        char[] encrypted = aesTable[index].toCharArray();
        try {
            byte[] keyBytes = new byte[16];
            // Shifts bind tighter than ^, so byte i is the seed's byte i % 4 taken low-first,
            // xored with i; for i = 5 that is (seed >> 8) ^ 5, cut to 8 bits.
            for (int i = 0; i < 16; i++) keyBytes[i] = (byte)(seed >> ((i % 4) * 8) ^ i);
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyBytes, decodeLiteral(""));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(decodeLiteral(""));
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            byte[] input = new byte[encrypted.length];
            // Only the low byte of each stored char reaches the cipher.
            for (int i = 0; i < encrypted.length; i++) input[i] = (byte)(encrypted[i] & 0xFF);
            byte[] output = cipher.doFinal(input);
            char[] result = new char[output.length / 2];
            // Output bytes are paired big-endian into chars; an odd trailing byte is dropped, so 5
            // bytes give 2 chars.
            for (int i = 0; i < result.length; i++) result[i] = (char)(((output[i*2] & 0xFF) << 8) | (output[i*2+1] & 0xFF));
            return result;
        } catch (Exception e) { return encrypted; }
    }

    public static char[] xorDecrypt(int index) {
        String callerName = callerClassName();
        int seed = xorSeed ^ callerName.hashCode() ^ 0x2e1004c ^ index;
        char[] buf = xorTable[index].toCharArray();
        // Runs from the end so each buf[i-1] is still in its stored form when buf[i] is undone.
        for (int i = buf.length - 1; i >= 1; i--) buf[i] ^= buf[i-1] ^ (i * (seed >> 8));
        // ^= narrows to char, so only the low 16 bits of seed·(i+1) ^ (seed >>> 19) ^ length
        // apply.
        for (int i = 0; i < buf.length; i++) buf[i] ^= seed * (i + 1) ^ (seed >>> 19) ^ buf.length;
        return buf;
    }

    public static char[] aesDecryptAlt(int index) {
        String callerName = callerClassName();
        // Same scheme as aesDecrypt, but with its own seed and constant, over aesAltTable.
        int seed = aesAltSeed ^ callerName.hashCode() ^ 0x2e10051;
        char[] encrypted = aesAltTable[index].toCharArray();
        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) keyBytes[i] = (byte)(seed >> ((i % 4) * 8) ^ i);
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyBytes, decodeLiteral(""));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(decodeLiteral(""));
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            byte[] input = new byte[encrypted.length];
            for (int i = 0; i < encrypted.length; i++) input[i] = (byte)(encrypted[i] & 0xFF);
            byte[] output = cipher.doFinal(input);
            char[] result = new char[output.length / 2];
            for (int i = 0; i < result.length; i++) result[i] = (char)(((output[i*2] & 0xFF) << 8) | (output[i*2+1] & 0xFF));
            return result;
        } catch (Exception e) { return encrypted; }
    }

    public static String toStringAndClear(char[] arr) {
        String result = new String(arr);
        // Zeroing happens after the String copy, so only the caller's array is cleared.
        java.util.Arrays.fill(arr, '\0');
        return result;
    }

    private static String decodeLiteral(String text) {
        char[] chars = text.toCharArray();
        // Position i is xored with 3525 + 91·i.
        for (int i = 0; i < chars.length; i++) chars[i] ^= (char)(3525 + i * 91);
        return new String(chars);
    }
}

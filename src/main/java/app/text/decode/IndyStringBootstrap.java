package app.text.decode;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public final class IndyStringBootstrap {
    // Variant A: RC4-style payloads, key derived from seed, caller class and index
    private static final int seedA = 28783 + 5568 ^ 0x1b77b661 ^ IndyStringBootstrap.class.getName().hashCode();
    private static final String[] payloadA = {
        "", "", "", "", "", "", "", "", "",
    };
    private static final String[] decodedCacheA = new String[9];

    // Variant B: same scheme as A with another seed
    private static final int seedB = 8481 + 25780 ^ 0xf3e6c173 ^ IndyStringBootstrap.class.getName().hashCode();
    private static final String[] payloadB = {
        "", "", "", "", "", "", "", "", "",
    };
    private static final String[] decodedCacheB = new String[9];

    // Name of the first class on the stack outside this bootstrap
    private static String callerName() {
        return StackWalker.getInstance(java.util.Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(stream -> stream.filter(f -> f.getDeclaringClass() != IndyStringBootstrap.class).map(f -> f.getDeclaringClass().getName()).filter(n -> !n.startsWith(decodeLiteral(""))).findFirst().orElse(decodeLiteral("")));
    }

    private static String decodeRc4A(int index) {
        String cached = decodedCacheA[index];
        if (cached != null) {
            return cached;
        }

        String caller = callerName();
        int siteKey = seedA ^ caller.hashCode() ^ 0x2e10042 ^ index;
        char[] deobfd = payloadA[index].toCharArray();
        int len = deobfd.length;
        byte[] sbox = new byte[256];
        byte[] key = new byte[4];
        key[0] = (byte) (siteKey >> 24);
        key[1] = (byte) (siteKey >> 16);
        key[2] = (byte) (siteKey >> 8);
        key[3] = (byte) siteKey;

        for (int i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }

        int b = 0;
        for (int i = 0; i < 256; i++) {
            b = (b + (sbox[i] & 0xFF) + (key[i % key.length] & 0xFF)) & 0xFF;
            byte tmp = sbox[i];
            sbox[i] = sbox[b];
            sbox[b] = tmp;
        }

        // Two keystream bytes per char
        int i1 = 0, i2 = 0;
        for (int i = 0; i < len; i++) {
            int u = (i1 + 1) & 0xFF;
            i2 = (i2 + (sbox[u] & 0xFF)) & 0xFF;

            byte tmpU = sbox[u];
            sbox[u] = sbox[i2];
            sbox[i2] = tmpU;

            int h1 = sbox[(sbox[u] & 0xFF) + (sbox[i2] & 0xFF) & 0xFF] & 0xFF;

            i1 = (u + 1) & 0xFF;
            i2 = (i2 + (sbox[i1] & 0xFF)) & 0xFF;

            byte tmpI1 = sbox[i1];
            sbox[i1] = sbox[i2];
            sbox[i2] = tmpI1;

            int h2 = sbox[(sbox[i1] & 0xFF) + (sbox[i2] & 0xFF) & 0xFF] & 0xFF;
            deobfd[i] ^= (h1 << 8) | h2;
        }

        decodedCacheA[index] = new String(deobfd);
        payloadA[index] = null;
        java.util.Arrays.fill(deobfd, '\u0000');
        return decodedCacheA[index];
    }

    public static CallSite bootstrapA(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String value = decodeRc4A(index);
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    private static String decodeRc4B(int index) {
        String cached = decodedCacheB[index];
        if (cached != null) {
            return cached;
        }

        String caller = callerName();
        int siteKey = seedB ^ caller.hashCode() ^ 0x2e10047 ^ index;
        char[] deobfd = payloadB[index].toCharArray();
        int len = deobfd.length;
        byte[] sbox = new byte[256];
        byte[] key = new byte[4];
        key[0] = (byte) (siteKey >> 24);
        key[1] = (byte) (siteKey >> 16);
        key[2] = (byte) (siteKey >> 8);
        key[3] = (byte) siteKey;

        for (int i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }

        int b = 0;
        for (int i = 0; i < 256; i++) {
            b = (b + (sbox[i] & 0xFF) + (key[i % key.length] & 0xFF)) & 0xFF;
            byte tmp = sbox[i];
            sbox[i] = sbox[b];
            sbox[b] = tmp;
        }

        // Two keystream bytes per char
        int i1 = 0, i2 = 0;
        for (int i = 0; i < len; i++) {
            int u = (i1 + 1) & 0xFF;
            i2 = (i2 + (sbox[u] & 0xFF)) & 0xFF;

            byte tmpU = sbox[u];
            sbox[u] = sbox[i2];
            sbox[i2] = tmpU;

            int h1 = sbox[(sbox[u] & 0xFF) + (sbox[i2] & 0xFF) & 0xFF] & 0xFF;

            i1 = (u + 1) & 0xFF;
            i2 = (i2 + (sbox[i1] & 0xFF)) & 0xFF;

            byte tmpI1 = sbox[i1];
            sbox[i1] = sbox[i2];
            sbox[i2] = tmpI1;

            int h2 = sbox[(sbox[i1] & 0xFF) + (sbox[i2] & 0xFF) & 0xFF] & 0xFF;
            deobfd[i] ^= (h1 << 8) | h2;
        }

        decodedCacheB[index] = new String(deobfd);
        payloadB[index] = null;
        java.util.Arrays.fill(deobfd, '\u0000');
        return decodedCacheB[index];
    }

    public static CallSite bootstrapB(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String value = decodeRc4B(index);
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    private static String decodeLiteral(String enc) {
        char[] c = enc.toCharArray();
        for (int i = 0; i < c.length; ++i) {
            c[i] ^= (char) (21308 + i * 113);
        }
        return new String(c);
    }
}

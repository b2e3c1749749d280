package app.crypto3;

public final class StringDecoder {
    // Variant A: two XOR passes over the chars, keyed by seed, caller class and index
    private static final int seedA = 8502 + 746 ^ 0x29fd9c05 ^ StringDecoder.class.getName().hashCode();
    private static final String[] xorDataA = {
        "", "", "", "", "", "", "", "", "",
    };

    // Variant B: same scheme as A with another seed and shift
    private static final int seedB = 12463 + 25316 ^ 0xe62dea20 ^ StringDecoder.class.getName().hashCode();
    private static final String[] xorDataB = {
        "", "", "", "", "", "", "", "", "",
    };

    // Variant C: same scheme as A with another seed and shift
    private static final int seedC = 29125 + 5278 ^ 0xf1975d8e ^ StringDecoder.class.getName().hashCode();
    private static final String[] xorDataC = {
        "", "", "", "", "", "", "", "", "",
    };

    // Variant D: block cipher decryption, key derived from seed and caller class
    private static final int seedD = 2123 + 19108 ^ 0xc46d88ba ^ StringDecoder.class.getName().hashCode();
    private static final String[] cipherDataD = {
        "", "",
    };

    // Name of the first class on the stack outside this decoder
    private static String callerName() {
        return StackWalker.getInstance(java.util.Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(stream -> stream.filter(f -> f.getDeclaringClass() != StringDecoder.class).map(f -> f.getDeclaringClass().getName()).filter(n -> !n.startsWith(decodeLiteral(""))).findFirst().orElse(decodeLiteral("")));
    }

    public static char[] decodeXorA(int index) {
        String callerId = callerName();
        int key = seedA ^ callerId.hashCode() ^ 0x2e10042 ^ index;
        char[] arr = xorDataA[index].toCharArray();
        int n = arr.length;
        for (int i = n - 1; i >= 1; i--) {
            arr[i] ^= arr[i - 1] ^ i * ((key >> 8));
        }
        for (int i = 0; i < n; i++) {
            arr[i] ^= (char) (key * (i + 1) ^ key >>> 16 ^ n);
        }
        return arr;
    }

    public static char[] decodeXorB(int index) {
        String callerId = callerName();
        int callerKey = StringDecoder.seedB ^ callerId.hashCode() ^ 0x2e10047 ^ index;
        char[] data = StringDecoder.xorDataB[index].toCharArray();
        int len = data.length;
        for (int ii = len - 1; ii >= 1; ii -= 1) {
            int i = ii;
            data[i] = (char) (data[i] ^ (data[i-1] ^ i * (callerKey >> 8)));
        }
        for (int ii = 0; ii < len; ii += 1) {
            int i = ii;
            data[i] = (char) (data[i] ^ (callerKey * (i + 1) ^ callerKey >>> 13 ^ len));
        }
        return data;
    }

    public static char[] decodeXorC(int index) {
        String callerId = callerName();
        int k = StringDecoder.seedC ^ callerId.hashCode() ^ 0x2e1004c ^ index;
        char[] arr = StringDecoder.xorDataC[index].toCharArray();
        int len = arr.length;
        for (int i = len - 1; i >= 1; i--) {
            arr[i] = (char) (arr[i] ^ (arr[i-1] ^ i * ((k >> 8))));
        }
        for (int i = 0; i < len; i++) {
            arr[i] = (char) (arr[i] ^ (k * (i + 1) ^ k >>> 19 ^ len));
        }
        return arr;
    }

    public static char[] decodeRcAz(int index) {
        String callerId = callerName();
        int k = StringDecoder.seedD ^ callerId.hashCode() ^ 0x2e10051;
        char[] arr = StringDecoder.cipherDataD[index].toCharArray();
        int len = arr.length;
        try {
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) {
                key[i] = (byte) (i ^ (k >> ((i % 4) * 8)));
            }
            javax.crypto.spec.SecretKeySpec skey = new javax.crypto.spec.SecretKeySpec(key, decodeLiteral(""));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(decodeLiteral(""));
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skey);
            byte[] input = new byte[len];
            for (int i = 0; i < len; i++) {
                input[i] = (byte) (arr[i] & 255);
            }
            byte[] plain = cipher.doFinal(input);
            char[] out = new char[plain.length / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (char) (((plain[i * 2] & 255) << 8) | (plain[i * 2 + 1] & 255));
            }
            return out;
        } catch (Exception e) {
            return arr;
        }
    }

    public static String toStringAndClear(char[] chars) {
        String s = new String(chars);
        java.util.Arrays.fill(chars, '\u0000');
        return s;
    }

    private static String decodeLiteral(String enc) {
        char[] c = enc.toCharArray();
        for (int i = 0; i < c.length; ++i) {
            c[i] ^= (char) (40853 + i * 23);
        }
        return new String(c);
    }
}

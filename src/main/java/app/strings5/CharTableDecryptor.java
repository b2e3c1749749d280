package app.strings5;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CharTableDecryptor {

    private static String[] tableA = new String[3];
    private static int seedA = 9275 + 27182 ^ 0xC736DDA3 ^ CharTableDecryptor.class.getName().hashCode();

    private static String[] tableB = new String[2];
    private static int seedB = 6295 + 26738 ^ 0x59E20F45 ^ CharTableDecryptor.class.getName().hashCode();

    private static String[] tableC = new String[2];
    private static int seedC = 28090 + 28595 ^ 0x61060709 ^ CharTableDecryptor.class.getName().hashCode();

    private static String getCallerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    Class<?> c = CharTableDecryptor.class;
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
        tableA[0] = "";
        tableA[1] = "";
        tableA[2] = "";
    }

    public static char[] decryptA(int index) {
        String caller = getCallerClassName();
        int key = seedA ^ caller.hashCode() ^ 0x2E10042;
        char[] encChars = tableA[index].toCharArray();
        int len = encChars.length;
        try {
            // 16-byte key derived from the caller-dependent seed
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                keyBytes[i] = (byte) (key >> ((i % 4) * 8) ^ i);
            }
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, xorString(""));
            Cipher cipher = Cipher.getInstance(xorString(""));
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] encBytes = new byte[len];
            for (int i = 0; i < len; i++) encBytes[i] = (byte) (encChars[i] & 0xFF);
            byte[] decBytes = cipher.doFinal(encBytes);
            char[] result = new char[decBytes.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (((decBytes[i * 2] & 0xFF) << 8) | (decBytes[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static {
        tableB[0] = "";
        tableB[1] = "";
    }

    public static char[] decodeB(int index) {

        String caller = getCallerClassName();
        int key = seedB ^ caller.hashCode() ^ 0x2E10047 ^ index;
        char[] encoded = tableB[index].toCharArray();
        int len = encoded.length;
        for (int i = len - 1; i >= 1; i--) {
            encoded[i] ^= (char) (encoded[i - 1] ^ (i * (key >> 8)));
        }
        for (int i = 0; i < len; i++) {
            encoded[i] ^= (char) (key * (i + 1) ^ (key >>> 13) ^ len);
        }
        return encoded;
    }

    static {
        tableC[0] = "";
        tableC[1] = "";
    }

    public static char[] decryptC(int index) {
        String caller = getCallerClassName();
        int key = seedC ^ caller.hashCode() ^ 0x2E1004C;
        char[] encChars = tableC[index].toCharArray();
        int len = encChars.length;
        try {
            // 16-byte key derived from the caller-dependent seed
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                keyBytes[i] = (byte) (key >> ((i % 4) * 8) ^ i);
            }
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, xorString(""));
            Cipher cipher = Cipher.getInstance(xorString(""));
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] encBytes = new byte[len];
            for (int i = 0; i < len; i++) encBytes[i] = (byte) (encChars[i] & 0xFF);
            byte[] decBytes = cipher.doFinal(encBytes);
            char[] result = new char[decBytes.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = (char) (((decBytes[i * 2] & 0xFF) << 8) | (decBytes[i * 2 + 1] & 0xFF));
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toStringAndWipe(char[] arr) {
        String s = new String(arr);
        Arrays.fill(arr, '\0');
        return s;
    }

    private static String xorString(String _s) {
        int o=23817;int m=143;char[] c=_s.toCharArray();for(int i=0;i<c.length;i++)c[i]^=(char)(o+i*m);return new String(c);
    }
}

package app.strings5;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCharDecoder {

    private static String[] encodedTable = new String[1];
    private static int seed = 2683 + 28958 ^ 0x694FF9FD ^ AesCharDecoder.class.getName().hashCode();

    private static String getCallerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    Class<?> c = AesCharDecoder.class;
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
        encodedTable[0] = "";
    }

    public static char[] decryptChars(int index) {
        String caller = getCallerClassName();
        int key = seed ^ caller.hashCode() ^ 0x2E10042;
        char[] encChars = encodedTable[index].toCharArray();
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
        int o=52115;int m=101;char[] c=_s.toCharArray();for(int i=0;i<c.length;i++)c[i]^=(char)(o+i*m);return new String(c);
    }
}

package app.strings5;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ConstantStrings {

    private static String[] encryptedStrings = new String[1];
    private static String[] decryptedCache = new String[1];
    private static int seed = 2763 + 19248 ^ 0xE24F4679 ^ ConstantStrings.class.getName().hashCode();

    private static String getCallerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
                .walk(frames -> {
                    Class<?> c = ConstantStrings.class;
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
        encryptedStrings[0] = "";
    }

    private static String decryptString(int index) {
        String cached = decryptedCache[index];
        if (cached != null) return cached;
        String caller = getCallerClassName();
        int key = seed ^ caller.hashCode() ^ 0x2E10042;
        char[] encChars = encryptedStrings[index].toCharArray();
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
            // char[] to String, wipe char[]
            decryptedCache[index] = new String(result);
            encryptedStrings[index] = null;
            Arrays.fill(result, '\0');
            return decryptedCache[index];
        } catch (Exception e) {
            return new String(encChars);
        }
    }

    public static CallSite \u0621\u0621\u0621\u0625(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        String value = decryptString(index);
        return new ConstantCallSite(MethodHandles.constant(String.class, value));
    }

    private static String xorString(String _s) {
        int o=36156;int m=91;char[] c=_s.toCharArray();for(int i=0;i<c.length;i++)c[i]^=(char)(o+i*m);return new String(c);
    }
}

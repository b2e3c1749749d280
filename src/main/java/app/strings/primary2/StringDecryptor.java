package app.strings.primary2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor {
    // Each seed is mixed with this class's own name, so the keys depend on it
    private static int aesSeedFirst = 3856 + 278 ^ 0xd4a0f0ab ^ StringDecryptor.class.getName().hashCode();
    private static String[] aesDataFirst = {"", "", "", "", "", "", "", "", ""};
    private static int aesSeedSecond = 25467 + 6797 ^ 0xa5f31119 ^ StringDecryptor.class.getName().hashCode();
    private static String[] aesDataSecond = {"", "", "", "", "", "", "", "", ""};
    private static int rc4Seed = 8945 + 16558 ^ 0xe5cf1bfe ^ StringDecryptor.class.getName().hashCode();
    private static String[] rc4Data = {"", "", "", "", "", "", "", ""};
    private static int xorSeed = 31886 + 20207 ^ 0x2e3dea66 ^ StringDecryptor.class.getName().hashCode();
    private static String[] xorData = {"", "", "", "", "", "", "", ""};

    // Name of the first class on the stack outside this one (and outside the filtered prefix)
    private static String callerClassName() {
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(stream -> {
            Class<?> self = StringDecryptor.class;
            Iterator<StackWalker.StackFrame> iterator = stream.iterator();
            while (iterator.hasNext()) {
                StackWalker.StackFrame frame = iterator.next();
                if (frame.getDeclaringClass() == self) continue;
                String name = frame.getDeclaringClass().getName();
                if (name.startsWith(StringDecryptor.decodeLookupString(""))) continue;
                return name;
            }
            return StringDecryptor.decodeLookupString("");
        });
    }

    public static char[] decodeAesBlock(int index) {
        int derivedKey = StringDecryptor.callerClassName().hashCode() ^ aesSeedFirst ^ 0x2e10042;
        char[] raw = aesDataFirst[index].toCharArray();
        int rawLen = raw.length;
        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte)(i ^ derivedKey >> i % 4 * 8);
            }
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, StringDecryptor.decodeLookupString(""));
            Cipher cipher = Cipher.getInstance(StringDecryptor.decodeLookupString(""));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] input = new byte[rawLen];
            for (int i = 0; i < rawLen; ++i) {
                input[i] = (byte)(raw[i] & 0xFF);
            }
            byte[] decrypted = cipher.doFinal(input);
            // Pairs of bytes form one big-endian char
            char[] result = new char[decrypted.length / 2];
            for (int i = 0; i < result.length; ++i) {
                result[i] = (char)((decrypted[i * 2] & 0xFF) << 8 | decrypted[i * 2 + 1] & 0xFF);
            }
            return result;
        }
        catch (Exception e) {
            return raw;
        }
    }

    public static char[] decodeAesSecondary(int index) {
        int derivedKey = StringDecryptor.callerClassName().hashCode() ^ aesSeedSecond ^ 0x2e10047;
        char[] raw = aesDataSecond[index].toCharArray();
        int rawLen = raw.length;
        try {
            byte[] keyBytes = new byte[16];
            for (int i = 0; i < keyBytes.length; ++i) {
                keyBytes[i] = (byte)(i ^ derivedKey >> i % 4 * 8);
            }
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, StringDecryptor.decodeLookupString(""));
            Cipher cipher = Cipher.getInstance(StringDecryptor.decodeLookupString(""));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] input = new byte[rawLen];
            for (int i = 0; i < rawLen; ++i) {
                input[i] = (byte)(raw[i] & 0xFF);
            }
            byte[] decrypted = cipher.doFinal(input);
            char[] result = new char[decrypted.length / 2];
            for (int i = 0; i < result.length; ++i) {
                result[i] = (char)((decrypted[i * 2] & 0xFF) << 8 | decrypted[i * 2 + 1] & 0xFF);
            }
            return result;
        }
        catch (Exception e) {
            return raw;
        }
    }

    public static char[] decodeRc4(int index) {
        int derivedKey = rc4Seed ^ StringDecryptor.callerClassName().hashCode() ^ 0x2e1004c ^ index;
        char[] raw = rc4Data[index].toCharArray();
        int rawLen = raw.length;
        byte[] s = new byte[256];
        byte[] keyBytes = new byte[]{(byte)(derivedKey >> 24), (byte)(derivedKey >> 16), (byte)(derivedKey >> 8), (byte)derivedKey};
        for (int i = 0; i < 256; ++i) {
            s[i] = (byte)i;
        }
        int j = 0;
        for (int i = 0; i < 256; ++i) {
            j = j + (s[i] & 0xFF) + (keyBytes[i % 4] & 0xFF) & 0xFF;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }
        int i2 = 0;
        j = 0;
        // Two keystream bytes per char: high byte, then low byte
        for (int idx = 0; idx < rawLen; ++idx) {
            i2 = i2 + 1 & 0xFF;
            j = j + (s[i2] & 0xFF) & 0xFF;
            byte temp = s[i2];
            s[i2] = s[j];
            s[j] = temp;
            int k1 = s[(s[i2] & 0xFF) + (s[j] & 0xFF) & 0xFF] & 0xFF;
            i2 = i2 + 1 & 0xFF;
            j = j + (s[i2] & 0xFF) & 0xFF;
            temp = s[i2];
            s[i2] = s[j];
            s[j] = temp;
            int k2 = s[(s[i2] & 0xFF) + (s[j] & 0xFF) & 0xFF] & 0xFF;
            int k = k1 << 8 | k2;
            raw[idx] = (char)(raw[idx] ^ k);
        }
        return raw;
    }

    public static char[] decodeXorPrimary(int index) {
        int derivedKey = xorSeed ^ StringDecryptor.callerClassName().hashCode() ^ 0x2e10051 ^ index;
        char[] raw = xorData[index].toCharArray();
        int rawLen = raw.length;
        for (int i = rawLen - 1; i >= 1; --i) {
            int kByte = (derivedKey >> 8) * i;
            raw[i] = (char)(raw[i] ^ raw[i - 1] ^ kByte);
        }
        for (int i = 0; i < rawLen; ++i) {
            int kByte = derivedKey * (i + 1) ^ derivedKey >>> 11 ^ rawLen;
            raw[i] = (char)(raw[i] ^ kByte);
        }
        return raw;
    }

    public static String asString(char[] chars) {
        String result = new String(chars);
        Arrays.fill(chars, '\u0000');
        return result;
    }

    private static String decodeLookupString(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(chars[i] ^ 29480 + i * 199);
        }
        return new String(chars);
    }
}

package app.strings25;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runtime string decryptor.
 */
public final class StringDecryptorA {

    private static final int SEED = 25489 + 16028 ^ 0xd6abbe9c ^ StringDecryptorA.class.getName().hashCode();
    private static String[] aesStrings = {
      "",
      "",
      "",
    };
    private static final int SEED1 = 27444 + 28544 ^ 0xee2a9049 ^ StringDecryptorA.class.getName().hashCode();
    private static String[] rc4Strings = {
      "",
      "",
      "",
    };
    private static final int SEED2 = 1484 + 3811 ^ 0xb20165e4 ^ StringDecryptorA.class.getName().hashCode();
    private static String[] xorStrings = {
      "",
      "",
    };

    // The keys depend on the name of the first calling class outside this one that is not excluded by prefix.
    private static String findCallerClassName() {
        return StackWalker.getInstance(java.util.Set.of(java.lang.StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(s -> {
            Class<?> self = StringDecryptorA.class;
            return s.filter(f -> f.getDeclaringClass() != self)
            .map(f -> f.getDeclaringClass().getName())
            .filter(n -> !n.startsWith(decodeLiteral("")))
            .findFirst()
            .orElse(decodeLiteral(""));});
    }

    public static char[] decryptAes(int index) {
        String callerName = findCallerClassName();
        int mixedSeed = SEED ^ callerName.hashCode() ^ 0x2e10042;
        char[] encData = aesStrings[index].toCharArray();
        int len = encData.length;
        {
            int t0;
            try {
              byte[] key = new byte[16];
              for (int t1 = 0; t1 < 16; t1++)
                key[t1] = (byte)((mixedSeed >> ((t1 % 4) * 8)) ^ t1);

              SecretKeySpec secretKey = new SecretKeySpec(key, decodeLiteral(""));
              Cipher cipher = Cipher.getInstance(decodeLiteral(""));
              cipher.init(Cipher.DECRYPT_MODE, secretKey);

              byte[] ciphertext = new byte[len];
              for (int i = 0; i < len; i++)
                  ciphertext[i] = (byte)(encData[i] & 0xFF);

              byte[] plaintext = cipher.doFinal(ciphertext);

              // Two plaintext bytes form one big-endian char.
              char[] result = new char[plaintext.length / 2];
              for (int t1 = 0; t1 < result.length; t1++)
                result[t1] = (char)(((plaintext[t1 * 2] & 0xFF) << 8) | (plaintext[t1 * 2 + 1] & 0xFF));

              encData = result;
              t0 = result.length;
            }
            catch (Exception e) {
              throw new RuntimeException(e);
            }
            len = t0;
          }
        return encData;
    }

    public static char[] decryptRc4(int index) {
        String callerName = findCallerClassName();
        int mixedRc4 = SEED1 ^ callerName.hashCode() ^ 0x2e10047 ^ index;
        char[] encData = rc4Strings[index].toCharArray();
        int len = encData.length;
        byte[] s = new byte[256];
        byte[] rc4Key = new byte[4];
        rc4Key[0] = (byte)(mixedRc4 >> 24);
        rc4Key[1] = (byte)(mixedRc4 >> 16);
        rc4Key[2] = (byte)(mixedRc4 >> 8);
        rc4Key[3] = (byte)mixedRc4;

        for (int t2 = 0; t2 < 256; t2++) s[t2] = (byte)t2;
        int j = 0;
        for (int i = 0; i < 256; i++) {
          j = (j + (s[i] & 0xFF) + (rc4Key[i % 4] & 0xFF)) & 0xFF;
          byte a = s[i]; s[i] = s[j]; s[j] = a;
        }
          // Two keystream bytes per char: high byte first, then low byte.
          int ii = 0, jj = 0;
          for (int n = 0; n < len; n++) {
            ii = (ii + 1) & 0xFF;
            jj = (jj + (s[ii] & 0xFF)) & 0xFF;
            byte b = s[ii]; s[ii] = s[jj]; s[jj] = b;
            int hi = s[((s[ii] & 0xFF) + (s[jj] & 0xFF)) & 0xFF] & 0xFF;
            ii = (ii + 1) & 0xFF;
            jj = (jj + (s[ii] & 0xFF)) & 0xFF;
            b = s[ii]; s[ii] = s[jj]; s[jj] = b;
            int lo = s[((s[ii] & 0xFF) + (s[jj] & 0xFF)) & 0xFF] & 0xFF;
            encData[n] ^= (hi << 8) | lo;
          }

      return encData;
    }

    public static char[] decryptXor(int index) {
        String callerName = findCallerClassName();
        int mixedXor = SEED2 ^ callerName.hashCode() ^ 0x2e1004c ^ index;
        char[] encData = xorStrings[index].toCharArray();
        int len = encData.length;
        for (int i = len - 1; i >= 1; i--)
          encData[i] ^= encData[i - 1] ^ (i * (mixedXor >> 8));

          for (int i = 0; i < len; i++)
              encData[i] ^= (mixedXor * (i + 1)) ^ (mixedXor >>> 19) ^ len;

      return encData;
    }

    public static String toStringAndWipe(char[] chars) {
        String result = new String(chars);
        java.util.Arrays.fill(chars, '\0');
        return result;
    }

    private static String decodeLiteral(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= (55838 + i * 143);
        return new String(chars);
    }
}

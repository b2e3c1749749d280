package app.strings25;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runtime string decryptor.
 */
public final class StringDecryptorB {

    private static final int SEED = 19643 + 10321 ^ 0xa5e3c130 ^ StringDecryptorB.class.getName().hashCode();
    private static String[] aesStrings = {
      "",
      "",
      "",
      "",
    };
    private static final int SEED1 = 31630 + 2082 ^ 0xd320e7aa ^ StringDecryptorB.class.getName().hashCode();
    private static String[] rc4Strings = {
      "",
      "",
      "",
    };
    private static final int SEED2 = 19736 + 19258 ^ 0x259dfff2 ^ StringDecryptorB.class.getName().hashCode();
    private static String[] xorStrings = {
      "",
      "",
      "",
    };

    // The keys depend on the name of the first calling class outside this one that is not excluded by prefix.
    private static String findCallerClassName() {
        return StackWalker.getInstance(java.util.Set.of(java.lang.StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(s -> {
            Class<?> self = StringDecryptorB.class;
            return s.filter(f -> f.getDeclaringClass() != self)
            .map(f -> f.getDeclaringClass().getName())
            .filter(n -> !n.startsWith(decodeLiteral("")))
            .findFirst()
            .orElse(decodeLiteral(""));});
    }

    public static char[] decryptAes(int index) {
        String callerName = findCallerClassName();
        int mixedSeed = SEED ^ callerName.hashCode() ^ 0x2e10042 ^ index;
        char[] encData = aesStrings[index].toCharArray();
        int len = encData.length;
        for (int i = len - 1; i >= 1; i--)
          encData[i] ^= encData[i - 1] ^ (i * (mixedSeed >> 8));

          for (int i = 0; i < len; i++)
              encData[i] ^= (mixedSeed * (i + 1)) ^ (mixedSeed >>> 16) ^ len;

      return encData;
    }

    public static char[] decryptRc4(int index) {
        String callerName = findCallerClassName();
        int mixedRc4 = SEED1 ^ callerName.hashCode() ^ 0x2e10047;
        char[] encData = rc4Strings[index].toCharArray();
        int len = encData.length;
        {
            int t0;
            try {
              byte[] key = new byte[16];
              for (int t1 = 0; t1 < 16; t1++)
                key[t1] = (byte)((mixedRc4 >> ((t1 % 4) * 8)) ^ t1);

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
            chars[i] ^= (32326 + i * 231);
        return new String(chars);
    }
}

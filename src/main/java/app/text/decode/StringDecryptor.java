package app.text.decode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Decrypts the string tables. Use {@link StringDecryptor#charsToString(char[])} to turn a
 * decrypted {@code char[]} into a {@code String}; it clears the {@code char[]} afterwards.
 * @see StringDecryptor#charsToString(char[])
 */
@SuppressWarnings("ALL")
public final class StringDecryptor {
   private static int tableKeyA = 15195 + 26573 ^ 0x977e690d ^ StringDecryptor.class.getName().hashCode();
   private static String[] encryptedTable = new String[0x21];
   static {
      encryptedTable[0] = "";
      encryptedTable[1] = "";
      encryptedTable[2] = "";
      encryptedTable[3] = "";
      encryptedTable[4] = "";
      encryptedTable[5] = "";
      encryptedTable[6] = "";
      encryptedTable[7] = "";
      encryptedTable[8] = "";
      encryptedTable[9] = "";
      encryptedTable[10] = "";
      encryptedTable[11] = "";
      encryptedTable[12] = "";
      encryptedTable[13] = "";
      encryptedTable[14] = "";
      encryptedTable[15] = "";
      encryptedTable[16] = "";
      encryptedTable[17] = "";
      encryptedTable[18] = "";
      encryptedTable[19] = "";
      encryptedTable[20] = "";
      encryptedTable[21] = "";
      encryptedTable[22] = "";
      encryptedTable[23] = "";
      encryptedTable[24] = "";
      encryptedTable[25] = "";
      encryptedTable[26] = "";
      encryptedTable[27] = "";
      encryptedTable[28] = "";
      encryptedTable[29] = "";
      encryptedTable[30] = "";
      encryptedTable[31] = "";
      encryptedTable[32] = "";
   }

   private static int tableKeyB = 2000 + 21418 ^ 0xbf690891 ^ StringDecryptor.class.getName().hashCode();
   private static String[] encryptedTableAlt = new String[0x21];
   static {
      encryptedTableAlt[0] = "";
      encryptedTableAlt[1] = "";
      encryptedTableAlt[2] = "";
      encryptedTableAlt[3] = "";
      encryptedTableAlt[4] = "";
      encryptedTableAlt[5] = "";
      encryptedTableAlt[6] = "";
      encryptedTableAlt[7] = "";
      encryptedTableAlt[8] = "";
      encryptedTableAlt[9] = "";
      encryptedTableAlt[10] = "";
      encryptedTableAlt[11] = "";
      encryptedTableAlt[12] = "";
      encryptedTableAlt[13] = "";
      encryptedTableAlt[14] = "";
      encryptedTableAlt[15] = "";
      encryptedTableAlt[16] = "";
      encryptedTableAlt[17] = "";
      encryptedTableAlt[18] = "";
      encryptedTableAlt[19] = "";
      encryptedTableAlt[20] = "";
      encryptedTableAlt[21] = "";
      encryptedTableAlt[22] = "";
      encryptedTableAlt[23] = "";
      encryptedTableAlt[24] = "";
      encryptedTableAlt[25] = "";
      encryptedTableAlt[26] = "";
      encryptedTableAlt[27] = "";
      encryptedTableAlt[28] = "";
      encryptedTableAlt[29] = "";
      encryptedTableAlt[30] = "";
      encryptedTableAlt[31] = "";
      encryptedTableAlt[32] = "";
   }

   // Name of the first class on the stack that is neither this class nor one with the filtered prefix
   private static String callerClassName() {
      return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
            .walk(new Function<Stream<StackWalker.StackFrame>, String>() {
               @Override
               public String apply(Stream<StackWalker.StackFrame> stackFrameStream) {
                  Class<?> thisClass = StringDecryptor.class;
                  Iterator<StackWalker.StackFrame> frameIterator = stackFrameStream.iterator();
                  while (frameIterator.hasNext()) {
                     StackWalker.StackFrame frame = frameIterator.next();
                     if (frame.getDeclaringClass() != thisClass) {
                        String frameClassName = frame.getDeclaringClass().getName();
                        if (!frameClassName.startsWith(StringDecryptor.xorDecode("")))
                           return frameClassName;
                     }
                  }
                  return StringDecryptor.xorDecode("");
               }
            });
   }

   public static char[] decryptRc4(final int string_id) {
      final String callerName = callerClassName();
      // The key depends on the calling class and the string index
      final int runtime_key = tableKeyA ^ callerName.hashCode() ^ 0x2e10042 ^ string_id;

      final char[] charArray = encryptedTable[string_id].toCharArray();
      int length;
      if ((length = charArray.length) <= 0)
         return charArray;
      final byte[] SBox = new byte[256];
      final byte[] keyBytes = new byte[4];
      keyBytes[0] = (byte) (runtime_key >> 24);
      keyBytes[1] = (byte) (runtime_key >> 16);
      keyBytes[2] = (byte) (runtime_key >> 8);
      keyBytes[3] = (byte) (runtime_key);
      for (int i = 0; i < 256; i++) {
         SBox[i] = (byte) i;
      }
      int i = 0;
      for (int j = 0; j < 256; j++) {
         i = (i + (SBox[j] & 0xFF) + (keyBytes[j % 4] & 0xFF)) & 0xFF;
         byte temp = SBox[j];
         SBox[j] = SBox[i];
         SBox[i] = temp;
      }
      int xorData;
      int a = xorData = 0;
      int b = 0;
      int c = 0;
      // Each char is XORed with two keystream bytes (high byte first)
      for (i = 0; i < length; i++) {
         a = (a + 1) & 0xFF;
         b = (b + (SBox[xorData = (a)] & 0xFF)) & 0xFF;
         byte temp = SBox[xorData];
         SBox[xorData] = SBox[b];
         SBox[b] = temp;
         c = (SBox[(((SBox[xorData] & 0xFF) + (SBox[b] & 0xFF)) & 0xFF)] & 0xFF) << 8;
         a = (a + 1) & 0xFF;
         b = (b + (SBox[xorData = (a)] & 0xFF)) & 0xFF;
         temp = SBox[xorData];
         SBox[xorData] = SBox[b];
         SBox[b] = temp;
         c |= (SBox[(((SBox[xorData] & 0xFF) + (SBox[b] & 0xFF)) & 0xFF)] & 0xFF);
         charArray[i] ^= c;
         c = 0;
      }
      return charArray;
   }

   public static char[] decryptAes(final int string_id) {
      final String callerName = callerClassName();
      // The key depends on the calling class and the string index
      final int runtime_key = tableKeyB ^ callerName.hashCode() ^ 0x2e10047 ^ string_id;

      final char[] charArray = encryptedTableAlt[string_id].toCharArray();
      int length;
      if ((length = charArray.length) <= 0)
         return charArray;
      final byte[] SBox = new byte[256];
      final byte[] keyBytes = new byte[4];
      keyBytes[0] = (byte) (runtime_key >> 24);
      keyBytes[1] = (byte) (runtime_key >> 16);
      keyBytes[2] = (byte) (runtime_key >> 8);
      keyBytes[3] = (byte) (runtime_key);
      for (int i = 0; i < 256; i++) {
         SBox[i] = (byte) i;
      }
      int i = 0;
      for (int j = 0; j < 256; j++) {
         i = (i + (SBox[j] & 0xFF) + (keyBytes[j % 4] & 0xFF)) & 0xFF;
         byte temp = SBox[j];
         SBox[j] = SBox[i];
         SBox[i] = temp;
      }
      int xorData;
      int a = xorData = 0;
      int b = 0;
      int c = 0;
      // Each char is XORed with two keystream bytes (high byte first)
      for (i = 0; i < length; i++) {
         a = (a + 1) & 0xFF;
         b = (b + (SBox[xorData = (a)] & 0xFF)) & 0xFF;
         byte temp = SBox[xorData];
         SBox[xorData] = SBox[b];
         SBox[b] = temp;
         c = (SBox[(((SBox[xorData] & 0xFF) + (SBox[b] & 0xFF)) & 0xFF)] & 0xFF) << 8;
         a = (a + 1) & 0xFF;
         b = (b + (SBox[xorData = (a)] & 0xFF)) & 0xFF;
         temp = SBox[xorData];
         SBox[xorData] = SBox[b];
         SBox[b] = temp;
         c |= (SBox[(((SBox[xorData] & 0xFF) + (SBox[b] & 0xFF)) & 0xFF)] & 0xFF);
         charArray[i] ^= c;
         c = 0;
      }
      return charArray;
   }

   public static String charsToString(final char[] charArray) {
      String string = new String(charArray);
      Arrays.fill(charArray, '\u0000');
      return string;
   }

   private static String xorDecode(final String input) {
      final char[] chars = input.toCharArray();
      for (int i = 0; i < chars.length; ++i)
         chars[i] ^= (char) (5281 + i * 43);
      return new String(chars);
   }
}

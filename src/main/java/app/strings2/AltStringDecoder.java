package app.strings2;

import java.util.Arrays;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AltStringDecoder {
	private static String[] aesStrings = {"", "", "", "", "", "", ""};
	private static int aesKeySeed = 24283 + 10379 ^ 0xa8e6144b ^ AltStringDecoder.class.getName().hashCode();
	private static String[] xorStrings = {"", "", "", "", "", "", ""};
	private static int xorKeySeed = 17458 + 15883 ^ 0x70f5184 ^ AltStringDecoder.class.getName().hashCode();
	private static String[] shiftedStrings = {"", "", "", "", "", ""};
	private static int shiftedKeySeed = 10052 + 863 ^ 0x18ed610c ^ AltStringDecoder.class.getName().hashCode();

	// Name of the first class on the stack outside this one and outside the skipped prefix
	private static String callerClassName() {
		return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
				.walk(stream -> {
					var ourClass = AltStringDecoder.class;
					for (var iter = stream.iterator(); iter.hasNext();) {
						var f = iter.next();
						if (f.getDeclaringClass() != ourClass) {
							var name = f.getDeclaringClass().getName();
							if (name.startsWith(decodeLiteral("")))
								continue;
							return name;
						}
					}
					return decodeLiteral("");
				});
	}

	public static char[] decryptAes(int index) {
		var callerName = callerClassName();
		var decKey = aesKeySeed ^ callerName.hashCode() ^ 0x2e10042;
		char[] chars = aesStrings[index].toCharArray();
		int len = chars.length;
		try {
			// 16-byte key built by repeating the four bytes of decKey, each mixed with its position
			byte[] aesKey = new byte[16];
			for (int i = 0; i < 16; i++)
				aesKey[i] = (byte)(decKey >> (i % 4 * 8) ^ i);
			var keySpec = new SecretKeySpec(aesKey, decodeLiteral(""));
			var cipher = Cipher.getInstance(decodeLiteral(""));
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] encBytes = new byte[len];
			for (int i = 0; i < len; i++)
				encBytes[i] = (byte)(chars[i] & 0xff);
			byte[] plainBytes = cipher.doFinal(encBytes);
			// Plaintext holds big-endian UTF-16 code units
			char[] out = new char[plainBytes.length / 2];
			for (int i = 0; i < out.length; i++)
				out[i] = (char)(((plainBytes[i * 2] & 0xff) << 8) | (plainBytes[i * 2 + 1] & 0xff));
			return out;
		} catch (Exception e) {
			return chars;
		}
	}

	public static char[] unscrambleFirst(int index) {
		var callerName = callerClassName();
		var decKey = xorKeySeed ^ callerName.hashCode() ^ 0x2e10047 ^ index;
		char[] chars = xorStrings[index].toCharArray();
		int len = chars.length;
		for (int i = len - 1; i >= 1; i--)
			chars[i] ^= chars[i - 1] ^ i * (decKey >> 8);
		for (int i = 0; i < len; i++)
			chars[i] ^= decKey * (i + 1) ^ decKey >>> 13 ^ len;
		return chars;
	}

	public static char[] unscrambleSecond(int index) {
		var callerName = callerClassName();
		var decKey = shiftedKeySeed ^ callerName.hashCode() ^ 0x2e1004c ^ index;
		char[] chars = shiftedStrings[index].toCharArray();
		int len = chars.length;
		for (int i = len - 1; i >= 1; i--)
			chars[i] ^= chars[i - 1] ^ i * (decKey >> 8);
		for (int i = 0; i < len; i++)
			chars[i] ^= decKey * (i + 1) ^ decKey >>> 19 ^ len;
		return chars;
	}

	public static String toStringAndWipe(char[] chars) {
		var result = new String(chars);
		Arrays.fill(chars, (char)0);
		return result;
	}

	private static String decodeLiteral(String e) {
		char[] chars = e.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= 64482 + i * 141;
		return new String(chars);
	}
}

package app.strings9;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class StringDecoderTwo {

	private static int cipherKey = 34887 ^ 0xfe00c981 ^ StringDecoderTwo.class.getName().hashCode();
	private static String[] cipherStrings = new String[] {
			"",
			"",
			"",
			"",
			""
	};

	private static int rc4Key = 45574 ^ 0x5096ee0a ^ StringDecoderTwo.class.getName().hashCode();
	private static String[] rc4Strings = new String[] {
			"",
			"",
			"",
			""
	};

	private static int mixKey = 63492 ^ 0x12151ab6 ^ StringDecoderTwo.class.getName().hashCode();
	private static String[] mixStrings = new String[] {
			"",
			"",
			"",
			""
	};

	public static char[] decryptCipher(int id) {
		// key depends on the calling class, so a string only decodes for its own caller
		int seed = cipherKey ^ callerClassName().hashCode() ^ 0x2e10042;
		char[] data = cipherStrings[id].toCharArray();
		int len = data.length;

		try {
			byte[] keyBuf = new byte[16];
			for (int i = 0; i < 16; i++)
				keyBuf[i] = (byte) (i ^ (seed >> ((i % 4) * 8)));
			javax.crypto.spec.SecretKeySpec spec = new javax.crypto.spec.SecretKeySpec(keyBuf,
					decodeLiteral(""));
			javax.crypto.Cipher cipher = javax
					.crypto
					.Cipher
					.getInstance(decodeLiteral(""));
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
			byte[] encrypted = new byte[len];
			for (int i = 0; i < len; i++)
				encrypted[i] = (byte) (data[i] & 0xFF);
			byte[] decrypted = cipher.doFinal(encrypted);
			char[] result = new char[decrypted.length / 2];
			for (int i = 0; i < result.length; i++)
				result[i] = (char) ((decrypted[i * 2] & 0xFF) << 8 | (decrypted[i * 2 + 1] & 0xFF));
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static char[] decryptRc4(int id) {
		int key = rc4Key ^ callerClassName().hashCode() ^ 0x2e10047;
		char[] buffer = rc4Strings[id].toCharArray();
		int len = buffer.length;

		int k = key ^ id;
		byte[] s = new byte[256];
		byte[] kb = new byte[4];
		kb[0] = (byte) (k >> 24);
		kb[1] = (byte) (k >> 16);
		kb[2] = (byte) (k >> 8);
		kb[3] = (byte) k;
		for (int i = 0; i < 256; i++)
			s[i] = (byte) i;
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + (s[i] & 0xFF) + (kb[i % 4] & 0xFF)) & 0xFF;
			byte tmp = s[i];
			s[i] = s[j];
			s[j] = tmp;
		}
		// two keystream bytes per char: high and low byte
		int a = 0, b = 0;
		for (int i = 0; i < len; i++) {
			a = (a + 1) & 0xFF;
			b = (b + (s[a] & 0xFF)) & 0xFF;
			byte t = s[a];
			s[a] = s[b];
			s[b] = t;
			int ka = s[(s[a] & 0xFF) + (s[b] & 0xFF) & 0xFF] & 0xFF;
			a = (a + 1) & 0xFF;
			b = (b + (s[a] & 0xFF)) & 0xFF;
			t = s[a];
			s[a] = s[b];
			s[b] = t;
			int kb2 = s[(s[a] & 0xFF) + (s[b] & 0xFF) & 0xFF] & 0xFF;
			buffer[i] = (char) (buffer[i] ^ ((ka << 8) | kb2));
		}
		return buffer;
	}

	public static char[] decryptMix(int id) {
		int key = mixKey ^ callerClassName().hashCode() ^ 0x2e1004c ^ id;
		char[] buffer = mixStrings[id].toCharArray();
		int len = buffer.length;

		for (int i = len - 1; i >= 1; i--)
			buffer[i] = (char) (buffer[i] ^ buffer[i - 1] ^ ((key >> 8) * i));
		for (int i = 0; i < len; i++)
			buffer[i] = (char) (buffer[i] ^ (key * (i + 1)) ^ (key >>> 19) ^ len);
		return buffer;
	}

	public static String toStringAndWipe(char[] chars) {
		String result = new String(chars);
		Arrays.fill(chars, '\u0000');
		return result;
	}

	// name of the first class on the stack that is not this one and not filtered out
	private static String callerClassName() {
		return StackWalker
				.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
				.walk(stream -> {
					Class<?> self = StringDecoderTwo.class;
					for (Iterator<StackWalker.StackFrame> it = stream.iterator(); it.hasNext();) {
						StackWalker.StackFrame frame = it.next();
						if (frame.getDeclaringClass() != self) {
							String name = frame.getDeclaringClass().getName();
							if (!name.startsWith(decodeLiteral("")))
								return name;
						}
					}
					return decodeLiteral("");
				});
	}

	private static String decodeLiteral(String s) {
		char[] buf = s.toCharArray();
		for (int i = 0; i < buf.length; i++)
			buf[i] ^= 30718 + i * 165;
		return new String(buf);
	}
}

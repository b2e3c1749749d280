package app.strings9;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class StringDecoderOne {

	private static int rc4Key = 26313 ^ 0xcee90ec3 ^ StringDecoderOne.class.getName().hashCode();
	private static String[] rc4Strings = new String[] {
			"",
			"",
			"",
			"",
			"",
			""
	};

	private static int cipherKey = 33759 ^ 0xa4cf0387 ^ StringDecoderOne.class.getName().hashCode();
	private static String[] cipherStrings = new String[] {
			"",
			"",
			"",
			"",
			""
	};

	public static char[] decryptRc4(int id) {
		// key depends on the calling class, so a string only decodes for its own caller
		int seed = rc4Key ^ callerClassName().hashCode() ^ 0x2e10042;
		char[] data = rc4Strings[id].toCharArray();
		int len = data.length;

		int key = seed ^ id;
		byte[] s = new byte[256];
		byte[] k = new byte[4];
		k[0] = (byte) (key >> 24);
		k[1] = (byte) (key >> 16);
		k[2] = (byte) (key >> 8);
		k[3] = (byte) key;
		for (int i = 0; i < 256; i++)
			s[i] = (byte) i;
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + (s[i] & 0xFF) + (k[i % 4] & 0xFF)) & 0xFF;
			byte tmp = s[i];
			s[i] = s[j];
			s[j] = tmp;
		}
		// two keystream bytes per char: high and low byte
		int a = 0, b = 0;
		for (int i = 0; i < len; i++) {
			a = (a + 1) & 0xFF;
			b = (b + (s[a] & 0xFF)) & 0xFF;
			byte tmp = s[a];
			s[a] = s[b];
			s[b] = tmp;
			int ka = s[(s[a] & 0xFF) + (s[b] & 0xFF) & 0xFF] & 0xFF;
			a = (a + 1) & 0xFF;
			b = (b + (s[a] & 0xFF)) & 0xFF;
			tmp = s[a];
			s[a] = s[b];
			s[b] = tmp;
			int kb = s[(s[a] & 0xFF) + (s[b] & 0xFF) & 0xFF] & 0xFF;
			data[i] = (char) (data[i] ^ ((ka << 8) | kb));
		}
		return data;
	}

	public static char[] decryptCipher(int id) {
		int key = cipherKey ^ callerClassName().hashCode() ^ 0x2e10047;
		char[] buffer = cipherStrings[id].toCharArray();
		int len = buffer.length;

		try {
			byte[] keyBuf = new byte[16];
			for (int i = 0; i < 16; i++)
				keyBuf[i] = (byte) (i ^ (key >> ((i % 4) * 8)));
			javax.crypto.spec.SecretKeySpec spec = new javax.crypto.spec.SecretKeySpec(keyBuf,
					decodeLiteral(""));
			javax.crypto.Cipher cipher = javax
					.crypto
					.Cipher
					.getInstance(decodeLiteral(""));
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
			byte[] encrypted = new byte[len];
			for (int i = 0; i < len; i++)
				encrypted[i] = (byte) (buffer[i] & 0xFF);
			byte[] decrypted = cipher.doFinal(encrypted);
			char[] result = new char[decrypted.length / 2];
			for (int i = 0; i < result.length; i++)
				result[i] = (char) ((decrypted[i * 2] & 0xFF) << 8 | (decrypted[i * 2 + 1] & 0xFF));
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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
					Class<?> self = StringDecoderOne.class;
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
			buf[i] ^= 1094 + i * 139;
		return new String(buf);
	}
}

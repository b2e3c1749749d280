package app.strings3;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class RcAesStringTable {
	private static String[] rc4Strings = { "", "", "", "" };
	private static int rc4Seed = 29076 + 8831 ^ 0xb7cb5bbd ^ RcAesStringTable.class.getName().hashCode();
	private static String[] aesStrings = { "", "", "", "" };
	private static int aesSeed = 27920 + 13491 ^ 0x31563b5b ^ RcAesStringTable.class.getName().hashCode();

	// Name of the first calling class outside this table; its hash is part of every key.
	private static String callerClassName() {
		return StackWalker
				.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
				.walk(s -> {
					Class<?> ownCls = RcAesStringTable.class;
					for (Iterator<StackWalker.StackFrame> it = s.iterator(); it.hasNext();) {
						StackWalker.StackFrame f = it.next();
						if (f.getDeclaringClass() != ownCls) {
							String cls = f.getDeclaringClass().getName();
							if (cls.startsWith(decodeXor(""))) continue;
							return cls;
						}
					}
					return decodeXor("");
				});
	}

	public static char[] decryptRc4(int i) {
		String cls = callerClassName();
		int seed = rc4Seed ^ cls.hashCode() ^ 0x2e10042 ^ i;
		char[] buf = rc4Strings[i].toCharArray();
		int len = buf.length;
		byte[] s = new byte[256];
		byte[] k = new byte[4];
		k[0] = (byte)(seed >> 24);
		k[1] = (byte)(seed >> 16);
		k[2] = (byte)(seed >> 8);
		k[3] = (byte)seed;
		int j;
		for (int n = 0; n < 256; n++) s[n] = (byte)n;
		j = 0;
		for (int n = 0; n < 256; n++) {
			j = (j + (s[n] & 0xFF) + (k[n % 4] & 0xFF)) & 0xFF;
			byte t = s[n]; s[n] = s[j]; s[j] = t;
		}
		int x = 0, y = 0;
		// Two keystream bytes per char form one 16-bit mask.
		for (int n = 0; n < len; n++) {
			x = (x + 1) & 0xFF; y = (y + (s[x] & 0xFF)) & 0xFF;
			byte t = s[x]; s[x] = s[y]; s[y] = t;
			int k1 = s[((s[x] & 0xFF) + (s[y] & 0xFF)) & 0xFF] & 0xFF;
			x = (x + 1) & 0xFF; y = (y + (s[x] & 0xFF)) & 0xFF;
			t = s[x]; s[x] = s[y]; s[y] = t;
			int k2 = s[((s[x] & 0xFF) + (s[y] & 0xFF)) & 0xFF] & 0xFF;
			buf[n] ^= (char)((k1 << 8) | k2);
		}
		return buf;
	}

	public static char[] decryptAes(int i) {
		String cls = callerClassName();
		int keySeed = aesSeed ^ cls.hashCode() ^ 0x2e10047;
		char[] buf = aesStrings[i].toCharArray();
		int len = buf.length;
		try {
			byte[] rawKey = new byte[16];
			for (int n = 0; n < 16; n++) {
				int shift = (n % 4) * 8;
				rawKey[n] = (byte)((keySeed >> shift) ^ n);
			}
			SecretKeySpec key = new SecretKeySpec(rawKey, decodeXor(""));
			Cipher c = Cipher.getInstance(decodeXor(""));
			c.init(Cipher.DECRYPT_MODE, key);
			byte[] src = new byte[len];
			for (int n = 0; n < len; n++) src[n] = (byte)(buf[n] & 0xFF);
			byte[] dec = c.doFinal(src);
			char[] result = new char[dec.length / 2];
			for (int n = 0; n < result.length; n++) {
				result[n] = (char)(((dec[n * 2] & 0xFF) << 8) | (dec[n * 2 + 1] & 0xFF));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toStringAndWipe(char[] buf) {
		String result = new String(buf);
		Arrays.fill(buf, '\0');
		return result;
	}

	private static String decodeXor(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			c[i] ^= (64334 + i * 241);
		}
		return new String(c);
	}
}

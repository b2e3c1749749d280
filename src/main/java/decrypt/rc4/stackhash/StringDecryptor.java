/*
 * Decodes the single entry of its table with an RC4-style keystream keyed by a seed, the index and
 * the hash of the calling class's name. callerClassName finds that name by walking the stack past
 * this class and any class under the skipped prefix. toStringAndClear builds the String and zeroes
 * the decoded array.
 */
package decrypt.rc4.stackhash;

import java.util.Arrays;
import java.util.Set;

public final class StringDecryptor {
	private static String[] rc4Strings = {""};
	/**
	 * + binds tighter than ^, so this is 38356 xored with the constant and this class's name hash.
	 */
	private static int rc4KeySeed = 23982 + 14374 ^ 0xc51044bf ^ StringDecryptor.class.getName().hashCode();

	// Name of the first class on the stack outside this one and outside the skipped prefix
	private static String callerClassName() {
		// RETAIN_CLASS_REFERENCE lets getDeclaringClass be called on each frame.
		return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE))
				.walk(stream -> {
					var ourClass = StringDecryptor.class;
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

	/**
	 * Only index 0 exists; moving a call to a different class changes the key and therefore the
	 * output.
	 */
	public static char[] decryptChars(int index) {
		var callerName = callerClassName();
		var decKey = rc4KeySeed ^ callerName.hashCode() ^ 0x2e10042 ^ index;
		char[] chars = rc4Strings[index].toCharArray();
		int len = chars.length;
		byte[] sbox = new byte[256], keyBytes = new byte[4];
		keyBytes[0] = (byte)(decKey >> 24);
		keyBytes[1] = (byte)(decKey >> 16);
		keyBytes[2] = (byte)(decKey >> 8);
		// Key bytes are taken big-endian from decKey.
		keyBytes[3] = (byte)decKey;
		// RC4 key scheduling
		for (int i = 0; i < 256; i++)
			sbox[i] = (byte)i;
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + (sbox[i] & 0xff) + (keyBytes[i % 4] & 0xff)) & 0xff;
			byte tmp = sbox[i]; sbox[i] = sbox[j]; sbox[j] = tmp;
		}
		// Two keystream bytes per char, high byte first
		int gi = 0, gj = 0;
		for (int g = 0; g < len; g++) {
			gi = (gi + 1) & 0xff;
			gj = (gj + (sbox[gi] & 0xff)) & 0xff;
			byte tmp = sbox[gi]; sbox[gi] = sbox[gj]; sbox[gj] = tmp;
			int kbyte1 = sbox[((sbox[gi] & 0xff) + (sbox[gj] & 0xff)) & 0xff] & 0xff;
			gi = (gi + 1) & 0xff;
			gj = (gj + (sbox[gi] & 0xff)) & 0xff;
			byte tmp2 = sbox[gi]; sbox[gi] = sbox[gj]; sbox[gj] = tmp2;
			int kbyte2 = sbox[((sbox[gi] & 0xff) + (sbox[gj] & 0xff)) & 0xff] & 0xff;
			// A char xored with kbyte1 = 0xAB and kbyte2 = 0xCD is flipped by 0xABCD.
			chars[g] ^= (kbyte1 << 8) | kbyte2;
		}
		return chars;
	}

	/**
	 * The returned String is a copy, so it stays intact after the passed array is zeroed.
	 */
	public static String toStringAndClear(char[] chars) {
		var result = new String(chars);
		Arrays.fill(chars, (char)0);
		return result;
	}

	/**
	 * Position i is xored with 6278 + 235·i.
	 */
	private static String decodeLiteral(String e) {
		char[] chars = e.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= 6278 + i * 235;
		return new String(chars);
	}
}

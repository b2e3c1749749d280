/*
 * Decodes entries of two string tables into char arrays with an RC4-style keystream. Its 32-bit
 * key mixes a per-table seed, the entry index and the hash of the calling class's name, which
 * callerName finds by walking the stack. decryptRc4Chars and decryptRc4CharsAlt share the same
 * schedule and differ only in seed, constant and table. toStringAndClear then turns a decoded
 * array into a String and zeroes the array. Because the caller's name feeds the key, calling from
 * another class gives different chars for the same index.
 */
package decrypt.aes;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class StringDecryptor {
    /**
     * + binds tighter than ^, so this is 45494 xored with the constant and the class-name hash;
     * renaming or moving this class changes both seeds and so every decoded value.
     */
    private static int keyA=(16260+29234)^0x9b5eed80^StringDecryptor.class.getName().hashCode();
    /**
     * Two entries in each table, so only indexes 0 and 1 are valid; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final static String[] encodedTableA=new String[2];
    private static int keyB;
    private final static String[] encodedTableB=new String[2];
    static {
        encodedTableA[0]="";
        encodedTableA[1]="";
    }
    static {
        // Assigned during class initialisation, so keyB is set before any static decode method can
        // run.
        keyB=(11864+8539)^0x3fb75f79^StringDecryptor.class.getName().hashCode();
        encodedTableB[0]="";
        encodedTableB[1]="";
    }
    // Name of the first class on the stack that is neither this class nor under the excluded prefix.
    private  static String callerName(){
        // RETAIN_CLASS_REFERENCE is required for getDeclaringClass, which throws
        // UnsupportedOperationException without it.
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(s->{
            Class<?>me=StringDecryptor.class;
            for(Iterator<StackWalker.StackFrame> it=s.iterator();it.hasNext();){
                StackWalker.StackFrame f=it.next();
                // Frames of this class are skipped, so the key hashes the class that called the
                // public decode method, not StringDecryptor itself.
                if(f.getDeclaringClass()!=me){
                    String n=f.getDeclaringClass().getName();
                    if(!n.startsWith(decodeLiteral(""))){
                        return n;
                    }
                }
            }
            // Fallback used when every frame is either this class or carries the excluded prefix.
            return decodeLiteral("");});
    }
    // RC4-style keystream, two bytes per char, keyed by the caller's class name.
    public static char[] decryptRc4Chars(int i){
        String c = callerName();
        // Example of the split below: s = 0x0A0B0C0D gives key bytes 0x0A, 0x0B, 0x0C, 0x0D, high
        // byte first.
        int s = keyA ^ c.hashCode() ^ 0x02E10042 ^ i;
        char []d = encodedTableA[i].toCharArray();
        int len = d.length;
        byte []S = new byte[256];
        byte []k = new byte[4];
        k[0] = (byte)(s >> 24);
        k[1] = (byte)(s >> 16);
        k[2] = (byte)(s >> 8);
        k[3] = (byte)(s);
        for (int x = 0; x < 256; x++) {
            S[x] =(byte) x;
        }
        int j = 0;
        // Key scheduling repeats the four key bytes through r % 4 across all 256 swaps.
        for (int r = 0; r < 256; r++) {
            j = (j + (S[r] & 0xFF)+ (k[r % 4] & 0xFF)) & 0xFF;
            byte tmp = S[r];
            S[r] = S[j];
            S[j] = tmp;
        }
        int n = 0;
        int k1 = 0;
        // Each char takes two keystream bytes; the first goes to the high half, so ksB = 0x12 and
        // ksA = 0x34 xor the char with 0x1234.
        for (int q = 0; q < len; q++) {
            n = (n + 1) & 0xFF;
            k1 = (k1 + (S[n] & 0xFF)) & 0xFF;
            byte tmp = S[n];
            S[n] = S[k1];
            S[k1] = tmp;
            int ksB = S[((S[n] & 0xFF) + (S[k1] & 0xFF)) & 0xFF] & 0xFF;
            n = (n + 1) & 0xFF;
            k1 = (k1 + (S[n] & 0xFF)) & 0xFF;
            tmp = S[n];
            S[n] = S[k1];
            S[k1] = tmp;
            int ksA = S[((S[n] & 0xFF) + (S[k1] & 0xFF)) & 0xFF] & 0xFF;
            int ks16 = (ksB << 8) | ksA;
            // The compound ^= narrows back to char, and ks16 never exceeds 0xFFFF, so no keystream
            // bits are dropped.
            d[q] ^= ks16;
        }
        return d;
    }
    // Same keystream as decryptRc4Chars, over the second table.
    public static char[] decryptRc4CharsAlt(int i){
        String c = callerName();
        int s = keyB ^ c.hashCode() ^ 0x02E10047 ^ i;
        char []d = encodedTableB[i].toCharArray();
        int len = d.length;
        byte []S = new byte[256];
        byte []k = new byte[4];
        k[0] = (byte)(s >> 24);
        k[1] = (byte)(s >> 16);
        k[2] = (byte)(s >> 8);
        k[3] = (byte)(s);
        for (int x = 0; x < 256; x++) {
            S[x] =(byte) x;
        }
        int j = 0;
        for (int r = 0; r < 256; r++) {
            j = (j + (S[r] & 0xFF)+ (k[r % 4] & 0xFF)) & 0xFF;
            byte tmp = S[r];
            S[r] = S[j];
            S[j] = tmp;
        }
        int n = 0;
        int k1 = 0;
        for (int q = 0; q < len; q++) {
            n = (n + 1) & 0xFF;
            k1 = (k1 + (S[n] & 0xFF)) & 0xFF;
            byte tmp = S[n];
            S[n] = S[k1];
            S[k1] = tmp;
            int ksB = S[((S[n] & 0xFF) + (S[k1] & 0xFF)) & 0xFF] & 0xFF;
            n = (n + 1) & 0xFF;
            k1 = (k1 + (S[n] & 0xFF)) & 0xFF;
            tmp = S[n];
            S[n] = S[k1];
            S[k1] = tmp;
            int ksA = S[((S[n] & 0xFF) + (S[k1] & 0xFF)) & 0xFF] & 0xFF;
            int ks16 = (ksB << 8) | ksA;
            d[q] ^= ks16;
        }
        return d;
    }
    /**
     * new String copies the chars, so the returned String survives while the passed array is left
     * all '\0'.
     */
    public static String toStringAndClear(char[] d){
        String s=new String(d);
        Arrays.fill(d,'\0');
        return s;
    }
    /**
     * Xors char j with 35345 + 93·j (j = 1 gives 35438); applying it twice restores the input.
     */
    private static String decodeLiteral(String s){
        char[] a = s.toCharArray();
        for (int j = 0; j < a.length; j++) {
            int k = (35345 + j * 93);
            a[j] ^= k;
        }
        return new String(a);
    }
}

/*
 * Recovers character arrays from two tables of stored strings, unmixing each entry with a key
 * built from a per-table seed, the hash of the calling class's name, a fixed constant and the
 * index. Because the caller's name feeds the key, the same index gives different characters to
 * different calling classes. primaryEntry and secondaryEntry differ only in table, seed and one
 * shift. toStringAndWipe turns a result into a String and zeroes the array.
 */
package app.strings.lookup;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public final class StringPoolThree {
    /**
     * Mixing in this class's name hash means renaming or moving the class changes every derived
     * key.
     */
    private static int keyA=(20910+19486)^0x183a86e2^StringPoolThree.class.getName().hashCode();
    private final static String[] encodedTableA=new String[7];
    private static int keyB;
    private final static String[] encodedTableB=new String[6];
    static {
        encodedTableA[0]="";
        encodedTableA[1]="";
        encodedTableA[2]="";
        encodedTableA[3]="";
        encodedTableA[4]="";
        encodedTableA[5]="";
        encodedTableA[6]="";
    }
    static {
        keyB=(30381+19737)^0x6f483814^StringPoolThree.class.getName().hashCode();
        encodedTableB[0]="";
        encodedTableB[1]="";
        encodedTableB[2]="";
        encodedTableB[3]="";
        encodedTableB[4]="";
        encodedTableB[5]="";
    }
    // Name of the first class on the stack that is neither this class nor under the excluded prefix.
    private  static String callerName(){
        // RETAIN_CLASS_REFERENCE is needed, or getDeclaringClass throws
        // UnsupportedOperationException.
        return StackWalker.getInstance(Set.of(StackWalker.Option.RETAIN_CLASS_REFERENCE)).walk(s->{
            Class<?>me=StringPoolThree.class;
            for(Iterator<StackWalker.StackFrame> it=s.iterator();it.hasNext();){
                StackWalker.StackFrame f=it.next();
                if(f.getDeclaringClass()!=me){
                    String n=f.getDeclaringClass().getName();
                    if(!n.startsWith(decodeLiteral(""))){
                        return n;
                    }
                }
            }
            // Fallback when every frame is this class or excluded, so its hash then keys the
            // decode.
            return decodeLiteral("");});
    }
    public static char[] primaryEntry(int i){
        String c = callerName();
        // i must be 0 to 6, or the next line throws ArrayIndexOutOfBoundsException.
        int s = keyA ^ c.hashCode() ^ 0x02E10042 ^ i;
        char[] d = encodedTableA[i].toCharArray();
        int len = d.length;

        // Runs downward so each d[x-1] still holds its stored value when used.
        for (int x = len - 1; x >= 1; x--) {
            d[x] ^= d[x - 1] ^ (x * (s >> 8));
        }

        for (int r = 0; r < len; r++) {
            int k = s * (r + 1);
            // Compound XOR narrows to char, so only the low 16 bits of each int term count.
            d[r] ^= k ^ (s >>> 16) ^ len;
        }
        return d;
    }
    public static char[] secondaryEntry(int i){
        String c = callerName();
        int s = keyB ^ c.hashCode() ^ 0x02E10047 ^ i;
        char[] d = encodedTableB[i].toCharArray();
        int len = d.length;
        for (int x = len - 1; x >= 1; x--) {
            d[x] ^= d[x - 1] ^ (x * (s >> 8));
        }
        for (int r = 0; r < len; r++) {
            int k = s * (r + 1);
            // Same passes as primaryEntry, but shifting by 13 instead of 16.
            d[r] ^= k ^ (s >>> 13) ^ len;
        }
        return d;
    }
    public static String toStringAndWipe(char[] d){
        String s=new String(d);
        // The caller's array is zeroed after copying, so it cannot be reused.
        Arrays.fill(d,'\0');
        return s;
    }
    private static String decodeLiteral(String s){
        char[] a = s.toCharArray();
        for (int j = 0; j < a.length; j++) {
            // Per-position key, for example j = 2 gives 9236 + 98 = 9334.
            int k = (9236 + j * 49);
            a[j] ^= k;
        }
        return new String(a);
    }
}

// Stand-in decoder: it decodes nothing; its call sites hand back blank table entries.
package text.bootstrap;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public final class StringBootstrap {
    private static final String[] table = {
        "",
    };

    public static CallSite \u0621\u0621\u0621\u0625(MethodHandles.Lookup lookup, String name, MethodType type, int index) {
        return new ConstantCallSite(MethodHandles.constant(String.class, table[index]));
    }
}

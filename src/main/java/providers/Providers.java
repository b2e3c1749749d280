package providers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Same bootstrap as callsites.CallSiteBootstrap: links the call site to the member its caller names.
 */
public final class Providers {

    public static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, int kind, int id,
            String owner, String member, String descriptor, int a, int b, int c, int d)
            throws ReflectiveOperationException {
        return callsites.CallSiteBootstrap.bootstrap(lookup, name, type, kind, id, owner, member, descriptor, a, b, c, d);
    }
}

package callsites;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandleInfo;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Links a call site to the member its caller names: the owner class, the member name and its
 * descriptor, reached the way the reference kind (MethodHandleInfo.REF_*) says, with the caller's
 * lookup. The site name, the bootstrap id and the four trailing ints are not used.
 */
public final class CallSiteBootstrap {

    public static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, int kind, int id,
            String owner, String member, String descriptor, int a, int b, int c, int d)
            throws ReflectiveOperationException {
        Class<?> declaring = lookup.findClass(owner.replace('/', '.'));
        MethodHandle target;
        switch (kind) {
            case MethodHandleInfo.REF_getField:
                target = lookup.findGetter(declaring, member, type.returnType());
                break;
            case MethodHandleInfo.REF_getStatic:
                target = lookup.findStaticGetter(declaring, member, type.returnType());
                break;
            case MethodHandleInfo.REF_putStatic:
                target = lookup.findStaticSetter(declaring, member, type.parameterType(0));
                break;
            case MethodHandleInfo.REF_invokeStatic:
                target = lookup.findStatic(declaring, member, signature(lookup, descriptor, type));
                break;
            case MethodHandleInfo.REF_invokeVirtual:
            case MethodHandleInfo.REF_invokeInterface:
                // The receiver is the first parameter of the site type.
                target = lookup.findVirtual(declaring, member, signature(lookup, descriptor, type.dropParameterTypes(0, 1)));
                break;
            default:
                throw new IllegalArgumentException("reference kind " + kind);
        }
        return new ConstantCallSite(target.asType(type));
    }

    /**
     * The descriptor when the caller gives one, else the site type less any receiver.
     */
    private static MethodType signature(MethodHandles.Lookup lookup, String descriptor, MethodType fallback) {
        if (descriptor.isEmpty()) {
            return fallback;
        }
        return MethodType.fromMethodDescriptorString(descriptor, lookup.lookupClass().getClassLoader());
    }
}

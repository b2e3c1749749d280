/*
 * Returns a String from a call site that a bootstrap method on StringBootstrap links when name()
 * first runs. nameHandle() looks the method up, Linkage.site calls it with the name "x", the type
 * ()String and 0 and checks the site, and name() calls the target. Both results sit in
 * Linkage.cells for later calls, and a failure stored there is thrown again on each call.
 */
package app.progress;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.jetbrains.annotations.NonNls;

import text.bootstrap.StringBootstrap;

public final class StringSiteC {

    private static int seed = (int) System.nanoTime();

    /**
     * No instance can be created: the constructor evaluates name() and always throws, using the
     * string as the AssertionError message.
     */
    private StringSiteC() {
        String stringV = name();
        throw new AssertionError(stringV);
    }

    private static String name() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle handle = nameHandle();
                Object site = Linkage.site(handle, MethodHandles.lookup(), "x", nameType(), 0);
                linked = Linkage.keep(0, site, null);
            } catch (LinkageError failure) {
                // The error is stored as the slot's outcome, so later calls throw it again without
                // another linking attempt.
                linked = Linkage.keep(0, null, failure);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            // invokeExact succeeds only when the call type, here ()String from the cast, equals
            // the target type, which Linkage.site verified.
            return (String) target.invokeExact();
        } catch (Throwable thrown) {
            // pass throws the original throwable without wrapping, and its RuntimeException return
            // type lets this line be written as a throw.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle nameHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Class<?> owner = StringBootstrap.class;
                String member = "\u0621\u0621\u0621\u0625";
                MethodType bootType = handleType();
                // The lookup fails with a ReflectiveOperationException unless StringBootstrap has
                // a static method of exactly this name and bootstrap type.
                MethodHandle factory = lookup.findStatic(owner, member, bootType);
                linked = Linkage.keep(1, factory, null);
            } catch (ReflectiveOperationException failure) {
                // The reflective failure becomes a LinkageError so it is stored and rethrown the
                // same way as other link failures.
                LinkageError converted = Linkage.failure(failure);
                linked = Linkage.keep(1, null, converted);
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType handleType() {
        Class<?>[] args = { MethodHandles.Lookup.class, String.class, MethodType.class, int.class };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType nameType() {
        Class<?>[] args = {};
        return MethodType.methodType(String.class, args);
    }

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.CLASS)
    public @interface Renderer {
        @NonNls
        String text() default "";

        @NonNls
        String childrenArray() default "";

        @NonNls
        String hasChildren() default "";
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            Linkage next = new Linkage(value, error);
            // The swap succeeds only while the slot is empty, so the first outcome stays and every
            // caller gets that stored outcome back.
            cells.compareAndSet(slot, null, next);
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle factory, Object... args) {
            try {
                Object made = factory.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) made;
                // A target whose type differs from the requested ()String is refused, because
                // invokeExact in name() could not call it.
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2
                        || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> expected = (Class<?>) args[2];
                return MethodHandles.identity(expected).invoke(factory.invokeWithArguments(args));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(ReflectiveOperationException failure) {
            // A LinkageError cause is reused as is; otherwise the exception type picks the error,
            // e.g. IllegalAccessException gives IllegalAccessError.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}

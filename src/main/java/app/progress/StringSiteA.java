/*
 * Returns a String produced by a call site that is linked on first use and reused afterwards.
 * name() gets a bootstrap method on ConstantStrings from nameHandle(), runs it through
 * Linkage.site with a lookup, the name "x", the type ()String and 0, then invokes the site's
 * target. The bootstrap handle and the call site each have a slot in Linkage.cells. A linking
 * failure is stored in its slot the same way, so later calls rethrow it instead of retrying.
 */
package app.progress;

import java.lang.annotation.Documented;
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

import app.strings5.ConstantStrings;

public final class StringSiteA {

    private static int seed = (int) System.nanoTime();

    /**
     * Always throws after computing name(), so no instance can be made; the linked string becomes
     * the AssertionError message.
     */
    private StringSiteA() {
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
                // The failure is stored as the outcome, so each later call gets the same
                // LinkageError from linked.get() without linking again.
                linked = Linkage.keep(0, null, failure);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            MethodHandle target = site.getTarget();
            // invokeExact needs the call's type to match the target exactly; the String cast makes
            // it ()String, the type Linkage.site already checked.
            return (String) target.invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not, and its RuntimeException
            // return type lets this throw statement end the path for the compiler.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle nameHandle() {
        // Threads that race here may each do the lookup, but keep makes all of them use whichever
        // result was stored first.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Class<?> owner = ConstantStrings.class;
                String member = "\u0621\u0621\u0621\u0625";
                MethodType bootType = handleType();
                // findStatic needs a static method on ConstantStrings with exactly this name and
                // the type from handleType(), or throws a ReflectiveOperationException.
                MethodHandle factory = lookup.findStatic(owner, member, bootType);
                linked = Linkage.keep(1, factory, null);
            } catch (ReflectiveOperationException failure) {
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

    /**
     * Class retention keeps these annotations in the class file but not visible through reflection
     * at run time, so they mark code without changing what it does.
     */
    @Documented
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.CLASS)
    public @interface Tracked {}

    @Documented
    @Target({ElementType.TYPE, ElementType.METHOD})
    @Retention(RetentionPolicy.CLASS)
    public @interface Pinned {}

    @Documented
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.FIELD,
            ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
    @Retention(RetentionPolicy.CLASS)
    public @interface AvailableSince {
        String value();
    }

    @Documented
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.FIELD,
            ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
    @Retention(RetentionPolicy.CLASS)
    public @interface ScheduledForRemoval {
        String inVersion() default "";
    }

    @Documented
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.FIELD,
            ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
    @Retention(RetentionPolicy.CLASS)
    public @interface Internal {}

    @Documented
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.FIELD,
            ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.PACKAGE})
    @Retention(RetentionPolicy.CLASS)
    public @interface Exported {}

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
            // compareAndSet only fills an empty slot, so the first outcome stored wins and a
            // thread that lost the race returns the winner's outcome instead of its own.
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
                // args[2] is the caller's MethodType, ()String for name(); a target of any other
                // type would make invokeExact fail later, so it is rejected here.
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
            // A cause that is already a LinkageError is returned as is; otherwise the exception
            // type picks the error, e.g. NoSuchMethodException becomes NoSuchMethodError with the
            // same message, and unlisted types become IncompatibleClassChangeError.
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

/*
 * Resolves two public String constants, and a check run by the constructor, by linking call sites
 * at runtime through bootstrap method handles and caching each result. Each value uses a pair of
 * slots in one shared eight-slot array: even slot n holds the CallSite and slot n+1 holds the
 * bootstrap handle found with findStatic. The getter then invokes the site's target exactly.
 * Static initialisation fills slots 0–3 in field order, and slots 4–7 fill on first construction.
 * Failures are cached as LinkageErrors and rethrown on every later access.
 */
package com.priroto.plot.libs.net.byteflux.libby;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.crypto3.StringBootstrap;

import providers.Providers;

/**
 * Holds two string constants resolved through lazily linked call sites.
 */
public class LinkedConstants {

    /**
     * Caches a linked call site or method handle per slot, or the linkage error that occurred.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final class CallSiteCell {
        // Slots 0–7 are used in site/handle pairs; a null slot means that pair has not been linked
        // yet.
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(8);

        final Object value;
        
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // Stores a result only if the slot is still null, then returns whatever the slot holds.
        // When two threads race, both get the first stored cell, and a later failure cannot
        // overwrite an earlier success.
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        // Rethrows the cached error on every call, so a failed link fails the same way each time
        // instead of retrying.
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        // Arguments are the lookup, name and MethodType followed by any extra bootstrap arguments,
        // so arguments[2] is the requested type.
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requires the target type to equal the requested one, for example ()String for
                // the labels, because the later invokeExact calls would otherwise fail.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged; anything else is wrapped in BootstrapMethodError,
                // itself a LinkageError, so callers' LinkageError handlers cache it.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        // Rejects bootstraps with fewer than two parameters or a first parameter other than
        // Lookup. It then runs the bootstrap and passes the result through identity of the class
        // in arguments[2], so a value of the wrong type throws and is wrapped.
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        // Maps a reflective failure to the matching LinkageError. A cause that is already a
        // LinkageError is returned as is. Otherwise, for example, a NoSuchMethodException without
        // a cause becomes a NoSuchMethodError whose cause is that exception, and unlisted kinds
        // become IncompatibleClassChangeError.
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // The unchecked cast to T is erased, so any Throwable, checked or not, is rethrown
        // unwrapped. The RuntimeException return type only lets callers write throw pass(...); it
        // never returns.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * FIRST_LABEL is initialised before SECOND_LABEL; an exception from either aborts class
     * initialisation.
     */
    public static final String FIRST_LABEL = firstLabel();

    public static final String SECOND_LABEL = secondLabel();

    public LinkedConstants() {
        // Throws IllegalArgumentException with the text from blockedMessage when the check on
        // Thread.class returns true; slots 4–7 are first linked here.
        if (isBlocked(Thread.class)) {
            throw new IllegalArgumentException(blockedMessage());
        }
    }

    private static String firstLabel() {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // Uses the handle from slot 1 to build the site for slot 0, passing an empty name,
                // type ()String and the extra int 0.
                linked = CallSiteCell.keep(0, CallSiteCell.site(firstLabelHandle(), MethodHandles.lookup(), "", stringNoArgsType(), 0), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // The String cast fixes the call signature invokeExact needs to match the ()String
            // target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows whatever the target or the cached cell throws without wrapping.
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodHandle firstLabelHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static StringBootstrap method with signature (Lookup, String,
                // MethodType, int)CallSite.
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(StringBootstrap.class, "", decoderBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A lookup failure is converted and cached, so every later call throws the same
                // LinkageError.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType decoderBootstrapType() {
        // The first three parameters follow the standard bootstrap shape; the int receives the
        // trailing 0 passed in site().
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringNoArgsType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    private static String secondLabel() {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                // Same pattern as firstLabel, using slots 2 and 3.
                linked = CallSiteCell.keep(2, CallSiteCell.site(secondLabelHandle(), MethodHandles.lookup(), "", stringNoArgsType(), 0), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodHandle secondLabelHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, MethodHandles.lookup().findStatic(StringBootstrap.class, "", decoderBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(3, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static boolean isBlocked(Class type) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                // Arguments must line up with providersType: two ints, three strings, then four
                // ints after the standard three.
                linked = CallSiteCell.keep(4, CallSiteCell.site(isBlockedHandle(), MethodHandles.lookup(), "", classBooleanType(), 5, 0, "", "", "", 1924128012, 625830846, -262534444, 499031314), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            // The target type is (Class)boolean, as requested through classBooleanType.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodHandle isBlockedHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                // Unlike the label slots, this bootstrap comes from Providers and takes the longer
                // providersType signature.
                linked = CallSiteCell.keep(5, MethodHandles.lookup().findStatic(Providers.class, "", providersType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(5, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType providersType() {
        // Twelve parameters: the standard three, then two ints, three strings and four ints.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, Integer.TYPE, Integer.TYPE, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType classBooleanType() {
        Class<?>[] parameters = {Class.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static String blockedMessage() {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                // Same pattern as the labels, using slots 6 and 7; reached only when the
                // constructor's check fails.
                linked = CallSiteCell.keep(6, CallSiteCell.site(blockedMessageHandle(), MethodHandles.lookup(), "", stringNoArgsType(), 0), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodHandle blockedMessageHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7, MethodHandles.lookup().findStatic(StringBootstrap.class, "", decoderBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCell.keep(7, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The cast keeps only the low 32 bits of System.nanoTime().
     */
    private static int seed = (int)System.nanoTime();

}

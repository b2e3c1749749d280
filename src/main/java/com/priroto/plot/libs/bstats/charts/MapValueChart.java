/*
 * Builds the chart data for a map of string keys to integer counts by calling a supplied data
 * source and wrapping each entry as a one-element array inside a nested JSON object. Besides that
 * data path, the class resolves several values at run time through method handles. Each resolution
 * is linked once into a shared slot table, and the same result or linkage error is replayed on
 * later calls. Constructing a chart forces several of these links, so a linkage failure there
 * escapes from the constructor. Reading the data later links the key used for the outer object.
 */
package com.priroto.plot.libs.bstats.charts;

import com.priroto.plot.libs.bstats.json.JsonObjectBuilder;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.secret.decode.ConstantBootstrap;

import callsites.CallSiteBootstrap;

import dispatch.ThreadBootstrap;

/**
 * A chart that displays a value for each entry of a map.
 */
public class MapValueChart extends CustomChart {
    /**
     * Queried again on every getChartData call, so the chart reflects the map's contents at the
     * time of each call rather than at construction.
     */
    private final Callable<Map<String, Integer>> dataSource;

    public MapValueChart(String chartId, Callable<Map<String, Integer>> dataSource) {
        super(chartId);
        this.dataSource = dataSource;
        int highestOneBit = Integer.highestOneBit(0);
        // Evaluating this expression links and invokes the sites in slots 0, 2, 3, 4 and 6, plus
        // their bootstrap handles in slots 1 and 5; any LinkageError or exception raised while
        // doing so propagates out of the constructor.
        if ((MethodHandles.lookup().lookupModes() ^ callerLookup().lookupModes()
                | threadKey(currentThread()) - threadFlag(otherThread())) != 0) {
            // The result is not used
        }
        if (highestOneBit != 0) {
            throw new AssertionError(errorMessage());
        }
    }

    @Override
    public JsonObjectBuilder.JsonObject getChartData() throws Exception {
        JsonObjectBuilder valuesBuilder = new JsonObjectBuilder();
        // Any exception thrown by the data source propagates to the caller unchanged, as the
        // method declares throws Exception.
        Map<String, Integer> map = dataSource.call();
        // A null or empty map yields null rather than an empty object, so callers must handle a
        // missing chart payload.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // Entries are emitted in whatever order the map's entry set iterates; a HashMap gives no
        // stable order between runs.
        Iterator iterator = map.entrySet().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                // The outer object is built only after every entry is added, e.g. {"a"=3,"b"=5}
                // becomes a nested object holding a:[3] and b:[5] under the key from valuesKey().
                return (new JsonObjectBuilder()).appendField(valuesKey(), valuesBuilder.build()).build();
            }
            Map.Entry<String, Integer> entry = (Map.Entry) iterator.next();
            // Auto-unboxing getValue() throws NullPointerException for an entry whose value is
            // null, aborting the whole chart.
            valuesBuilder.appendField(entry.getKey(), new int[]{entry.getValue()});
        }
    }

    /**
     * Links slot 0 on first use; if linking fails, the LinkageError is stored so every later call
     * rethrows the same error instead of retrying.
     */
    private static MethodHandles.Lookup callerLookup() {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // The arguments array passed on is Lookup, name, type and ten constants;
                // bootstrapSite checks the produced target against the type in position 2, here a
                // no-argument method returning a Lookup.
                linked = LinkageCell.keep(0, LinkageCell.bootstrapSite(bootstrapMain(), MethodHandles.lookup(), "", lookupType(), 6, 1, "", "", "", -799257717, -1420811640, 1801415377, -1208953712), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's type to match the target exactly, which the cast to
            // Lookup and the empty argument list do, given the type check made when linking.
            return (MethodHandles.Lookup) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, including checked ones, without
            // wrapping it.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Resolves a static method of CallSiteBootstrap with the callSiteType signature; reflective
     * failures are turned into the matching LinkageError by failure before caching in slot 1.
     */
    private static MethodHandle bootstrapMain() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(CallSiteBootstrap.class, "", callSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Twelve parameters, a Lookup followed by eleven values, matching the twelve arguments that
     * the bootstrapSite calls using bootstrapMain and bootstrapThread pass.
     */
    private static MethodType callSiteType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, new Class[]{String.class, MethodType.class, Integer.TYPE, Integer.TYPE, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
    }

    private static MethodType lookupType() {
        return MethodType.methodType(MethodHandles.Lookup.class, new Class[0]);
    }

    /**
     * Same lazy link-then-invoke pattern on slot 2, but the site's type takes a Thread and returns
     * an int, so invokeExact passes the thread and casts to int.
     */
    private static int threadKey(Thread thread) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.bootstrapSite(bootstrapMain(), MethodHandles.lookup(), "", intThreadType(), 5, 1, "", "", "", 119748497, -1095716286, 1094462526, -975032950), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(thread);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType intThreadType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Thread.class});
    }

    private static Thread currentThread() {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.bootstrapSite(bootstrapMain(), MethodHandles.lookup(), "", threadType(), 6, 1, "", "", "", 1807515231, 1382004544, -1349928563, 349345855), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType threadType() {
        return MethodType.methodType(Thread.class, new Class[0]);
    }

    /**
     * Uses the ThreadBootstrap handle rather than CallSiteBootstrap, and is cached independently
     * in slot 4.
     */
    private static int threadFlag(Thread thread) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.bootstrapSite(bootstrapThread(), MethodHandles.lookup(), "", intThreadType(), 5, 3, "", "", "", 1492646046, -1952002453, 1143465719, -1462327422), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(thread);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Mirrors bootstrapMain, but for ThreadBootstrap and slot 5, so a failure in one bootstrap
     * does not affect the other.
     */
    private static MethodHandle bootstrapThread() {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, MethodHandles.lookup().findStatic(ThreadBootstrap.class, "", callSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(5, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static Thread otherThread() {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, LinkageCell.bootstrapSite(bootstrapThread(), MethodHandles.lookup(), "", threadType(), 6, 3, "", "", "", -288613176, -573632446, 1170214284, 1079169578), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Uses the four-parameter constant bootstrap with a single int argument; the linked site
     * returns a String.
     */
    private static String errorMessage() {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7, LinkageCell.bootstrapSite(bootstrapConstant(), MethodHandles.lookup(), "", stringType(), 18), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapConstant() {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                // Looked up with constantSiteType, not callSiteType, because this bootstrap takes
                // Lookup, String, MethodType and one int.
                linked = LinkageCell.keep(8, MethodHandles.lookup().findStatic(ConstantBootstrap.class, "", constantSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(8, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constantSiteType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, Integer.TYPE});
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[0]);
    }

    /**
     * Resolves the same ConstantBootstrap method as bootstrapConstant but caches it in slot 10, so
     * it is looked up and stored separately.
     */
    private static MethodHandle bootstrapConstantAlt() {
        LinkageCell linked = LinkageCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(10, MethodHandles.lookup().findStatic(ConstantBootstrap.class, "", constantSiteType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(10, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Linked in slot 24 and called by getChartData for the name of the outer field wrapping all
     * entries.
     */
    private static String valuesKey() {
        LinkageCell linked = LinkageCell.cells.get(24);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(24, LinkageCell.bootstrapSite(bootstrapConstantAlt(), MethodHandles.lookup(), "", stringType(), 3), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Holds the outcome of one linkage attempt: either a value or the LinkageError that replaced
     * it.
     */
    private static final class LinkageCell {
        /**
         * Fixed-size table shared by all methods above; each method owns one index (0 to 8, 10 and
         * 24 here), and the size of 51 bounds the indices that can be used.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(51);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty slot, so when threads race, the first stored
         * outcome wins and every caller gets that cell back from the re-read.
         */
        static LinkageCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on each access, so a failed link fails the same way every
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Errors pass through as thrown; any other throwable, including the ClassCastException and
         * WrongMethodTypeException raised by these checks, is wrapped in BootstrapMethodError.
         */
        static Object bootstrapSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Rejects bootstraps with fewer than two parameters or a first parameter other than
         * Lookup, then invokes the bootstrap and passes the result through an identity handle of
         * the class at arguments[2], so a result of the wrong type fails with a ClassCastException
         * that is wrapped.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * An exception whose cause is already a LinkageError yields that cause; otherwise
         * IncompatibleClassChangeError is the default, replaced by IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError for the matching exception, e.g. a
         * NoSuchMethodException becomes NoSuchMethodError.
         */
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
            // The new error's cause is the exception's own cause when present, otherwise the
            // exception itself, so the underlying reason is never lost.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast lets T be inferred as RuntimeException, so checked throwables leave
         * without a throws clause; it never returns normally, and its return type only lets
         * callers write throw pass(...) for flow analysis.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Builds the payload for a pie chart from a Map of labels to integer counts supplied by a
 * Callable, and returns a nested JSON object or null. Almost every step runs through a lazily
 * linked CallSite. Each private static helper owns one cell of the shared CallSiteCache array. On
 * first use it links a site through one of several bootstrap method handles, caches either the
 * site or the linkage error, and then calls the site's target with invokeExact. getChartData runs
 * its checks and the data-source call inside a labeled block. Any NegativeArraySizeException
 * caught there leaves the block, runs two failure helpers, and is rethrown. The static seed is
 * read on each call and written back through storeState.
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

import app.strings.v1.StringDecoder;

import linkage.CallSiteBootstrap;

import runtime.ThreadBootstrap;

import sinks.Sinks;

import providers.Providers;

/**
 * Chart whose data comes from a Callable returning a Map; the superclass receives only the chart
 * id, and all per-call work happens in getChartData.
 */
public class MapPieChart extends CustomChart {
    /**
     * Queried once per getChartData call through callDataSource, never at construction, so a data
     * source that fails only affects chart builds, not creating the chart.
     */
    private final Callable<Map<String, Integer>> dataSource;
    /**
     * Shared by all instances and seeded from the low 32 bits of System.nanoTime at class
     * initialization; getChartData reads it to build a char index and writes it back on both
     * non-failing map paths.
     */
    private static int seed = (int) System.nanoTime();

    /**
     * Class constructor.
     *
     * @param chartId     The id of the chart.
     * @param dataSource  The data source which is used to request the chart data.
     */
    public MapPieChart(String chartId, Callable<Map<String, Integer>> dataSource) {
        // The superclass must be initialized before dataSource is stored; the checks below run
        // after the field is set, so a thrown RuntimeException discards a fully assigned object.
        super(chartId);
        this.dataSource = dataSource;
        // The result is discarded; the call still forces cell 0 to be linked, so a linkage failure
        // surfaces from the constructor rather than from the first chart build.
        constructorMix(-1);
        // The bitwise OR evaluates both operands, so constructorFlag and classFlag both run even
        // when the first is non-zero. Construction is refused when either reports a set flag: a
        // non-zero int or true.
        if ((constructorFlag(0) | (classFlag(Thread.class) ? 1 : 0)) != 0) {
            // The message is produced by its own call site, so building the exception can itself
            // throw a linkage error instead of this RuntimeException.
            throw new RuntimeException(constructorErrorMessage());
        }
    }

    /**
     * Returns null when the source yields null, when isEmptyMap reports true, or when every entry
     * is skipped; otherwise returns an object with one named field holding the entry values.
     */
    @Override
    public JsonObjectBuilder.JsonObject getChartData() throws Exception {
        // Runs before anything else, so cells 7, 8, 9 and 10 are linked first; its int result is
        // not used.
        hashPrologueText(prologueText());
        // state only feeds the arithmetic that recomputes seed at the end; it never decides which
        // branch runs.
        int state = initialState();
        // Definitely assigned on every path that reaches the code after the labeled block, because
        // each break out of "guarded" is preceded by an assignment.
        NegativeArraySizeException failure;
        // Every break leaves this block and goes to the failure tail below; a normal exit happens
        // only through one of the return statements inside.
        guarded:
        {
            try {
                "".length();
            } catch (NegativeArraySizeException e) {
                // The failure tail rethrows this same exception instance after its extra calls, so
                // the caller sees the original stack trace.
                failure = e;
                break guarded;
            }
            // The int result is ignored; only the side effects of invoking cell 12 matter here.
            prologueTick();
            try {
                // The array length is the text length XOR 0x11; a String length is never negative,
                // so the size is non-negative. A text of exactly 17 characters gives an empty
                // array.
                int[] probe = new int[arraySizeText().length() ^ 0x11];
                int index = indexSeed();
                // index ^ index is 0 for every int, so the write always targets element zero. With
                // a zero-length array from a 17-character text, this store throws
                // ArrayIndexOutOfBoundsException, which this catch does not handle.
                probe[index ^ index] = hashElementText(elementText()) ^ 0xc;
            } catch (NegativeArraySizeException e) {
                failure = e;
                break guarded;
            }
            // Both flag calls are evaluated because of the bitwise OR. A non-zero combined value
            // aborts the build with IllegalArgumentException before the data source is ever
            // queried.
            if ((guardFlag(hashGuardText(guardText()) ^ 9) | secondGuardFlag(-1)) != 0) {
                throw new IllegalArgumentException(guardErrorMessage());
            }
            // Collects the inner name/value fields; it is wrapped under the outer field name only
            // when at least one entry is appended.
            JsonObjectBuilder valuesBuilder = new JsonObjectBuilder();
            try {
                Math.abs(-1);
            } catch (NegativeArraySizeException e) {
                failure = e;
                break guarded;
            }
            // A non-zero result from stateFlag narrows state to -1, 0 or 1 and then probes a
            // character of probeText at an index derived from seed.
            if (stateFlag(hashStateText(stateText()) ^ 1) != 0) {
                state = Integer.signum(state);
                try {
                    String text = probeText();
                    int first = seed;
                    int second = first;
                    // The constant pairs reduce to fixed values. 0x2b70b0bc ^ 0xd48f4f43 is -1, so
                    // second ^ -1 is ~seed, and 0x4a4e02bd ^ 0x4a4e02bf is 2. The index is
                    // therefore 2*seed minus twice the mixed term; an out-of-range value throws
                    // StringIndexOutOfBoundsException, which is not caught here.
                    text.charAt(first + second - ((first ^ (probeMix(-1) ^ 0xffffffdf) | second ^ (0x2b70b0bc ^ 0xd48f4f43))
                            ^ (probeLengthText().length() ^ 0xfffffffb)) * (0x4a4e02bd ^ 0x4a4e02bf));
                } catch (NegativeArraySizeException e) {
                    failure = e;
                    break guarded;
                }
            }
            // The raw Map cast drops the generic types. Keys and values are cast to String and
            // Integer only when each entry is processed, so a wrongly typed entry fails with
            // ClassCastException inside the loop. Any exception from the Callable is rethrown
            // unchanged through the call site.
            Map map = (Map) callDataSource(dataSource);
            try {
                // Integer.bitCount(-1) is 32, and 32 ^ 0x21 is 1, so this computes 1 / 1 and
                // cannot divide by zero.
                int unit = 1 / (Integer.bitCount(-1) ^ 0x21);
            } catch (NegativeArraySizeException e) {
                failure = e;
                break guarded;
            }
            // The null check comes first so isEmptyMap is never invoked with null; both the null
            // case and the empty case fall through to return null below.
            if (map != null && !isEmptyMap(map)) {
                // Stays non-zero while every entry has been skipped
                int allSkipped = skipFlagText().length() ^ 0xf;
                // The iterator walks the map's own entry set, so the order of appended fields
                // follows the map's iteration order.
                Iterator iterator = map.entrySet().iterator();
                try {
                    hashLoopText(loopText());
                } catch (NegativeArraySizeException e) {
                    failure = e;
                    break guarded;
                }
                while (true) {
                    if (Integer.reverse(0) != 0) {
                        throw new AssertionError(loopErrorMessage());
                    }
                    // Iteration ends only through hasNextEntry, whose result comes from cell 36
                    // rather than a direct hasNext call.
                    if (!hasNextEntry(iterator)) {
                        break;
                    }
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Entries for which checkedValue yields 0 are skipped and add nothing to the
                    // builder. A null from checkedValue throws NullPointerException on unboxing,
                    // and a non-Integer throws ClassCastException.
                    if (((Integer) checkedValue(entry)).intValue() == 0) {
                        continue;
                    }
                    // Cleared before the append, so the flag marks the map as not all skipped even
                    // if the append below then throws.
                    allSkipped = 0;
                    try {
                        // 0xbc6b7588 ^ 0x43948a77 is -1 (all bits set), so numberOfLeadingZeros
                        // returns 0; the result is unused.
                        Integer.numberOfLeadingZeros(0xbc6b7588 ^ 0x43948a77);
                    } catch (NegativeArraySizeException e) {
                        failure = e;
                        break guarded;
                    }
                    // The key must be a String and appendedValue must return an Integer. Duplicate
                    // keys cannot occur within one Map, so each appended field name is distinct.
                    valuesBuilder.appendField((String) keyOfEntry(entry), unboxValue((Integer) appendedValue(entry)));
                }
                // Copied after the loop so the decision below uses the final flag even though the
                // loop may have reset it.
                int skipped = allSkipped;
                if (Boolean.FALSE.compareTo(Boolean.FALSE) != 0) {
                    deadBranchMix(-1);
                    state = 0xe20413d7 ^ 0x1dfbec28;
                    try {
                        String text = deadBranchText();
                        int current = seed;
                        charAtIndex(text, current ^ current);
                    } catch (NegativeArraySizeException e) {
                        failure = e;
                        break guarded;
                    }
                }
                // A non-zero flag means no entry was appended, either because all values were
                // skipped or because the starting value was non-zero and the map had no usable
                // entries; the result is null rather than an empty object.
                if (skipped != 0) {
                    int current = seed;
                    // ~state + state is -1 for any state, and 32 ^ 0xffffffdf is also -1, so mixed
                    // is -1 ^ -1 = 0.
                    int mixed = ~state + state ^ (Integer.bitCount(-1) ^ 0xffffffdf);
                    // (a | b) - (a & b) equals a ^ b, so with mixed 0 the stored seed keeps its
                    // current value.
                    seed = (current | mixed) - (current & mixed);
                    return null;
                }
                // Wraps the inner values under a single field named by outerFieldName; the inner
                // builder is built exactly once, here.
                JsonObjectBuilder.JsonObject chartData = new JsonObjectBuilder()
                        .appendField(outerFieldName(), valuesBuilder.build())
                        .build();
                int current = seed;
                int inverted = ~state;
                // For any state, state ^ ~state is -1, state & ~state is 0 and state + ~state is
                // -1, so mixed is -1 + 0 - (-1 - 0) = 0.
                int mixed = (state ^ inverted) + (state & inverted) - (state + inverted - (state & inverted) * 2);
                // Same a ^ b identity as above: the value passed on is seed ^ 0, which is seed
                // itself, handed to cell 45.
                storeState((current | mixed) - (current & mixed));
                return chartData;
            }
            // Reached for a null or empty map; seed and storeState are left untouched on this
            // path.
            return null;
        }
        // Only breaks from the guarded block reach here, so this tail runs just for a caught
        // NegativeArraySizeException.
        int failureBase = failureState();
        // With b = failureBase, b + b + ~(2b) is -1 for any b, because ~x is -x - 1. The argument
        // is therefore (failureOffset(-1) ^ 0x21) - 1, independent of failureState's value.
        failureMix(failureBase + failureBase + ~(((failureBase | failureBase) - (failureBase ^ failureBase)) * 2)
                + (failureOffset(-1) ^ 0x21));
        // Rethrows the caught exception itself; a linkage error in the two calls above would
        // replace it.
        throw failure;
    }

    /**
     * Invokes the (int)int site in cell 0, linked through threadBootstrap. On first use the site
     * is linked with the lookup, the type and the trailing constants, and a LinkageError is cached
     * so every later call rethrows it. The site's target is then called with invokeExact, and
     * anything it throws passes out unchanged through CallSiteCache.pass.
     */
    private static int constructorMix(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // If two threads link at once, keep stores only the first result and both threads
                // continue with that stored entry.
                cached = CallSiteCache.keep(0,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3,
                                "", "", "",
                                -252863462, 1747973762, 1541433370, 985984642),
                        null);
            } catch (LinkageError error) {
                // BootstrapMethodError is a LinkageError, so failures wrapped by link are cached
                // here. Other Error types escape uncached, and linking is retried on the next
                // call.
                cached = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call shape (int)int to match the target type exactly; link has
            // already compared the target type with intToIntType.
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the static bootstrap on ThreadBootstrap whose type is bootstrapType and caches the
     * handle in cell 1. Several call-site helpers share this handle as their bootstrap.
     */
    private static MethodHandle threadBootstrap() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1,
                        MethodHandles
                                .lookup()
                                .findStatic(
                                        ThreadBootstrap.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Turns a lookup failure such as NoSuchMethodException into the matching
                // LinkageError so it can be cached and rethrown like a link failure.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * The twelve parameters must line up with the argument lists passed to link: Lookup, name,
     * MethodType, two ints, three Strings and four ints.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class,
                String.class, String.class, String.class, int.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Must equal the call shape used with invokeExact in the (int)int helpers, because link
     * rejects any target whose type differs.
     */
    private static MethodType intToIntType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Invokes the (int)int site in cell 2, linked through threadBootstrap. The constructor treats
     * any non-zero result as a reason to refuse construction.
     */
    private static int constructorFlag(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3,
                                "", "", "",
                                -624126567, 511169919, 1036889636, -1982391910),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (Class)boolean site in cell 3, linked through callSiteBootstrap. The constructor
     * passes Thread.class and refuses construction when it returns true.
     */
    private static boolean classFlag(Class<?> type) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3,
                        CallSiteCache.link(callSiteBootstrap(), MethodHandles.lookup(), "", classToBooleanType(), 5, 1,
                                "", "", "",
                                -1042231832, 927514098, -1329774962, 156778721),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap on CallSiteBootstrap with type bootstrapType and caches the handle in
     * cell 4 for every helper that links through it.
     */
    private static MethodHandle callSiteBootstrap() {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4,
                        MethodHandles
                                .lookup()
                                .findStatic(
                                        CallSiteBootstrap.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(4, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(4, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * The call shape for classFlag's invokeExact: one Class argument returning a primitive
     * boolean.
     */
    private static MethodType classToBooleanType() {
        Class<?>[] parameters = {Class.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Invokes the String-returning site in cell 5, linked through firstStringDecoder with selector
     * 3; its result becomes the constructor's exception message.
     */
    private static String constructorErrorMessage() {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5,
                        CallSiteCache.link(firstStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 3),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the StringDecoder bootstrap with the four-argument decoderBootstrapType into cell
     * 6. secondStringDecoder and thirdStringDecoder resolve the same name and type into cells 10
     * and 14.
     */
    private static MethodHandle firstStringDecoder() {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6,
                        MethodHandles
                                .lookup()
                                .findStatic(
                                        StringDecoder.class,
                                        "",
                                        decoderBootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(6, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(6, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Shorter than bootstrapType: only the Lookup, name, MethodType and one int selector, matching
     * the four-element argument lists passed by the String helpers.
     */
    private static MethodType decoderBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * No-argument call shape returning String, used by every text helper's invokeExact.
     */
    private static MethodType stringSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Invokes the (String)int site in cell 7, linked through providersBootstrap; getChartData
     * calls it first with prologueText and ignores the result.
     */
    private static int hashPrologueText(String text) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7,
                        CallSiteCache.link(providersBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 0,
                                "", "", "",
                                1728773599, -86828085, 808036893, 860902585),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap on Providers into cell 8. It is shared by the helpers that link
     * through it, including the data-source call and the per-entry value check.
     */
    private static MethodHandle providersBootstrap() {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8,
                        MethodHandles
                                .lookup()
                                .findStatic(
                                        Providers.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(8, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(8, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Call shape for the text-hashing helpers: one String in, one int out.
     */
    private static MethodType stringToIntType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Invokes the String site in cell 9 through secondStringDecoder with selector 0; its only use
     * is as the argument of hashPrologueText.
     */
    private static String prologueText() {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9,
                        CallSiteCache.link(secondStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 0),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same StringDecoder lookup as firstStringDecoder, cached separately in cell 10.
     */
    private static MethodHandle secondStringDecoder() {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(10,
                        MethodHandles
                                .lookup()
                                .findStatic(
                                        StringDecoder.class,
                                        "",
                                        decoderBootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(10, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(10, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Invokes the ()int site in cell 11 through callSiteBootstrap; the value seeds getChartData's
     * local state.
     */
    private static int initialState() {
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(11,
                        CallSiteCache.link(callSiteBootstrap(), MethodHandles.lookup(), "", intSupplierType(), 2, 1,
                                "", "", "",
                                -1664227828, -2070226351, -1432119067, 1911591012),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * No-argument call shape returning int, used by initialState, prologueTick, indexSeed and
     * failureState.
     */
    private static MethodType intSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Invokes the ()int site in cell 12 through callSiteBootstrap; getChartData ignores its
     * result.
     */
    private static int prologueTick() {
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(12,
                        CallSiteCache.link(callSiteBootstrap(), MethodHandles.lookup(), "", intSupplierType(), 2, 1,
                                "", "", "",
                                -1906215366, 144241398, 4034769, -10186632),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 13 through thirdStringDecoder with selector 0; only its
     * length is used, to size the probe array.
     */
    private static String arraySizeText() {
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(13,
                        CallSiteCache.link(thirdStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 0),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same StringDecoder lookup as the other two decoder helpers, cached in cell 14.
     */
    private static MethodHandle thirdStringDecoder() {
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(14,
                        MethodHandles
                                .lookup()
                                .findStatic(
                                        StringDecoder.class,
                                        "",
                                        decoderBootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(14, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(14, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Invokes the ()int site in cell 15 through sinksBootstrap. getChartData uses the value only
     * as index ^ index, which is always 0.
     */
    private static int indexSeed() {
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(15,
                        CallSiteCache.link(sinksBootstrap(), MethodHandles.lookup(), "", intSupplierType(), 2, 2,
                                "", "", "",
                                686153110, 1005238420, 1768571948, -1544767624),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap on Sinks into cell 16; it is shared by indexSeed, probeMix,
     * isEmptyMap, hashLoopText, appendedValue, storeState and failureOffset.
     */
    private static MethodHandle sinksBootstrap() {
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(16,
                        MethodHandles
                                .lookup()
                                .findStatic(
                                        Sinks.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(16, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(16, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Invokes the (String)int site in cell 17 through providersBootstrap; the result, XORed with
     * 0xc, is stored into the probe array.
     */
    private static int hashElementText(String text) {
        CallSiteCache cached = CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(17,
                        CallSiteCache.link(providersBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 0,
                                "", "", "",
                                -66251793, -1844755282, -1780961496, 802373867),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 18 through firstStringDecoder with selector 1, feeding
     * hashElementText.
     */
    private static String elementText() {
        CallSiteCache cached = CallSiteCache.cells.get(18);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(18,
                        CallSiteCache.link(firstStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 1),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)int site in cell 19 through providersBootstrap. A non-zero result, ORed
     * with secondGuardFlag, makes getChartData throw.
     */
    private static int guardFlag(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(19);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(19,
                        CallSiteCache.link(providersBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 0,
                                "", "", "",
                                2005201679, 1678270807, 74720925, 1851411423),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (String)int site in cell 20 through threadBootstrap; its result XOR 9 is the
     * argument to guardFlag.
     */
    private static int hashGuardText(String text) {
        CallSiteCache cached = CallSiteCache.cells.get(20);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(20,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 3,
                                "", "", "",
                                712112724, -64855973, 1707144012, -942664715),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 21 through secondStringDecoder with selector 2, feeding
     * hashGuardText.
     */
    private static String guardText() {
        CallSiteCache cached = CallSiteCache.cells.get(21);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(21,
                        CallSiteCache.link(secondStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 2),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)int site in cell 22 through callSiteBootstrap; getChartData passes -1 and
     * combines the result with guardFlag.
     */
    private static int secondGuardFlag(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(22);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(22,
                        CallSiteCache.link(callSiteBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 1,
                                "", "", "",
                                -1420129485, 1189458165, 1155299525, 1173380495),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 23 through thirdStringDecoder with selector 1; it is used as
     * the IllegalArgumentException message.
     */
    private static String guardErrorMessage() {
        CallSiteCache cached = CallSiteCache.cells.get(23);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(23,
                        CallSiteCache.link(thirdStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 1),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)int site in cell 24 through threadBootstrap. A non-zero result makes
     * getChartData narrow state and probe a character.
     */
    private static int stateFlag(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(24);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(24,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3,
                                "", "", "",
                                1029885889, 1209509252, 608218759, -1733920416),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (String)int site in cell 25 through callSiteBootstrap; its result XOR 1 is the
     * argument to stateFlag.
     */
    private static int hashStateText(String text) {
        CallSiteCache cached = CallSiteCache.cells.get(25);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(25,
                        CallSiteCache.link(callSiteBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 1,
                                "", "", "",
                                517211157, -41902103, 116224021, 1342415030),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 26 through thirdStringDecoder with selector 3, feeding
     * hashStateText.
     */
    private static String stateText() {
        CallSiteCache cached = CallSiteCache.cells.get(26);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(26,
                        CallSiteCache.link(thirdStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 3),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 27 through firstStringDecoder with selector 0; getChartData
     * reads one character from it.
     */
    private static String probeText() {
        CallSiteCache cached = CallSiteCache.cells.get(27);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(27,
                        CallSiteCache.link(firstStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 0),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)int site in cell 28 through sinksBootstrap; its result XOR 0xffffffdf
     * enters the character index computation.
     */
    private static int probeMix(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(28);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(28,
                        CallSiteCache.link(sinksBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 2,
                                "", "", "",
                                516597820, -829459501, 55709711, -1683575365),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 29 through secondStringDecoder with selector 3; only its
     * length is used, XORed with 0xfffffffb.
     */
    private static String probeLengthText() {
        CallSiteCache cached = CallSiteCache.cells.get(29);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(29,
                        CallSiteCache.link(secondStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 3),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (Callable)Object site in cell 30 through providersBootstrap with the chart's
     * data source. Its return value is what getChartData treats as the Map, and any exception,
     * checked or not, is rethrown as is.
     */
    private static Object callDataSource(Callable source) {
        CallSiteCache cached = CallSiteCache.cells.get(30);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(30,
                        CallSiteCache.link(providersBootstrap(), MethodHandles.lookup(), "", callableToObjectType(), 9, 0,
                                "", "", "",
                                -2110804923, 277987364, 1814380396, -1673479798),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cached.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call shape for callDataSource: the raw Callable in, an untyped Object out; the caller
     * performs the Map cast.
     */
    private static MethodType callableToObjectType() {
        Class<?>[] parameters = {Callable.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Invokes the (Map)boolean site in cell 31 through sinksBootstrap. getChartData only calls it
     * with a non-null map and returns null when it reports true.
     */
    private static boolean isEmptyMap(Map map) {
        CallSiteCache cached = CallSiteCache.cells.get(31);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(31,
                        CallSiteCache.link(sinksBootstrap(), MethodHandles.lookup(), "", mapToBooleanType(), 9, 2,
                                "", "", "",
                                -1405292753, 2128156566, 1089770342, -581984213),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType mapToBooleanType() {
        Class<?>[] parameters = {Map.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Invokes the String site in cell 32 through firstStringDecoder with selector 2; its length
     * sets the starting value of the all-skipped flag.
     */
    private static String skipFlagText() {
        CallSiteCache cached = CallSiteCache.cells.get(32);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(32,
                        CallSiteCache.link(firstStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 2),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (String)int site in cell 33 through sinksBootstrap, once before iteration
     * starts; the result is ignored.
     */
    private static int hashLoopText(String text) {
        CallSiteCache cached = CallSiteCache.cells.get(33);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(33,
                        CallSiteCache.link(sinksBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 2,
                                "", "", "",
                                100417362, -1162015937, 940999873, -1837094663),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 34 through secondStringDecoder with selector 4, feeding
     * hashLoopText.
     */
    private static String loopText() {
        CallSiteCache cached = CallSiteCache.cells.get(34);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(34,
                        CallSiteCache.link(secondStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 4),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 35 through thirdStringDecoder with selector 2; it supplies
     * the AssertionError message inside the loop.
     */
    private static String loopErrorMessage() {
        CallSiteCache cached = CallSiteCache.cells.get(35);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(35,
                        CallSiteCache.link(thirdStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 2),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (Iterator)boolean site in cell 36 through threadBootstrap; a false result ends
     * the entry loop.
     */
    private static boolean hasNextEntry(Iterator iterator) {
        CallSiteCache cached = CallSiteCache.cells.get(36);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(36,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", iteratorToBooleanType(), 9, 3,
                                "", "", "",
                                -1082798998, 1155630934, -371723320, 888186489),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call shape for hasNextEntry: an Iterator in, a primitive boolean out.
     */
    private static MethodType iteratorToBooleanType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Invokes the (Map.Entry)Object site in cell 37 through providersBootstrap. The loop casts the
     * result to Integer and skips the entry when it is 0.
     */
    private static Object checkedValue(Map.Entry entry) {
        CallSiteCache cached = CallSiteCache.cells.get(37);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(37,
                        CallSiteCache.link(providersBootstrap(), MethodHandles.lookup(), "", entryToObjectType(), 9, 0,
                                "", "", "",
                                1502675470, -1744891781, 853361479, -1105194945),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cached.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Shared call shape for checkedValue, keyOfEntry and appendedValue: one Map.Entry in, an
     * Object out.
     */
    private static MethodType entryToObjectType() {
        Class<?>[] parameters = {Map.Entry.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Invokes the (Map.Entry)Object site in cell 38 through threadBootstrap; the loop casts the
     * result to String and uses it as the field name.
     */
    private static Object keyOfEntry(Map.Entry entry) {
        CallSiteCache cached = CallSiteCache.cells.get(38);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(38,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", entryToObjectType(), 9, 3,
                                "", "", "",
                                1309506504, 1524750205, -1146190612, 560489175),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cached.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (Integer)int site in cell 39 through providersBootstrap and produces the int
     * written into the inner builder for each appended entry.
     */
    private static int unboxValue(Integer value) {
        CallSiteCache cached = CallSiteCache.cells.get(39);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(39,
                        CallSiteCache.link(providersBootstrap(), MethodHandles.lookup(), "", integerToIntType(), 5, 0,
                                "", "", "",
                                -1663895381, 1894084861, -483732986, -1660377995),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call shape for unboxValue: the boxed Integer in, a primitive int out.
     */
    private static MethodType integerToIntType() {
        Class<?>[] parameters = {Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Invokes the (Map.Entry)Object site in cell 40 through sinksBootstrap. Its result is cast to
     * Integer and passed to unboxValue, so it is read separately from checkedValue.
     */
    private static Object appendedValue(Map.Entry entry) {
        CallSiteCache cached = CallSiteCache.cells.get(40);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(40,
                        CallSiteCache.link(sinksBootstrap(), MethodHandles.lookup(), "", entryToObjectType(), 9, 2,
                                "", "", "",
                                -204554332, 848323202, -1755009345, 2124377414),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cached.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)int site in cell 41 through threadBootstrap; its return value is ignored at
     * its call site.
     */
    private static int deadBranchMix(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(41);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(41,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3,
                                "", "", "",
                                1941682043, 1448810674, 1987348718, 541540804),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the String site in cell 42 through firstStringDecoder with selector 4; its text goes
     * to charAtIndex.
     */
    private static String deadBranchText() {
        CallSiteCache cached = CallSiteCache.cells.get(42);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(42,
                        CallSiteCache.link(firstStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 4),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (String,int)char site in cell 43 through threadBootstrap with the text and index
     * it is given.
     */
    private static char charAtIndex(String text, int index) {
        CallSiteCache cached = CallSiteCache.cells.get(43);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(43,
                        CallSiteCache.link(threadBootstrap(), MethodHandles.lookup(), "", charAtType(), 5, 3,
                                "", "", "",
                                1244894400, -2125575133, 1462889621, 1037315108),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(43, null, error);
            }
        }
        try {
            return (char) ((CallSite) cached.get()).getTarget().invokeExact(text, index);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Two-argument call shape for charAtIndex; the argument order String then int must match the
     * invokeExact call.
     */
    private static MethodType charAtType() {
        Class<?>[] parameters = {String.class, int.class};
        return MethodType.methodType(char.class, parameters);
    }

    /**
     * Invokes the String site in cell 44 through secondStringDecoder with selector 1; its result
     * names the single outer field of the returned chart object.
     */
    private static String outerFieldName() {
        CallSiteCache cached = CallSiteCache.cells.get(44);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(44,
                        CallSiteCache.link(secondStringDecoder(), MethodHandles.lookup(), "", stringSupplierType(), 1),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)void site in cell 45 through sinksBootstrap. getChartData calls it only on
     * the path that returns chart data, passing the unchanged seed.
     */
    private static void storeState(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(45);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(45,
                        CallSiteCache.link(sinksBootstrap(), MethodHandles.lookup(), "", intConsumerType(), 4, 2,
                                "", "", "",
                                -922696334, -231449513, 1452563496, 1915295384),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(45, null, error);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Void-returning call shape; storeState invokes it as a statement, so no return value is cast.
     */
    private static MethodType intConsumerType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Invokes the ()int site in cell 46 through providersBootstrap; its value cancels out in the
     * failure tail's arithmetic.
     */
    private static int failureState() {
        CallSiteCache cached = CallSiteCache.cells.get(46);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(46,
                        CallSiteCache.link(providersBootstrap(), MethodHandles.lookup(), "", intSupplierType(), 2, 0,
                                "", "", "",
                                -1148186159, -1332455620, 1904659460, 2072078242),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(46, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)int site in cell 47 through callSiteBootstrap with the value computed in
     * the failure tail, just before the caught exception is rethrown.
     */
    private static int failureMix(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(47);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(47,
                        CallSiteCache.link(callSiteBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 1,
                                "", "", "",
                                852603661, 1496939628, 1284957692, 644225187),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(47, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Invokes the (int)int site in cell 48 through sinksBootstrap with -1; its result XOR 0x21,
     * minus 1, is what failureMix receives.
     */
    private static int failureOffset(int value) {
        CallSiteCache cached = CallSiteCache.cells.get(48);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(48,
                        CallSiteCache.link(sinksBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 2,
                                "", "", "",
                                915057707, -893029790, -693108385, -98527047),
                        null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(48, null, error);
            }
        }
        try {
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use.
     */
    private static final class CallSiteCache {
        /**
         * Forty-nine slots, one per helper above (0 through 48). Each index is used by exactly one
         * helper, so a cached site or bootstrap handle is never shared across different call
         * shapes.
         */
        final static AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(49);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only if the slot is still null, and the re-read returns
         * whatever won. Concurrent first calls therefore agree on one cached site or one cached
         * error.
         */
        static CallSiteCache keep(int key, Object value, LinkageError error) {
            cells.compareAndSet(key, null, new CallSiteCache(value, error));
            return cells.get(key);
        }

        /**
         * A cached error is rethrown on every access, so a site that failed to link never retries.
         * value is returned as an Object, and callers cast it to CallSite or MethodHandle.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args must begin with the Lookup, the name and the expected MethodType at index 2. The
         * bootstrap's result must be a CallSite whose target type equals that MethodType;
         * otherwise the WrongMethodTypeException or ClassCastException is wrapped in a
         * BootstrapMethodError.
         */
        static Object link(MethodHandle bm, Object... args) {
            final Object object;
            try {
                object = bm.invokeWithArguments(args);
                if (object instanceof CallSite) {
                    MethodHandle target = ((CallSite) object).getTarget();
                    if (target.type().equals(args[2])) return object;
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The bootstrap must take at least two parameters with a Lookup first, and args[2] is read
         * as a Class. The value returned by the bootstrap is passed through an identity handle of
         * that type, so an incompatible value fails when it is converted rather than being
         * returned as is.
         */
        static Object constant(MethodHandle bm, Object... args) {
            final MethodHandle mh;
            final Object value;
            final Class type;
            try {
                if (bm.type().parameterCount() < 2 || bm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                type = (Class) args[2];
                mh = MethodHandles.identity(type);
                value = bm.invokeWithArguments(args);
                // invoke, unlike invokeExact, adapts the argument to the identity handle's type,
                // which performs the cast or unboxing to the requested class.
                return mh.invoke(value);
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the reflective exception already wraps a LinkageError, that error is returned as is.
         * Otherwise the later checks override earlier ones, for example NoSuchMethodException
         * becomes NoSuchMethodError, and any other kind stays IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the underlying cause when there is one, else the reflective
            // exception itself, so the stack of the failed lookup is kept.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it, because the cast to T is erased at runtime.
         * It never returns; the RuntimeException return type lets callers write throw pass(...) to
         * satisfy definite-return checks.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}

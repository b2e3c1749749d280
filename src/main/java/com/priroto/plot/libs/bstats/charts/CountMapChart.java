/*
 * Builds a chart payload from a supplied map of string keys to integer counts. Zero counts are
 * skipped and the remaining entries are nested under one outer key; when nothing survives, the
 * result is null. Almost every helper call in the constructor and in getChartData goes through a
 * private static method that links a CallSite from a bootstrap handle on first use and then
 * invokes its target with invokeExact. Each link outcome, a site or a LinkageError, is kept in its
 * own slot of the shared CallSiteLinkage.cells array, so later calls reuse the same site or
 * rethrow the same error. An int seed runs through the entry loop and is finally folded into the
 * static timeSalt or passed to storeInt.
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

import app.bootstrap.IndyStringBootstrap;

import callsites.CallSiteBootstrap;

import threads.ThreadBootstrap;

import sinks.Sinks;

import providers.Providers;

/**
 * Chart whose data comes from a Callable that is queried anew on each getChartData call. All
 * instances share the static timeSalt and the static call-site cache, so linking work done by one
 * instance is reused by every other.
 */
public class CountMapChart extends CustomChart {
    /**
     * Called once per getChartData invocation. The call sits outside every try block, so any
     * exception it throws leaves getChartData unchanged.
     */
    private final Callable<Map<String, Integer>> valueSupplier;
    /**
     * Shared by all instances. It starts as the low 32 bits of System.nanoTime() at class
     * initialization and is XOR-updated only on the path where getChartData returns a non-null
     * result.
     */
    private static int timeSalt = (int) System.nanoTime();

    /**
     * Class constructor.
     *
     * @param chartId       The id of the chart.
     * @param valueSupplier The callable which contains the values.
     */
    public CountMapChart(String chartId, Callable<Map<String, Integer>> valueSupplier) {
        super(chartId);
        this.valueSupplier = valueSupplier;
        int emptyLength = new int[0].length;
        // Compares the priority of the platform's Thread.currentThread() with the priority of the
        // thread returned by the linked currentThread() helper. Any nonzero difference aborts
        // construction with an IllegalStateException, whose message comes from a separate linked
        // site. Because of this check, the first construction links slots 0 and 1, and a link
        // failure there is thrown from the constructor itself.
        if ((Thread.currentThread().getPriority() - currentThread().getPriority()) != 0) {
            throw new IllegalStateException(illegalStateMessage());
        }
    }

    /**
     * Entries with a value of 0 are skipped; returns null when the map is null, empty
     * or holds only such entries.
     */
    @Override
    public JsonObjectBuilder.JsonObject getChartData() throws Exception {
        // The seed comes from a linked site before anything else runs. Inside the loop it may
        // advance through bumpInt, and at the end it feeds either combineInts for timeSalt or the
        // mixing that reaches storeInt.
        int seed = readInitialInt();
        int readSalt = timeSalt;
        // The returned int is discarded. Because this call comes before the supplier is queried, a
        // link failure in slot 5 ends getChartData before valueSupplier.call() runs.
        applyInt(0);

        // Collects only the entries whose value is nonzero. It is wrapped into the outer object
        // only if at least one entry reached appendField.
        JsonObjectBuilder valuesBuilder = new JsonObjectBuilder();
        Map<String, Integer> map = valueSupplier.call();
        try {
            int one = (0xd9cc8bfb ^ 0xd9cc8bfa) / 1;
        } catch (ArrayIndexOutOfBoundsException exception) {
            describe(exception);
            throw exception;
        }
        // The null test runs first and short-circuits, so isEmptyMap never receives null. A null
        // map and a true result from isEmptyMap both skip the loop and go to the tail that calls
        // storeInt and returns null.
        if (map != null && !isEmptyMap(map)) {
            boolean allSkipped = true;
            try {
                int[] slots = new int[1];
                int index = readIndex();
                slots[(index | index) - (index & index)] = 0;
            } catch (ArrayIndexOutOfBoundsException exception) {
                describe(exception);
                throw exception;
            }
            // Iteration follows the map's entrySet order. Entries are fetched with a direct next()
            // call, while the end test goes through the linked iteratorHasNext site.
            Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
            try {
                Integer.bitCount(42);
            } catch (ArrayIndexOutOfBoundsException exception) {
                describe(exception);
                throw exception;
            }
            while (true) {
                // The hasNext probe, sourceText, mixInt and consumeInt all run before the result
                // is checked, so they also run on the final pass that finds no entry. For a map
                // with three entries, each of them runs four times.
                boolean hasNext = iteratorHasNext(iterator);
                int signum = Integer.signum(sourceText().length() ^ 2);
                consumeInt(mixInt(-1) ^ 0x20);
                if (!hasNext) {
                    break;
                }
                Map.Entry<String, Integer> entry = iterator.next();
                try {
                    int length = new byte[lengthOf(secondText()) ^ 0xc].length;
                    int inverted = ~length;
                    int mixed = ~((inverted | 2) + (inverted & 2));
                } catch (ArrayIndexOutOfBoundsException exception) {
                    describe(exception);
                    throw exception;
                }
                // Reversing the bits twice restores them, so reversed always equals seed.
                int reversed = Integer.reverse(Integer.reverse(seed));
                // 0xfffffffb is ~4, so hashed equals ~(seed ^ hashOf(thirdText()) ^ 4).
                int hashed = seed ^ (hashOf(thirdText()) ^ 0xfffffffb);
                // The argument always reduces to zero. With seed = 5: (5|5)*2 = 10, 5^5 = 0 and
                // (5&5)*2 = 10, so 10 - 0 - 10 = 0 and scrambleInt receives 0.
                int scrambled = scrambleInt((seed | seed) * 2 - (seed ^ seed) - (seed & seed) * 2);
                // (a|b)+(a&b) equals a+b, so summed is reversed + hashed + 1, which wraps on int
                // overflow.
                int summed = (reversed | hashed) + (reversed & hashed) + 1;
                int lookupModes = currentLookup().lookupModes();
                int otherModes = lookupModesOf(MethodHandles.lookup());
                // Integer.bitCount(-1) is 32, and 32 ^ 0x22 is 2, so modesProduct is twice the
                // mode bits shared by the two lookups.
                int modesProduct = (lookupModes & otherModes) * (Integer.bitCount(-1) ^ 0x22);
                int modesMix = ((lookupModes | otherModes) + (lookupModes & otherModes)
                        ^ (fourthText().length() ^ 0xfffffff7)) + modesProduct
                        ^ (0xfb54bb09 ^ 0x4ab44f6);
                // (a^b)+(a&b) equals a|b, so combined is summed | scrambled.
                int combined = (summed ^ scrambled) + (summed & scrambled);
                int both = combined & modesMix;
                // (a|b)-(a&b) equals a^b, so either is combined ^ modesMix.
                int either = (combined | modesMix) - (combined & modesMix);
                // (either|both)+(either&both) is either + both, which equals (c^m)+(c&m) = c|m.
                // The branch therefore runs whenever combined or modesMix has any bit set, and its
                // only effect is to link and invoke the fifthText and sixthText sites.
                if ((either | both) + (either & both) != 0) {
                    int fifthLength = fifthText().length() ^ 4;
                    int sixthLength = sixthText().length() ^ 6;
                }
                Integer.highestOneBit(Integer.bitCount(-1) ^ 0x20);
                // Subtraction binds tighter than |, so the test is ((priority - id) |
                // hashOfObject(null)) != 0. When it holds, seed advances through bumpInt once for
                // this entry. For example, priority 5, id 5 and a hash of 0 give 0, and seed stays
                // unchanged.
                if ((priorityOf(threadNow()) - idOf(Thread.currentThread()) | hashOfObject(null)) != 0) {
                    seed = bumpInt(seed);
                    try {
                        int length = new byte[2].length;
                        int shifted = length ^ (Integer.bitCount(-1) ^ 0xffffffdf);
                        int folded = ~((shifted | 2) * (Integer.bitCount(-1) ^ 0x22) - (shifted ^ 2));
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        describe(exception);
                        throw exception;
                    }
                }

                // The value is read through the entryValue site and cast to Integer; any other
                // type would raise ClassCastException here. Zero values skip the entry without
                // clearing allSkipped. For example, {a=0, b=0} returns null, while {a=0, b=3}
                // appends only b.
                if (((Integer) entryValue(entry)).intValue() == 0) {
                    continue;
                }
                allSkipped = false;
                // The key comes from the entryKey site and is cast to String. The value is read a
                // second time through entry.getValue() and passed to unboxInt, instead of reusing
                // the object read by the skip test. appendField runs once for each surviving
                // entry.
                valuesBuilder.appendField((String) entryKey(entry), unboxInt(entry.getValue()));
            }
            // Reached only for a non-empty map whose entries were all zero. timeSalt is left
            // untouched on this path.
            if (allSkipped) {
                return null;
            }

            // The inner object of surviving counts becomes the only field of a fresh outer object,
            // keyed by the string that outerKey() returns.
            JsonObjectBuilder.JsonObject result = new JsonObjectBuilder().appendField(outerKey(), valuesBuilder.build()).build();
            // The static is changed only after the result has been built. If combineInts throws,
            // the built result is discarded and the exception leaves getChartData.
            timeSalt ^= combineInts(seed, seed);
            return result;
        }
        // Tail for a null or empty map. A count from nextCount is mixed with seed and the lengths
        // of two linked strings, stored through storeInt, and null is returned.
        int count = nextCount();
        int hashedLength = lengthHash(anotherText()) ^ 0xfffffff9;
        int mixed = seed + (seed + hashedLength - (seed & hashedLength) * (yetAnotherText().length() ^ 0xd))
                + (Integer.bitCount(-1) ^ 0x21);
        // The multiplier is 32 ^ 34 = 2, and ~(~x + y) equals x - y. The stored value is therefore
        // count + mixed - 2*(count & mixed), which equals count ^ mixed. For example, count 5 and
        // mixed 3 give 8 - 2 = 6, and 5 ^ 3 = 6.
        storeInt(~(~(count + mixed) + (count & mixed) * (Integer.bitCount(-1) ^ 0x22)));
        return null;
    }

    /**
     * Reads slot 0. If it is empty, it links a site through threadBootstrap using this class's
     * lookup, a name, a Thread-returning type and a fixed tail of arguments, then stores the site
     * or the LinkageError through keep. Only LinkageError needs catching here, because site()
     * turns every other failure into BootstrapMethodError, which is itself a LinkageError.
     */
    private static Thread currentThread() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(threadBootstrap(), MethodHandles.lookup(), "", threadGetterType(), 6, 3, "", "", "", 1109914624, 2036466271, -1999810123, 1751501266), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type to match the target exactly. The (Thread)
            // cast and the empty argument list match threadGetterType, which site() already
            // checked against the target. The target is read again on every call.
            return (Thread) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // The throwable is rethrown unchanged, checked or not, with no wrapping. The declared
            // return type lets this be written as a throw statement, so the compiler treats the
            // method as ending here.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap handle once, with findStatic under this class's own lookup. The sites
     * in slots 0, 4, 5, 21, 35, 42 and 43 link through it, so a failure cached here is rethrown by
     * get() for every one of them.
     */
    private static MethodHandle threadBootstrap() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ThreadBootstrap.class, "", bootstrapType());
                linkage = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                 // A reflective failure, such as a missing method, is converted into the matching
                 // LinkageError subtype and cached, so later calls rethrow it without retrying the
                 // lookup.
                 linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError error) {
                 linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The twelve parameters are a Lookup, a name, a MethodType, two ints, three Strings and
        // four ints. This is the exact shape of the argument lists that the thread, sinks,
        // call-site and providers helpers pass to site().
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class});
    }

    private static MethodType threadGetterType() {
         return MethodType.methodType(Thread.class);
    }

    /**
     * Called only when the constructor's priority check fails. It links through the string
     * bootstrap, whose signature is shorter than the one in bootstrapType.
     */
    private static String illegalStateMessage() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", noArgStringType(), 0), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Looks up the same class and method type as stringBootstrap2, 3 and 4, but caches in its own
     * slot 3. Each of the four therefore resolves the handle independently, once.
     */
    private static MethodHandle stringBootstrap() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(IndyStringBootstrap.class, "", stringBootstrapType());
                linkage = CallSiteLinkage.keep(3, handle, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(3, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType stringBootstrapType() {
         // A Lookup, a name, a MethodType and one int. This matches the argument lists that the
         // string helpers pass to site().
         return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, int.class });
    }

    private static MethodType noArgStringType() {
         return MethodType.methodType(String.class);
    }

    /**
     * Called once at the start of each getChartData call, to produce the seed.
     */
    private static int readInitialInt() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(threadBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 3, "", "", "", 254898401, -1135443154, -877092072, 423966620), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType noArgIntType() {
         return MethodType.methodType(int.class);
    }

    /**
     * Its only caller passes 0 and ignores the result. The (int) cast and the int argument keep
     * the invokeExact type identical to intToIntType.
     */
    private static int applyInt(int input) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", 378186498, -2111354784, 2120447929, -760487810), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(input);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType intToIntType() {
         return MethodType.methodType(int.class, new Class<?>[] { int.class });
    }

    /**
     * Links through the sinks bootstrap with a (Map)boolean type. Its only caller has already
     * ruled out null.
     */
    private static boolean isEmptyMap(Map<String, Integer> map) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
             try {
                 linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(sinksBootstrap(), MethodHandles.lookup(), "", mapToBooleanType(), 9, 2, "", "", "", 76033045, -767001912, 1339972990, 2020772886), null);
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
             }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(map);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by the sites in slots 6, 16, 23, 28, 29, 31 and 34, so a failure cached in slot 7
     * surfaces in each of them.
     */
    private static MethodHandle sinksBootstrap() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
             try {
                 MethodHandle handle = MethodHandles.lookup().findStatic(Sinks.class, "", bootstrapType());
                 linkage = CallSiteLinkage.keep(7, handle, null);
             } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(7, null, CallSiteLinkage.failure(error));
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
             }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType mapToBooleanType() {
         return MethodType.methodType(boolean.class, new Class<?>[] { Map.class });
    }

    /**
     * Its result is read inside getChartData, but only to choose a slot of a one-element scratch
     * array.
     */
    private static int readIndex() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1, "", "", "", 989747502, 972309967, 1358524206, -2108619967), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by the sites in slots 8, 10, 15, 32, 33 and 38.
     */
    private static MethodHandle callSiteBootstrap() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(CallSiteBootstrap.class, "", bootstrapType());
                linkage = CallSiteLinkage.keep(9, handle, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(9, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The parameterized Iterator erases to Iterator, so the invokeExact call type matches
     * iteratorToBooleanType. The loop treats false as the end of the entries.
     */
    private static boolean iteratorHasNext(Iterator<Map.Entry<String, Integer>> iterator) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", iteratorToBooleanType(), 9, 1, "", "", "", 801134004, 60564612, -1986191263, -1496438213), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType iteratorToBooleanType() {
         return MethodType.methodType(boolean.class, new Class<?>[] { Iterator.class });
    }

    /**
     * Only the length of the returned string is used by the loop, which calls this once per pass,
     * including the last one.
     */
    private static String sourceText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(stringBootstrap2(), MethodHandles.lookup(), "", noArgStringType(), 1), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same lookup as stringBootstrap, cached separately in slot 12. It serves sourceText and
     * fifthText.
     */
    private static MethodHandle stringBootstrap2() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(IndyStringBootstrap.class, "", stringBootstrapType());
                linkage = CallSiteLinkage.keep(12, handle, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(error));
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
             }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Its argument is mixInt(-1) ^ 0x20, and the result is discarded by the loop.
     */
    private static int consumeInt(int input) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(providersBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 0, "", "", "", 145416385, -1991843696, -83615344, -820638622), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(input);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by the sites in slots 13, 19, 22, 30, 37 and 39.
     */
    private static MethodHandle providersBootstrap() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(Providers.class, "", bootstrapType());
                linkage = CallSiteLinkage.keep(14, handle, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(14, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Called once per loop pass with the constant -1.
     */
    private static int mixInt(int input) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", -522726333, -1919068281, 1044698871, -1582124293), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(input);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Its result sizes a scratch byte array after XOR with 0xc. A negative size would throw
     * NegativeArraySizeException, which the surrounding catch does not handle.
     */
    private static int lengthOf(String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(sinksBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 2, "", "", "", -465010881, -1774555821, -418625060, -1088588037), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType stringToIntType() {
         return MethodType.methodType(int.class, new Class<?>[] { String.class });
    }

    /**
     * Linked through stringBootstrap3 and passed straight to lengthOf.
     */
    private static String secondText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(stringBootstrap3(), MethodHandles.lookup(), "", noArgStringType(), 1), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Serves secondText and sixthText from slot 18.
     */
    private static MethodHandle stringBootstrap3() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(IndyStringBootstrap.class, "", stringBootstrapType());
                linkage = CallSiteLinkage.keep(18, handle, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(18, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Its result is XORed into hashed, which takes part in the branch test that gates fifthText
     * and sixthText.
     */
    private static int hashOf(String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(providersBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 0, "", "", "", 884257075, -1380776306, 1149357650, 411155914), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Linked through stringBootstrap, so it shares slot 3's bootstrap handle with
     * illegalStateMessage and anotherText.
     */
    private static String thirdText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", noArgStringType(), 1), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Always receives 0 from getChartData, as traced at the call.
     */
    private static int scrambleInt(int input) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", 11886130, -1062708210, 1136598068, 1889389052), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(21, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(input);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * The returned Lookup only supplies lookupModes(), which is compared with the modes of this
     * class's own lookup.
     */
    private static MethodHandles.Lookup currentLookup() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(providersBootstrap(), MethodHandles.lookup(), "", noArgLookupType(), 6, 0, "", "", "", 122732864, -40940694, 2022005164, 902738072), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(22, null, error);
            }
        }

        try {
            return (MethodHandles.Lookup) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType noArgLookupType() {
         return MethodType.methodType(MethodHandles.Lookup.class);
    }

    /**
     * Called with MethodHandles.lookup() created inside getChartData, so the lookup belongs to
     * this class.
     */
    private static int lookupModesOf(MethodHandles.Lookup lookup) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(sinksBootstrap(), MethodHandles.lookup(), "", lookupToIntType(), 5, 2, "", "", "", -754141552, -518961678, -1697069840, -1233631857), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(23, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(lookup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType lookupToIntType() {
         return MethodType.methodType(int.class, new Class<?>[] { MethodHandles.Lookup.class });
    }

    /**
     * Only the length of this string is used, after XOR with 0xfffffff7.
     */
    private static String fourthText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(stringBootstrap4(), MethodHandles.lookup(), "", noArgStringType(), 2), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Serves fourthText, outerKey and yetAnotherText. A failure cached here therefore also blocks
     * the non-null result path through outerKey.
     */
    private static MethodHandle stringBootstrap4() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(IndyStringBootstrap.class, "", stringBootstrapType());
                linkage = CallSiteLinkage.keep(25, handle, null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(25, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(25, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Reached only inside the branch that needs combined | modesMix to be nonzero.
     */
    private static String fifthText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(stringBootstrap2(), MethodHandles.lookup(), "", noArgStringType(), 0), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String sixthText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(stringBootstrap3(), MethodHandles.lookup(), "", noArgStringType(), 0), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Receives the thread from threadNow. Its result is combined with idOf in the test that
     * decides whether seed advances.
     */
    private static int priorityOf(Thread thread) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(sinksBootstrap(), MethodHandles.lookup(), "", threadToIntType(), 5, 2, "", "", "", 1136187185, -1376149998, 1450287564, 1067919262), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(28, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(thread);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType threadToIntType() {
         return MethodType.methodType(int.class, new Class<?>[] { Thread.class });
    }

    /**
     * Linked through the sinks bootstrap with the same Thread-returning type that currentThread
     * uses, but in its own slot 29.
     */
    private static Thread threadNow() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(sinksBootstrap(), MethodHandles.lookup(), "", threadGetterType(), 6, 2, "", "", "", -917387280, -1444219932, -2066926683, 1319667776), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(29, null, error);
            }
        }

        try {
            return (Thread) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Called with the platform's Thread.currentThread(), not with threadNow's result.
     */
    private static int idOf(Thread thread) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(providersBootstrap(), MethodHandles.lookup(), "", threadToIntType(), 5, 0, "", "", "", 1384556925, -1163702456, 677784284, -2134140644), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(30, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(thread);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Its only caller passes null, and the target is invoked with that null argument as is.
     */
    private static int hashOfObject(Object object) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(sinksBootstrap(), MethodHandles.lookup(), "", objectToIntType(), 6, 2, "", "", "", 609814815, -644322167, 888157684, -200932543), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(31, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType objectToIntType() {
         return MethodType.methodType(int.class, new Class<?>[] { Object.class });
    }

    /**
     * Applied to seed at most once per entry, and only when the priority and id test is nonzero.
     */
    private static int bumpInt(int input) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 2099207285, 710070682, 1107487025, -1354506097), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(32, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(input);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
    /**
     * Returns Object, so the caller's cast to Integer does the type check. A null result would
     * make the following intValue() call throw NullPointerException.
     */
    private static Object entryValue(Map.Entry<String, Integer> entry) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", entryToObjectType(), 9, 1, "", "", "", -734025326, -35068120, -454755526, -257199332), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(33, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType entryToObjectType() {
         return MethodType.methodType(Object.class, new Class<?>[] { Map.Entry.class });
    }

    /**
     * The Object result is cast to String before it is used as the JSON field name.
     */
    private static Object entryKey(Map.Entry<String, Integer> entry) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(sinksBootstrap(), MethodHandles.lookup(), "", entryToObjectType(), 9, 2, "", "", "", -296886134, 1006954788, -1256907305, 698452997), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(34, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * The Integer parameter type matches integerToIntType exactly, so invokeExact accepts the
     * boxed value without adaptation.
     */
    private static int unboxInt(Integer value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(threadBootstrap(), MethodHandles.lookup(), "", integerToIntType(), 5, 3, "", "", "", -204371362, 364490187, -175433471, -887288900), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(35, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType integerToIntType() {
         return MethodType.methodType(int.class, new Class<?>[] { Integer.class });
    }

    /**
     * Supplies the outer field name. It is called only when at least one nonzero entry was
     * appended.
     */
    private static String outerKey() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(36, CallSiteLinkage.site(stringBootstrap4(), MethodHandles.lookup(), "", noArgStringType(), 1), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(36, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Its only caller passes seed for both arguments. The result is XORed into timeSalt.
     */
    private static int combineInts(int left, int right) {
         CallSiteLinkage linkage = CallSiteLinkage.cells.get(37);
         if (linkage == null) {
             try {
                 linkage = CallSiteLinkage.keep(37, CallSiteLinkage.site(providersBootstrap(), MethodHandles.lookup(), "", intIntToIntType(), 6, 0, "", "", "", 608248938, -45555204, -517578151, -2112151434), null);
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(37, null, error);
             }
         }

         try {
             return (int) ((CallSite) linkage.get()).getTarget().invokeExact(left, right);
         } catch (Throwable throwable) {
             throw CallSiteLinkage.pass(throwable);
         }
    }

    private static MethodType intIntToIntType() {
         return MethodType.methodType(int.class, new Class<?>[] { int.class, int.class });
    }

    /**
     * Called only on the null or empty map path.
     */
    private static int nextCount() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(38);
        if (linkage == null) {
             try {
                 linkage = CallSiteLinkage.keep(38, CallSiteLinkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1, "", "", "", -543396508, 1048040505, -1915683680, 1683540754), null);
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(38, null, error);
             }
         }

         try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
         } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
         }
    }

    /**
     * Its result is XORed with 0xfffffff9, which is ~6, before being mixed with seed.
     */
    private static int lengthHash(String text) {
         CallSiteLinkage linkage = CallSiteLinkage.cells.get(39);
         if (linkage == null) {
             try {
                linkage = CallSiteLinkage.keep(39, CallSiteLinkage.site(providersBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 0, "", "", "", 717188781, 9409373, -827750462, 2047634561), null);
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(39, null, error);
             }
         }

         try {
             return (int) ((CallSite) linkage.get()).getTarget().invokeExact(text);
         } catch (Throwable throwable) {
             throw CallSiteLinkage.pass(throwable);
         }
    }

    private static String anotherText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(40, CallSiteLinkage.site(stringBootstrap(), MethodHandles.lookup(), "", noArgStringType(), 2), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(40, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String yetAnotherText() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(41, CallSiteLinkage.site(stringBootstrap4(), MethodHandles.lookup(), "", noArgStringType(), 0), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(41, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * The target's result is not used, so the call's static return type is void, which matches
     * intToVoidType as invokeExact requires.
     */
    private static void storeInt(int value) {
         CallSiteLinkage linkage = CallSiteLinkage.cells.get(42);
         if (linkage == null) {
             try {
                 linkage = CallSiteLinkage.keep(42, CallSiteLinkage.site(threadBootstrap(), MethodHandles.lookup(), "", intToVoidType(), 4, 3, "", "", "", -1652362436, 183659521, 2129667443, -468852269), null);
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(42, null, error);
             }
         }

         try {
             ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
             throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType intToVoidType() {
         return MethodType.methodType(void.class, new Class<?>[] { int.class });
    }

    /**
     * The surrounding code ignores the returned string. If this call itself throws, that throwable
     * replaces the exception being handled.
     */
    private static String describe(Throwable throwable) {
         CallSiteLinkage linkage = CallSiteLinkage.cells.get(43);
         if (linkage == null) {
             try {
                 linkage = CallSiteLinkage.keep(43, CallSiteLinkage.site(threadBootstrap(), MethodHandles.lookup(), "", throwableToStringType(), 5, 3, "", "", "", -1363082234, -1059765575, -160529203, -1347353762), null);
             } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(43, null, error);
             }
         }

         try {
             return (String) ((CallSite) linkage.get()).getTarget().invokeExact(throwable);
         } catch (Throwable thrown) {
             throw CallSiteLinkage.pass(thrown);
         }
    }

    private static MethodType throwableToStringType() {
         return MethodType.methodType(String.class, new Class<?>[] { Throwable.class });
    }

    /**
     * Lazily links call sites and bootstrap handles, caching either the result or the
     * linkage error per slot.
     */
    private static final class CallSiteLinkage {
        /**
         * Holds 44 slots, indices 0 to 43, and each helper in the class owns exactly one of them.
         * A new helper needs a fresh index and a larger array. Reusing an index would make two
         * helpers share one cached site or error, and the first to link would win.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(44);

        /**
         * Holds a CallSite for the site helpers, or a MethodHandle for the bootstrap helpers. It
         * is null whenever error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so the first entry written wins. A thread
         * that loses the race returns the winner, and its own freshly linked site or error is
         * dropped. Entries are never cleared, so a cached failure lasts as long as the class.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the same stored error instance on every call, without trying to link again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, the name and the MethodType, followed by each bootstrap's
         * extra values. They are spread into the bootstrap handle by invokeWithArguments, which
         * boxes and unboxes as needed.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType that every caller passes third. Checking it here turns
                // a mismatch into a cached link failure, instead of a WrongMethodTypeException at
                // each later invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError that can be stored in a slot. If
         * the cause is already a LinkageError, it is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            // Defaults to IncompatibleClassChangeError. The later checks test distinct exception
            // types, so at most one of them replaces it. For example, a NoSuchMethodException with
            // no cause becomes a NoSuchMethodError whose cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }

            // The new error is created with only a message and no cause, so initCause succeeds.
            // The cause recorded is the exception's own cause when there is one, otherwise the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Because of erasure, the cast to T is unchecked, so any throwable, checked ones included,
         * leaves unchanged. Callers infer T as RuntimeException and need no throws clause. The
         * method never returns normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

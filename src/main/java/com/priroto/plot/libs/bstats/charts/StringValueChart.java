/*
 * Builds the JSON payload for a chart that carries one string value. getChartData obtains a
 * Callable through a linked call site, calls it, and wraps a non-null, non-empty result in an
 * object with a single field; otherwise it returns null. Each accessor that reads a Linkage slot
 * links lazily: on first use it runs a bootstrap method from one of the imported bootstrap
 * classes, checks the returned CallSite, and caches either the site or the LinkageError in its own
 * slot of the shared Linkage.cells array. Bootstrap method handles are cached the same way, so a
 * site accessor fetches its bootstrap handle first. Later calls reuse the cached slot and invoke
 * the site's target with invokeExact.
 */
package com.priroto.plot.libs.bstats.charts;

import com.priroto.plot.libs.bstats.json.JsonObjectBuilder;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.text.decode.IndyStringBootstrap;

import callsites.CallSiteBootstrap;

import threads.ThreadBootstrap;

import sinks.Sinks;

import providers.Providers;

/**
 * A chart whose data is a single string value supplied by a callable.
 */
public class StringValueChart extends CustomChart {

  /**
   * Supplier of the chart value as given to the constructor; getChartData gets the Callable it
   * calls from toCallable(this) rather than reading this field itself.
   */
  private final Callable<String> callable;

  /**
   * Taken once per class load from System.nanoTime, with the high bits dropped by the int cast;
   * getChartData copies it into a local before use.
   */
  private static int seed = (int) System.nanoTime();
  /**
   * Class constructor.
   *
   * @param chartId The id of the chart.
   * @param callable The callable which is used to request the chart data.
   */
  public StringValueChart(String chartId, Callable<String> callable) {
    // The chart id is handed to CustomChart, which owns it.
    super(chartId);
    this.callable = callable;
    if (Integer.compare(95, 95) != 0) {
      throw new RuntimeException(errorMessage());
    }
    // The bitwise or does not short-circuit, so both constructorGuardText and constructorMix run
    // on every construction; this links slots 4 and 2 (and through them 5 and 3), so a linking
    // error can surface from the constructor.
    if ((new int[1].length - 1 | constructorMix(constructorGuardText().length() ^ 5)) != 0) {
    }
  }

  @Override
  public JsonObjectBuilder.JsonObject getChartData() throws Exception {
    // Local copy of the static seed, so every use within one call sees the same value.
    int lookupSeed = seed;
    ArrayIndexOutOfBoundsException failure;
    // Both catch clauses assign failure and then break out of this labelled block, which is the
    // only way to reach the rethrow after it; the normal paths return from inside.
    guarded: {
      try {
        "".length();
      } catch (ArrayIndexOutOfBoundsException caught) {
        failure = caught;
        break guarded;
      }
      // Runs the site cached in slot 6, linking it on the first call.
      int state = initialState();
      // The Callable comes from the site in slot 8, which receives this chart; any exception
      // thrown by call() propagates out of getChartData unchanged, since the method declares
      // throws Exception.
      String value = (String) toCallable(this).call();
      try {
        int length = new byte[0x54ecf354 ^ 0x54ecf356].length;
        int firstMix = firstMixText().length() ^ 3;
        int secondMix = stringToIntHash(secondMixText()) ^ 0xfffffff0;
        int mixed = firstMix + secondMix - (firstMix & secondMix) * (multiplierText().length() ^ 7);
        int bits = Integer.bitCount(-1) ^ 0x21;
        int sum = (length | mixed) + (length & mixed);
        int total = (sum | bits) + (sum & bits);
      } catch (ArrayIndexOutOfBoundsException caught) {
        failure = caught;
        break guarded;
      }
      int rotated = Integer.rotateLeft(state, rotationText().length() ^ 0x28);
      int inverted = ~rotated;
      int foldMix = foldText().length() ^ 0xfffffff3;
      int combined = (inverted | state) + (inverted & state);
      int folded = combined + foldMix - (combined & foldMix) * 2;
      if (guardFlag(0) != 0) {
        int x = (35 + lookupSeed - (35 & lookupSeed)) * 2 + (35 ^ lookupSeed ^ (guardMix(-1) ^ 0xffffffdf))
            + (stringHash(guardHashText()) ^ 0);
      }
      // Both null and the empty string lead to the null return below, so a callable that returns
      // "" produces no chart data.
      if (value != null && !value.isEmpty()) {
        // The result has exactly one field, whose key comes from valueKey() (slot 21) and whose
        // value is the string the callable returned.
        JsonObjectBuilder.JsonObject data = new JsonObjectBuilder().appendField(valueKey(), value).build();
        // Any int xor itself is 0, and x ^ 0 == x, so storeState receives exactly what readState
        // returned: with readState() == 7, this is storeState(7 ^ 0) == storeState(7).
        storeState(readState() ^ (lookupSeed ^ lookupSeed));
        return data;
      }
      // Null = skip the chart
      return null;
    }
    // Reached only through a break out of the labelled block; the exception is first passed to the
    // slot 25 site, whose int result is discarded, and is then rethrown as is.
    objectHash(failure);
    throw failure;
  }

  /**
   * Holds the outcome of one linking step: either a linked value (a CallSite or a MethodHandle) or
   * the LinkageError that linking raised, never both as the callers use it.
   */
  private static final class Linkage {
    /**
     * One slot per accessor: the 26 indices 0 to 25 are each read and written by exactly one
     * accessor method below, so slots are never shared between accessors.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(26);
    final Object value;
    final LinkageError failure;

    Linkage(Object value, LinkageError failure) {
      this.value = value;
      this.failure = failure;
    }

    /**
     * Only the first Linkage stored into a slot is kept; when two threads link the same slot at
     * once, the loser's compareAndSet fails and it returns the winner's entry, so every caller
     * sees the same cached result.
     */
    static Linkage keep(int index, Object value, LinkageError failure) {
      cells.compareAndSet(index, null, new Linkage(value, failure));
      return cells.get(index);
    }

    /**
     * A cached failure is rethrown on each call, so a slot that failed to link stays failed and
     * linking is never retried.
     */
    Object get() {
      if (failure != null) {
        throw failure;
      }
      return value;
    }

    /**
     * Runs a call-site bootstrap with the given arguments, where args[2] must be the MethodType
     * the caller will invoke with.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        // invokeWithArguments adapts the argument list to the bootstrap's type, so the argument
        // count must match its parameter list, for example 12 arguments for bootstrapType().
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Requiring the target type to equal the requested MethodType is what allows the accessors
        // to call getTarget().invokeExact with a fixed signature; a mismatch would otherwise only
        // show up as a WrongMethodTypeException at the first invocation.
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
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
     * Turns a reflective lookup failure into the LinkageError that the JVM would raise for a
     * failed linkage, so callers only ever cache LinkageErrors.
     */
    static LinkageError failure(ReflectiveOperationException exception) {
      // A LinkageError already wrapped as cause is returned itself rather than wrapped again.
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError) exception.getCause();
      }
      // IncompatibleClassChangeError is the fallback; the three checks below are for distinct
      // exception types, so at most one of them replaces it. For example, a NoSuchMethodException
      // with message "m" and no cause becomes a NoSuchMethodError("m") whose cause is that
      // exception.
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
      // The cause is the reflective exception's own cause when it has one, otherwise the
      // reflective exception itself, so the original stack trace is kept.
      error.initCause(exception.getCause() == null ? exception : exception.getCause());
      return error;
    }

    /**
     * Rethrows any throwable without wrapping it: the cast to T is erased at runtime, so checked
     * exceptions pass through undeclared.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      // Never returns normally; the RuntimeException return type only lets callers write throw
      // Linkage.pass(t) so the compiler sees that path end.
      throw (T) throwable;
    }
  }

  /**
   * Links slot 0 on first use with the bootstrap from firstStringDecoder and afterwards returns
   * the String produced by the cached site's target.
   */
  private static String errorMessage() {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
      try {
        // The four arguments match decoderBootstrapType: lookup, name, the ()String type that
        // site() checks the target against, and an int.
        linkage = Linkage.keep(0, Linkage.site(firstStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 1), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call's symbolic type, ()String here, to equal the target type
      // exactly, which site() already verified when linking.
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      // Throwables from the target, including the cached LinkageError from get(), leave unchanged
      // through pass.
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Caches in slot 1 a handle to the static bootstrap method on IndyStringBootstrap with the type
   * from decoderBootstrapType.
   */
  private static MethodHandle firstStringDecoder() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        // A failed lookup is cached as a LinkageError, so every later call to this accessor
        // rethrows the same error.
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(IndyStringBootstrap.class, "", decoderBootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = Linkage.keep(1, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Type of the string bootstrap: (Lookup, String, MethodType, int) returning CallSite.
   */
  private static MethodType decoderBootstrapType() {
    Class<?>[] parameterTypes = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, int.class};
    return MethodType.methodType(CallSite.class, parameterTypes);
  }

  /**
   * Target type for the accessors that return a String and take no arguments.
   */
  private static MethodType noArgStringType() {
    Class<?>[] parameterTypes = new Class<?>[]{};
    return MethodType.methodType(String.class, parameterTypes);
  }

  /**
   * Links slot 2 with the ThreadBootstrap handle and passes value through the cached (int)int
   * target.
   */
  private static int constructorMix(int value) {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try {
        // Twelve arguments, in the order given by bootstrapType: lookup, name, type, two ints,
        // three strings and four ints.
        linkage = Linkage.keep(2, Linkage.site(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", -1899356683, -2009821710, 1706865352, 102583101), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(2, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Caches in slot 3 the static bootstrap handle from ThreadBootstrap; its type is the
   * 12-parameter bootstrapType.
   */
  private static MethodHandle threadBootstrap() {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(3, MethodHandles.lookup().findStatic(ThreadBootstrap.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = Linkage.keep(3, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(3, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Type shared by the ThreadBootstrap, CallSiteBootstrap, Providers and Sinks bootstraps: Lookup,
   * String, MethodType, int, int, three Strings and four ints, returning CallSite.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameterTypes = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, int.class, int.class, String.class, String.class, String.class, int.class, int.class, int.class, int.class};
    return MethodType.methodType(CallSite.class, parameterTypes);
  }

  /**
   * Target type for the accessors that take an int and return an int.
   */
  private static MethodType intToIntType() {
    Class<?>[] parameterTypes = new Class<?>[] {int.class};
    return MethodType.methodType(int.class, parameterTypes);
  }

  /**
   * Same pattern as errorMessage, but cached in slot 4 and linked through secondStringDecoder.
   */
  private static String constructorGuardText() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(4, Linkage.site(secondStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 1), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Looks up the same method and type as firstStringDecoder, but caches its own handle in slot 5,
   * so each decoder accessor fails or succeeds separately.
   */
  private static MethodHandle secondStringDecoder() {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(5, MethodHandles.lookup().findStatic(IndyStringBootstrap.class, "", decoderBootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = Linkage.keep(5, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(5, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Returns the int from the ()int site in slot 6, linked with the CallSiteBootstrap handle.
   */
  private static int initialState() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(6, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 1, "", "", "", -1409017410, -1282915818, -2009451286, -1943122623), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(6, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Caches in slot 7 the static bootstrap handle from CallSiteBootstrap; slots 6, 12 and 18 link
   * through it.
   */
  private static MethodHandle callSiteBootstrap() {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(7, MethodHandles.lookup().findStatic(CallSiteBootstrap.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = Linkage.keep(7, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(7, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType noArgIntType() {
    Class<?>[] parameterTypes = new Class<?>[]{};
    return MethodType.methodType(int.class, parameterTypes);
  }

  /**
   * Links slot 8 through the Providers bootstrap; the target takes the chart and returns the
   * Callable that getChartData calls.
   */
  private static Callable toCallable(StringValueChart owner) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(8, Linkage.site(providersBootstrap(), MethodHandles.lookup(), "", providerType(), 1, 0, "", "", "", -352144380, 1215428169, -670189184, -583431839), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(8, null, error);
      }
    }
    try {
      // The cast to Callable and the StringValueChart argument give the exact symbolic type
      // (StringValueChart)Callable required by invokeExact.
      return (Callable) ((CallSite) linkage.get()).getTarget().invokeExact(owner);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Caches in slot 9 the static bootstrap handle from Providers; slots 8, 19 and 25 link through
   * it.
   */
  private static MethodHandle providersBootstrap() {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(9, MethodHandles.lookup().findStatic(Providers.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = Linkage.keep(9, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(9, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Target type (StringValueChart)Callable used only by toCallable.
   */
  private static MethodType providerType() {
    Class<?>[] parameterTypes = new Class<?>[] {StringValueChart.class};
    return MethodType.methodType(Callable.class, parameterTypes);
  }

  /**
   * String site in slot 10, linked through thirdStringDecoder.
   */
  private static String firstMixText() {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(10, Linkage.site(thirdStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 2), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Third separately cached handle to the same IndyStringBootstrap method, kept in slot 11.
   */
  private static MethodHandle thirdStringDecoder() {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(11, MethodHandles.lookup().findStatic(IndyStringBootstrap.class, "", decoderBootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = Linkage.keep(11, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(11, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Links slot 12 through CallSiteBootstrap and maps a String argument to an int via the
   * (String)int target.
   */
  private static int stringToIntHash(String value) {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(12, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 1, "", "", "", 460949638, -1163003098, -1509788720, -524267324), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(12, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Target type shared by stringToIntHash and stringHash.
   */
  private static MethodType stringToIntType() {
    Class<?>[] parameterTypes = new Class<?>[] {String.class};
    return MethodType.methodType(int.class, parameterTypes);
  }

  /**
   * String site in slot 13, linked through firstStringDecoder.
   */
  private static String secondMixText() {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(13, Linkage.site(firstStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 2), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * String site in slot 14, linked through secondStringDecoder.
   */
  private static String multiplierText() {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(14, Linkage.site(secondStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 2), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * String site in slot 15, linked through thirdStringDecoder.
   */
  private static String rotationText() {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(15, Linkage.site(thirdStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 1), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * String site in slot 16, linked through firstStringDecoder.
   */
  private static String foldText() {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(16, Linkage.site(firstStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 0), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Links slot 17 with the ThreadBootstrap handle; same (int)int shape as constructorMix but with
   * its own trailing ints, so it gets a separate site.
   */
  private static int guardFlag(int value) {
    Linkage linkage = Linkage.cells.get(17);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(17, Linkage.site(threadBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 3, "", "", "", -971062082, 360628627, -1182655612, -1034479920), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(17, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Links slot 18 through CallSiteBootstrap as an (int)int site.
   */
  private static int guardMix(int value) {
    Linkage linkage = Linkage.cells.get(18);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(18, Linkage.site(callSiteBootstrap(), MethodHandles.lookup(), "", intToIntType(), 6, 1, "", "", "", 451197788, -1033482661, 1157286740, 697700203), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(18, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Links slot 19 through the Providers bootstrap as a (String)int site.
   */
  private static int stringHash(String value) {
    Linkage linkage = Linkage.cells.get(19);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(19, Linkage.site(providersBootstrap(), MethodHandles.lookup(), "", stringToIntType(), 5, 0, "", "", "", 30531651, 1317302788, 49027878, 1227107074), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(19, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * String site in slot 20, linked through secondStringDecoder.
   */
  private static String guardHashText() {
    Linkage linkage = Linkage.cells.get(20);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(20, Linkage.site(secondStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 0), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Supplies the field name used for the single entry of the chart data; slot 21, linked through
   * thirdStringDecoder.
   */
  private static String valueKey() {
    Linkage linkage = Linkage.cells.get(21);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(21, Linkage.site(thirdStringDecoder(), MethodHandles.lookup(), "", noArgStringType(), 0), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Links slot 22 through the Sinks bootstrap; the (int)void target returns nothing, so the call
   * discards no result.
   */
  private static void storeState(int value) {
    Linkage linkage = Linkage.cells.get(22);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(22, Linkage.site(sinksBootstrap(), MethodHandles.lookup(), "", intToVoidType(), 4, 2, "", "", "", 433416801, -451266854, 2127625347, -1127106152), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(22, null, error);
      }
    }
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Caches in slot 23 the static bootstrap handle from Sinks; only storeState uses it.
   */
  private static MethodHandle sinksBootstrap() {
    Linkage linkage = Linkage.cells.get(23);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(23, MethodHandles.lookup().findStatic(Sinks.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = Linkage.keep(23, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(23, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Target type for storeState: takes an int and returns void.
   */
  private static MethodType intToVoidType() {
    Class<?>[] parameterTypes = new Class<?>[] {int.class};
    return MethodType.methodType(void.class, parameterTypes);
  }

  /**
   * Links slot 24 with the ThreadBootstrap handle as a ()int site; getChartData feeds its result
   * straight back into storeState.
   */
  private static int readState() {
    Linkage linkage = Linkage.cells.get(24);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(24, Linkage.site(threadBootstrap(), MethodHandles.lookup(), "", noArgIntType(), 2, 3, "", "", "", -1858736400, 1391603271, 1533154448, 1833459018), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(24, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Links slot 25 through the Providers bootstrap; getChartData calls it with the caught exception
   * just before rethrowing.
   */
  private static int objectHash(Object value) {
    Linkage linkage = Linkage.cells.get(25);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(25, Linkage.site(providersBootstrap(), MethodHandles.lookup(), "", objectToIntType(), 5, 0, "", "", "", -974536187, -779184928, -1738546582, 1531044229), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(25, null, error);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    }
  }

  /**
   * Target type (Object)int; the declared Object parameter lets any exception be passed to
   * objectHash without a cast.
   */
  private static MethodType objectToIntType() {
    Class<?>[] parameterTypes = new Class<?>[] {Object.class};
    return MethodType.methodType(int.class, parameterTypes);
  }
}

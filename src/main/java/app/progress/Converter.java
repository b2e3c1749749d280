/*
 * Static helpers that divide an int count of nanoseconds, microseconds or milliseconds into
 * seconds as a double.
 */
package app.progress;

public class Converter {

   public static double nanosToSeconds(int nanos) {
      return nanos / 1e9d;
   }

   public static double microsToSeconds(int micros) {
      return micros / 1e6d;
   }

   public static double millisToSeconds(int millis) {
      // Uses double division, so 1500 gives 1.5 rather than a truncated 1.
      return millis / 1000d;
   }

   public static double millisToSecs(int millis) {
      return millis / 1000d;
   }

   public static double microsToSecs(int micros) {
      return micros / 1e6d;
   }

   public static double millisToSec(int millis) {
      return millis / 1000d;
   }
}

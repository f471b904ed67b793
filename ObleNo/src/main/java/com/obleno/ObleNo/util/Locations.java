/*
 * Formats coordinates or a single id as parenthesized, comma-separated text with no spaces.
 */
package com.obleno.ObleNo.util;

/**
 * Utility class to convert locations to strings.
 */
public final class Locations {
  public static String toString(final long x, final long y, final long z) {
    return "(" + x + "," + y + "," + z + ")";
  }

  /**
   * Two-axis form; for example, x=4 and z=-7 give "(4,-7)".
   */
  public static String toString(final long x, final long z) {
    return "(" + x + "," + z + ")";
  }

  public static String toString(final long id) {
    return "(" + id + ")";
  }
}

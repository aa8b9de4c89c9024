/*
 * Holds a single constant, the file name GTSDK.json, in alias.
 */
package vng;

public final class InitSegment {
  public static final String alias = "GTSDK.json";

}

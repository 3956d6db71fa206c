/*
 * Static tag-based info, debug and error log calls; each body is empty, so nothing is logged.
 */
package com.syvilia.mobileappkit.helpers;

public class LogHelper {

  public static void i(String tag, String log) {
  }

  public static void d(String tag, String log) {
  }

  public static void e(String tag, String log) {
  }

  public static void e(String tag, String log, Exception e) {
  }
}

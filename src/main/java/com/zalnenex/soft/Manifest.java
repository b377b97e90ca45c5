/*
 * Holds the name string of the app's custom push-message permission.
 */
package com.zalnenex.soft;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zalnenex.soft.permission.JPUSH_MESSAGE";
  }
}

/*
 * Holds the name of a permission defined by this app as a constant that code can reference.
 */
package com.hh85.shoujiweixiu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.hh85.shoujiweixiu.permission.JPUSH_MESSAGE";
  }
}

/*
 * Declares the C2D_MESSAGE permission name as a nested string constant.
 */
package com.solsavia.ramees.tts.espeak;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.solsavia.ramees.tts.espeak.permission.C2D_MESSAGE";
  }
}

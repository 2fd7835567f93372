package com.galtania.drivealertnow;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission name scoped to this package, used for cloud-to-device messages.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.galtania.drivealertnow.permission.C2D_MESSAGE";
  }
}

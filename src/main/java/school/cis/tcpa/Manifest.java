package school.cis.tcpa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * App permission name, prefixed with the package name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="school.cis.tcpa.permission.C2D_MESSAGE";
  }
}

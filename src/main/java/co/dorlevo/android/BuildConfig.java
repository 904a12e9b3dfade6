/**
 * Automatically generated file. DO NOT MODIFY
 */
package co.dorlevo.android;

public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
}

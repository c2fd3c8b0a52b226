/*
 * Holds the build type in one static field that starts as DEBUG until setBuildType maps a string
 * onto it. It also answers flavor questions against the fixed flavor "ruby". Build-type checks
 * read the shared field, while flavor checks compare only constants, so their answers cannot
 * change at run time.
 */
package com.tornerex;

import android.content.Context;
import android.text.TextUtils;

public class Config {
  private static BuildType buildType = BuildType.DEBUG;

  /**
   * Matching is case-sensitive: "beta" must be lower case and the others upper case. Null or empty
   * input gives RELEASE, and any other string leaves the current type unchanged.
   */
  public static void setBuildType(String type) {
    if ("DEBUG".equals(type)) {
      buildType = BuildType.DEBUG;
    } else if ("STAGE".equals(type)) {
      buildType = BuildType.STAGE;
    } else if ("QA".equals(type)) {
      buildType = BuildType.QA;
    } else if ("beta".equals(type)) {
      buildType = BuildType.BETA;
    } else if (TextUtils.isEmpty(type)) {
      buildType = BuildType.RELEASE;
    }
  }

  public static BuildType getBuildType() {
    return buildType;
  }

  public static String getFlavor() {
    return "ruby";
  }

  public static boolean isDebug() {
    return buildType == BuildType.DEBUG;
  }

  public static boolean isStage() {
    return buildType == BuildType.STAGE;
  }

  /**
   * Depends only on the flavor string, not on buildType, so setBuildType("beta") does not make
   * this return true.
   */
  public static boolean isBeta() {
    return "ruby".contains("beta");
  }

  public static boolean isRelease() {
    return buildType == BuildType.RELEASE;
  }

  public static boolean isDebugOrStage() {
    return isDebug() || isStage();
  }

  public static boolean isBetaOrRelease() {
    return isBeta() || isRelease();
  }

  /**
   * The context must be non-null, because its package name is read before either condition is
   * tested; the package comparison ignores case.
   */
  public static boolean isInternalBuild(Context context) {
    String packageName = context.getPackageName();

    if (isBetaOrRelease() || packageName.equalsIgnoreCase("com.tornerex.develop")) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isAutomation() {
    return "ruby".equals("automation");
  }

  public static boolean isJewelry() {
    return "ruby".equals("jewelry");
  }

  public static boolean isDollarStart() {
    return "ruby".equals("dollarstart");
  }

  public static boolean isLuxeJoy() {
    return "ruby".equals("luxejoy");
  }

  public enum BuildType {
    DEBUG, STAGE, QA, BETA, RELEASE
  }
}

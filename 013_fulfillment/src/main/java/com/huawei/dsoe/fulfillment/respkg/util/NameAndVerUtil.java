package com.huawei.dsoe.fulfillment.respkg.util;

import org.apache.commons.lang3.StringUtils;

public final class NameAndVerUtil {

 /**
  * split char
  */
 private static final String SPLIT_CHAR = "-";

 /**
  * suffix snapshot
  */
 private static final String SUFFIX_SNAPSHOT = "-SNAPSHOT";

 private NameAndVerUtil() {

 }

 /**
  * join package name and version into the encoded pkg name
  * @param pkgName package ele name
  * @param version package version
  * @return encoded pkg name
  */
 public static String joinNameAndVersion(String pkgName, String version) {
  // Returns "" when either part is null or empty, so getName and getVersion of that result are
  // also "".
  if (StringUtils.isNotEmpty(pkgName) && StringUtils.isNotEmpty(version)) {
   return pkgName + SPLIT_CHAR + version;
  }
  return "";
 }

 /**
  * get package name elem part
  * @param nameAndVer encoded pkg name
  * @return name elem
  */
 public static String getName(String nameAndVer) {
  // The split is at the last "-", so names may contain hyphens but versions may not, except for
  // the -SNAPSHOT suffix. For example, "a-b-1.0-SNAPSHOT" gives the name "a-b".
  String name;
  if (StringUtils.endsWith(nameAndVer, SUFFIX_SNAPSHOT)) {//if snapshot, strip the suffix before splitting off the version
   name = StringUtils.substringBeforeLast(StringUtils.substringBeforeLast(nameAndVer, SUFFIX_SNAPSHOT), SPLIT_CHAR);
  } else {
   name = StringUtils.substringBeforeLast(nameAndVer, SPLIT_CHAR);
  }

  // Input with no "-" is returned whole as the name. Only null input reaches the "" branch.
  return null != name ? name : "";
 }

 /**
  * get version elem
  * @param nameAndVer encoded pkg name
  * @return version elem
  */
 public static String getVersion(String nameAndVer) {
  // For example, "a-b-1.0-SNAPSHOT" gives "1.0-SNAPSHOT" and "a-b-1.0" gives "1.0". Input with no
  // "-" gives "".
  boolean snapshot = StringUtils.endsWith(nameAndVer, SUFFIX_SNAPSHOT);
  String nameWithoutSuffix = snapshot ? StringUtils.substringBeforeLast(nameAndVer, SUFFIX_SNAPSHOT) : nameAndVer;
  String ver = StringUtils.substringAfterLast(nameWithoutSuffix, SPLIT_CHAR);
  if (StringUtils.isBlank(ver)) {
   return "";
  }
  return snapshot ? (ver + SUFFIX_SNAPSHOT) : ver;
 }
}

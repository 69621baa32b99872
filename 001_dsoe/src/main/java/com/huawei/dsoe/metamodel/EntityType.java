/*
 * Common read-only identity of a metamodel type: package, name, description, parent type name and
 * string metadata.
 */
package com.huawei.dsoe.metamodel;

import java.util.Map;

public interface EntityType {

    String getPackageName();

    String getName();

    String getDescription();

    String getDerivedFrom();

    Map<String, String> getMetadata();
}

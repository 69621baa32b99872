/*
 * Marker interface with no methods that groups the instance policy variants.
 */
package com.huawei.dsoe.metamodel;

public interface InstancePolicy {
}

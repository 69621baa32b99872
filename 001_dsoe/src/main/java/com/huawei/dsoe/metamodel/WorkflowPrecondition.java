/*
 * Marker interface with no methods for workflow preconditions.
 */
package com.huawei.dsoe.metamodel;

public interface WorkflowPrecondition {
}

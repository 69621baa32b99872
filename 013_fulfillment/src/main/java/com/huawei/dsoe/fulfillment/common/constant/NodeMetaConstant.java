/*
 * Keys for node resource metadata; RESOURCE_NAME holds "resource_type", the same literal that
 * ServiceImplExtCompare reads for a node's type.
 */
package com.huawei.dsoe.fulfillment.common.constant;

public interface NodeMetaConstant {

    String RESOURCE_NAME = "resource_type";

    String RESOURCE_PACKAGE_VERSION = "resource_version";

    String RESOURCE_PACKAGE_NAME = "resource_package";

    String RESOURCE_ALLOCATE = "resource_allocate";
}

/*
 * Navigates untyped task nodes: the parent, the children filtered by a task-type string, and a
 * property map.
 */
package com.huawei.dsoe.plugincbb.fulfillmentprovider;

import java.util.List;
import java.util.Map;

public interface ITaskNodeUtil {
    Object getParent(Object node);

    List<Object> getChildren(Object node, String taskType);
    
    Map<String, Object> getProperty(Object node);
}

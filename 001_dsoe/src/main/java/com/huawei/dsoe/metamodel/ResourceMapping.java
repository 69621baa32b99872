/*
 * Resource mapping with a switch path list, index maps either overall or for a given substate, and
 * a deletion policy string.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;
import java.util.Map;

public interface ResourceMapping {

    List<Object> getSwitchPath();

    Map<String, String> getResourceIdx();

    Map<String, String> getResourceIdx(String substate);

    String getDeletionPolicy();
}

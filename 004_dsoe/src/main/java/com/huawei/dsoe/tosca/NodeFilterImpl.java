/*
 * Holds the parsed primary_key template of a node filter, set by NodeFilterParser and read through
 * NodeFilter.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.NodeFilter;

public class NodeFilterImpl implements NodeFilter {
    private JsonPlusFunctionTpl primaryKey;

    @Override
    public JsonPlusFunctionTpl getPrimaryKey() {
        return this.primaryKey;
    }

    public void setPrimaryKey(final JsonPlusFunctionTpl primaryKey) {
        this.primaryKey = primaryKey;
    }
}

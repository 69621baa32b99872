/*
 * Lists the services that can be removed after a service implementation is deleted. Each refer
 * node in the deleted implementation names a referenced service, whose reference count is read
 * from the box store, and the services whose count is zero are returned by ID.
 */
package com.huawei.dsoe.refer;

import com.huawei.dsoe.box.BoxForFulfillDao;
import com.huawei.dsoe.box.ReferCount;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;

import java.util.ArrayList;
import java.util.List;

public class ReferDeleteTrigger {
    private final BoxForFulfillDao boxDao;
    
    public List<String> findServiceNeedDel(ServiceImplementation deletedImpl) {
        List<String> idList = new ArrayList<>();
        // A null implementation or a null node map yields an empty list, never null.
        if (deletedImpl == null || deletedImpl.getNodes() == null) {
            return idList;
        }
        for (NodeInstance eachNode : deletedImpl.getNodes().values()) {
            if (!ReferKeywords.DSOE_NODES_REFER.equals(eachNode.getType()) 
                    || !ReferKeywords.DSOE_INTERNAL_PKG.equals(eachNode.getPackageName())) {
                continue;
            }
            // Null when the node's properties lack a valid referId, referRole or referKey, or when
            // the store returns no count; such nodes are skipped.
            ReferCount rc = readReferCount(eachNode.getProperties());
            if (rc == null) {
                continue;
            }
            if (rc.getCount() == 0) {
                idList.add(rc.getServiceID());
            }
        }
        return idList;
    }
    
    private ReferCount readReferCount(Object referNodeProp) {
        ReferNodeFinal rn = ReferNodeFinal.convert(referNodeProp);
        if (rn == null) {
            return null;
        }
        return boxDao.readReferCount(rn.getReferId(), rn.getReferRole(), rn.getReferKey());
    }

    public ReferDeleteTrigger(BoxForFulfillDao boxDao) {
        this.boxDao = boxDao;
    }

}

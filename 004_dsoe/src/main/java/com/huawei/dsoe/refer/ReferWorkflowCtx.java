/*
 * Workflow drafting context that looks through refer nodes. Looking up a refer node instead
 * returns the root node of the referenced service's current fulfilled implementation, after
 * merging that implementation's nodes and navigation into this context. Other nodes are returned
 * unchanged.
 */
package com.huawei.dsoe.refer;

import com.huawei.dsoe.box.BoxForDraftingDao;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.workflowdrafting.DrafterWorkflowCtx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferWorkflowCtx extends DrafterWorkflowCtx {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReferWorkflowCtx.class);
    protected final BoxForDraftingDao boxDao;
    /**
     * Counts the referenced implementations merged in. Each lookup that resolves a refer node adds
     * one, even when it is the same reference again.
     */
    protected int otherTrees;
    
    public ReferWorkflowCtx(MetaModelLoader loader, ServiceImplementation impl, BoxForDraftingDao boxDao) {
        super(loader, impl);
        this.boxDao = boxDao;
    }

    @Override
    public NodeInstance getNodeInstance(String nodeId) {
        NodeInstance ins = super.getNodeInstance(nodeId);
        if (ins == null || !ReferKeywords.DSOE_NODES_REFER.equals(ins.getType()) 
                || !ReferKeywords.DSOE_INTERNAL_PKG.equals(ins.getPackageName())) {
            return ins;
        }
        ReferNodeFinal rn = ReferNodeFinal.convert(ins.getProperties());
        if (rn == null) {
            LOGGER.warn("properties of refer node {} is wrong.", nodeId);
            return ins;
        }
        return readReferencedService(rn);
    }

    private NodeInstance readReferencedService(ReferNodeFinal rn) {
        String implId = boxDao.getCurrImplOfService(rn.getReferId());
        // Null when the referenced service has no current implementation or that implementation
        // cannot be loaded, so callers get null for a refer node that does not resolve.
        if (implId == null) {
            return null;
        }
        
        ServiceImplementation impl = boxDao.getFulfillImplById(implId);
        if (impl == null) {
            return null;
        }
        
        otherTrees++;
        getNodes().putAll(impl.getNodes());
        buildNavigation(impl);
        return impl.getNodeInstance(impl.getRootNode());
    }
    
    public int getOtherTrees() {
        return otherTrees;
    }
}

/*
 * Static helpers for batch recovery that walk service structures. One searches the catalog's node
 * type decompositions; the others copy an implementation record or flatten nested service complete
 * models. They share no state.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.util;

import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.InstancePolicySpecial;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public final class BatchRecoverUtil
{
    private BatchRecoverUtil()
    {
        
    }
    
    /**
     * Walks breadth-first from the service's own node type through the catalog, within one
     * package. Every template whose instance policy is MANUAL pushes its type, and every template
     * type with its own decomposition is queued for a later pass. The stack pops in reverse order
     * of discovery: root templates A (MANUAL) and B, with B containing C (MANUAL), push A then C,
     * so C pops first. A type found twice is pushed twice, and a missing root decomposition gives
     * an empty stack.
     */
    public static Stack<String> buildMemberType(ServiceInfo serviceInfo)
    {
        Stack<String> memberTypes = new Stack<>();
        
        String packageName = ServiceTypeParser.buildPackageName(serviceInfo);
        NodeTypeDecompose rootDecompose =
            IESCatalogLoaderUnite.getInstance().getNodeTypeDecompose(packageName, serviceInfo.getNodeType());
        
        Deque<NodeTypeDecompose> decomposes = new ArrayDeque<>();
        
        if (rootDecompose != null)
        {
            decomposes.addLast(rootDecompose);
        }
        
        while (!decomposes.isEmpty())
        {
            NodeTypeDecompose decompose = decomposes.removeFirst();
            
            Map<String, NodeTemplate> templateMap = decompose.getNodeTemplates();
            if (MapUtils.isNotEmpty(templateMap))
            {
                for (Map.Entry<String, NodeTemplate> entry : templateMap.entrySet())
                {
                    NodeTemplate subTemplate = entry.getValue();
                    
                    if (InstancePolicySpecial.MANUAL.equals(subTemplate.getInstancePolicy()))
                    {
                        memberTypes.push(subTemplate.getType());
                    }
                    
                    NodeTypeDecompose subCompose = IESCatalogLoaderUnite.getInstance()
                        .getNodeTypeDecompose(packageName, subTemplate.getType());
                    if (subCompose != null)
                    {
                        decomposes.addLast(subCompose);
                    }
                }
            }
        }
        
        return memberTypes;
    }
    
    /**
     * Copies each field set here from oldImplInfo except the ID, which comes from serviceInfo's
     * implementation ID.
     */
    public static ImplInfo copyImplInfo(ServiceInfo serviceInfo, ImplInfo oldImplInfo)
    {
        ImplInfo newImplInfo = new ImplInfo();
        newImplInfo.setFulfillmentImpl(oldImplInfo.getFulfillmentImpl());
        newImplInfo.setDraftingImpl(oldImplInfo.getDraftingImpl());
        newImplInfo.setId(serviceInfo.getImplID());
        newImplInfo.setServiceID(oldImplInfo.getServiceID());
        newImplInfo.setRootServiceID(oldImplInfo.getRootServiceID());
        newImplInfo.setWorkPlan(oldImplInfo.getWorkPlan());
        newImplInfo.setWorkflowImpl(oldImplInfo.getWorkflowImpl());
        return newImplInfo;
    }
    
    /**
     * Appends all descendants depth-first in pre-order, but not the starting model itself. For
     * example, members [A, B], where A has member [A1], yield A, A1, B. The caller supplies the
     * target list and owns it.
     */
    public static void collectMemberServiceCompleteModels(ServiceCompleteModel serviceCompleteModel,
        List<ServiceCompleteModel> memberServiceCompleteModels)
    {
        if (CollectionUtils.isEmpty(serviceCompleteModel.getMemberServiceCompletes()))
        {
            return;
        }
        
        for (ServiceCompleteModel memberServiceCompleteModel : serviceCompleteModel.getMemberServiceCompletes())
        {
            memberServiceCompleteModels.add(memberServiceCompleteModel);
            collectMemberServiceCompleteModels(memberServiceCompleteModel, memberServiceCompleteModels);
        }
    }
}

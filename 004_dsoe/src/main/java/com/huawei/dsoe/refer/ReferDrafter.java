/*
 * Drafts, breadth-first, every service that a manually requested service refers to directly or
 * indirectly, and returns them in dependency order. A queue holds drafted services whose refer
 * nodes still need resolving. Each refer node carrying ReferNodeTemp properties is resolved to a
 * service already drafted in this run, a member already in the container, or a newly drafted
 * provider, and its properties are then rewritten to a role, key and ID map. The GraphTopoSorter
 * records the dependency edges and also serves as the set of services drafted so far. containerId
 * and customizedParam are read during drafting, so they should be set first.
 */
package com.huawei.dsoe.refer;

import com.huawei.dsoe.algorithm.GraphTopoSorter;
import com.huawei.dsoe.box.BoxForDraftingDao;
import com.huawei.dsoe.box.MemberServiceDrafterRet;
import com.huawei.dsoe.box.ReferCount;
import com.huawei.dsoe.drafting.DrafterTree;
import com.huawei.dsoe.drafting.NodeIdGenerator;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferDrafter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReferDrafter.class);
    private final MetaModelLoader modelLoader;
    private final NodeIdGenerator idGenerator;
    private final BoxForDraftingDao boxDao;
    private String containerId;
    private Map<String, Object> customizedParam;
    
    /**
     * initialize the object
     */
    public ReferDrafter(MetaModelLoader loader, BoxForDraftingDao boxDao, NodeIdGenerator generator) {
        this.modelLoader = loader;
        this.idGenerator = generator;
        this.boxDao = boxDao;
    }
    
    /**
     * drafting all the services that the 'manual' depends on, directly or indirectly.
     */
    public List<MemberServiceDrafterRet> draftingAllProvider(MemberServiceDrafterRet manual)
            throws ScriptExecuteException {
        GraphTopoSorter<MemberServiceDrafterRet> sorter = new GraphTopoSorter<>();
        Queue<MemberServiceDrafterRet> tasks = new LinkedList<>();
        sorter.addNode(manual);
        tasks.add(manual);
        // The order of lookup matters: a service drafted earlier in this run is preferred, so two
        // refer nodes with the same role and key share one provider instead of drafting it twice.
        while (!tasks.isEmpty()) {
            MemberServiceDrafterRet task = tasks.poll();
            ServiceImplementation impl = task.getImpl();
            for (Map.Entry<String, NodeInstance> entry : impl.getNodes().entrySet()) {
                NodeInstance referNode = entry.getValue();
                Object temp = referNode.getProperties();
                // Only nodes rewritten by ReferPolicy carry ReferNodeTemp. Once amended, their
                // properties become a map, so each refer node is resolved once.
                if (!(temp instanceof ReferNodeTemp)) {
                    continue;
                }
                
                ReferNodeTemp rnp = (ReferNodeTemp) temp;
                MemberServiceDrafterRet drafted = foundDrafted(sorter, rnp.getReferRole(), rnp.getReferKey());
                if (drafted != null) {
                    sorter.addDepend(task, drafted);
                    amendReferNode(referNode, rnp, drafted.getId());
                    continue;
                }
                
                // An existing member is reused but gets no dependency edge, since it is not
                // drafted here. A member that is not working still has its ID recorded, but the
                // task is marked in error.
                ReferCount created = boxDao.getMemberByKey(containerId, rnp.getReferRole(), rnp.getReferKey());
                if (created != null) {
                    amendReferNode(referNode, rnp, created.getServiceID());
                    if (!created.isWorking()) {
                        task.reportError(entry.getKey(), "Referenced service is being created or being deleted.");
                    }
                    continue;
                }
                
                MemberServiceDrafterRet provider = draftingOneProvider(rnp);
                amendReferNode(referNode, rnp, provider.getId());
                sorter.addDepend(task, provider);
                // A provider that failed to draft stays in the sorter, and so in the result, but
                // its own refer nodes are not explored.
                if (provider.getErrors() == null) {
                    tasks.add(provider);
                }
            }
        }
        
        return sortAndMarkError(sorter);
    }

    /**
     * Returns false as soon as any member carries errors, including the cyclic dependency errors
     * added by sortAndMarkError; an empty list counts as success.
     */
    public boolean isSuccess(List<MemberServiceDrafterRet> memberList) {
        for (MemberServiceDrafterRet mem : memberList) {
            if (mem.getErrors() != null) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Drafts the referenced type under a fresh member ID. The nickname and primary key are set
     * from the role and key, so foundDrafted can match later refer nodes against it.
     */
    private MemberServiceDrafterRet draftingOneProvider(ReferNodeTemp rnp) 
            throws ScriptExecuteException {
        DrafterTree blackDrafter = new DrafterTree(modelLoader, idGenerator);
        blackDrafter.setParameters(customizedParam);
        String newMemberId = idGenerator.nextId();
        blackDrafter.drafting(rnp.getPackageName(), rnp.getType(), rnp.getProperties(), newMemberId);
        
        MemberServiceDrafterRet ret = new MemberServiceDrafterRet();
        ret.setNickName(rnp.getReferRole());
        ret.setPrimaryKey(rnp.getReferKey());
        ret.setPackageName(rnp.getPackageName());
        ret.setType(rnp.getType());
        ret.setInputs(rnp.getProperties());
        ret.setImpl(blackDrafter.getServiceImplementation());
        ret.setErrors(blackDrafter.getAllErrors());
        if (blackDrafter.getAllErrors() != null) {
            LOGGER.error("Drafting {} {} failed, key is {} : {}", rnp.getPackageName(), rnp.getType(), 
                    rnp.getReferKey(), blackDrafter.getAllErrors());
        }
        return ret;
    }
    
    private MemberServiceDrafterRet foundDrafted(
            GraphTopoSorter<MemberServiceDrafterRet> sorter, String nickname, Object key) {
        Iterator<MemberServiceDrafterRet> it = sorter.iterator();
        while (it.hasNext()) {
            MemberServiceDrafterRet drafted = it.next();
            // A match needs both an equal role and an equal key. Objects.equals compares keys of
            // any type, e.g. Integer 5 matches another Integer 5 but not the string "5".
            if (StringUtils.equals(nickname, drafted.getNickName()) 
                    && Objects.equals(key, drafted.getPrimaryKey())) {
                return drafted;
            }
        }
        return null;
    }
    
    private void amendReferNode(NodeInstance rn, ReferNodeTemp rnp, String referId) {
        // This map is the shape ReferNodeFinal.convert reads later; referId is the provider's
        // service ID.
        Map<String, Object> propMap = new HashMap<>();
        propMap.put(ReferKeywords.REFER_ROLE, rnp.getReferRole());
        propMap.put(ReferKeywords.REFER_KEY, rnp.getReferKey());
        propMap.put(ReferKeywords.REFER_ID, referId);
        rn.setProperties(propMap);
    }
    
    private List<MemberServiceDrafterRet> sortAndMarkError(
            GraphTopoSorter<MemberServiceDrafterRet> sorter) {
        // Whatever the sorter still yields after sortReverse is treated as part of a cycle. Each
        // such service gets an error and is appended after the sorted ones, so no drafted service
        // is dropped from the result.
        List<MemberServiceDrafterRet> sorted = sorter.sortReverse();
        Iterator<MemberServiceDrafterRet> it = sorter.iterator();
        while (it.hasNext()) {
            MemberServiceDrafterRet cyclic = it.next();
            cyclic.reportError(cyclic.getId(), "There are cyclic dependencies between services.");
            sorted.add(cyclic);
        }
        return sorted;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public void setCustomizedParam(Map<String, Object> customizedParam) {
        this.customizedParam = customizedParam;
    }
}

/*
 * Drafts a tree of box requests level by level. readOldData gives every request an id: it looks up
 * existing members through WhiteBoxDao by parent id, nickname and primary key and attaches their
 * stored implementation, and it generates ids for new members. draftingTree then walks the tree
 * breadth-first, using those ids and old implementations; for each node it drafts the node's own
 * implementation with DrafterTree and computes each member's properties before queueing the
 * members. Problems go into one shared errors field, and the walk stops once it is non-null.
 * boxType and boxDecompose carry the looked-up box type from findBoxType into findMemberTemplate.
 */
package com.huawei.dsoe.drafting.whitebox;

import com.huawei.dsoe.box.ManualNodeCalculator;
import com.huawei.dsoe.box.MemberServiceDrafter;
import com.huawei.dsoe.drafting.DrafterTree;
import com.huawei.dsoe.drafting.NodeIdGenerator;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.InstancePolicySpecial;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrafterWhiteTree {
    private static final Logger LOGGER = LoggerFactory.getLogger(DrafterWhiteTree.class);

    private final MetaModelLoader modelLoader;
    /**
     * Holds a message String, a map keyed by member id or package name, or whatever DrafterTree
     * reports; blackBoxDrafting overwrites it on each call, including with null.
     */
    private Object errors;
    private NodeType boxType;
    private NodeTypeDecompose boxDecompose;
    private final WhiteBoxDao boxDao;
    /**
     * One generator is shared by genIDbyPrimaryKey and every DrafterTree built here, so all ids
     * for the tree come from the same source.
     */
    private final NodeIdGenerator idGenerator = new NodeIdGenerator();
    private Map<String, Object> customizedParam;

    public DrafterWhiteTree(MetaModelLoader modelLoader, WhiteBoxDao boxDao) {
        this.modelLoader = modelLoader;
        this.boxDao = boxDao;
    }

    /**
     * 扫描请求，读取请求里的瞬时对象，更新实例id
     *
     * @param treeReq 待编排的请求
     *
     */
    public void readOldData(DrafterWhiteTreeData treeReq) {
        // A root without an id is new and gets its id from its primary key or the generator;
        // otherwise its stored implementation is loaded as the old value.
        if (treeReq.getId() == null) {
            treeReq.setId(genIDbyPrimaryKey(treeReq));
        } else {
            treeReq.setOldImpl(boxDao.getImpl(treeReq.getId()));
        }
        if (treeReq.getMembers() == null) {
            return;
        }
        addOldMember(treeReq);
    }

    private void addOldMember(DrafterWhiteTreeData treeReq) {
        // Breadth-first over all descendants. Each member's parentId is already set when it is
        // polled, because setId on its parent copies the parent's id into its direct members.
        Queue<DrafterWhiteTreeData> reqQueue = new LinkedList<>(treeReq.getMembers());
        while (!reqQueue.isEmpty()) {
            DrafterWhiteTreeData memberData = reqQueue.poll();
            String memberID = boxDao.getMemberByKey(
                    memberData.getParentId(), memberData.getNickname(), memberData.getPrimaryKey());
            // A hit means the member already exists, so its stored id and implementation are
            // reused; a miss makes it a new member with a fresh id.
            if (memberID != null) {
                memberData.setId(memberID);
                memberData.setOldImpl(boxDao.getImpl(memberID));
            } else {
                memberData.setId(genIDbyPrimaryKey(memberData));
            }
            if (memberData.getMembers() != null) {
                // Children are queued only after setId above, so they already carry this member's
                // id as their parentId.
                reqQueue.addAll(memberData.getMembers());
            }
        }
    }

    /**
     * A String key that UUIDUtils.validate accepts is used verbatim as the id; a null key, a
     * non-UUID string such as "port-1", or a non-String such as Integer 5 gets a generated id
     * instead.
     */
    private String genIDbyPrimaryKey(DrafterWhiteTreeData treeReq) {
        Object primaryKey = treeReq.getPrimaryKey();
        if (Objects.isNull(primaryKey)) {
            return idGenerator.nextId();
        }
        if (primaryKey instanceof String && UUIDUtils.validate((String) primaryKey)) {
            return (String) primaryKey;
        }
        return idGenerator.nextId();
    }

    /**
     * 编排树形结构的实例定义态，自动推算成员的参数
     *
     * @param treeReq        待编排的请求
     * @throws ScriptExecuteException 脚本执行出错
     */
    public void draftingTree(DrafterWhiteTreeData treeReq) throws ScriptExecuteException {
        Queue<DrafterWhiteTreeData> reqQueue = new LinkedList<>();
        reqQueue.add(treeReq);
        // The loop ends at the first recorded error or when the queue is empty.
        while (errors == null && !reqQueue.isEmpty()) {
            DrafterWhiteTreeData eachReq = reqQueue.poll();
            // blackBoxDrafting replaces errors with this node's drafting result, so the check
            // below tests this node only.
            ServiceImplementation impl = blackBoxDrafting(eachReq);
            eachReq.setImpl(impl);
            if (errors != null) {
                return;
            }
            if (eachReq.getMembers() != null) {
                // Member properties are computed here, using the impl set just above, before the
                // members are queued; each member is therefore drafted later with calculated
                // inputs.
                genPropertiesOfMembers(eachReq);
                reqQueue.addAll(eachReq.getMembers());
            }
        }

    }

    /**
     * 根据黑盒params,input和实例旧值，生成所有成员params
     *
     * @param req 黑盒请求
     * @throws ScriptExecuteException 脚本执行出错
     */
    public void genPropertiesOfMembers(DrafterWhiteTreeData req)
            throws ScriptExecuteException {
        // Null or memberless requests leave errors untouched.
        if (req == null || req.getMembers() == null || req.getMembers().isEmpty()) {
            return;
        }
        // findBoxType must run before the loop, because it sets the boxType and boxDecompose that
        // findMemberTemplate reads; a false result has already set errors.
        if (!findBoxType(req.getPackageName(), req.getTypename())) {
            return;
        }
        // 成员的模板作为指导，计算数组成员的params
        for (DrafterWhiteTreeData memberReq : req.getMembers()) {
            // A failing member records its error but the loop goes on, and a later failing member
            // replaces the earlier error map.
            calcOneMemberReq(req, memberReq);
        }
    }

    private void calcOneMemberReq(DrafterWhiteTreeData req, DrafterWhiteTreeData memberReq)
            throws ScriptExecuteException {
        // An unknown or non-manual nickname has already set errors here, and this member keeps its
        // own inputs.
        NodeTemplate memberTemplate = findMemberTemplate(memberReq.getNickname());
        if (memberTemplate == null) {
            return;
        }

        ManualNodeCalculator calc = new ManualNodeCalculator();
        calc.setMemberOldData(MemberServiceDrafter.propertiesOfRootNode(memberReq.getOldImpl()));
        // When drafting produced no implementation, the calculator's box implementation is left
        // unset.
        if (req.getImpl() != null) {
            calc.setBoxImpl(req.getImpl());
        }
        calc.setBoxInputs(req.getProperties());
        Map<String, Object> valueOfMember = calc.applyManualNodeTpl(memberTemplate, memberReq.getProperties());
        if (calc.getErrors() != null) {
            // Errors are keyed by the member's id, for example {memberId: calcErrors}, replacing
            // whatever errors held.
            Map<String, Object> service2error = new HashMap<>();
            service2error.put(memberReq.getId(), calc.getErrors());
            errors = service2error;
        } else {
            // On success the computed values replace the member's inputs entirely.
            memberReq.setProperties(valueOfMember);
        }
    }

    /**
     * Returns true only when both the node type and its decomposition load; every false return has
     * set errors.
     */
    private boolean findBoxType(String packageName, String typename) {
        try {
            boxType = modelLoader.loadNodeType(packageName, typename);
            if (boxType == null) {
                errors = String.format(Locale.ENGLISH, "node type %s is not defined in %s.", typename, packageName);
                return false;
            }
            boxDecompose = modelLoader.getNodeTypeDecompose(packageName, typename);
            if (boxDecompose == null) {
                // Retries the decomposition lookup under the package name the loaded type reports,
                // which may differ from the requested package.
                boxDecompose = modelLoader.getNodeTypeDecompose(boxType.getPackageName(), typename);
            }
            if (boxDecompose != null) {
                return true;
            }
            errors = String.format(Locale.ENGLISH, "no topology template is defined for node type %s.", typename);
            return false;
        } catch (MetaModelParseException modelErr) {
            LOGGER.error("load box type failed.", modelErr);
            Map<String, Object> temp = new HashMap<>();
            // Parse errors are keyed by the package whose model failed to parse.
            temp.put(modelErr.getPackageName(), modelErr.getErrors());
            errors = temp;
            return false;
        }
    }

    /**
     * A null result always comes with errors set.
     */
    private NodeTemplate findMemberTemplate(String nickname) {
        if (boxDecompose == null || boxDecompose.getNodeTemplates() == null) {
            errors = String.format(Locale.ENGLISH, "no member is defined in %s.", boxType.getName());
            return null;
        }
        NodeTemplate memberTemplate = boxDecompose.getNodeTemplates().get(nickname);
        if (memberTemplate == null) {
            errors = String.format(Locale.ENGLISH, "member %s is not defined in %s.", nickname, boxType.getName());
            return null;
        }
        // Only members whose instance policy is MANUAL are calculated; any other policy is an
        // error.
        if (memberTemplate.getInstancePolicy() != InstancePolicySpecial.MANUAL) {
            errors = String.format(Locale.ENGLISH, "member %s of %s is not manual.", nickname, boxType.getName());
            return null;
        }
        return memberTemplate;
    }

    /**
     * 根据输入和旧值编排黑盒实例
     *
     * @param req 黑盒实例
     * @return 黑盒实例的实现
     * @throws ScriptExecuteException 脚本执行出错
     */
    public ServiceImplementation blackBoxDrafting(DrafterWhiteTreeData req) throws ScriptExecuteException {
        // A fresh DrafterTree per request shares the id generator and customized parameters, and
        // drafts under the id already assigned to the request.
        DrafterTree drafterTree = new DrafterTree(modelLoader, idGenerator);
        drafterTree.setOldImplement(req.getOldImpl());
        drafterTree.setParameters(customizedParam);
        drafterTree.drafting(req.getPackageName(), req.getTypename(), req.getProperties(), req.getId());
        // Null here means the drafting succeeded, and it clears any earlier value.
        errors = drafterTree.getAllErrors();
        return drafterTree.getServiceImplementation();
    }

    public Object getErrors() {
        return errors;
    }

    public Map<String, Object> getCustomizedParam() {
        return customizedParam;
    }

    public void setCustomizedParam(Map<String, Object> customizedParam) {
        this.customizedParam = customizedParam;
    }
}

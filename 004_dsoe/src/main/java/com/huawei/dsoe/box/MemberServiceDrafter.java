/*
 * Adds or updates a manual member of a box container and drafts the member's implementation. Each
 * public entry point first reads the container's current fulfilled implementation for its package
 * and type, then finds the member template by type or by role nickname. Both then share one path:
 * load the old member when updating, evaluate the template over the inputs, choose a member id and
 * primary key, check the key against existing members, and draft the member tree. Per-call state
 * lives in fields shared across calls on one instance. A failure sets errors and returns null.
 */
package com.huawei.dsoe.box;

import com.huawei.dsoe.drafting.DrafterTree;
import com.huawei.dsoe.drafting.NodeIdGenerator;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.InstancePolicySpecial;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemberServiceDrafter {
    private static final Logger LOGGER = LoggerFactory.getLogger(MemberServiceDrafter.class);
    private final MetaModelLoader modelLoader;
    private final BoxForDraftingDao boxDao;
    private final NodeIdGenerator idGenerator;

    /**
     * These parameters are passed to DrafterTree.setParameters for every drafting run.
     */
    private Map<String, Object> customizedParam;
    private ServiceImplementation container;
    private String packageName;
    private String boxType;
    private NodeTemplate manualTpl;
    private String oldMemberImplId;
    private ServiceImplementation oldMember;
    /**
     * Holds a message string, a map of package to parse errors, or the calculator's errors,
     * depending on which step failed.
     */
    private Object errors;

    public MemberServiceDrafter(MetaModelLoader modelLoader, BoxForDraftingDao boxDao, NodeIdGenerator idGenerator) {
        this.modelLoader = modelLoader;
        this.boxDao = boxDao;
        this.idGenerator = idGenerator;
    }

    public void setCustomizedParam(Map<String, Object> customizedParam) {
        this.customizedParam = customizedParam;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * 为箱子容器增加/更新服务成员设定
     * @param containerId 箱子容器id
     * @param typeOfMember 成员类型
     * @param oldMemberId 原成员id
     * @param newMemberId 新增或更新成员时, 指定的成员新id
     * @param inputs 新成员参数
     * @return MemberServiceDrafterRet
     * @throws ScriptExecuteException 异常
     */
    public MemberServiceDrafterRet drafterMemberByType(String containerId, String typeOfMember,
        String oldMemberId, String newMemberId, Map<String, Object> inputs) throws ScriptExecuteException {
        // Clearing errors here keeps a previous call's failure from showing up in this call.
        this.errors = null;
        if (!this.readContainer(containerId)) {
            return null;
        }
        // readContainer must run first, because it sets packageName and boxType, which the
        // template lookup uses.
        this.manualTpl = this.readManualTemplate(typeOfMember, true);
        if (this.manualTpl == null) {
            return null;
        }
        return this.implDrafterMember(containerId, oldMemberId, newMemberId, inputs);
    }

    /**
     * 为箱子容器增加/更新服务成员设定
     * @param containerId 箱子容器id
     * @param nickNameOfMember 成员在箱子中的角色别名
     * @param oldMemberId 原成员id
     * @param newMemberId 新增或更新成员时，指定的成员新id
     * @param inputs 新成员参数
     * @return MemberServiceDrafterRet
     * @throws ScriptExecuteException 异常
     */
    public MemberServiceDrafterRet drafterMemberByRole(String containerId, String nickNameOfMember,
        String oldMemberId, String newMemberId, Map<String, Object> inputs) throws ScriptExecuteException {
        this.errors = null;
        if (!this.readContainer(containerId)) {
            return null;
        }
        this.manualTpl = this.readManualTemplate(nickNameOfMember, false);
        if (this.manualTpl == null) {
            return null;
        }
        return this.implDrafterMember(containerId, oldMemberId, newMemberId, inputs);
    }

    private MemberServiceDrafterRet implDrafterMember(String containerId, String oldMemberId, String newMemberId,
        Map<String, Object> inputs) throws ScriptExecuteException {
        if (!this.readMember(oldMemberId)) {
            return null;
        }

        ManualNodeCalculator manualCal = new ManualNodeCalculator();
        manualCal.setBoxImpl(this.container);
        // The old member's root properties become what getOldProperty returns to template
        // functions; for a new member this is null.
        manualCal.setMemberOldData(MemberServiceDrafter.propertiesOfRootNode(this.oldMember));
        inputs = manualCal.applyManualNodeTpl(this.manualTpl, inputs);
        // A calculation error stops the call before any member id is chosen or generated.
        if (manualCal.getErrors() != null) {
            this.errors = manualCal.getErrors();
            return null;
        }

        // Id choice: an update keeps oldMemberId; otherwise the given newMemberId is used, and
        // failing that a generated one. Example: old null, new "m1" gives "m1".
        String newMemId = (oldMemberId != null) ? oldMemberId :
            (newMemberId != null) ? newMemberId : this.idGenerator.nextId();
        // When the template defines no primary key, the member id itself serves as the key.
        Object primaryKey = ManualNodeCalculator.findPrimaryKey(this.manualTpl, inputs, newMemId);
        if (!this.checkPrimaryKey(containerId, oldMemberId, this.manualTpl.getNickName(), primaryKey)) {
            return null;
        }

        MemberServiceDrafterRet ret = new MemberServiceDrafterRet();
        ret.setPackageName(this.packageName);
        ret.setType(this.manualTpl.getType());
        ret.setNickName(this.manualTpl.getNickName());
        ret.setPrimaryKey(primaryKey);
        ret.setInputs(inputs);
        ret.setImplIdBeforeModify(this.oldMemberImplId);
        // Drafting problems are stored in ret rather than in errors, so ret is returned even when
        // drafting reports errors.
        this.blackBoxDrafting(ret, newMemId);
        return ret;
    }

    private boolean readContainer(String containerId) {
        // The container must have a current implementation id and a fulfilled implementation for
        // that id; otherwise a "doesn't exist" error is set.
        String implId = this.boxDao.getCurrImplOfService(containerId);
        this.container = (implId != null) ? this.boxDao.getFulfillImplById(implId) : null;
        if (this.container == null) {
            this.errors = String.format(Locale.ENGLISH, "container service %s doesn't exist.", containerId);
            return false;
        }
        NodeInstance root = this.container.getNodeInstance(this.container.getRootNode());
        if (root == null) {
            this.errors = String.format(Locale.ENGLISH, "service implementation of container %s is wrong.", containerId);
            return false;
        }
        // The package and type of the container's root node select the node type whose member
        // templates are searched.
        this.packageName = root.getPackageName();
        this.boxType = root.getType();
        return true;
    }

    private boolean readMember(String memberId) {
        // Both fields are cleared first so that a member from a previous call is never reused. A
        // null id means a member is being added.
        this.oldMember = null;
        this.oldMemberImplId = null;
        if (memberId == null) {
            return true;
        }

        this.oldMemberImplId = this.boxDao.getCurrImplOfService(memberId);
        if (this.oldMemberImplId != null) {
            // The old member is read from drafting implementations, while the container is read
            // from fulfilled ones.
            this.oldMember = this.boxDao.getDraftingImplById(this.oldMemberImplId);
        }
        if (this.oldMember == null) {
            this.errors = String.format(Locale.ENGLISH, "member service %s doesn't exist.", memberId);
            return false;
        }
        return true;
    }

    private NodeTemplate readManualTemplate(String nickName, boolean isType) {
        try {
            // The box type must exist in the container's package before its member decomposition
            // is looked up.
            NodeType boxNodeType = this.modelLoader.loadNodeType(this.packageName, this.boxType);
            if (boxNodeType == null) {
                this.errors = String.format(Locale.ENGLISH, "node type %s is not defined in %s.", this.boxType, this.packageName);
                return null;
            }

            NodeTypeDecompose typeDecompose = this.modelLoader.getNodeTypeDecompose(this.packageName, this.boxType);
            if (typeDecompose == null) {
                // 如果输入的servicepackage没有box中成员的定义, 则使用元模型的成员定义
                typeDecompose = this.modelLoader.getNodeTypeDecompose(boxNodeType.getPackageName(), this.boxType);
            }
            if (typeDecompose == null || typeDecompose.getNodeTemplates() == null) {
                this.errors = String.format(Locale.ENGLISH, "no member is defined for node type %s.", this.boxType);
                return null;
            }

            // By type, the first template whose type matches is taken, in map iteration order; by
            // role, the nickname is the map key.
            NodeTemplate nodeTemplate = isType ?
                this.findNodeTplByType(typeDecompose.getNodeTemplates(), nickName) :
                typeDecompose.getNodeTemplates().get(nickName);
            if (nodeTemplate == null) {
                this.errors = String.format(Locale.ENGLISH, "member %s is not defined for node type %s.", nickName, this.boxType);
                return null;
            }
            // Only templates whose instance policy is MANUAL can be drafted through this class.
            if (nodeTemplate.getInstancePolicy() != InstancePolicySpecial.MANUAL) {
                this.errors = String.format(Locale.ENGLISH, "member %s is not defined as manual for node type %s.", nickName, this.boxType);
                return null;
            }
            return nodeTemplate;
        } catch (MetaModelParseException modelErr) {
            // Parse errors are keyed by the failing package's name, so callers can tell which
            // package is at fault.
            LOGGER.error("load service package failed.", modelErr.getErrors());
            Map<String, Object> temp = new HashMap<>();
            temp.put(modelErr.getPackageName(), modelErr.getErrors());
            this.errors = temp;
            return null;
        }
    }

    private NodeTemplate findNodeTplByType(Map<String, NodeTemplate> nodeTemplates, String typeName) {
        if (typeName == null) {
            return null;
        }
        for (NodeTemplate tpl : nodeTemplates.values()) {
            if (typeName.equals(tpl.getType())) {
                return tpl;
            }
        }
        return null;
    }

    /**
     * Returns null when the implementation or its root node is missing, as for a new member.
     */
    public static Object propertiesOfRootNode(ServiceImplementation nodeImpl) {
        if (nodeImpl != null) {
            NodeInstance root = nodeImpl.getNodeInstance(nodeImpl.getRootNode());
            if (root != null) {
                return root.getProperties();
            }
        }
        return null;
    }

    /**
     * When adding, any existing member with the same role and key is a conflict. When updating,
     * the key must still map to the same member. Example: updating S1 to a key owned by S2, or to
     * an unused key, is refused.
     */
    private boolean checkPrimaryKey(String containerId, String oldMemberId, String nickName, Object primaryKey) {
        ReferCount memberInfo = this.boxDao.getMemberByKey(containerId, nickName, primaryKey);
        if (oldMemberId == null) {
            if (memberInfo != null) {
                this.errors = String.format(Locale.ENGLISH, "primary key %s[%s] conflict to %s.",
                    nickName, primaryKey.toString(), memberInfo.getServiceID());
                return false;
            }
        } else if (memberInfo == null || !oldMemberId.equals(memberInfo.getServiceID())) {
            this.errors = String.format(Locale.ENGLISH, "can't change primary key to %s[%s].",
                nickName, primaryKey.toString());
            return false;
        }
        return true;
    }

    /**
     * The member type is drafted with the evaluated inputs under the chosen member id, and the old
     * implementation is passed in when updating.
     */
    private void blackBoxDrafting(MemberServiceDrafterRet ret, String memerServiceId) throws ScriptExecuteException {
        DrafterTree drafterTree = new DrafterTree(this.modelLoader, this.idGenerator);
        drafterTree.setParameters(this.customizedParam);
        drafterTree.setOldImplement(this.oldMember);
        drafterTree.drafting(ret.getPackageName(), ret.getType(), ret.getInputs(), memerServiceId);
        ret.setImpl(drafterTree.getServiceImplementation());
        ret.setErrors(drafterTree.getAllErrors());
    }
}

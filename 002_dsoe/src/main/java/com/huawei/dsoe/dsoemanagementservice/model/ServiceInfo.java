/*
 * Service model built on ServiceInformation whose typed string fields mirror keys of the inherited
 * properties JSON. setProperties fills each field from the matching key only while the field is
 * null, except name, which follows properties. modifyProperties writes one key into both the
 * matching field and the properties node. Member services nest as further ServiceInfo objects, and
 * isRoot and isInRecycle derive states from the fields.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;

/**
 * 服务信息类。
 *
 */
public class ServiceInfo extends ServiceInformation {
    /**
     * These constants serve both as keys inside the properties JSON and as keys of stringFieldMap.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String NODE_TYPE = "nodeType";
    public static final String SERVICE_TYPE_VERSION = "serviceTypeVersion";
    public static final String CATEGORY = "category";
    public static final String CREATOR = "creator";
    public static final String MODIFIER = "modifier";
    public static final String ROOTSERVICEID = "rootServiceId";
    public static final String PARENTSERVICEID = "parentServiceId";
    public static final String ROLENAME = "roleName";
    public static final String PRIMARYKEY = "primaryKey";

    /**
     * 服务ID
     */
    private String id;

    /**
     * 根节点ID
     */
    private String rootServiceId;

    /**
     * 服务名称
     */
    private String name;

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 服务类型版本号
     */
    private String serviceTypeVersion;

    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 显示的创建时间
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String createTimeDisplay;

    /**
     * 显示的修改时间
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String updateTimeDisplay;

    /**
     * 服务分类
     */
    private String category;

    /**
     * 创建者
     */
    private String creator;

    /**
     * 修改者
     */
    private String modifier;

    /**
     * 父节点
     */
    private String parentServiceId;
    /**
     * 角色
     */
    private String roleName;
    /**
     * 主键
     */
    private String primaryKey;

    /**
     * 成员服务信息列表
     */
    private List<ServiceInfo> memberServiceList = Lists.newArrayList();

    /**
     * Maps a property key to the setter of its field. It is filled lazily, bound to this instance
     * and kept out of JSON by JsonIgnore.
     */
    @JsonIgnore
    private final Map<String, Consumer<String>> stringFieldMap = new HashMap<>();

    /**
     * For a mapped key the field is set first, then the key is put into the properties node
     * whether mapped or not. So modifyProperties("name", "a") sets name and properties.name, while
     * an unmapped "foo" only reaches properties. A missing properties node throws BadReqException,
     * but only after the field has already changed.
     */
    public void modifyProperties(String key, String value) throws ServiceException {
        // The map is never emptied, so it is filled on the first call only.
        if (stringFieldMap.isEmpty()) {
            // 初始化属性映射关系
            initStringFieldMap();
        }
        // 设置实例值
        if (stringFieldMap.containsKey(key)) {
            stringFieldMap.get(key).accept(value);
        }
        // 设置properties属性值
        ObjectNode objectNode = (ObjectNode) JsonNodeUtil.toTypedNode(getProperties());
        if (JsonNodeUtil.isNodeNotExist(objectNode)) {
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, new String[]{"properties"});
        }
        objectNode.put(key, value);
    }

    private void initStringFieldMap() {
        stringFieldMap.put(ID, this::setId);
        stringFieldMap.put(ROOTSERVICEID, this::setRootServiceId);
        stringFieldMap.put(NAME, this::setName);
        stringFieldMap.put(SERVICE_TYPE, this::setServiceType);
        stringFieldMap.put(NODE_TYPE, this::setNodeType);
        stringFieldMap.put(SERVICE_TYPE_VERSION, this::setServiceTypeVersion);
        // Category Creator Modifier只设置本类字段
        stringFieldMap.put(CATEGORY, this::setCategoryOnly);
        stringFieldMap.put(CREATOR, this::setCreatorOnly);
        stringFieldMap.put(MODIFIER, this::setModifierOnly);
        stringFieldMap.put(PARENTSERVICEID, this::setParentServiceId);
        stringFieldMap.put(ROLENAME, this::setRoleName);
        stringFieldMap.put(PRIMARYKEY, this::setPrimaryKey);
    }

    /**
     * 只设置serviceTypeVersion字段，不修改properties。
     *
     * @param oriServiceTypeVersion 服务类型版本号
     */
    @JsonIgnore
    public void setServiceTypeVersionOnly(String oriServiceTypeVersion) {
        this.serviceTypeVersion = oriServiceTypeVersion;
    }

    public void setCategoryOnly(String oriCategory) {
        this.category = oriCategory;
    }

    public void setCreatorOnly(String curCreator) {
        this.creator = curCreator;
    }

    public void setModifierOnly(String curModifier) {
        this.modifier = curModifier;
    }

    /**
     * The inherited properties are stored first and the fields are then derived from them. The
     * helpers skip fields that are already non-null, so values set earlier win, and a repeat call
     * refreshes only name and fields that are still null.
     */
    @Override
    public void setProperties(JsonNode properties) {
        super.setProperties(properties);
        this.setRootServiceIdAndIdFromProperties();
        this.setNameFromProperties();
        this.setServiceTypeAndVersionAndNodeTypeFromProperties();
        this.setCategoryFromProperties();
        this.setCreatorAndModifierFromProperties();
        this.setParentServiceIdFromProperties();
        this.setRoleNameFromProperties();
        this.setPrimaryKeyFromProperties();
    }

    private void setPrimaryKeyFromProperties() {
        if (this.primaryKey == null) {
            this.primaryKey = JsonNodeUtil.stringValue(this.getProperties(),PRIMARYKEY);
        }
    }

    private void setRoleNameFromProperties() {
        if (this.roleName == null) {
            this.roleName = JsonNodeUtil.stringValue(this.getProperties(),ROLENAME);
        }
    }

    private void setParentServiceIdFromProperties() {
        if (this.parentServiceId == null) {
            this.parentServiceId = JsonNodeUtil.stringValue(this.getProperties(),PARENTSERVICEID);
        }
    }

    private void setCreatorAndModifierFromProperties() {
        if (this.creator == null) {
            this.creator = JsonNodeUtil.stringValue(this.getProperties(),CREATOR);
        }
        if (this.modifier == null) {
            this.modifier = JsonNodeUtil.stringValue(this.getProperties(), MODIFIER);
        }
    }

    private void setCategoryFromProperties() {
        if (this.category == null) {
            this.category = JsonNodeUtil.stringValue(this.getProperties(), CATEGORY);
        }
    }

    private void setServiceTypeAndVersionAndNodeTypeFromProperties() {
        if (this.serviceType == null) {
            this.serviceType = JsonNodeUtil.stringValue(this.getProperties(), SERVICE_TYPE);
        }
        if (this.serviceTypeVersion == null) {
            this.serviceTypeVersion = JsonNodeUtil.stringValue(this.getProperties(), SERVICE_TYPE_VERSION);
        }
        if (this.nodeType == null) {
            this.nodeType = JsonNodeUtil.stringValue(this.getProperties(), NODE_TYPE);
        }
        if (this.nodeType == null) {
            // Without a nodeType key the serviceType key is read, so a root service's node type
            // is its service type.
            this.nodeType = JsonNodeUtil.stringValue(this.getProperties(), SERVICE_TYPE);
        }
    }

    private void setNameFromProperties() {
        String nameInProperties = JsonNodeUtil.stringValue(this.getProperties(), NAME);
        // With name "a" and properties name "b" the result is "b". When properties has no name,
        // "a" stays, and a null name takes whatever properties holds.
        if (this.name == null || (nameInProperties != null && !StringUtils.equals(this.name, nameInProperties))) {
            this.name = nameInProperties;
        }
    }

    private void setRootServiceIdAndIdFromProperties() {
        // Reads the stored root ID and falls back to the service's own ID, so a service with no
        // root info counts as a root in isRoot.
        if (this.rootServiceId == null) {
            this.rootServiceId = JsonNodeUtil.stringValue(this.getProperties(), ROOTSERVICEID);
        }
        if (this.rootServiceId == null) {
            this.rootServiceId = JsonNodeUtil.stringValue(this.getProperties(), ID);
        }
        // For properties {"id":"s1"} with no rootServiceId key, both rootServiceId and id become
        // "s1", so isRoot returns true.
        if (this.id == null) {
            this.id = JsonNodeUtil.stringValue(this.getProperties(), ID);
        }
    }

    /**
     * Goes through modifyProperties, so both the fields and the properties node take the old
     * service's id, serviceType and nodeType. Properties must already be set, or the first call
     * throws.
     */
    public void copyBasicProperties(ServiceInfo oldServiceInfo) throws ServiceException {
        modifyProperties(ID, oldServiceInfo.getId());
        modifyProperties(SERVICE_TYPE, oldServiceInfo.getServiceType());
        modifyProperties(NODE_TYPE, oldServiceInfo.getNodeType());
    }

    /**
     * Sets only the inherited update time string from the current clock. updateTimeDisplay is left
     * unchanged.
     */
    public void modifyUpdateTime() {
        this.setUpdateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
    }

    /**
     * Overwrites five keys in the given node. A null field is written as JSON null rather than
     * skipped, while name, serviceType and nodeType are not copied.
     */
    public void copyProsToNode(ObjectNode propertyNode) {
        propertyNode.put(ServiceInfo.ID, this.id);
        propertyNode.put(SERVICE_TYPE_VERSION, this.serviceTypeVersion);
        propertyNode.put(CREATOR, this.creator);
        propertyNode.put(CATEGORY, this.category);
        propertyNode.put(MODIFIER, this.modifier);
    }

    /**
     * 添加成员服务到列表
     *
     * @param memberService 成员服务
     */
    public void addMemberService(ServiceInfo memberService) {
        // A null member is ignored instead of being added to the list.
        if (Objects.nonNull(memberService)) {
            this.memberServiceList.add(memberService);
        }
    }

    /**
     * 是否根节点
     *
     * @return true-根节点，false-非根节点
     */
    @JsonIgnore
    public boolean isRoot() {
        // A service with id "s1" is a root when rootServiceId is "s1" or empty, and is not one
        // when rootServiceId is "r1".
        return StringUtils.isEmpty(rootServiceId) || StringUtils.equals(id, rootServiceId);
    }

    /**
     * 判断是否进入回收站
     * @return 回收站状态
     */
    @JsonIgnore
    public boolean isInRecycle() {
        // The provision state is compared with the name of TERMINATED, ignoring case.
        return StringUtils.equalsIgnoreCase(this.getProvisonState(), ProvisionStateEnum.TERMINATED.getName());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRootServiceId() {
        return rootServiceId;
    }

    public void setRootServiceId(String rootServiceId) {
        this.rootServiceId = rootServiceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    public void setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getCreateTimeDisplay() {
        return createTimeDisplay;
    }

    public void setCreateTimeDisplay(String createTimeDisplay) {
        this.createTimeDisplay = createTimeDisplay;
    }

    public String getUpdateTimeDisplay() {
        return updateTimeDisplay;
    }

    public void setUpdateTimeDisplay(String updateTimeDisplay) {
        this.updateTimeDisplay = updateTimeDisplay;
    }

    public String getCategory() {
        return category;
    }

    public String getCreator() {
        return creator;
    }

    public String getModifier() {
        return modifier;
    }

    public String getParentServiceId() {
        return parentServiceId;
    }

    public void setParentServiceId(String parentServiceId) {
        this.parentServiceId = parentServiceId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public List<ServiceInfo> getMemberServiceList() {
        return memberServiceList;
    }

    /**
     * addMemberService appends to whatever list is stored here, so it needs a non-null, mutable
     * list.
     */
    public void setMemberServiceList(List<ServiceInfo> memberServiceList) {
        this.memberServiceList = memberServiceList;
    }
}

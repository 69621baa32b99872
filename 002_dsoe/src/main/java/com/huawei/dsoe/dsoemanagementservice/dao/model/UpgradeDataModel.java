/*
 * Describes pending upgrade work for one service instance or implementation request within one
 * implementation package. The constructor fixes the identity fields. Everything else is set
 * through chained setters that return this instance, or is filled in place through getters that
 * return live collections which start empty. Node-level and service-level L2 work is split into
 * two nested models created with each instance, and two change flags mark whether node info or
 * service info changed.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.util.List;
import java.util.Map;

/**
 * UpgradeDataModel:待升级数据
 *
 */
public class UpgradeDataModel {
    /**
     * 服务实例分类: 正在使用、回收站、试用服务
     */
    private final ServiceInfoType serviceInfoType;

    public ServiceInfoType getServiceInfoType() {
        return serviceInfoType;
    }

    /**
     * 从ods获取的服务实例id或中心返回的实施单id
     */
    private final String serviceOrRequestId;

    public String getServiceOrRequestId() {
        return serviceOrRequestId;
    }

    /**
     * 实施包id
     */
    private final String implId;

    public String getImplId() {
        return implId;
    }

    /**
     * 服务实例名称
     */
    private String serviceName;

    /**
     * Null until setServiceName is called, since the constructor does not take a name.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 实施包中的节点是否有变化,true:发生变化，false:未发生变化
     * nodeInfoHasChange=true需要更新实施包中相关的增量信息
     */
    private boolean nodeInfoHasChange;

    /**
     * Defaults to false, like serviceInfoHasChange, until a setter sets it.
     */
    public boolean isNodeInfoHasChange() {
        return nodeInfoHasChange;
    }

    /**
     * 服务实例信息是否有变化,true:发生变化，false:未发生变化
     * serviceInfoHasChange=true需要更新服务实例来源包相关的信息
     */
    private boolean serviceInfoHasChange;

    public boolean isServiceInfoHasChange() {
        return serviceInfoHasChange;
    }

    /**
     * 需要在L1层增加的索引表
     */
    private final Map<IndexType, List<IndexMO>> needToAddL1Indexes = Maps.newHashMap();

    /**
     * Empty map on creation; the caller must put a list for an IndexType key before any index can
     * be added under that type.
     */
    public Map<IndexType, List<IndexMO>> getNeedToAddL1Indexes() {
        return needToAddL1Indexes;
    }

    /**
     * 需要在L1层删除的索引表
     */
    private final Map<IndexType, List<IndexMO>> needToDeleteL1Indexes = Maps.newHashMap();

    public Map<IndexType, List<IndexMO>> getNeedToDeleteL1Indexes() {
        return needToDeleteL1Indexes;
    }

    /**
     * 需要增加的服务实例信息
     */
    private final List<ServiceUpgradeInfoMO> needToAddUpgradeInfos = Lists.newArrayList();

    public List<ServiceUpgradeInfoMO> getNeedToAddUpgradeInfos() {
        return needToAddUpgradeInfos;
    }

    /**
     * 需要更新的服务实例信息
     */
    private final List<ServiceUpgradeInfoMO> needToUpdateUpgradeInfos = Lists.newArrayList();

    public List<ServiceUpgradeInfoMO> getNeedToUpdateUpgradeInfos() {
        return needToUpdateUpgradeInfos;
    }

    /**
     * 实施包中节点需要升级的数据
     */
    private final NodeUpgradeDataModel nodeUpgradeDataModel = new NodeUpgradeDataModel();

    /**
     * Returns the single nested instance made at construction, so changes made through it stay
     * part of this model.
     */
    public NodeUpgradeDataModel getNodeUpgradeDataModel() {
        return nodeUpgradeDataModel;
    }

    /**
     * 服务实例需要升级的数据
     */
    private final SeviceUpgradeDataModel seviceUpgradeDataModel = new SeviceUpgradeDataModel();

    public SeviceUpgradeDataModel getSeviceUpgradeDataModel() {
        return seviceUpgradeDataModel;
    }

    private String serviceTypeVersion;

    /**
     * 待更新的服务包版本信息
     */
    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    private Map<String, String> packageVersionMap;

    /**
     * 待更新的实施包版本信息
     */
    public Map<String, String> getPackageVersionMap() {
        // Unlike the collections, this map is not created up front. It is null until
        // setPackageVersionMap runs, and after that it is the caller's map itself, not a copy.
        return packageVersionMap;
    }

    /**
     * Takes only the three identifying values, which are final and cannot change later; none is
     * checked, so nulls are stored as given.
     */
    public UpgradeDataModel(
            ServiceInfoType serviceInfoType,
            String serviceOrRequestId,
            String implId) {
        this.serviceInfoType = serviceInfoType;
        this.serviceOrRequestId = serviceOrRequestId;
        this.implId = implId;
    }

    public UpgradeDataModel setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    /**
     * Returns this so calls can chain, as in new UpgradeDataModel(type, id,
     * implId).setServiceName(name).setNodeInfoHasChange(true).
     */
    public UpgradeDataModel setNodeInfoHasChange(boolean nodeInfoHasChange) {
        this.nodeInfoHasChange = nodeInfoHasChange;
        return this;
    }

    public UpgradeDataModel setServiceInfoHasChange(boolean serviceInfoHasChange) {
        this.serviceInfoHasChange = serviceInfoHasChange;
        return this;
    }

    public UpgradeDataModel setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
        return this;
    }

    public UpgradeDataModel setPackageVersionMap(Map<String, String> packageVersionMap) {
        this.packageVersionMap = packageVersionMap;
        return this;
    }
}

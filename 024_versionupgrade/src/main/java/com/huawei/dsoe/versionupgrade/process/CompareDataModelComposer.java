/*
 * Builds an UpgradeDataCompareModel for one service instance from a DataUpgradeInfo command set,
 * using the type, service and implementation fixed at construction. composeCompareDataModel either
 * builds a fresh ServiceUpgradeInfoMO or reuses a historical one. A fresh one gets the
 * service-level commands and a root-node entry first, then the per-node commands. Depending on the
 * change flags, it then decomposes the service into level-1 index lists plus a service special
 * index. It also decomposes the implementation for the node ids to update or add. The decomposers
 * are looked up from the Spring context on each call.
 */
package com.huawei.dsoe.versionupgrade.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;
import com.huawei.dsoe.dataapi.model.DataUpgradeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.enums.DataUpgradeModeEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ImplDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.IndexModelConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.ServiceDecompose;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.versionupgrade.model.UpgradeDataCompareModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 生成用于版本比对的升级数据模型
 *
 */
public final class CompareDataModelComposer {
    /**
     * Set once in the constructor and read by the private methods instead of being passed in;
     * buildServiceUpgradeInfoMO takes the root node from the implInfo field even though it
     * receives the service as a parameter.
     */
    private ServiceInfoType serviceInfoType;
    private ServiceInfo serviceInfo;
    private ExtendImplInfo implInfo;

    /**
     * 生成版本比对升级数据模型
     *
     * @param composeNewData 是否只用新数据组装成比对模型
     * @param upgradeInfo 升级数据模型
     * @param upgradeInfoMO 历史升级数据模型
     * @return 用于版本比对的升级数据模型
     */
    public UpgradeDataCompareModel composeCompareDataModel(boolean composeNewData, DataUpgradeInfo upgradeInfo,
        ServiceUpgradeInfoMO upgradeInfoMO) throws ServiceException {
        UpgradeDataCompareModel compareModel = new UpgradeDataCompareModel();
        // When composeNewData is true, the upgradeInfoMO argument is ignored; when false, it is
        // placed in the model as given.
        if (composeNewData) {
            ServiceUpgradeInfoMO newUpgradeInfoMO = buildServiceUpgradeInfoMO(upgradeInfo, serviceInfo);
            // Must run after buildServiceUpgradeInfoMO, because it writes into the node map that
            // already holds the root-node entry. A per-node command whose key equals the root node
            // id replaces that entry. For example, a service list [c1] under root "n0" is
            // overwritten by a node map entry "n0" -> [c9].
            fillNodeUpgradeInfoMOMap(newUpgradeInfoMO, upgradeInfo, implInfo); // 组装服务节点的升级指令
            compareModel.setServiceUpgradeInfoMO(newUpgradeInfoMO);
        } else {
            compareModel.setServiceUpgradeInfoMO(upgradeInfoMO); // 使用历史的升级指令模型
        }
        // Service indexes are only produced for types that are neither member nor history
        // services; implementation indexes below are produced for any type.
        if (upgradeInfo.isServiceInfoHasChange()) {
            if (!serviceInfoType.isMemberServiceInfoType() && !serviceInfoType.isHistoryServiceInfoType()) { // 非成员SD服务、历史服务数据
                decomposeAndFillServiceIndex(compareModel, serviceInfo); // 组装根服务索引到比对模型
            }
        }
        if (upgradeInfo.isNodeInfoHasChange()) {
            decomposeAndFillImplIndex(compareModel, implInfo, upgradeInfo); // 组装增量构件索引到比对模型
        }
        return compareModel;
    }

    /**
     * 基于DSOE内部的节点升级命令模型，填充到ROMA输出的升级命令模型
     *
     * @param upgradeInfoMO 服务升级信息模型
     * @param upgradeInfo ROMA输出的升级命令数据模型
     * @param curImplInfo 设计态服务实现
     * @return 关联设计态服务实现节点的升级信息Map
     */
    private Map<String, NodeUpgradeInfoMO> fillNodeUpgradeInfoMOMap(ServiceUpgradeInfoMO upgradeInfoMO,
        DataUpgradeInfo upgradeInfo, ExtendImplInfo curImplInfo) {
        // The map is mutated in place inside upgradeInfoMO, so the caller does not need the
        // returned value and ignores it.
        Map<String, NodeUpgradeInfoMO> nodeUpgradeInfoMOMap = upgradeInfoMO.getNodeUpgradeCommand();
        // 通过命令模型组装Node升级命令
        Map<String, List<ApiUpgradeCommand>> nodeApiCommandMap = upgradeInfo.getNodeInfoUpgradeCommandMap();
        // A null or empty command map leaves the node map exactly as buildServiceUpgradeInfoMO
        // left it.
        if (MapUtils.isEmpty(nodeApiCommandMap)) {
            return nodeUpgradeInfoMOMap;
        }
        Iterator<Map.Entry<String,List<ApiUpgradeCommand>>> entryior = nodeApiCommandMap.entrySet().iterator();
        while (entryior.hasNext()){
            Map.Entry<String,List<ApiUpgradeCommand>> entryItem = entryior.next();
            String nodeId = entryItem.getKey();
            // Every node entry gets the id of the current implementation, whatever implementation
            // the command originally targeted.
            NodeUpgradeInfoMO nodeUpgradeInfoMO = new NodeUpgradeInfoMO();
            nodeUpgradeInfoMO.setNodeId(nodeId);
            nodeUpgradeInfoMO.setImplId(curImplInfo.getId());
            nodeUpgradeInfoMO.setUpgradeCommandList(entryItem.getValue());
            nodeUpgradeInfoMOMap.put(nodeId, nodeUpgradeInfoMO);
        }
        return nodeUpgradeInfoMOMap;
    }

    /**
     * 基于ROMA中的DataApi模型构建DSOE内部用于数据更新的模型
     *
     * @return 设计态服务实例升级数据模型
     */
    private ServiceUpgradeInfoMO buildServiceUpgradeInfoMO(DataUpgradeInfo upgradeInfo, ServiceInfo curServiceInfo) {
        ServiceUpgradeInfoMO upgradeInfoMO = new ServiceUpgradeInfoMO();
        // History types hold a request rather than a service, so the id comes from the request
        // info, which must then be non-null.
        String serviceOrRequestId = serviceInfoType.isHistoryServiceInfoType() ?
            curServiceInfo.getRequestInfo().getId() : curServiceInfo.getId(); // id字段同时用于存放ServiceId或RequestId
        String implId = curServiceInfo.getImplID();
        upgradeInfoMO.setId(serviceOrRequestId);
        upgradeInfoMO.setImplId(implId);
        // Marks the record as command-driven.
        upgradeInfoMO.setMode(DataUpgradeModeEnum.COMMAND);
        // 组装服务节点的升级指令
        List<ApiUpgradeCommand> apiUpgradeCommandList = upgradeInfo.getServiceInfoUpgradeCommands();
        // With no service-level commands, neither the service command list nor the root-node
        // mapping is set.
        if (CollectionUtils.isNotEmpty(apiUpgradeCommandList)) {
            upgradeInfoMO.setServiceUpgradeCommand(apiUpgradeCommandList);
            // 补充根节点的对应关系
            String rootNodeId = getImplRootNodeId(implInfo);
            if (StringUtils.isNotEmpty(rootNodeId)) {
                NodeUpgradeInfoMO nodeUpgradeInfoMO = new NodeUpgradeInfoMO(implId, rootNodeId, apiUpgradeCommandList);
                upgradeInfoMO.getNodeUpgradeCommand().put(rootNodeId, nodeUpgradeInfoMO);
            }
        }
        return upgradeInfoMO;
    }

    /**
     * 组装根服务索引到比对模型
     *
     * @param compareModel 用于版本比对的升级数据模型
     * @param curServiceInfo  需要拆分的设计态服务实例
     */
    private void decomposeAndFillServiceIndex(UpgradeDataCompareModel compareModel,
                                              ServiceInfo curServiceInfo) throws ServiceException {
        // Decomposes the service instance into index lists and a special index.
        InstanceInfo instanceInfo = SpringContextUtil.getBean(ServiceDecompose.class).decompose(curServiceInfo, false);
        // 解析结果塞入compareModel
        if (CollectionUtils.isNotEmpty(instanceInfo.getServiceIndexIntList())) {
            compareModel.getL1IndexMap().put(IndexType.INTENTINT, instanceInfo.getServiceIndexIntList());
        }
        if (CollectionUtils.isNotEmpty(instanceInfo.getServiceIndexStrList())) {
            compareModel.getL1IndexMap().put(IndexType.INTENTSTR, instanceInfo.getServiceIndexStrList());
        }
        if (CollectionUtils.isNotEmpty(instanceInfo.getServiceIndexUuidList())) {
            compareModel.getL1IndexMap().put(IndexType.INTENTUUID, instanceInfo.getServiceIndexUuidList());
        }
        // The special index is built from the serviceInfo field, which is the same object as
        // curServiceInfo at the only call site.
        ServiceSpecialIndexMO serviceSpecialIndexMO = IndexModelConverter
            .buildServiceSpecialIndexMO(instanceInfo.getSpecialIndexMO(), serviceInfo);
        // 创建serviceSpecialIndex，不写库
        compareModel.setServiceSpecialIndexMO(serviceSpecialIndexMO);
    }

    /**
     * 组装增量构件索引到比对模型
     *
     * @param compareModel 用于版本比对的升级数据模型
     * @param curImplInfo  待拆分的扩展Impl
     * @param upgradeInfo  从ROMA中获取到的升级参数模型
     */
    private void decomposeAndFillImplIndex(UpgradeDataCompareModel compareModel,
                                           ExtendImplInfo curImplInfo, DataUpgradeInfo upgradeInfo) throws ServiceException {
        // Decomposes only the nodes listed as needing update or addition, so unchanged nodes
        // contribute no indexes.
        ImplParts implParts = SpringContextUtil.getBean(ImplDecompose.class).decompose(curImplInfo,
                upgradeInfo.getNeedToUpdateNodeIds(), upgradeInfo.getNeedToAddNodeIds());
        // The IMPL* keys differ from the INTENT* keys, so service and implementation indexes share
        // one level-1 map without overwriting each other.
        if (CollectionUtils.isNotEmpty(implParts.getImplFulfillNodeIndexIntList())) {
            compareModel.getL1IndexMap().put(IndexType.IMPLINT, implParts.getImplFulfillNodeIndexIntList());
        }
        if (CollectionUtils.isNotEmpty(implParts.getImplFulfillNodeIndexStrList())) {
            compareModel.getL1IndexMap().put(IndexType.IMPLSTR, implParts.getImplFulfillNodeIndexStrList());
        }
        if (CollectionUtils.isNotEmpty(implParts.getImplFulfillNodeIndexUuidList())) {
            compareModel.getL1IndexMap().put(IndexType.IMPLUUID, implParts.getImplFulfillNodeIndexUuidList());
        }
        // 创建implSpecialIndex，不写库
        compareModel.setImplSpecialIndexMOMap(implParts.getImplSpecialIndexMoMap());
        // 新增的节点，随升级数据写库
        compareModel.getNeedToAddNodeList().addAll(implParts.getImplFulfillNodeList());
    }

    /**
     * 获取Impl的根Node
     *
     * @param curImplInfo 实现
     * @return 实现的根Node
     */
    private String getImplRootNodeId(ImplInfo curImplInfo) {
        // The fulfillment implementation takes precedence over the drafting one; null is returned
        // when neither exists, which makes the caller skip the root-node mapping.
        ServiceImplementation fulfillmentImpl = curImplInfo.getFulfillmentImpl();
        if (null != fulfillmentImpl) {
            return fulfillmentImpl.getRootNode();
        }
        ServiceImplementation draftingImpl = curImplInfo.getDraftingImpl();
        if (null != draftingImpl) {
            return draftingImpl.getRootNode();
        }
        return null;
    }

    public CompareDataModelComposer(ServiceInfoType serviceInfoType, ServiceInfo serviceInfo, ExtendImplInfo implInfo) {
        this.serviceInfoType = serviceInfoType;
        this.serviceInfo = serviceInfo;
        this.implInfo = implInfo;
    }
}

/*
 * Builds an UpgradeDataModel that lists what must be added, updated or deleted to move a service's
 * stored data from the history-table snapshot to the current-table snapshot.
 * compareUpgradeDataModel is the only entry point. It first sets identity, the change flags and
 * package versions, then queues node deletions and additions, then merges upgrade commands, and
 * last diffs L1 and L2 indexes. The node and service change flags copied at the start decide which
 * index kinds the later steps compare, so they must be set before the index steps run.
 * UpgradeDataModelComparorHelper supplies the L1 gate and the per-node L2 field diff.
 */
package com.huawei.dsoe.versionupgrade.process;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;
import com.huawei.dsoe.dataapi.model.DataUpgradeInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataModel;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.dsoe.versionupgrade.model.UpgradeDataCompareModel;
import com.huawei.dsoe.versionupgrade.model.UpgradeTaskDataItem;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 描述：模型比较类。
 */
public final class UpgradeDataModelComparor {

    /**
     * Holds only static methods, so no instance is ever made.
     */
    private UpgradeDataModelComparor() {

    }

    /**
     * 模型比较。
     *
     * @param taskDataItem   任务状态数据项。
     * @param upgradeInfo    模型信息。
     * @param oldCompareModel 历史表的比较数据模型。
     * @param newCompareModel 现有表的比较数据模型。
     * @return 比较以后的结果模型。
     */
    public static UpgradeDataModel compareUpgradeDataModel(UpgradeTaskDataItem taskDataItem,
                                                           DataUpgradeInfo upgradeInfo,
                                                           UpgradeDataCompareModel oldCompareModel,
                                                           UpgradeDataCompareModel newCompareModel) {
        ServiceInfoType serviceInfoType = taskDataItem.getServiceInfoType();
        String serviceId = taskDataItem.getServiceInfo().getId();
        String serviceName = taskDataItem.getServiceInfo().getName();
        ExtendImplInfo extendImplInfo = taskDataItem.getImplInfo();
        // implId is null when the task carries no impl info; the later Optional chains use the
        // same fallback and give empty maps in that case.
        String implId = Optional.ofNullable(extendImplInfo).map(ImplInfo::getId).orElse(null);
        String serviceType = taskDataItem.getServiceInfo().getServiceType();
        String serviceTypeVersion = taskDataItem.getServiceInfo().getServiceTypeVersion();
        RequestInfo requestInfo = taskDataItem.getServiceInfo().getRequestInfo();
        // History service info types key the model by the request id instead of the service id, so
        // requestInfo must be non-null for those types.
        String serviceOrRequestId = serviceInfoType.isHistoryServiceInfoType() ? requestInfo.getId() : serviceId;
        UpgradeDataModel upgradeDataModel = new UpgradeDataModel(serviceInfoType, serviceOrRequestId, implId);
        // The two change flags copied here gate the L1 index types and the service and node L2
        // comparisons done later.
        upgradeDataModel.setServiceName(serviceName).setNodeInfoHasChange(upgradeInfo.isNodeInfoHasChange())
                .setServiceInfoHasChange(upgradeInfo.isServiceInfoHasChange()).setServiceTypeVersion(serviceTypeVersion);
        // fillPackageVersion puts an entry into whichever map this yields; without impl info a
        // fresh empty map is used, so the result holds only the service type entry.
        Map<String, String> packageVersionMap = Optional.ofNullable(extendImplInfo).map(ExtendImplInfo::getPackageVersionMap)
                .orElse(Maps.newHashMap());
        fillPackageVersion(upgradeDataModel, serviceType, serviceTypeVersion, packageVersionMap);

        // 需要删除的节点需要相应的删除与之相关的所有所引。The nodes are deleted by their unique ids, so an id
        // without a stored node is left out.
        Map<String, String> nodeUniqueIdMap = Optional.ofNullable(extendImplInfo)
                .map(ExtendImplInfo::getNodeIdAndNodeUniqueIdMap).orElse(Maps.newHashMap());
        // Example: delete ids [n1, n2] with the map {n1: u1} queue only u1, because n2 maps to
        // null and is filtered out.
        upgradeInfo.getNeedToDeleteNodeIds().stream().map(nodeUniqueIdMap::get).filter(Objects::nonNull)
                .forEach(upgradeDataModel.getNodeUpgradeDataModel().getNeedToDeleteNodes()::add);
        // 需要增加的节点随其新的唯一标识一同保存。
        upgradeDataModel.getNodeUpgradeDataModel().getNeedToAddNodes().addAll(newCompareModel.getNeedToAddNodeList());

        //补充升级信息模型
        compareAndFillUpgradeInfo(upgradeDataModel, oldCompareModel, newCompareModel);

        //比较、并补充L1数据、L2数据。
        compareAndFillL1AndL2Index(upgradeDataModel, oldCompareModel, newCompareModel);
        return upgradeDataModel;
    }

    /**
     * Puts serviceType → serviceTypeVersion and overwrites any version already held for that key,
     * e.g. {vm: 1.0} with type vm and version 2.0 becomes {vm: 2.0}.
     */
    private static void fillPackageVersion(UpgradeDataModel upgradeDataModel, String serviceType, String serviceTypeVersion,
                                           Map<String, String> packageVersionMap) {
        packageVersionMap.put(serviceType, serviceTypeVersion);
        upgradeDataModel.setPackageVersionMap(packageVersionMap);
    }

    /**
     * Does nothing when the new snapshot has no upgrade info, and queues the new info for add when
     * only the old one is missing. When both exist, it merges the command lists into the new
     * object and queues that object for update.
     */
    private static void compareAndFillUpgradeInfo(UpgradeDataModel upgradeDataModel,
                                                  UpgradeDataCompareModel oldCompareModel, UpgradeDataCompareModel newCompareModel) {
        ServiceUpgradeInfoMO newServiceUpgradeInfoMO = newCompareModel.getServiceUpgradeInfoMO();
        if (null == newServiceUpgradeInfoMO) {
            return;
        }
        ServiceUpgradeInfoMO oldServiceUpgradeInfoMO = oldCompareModel.getServiceUpgradeInfoMO();
        if (null == oldServiceUpgradeInfoMO) {
            upgradeDataModel.getNeedToAddUpgradeInfos().add(newServiceUpgradeInfoMO);
            return;
        }

        // The copy keeps the old object's list unchanged; old commands come first, e.g. old [a, b]
        // plus new [c] gives [a, b, c].
        List<ApiUpgradeCommand> commandList = Lists.newArrayList(oldServiceUpgradeInfoMO.getServiceUpgradeCommand());
        commandList.addAll(newServiceUpgradeInfoMO.getServiceUpgradeCommand());
        newServiceUpgradeInfoMO.setServiceUpgradeCommand(commandList);

        // Node command lists are merged per node id on the new map's entries only: nodes found
        // only in the old map are not carried over, and nodes found only in the new map keep their
        // own list. The old map must be non-null whenever the new one has entries.
        Map<String, NodeUpgradeInfoMO> oldNodeUpgradeInfoMap = oldCompareModel.getServiceUpgradeInfoMO().getNodeUpgradeCommand();
        Map<String, NodeUpgradeInfoMO> newNodeUpgradeInfoMap = newCompareModel.getServiceUpgradeInfoMO().getNodeUpgradeCommand();
        if (MapUtils.isNotEmpty(newNodeUpgradeInfoMap)) {
            for (Entry<String, NodeUpgradeInfoMO> upgradeInfoEntry : newNodeUpgradeInfoMap.entrySet()) {
                String nodeId = upgradeInfoEntry.getKey();
                NodeUpgradeInfoMO newUpgradeInfoMO = upgradeInfoEntry.getValue();
                NodeUpgradeInfoMO oldUpgradeInfoMO = oldNodeUpgradeInfoMap.get(nodeId);
                if (oldUpgradeInfoMO != null) {
                    List<ApiUpgradeCommand> curCommandList = Lists.newArrayList(oldUpgradeInfoMO.getUpgradeCommandList());
                    curCommandList.addAll(newUpgradeInfoMO.getUpgradeCommandList());
                    newUpgradeInfoMO.setUpgradeCommandList(curCommandList);
                }
            }
        }
        // The new object, with its merged lists, is what gets queued.
        upgradeDataModel.getNeedToUpdateUpgradeInfos().add(newServiceUpgradeInfoMO);
    }

    /**
     * 比较并填充L1索引信息，随后比较L2索引信息。
     * <p>
     * L1索引比较原则：
     * 1.如果相应的节点或服务信息没有变化，则不比较该类型的索引。
     * 2.如果历史表和现有表都有这索引类，则比较增量、存量部份，生成差异信息。
     * 3.如果历史表有索引类。新表没有，则生成删除操作。
     * 4.如果历史表没有索引类，新表有，则生成添加操作。
     * </p>
     *
     * @param upgradeDataModel 升级表数据模型。
     * @param oldCompareModel  历史表的比较数据模型。
     * @param newCompareModel  现有表的比较数据模型。
     */
    private static void compareAndFillL1AndL2Index(UpgradeDataModel upgradeDataModel, UpgradeDataCompareModel oldCompareModel,
                                                   UpgradeDataCompareModel newCompareModel) {
        // Every IndexType value is visited, so a type present in either map is handled once.
        Map<IndexType, List<IndexMO>> oldL1IndexMap = oldCompareModel.getL1IndexMap();
        Map<IndexType, List<IndexMO>> newL1IndexMap = newCompareModel.getL1IndexMap();

        for (IndexType indexType : IndexType.values()) {
            // Skips a type that neither side has, or whose node or service change flag is false.
            if (UpgradeDataModelComparorHelper.checkNeedToCompareL1Index(upgradeDataModel, oldL1IndexMap, newL1IndexMap, indexType)) {
                // Present only in the old table: the whole old list is queued for delete.
                if (oldL1IndexMap.containsKey(indexType) && !newL1IndexMap.containsKey(indexType)) {
                    upgradeDataModel.getNeedToDeleteL1Indexes().put(indexType, oldL1IndexMap.get(indexType));
                    continue;
                }
                // Present only in the new table: the whole new list is queued for add.
                if (!oldL1IndexMap.containsKey(indexType) && newL1IndexMap.containsKey(indexType)) {
                    upgradeDataModel.getNeedToAddL1Indexes().put(indexType, newL1IndexMap.get(indexType));
                    continue;
                }

                // Converting to sets collapses duplicate entries and drops order, so the diff
                // rests on IndexMO equality and hashing.
                Set<IndexMO> oldIndexMOList = Sets.newHashSet(oldL1IndexMap.get(indexType));
                Set<IndexMO> newIndexMOList = Sets.newHashSet(newL1IndexMap.get(indexType));
                DataCompareResult<IndexMO> compareResult = DataListComparer.compare(oldIndexMOList, newIndexMOList);
                // Add and delete lists are stored only when non-empty, so a type with no change
                // leaves no key in either map.
                if (compareResult.isHasChange()) {
                    if (CollectionUtils.isNotEmpty(compareResult.getAddList())) {
                        upgradeDataModel.getNeedToAddL1Indexes().put(indexType, compareResult.getAddList());
                    }

                    if (CollectionUtils.isNotEmpty(compareResult.getDeleteList())) {
                        upgradeDataModel.getNeedToDeleteL1Indexes().put(indexType, compareResult.getDeleteList());
                    }
                }
            }
        }

        // 比较L2索引信息。
        compareAndFillL2Index(upgradeDataModel, oldCompareModel, newCompareModel);
    }


    /**
     * Service-level L2 indexes are compared only when service info changed, and node-level ones
     * only when node info changed.
     */
    private static void compareAndFillL2Index(UpgradeDataModel upgradeDataModel, UpgradeDataCompareModel oldCompareModel,
                                              UpgradeDataCompareModel newCompareModel) {
        if (upgradeDataModel.isServiceInfoHasChange()) {
            compareServiceL2Index(upgradeDataModel, oldCompareModel.getServiceSpecialIndexMO(), newCompareModel.getServiceSpecialIndexMO());
        }

        // 节点级L2索引变更
        if (upgradeDataModel.isNodeInfoHasChange()) {
            compareNodeL2Index(upgradeDataModel, oldCompareModel.getImplSpecialIndexMOMap(), newCompareModel.getImplSpecialIndexMOMap());
        }
    }

    /**
     * Reports nothing when either side is null or the root ids differ. Otherwise it builds a diff
     * that carries the new root id, the new name only if it changed, and only the fields whose
     * value changed. Example: src fields [A, B] with values [1, 2] and dst fields [A, B, C] with
     * values [1, 3, 4] give diff fields [B, C] with values [3, 4]. Fields present only in src are
     * not reported.
     */
    private static void compareServiceL2Index(UpgradeDataModel upgradeDataModel, ServiceSpecialIndexMO srcIndexMO,
                                              ServiceSpecialIndexMO dstIndexMO) {
        if ((null == srcIndexMO) || (null == dstIndexMO)) {
            return;
        }

        if (!StringUtils.equals(srcIndexMO.getRootId(), dstIndexMO.getRootId())) {
            return;
        }

        ServiceSpecialIndexMO diffServiceIndexMO = new ServiceSpecialIndexMO();
        diffServiceIndexMO.setRootId(dstIndexMO.getRootId());
        boolean hasIndexChange = false;
        if (!StringUtils.equals(srcIndexMO.getName(), dstIndexMO.getName())) {
            diffServiceIndexMO.setName(dstIndexMO.getName());
            hasIndexChange = true;
        }

        // Fields and values are paired by position, so each value list must be at least as long as
        // its field list.
        Map<SpecialIndexField, Object> srcFieldValueMap = Maps.newHashMap();
        for (int fieldIndex = 0; fieldIndex < srcIndexMO.getFieldList().size(); fieldIndex++) {
            srcFieldValueMap.put(srcIndexMO.getFieldList().get(fieldIndex), srcIndexMO.getValueList().get(fieldIndex));
        }

        for (int fieldIndex = 0; fieldIndex < dstIndexMO.getFieldList().size(); fieldIndex++) {
            SpecialIndexField curIndexField = dstIndexMO.getFieldList().get(fieldIndex);
            Object dstValue = dstIndexMO.getValueList().get(fieldIndex);
            Object srcValue = srcFieldValueMap.get(curIndexField);
            // A field that src lacks reads as null, so it counts as changed unless the dst value
            // is also null.
            if (!Objects.equals(srcValue, dstValue)) {
                hasIndexChange = true;
                diffServiceIndexMO.getFieldList().add(curIndexField);
                diffServiceIndexMO.getValueList().add(dstValue);
            }
        }

        // The diff is queued only when the name or at least one field changed.
        if (hasIndexChange) {
            upgradeDataModel.getSeviceUpgradeDataModel().getNeedToUpdateL2Indexes().add(diffServiceIndexMO);
        }
    }

    /**
     * Walks the special index tables of the new side; a table missing from the old side has its
     * whole list queued for add, and tables found only on the old side are ignored. Within a
     * table, entries are matched by node unique id: new-only nodes are added, shared nodes get a
     * field diff, and old-only nodes are not reported. srcIndexMap must be non-null.
     */
    private static void compareNodeL2Index(UpgradeDataModel upgradeDataModel, Map<String, List<ImplSpecialIndexMO>> srcIndexMap,
                                           Map<String, List<ImplSpecialIndexMO>> dstIndexMap) {
        for (Entry<String, List<ImplSpecialIndexMO>> mapEntry : dstIndexMap.entrySet()) {
            String specialIndexTable = mapEntry.getKey();
            List<ImplSpecialIndexMO> dstSpecialIndexMOList = mapEntry.getValue();

            List<ImplSpecialIndexMO> srcSpecialIndexMOList = srcIndexMap.get(specialIndexTable);
            if (null == srcSpecialIndexMOList) {
                upgradeDataModel.getNodeUpgradeDataModel().getNeedToAddL2Indexes().put(specialIndexTable,
                        dstSpecialIndexMOList);
                continue;
            }

            // When two entries share a node unique id, the later one in the list replaces the
            // earlier in these maps.
            Map<String, ImplSpecialIndexMO> srcNodeIndexMoMap = Maps.newHashMap();
            Map<String, ImplSpecialIndexMO> dstNodeIndexMoMap = Maps.newHashMap();
            srcSpecialIndexMOList.stream().forEach(specialIndexMO -> srcNodeIndexMoMap.put(
                    specialIndexMO.getNodeUniqueId(), specialIndexMO));
            dstSpecialIndexMOList.stream().forEach(specialIndexMO -> dstNodeIndexMoMap.put(specialIndexMO.getNodeUniqueId(),
                    specialIndexMO));
            List<ImplSpecialIndexMO> needToUpdateSpecialIndexMoList = Lists.newArrayList();
            List<ImplSpecialIndexMO> needToAddSpecialIndexMoList = Lists.newArrayList();
            for (Entry<String, ImplSpecialIndexMO> indexMOEntry : dstNodeIndexMoMap.entrySet()) {
                String nodeUniqueId = indexMOEntry.getKey();
                ImplSpecialIndexMO dstSpecialIndexMO = indexMOEntry.getValue();
                ImplSpecialIndexMO srcSpecialIndexMO = srcNodeIndexMoMap.get(nodeUniqueId);
                if (null == srcSpecialIndexMO) {
                    needToAddSpecialIndexMoList.add(dstSpecialIndexMO);
                    continue;
                }

                // The helper returns null when nothing changed, so unchanged nodes add nothing to
                // the update list.
                ImplSpecialIndexMO diffImplSpecialIndexMO = UpgradeDataModelComparorHelper.compareImplSpecialIndexMO(srcSpecialIndexMO,
                        dstSpecialIndexMO);
                if (null != diffImplSpecialIndexMO) {
                    needToUpdateSpecialIndexMoList.add(diffImplSpecialIndexMO);
                }
            }

            // Empty lists are not put, so a table with no change leaves no key.
            if (CollectionUtils.isNotEmpty(needToUpdateSpecialIndexMoList)) {
                upgradeDataModel.getNodeUpgradeDataModel().getNeedToUpdateL2Indexes().put(specialIndexTable,
                        needToUpdateSpecialIndexMoList);
            }

            if (CollectionUtils.isNotEmpty(needToAddSpecialIndexMoList)) {
                upgradeDataModel.getNodeUpgradeDataModel().getNeedToAddL2Indexes().put(specialIndexTable,
                        needToAddSpecialIndexMoList);
            }
        }
    }

}

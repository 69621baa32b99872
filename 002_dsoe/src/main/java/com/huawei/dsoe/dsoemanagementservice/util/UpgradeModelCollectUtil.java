/*
 * Groups a list of per-service upgrade data into one save model per ServiceInfoType.
 * buildUpgradeDataSaveModel walks the list in order and creates a type's save model when that type
 * first appears. fillDataSaveModel then appends the item's lists to that model and merges its maps
 * into it. Upgrade-info, service-index and node data are copied only when the item's change flags
 * allow, while version and L1 index data are merged for every item. All writes go through the save
 * model's getters, so those getters must return mutable, non-null collections.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.dao.model.NodeUpgradeDataModel;
import com.huawei.dsoe.dsoemanagementservice.dao.model.SeviceUpgradeDataModel;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataDBSaveModel;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataModel;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public final class UpgradeModelCollectUtil {
    private UpgradeModelCollectUtil() {
    }

    /**
     * Each distinct ServiceInfoType ends up with one save model; HashMap also accepts a null type
     * as a key. A null list or element throws NullPointerException. For example, items of types A,
     * B, A give two entries, and A's model holds the first and third items' data in that order.
     */
    public static Map<ServiceInfoType, UpgradeDataDBSaveModel> buildUpgradeDataSaveModel(
        List<UpgradeDataModel> dataModelList) {
        Map<ServiceInfoType, UpgradeDataDBSaveModel> dataSaveModelMap = Maps.newHashMap();
        dataModelList.stream().forEach(dataModel -> {
            ServiceInfoType serviceInfoType = dataModel.getServiceInfoType();
            UpgradeDataDBSaveModel dataSaveModel = dataSaveModelMap.get(serviceInfoType);
            if (null == dataSaveModel) {
                dataSaveModel = new UpgradeDataDBSaveModel();
                dataSaveModelMap.put(serviceInfoType, dataSaveModel);
            }
            fillDataSaveModel(dataSaveModel, dataModel);
        });
        return dataSaveModelMap;
    }

    private static void fillDataSaveModel(UpgradeDataDBSaveModel dataSaveModel, UpgradeDataModel dataModel) {
        // Either flag is enough to copy upgrade infos. The service and node sections below each
        // need their own flag and a non-null sub-model.
        if (dataModel.isServiceInfoHasChange() || dataModel.isNodeInfoHasChange()) {
            fillUpgradeInfoData(dataSaveModel, dataModel);
        }

        if (dataModel.isServiceInfoHasChange() && null != dataModel.getSeviceUpgradeDataModel()) {
            fillServiceInfoUpdateData(dataSaveModel, dataModel.getSeviceUpgradeDataModel());
        }

        if (dataModel.isNodeInfoHasChange() && null != dataModel.getNodeUpgradeDataModel()) {
            fillNodeInfoUpdateData(dataSaveModel, dataModel.getNodeUpgradeDataModel());
        }

        //合并版本信息
        collectPackageVersion(dataSaveModel, dataModel);
        //合并索引信息
        mergeMap(dataSaveModel.getNeedToAddL1Indexes(), dataModel.getNeedToAddL1Indexes());
        // No emptiness check guards these two merges, so mergeMap needs a non-null source map from
        // every item. Only the node L2 merges below check first.
        mergeMap(dataSaveModel.getNeedToDeleteL1Indexes(), dataModel.getNeedToDeleteL1Indexes());
    }

    /**
     * Records the item's service-or-request id under its service type version, and its impl id
     * under the JSON text of its package version map. Items whose version maps serialize to the
     * same JSON therefore share one list.
     */
    private static void collectPackageVersion(UpgradeDataDBSaveModel dataSaveModel, UpgradeDataModel dataModel) {
        putToMap(dataSaveModel.getServiceVersionMap(), dataModel.getServiceTypeVersion(),
            dataModel.getServiceOrRequestId());
        putToMap(dataSaveModel.getImplPackageVersionMap(),
            JsonUtil.toJson(dataModel.getPackageVersionMap()), dataModel.getImplId());
    }

    private static void fillUpgradeInfoData(UpgradeDataDBSaveModel dataSaveModel, UpgradeDataModel dataModel) {
        dataSaveModel.getNeedToAddServiceUpgradeInfos().addAll(dataModel.getNeedToAddUpgradeInfos());
        dataSaveModel.getNeedToUpdateServiceUpgradeInfos().addAll(dataModel.getNeedToUpdateUpgradeInfos());
    }

    private static void fillServiceInfoUpdateData(UpgradeDataDBSaveModel dataSaveModel,
        SeviceUpgradeDataModel upgradeDataModel) {
        dataSaveModel.getNeedToUpdateServiceL2Indexes().addAll(upgradeDataModel.getNeedToUpdateL2Indexes());
    }

    private static void fillNodeInfoUpdateData(UpgradeDataDBSaveModel dataSaveModel,
        NodeUpgradeDataModel upgradeDataModel) {
        dataSaveModel.getNodeTypeList().addAll(upgradeDataModel.getNodeTypeList());
        dataSaveModel.getNeedToDeleteNodes().addAll(upgradeDataModel.getNeedToDeleteNodes());
        dataSaveModel.getNeedToAddNodes().addAll(upgradeDataModel.getNeedToAddNodes());
        // The node L2 maps are merged only when non-empty, so a null map from the node model is
        // skipped here.
        if (MapUtils.isNotEmpty(upgradeDataModel.getNeedToAddL2Indexes())) {
            mergeMap(dataSaveModel.getNeedToAddNodeL2Indexes(), upgradeDataModel.getNeedToAddL2Indexes());
        }
        if (MapUtils.isNotEmpty(upgradeDataModel.getNeedToUpdateL2Indexes())) {
            mergeMap(dataSaveModel.getNeedToUpdateNodeL2Indexes(), upgradeDataModel.getNeedToUpdateL2Indexes());
        }
    }

    /**
     * Source lists are appended to existing destination lists. A key new to the destination takes
     * the source list itself, so a later merge for that key also appends into the source item's
     * list. For example, dst {k:[1]} and src {k:[2], j:[3]} give {k:[1,2], j:[3]}.
     */
    private static <T1, T2> void mergeMap(Map<T1, List<T2>> dstMap, Map<T1, List<T2>> srcMap) {
        for (Map.Entry<T1, List<T2>> entryItem : srcMap.entrySet()) {
            T1 key = entryItem.getKey();
            List<T2> value = entryItem.getValue();
            if (dstMap.containsKey(key)) {
                dstMap.get(key).addAll(value);
            }
            else {
                dstMap.put(key, value);
            }
        }
    }

    /**
     * Creates a mutable one-element list the first time a key is used, then appends to it;
     * duplicate values are kept.
     */
    private static <T1, T2> void putToMap(Map<T1, List<T2>> mapData, T1 key, T2 value) {
        List<T2> valueList = mapData.get(key);
        if (null == valueList) {
            valueList = Lists.newArrayList(value);
            mapData.put(key, valueList);
        }
        else {
            valueList.add(value);
        }
    }
}

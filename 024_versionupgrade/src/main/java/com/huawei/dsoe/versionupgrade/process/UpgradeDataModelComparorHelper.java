/*
 * Provides two stateless checks for UpgradeDataModelComparor: whether one L1 index type needs
 * comparing given the model's change flags, and the field-level L2 diff for one node's special
 * index. The logger records only why a type is skipped.
 */
package com.huawei.dsoe.versionupgrade.process;

import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.model.UpgradeDataModel;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：模型比较辅助类。
 */
public final class UpgradeDataModelComparorHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeDataModelComparorHelper.class);

    private UpgradeDataModelComparorHelper() {

    }

    /**
     * 检查是否需要比较该类型的L1索引。
     *
     * @param upgradeDataModel 当前计算的升级数据模型。
     * @param oldL1IndexMap    历史表的索引信息。
     * @param newL1IndexMap    现有表的索引信息。
     * @param indexType        索引类型。
     * @return 是返回true；不是，返回false。
     */
    public static boolean checkNeedToCompareL1Index(UpgradeDataModel upgradeDataModel,
                                                    Map<IndexType, List<IndexMO>> oldL1IndexMap,
                                                    Map<IndexType, List<IndexMO>> newL1IndexMap, IndexType indexType) {
        // A type absent from both maps has nothing to compare.
        if (!oldL1IndexMap.containsKey(indexType)
                && !newL1IndexMap.containsKey(indexType)) {
            return false;
        }

        // Impl index types depend on the node change flag, and all other types on the service
        // change flag, so a change flag that was never set keeps its types from being compared.
        if (indexType.isImplIndexType()) {
            if (!upgradeDataModel.isNodeInfoHasChange()) {
                LOGGER.info("Impl index type only compare where node has change.");
                return false;
            }
        } else {
            if (!upgradeDataModel.isServiceInfoHasChange()) {
                LOGGER.info("Intent index type only compare where service has change.");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the node unique ids differ or no field value changed. Otherwise it returns
     * a diff with the new unique id and only the changed fields, each paired with its new value.
     * Example: src [X=1, Y=2] and dst [X=1, Y=5] give a diff with [Y=5]. Fields present only in
     * src are not reported.
     */
    public static ImplSpecialIndexMO compareImplSpecialIndexMO(ImplSpecialIndexMO srcIndexMO,
                                                               ImplSpecialIndexMO dstIndexMO) {
        if (!StringUtils.equals(srcIndexMO.getNodeUniqueId(), dstIndexMO.getNodeUniqueId())) {
            return null;
        }

        ImplSpecialIndexMO diffImplIndexMO = new ImplSpecialIndexMO();
        diffImplIndexMO.setNodeUniqueId(dstIndexMO.getNodeUniqueId());
        boolean hasIndexChange = false;

        // Field and value lists are paired by position; a field missing from src reads as null in
        // the loop below.
        Map<SpecialIndexField, Object> srcFieldValueMap = Maps.newHashMap();
        for (int fieldIndex = 0; fieldIndex < srcIndexMO.getFieldList().size(); fieldIndex++) {
            srcFieldValueMap.put(srcIndexMO.getFieldList().get(fieldIndex), srcIndexMO.getValueList().get(fieldIndex));
        }

        for (int fieldIndex = 0; fieldIndex < dstIndexMO.getFieldList().size(); fieldIndex++) {
            SpecialIndexField curIndexField = dstIndexMO.getFieldList().get(fieldIndex);
            Object dstValue = dstIndexMO.getValueList().get(fieldIndex);
            Object srcValue = srcFieldValueMap.get(curIndexField);
            if (!Objects.equals(srcValue, dstValue)) {
                hasIndexChange = true;
                diffImplIndexMO.getFieldList().add(curIndexField);
                diffImplIndexMO.getValueList().add(dstValue);
            }
        }

        return hasIndexChange ? diffImplIndexMO : null;
    }

}

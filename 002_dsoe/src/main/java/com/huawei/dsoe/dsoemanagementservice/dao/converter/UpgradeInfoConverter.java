/*
 * Converts service upgrade records between their stored form and their model form. poToMo parses
 * the stored JSON strings for service and node upgrade commands into a list and a map, and moToPo
 * serializes them back with JsonUtil. The mode is a DataUpgradeModeEnum in the model and that
 * enum's value in the stored row. poToNodeUpgradeInfoMO takes models that are already converted
 * and gathers all their node commands into one list. In all three methods a null or empty input
 * list yields a new empty list.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand;
import com.huawei.dsoe.dsoemanagementservice.common.enums.DataUpgradeModeEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceUpgradeInfoPo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class UpgradeInfoConverter {

    /**
     * Flattens the node command maps: for two models holding 2 and 3 node entries, the result has
     * 5 elements, in the order the maps iterate, and the map keys are dropped.
     */
    public List<NodeUpgradeInfoMO> poToNodeUpgradeInfoMO(List<ServiceUpgradeInfoMO> upgradeInfoMOList) {
        List<NodeUpgradeInfoMO> infoMOList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(upgradeInfoMOList)) {
            return infoMOList;
        }
        upgradeInfoMOList
                .stream()
                .forEach(upgradeInfoMO -> infoMOList.addAll(upgradeInfoMO.getNodeUpgradeCommand().values()));
        return infoMOList;
    }

    public List<ServiceUpgradeInfoMO> poToMo(List<ServiceUpgradeInfoPo> upgradeInfoPoList) {
        List<ServiceUpgradeInfoMO> infoMOList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(upgradeInfoPoList)) {
            return infoMOList;
        }
        upgradeInfoPoList.stream().forEach(upgradeInfoPo -> {
            ServiceUpgradeInfoMO upgradeInfoMO = new ServiceUpgradeInfoMO();
            upgradeInfoMO.setId(upgradeInfoPo.getId());
            upgradeInfoMO.setImplId(upgradeInfoPo.getImplId());
            upgradeInfoMO.setMode(DataUpgradeModeEnum.fromValue(upgradeInfoPo.getMode()));
            // A null or empty command string is not parsed, so the field keeps the value a new
            // ServiceUpgradeInfoMO starts with.
            if (StringUtils.isNotEmpty(upgradeInfoPo.getUpgradeCommand())) {
                upgradeInfoMO.setServiceUpgradeCommand(JsonUtil.fromJson(upgradeInfoPo.getUpgradeCommand(),
                        new TypeReference<List<ApiUpgradeCommand>>() {
                        }));
            }
            if (StringUtils.isNotEmpty(upgradeInfoPo.getNodeUpgradeCommand())) {
                // Keys of the JSON object become map keys; each value is read into a
                // NodeUpgradeInfoMO.
                Map<String, NodeUpgradeInfoMO> upgradeCommandMap = JsonUtil.fromJson(
                        upgradeInfoPo.getNodeUpgradeCommand(), new TypeReference<Map<String, NodeUpgradeInfoMO>>() {
                        });
                upgradeInfoMO.setNodeUpgradeCommand(upgradeCommandMap);
            }
            upgradeInfoMO.setUpgradeData(upgradeInfoPo.getUpgradeData());
            infoMOList.add(upgradeInfoMO);
        });
        return infoMOList;
    }

    public List<ServiceUpgradeInfoPo> moToPo(List<ServiceUpgradeInfoMO> upgradeInfoMOList) {
        List<ServiceUpgradeInfoPo> infoPoList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(upgradeInfoMOList)) {
            return infoPoList;
        }
        upgradeInfoMOList.stream().forEach(upgradeInfoMO -> {
            ServiceUpgradeInfoPo upgradeInfoPo = new ServiceUpgradeInfoPo();
            upgradeInfoPo.setId(upgradeInfoMO.getId());
            upgradeInfoPo.setImplId(upgradeInfoMO.getImplId());
            // Every model must carry a mode, because its value is read here without a null check.
            upgradeInfoPo.setMode(upgradeInfoMO.getMode().getValue());
            // An empty command list or map is not written at all, so the stored column stays unset
            // and poToMo later skips it.
            if (CollectionUtils.isNotEmpty(upgradeInfoMO.getServiceUpgradeCommand())) {
                upgradeInfoPo.setUpgradeCommand(JsonUtil.toJson(upgradeInfoMO.getServiceUpgradeCommand()));
            }
            if (MapUtils.isNotEmpty(upgradeInfoMO.getNodeUpgradeCommand())) {
                upgradeInfoPo.setNodeUpgradeCommand(JsonUtil.toJson(upgradeInfoMO.getNodeUpgradeCommand()));
            }
            upgradeInfoPo.setUpgradeData(upgradeInfoMO.getUpgradeData());
            infoPoList.add(upgradeInfoPo);
        });
        return infoPoList;
    }

}

/*
 * Converts report models into outgoing report payloads, one group per service package. Each
 * model's package name comes from its service type and version, using the current service info or
 * else the previous one; a model with neither is dropped. If a package's catalog holds the report
 * wrapper script, the group is passed to it as JSON and the script's non-null result is kept.
 * Otherwise the group list itself is kept, with preFulfillmentImpl cleared through all nested
 * member reports.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.messagereport.bean.ReportModel;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.script.GroovyExecutor;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Message Format Conversion Utility Class
 */
public final class MessageConverter {

    private static final String REPORT_EVENT_SCRIPT = "script/reportEventWrapper.groovy";

    private MessageConverter() {
    }

    /**
     * Groups are held in a HashMap, so the order of the result does not follow the input order.
     * Each package adds at most one element.
     */
    public static List<Object> convert(List<ReportModel> modelList) throws ServiceException {
        List<Object> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(modelList)) {
            return result;
        }

        Map<String, List<ReportModel>> reportModelMap = groupReportModel(modelList);
        for (Map.Entry<String, List<ReportModel>> entry : reportModelMap.entrySet()) {
            if (!IESCatalogLoaderUnite.getInstance().isFileExist(entry.getKey(), REPORT_EVENT_SCRIPT)) {
                result.add(buildDefaultReportModel(entry.getValue()));
                continue;
            }

            // The script gets a single argument, the group serialised as one JSON string. A null
            // result drops that group from the output.
            Object executeResult = GroovyExecutor.execute(entry.getKey(), REPORT_EVENT_SCRIPT,
                new Object[]{JsonUtil.toJson(entry.getValue())});
            if (Objects.nonNull(executeResult)) {
                result.add(executeResult);
            }
        }
        return result;
    }

    /**
     * Returns null when both service infos are absent, and the caller then skips the model.
     */
    private static String getPackageName(ReportModel reportModel) {
        ServiceInfo serviceInfo = Objects.nonNull(reportModel.getServiceInfo()) ? reportModel.getServiceInfo() : reportModel
            .getPreServiceInfo();
        return Objects.nonNull(serviceInfo) ? ServiceTypeParser
            .buildPackageName(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion()) : null;
    }

    /**
     * Models keep their input order within each package list.
     */
    private static Map<String, List<ReportModel>> groupReportModel(List<ReportModel> reportModelList) {
        Map<String, List<ReportModel>> result = new HashMap<>();
        for (ReportModel reportModel : reportModelList) {
            String packageName = getPackageName(reportModel);
            if (StringUtils.isEmpty(packageName)) {
                continue;
            }

            if (!result.containsKey(packageName)) {
                result.put(packageName, new ArrayList<>());
            }
            result.get(packageName).add(reportModel);
        }

        return result;
    }

    /**
     * Changes the models in place and returns the same list. It recurses through member reports,
     * and a null or empty list is returned unchanged.
     */
    private static List<ReportModel> buildDefaultReportModel(List<ReportModel> modelList) {
        if (!CollectionUtils.isEmpty(modelList)) {
            for (ReportModel model : modelList) {
                model.setPreFulfillmentImpl(null);
                buildDefaultReportModel(model.getMemberReports());
            }
        }

        return modelList;
    }
}

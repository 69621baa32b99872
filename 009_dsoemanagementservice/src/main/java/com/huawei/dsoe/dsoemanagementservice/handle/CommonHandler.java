/*
 * Builds the objects the management service stores and returns for service requests.
 * makeCreateServiceInfo fills a new ServiceInfo with default states, timestamps, creator and a
 * schema category, then attaches a RequestInfo. makeRequestInfo builds that RequestInfo from
 * makeBasicRequestInfo, which sets ids, flags and start time, and adds the HTTP method, URI,
 * headers and body. The convert methods turn DAO page results into response page objects, and
 * constructCUDRspID pairs a service id with a request id. The only state held is the injected
 * ModelSchemaMgr, which is used solely when a service is created.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.catalog.LocalServicePackageAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.PendingStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryRecycleResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceRecycleInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.ServletInputStream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CommonHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonHandler.class);

    /**
     * Used only by makeCreateServiceInfo to find the model schema for the service type, version
     * and node type; a missing schema rejects the create request.
     */
    @Resource
    private ModelSchemaMgr modelSchemaMgr;

    // 生成创建Service对象
    public ServiceInfo makeCreateServiceInfo(HttpContext context, ServiceReqPara serviceReqPara)
        throws ServiceException {
        // The ServiceInfo is filled in a fixed order: ids and states, then properties, then
        // timestamps and creator, then the schema category, and last the request info.
        ServiceInfo serviceInfo = new ServiceInfo();
        // Each call generates a fresh implementation id with UUIDUtils.createUuid().
        serviceInfo.setImplID(UUIDUtils.createUuid());
        LOGGER.warn("Create service {} generate Impl {}.", serviceInfo.getId(), serviceInfo.getImplID());
        // An empty or null intent state from the request falls back to the PROVISIONED name; any
        // non-empty value is copied as given.
        String intentProvisionState = StringUtils.isEmpty(serviceReqPara.getIntentProvisonState())
            ? ProvisionStateEnum.PROVISIONED.getName()
            : serviceReqPara.getIntentProvisonState();
        serviceInfo.setIntentProvisonState(intentProvisionState);
        // 新创建的服务没有实现，默认为 "init" 状态
        serviceInfo.setProvisonState(ProvisionStateEnum.INIT.getName());
        serviceInfo.setProperties(serviceReqPara.getProperties());
        // 新创建的服务不知道其一致性状态，默认为 "unknown" 状态
        serviceInfo.setConsistentState(ConsistentStateEnum.UNKNOWN.getName());
        // 新创建的服务不存在挂起，默认为 false 状态
        serviceInfo.setPendingState(PendingStateEnum.FALSE.getName());
        // A single timestamp is taken so that the create time and update time of a new service are
        // identical.
        String currTimeStamp = TimeConverterUtil.timeLongToStr(System.currentTimeMillis());
        serviceInfo.setCreateTime(currTimeStamp);
        serviceInfo.setUpdateTime(currTimeStamp);

        // The creator is filled only when none is present and an HTTP context exists; an empty
        // user name from the context leaves it unset.
        if (StringUtils.isEmpty(serviceInfo.getCreator()) && null != context) {
            String currUserName = HttpRequestParser.extractUserName(context);
            if (StringUtils.isNotEmpty(currUserName)) {
                serviceInfo.modifyProperties("creator", currUserName);
            }
        }

        // 获取原子服务模板的catalog
        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        ModelSchema modelSchema = modelSchemaMgr.getModelSchemaOnSaveIntent(serviceType, serviceTypeVersion,
            serviceInfo.getNodeType());
        if (Objects.isNull(modelSchema)) {
            LOGGER.error("null modelSchema.serviceType:{},serviceTypeVersion:{} ", serviceType, serviceTypeVersion);
            // The error names the package as type and version joined by a dash, for example "vpn"
            // and "1.0" give "vpn-1.0"; an empty version gives just "vpn".
            String packageName =
                StringUtils.isEmpty(serviceTypeVersion) ? serviceType : serviceType + "-" + serviceTypeVersion;
            throw new BadReqException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[] {packageName});
        }
        // The schema's category is written into the service properties so that it is stored with
        // the service.
        serviceInfo.modifyProperties("category", modelSchema.getCategory());
        // Timeout, rollback flag, comment and request id are taken straight from the request
        // parameters; makeBasicRequestInfo decides which of them are kept.
        ReqBasicInfo reqBasicInfo =
            new ReqBasicInfo(ActionType.CREATE, serviceReqPara.getRequestID(), serviceReqPara.getReqComment(),
                serviceReqPara.getIsAutoRollback(), serviceReqPara.getReqTimeout());

        serviceInfo.setRequestInfo(makeRequestInfo(context, serviceInfo, reqBasicInfo,
            serviceReqPara.getCustomizedParam()));
        return serviceInfo;
    }

    /**
     * 生成请求信息对象
     *
     * @param context 北向请求的请求上下文
     * @param serviceInfo Service信息
     * @param reqBasicInfo 请求信息
     * @param customizedParam customizedParam
     * @return RequestInfo对象
     * @throws ServiceException 服务异常
     */
    public RequestInfo makeRequestInfo(HttpContext context, ServiceInfo serviceInfo, ReqBasicInfo reqBasicInfo,
        JsonNode customizedParam) throws ServiceException {
        // The basic fields come first; the HTTP-specific fields are added only when a context is
        // given, so internal callers can pass null.
        RequestInfo requestInfo = makeBasicRequestInfo(serviceInfo, reqBasicInfo, customizedParam);
        if (null != context) {
            String requestUri = context.getHttpServletRequest().getRequestURI();
            String method = context.getHttpServletRequest().getMethod();
            // The stored URI joins method and path with a space, for example "POST /services".
            requestInfo.setReqUri(method + " " + requestUri);
            requestInfo.setReqHeader(JsonObjectConverter.objToJsonNode(HttpContextUtil.getReqHeader(context)));
            try {
                // IOUtils.toString reads the request body to its end as UTF-8 before it is
                // converted to a JsonNode.
                ServletInputStream servletInputStream = context.getHttpServletRequest().getInputStream();
                if (null != servletInputStream) {
                    String bodyContent = IOUtils.toString(servletInputStream, StandardCharsets.UTF_8);
                    requestInfo.setReqBody(JsonObjectConverter.strToJsonNode(bodyContent));
                } else {
                    requestInfo.setReqBody(null);
                }
            } catch (IOException e) {
                // A read failure is only logged; the request info is still returned, with no body
                // set.
                LOGGER.error("Read Request body failed.");
            }
        }
        // With no context the URI would be null, so it is set to an empty string to guarantee a
        // non-null value.
        if (Objects.isNull(requestInfo.getReqUri())) {
            requestInfo.setReqUri("");
        }
        return requestInfo;
    }

    // 只生成基础部分的RequestInfo信息
    public RequestInfo makeBasicRequestInfo(ServiceInfo serviceInfo, ReqBasicInfo reqBasicInfo,
        JsonNode customizedParam) {
        // Builds the parts of a RequestInfo that need no HTTP context; makeRequestInfo calls it
        // first and then adds the HTTP fields.
        RequestInfo requestInfo = new RequestInfo();
        String reqId = reqBasicInfo.getReqId();
        // A caller-supplied request id is reused; an empty or null one is replaced by a generated
        // UUID.
        String requestID = StringUtils.isNotEmpty(reqId) ? reqId : UUIDUtils.createUuid();
        requestInfo.setId(requestID);
        requestInfo.setReqComment(reqBasicInfo.getReqComment());
        requestInfo.setActionType(reqBasicInfo.getActionType().getName());
        requestInfo.setIntentProvisonState(serviceInfo.getIntentProvisonState());
        // Both a Java null and a JSON null node are skipped, so customizedParam stays unset in
        // either case.
        if (null != customizedParam && !customizedParam.isNull()) {
            requestInfo.setCustomizedParam(customizedParam);
        }
        requestInfo.setIsFinished(IsFinish.FALSE.getName());
        requestInfo.setProgress(RequestProgressEnum.START_PROGRESS.getValue());
        // The rollback flag and timeout are copied only when present; otherwise RequestInfo keeps
        // its own defaults.
        if (StringUtils.isNotEmpty(reqBasicInfo.getIsAutoRollback())) {
            requestInfo.setIsAutoRollback(reqBasicInfo.getIsAutoRollback());
        }
        if (null != reqBasicInfo.getReqTimeOut()) {
            requestInfo.setReqTimeout(reqBasicInfo.getReqTimeOut());
        }
        requestInfo.setServiceID(serviceInfo.getId());
        // Every request starts unfinished, at the start progress value, with a start time of now
        // and a result code of 200.
        requestInfo.setReqStartTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        // 默认结果码为200
        requestInfo.setResultHTTPCode(200);
        return requestInfo;
    }

    /**
     * 服务信息分页查询结果转换
     *
     * @param result result
     * @return BatchQueryResult
     */
    public BatchQueryResult convert(
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> result) {
        // Keeps the properties of each service; it is the same as calling convert with isSimple
        // set to false.
        return convert(result, false);
    }

    /**
     * 服务信息分页查询结果转换
     *
     * @param result result
     * @param isSimple 是否去掉服务的properties
     * @return BatchQueryResult
     */
    public BatchQueryResult convert(
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> result, boolean isSimple) {
        // The total count is always copied, even when the page has no data.
        BatchQueryResult nbiResult = new BatchQueryResult();
        nbiResult.setTotalNum(result.getTotalNum());

        // For an empty or null data list, data is left unset rather than set to an empty list.
        if (CollectionUtils.isEmpty(result.getData())) {
            return nbiResult;
        }

        // With isSimple the properties are set to null on the ServiceInfo objects of the source
        // page itself. The raw List cast lets that list be stored as the response's
        // ServiceInformation list.
        List<ServiceInformation> serviceList = (List) result.getData().stream().map(s -> {
            if (isSimple) {
                s.setProperties(null);
            }
            return s;
        }).collect(Collectors.toList());
        nbiResult.setData(serviceList);
        return nbiResult;
    }

    public BatchQueryRecycleResult convert4Recycle(
            com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> result) {
        // Like convert, the total is copied first and an empty page returns without data.
        BatchQueryRecycleResult nbiResult = new BatchQueryRecycleResult();
        nbiResult.setTotalNum(result.getTotalNum());
        if (CollectionUtils.isEmpty(result.getData())) {
            return nbiResult;
        }
        // Each ServiceInfo is copied field by field into a new ServiceRecycleInfo, so the source
        // objects are not modified.
        List<ServiceRecycleInfo> serviceList = new ArrayList<>();
        result.getData().forEach(serviceInfo -> {
            ServiceRecycleInfo serviceRecycle = new ServiceRecycleInfo();
            serviceRecycle.setId(serviceInfo.getId());
            serviceRecycle.setRootServiceId(serviceInfo.getRootServiceId());
            serviceRecycle.setName(serviceInfo.getName());
            serviceRecycle.setServiceType(serviceInfo.getServiceType());
            serviceRecycle.setServiceTypeVersion(serviceInfo.getServiceTypeVersion());
            serviceRecycle.setConsistentState(serviceInfo.getConsistentState());

            // Create and update times are taken from the display getters, not from the raw time
            // fields.
            serviceRecycle.setCreateTime(serviceInfo.getCreateTimeDisplay());
            serviceRecycle.setImplID(serviceInfo.getImplID());
            serviceRecycle.setIntentProvisonState(serviceInfo.getIntentProvisonState());
            serviceRecycle.setPendingState(serviceInfo.getPendingState());
            serviceRecycle.setProperties(serviceInfo.getProperties());
            serviceRecycle.setRequestInfo(serviceInfo.getRequestInfo());
            serviceRecycle.setUpdateTime(serviceInfo.getUpdateTimeDisplay());
            serviceRecycle.setProvisonState(serviceInfo.getProvisonState());
            serviceRecycle.setCreator(serviceInfo.getCreator());
            serviceRecycle.setModifier(serviceInfo.getModifier());
            String serviceType = serviceInfo.getServiceType();
            // canRecover is the result of compareYVersion on the service's version and the current
            // package version for its type, as given by LocalServicePackageAdapter.
            String targetVersion = LocalServicePackageAdapter.getCurrVersionByServiceType(serviceType);
            boolean canRecover = ServiceTypeVersionUtil.compareYVersion(serviceInfo.getServiceTypeVersion(),
                    targetVersion);
            serviceRecycle.setCanRecover(canRecover);
            serviceList.add(serviceRecycle);
        });
        nbiResult.setData(serviceList);
        return nbiResult;
    }

    /**
     * 获取子服务查询结果转换
     *
     * @param pageResult jsonNode分页查询结果
     * @return 子服务返回包装类
     */
    public BatchSubServiceQueryResult convertToSubServiceQueryResult(
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<JsonNode> pageResult) {
        BatchSubServiceQueryResult queryResult = new BatchSubServiceQueryResult();
        queryResult.setTotalNum(pageResult.getTotalNum());
        // The sub-service JsonNode list is passed through unchanged; an empty page leaves data
        // unset.
        if (CollectionUtils.isEmpty(pageResult.getData())) {
            return queryResult;
        }
        queryResult.setData(pageResult.getData());
        return queryResult;
    }

    /**
     * Builds the id pair returned to the caller after a create, update or delete request.
     */
    public CUDRspID constructCUDRspID(String serviceId, String requestId) {
        CUDRspID rspID = new CUDRspID();
        rspID.setServiceID(serviceId);
        rspID.setRequestID(requestId);
        return rspID;
    }
}

/*
 * Builds and writes operation log records for service operations. A request first passes
 * needOperationLog, which checks a thread-context flag and the x-operation-log header.
 * generateOperatorInfo then starts a string map with terminal IP, user, level and policy. That map
 * is either written at once by the record methods or stored on an action parameter for a later
 * writeLog call. Before writing, the map is filled in place with root and member service names and
 * IDs looked up through the two DAOs. constructOperLogInfo then turns it into an OperLogInfo whose
 * source, operation and detail text come from locale resources keyed by the policy.
 */
package com.huawei.dsoe.dsoemanagementservice.operationlog;

import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.LOG_LEVEL;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.MEMBERSERVICE_ID_INFO;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.MEMBERSERVICE_NAME_INFO;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.OPERATOR;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.POLICY;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.SERVICE_ID_INFO;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.SERVICE_NAME_INFO;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.TARGET_OBJECT;
import static com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogConstant.TERMINAL_IP;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogLevel;
import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.OperLogInfo;
import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.OperationLogUtils;
import com.huawei.netmatrix.unicbb.restclient.resthelper.request.HttpContextUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 提供具体OperatorInfo和写日志接口
 *
 */
@Component
public class CommonOperationLogOperator {

    /**
     * Used both as the HTTP request header name and as the thread-context key that
     * needOperationLog reads.
     */
    public static final String X_OPERATION_LOG = "x-operation-log";

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonOperationLogOperator.class);

    @Resource(name = "simpleServiceDao")
    @Lazy
    private SimpleServiceDao simpleServiceDao;

    @Resource
    @Lazy
    private MemberServiceDao memberServiceDao;

    /**
     * 写操作日志
     *
     * @param operatorInfo  通过generateOperatorInfo()等方法得到的日志信息
     * @param detailInfoArgs  自定义参数，用于填充指定的资源文件前缀+操作结果后缀(起始.成功/结束.成功/异常.失败)对应的资源文件
     * @param operateResult 操作结果
     * @param errorInfo         错误信息填充
     * @return 写日志结果，operatorInfo为空时返回-1
     */
    public long writeLog(Map<String, String> operatorInfo, Object[] detailInfoArgs, OperateResult operateResult, String errorInfo) {
        // A null or empty map is treated as no log requested: nothing is written and -1 is
        // returned. Otherwise the value from OperationLogUtils.writeLog is passed back.
        if (MapUtils.isEmpty(operatorInfo)) {
            return -1L;
        }

        OperLogInfo operLogInfo = constructOperLogInfo(operatorInfo, detailInfoArgs, operateResult, errorInfo);
        long ret = OperationLogUtils.writeLog(operLogInfo);

        return ret;
    }

    /**
     * 写操作日志
     *
     * @param operatorInfo  通过generateOperatorInfo()等方法得到的日志信息
     * @param operateResult 操作结果
     * @param errorInfo         错误信息填充
     * @return 写日志结果，operatorInfo为空时返回-1
     */
    public long writeLog(Map<String, String> operatorInfo, OperateResult operateResult, String errorInfo) {
        if (MapUtils.isEmpty(operatorInfo)) {
            return -1L;
        }

        // Same as the overload above but with no detail arguments, so the resource message is
        // formatted without placeholder values.
        OperLogInfo operLogInfo = constructOperLogInfo(operatorInfo, new Object[0], operateResult, errorInfo);
        long ret = OperationLogUtils.writeLog(operLogInfo);

        return ret;
    }

    /**
     * 写操作日志
     *
     * @param operatorInfo  通过generateOperatorInfo()等方法得到的日志信息
     * @param serviceID         服务的ID，用来填充其他字段信息
     * @param operateResult 操作结果
     * @param errorInfo         错误信息填充
     * @return 写日志结果，operatorInfo为空时返回-1
     */
    public long writeLog(Map<String, String> operatorInfo, String serviceID, OperateResult operateResult, String errorInfo) throws ServiceException {
        if (MapUtils.isEmpty(operatorInfo)) {
            return -1L;
        }

        // Adds the service name, ID, target object and possibly member-service entries to the
        // caller's map before the record is built, so the detail text and target object reflect
        // serviceID. A lookup failure propagates as ServiceException.
        fillOperationInfoByServiceId(operatorInfo, serviceID);

        OperLogInfo operLogInfo = constructOperLogInfo(operatorInfo, new Object[0], operateResult, errorInfo);
        long ret = OperationLogUtils.writeLog(operLogInfo);

        return ret;
    }

    /**
     * 通用写日志接口，根据参数得到LEVEL、info，进而组装出整条日志
     *
     * @param actionParameter
     * @throws ServiceException
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> long writeLog(T actionParameter) throws ServiceException {
        long sn = -1L;
        Map<String, String> operationInfo = actionParameter.getDataParameter().getOperatorInfo();
        if (MapUtils.isEmpty(operationInfo)) {
            return sn;
        }

        RequestInfo requestInfo = actionParameter.getDataParameter().getCurrService().getRequestInfo();
        // The stored HTTP result code decides the outcome: a success code logs ENDSUCCESSFUL and
        // anything else logs FAILURE. No start or timeout result is produced here.
        OperateResult operateResult = HttpCode.isSucess(requestInfo.getResultHTTPCode()) ?
                OperateResult.ENDSUCCESSFUL : OperateResult.FAILURE;

        // On success an empty error string is passed on. The error text is then wrapped into a
        // ServiceException and formatted with the service name, and it becomes the tail of the
        // detail text.
        String originalErrorInfo = HttpCode.isSucess(requestInfo.getResultHTTPCode()) ? StringUtils.EMPTY : requestInfo.getErrorInfo();
        ServiceException svcException = ExceptionTranslateHelper.convertToServiceException(originalErrorInfo, requestInfo.getResultHTTPCode());
        ServiceInfo currServiceInfo = actionParameter.getDataParameter().getCurrService();
        String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(svcException, currServiceInfo.getName());

        // Delegates to the serviceID overload, which adds the service fields to the operator map
        // held by the data parameter.
        sn = writeLog(operationInfo, currServiceInfo.getId(), operateResult, errorInfo);

        return sn;
    }

    /**
     * 记录操作成功的日志
     *
     * @param context
     * @param serviceID
     * @param policy 操作策略
     */
    public void recordOperationOKLog(HttpContext context, String serviceID, OperationLogPolicy policy) {
        // Skipped entirely unless the header or the thread flag asks for an operation log.
        if (!needOperationLog(context)) {
            return;
        }
        try {
            Map<String, String> info = generateOperatorInfo(context, policy.getLevel(), policy);
            if (!MapUtils.isEmpty(info)) {
                LOGGER.warn("Record operation succeeded log, {}:{}.", policy.getPolicy(), serviceID);
                // The null error info means constructDetailInfo appends no error text.
                writeLog(info, serviceID, OperateResult.ENDSUCCESSFUL, null);
            }
        } catch (ServiceException e) {
            // A ServiceException from the service lookup is logged and not rethrown, so it does
            // not reach the caller.
            LOGGER.error("RecordOperationOKLog exception.", e);
        }
    }

    /**
     * 记录操作失败的日志
     *
     * @param context
     * @param serviceID
     * @param policy 操作策略
     */
    public void recordOperationNOKLog(HttpContext context, String serviceID, OperationLogPolicy policy, Exception exception) {
        if (!needOperationLog(context)) {
            return;
        }

        try {
            Map<String, String> info = generateOperatorInfo(context, policy.getLevel(), policy);
            if (!MapUtils.isEmpty(info)) {
                LOGGER.warn("Record operation failed log, {}:{}.", policy.getPolicy(), serviceID);
                // Fills the service fields here instead of calling writeLog, because the returned
                // service name is needed to format the exception text.
                String srvName = fillOperationInfoByServiceId(info, serviceID);
                String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(exception, srvName);
                OperLogInfo operLogInfo = constructOperLogInfo(info, new Object[0], OperateResult.FAILURE, errorInfo);
                OperationLogUtils.writeLog(operLogInfo);
            }
        } catch (ServiceException e) {
            LOGGER.error("RecordOperationNOKLog exception.", e);
        }
    }

    /**
     * 记录操作记录到参数对象中
     *
     * @param actionParameter
     * @param context
     * @param policy 操作策略
     */
    public void setOperatorInfo(ActionParameter actionParameter, HttpContext context, OperationLogPolicy policy) {
        // When no log is needed, the parameter's operator info is left as it was.
        if (!needOperationLog(context)) {
            return;
        }

        Map<String, String> operatorInfo = generateOperatorInfo(context, policy.getLevel(), policy);
        actionParameter.getDataParameter().setOperatorInfo(operatorInfo);
    }

    /**
     * 获取OperatorInfo的初始对象，待进一步填充后通过writeLog()进行日志记录。
     *
     * @param context
     * @param logLevel 日志级别
     * @param policy 操作策略
     * @return 操作记录信息
     */
    public Map<String, String> generateOperatorInfo(HttpContext context, LogLevel logLevel, OperationLogPolicy policy) {
        // Terminal IP and user name are read from the servlet request carried by the context.
        String terminalIP = HttpContextUtil.getLoginAddress(context.getHttpServletRequest());
        String operator = HttpContextUtil.getUserName(context.getHttpServletRequest());
        Map<String, String> operatorInfo = new HashMap<>();
        operatorInfo.put(TERMINAL_IP, terminalIP);
        operatorInfo.put(OPERATOR, operator);
        operatorInfo.put(LOG_LEVEL, logLevel.getValue());
        // POLICY is optional here; when present it later selects the resource keys for source,
        // operation and detail text.
        if (null != policy) {
            operatorInfo.put(POLICY, policy.getPolicy());
        }

        return operatorInfo;
    }

    /**
     * 根据逗号分隔的服务ID列表填充操作记录信息
     *
     * @param operatorInfo
     * @param serviceIDList
     */
    public void fillOperationInfoByServiceIdList(Map<String, String> operatorInfo, String serviceIDList) throws ServiceException {
        // StringUtils.split treats adjacent commas as one separator, so "a,,b" gives two IDs. All
        // of them are then resolved into comma-joined service fields.
        String[] serviceIDArray = StringUtils.split(serviceIDList, ",");
        dealMultiServiceIds(operatorInfo, serviceIDArray);
    }

    /**
     * 构造一条完整日志
     */
    private OperLogInfo constructOperLogInfo(Map<String, String> operatorInfo, Object[] detailInfoArgs, OperateResult operateResult, String errorInfo) {

        // 从当前操作结果中获得应该填充的result信息
        String operateStatus = operateResult.getValue().split("\\.")[1];

        // operateStatus above keeps the second dot-separated part of the result value, which is
        // the LogResult part. The keys join the prefix, the policy and a suffix: for
        // delete-service the source key is dsoemanagement.log.delete-service.source, translated in
        // the OSS locale.
        String sourceKey = OperationLogConstant.OPERATE_LOG + operatorInfo.get(POLICY) + ".source";
        String operateKey = OperationLogConstant.OPERATE_LOG + operatorInfo.get(POLICY) + ".operate";
        String source = ResourceUtil.getMessage(sourceKey, DefaultEnvUtil.getOssLocale());
        String operate = ResourceUtil.getMessage(operateKey, DefaultEnvUtil.getOssLocale());

        OperLogInfo operLogInfo = new OperLogInfo();
        operLogInfo.setDateTime(System.currentTimeMillis());
        // A LOG_LEVEL set by generateOperatorInfo is used; a map without it is logged at RISK
        // level.
        operLogInfo.setLevel(operatorInfo.containsKey(LOG_LEVEL) ? operatorInfo.get(LOG_LEVEL) : LogLevel.RISK.getValue());
        operLogInfo.setResult(operateStatus);
        operLogInfo.setTargetObj(operatorInfo.get(TARGET_OBJECT));
        operLogInfo.setSource(source);
        operLogInfo.setOperation(operate);
        // The detail is built from the same map, so the fill steps must run before this point for
        // service fields to appear.
        operLogInfo.setDetail(constructDetailInfo(operatorInfo, detailInfoArgs, operateResult, errorInfo));
        operLogInfo.setTerminal(operatorInfo.get(TERMINAL_IP));
        operLogInfo.setUserId(operatorInfo.get(OPERATOR));

        return operLogInfo;
    }

    /**
     * 构造详细信息反馈，根据OperateResult得到对应的起始、成功、异常等资源文本
     */
    private String constructDetailInfo(Map<String, String> operatorInfo, Object[] detailInfoArgs, OperateResult operateResult, String errorInfo) {

        // The full result value is appended to the policy key, e.g.
        // dsoemanagement.log.create-service.exception.<failure value>. This picks the start, end,
        // exception or timeout message, formatted with detailInfoArgs.
        String operateStatus = OperationLogConstant.OPERATE_LOG + operatorInfo.get(POLICY) + "." + operateResult.getValue();

        String message = ResourceUtil.getMessage(operateStatus, detailInfoArgs, DefaultEnvUtil.getOssLocale());
        String serviceNameField = ResourceUtil.getMessage(OperationLogConstant.SERVICE_NAME_FIELD,
                DefaultEnvUtil.getOssLocale());
        String serviceIdField = ResourceUtil.getMessage(OperationLogConstant.SERVICE_ID_FIELD,
                DefaultEnvUtil.getOssLocale());
        String memberServiceNameField = ResourceUtil.getMessage(OperationLogConstant.MEMBER_SERVICE_NAME_FIELD,
                DefaultEnvUtil.getOssLocale());
        String memberServiceIdField = ResourceUtil.getMessage(OperationLogConstant.MEMBER_SERVICE_ID_FIELD,
                DefaultEnvUtil.getOssLocale());
        String dot = ResourceUtil.getMessage(OperationLogConstant.DOT, DefaultEnvUtil.getOssLocale());
        String colon = ResourceUtil.getMessage(OperationLogConstant.COLON, DefaultEnvUtil.getOssLocale());
        String serviceName = operatorInfo.get(SERVICE_NAME_INFO);
        String serviceId = operatorInfo.get(SERVICE_ID_INFO);

        // The service name and ID lines are always written. Each is a field label, a colon, the
        // value and a dot, all from resources, followed by a line separator. If the map lacks
        // these keys, StringBuilder appends the text null.
        StringBuilder detailInfoBuffer = new StringBuilder(message).append(OperationLogConstant.WRAP).append(serviceNameField).append(colon).append(serviceName).append(dot)
                .append(OperationLogConstant.WRAP).append(serviceIdField).append(colon).append(serviceId).append(dot).append(OperationLogConstant.WRAP);

        String memberServiceName = operatorInfo.get(MEMBERSERVICE_NAME_INFO);
        String memberServiceId = operatorInfo.get(MEMBERSERVICE_ID_INFO);

        // Member-service lines appear only when a member-service ID was filled, meaning the ID
        // resolved to a member service.
        if (!StringUtils.isEmpty(memberServiceId)) {
            detailInfoBuffer.append(memberServiceNameField).append(colon).append(memberServiceName).append(dot)
                    .append(OperationLogConstant.WRAP);

            detailInfoBuffer.append(memberServiceIdField).append(colon).append(memberServiceId).append(dot)
                    .append(OperationLogConstant.WRAP);
        }

        // Error text, when present, is the last part of the detail.
        if (!StringUtils.isEmpty(errorInfo)) {
            detailInfoBuffer.append(errorInfo);
        }

        return detailInfoBuffer.toString();
    }

    /**
     * 用于填充操作记录中的服务信息域。
     *
     * @param operatorInfo
     * @param serviceID
     */
    private String fillOperationInfoByServiceId(Map<String, String> operatorInfo, String serviceID) throws ServiceException {
        // There are three outcomes. The ID may be a root service; it may be a member service whose
        // root is then looked up; or it may be neither, in which case empty names are stored with
        // the given ID. The returned name feeds error formatting.
        SimpleServiceInfo serviceInfo = simpleServiceDao.querySimpleServiceInfoById(serviceID);

        if (null != serviceInfo) {
            operatorInfo.put(SERVICE_NAME_INFO, serviceInfo.getName());
            operatorInfo.put(SERVICE_ID_INFO, serviceID);
            operatorInfo.put(TARGET_OBJECT, serviceInfo.getName());
            return serviceInfo.getName();
        }

        ServiceInfo memberServiceInfo = memberServiceDao.queryById(serviceID);
        if (memberServiceInfo == null) {
            // Unknown IDs still record the requested ID so the log shows it.
            operatorInfo.put(SERVICE_NAME_INFO, StringUtils.EMPTY);
            operatorInfo.put(SERVICE_ID_INFO, serviceID);
            operatorInfo.put(TARGET_OBJECT, StringUtils.EMPTY);
            return StringUtils.EMPTY;
        }

        String rootServiceId = memberServiceInfo.getRootServiceId();
        // A member without a root ID leaves serviceInfo null. The name then becomes empty, and the
        // stored service ID is that root ID value.
        if (rootServiceId != null) {
            serviceInfo = simpleServiceDao.querySimpleServiceInfoById(rootServiceId);
        }

        String srvName = serviceInfo != null ? serviceInfo.getName() : StringUtils.EMPTY;
        operatorInfo.put(SERVICE_NAME_INFO, srvName);
        operatorInfo.put(SERVICE_ID_INFO, rootServiceId);
        operatorInfo.put(MEMBERSERVICE_NAME_INFO, memberServiceInfo.getName());
        operatorInfo.put(MEMBERSERVICE_ID_INFO, memberServiceInfo.getId());
        operatorInfo.put(TARGET_OBJECT, srvName);

        return srvName;
    }

    /**
     * 将若干serviceIDs合并输出
     *
     * @param operatorInfo
     * @param serviceIDs
     */
    private void dealMultiServiceIds(Map<String, String> operatorInfo, String[] serviceIDs) throws ServiceException {
        // Sets drop duplicates, so two members of one root yield a single root name. Join order
        // follows HashSet iteration, not input order.
        Set<String> rootServiceNames = new HashSet<>();
        Set<String> rootServiceIDs = new HashSet<>();
        Set<String> memberServiceNames = new HashSet<>();
        Set<String> memberServiceIDs = new HashSet<>();

        for (String serviceID : serviceIDs) {
            // Each ID is first tried as a root service. Only if that fails is it looked up as a
            // member, and that member's root service is then added too.
            boolean existRootService = dealExistRootService(serviceID, rootServiceIDs, rootServiceNames);
            if (!existRootService) {
                ServiceInfo memberServiceInfo = memberServiceDao.queryById(serviceID);
                if (memberServiceInfo != null) {
                    memberServiceNames.add(memberServiceInfo.getName());
                    memberServiceIDs.add(memberServiceInfo.getId());
                    dealExistRootService(memberServiceInfo.getRootServiceId(), rootServiceIDs, rootServiceNames);
                }
            }
        }

        // Every field is written even when its set is empty, so an input with no resolvable IDs
        // leaves empty strings.
        operatorInfo.put(SERVICE_NAME_INFO, toString(rootServiceNames));
        operatorInfo.put(SERVICE_ID_INFO, toString(rootServiceIDs));
        operatorInfo.put(MEMBERSERVICE_NAME_INFO, toString(memberServiceNames));
        operatorInfo.put(MEMBERSERVICE_ID_INFO, toString(memberServiceIDs));
        operatorInfo.put(TARGET_OBJECT, toString(rootServiceNames));
    }

    private String toString(Set<String> names) {
        return StringUtils.join(names, ',');
    }

    /**
     * Returns true and records the service only when the ID names a root service. Empty IDs skip
     * the DAO call.
     */
    private boolean dealExistRootService(String serviceID, Set<String> rootServiceIDs, Set<String> rootServiceNames) throws ServiceException {
        if (StringUtils.isEmpty(serviceID)) {
            return false;
        }

        SimpleServiceInfo serviceInfo = simpleServiceDao.querySimpleServiceInfoById(serviceID);
        if (null != serviceInfo) {
            rootServiceNames.add(serviceInfo.getName());
            rootServiceIDs.add(serviceInfo.getId());
            return true;
        }

        return false;
    }

    /**
     * 判断是否需要操作日志
     * 满足以下两个条件之一则认为需要记录操作日志:
     *
     * 请求头x-operation-log的值为true
     * 线程上下文中的x-operation-log标记为true
     * @param context
     */
    public boolean needOperationLog(HttpContext context) {

        // The thread-context flag is checked first. Otherwise the header counts only if
        // Boolean.valueOf reads it as true, ignoring case; a null context, request or header gives
        // false.
        boolean isOperationLog = isNorthOperationLog() ||
                Optional.ofNullable(context).map(HttpContext::getHttpServletRequest).map(heads -> heads.getHeader(X_OPERATION_LOG))
                        .map(Boolean::valueOf).orElse(false);

        if (isOperationLog) {
            LOGGER.warn("The current request needs to record the operation log.");
        }

        return isOperationLog;
    }

    private boolean isNorthOperationLog() {
        // A missing thread-context value counts as false.
        Boolean northOperation = ThreadContextTransfer.getLocalParam(X_OPERATION_LOG, Boolean.class);
        if (null == northOperation) {
            return false;
        }

        return northOperation.booleanValue();
    }
}

/*
 * Shared helpers for timeout handling of services and requests. It decides whether a service or
 * request has an intent state that calls for a commit, tests whether a request's start time plus
 * its timeout has passed, marks a timed-out request as finished with a 504 error, and builds the
 * audit log entry for a timed-out service. The methods hold no state and are called independently
 * by their callers.
 */
package com.huawei.dsoe.dsoemanagementservice.service.impl;

import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.AbstractBaseExceptionMO;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.proxy.systemlog.AuditLog;
import com.huawei.netmatrix.unicbb.util.system.SysEnvironment;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy
@Component
public class TimeoutCheckServiceAssistor {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeoutCheckServiceAssistor.class);

    /**
     * Converts the request timeout, held in seconds, to milliseconds.
     */
    private static final long ONE_SECOND = 1000L;

    // 服务超时日志的默认审计来源
    private static final String DSOE_SERVICE_TIMEOUT_SOURCE = "dsoemanagement.syslog.service.timeout.source";

    // 服务超时日志的默认操作
    private static final String DSOE_SERVICE_TIMEOUT_OPERATION = "dsoemanagement.syslog.service.timeout.operation";

    // 服务超时日志的详情
    private static final String DSOE_SERVICE_TIMEOUT_DETAIL = "dsoemanagement.syslog.service.timeout.detail";

    private static final String DSOE_SERVICE_TIMEOUT_NAME = "dsoemanagement.syslog.service.timeout.name";

    private static final String DSOE_SERVICE_TIMEOUT_ID = "dsoemanagement.syslog.service.timeout.id";

    /**
     * True when the intent state resolved by ProvisionStateEnum.fromName is PROVISIONED,
     * TERMINATED or ROLLBACKED; any other state gives false.
     */
    public boolean isNeedToCommitService(ServiceInfo serviceInfo) throws ServiceException {

        ProvisionStateEnum intentProvisionState = ProvisionStateEnum.fromName(serviceInfo.getIntentProvisonState());

        return ProvisionStateEnum.PROVISIONED.equals(intentProvisionState)
            || ProvisionStateEnum.TERMINATED.equals(intentProvisionState)
            || ProvisionStateEnum.ROLLBACKED.equals(intentProvisionState);
    }

    /**
     * Same three intent states, compared as names, but a SYNC action never needs a commit; a null
     * intent state simply fails every comparison and gives false.
     */
    public boolean checkIfNeedtoCommit(RequestInfo requestInfo) {
        return !ActionType.SYNC.getName().equals(requestInfo.getActionType())
            && (ProvisionStateEnum.PROVISIONED.getName().equals((requestInfo.getIntentProvisonState()))
                || ProvisionStateEnum.TERMINATED.getName().equals(requestInfo.getIntentProvisonState())
                || ProvisionStateEnum.ROLLBACKED.getName().equals(requestInfo.getIntentProvisonState()));
    }

    /**
     * 更新超时的请求
     */
    public void setTimeoutRequestInfo(RequestInfo requestInfo, String operObj) throws ServiceException {
        // Marks the request finished, at end progress, with finish time now, so it is treated as
        // complete rather than still running.
        requestInfo.setIsFinished(IsFinish.TRUE.getName());
        requestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        requestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        // The error carries the REQUEST_TIMEOUT code and HTTP 504, and operObj is passed as the
        // name in the formatted message; the request's result code is set to 504 to match.
        AbstractBaseExceptionMO baseExceptionMO = new AbstractBaseExceptionMO();
        baseExceptionMO.setId(ExceptionErrorCode.REQUEST_TIMEOUT);
        baseExceptionMO.setHttpCode(504);
        requestInfo.setErrorInfo(ExceptionTranslateHelper.formatException(baseExceptionMO, operObj));
        requestInfo.setResultHTTPCode(504);
    }

    public AuditLog constructSysLog(ServiceInfo service, AuditResult result) {
        Locale loc = SysEnvironment.getLocale();
        String operation = ResourceUtil.getMessage(DSOE_SERVICE_TIMEOUT_OPERATION, loc);
        String source = ResourceUtil.getMessage(DSOE_SERVICE_TIMEOUT_SOURCE, loc);

        // Three lines of detail: the timeout text, then the name label followed directly by the
        // service name, then the ID label followed directly by the service id.
        String sysDetail = ResourceUtil.getMessage(DSOE_SERVICE_TIMEOUT_DETAIL, loc) + System.lineSeparator()
            + ResourceUtil.getMessage(DSOE_SERVICE_TIMEOUT_NAME, loc) + service.getName() + System.lineSeparator()
            + ResourceUtil.getMessage(DSOE_SERVICE_TIMEOUT_ID, loc) + service.getId();
        return new AuditLog(operation, LogSeverity.RISK, result, source, sysDetail);
    }

    public boolean isRequestTimeOut(RequestInfo requestInfo) {
        try {
            // The stored start time string is parsed to epoch milliseconds; a parse failure raises
            // ServiceException, handled below.
            Long reqStartTime =
                TimeConverterUtil.timeStrToLong(requestInfo.getReqStartTime(), "reqStartTime");
            Integer timeout = requestInfo.getReqTimeout();
            // Without a start time or a timeout the request cannot be judged, so it is logged and
            // treated as not timed out.
            if (null == reqStartTime || null == timeout) {
                LOGGER.error("reqStartTime or timeout is null, can't judge timeout:{}",
                    LogHelper.log(requestInfo.getServiceID(), requestInfo.getId()));
                return false;
            }

            // timeout is promoted to long by ONE_SECOND before multiplying; a request started at
            // 1,000,000 ms with timeout 60 expires at 1,060,000 ms and counts as timed out from
            // that instant on.
            return reqStartTime + timeout * ONE_SECOND <= System.currentTimeMillis();
        } catch (ServiceException e) {
            LOGGER.error("Convert time to long format failed:{}",
                LogHelper.log(requestInfo.getServiceID(), requestInfo.getId()), e);
            return false;
        }
    }

}

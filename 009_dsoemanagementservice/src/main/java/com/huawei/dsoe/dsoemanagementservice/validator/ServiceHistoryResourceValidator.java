/*
 * Checks whether a service may be rolled back to a historical snapshot and, if so, returns a
 * two-element list with the current service first and the snapshot second. Existence and
 * uncommitted-state checks come from ServiceCommonValidator. The remaining checks, in order,
 * require that the last request succeeded, that the intended state is not TERMINATED, and that the
 * caller's last request ID still matches the stored one. They then require that a snapshot exists
 * for the requested history request, that its intended state is not lower than the current one,
 * and that under "complete-rollback" the Y version has not changed.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 历史服务回退校验
 */
@Component
@Lazy
public class ServiceHistoryResourceValidator {
    /**
     * log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceHistoryResourceValidator.class);

    /**
     * ServiceCommonValidator.
     */
    @Resource
    @Lazy
    private ServiceCommonValidator serviceValidator;

    /**
     * Supplies snapshots looked up by service ID and request ID.
     */
    @Resource
    @Lazy
    private HistoryServiceDao historyServiceDao;

    /**
     * 历史服务回退校验
     *
     * @param id
     * @param hisRollbackReq
     * @return 当前服务与历史服务
     * @throws ServiceException ServiceException.
     */
    public List<ServiceInfo> validateHistoryRollback(String id, HisRollbackReq hisRollbackReq)
            throws ServiceException {
        // 判断是否存在该服务
        ServiceInfo serviceInfo = serviceValidator.validateExistAndReturnService(id);
        // The combined ID is used only in log lines.
        String logSrId = LogHelper.log(id, hisRollbackReq.getRequestID());
        // 判断上次请求是否成功
        if (!HttpStatus.isSuccess(serviceInfo.getRequestInfo().getResultHTTPCode())) {
            LOGGER.error("Service {} last request is failed, please rollback or retry it first.", logSrId);
            throw new BadReqException(ExceptionErrorCode.OPERATE_FAILEDSERVICE_CONFLICT, HttpStatus.CONFLICT_409,
                    serviceInfo.getName());
        }

        // 判断服务是否可更新
        if (ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getIntentProvisonState())) {
            LOGGER.error("Service {} intentProvisonState is Terminated, can't not be updated.", logSrId);
            throw new BadReqException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT, HttpStatus.CONFLICT_409);
        }

        // 判断回退服务与当前服务的最新一条RequestId是否发生改变
        if (!StringUtils.equals(hisRollbackReq.getLastRequestID(), serviceInfo.getRequestInfo().getId())) {
            LOGGER.warn("Service {} to rollback is overdue, please refresh the service.", logSrId);
            LOGGER.warn("Rollback ReqId is {}, db ReqId is {}", hisRollbackReq.getLastRequestID(),
                    serviceInfo.getRequestInfo().getId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_MODIFY_CONFLICT);
        }

        // 获取对应的历史服务
        ServiceInfo hisServiceInfo =
            historyServiceDao.getMoByServiceAndRequestId(id, hisRollbackReq.getHisRequestID());
        if (null == hisServiceInfo) {
            LOGGER.error("Service history is not exist, Request ID {}.", logSrId);
            throw new BadReqException(ExceptionErrorCode.HISTORY_SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }

        // 判断服务生命周期状态,历史状态低于当前状态时禁止回退
        ProvisionStateEnum curIntentProvisionState =
            ProvisionStateEnum.fromName(serviceInfo.getIntentProvisonState());
        ProvisionStateEnum hisIntentProvisionState =
            ProvisionStateEnum.fromName(hisServiceInfo.getIntentProvisonState());
        // The ordering comes from ProvisionStateEnum.lessThan; equal states pass, and only a
        // snapshot whose intended state is lower than the current one is refused.
        if (hisIntentProvisionState.lessThan(curIntentProvisionState)) {
            LOGGER.error("{} Business state rollback is forbiden, current state is {} but intent state is {}.",
                logSrId, curIntentProvisionState, hisIntentProvisionState);
            throw new BadReqException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT);
        }

        // 校验回滚前后,serviceTypeVersion的Y版本是否发生变化,"complete-rollback"策略下不允许变化
        validateYVersion(serviceInfo, hisServiceInfo, hisRollbackReq);

        // 返回两个服务
        List<ServiceInfo> serviceForRollback = Lists.newArrayList();
        // Callers rely on the order: index 0 is the current service and index 1 is the history
        // snapshot.
        serviceForRollback.add(serviceInfo);
        serviceForRollback.add(hisServiceInfo);

        return serviceForRollback;
    }

    /**
     * 校验回滚前后,serviceTypeVersion是否发生变化
     *
     * @param serviceInfo
     * @param hisServiceInfo
     * @param hisRollbackReq
     * @throws ServiceException
     */
    private void validateYVersion(ServiceInfo serviceInfo, ServiceInfo hisServiceInfo, HisRollbackReq hisRollbackReq)
            throws ServiceException {
        // Any policy other than exactly "complete-rollback", including null, skips the version
        // check.
        if (!"complete-rollback".equals(hisRollbackReq.getRollbackPolicy())) {
            //只有"complete-rollback"有此校验
            return;
        }

        String curServiceVersion = serviceInfo.getServiceTypeVersion();
        String hisServiceVersion = hisServiceInfo.getServiceTypeVersion();

        // The Y version of the current service is compared with the snapshot's; when
        // compareYVersion is false the rollback is refused.
        if (!ServiceTypeVersionUtil.compareYVersion(curServiceVersion, hisServiceVersion)) {
            LOGGER.warn("Service {} Y version is changed, can't do rollback, old version:{} current version:{}.",
                serviceInfo.getId(), hisServiceVersion, curServiceVersion);
            throw new BadReqException(ExceptionErrorCode.YVERSION_CHANGE_NOTSUPPORT_ROLLBACK);
        }
    }
}

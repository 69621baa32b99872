/*
 * Applies the result of a design (drafting) step to the action being run and its service.
 * dealDraftResult stamps the returned implementation with the service's identifiers and copies
 * progress, HTTP status and error text into the service's request info. On a non-2xx status it
 * records an error and reports TASKERROR. On success it either keeps the draft only in memory
 * (save-once actions) or persists it through ImplDao and DesignedNodeDao. It then loads node types
 * and reports TASKSUCCESS. A single instance is created lazily and holds the two DAO beans.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.DesignedNodeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据设计结果处理数据
 */
public final class DesignResultProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DesignResultProcessor.class);

    private final DesignedNodeDao designedNodeDao;

    private final ImplDao implDao;

    /**
     * The DAO beans are looked up when the instance is first built, so the Spring context must be
     * ready before the first getInstance call.
     */
    private DesignResultProcessor() {
        designedNodeDao = SpringContextUtil.getBean(DesignedNodeDao.class);
        implDao = SpringContextUtil.getBean(ImplDao.class);
    }

    /**
     * The holder class is initialized only on first access, which gives a single lazily created
     * instance without explicit locking.
     */
    private static class LazyHolder {
        private static final DesignResultProcessor INSTANCE = new DesignResultProcessor();
    }

    public static DesignResultProcessor getInstance() {
        return LazyHolder.INSTANCE;
    }

    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> ActionResult dealDraftResult(
            T actionParameter, ServiceInfo currService, ImplResult implResult) throws ServiceException {

        LOGGER.warn("design finished, status:{}, err:{}", implResult.getResultHTTPCode(),
            implResult.getErrorInfo());

        // Overwrites the returned implementation's service ID, record ID and root service ID with
        // the current service's values, so that addMo later looks up and stores it under the
        // service's implID.
        if (implResult.getImplInfo() != null) {
            implResult.getImplInfo().setServiceID(currService.getId());
            implResult.getImplInfo().setId(currService.getImplID());
            implResult.getImplInfo().setRootServiceID(currService.getRootServiceId());
        }
        actionParameter.getDataParameter().setImplResult(implResult);
        actionParameter.setProgress(implResult.getProgress());

        RequestInfo requestInfo = currService.getRequestInfo();
        // These fields go on the service's own request info. The error text built here is what
        // writeActionErrorToErrorInfo reads next.
        requestInfo.setProgressInfo(implResult.getProgressInfo());
        requestInfo.setResultHTTPCode(implResult.getResultHTTPCode());
        requestInfo.setErrorInfo(GetErrorInfo.getDesignErrorInfo(implResult, currService.getName()));

        // Jetty's isSuccess accepts only codes 200 to 299, so any other status, including 3xx, is
        // treated as a drafting failure.
        if (!HttpStatus.isSuccess(implResult.getResultHTTPCode())) {
            LOGGER.error("Service {} finish drafting failed:{}, {}", currService.getId(),
                    requestInfo.getResultHTTPCode(), requestInfo.getErrorInfo());
            // DRAFTING_UNKNOWN_ERROR is only the fallback key, used when no error text came back
            // with the result.
            ErrorInfoWriter.writeActionErrorToErrorInfo(actionParameter, currService,
                    ExceptionErrorCode.DRAFTING_UNKNOWN_ERROR);
            return ActionResult.TASKERROR;
        } else {
            /**
             * 工单任务只需设计一次
             */
            if (actionParameter.isSaveDBOnce()) {
                // For save-once actions nothing is written to the database here. Only the drafting
                // impl is copied onto the current ImplInfo, or the returned ImplInfo becomes the
                // current one when there is none yet. getCurrImpl may still read from the DAO to
                // find it.
                ImplInfo currImplInfo = ActionParameterOperator.getCurrImpl(actionParameter);
                ImplInfo implRstImplInfo = implResult.getImplInfo();

                if (null != currImplInfo) {
                    currImplInfo.setDraftingImpl(
                            implRstImplInfo == null ? null : implRstImplInfo.getDraftingImpl());
                } else {
                    actionParameter.getDataParameter().setCurrImplInfo(implRstImplInfo);
                }
            } else {
                addMo(currService, implResult);
                saveDesignedNodes(currService, implResult);
            }

            // Runs in both success branches, with the returned ImplInfo, which may be null.
            NodeTypeLoader.load(implResult.getImplInfo());

            return ActionResult.TASKSUCCESS;
        }
    }

    /**
     * If a record already exists under the service's implID, only its drafting impl is replaced
     * and the record is updated. Otherwise the returned ImplInfo is inserted whole. A null result
     * clears the drafting impl of an existing record.
     */
    private void addMo(ServiceInfo currService, ImplResult implResult) throws ServiceException {
        ImplInfo currImplInfo = implResult.getImplInfo();
        ImplInfo oldMoById = implDao.getMoById(currService.getImplID());
        if (oldMoById != null) {
            oldMoById.setDraftingImpl(currImplInfo == null ? null : currImplInfo.getDraftingImpl());
            implDao.updateMo(oldMoById);
        } else {
            implDao.addMo(currImplInfo);
        }
    }

    private void saveDesignedNodes(ServiceInfo currService, ImplResult implResult)
            throws ServiceException {

        // Designed nodes are stored only when the service's intended provisioning state is
        // DESIGNED. Any other state skips this step entirely.
        if (!ProvisionStateEnum.DESIGNED.getName().equals(currService.getIntentProvisonState())) {
            return;
        }

        ImplInfo implInfo = Optional.ofNullable(implResult).map(ImplResult::getImplInfo).orElse(null);
        String serviceId = currService.getId();
        if (implInfo == null) {
            LOGGER.warn("Service:{} has no draft impl!", serviceId);
            return;
        }

        String rootServiceId = currService.getRootServiceId();
        // When the service has no root ID, it is treated as its own root.
        if (StringUtils.isEmpty(rootServiceId)) {
            LOGGER.warn("Service:{} has no root service id!", serviceId);
            implInfo.setRootServiceID(serviceId);
        } else {
            implInfo.setRootServiceID(rootServiceId);
        }

        // Replaces any nodes stored earlier for this implementation rather than adding to them.
        designedNodeDao.deleteThenAdd(implInfo);
    }
}

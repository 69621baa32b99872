/*
 * Handles fulfillment results for terminate-type actions and works out which implementation
 * records to delete. processImplInfo returns early when the result has no ImplInfo. Otherwise it
 * copies the fulfillment tree, root service ID and work plan onto the current record,
 * post-processes the record when the tree has nodes, and saves it unless the parameter saves once.
 * getImplForDelete uses the service history to pick earlier services and may load an older
 * implementation, failing when two consecutive earlier services both failed. getHttpCode maps
 * missing data to 500, so absent results count as failures.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplRefresher;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TerminateResultProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TerminateResultProcessor.class);

    /**
     * Minimum history size needed before a second history entry can be read.
     */
    private static final int TWO_HISTORY_SERVICE = 2;

    /**
     * Fallback for getHttpCode; 500 is not a 2xx code, so a service without a recorded result is
     * treated as failed.
     */
    private static final int DEFAULT_ERROR_CODE = 500;

    private final ServiceImplOperator serviceImplOperator;

    private final ImplInfoHelper implInfoHelper;

    private final ServiceImplRefresher serviceImplRefresher;

    private final ImplDao implDao;

    private final HistoryServiceDao historyServiceDao;

    /**
     * Beans are looked up once from SpringContextUtil when LazyHolder initialises, as in the
     * provisioning counterpart.
     */
    private TerminateResultProcessor() {
        serviceImplOperator = SpringContextUtil.getBean(ServiceImplOperator.class);
        implInfoHelper = SpringContextUtil.getBean(ImplInfoHelper.class);
        serviceImplRefresher = SpringContextUtil.getBean(ServiceImplRefresher.class);
        implDao = SpringContextUtil.getBean(ImplDao.class);
        historyServiceDao = SpringContextUtil.getBean(HistoryServiceDao.class);
    }

    public static TerminateResultProcessor getInstance() {
        return LazyHolder.INSTANCE;
    }

    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void processImplInfo(T parameter)
            throws ServiceException {
        ImplResult fulfillmentResult = parameter.getDataParameter().getImplResult();
        ImplInfo implInfo = fulfillmentResult.getImplInfo();
        // A result without ImplInfo is logged and skipped, and nothing is persisted.
        if (null == implInfo) {
            LOGGER.error("fulfillmentResult implinfo is null, will ignore process.");
            return;
        }
        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        ImplInfo currImplInfo = ActionParameterOperator.getCurrImpl(parameter);
        if (currImplInfo != null) {
            currImplInfo.setFulfillmentImpl(fulfillmentImpl);
            currImplInfo.setRootServiceID(implInfo.getRootServiceID());
            if (implInfo.getWorkPlan() != null) {
                currImplInfo.setWorkPlan(implInfo.getWorkPlan());
            }
        }
        if ((fulfillmentImpl != null) && MapUtils.isNotEmpty(fulfillmentImpl.getNodes())) {
            serviceImplOperator.processFulfillmentResult(currImplInfo);
            ServiceInfo currService = parameter.getDataParameter().getCurrService();
            String actionType = parameter.getActionType().getName();
            String reqActionType = currService.getRequestInfo().getActionType();
            // After-action work needs a qualifying action pair, a success HTTP code and a current
            // record; fill-back runs first, so the script sees the filled-back attributes.
            if (ActionType.checkStatusInferOperation(actionType, reqActionType)
                    && HttpCode.isSucess(fulfillmentResult.getResultHTTPCode()) && null != currImplInfo) {
                // 执行后置函数
                implInfoHelper.fillBackImplAttributes(currImplInfo);
                LOGGER.info("actionType is CREATE,start to processOperStatus And AdminStatus");
                implInfoHelper.executeAfterActionScript(currService, currImplInfo);
                ServiceImplExt fulfillmentImpl1 = currImplInfo.getFulfillmentImpl();
                serviceImplRefresher.inferFulfillmentTree(fulfillmentImpl1, fulfillmentImpl1,
                        parameter.getActionType().getName());
            }
            // Runs whenever the fulfillment tree has nodes, whether or not the after-action branch
            // ran.
            FulfillmentNodeHandler.updateServicePendingState(currService, fulfillmentImpl);
        }
        // When isSaveDBOnce is false and a current record exists, it is written here; otherwise
        // saving is left to the caller.
        if (!parameter.isSaveDBOnce() && null != currImplInfo) {
            implDao.updateMo(currImplInfo);
        }
    }

    /**
     * Returns a two-element list: the current ImplInfo, then an older ImplInfo or null. Both
     * elements may be null, so callers must handle nulls.
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> List<ImplInfo> getImplForDelete(
            T parameter) throws ServiceException {
        ServiceInfo prevService = parameter.getDataParameter().getPrevService();
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        ServiceInfo prev1stService = prevService;
        ServiceInfo prev2ndService = null;
        List<ServiceInfo> hisServiceList = historyServiceDao.getMoByServiceId(currService.getId());
        if (!CollectionUtils.isEmpty(hisServiceList)) {

            // If the previous service's intent state is TERMINATED, history[0] replaces it as the
            // first earlier service and history[1], if present, becomes the second. Otherwise
            // history[0] becomes the second. For example, a TERMINATED previous service with a
            // one-entry history gives first = history[0] and second = null.
            if (StringUtils.equals(prevService.getIntentProvisonState(), ProvisionStateEnum.TERMINATED.getName())) {
                prev1stService = hisServiceList.get(0);
                prev2ndService =
                        hisServiceList.size() < TWO_HISTORY_SERVICE ? null : hisServiceList.get(1);
            } else {
                prev2ndService = hisServiceList.get(0);
            }
        }

        ImplInfo prev2ndImplInfo = null;
        // An older record is loaded only when the first earlier service did not succeed and a
        // second exists. For example, codes 500 then 200 load the second service's ImplInfo, and
        // 500 then 500 throw FULFILLMENT_ERROR.
        if (!HttpStatus.isSuccess(getHttpCode(prev1stService)) && prev2ndService != null) {
            if (!HttpStatus.isSuccess(getHttpCode(prev2ndService))) {
                LOGGER.error("Service {} modified again when error.", currService.getId());
                throw new InnerServiceException(ExceptionErrorCode.FULFILLMENT_ERROR,
                        new String[]{"Service " + currService.getId() + " modified again when error."});
            }
            prev2ndImplInfo = implDao.getMoById(prev2ndService.getImplID());
        }
        ImplInfo currImplInfo = ActionParameterOperator.getCurrImpl(parameter);
        List<ImplInfo> implForDelete = Lists.newArrayList();
        // The list order is fixed: current record first, older record second.
        implForDelete.add(currImplInfo);
        implForDelete.add(prev2ndImplInfo);
        return implForDelete;
    }

    /**
     * True for a null record or for a record without a fulfillment tree.
     */
    public boolean isNullFulfillmentImpl(ImplInfo currImplInfo) {
        return null == currImplInfo || null == currImplInfo.getFulfillmentImpl();
    }

    public Integer getHttpCode(ServiceInfo serviceInfo) {

        // A null service, null request info or null result code each fall through to
        // DEFAULT_ERROR_CODE.
        return Optional.ofNullable(serviceInfo)
                .map(ServiceInformation::getRequestInfo)
                .map(RequestInfo::getResultHTTPCode)
                .orElse(DEFAULT_ERROR_CODE);
    }

    private static class LazyHolder {
        private static final TerminateResultProcessor INSTANCE = new TerminateResultProcessor();
    }
}

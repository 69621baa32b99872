/*
 * Looks up stored requests through RequestDao and turns their stored outcome into a running state.
 * The list and single lookups use the DAO's WithoutEx reads and then attach an extended context
 * taken from DsoeContextCacheHelper by request id. getRequestDetail uses getMoById and does not
 * attach that cached context. getRequestState combines the finished flag, the result HTTP code and
 * the intended provision state to pick a RequestRunningState.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.cache.DsoeContextCacheHelper;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestRunningState;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class RequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestHandler.class);

    private static final String REQUEST_FINISHED = "true";

    @Autowired
    @Lazy
    private RequestDao requestDao;

    public RequestHandler() {
    }

    /**
     * Fills the extended context of each returned request. A null or empty list from the DAO is
     * returned unchanged, and null elements are skipped by fillExtendContext.
     */
    public List<RequestInfo> getRequestList(List<String> uuidList) throws ServiceException {
        List<RequestInfo> requestInfos = requestDao.getMoWithoutExByIds(uuidList);
        if (CollectionUtils.isNotEmpty(requestInfos)) {
            requestInfos.forEach(this::fillExtendContext);
        }
        return requestInfos;
    }

    /**
     * A missing request raises BadReqException with REQUEST_NOT_EXIST and status 404. Otherwise
     * the cached extended context is attached before returning.
     */
    public RequestInfo getRequest(String requestID) throws ServiceException {
        RequestInfo requestInfo = this.requestDao.getMoWithoutExById(requestID);
        if (null == requestInfo) {
            LOGGER.error("Request {} does not exist.", requestID);
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, 404);
        } else {
            fillExtendContext(requestInfo);
            return requestInfo;
        }
    }

    /**
     * Uses the same 404 rule as getRequest, but reads through getMoById and leaves the extended
     * context as stored.
     */
    public RequestInfo getRequestDetail(String requestID) throws ServiceException {
        RequestInfo requestInfo = this.requestDao.getMoById(requestID);
        if (null == requestInfo) {
            LOGGER.error("Request {} does not exist.", requestID);
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, 404);
        } else {
            return requestInfo;
        }
    }

    /**
     * A null id, a failed DAO read (logged) or a missing record each return NOTEXIST instead of
     * throwing. The method throws only for a finished request with a non-success code when
     * throwErrorReason is true. In that case the stored error JSON is parsed into a
     * BaseExceptionMo and converted together with the stored HTTP code.
     */
    public RequestRunningState getRequestState(String requestId, boolean throwErrorReason) throws ServiceException {
        if (null == requestId) {
            return RequestRunningState.NOTEXIST;
        } else {
            RequestInfo requestInfo;
            try {
                requestInfo = this.requestDao.getMoWithoutExById(requestId);
            } catch (ServiceException se) {
                LOGGER.error("getRequestState failed", se);
                return RequestRunningState.NOTEXIST;
            }

            if (null == requestInfo) {
                LOGGER.error("Request {} does not exist.", requestId);
                return RequestRunningState.NOTEXIST;
            } else {
                // Each outcome has a rollback twin that is chosen when the intended provision
                // state equals ROLLBACKED. For example, a finished request with a success code and
                // intent ROLLBACKED yields ROLLBACKFINISHED.
                boolean isRollbackAction = isRollbackAction(requestInfo);
                if ("true".equals(requestInfo.getIsFinished())) {
                    if (HttpCode.isSucess(requestInfo.getResultHTTPCode())) {
                        return isRollbackAction ? RequestRunningState.ROLLBACKFINISHED : RequestRunningState.FINISHED;
                    } else if (throwErrorReason) {
                        throw GetErrorInfo.transfer2BaseException((BaseExceptionMo) JsonUtil.fromJson(requestInfo.getErrorInfo(), BaseExceptionMo.class), requestInfo.getResultHTTPCode());
                    } else {
                        return isRollbackAction ? RequestRunningState.ROLLBACKERRORSTOPPED : RequestRunningState.ERRORSTOPPED;
                    }
                } else {
                    // Any isFinished value other than exactly "true", null included, counts as
                    // still running.
                    return isRollbackAction ? RequestRunningState.ROLLBACKRUNNING : RequestRunningState.RUNNING;
                }
            }
        }
    }

    private static boolean isRollbackAction(RequestInfo requestInfo) {
        return ProvisionStateEnum.ROLLBACKED.getName().equals(requestInfo.getIntentProvisonState());
    }

    /**
     * An empty or absent cache entry leaves the request's existing extended context untouched. A
     * non-empty map is converted into a Jackson tree before it is set.
     */
    private void fillExtendContext(RequestInfo requestInfo) {
        if (requestInfo == null) {
            return;
        }
        Map<String, Object> extendContext = DsoeContextCacheHelper.getExtendContext(requestInfo.getId());
        if (MapUtils.isNotEmpty(extendContext)) {
            requestInfo.setExtendContext(JsonUtil.getMapper().valueToTree(extendContext));
        }

    }
}

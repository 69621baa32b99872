/*
 * Serves the recycle-bin endpoints for services. It lists recycled services and their member
 * services, recovers them, updates them, and deletes one or many of them. Each changing method
 * builds an operation-log map through the log operator. It then hands the real work to
 * RecycleServiceResourceDelegateImpl or RecycleServiceCleanImpl, and on a ServiceException it
 * writes a failure log entry before rethrowing. Recover and update also put the log map in a
 * thread-local and clear it in finally. Batch delete URL-decodes and checks the comma-separated id
 * list before it loads, deletes and logs success and failure per service name.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.handler.recyclebin.ServiceRecyclableHandler;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceSortFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleFilterParamsPo;
import com.huawei.dsoe.dsoemanagementservice.delegate.RecycleServiceSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryRecycleResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.DeleteResult;
import com.huawei.dsoe.dsoemanagementservice.model.FailInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RecoverReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operationlog.CommonOperationLogOperator;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperateResult;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.service.impl.RecycleServiceCleanImpl;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.LocalDateTime;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.netmatrix.unicbb.proxy.operlog.base.log.LogLevel;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Recycle site delete and query
 *
 */
@Component
@Lazy
public class RecycleServiceSiteResourceDelegateImpl implements RecycleServiceSiteResourceDelegate
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RecycleServiceSiteResourceDelegateImpl.class);

    /**
     * Batch delete max num : 100
     */
    private static final int DELETE_NUM = 100;
    /**
     * Passed as the operation-object argument when failure detail is formatted for batch-delete
     * errors.
     */
    private static final String RECYCLEBIN_SERVICE_DELETE_FAIL = "recycleBinServiceDeleteFail";

    /**
     * Performs the actual recover, update and single-delete work, which the methods below wrap
     * with logging and thread-local setup.
     */
    @Resource
    @Lazy
    private RecycleServiceResourceDelegateImpl recycleServiceResourceDelegate;

    @Resource
    @Lazy
    private CommonOperationLogOperator logOperator;

    /**
     * Carries out the batch physical deletion and reports per-service failures in a DeleteResult.
     */
    @Resource
    @Lazy
    private RecycleServiceCleanImpl recycleServiceClean;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private ServiceRecyclableHandler serviceRecyclableHandler;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDao memberServiceDao;

    /**
     * The filter is URL-decoded as UTF-8 only when it is non-empty. For a null or empty filter,
     * null goes to the handler, and paging and sort go through the filter-param builder.
     */
    @Override
    public BatchQueryRecycleResult getRecycleServiceList(final HttpContext context, final Integer limit,
        final Integer offset, final String sort, final String sortType, final String filter) throws ServiceException
    {
        String filterInfo = null;
        try
        {
            if (StringUtils.isNotEmpty(filter))
            {
                filterInfo = URLDecoder.decode(filter, StandardCharsets.UTF_8.toString());
            }
        }
        catch (final UnsupportedEncodingException e)
        {
            // The original, still-encoded filter goes into the error arguments so the caller sees
            // what it sent.
            throw new BadReqException(ExceptionErrorCode.QUERYPARAM_FIELD_INVALID, new String[] {"filter", filter});
        }

        final BasicFilterParam basicFilterParam = new BasicFilterParamBuilder(limit, offset, sort, sortType).build();
        final BatchQueryResult<ServiceInfo> recycleServiceList =
            serviceRecyclableHandler.getRecycleServiceList(context, basicFilterParam, filterInfo);
        // Dates in the page are localized in place before conversion. A failure there is only
        // logged, so the list is still returned.
        localDateTime(context, recycleServiceList);
        return commonHandler.convert4Recycle(recycleServiceList);
    }

    /**
     * The log map lives in a thread-local for the length of the delegated call, and the request's
     * recover policy picks the log policy through fromValue.
     */
    @Override
    public CUDRspID recoverService(HttpContext context, String serviceID, RecoverReq recoverReq)
        throws ServiceException
    {
        try
        {
            final String recoverPolicy = recoverReq.getRecoverPolicy();
            ThreadLocalUtil.setOperationInfo(logOperator.generateOperatorInfo(context, LogLevel.MINOR, OperationLogPolicy.fromValue(recoverPolicy)));
            // Tags the thread context as a recycle-recover operation for code running under this
            // call.
            ThreadContextTransfer.appendThreadExtParam("operation-type", "recycle-recover");
            return recycleServiceResourceDelegate.recoverService(context, serviceID, recoverReq);
        }
        catch (ServiceException e)
        {
            // Error text includes the service name when the service can still be found by id.
            final String errorInfo = constructErrorInfo(serviceID, e);
            // The map set in the thread-local above is read back for the failure entry.
            Map<String, String> operatorInfo = ThreadLocalUtil.getOperationInfo();
            logOperator.writeLog(operatorInfo, serviceID,OperateResult.FAILURE, errorInfo);
            throw e;
        }
        finally
        {
            // Threads may be reused, so both thread-local values are cleared on every exit path to
            // keep them from leaking into a later request.
            ThreadLocalUtil.clearOperationInfo();
            ThreadContextTransfer.clearLocalParam();
        }
    }

    /**
     * Looks up the service without raising a request error. If none is found, the object name is
     * null and the exception detail is formatted without a name.
     */
    private String constructErrorInfo(String serviceID, ServiceException e) throws ServiceException
    {
        final ServiceInfo serviceInfo = this.serviceDao.getMoByIdWithoutReqEx(serviceID);
        final String operObj = null == serviceInfo ? null : serviceInfo.getName();
        return ExceptionTranslateHelper.formatExceptionDetailInfo(e,operObj);
    }
    /**
     * Converts each ServiceInfo's times in place. A ServiceException stops the loop, so later
     * items stay unconverted, and only a fixed message is logged.
     */
    private void localDateTime(HttpContext context,BatchQueryResult<ServiceInfo> recycleServiceList)
    {
        try
        {
            List<ServiceInfo> serviceInfos = recycleServiceList.getData();
            for(ServiceInfo serviceInfo : serviceInfos)
            {
                LocalDateTime.localDateTimeServiceInfo(context,serviceInfo);
            }
        }
        catch(ServiceException e)
        {
            LOGGER.error("localDateTime failed");
        }
    }
    /**
     * A null or empty id string returns an empty DeleteResult without writing any log entry.
     */
    @Override
    public DeleteResult deleteRecycleServices(HttpContext context, String serviceIDs) throws ServiceException
    {

        DeleteResult deleteResult = new DeleteResult();
        if (StringUtils.isEmpty(serviceIDs))
        {
            return deleteResult;
        }

        //log
        Map<String, String> operatorInfo = logOperator.generateOperatorInfo(context, LogLevel.RISK, OperationLogPolicy.RECYCLE_SERVICE_DELETE);
        final String ids = decodeIdParam(operatorInfo, serviceIDs);

        //judge
        final String[] serviceIDArray = StringUtils.split(ids, ",");
        // Format is checked before count, and each check writes a failure log entry before
        // throwing. StringUtils.split merges adjacent commas, so "a,,b" yields two ids, and 101
        // valid UUIDs pass the format check but then fail the count check.
        judgeIdsFormatRight(operatorInfo, serviceIDArray);
        judgeServiceIDAmountLessThanOneHundred(operatorInfo, serviceIDArray);

        //deleting
        final List<String> serviceIDList = convertServiceArrayToServiceList(serviceIDArray);
        // Fills the log map from the decoded id string, so the log covers every requested id.
        logOperator.fillOperationInfoByServiceIdList(operatorInfo, ids);

        List<String> nameList = new ArrayList<>();

        try
        {
            // The services are fetched once, and the same list feeds both the name list and the
            // deletion.
            List<ServiceInfo> serviceInfos = serviceDao.getMoByIdsWithoutReqEx(serviceIDList);

            // Names are taken before deletion so they can be split into succeeded and failed
            // entries afterwards.
            nameList = serviceInfos.stream()
                .map(ServiceInfo::getName)
                .collect(Collectors.toList());

            deleteResult = recycleServiceClean.deleteRecycleServices(serviceInfos, ids);
        }
        catch (ServiceException serviceException)
        {
            // This failure is logged and then rethrown to the caller.
            String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(serviceException,RECYCLEBIN_SERVICE_DELETE_FAIL);
            // A thrown failure becomes a single failure entry for the whole batch.
            logOperator.writeLog(operatorInfo, OperateResult.FAILURE, errorInfo);
            throw serviceException;
        }

        //operate Log
        if (deleteResult.getFailList().isEmpty())
        {
            // With no failures, a single success entry covers the batch.
            logOperator.writeLog(operatorInfo, OperateResult.STARTSUCCESSFUL, "");
        }
        else
        {
            // A fixed FAIL_DELETE_SERVICES error supplies the detail text for the failure entry.
            String exception = ExceptionTranslateHelper.formatExceptionDetailInfo(
                new BadReqException(ExceptionErrorCode.FAIL_DELETE_SERVICES, 500),RECYCLEBIN_SERVICE_DELETE_FAIL);

            List<String> deleteFailServiceNameList = generateDeleteFailServiceNameList(deleteResult);
            // removeAll drops every name that appears in the fail list, and what remains is
            // treated as succeeded. Example: names [A, B, C] with failures [B] leave [A, C], so
            // one success entry and one failure entry are written.
            nameList.removeAll(deleteFailServiceNameList);

            if (!nameList.isEmpty())
            {
                logOperator.writeLog(operatorInfo, OperateResult.STARTSUCCESSFUL, "");
            }

            if (!deleteFailServiceNameList.isEmpty())
            {
                logOperator.writeLog(operatorInfo, OperateResult.FAILURE, exception);
            }
        }

        return deleteResult;
    }

    /**
     * Update runs under a fresh thread-local log map, and both the success and failure entries
     * carry the old and new name values.
     */
    @Override
    public void updateRecycleService(HttpContext context, String id, JsonNode recyclePutPara) throws ServiceException
    {
        Map<String, String> operatorInfo = logOperator.generateOperatorInfo(context, LogLevel.MINOR, OperationLogPolicy.RECYCLEBIN_UPDATE_POLICY);

        // Clears any leftover operation info before setting this request's map.
        ThreadLocalUtil.clearOperationInfo();
        ThreadLocalUtil.setOperationInfo(operatorInfo);

        try
        {
            recycleServiceResourceDelegate.updateRecycleService(context, id, recyclePutPara);
            // The name values are read from the map after the update call, so the entry uses
            // whatever the map holds then, and either value may be null.
            final Object[] detailInfoArgs = {operatorInfo.get("serviceNameInfo"),operatorInfo.get("serviceNewNameInfo")};
            logOperator.writeLog(operatorInfo, detailInfoArgs,OperateResult.STARTSUCCESSFUL, "");
        }
        catch (ServiceException e)
        {
            final String errorInfo = constructErrorInfo(id, e);
            final Object[] detailInfoArgs = {operatorInfo.get("serviceNameInfo"),operatorInfo.get("serviceNewNameInfo")};
            logOperator.writeLog(operatorInfo, detailInfoArgs, OperateResult.FAILURE, errorInfo);
            throw e;
        }
        finally
        {
            // Clears the thread-local on both success and failure.
            ThreadLocalUtil.clearOperationInfo();
        }
    }


    /**
     * Single delete fills the log map from the one id, and in this method only the failure path
     * writes a log entry.
     */
    @Override
    public void deleteRecycleService(HttpContext context, String serviceID) throws ServiceException
    {
        final Map<String, String> operatorInfo = logOperator.generateOperatorInfo(context, LogLevel.MINOR, OperationLogPolicy.RECYCLE_SERVICE_DELETE);
        logOperator.fillOperationInfoByServiceIdList(operatorInfo, serviceID);

        try
        {
            recycleServiceResourceDelegate.deleteRecycleService(context, serviceID);
        }
        catch (ServiceException e)
        {
            final String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(e,"deleteFail");
            logOperator.writeLog(operatorInfo, OperateResult.FAILURE, errorInfo);
            throw e;
        }
    }

    @Override
    public BatchQueryRecycleResult getRecycleMemberServiceList(HttpContext context, String id, Integer limit,
        Integer offset, String sort, String sortType) throws ServiceException
    {
        // The sort field is checked only when one is given. An unknown field throws with the list
        // of allowed member-service sort fields.
        if (sort != null && !ServiceSortFieldUtil.memberServiceContainsSortField(sort))
        {
            throw new InnerServiceException(ExceptionErrorCode.MEMBER_SERVICE_SORT_FIELD_ERROR,
                new String[] {sort, ServiceSortFieldUtil.getMemberServiceSortFieldContent()});
        }
        final SimpleFilterParamsPo simpleFilterParamsPo = new SimpleFilterParamsPo(limit, offset, sort, sortType);
        // The context is placed in the thread-local before the DAO query runs.
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        final BatchQueryResult<ServiceInfo> serviceInfoBatchQueryResult =
            memberServiceDao.queryBatchByRootServiceId(id, simpleFilterParamsPo);

        return commonHandler.convert4Recycle(serviceInfoBatchQueryResult);
    }

    /**
     * Stops at the first id that is not a valid UUID and logs a failure with status 400 before
     * throwing.
     */
    private void judgeIdsFormatRight(Map<String, String> operatorInfo, String[] serviceIDArray) throws ServiceException
    {
        for (String serviceID : serviceIDArray)
        {
            if (!UUIDUtils.validate(serviceID))
            {
                final ServiceException serviceException = new ServiceException(ExceptionErrorCode.UUID_INVALID, 400);
                final String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(serviceException, RECYCLEBIN_SERVICE_DELETE_FAIL);
                logOperator.writeLog(operatorInfo, OperateResult.FAILURE, errorInfo);
                throw serviceException;
            }
        }
    }

    /**
     * More than 100 ids fail with status 409. Exactly 100 ids are accepted.
     */
    private void judgeServiceIDAmountLessThanOneHundred(Map<String, String> operatorInfo, String[] serviceIDArray) throws ServiceException
    {
        if (serviceIDArray.length > DELETE_NUM)
        {
            final BadReqException badReqException = new BadReqException(ExceptionErrorCode.EXCEEDED_MAX_DELETE_NUM, 409);
            final String exception = ExceptionTranslateHelper.formatExceptionDetailInfo(badReqException,RECYCLEBIN_SERVICE_DELETE_FAIL);
            logOperator.writeLog(operatorInfo, OperateResult.FAILURE, exception);
            throw badReqException;
        }
    }

    /**
     * Returns a sorted copy that keeps duplicates, so ["c","a","c"] becomes ["a","c","c"].
     */
    private List<String> convertServiceArrayToServiceList(String[] serviceIDArray)
    {
        List<String> serviceIDList = new ArrayList<>(serviceIDArray.length);
        Collections.addAll(serviceIDList, serviceIDArray);
        Collections.sort(serviceIDList);
        return serviceIDList;
    }

    /**
     * Collects the names from the fail list in the same order.
     */
    private List<String> generateDeleteFailServiceNameList(DeleteResult deleteResult)
    {
        List<FailInfo> failInfoList = deleteResult.getFailList();
        List<String> deleteFailServiceNameList = new ArrayList<>();
        for (FailInfo failInfo : failInfoList)
        {
            deleteFailServiceNameList.add(failInfo.getName());
        }
        return deleteFailServiceNameList;
    }

    /**
     * Decoding turns "%2C" into a comma before the split, so encoded separators still divide the
     * ids. A failure is logged and rethrown as an IDS_INVALID bad request.
     */
    private String decodeIdParam(Map<String, String> operatorInfo, String serviceIDs) throws ServiceException
    {
        try
        {
            return URLDecoder.decode(serviceIDs, StandardCharsets.UTF_8.toString());
        }
        catch (UnsupportedEncodingException e)
        {
            final BadReqException e1 = new BadReqException(ExceptionErrorCode.IDS_INVALID, serviceIDs);
            final String errorInfo = ExceptionTranslateHelper.formatExceptionDetailInfo(e1, RECYCLEBIN_SERVICE_DELETE_FAIL);
            logOperator.writeLog(operatorInfo, OperateResult.FAILURE, errorInfo);
            throw e1;
        }
    }
}

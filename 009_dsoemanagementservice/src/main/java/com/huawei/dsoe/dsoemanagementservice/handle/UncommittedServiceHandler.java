/*
 * Reads uncommitted services through three data-access objects: a full lookup by ID, a filtered
 * and paged list query, and a light lookup. The full lookup turns a missing row into a 404
 * bad-request error. The list query validates the filters before it reaches the DAO. The light
 * lookup converts a summary row into a ServiceInfo by a JSON round trip and attaches request data
 * when the row carries a request ID. Every collaborator is injected lazily, so none is resolved
 * until first use.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.validator.QueryParamValidator;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * Obtain uncommitted services.
 */
@Component
@Lazy
public class UncommittedServiceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(UncommittedServiceHandler.class);

    /**
     * Full-record DAO, bound by bean name, used by both the single lookup and the paged list
     * query.
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao uncommittedDao;


    /**
     * Summary DAO used only by getSimpleUncommittedService; its rows lack the full ServiceInfo
     * content.
     */
    @Resource(name="simpleUncommittedServiceDao")
    @Lazy
    private SimpleServiceDao simpleUncommittedServiceDao;

    /**
     * Supplies the request record that is attached in the light lookup.
     */
    @Resource
    @Lazy
    private RequestDao requestDao;

    @Resource
    @Lazy
    private QueryParamValidator paramValidator;


    /**
     * Returns the service details based on the service ID.
     */
    public ServiceInfo getUncommittedService(String serviceID) throws ServiceException {

        // A null result means no uncommitted row has this ID, which is reported as a 404 below
        // rather than returned.
        ServiceInfo serviceInfo = uncommittedDao.getMoById(serviceID);

        if (null == serviceInfo) {
            LOGGER.warn("Uncommitted Service {} does not exist.", serviceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404);
        }
        return serviceInfo;
    }

    /**
     * Queries uncommitted services by filter, sort and page parameters after validating the filters.
     *
     * @param filterParams filter, sort and page parameters.
     * @param needCount whether the total count is needed.
     * @return uncommitted services in ServiceInfo.
     */
    public BatchQueryResult<ServiceInfo> getUncommittedServiceListV2(FilterParams filterParams,Boolean needCount)
        throws ServiceException {
        // Validation runs before the query, so an invalid filter throws without touching the DAO;
        // needCount is passed through unchanged.
        paramValidator.validateUncommittedServiceFilter(filterParams.getFilters());
        return uncommittedDao.getByFilterSortPageV2(filterParams,needCount);
    }

    /**
     * Returns the simple information of an uncommitted service together with its request information.
     */
    public ServiceInfo getSimpleUncommittedService(String serviceID) throws ServiceException {

        try {
            // The 404 thrown just below is not a CannotCreateTransactionException, so it escapes
            // the catch block unchanged.
            SimpleServiceInfo simpleServiceInfo = simpleUncommittedServiceDao.querySimpleServiceInfoById(serviceID);
            if (simpleServiceInfo == null) {
                throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404);
            }
            // Serializing with nulls and then parsing into ServiceInfo copies each field whose
            // JSON name matches; ServiceInfo fields absent from the summary keep the values the
            // parser leaves them.
            ServiceInfo serviceInfo =
                JsonUtil.fromJson(JsonUtil.toJsonWithNull(simpleServiceInfo), ServiceInfo.class);

            // Request data is fetched only for a non-empty requestID; otherwise requestInfo stays
            // as the conversion produced it.
            if (StringUtils.isNotEmpty(simpleServiceInfo.getRequestID())) {
                RequestInfo simpleRequestInfo = requestDao.getMoWithoutExById(simpleServiceInfo.getRequestID());
                serviceInfo.setRequestInfo(simpleRequestInfo);
            }
            return serviceInfo;
        } catch (CannotCreateTransactionException e) {
            LOGGER.error(e.getMessage(), e);
            // Only failures to open a transaction are mapped to the database error code; other
            // exceptions propagate as thrown.
            throw new InnerServiceException(ExceptionErrorCode.OPERATE_DB_FAILED, new String[] {"DataBase Exception"});
        }
    }
}

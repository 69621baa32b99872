/*
 * Lists a service's history records and rolls a service back to one of them. getServiceHistory
 * validates the service id, loads its history from HistoryServiceDao, applies
 * ServiceInfoPrivacyProtector, runs a query extension chosen from the first record, and converts
 * each record for the request's context. rollback2History takes the current and historical records
 * from ServiceHistoryResourceValidator, sets both to the Z version returned by
 * CatalogServiceAdapter.upgradeZVersion, and passes them to HistoryHandler, with the service type
 * as the log routing key while it runs.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.aop.OperationLock;
import com.huawei.dsoe.dsoemanagementservice.business.handler.history.HistoryHandler;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceHistoryResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.LocalDateTime;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceHistoryResourceValidator;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ServiceHistoryResourceInterface
 *
 */
@Component
@Lazy
public class ServiceHistoryResourceDelegateImpl implements ServiceHistoryResourceDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceHistoryResourceDelegateImpl.class);

    /**
     * ThreadContext key under which the service type is put for log routing during a rollback.
     */
    private final static String ROUTINGKEY = "ROUTINGKEY";

    @Resource
    @Lazy
    private HistoryServiceDao historyServiceDao;

    @Resource
    @Lazy
    private ServiceHistoryResourceValidator validator;

    @Resource
    @Lazy
    private ServiceCommonValidator serviceValidator;

    @Resource
    @Lazy
    private HistoryHandler historyHandler;

    @Override
    public List<ServiceInformation> getServiceHistory(HttpContext context, String serviceID) throws ServiceException {
        // The service id is validated before any history is read.
        serviceValidator.validateService(serviceID);

        List<ServiceInfo> hisServiceList = historyServiceDao.getMoByServiceId(serviceID);
        ServiceInfoPrivacyProtector.processServiceIntent(hisServiceList);
        // The extension step is skipped for an empty list, so get(0) is never called on it.
        if (CollectionUtils.isNotEmpty(hisServiceList)) {
            // 以首条历史记录构造最高版本的包名，执行查询扩展
            String pkgName = ServiceTypeParser.buildPackageNameMaxVer(hisServiceList.get(0));
            hisServiceList = ExtensionUtil.executeQueryExtension(pkgName, hisServiceList,
                    new TypeReference<List<ServiceInfo>>() {
                    });
        }
        // Each record is converted through LocalDateTime.localDateTimeSerInfo using the request
        // context.
        return hisServiceList.stream().map(hisServiceInfo -> {
            return LocalDateTime.localDateTimeSerInfo(context, hisServiceInfo);
        }).collect(Collectors.toList());
    }

    /**
     * The validator returns the current record at index 0 and the historical one at index 1.
     * Validation runs before the routing key is set, so its errors are logged without it.
     */
    @Override
    @OperationLock
    public CUDRspID rollback2History(HttpContext context, String serviceID, HisRollbackReq hisRollbackReq)
            throws ServiceException {
        LOGGER.warn("rollback2History.{}", LogHelper.log(serviceID, hisRollbackReq.getRequestID()));
        List<ServiceInfo> serviceInfoList = validator.validateHistoryRollback(serviceID, hisRollbackReq);
        ServiceInfo curServiceInfo = serviceInfoList.get(0);
        ServiceInfo hisServiceInfo = serviceInfoList.get(1);

        try {
            ThreadContext.put(ROUTINGKEY, curServiceInfo.getServiceType());
            // 1.切换当前服务到高Z版本
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(curServiceInfo.getServiceType(),
                    curServiceInfo.getServiceTypeVersion());
            // Both records get the same upgraded version, so the handler receives current and
            // historical records with equal serviceTypeVersion.
            curServiceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            // 历史版本同基础服务的版本信息使用高Z版本号
            hisServiceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            return historyHandler.rollback2History(context, curServiceInfo, hisServiceInfo, hisRollbackReq);
        }
        finally {
            // clearAll removes every ThreadContext key on this thread, including the routing key
            // set above.
            ThreadContext.clearAll();
        }
    }

}

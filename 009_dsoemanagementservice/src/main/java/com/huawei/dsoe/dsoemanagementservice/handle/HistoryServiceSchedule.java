/*
 * Removes history service records, together with their requests and implementations, once their
 * count reaches a configured high-water mark. cleanHistoryServices reads the history size and two
 * percentage thresholds from parameter configuration, works out how many rows to remove, fetches
 * their request and impl ids, and deletes them in batches of 500. It then writes an audit log. A
 * second pass, which runs every time, deletes fulfill-node index entries for the impl ids the impl
 * DAO reports and marks those impls as having no index.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.google.common.collect.Lists;
import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.biz.audit.ann.LogSeverity;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplFulfillNodeIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.RegisterURLToConfig;
import com.huawei.netmatrix.unicbb.proxy.systemlog.AuditLog;
import com.huawei.netmatrix.unicbb.proxy.systemlog.SystemLogUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class HistoryServiceSchedule {
    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryServiceSchedule.class);

    /**
     * Largest number of ids passed to a single DAO delete or update call.
     */
    private static final int COUNT_ONE_TIME = 500;

    /**
     * Parameter configuration domain and keys for the history size and the low and high
     * thresholds; the thresholds are percentages of the size.
     */
    private static final String DOMAIN = "DSOE";

    private static final String SERVICE_HISTORY_SIZE = "serviceHistorySize";

    private static final String SERVICE_HISTORY_CLEAN_LOW_THRESHOLD = "serviceHistoryCleanLowThreshold";

    private static final String SERVICE_HISTORY_CLEAN_HIGH_THRESHOLD = "serviceHistoryCleanHighThreshold";

    /**
     * Resource message keys for the audit log's source, operation and detail text.
     */
    private static final String DSOE_SERVICE_HISTORY_SOURCE = "dsoemanagement.service.history.clean.log.source";

    private static final String DSOE_SERVICE_HISTORY_OPERATION = "dsoemanagement.service.history.clean.log.operation";

    private static final String DSOE_SERVICE_HISTORY_DETAIL = "dsoemanagement.service.history.clean.log.detail";

    /**
     * Divisor that turns the threshold percentages into fractions of the history size.
     */
    private static final int PERCENT = 100;

    @Autowired
    private HistoryServiceDao historyServiceDao;

    @Autowired
    private RequestDao requestDao;

    @Autowired
    private ImplDao implDao;

    @Autowired
    private ImplFulfillNodeIndexDao implFulfillNodeIndexDao;

    /**
     * Spring runs the whole method in one transaction when it is called through the bean proxy, so
     * the delete steps share that transaction.
     */
    @Transactional
    public void cleanHistoryServices() throws ServiceException {
        LOGGER.warn("Start to clean up expired history service!");
        long serviceHistoryCleanCount = getQuantityCleanedUp();
        LOGGER.warn("The count of History Service to be cleaned up is {}", serviceHistoryCleanCount);
        if (serviceHistoryCleanCount > 0) {
            // Fetches the request and impl ids of up to serviceHistoryCleanCount history rows.
            List<ServiceInfoPo> requestIdsAndImplIds = historyServiceDao.getRequestIdsAndImplIds(serviceHistoryCleanCount);
            List<byte[]> requestIds = requestIdsAndImplIds.stream().map(ServiceInfoPo::getRequestID).collect(Collectors.toList());
            List<byte[]> implIds = requestIdsAndImplIds.stream().map(ServiceInfoPo::getImplID).collect(Collectors.toList());
            // Lists.partition makes consecutive sublists of at most 500; for example 1200 ids give
            // batches of 500, 500 and 200.
            List<List<byte[]>> partitionRequestIds = Lists.partition(requestIds, COUNT_ONE_TIME);
            List<List<byte[]>> partitionImplIds = Lists.partition(implIds, COUNT_ONE_TIME);
            // Requests are deleted first, then impls, then history rows by request id. The request
            // partitions are reused for the history delete.
            cleanRequest(partitionRequestIds);
            cleanFullfilNodeAndImpl(partitionImplIds);
            cleanHisService(partitionRequestIds);
            // The audit detail gets the number of rows actually fetched, which can be lower than
            // the computed count.
            recordOperationLog(requestIdsAndImplIds.size());
        }
        LOGGER.warn("Start to clean history implIndex");
        // The index cleanup is not tied to the first phase; it runs even when no history rows were
        // removed.
        List<byte[]> implIds = getImplIdsToDeleteIndex();
        LOGGER.warn("{} implIds to be cleaned up.", implIds.size());
        if (!implIds.isEmpty()) {
            List<List<byte[]>> partitionImplIds = Lists.partition(implIds, COUNT_ONE_TIME);
            for (List<byte[]> implIdsOnce : partitionImplIds) {
                // Each batch deletes the fulfill-node index entries and then marks the same impls
                // as having no index.
                implFulfillNodeIndexDao.delete(implIdsOnce);
                implDao.updateToNoIndexHistory(implIdsOnce);
            }
        }
    }

    private List<byte[]> getImplIdsToDeleteIndex() throws ServiceException {
        return implDao.queryImplIdsToDeleteIndex();
    }

    private long getQuantityCleanedUp() throws ServiceException {
        String lowThreshold = RegisterURLToConfig.getFromParamCfg(DOMAIN, SERVICE_HISTORY_CLEAN_LOW_THRESHOLD);
        String highThreshold = RegisterURLToConfig.getFromParamCfg(DOMAIN, SERVICE_HISTORY_CLEAN_HIGH_THRESHOLD);
        String historySize = RegisterURLToConfig.getFromParamCfg(DOMAIN, SERVICE_HISTORY_SIZE);
        LOGGER.warn("lowThreshold is {}", lowThreshold);
        LOGGER.warn("highThreshold is {}", highThreshold);
        LOGGER.warn("historySize is {}", historySize);
        // If any of the three settings is blank, nothing is cleaned and 0 is returned.
        if (StringUtils.isBlank(lowThreshold) || StringUtils.isBlank(highThreshold)
            || StringUtils.isBlank(historySize)) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("serviceHistoryLowThreshold,serviceHistoryHighThreshold or serviceHistorySize is null");
            }
            return 0;
        }
        // Long.parseLong throws NumberFormatException if a setting is not a whole number.
        long serviceHistoryLowThreshold = Long.parseLong(lowThreshold);
        long serviceHistoryHighThreshold = Long.parseLong(highThreshold);
        long serviceHistorySize = Long.parseLong(historySize);
        // Counts all history rows, because an empty condition map is passed.
        long historyServiceCount = Exceptions.of(() -> historyServiceDao.count(Collections.emptyMap()));
        LOGGER.warn("historyServiceCount is {}", historyServiceCount);
        // Example: size 10000, high 90, low 70 and count 9500. Since 9500 >= 9000, the rows kept
        // are 10000*70/100 = 7000 and 2500 are returned for cleaning. Integer division has already
        // truncated the value before Math.floor is applied.
        if (needClean(serviceHistoryHighThreshold, serviceHistorySize, historyServiceCount)) {
            long serviceHistoryCleanCount = serviceHistorySize
                * Math.min(serviceHistoryHighThreshold, serviceHistoryLowThreshold) / PERCENT;
            return historyServiceCount - (long)Math.floor(serviceHistoryCleanCount);
        }
        return 0;
    }

    /**
     * Deletes the requests one batch at a time.
     */
    private void cleanRequest(List<List<byte[]>> partitionRequestIds) throws ServiceException {
        for (List<byte[]> requestIds: partitionRequestIds) {
            requestDao.deleteStaleData(requestIds);
        }
    }

    /**
     * Deletes the impls, one batch of impl ids per call.
     */
    private void cleanFullfilNodeAndImpl(List<List<byte[]>> partitionImplIds) throws ServiceException {
        for (List<byte[]> implIds: partitionImplIds) {
            implDao.delMoByIds(implIds);
        }
    }

    /**
     * Deletes history rows by the same request-id batches used for the requests.
     */
    private void cleanHisService(List<List<byte[]>> partitionRequestIds) throws ServiceException {
        for (List<byte[]> requestIds: partitionRequestIds) {
            historyServiceDao.delMosByRequestIdNoRequest(requestIds);
        }
    }


    /**
     * 是否需要清理。当前实例数大于等于历史实例规格的高水位百分比时，触发清理动作。
     * @param serviceHistoryHighThreshold 高水位阈值
     * @param serviceHistorySize 历史实例规格
     * @param historyServiceCount 当前实例个数
     * @return 是否执行清理动作，true：执行；false：不执行
     */
    private boolean needClean(long serviceHistoryHighThreshold, long serviceHistorySize, long historyServiceCount) {
        // Example: high 90 and size 10000 give a mark of 9000, so a count of exactly 9000 triggers
        // cleaning. The product is truncated by integer division.
        return historyServiceCount >= serviceHistoryHighThreshold * serviceHistorySize / PERCENT;
    }

    /**
     * Writes a MINOR, SUCCESSFUL audit log whose detail text is filled with the cleaned count in
     * the configured locale.
     */
    private void recordOperationLog(long serviceHistoryCleanCount) {
        String operation =
            ResourceUtil.getMessage(DSOE_SERVICE_HISTORY_OPERATION, DefaultEnvUtil.getOssLocale());
        String source =
            ResourceUtil.getMessage(DSOE_SERVICE_HISTORY_SOURCE, DefaultEnvUtil.getOssLocale());
        String detail =
            ResourceUtil.getMessage(DSOE_SERVICE_HISTORY_DETAIL, new Object[] {serviceHistoryCleanCount},
                DefaultEnvUtil.getOssLocale());
        AuditLog systemLog = new AuditLog(operation, LogSeverity.MINOR, AuditResult.SUCCESSFUL, source, detail);
        SystemLogUtil.writeSystemLog(systemLog);
    }
}

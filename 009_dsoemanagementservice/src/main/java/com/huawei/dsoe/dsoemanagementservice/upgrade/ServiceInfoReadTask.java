/*
 * Reads every root service that still needs upgrading, for each service type and source version in
 * the context, in pages of 100, and puts each one into the shared UpgradeExecutionContext for the
 * upgrade workers. It first counts all such services to get a total, then updates the task's
 * progress in the cache after each page so queries see live progress. run turns any failure into
 * an error record in the context and always counts down the read latch, so MainUpgradeTask's wait
 * cannot hang on this reader.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerVersionInfo;
import com.huawei.dsoe.plugincbb.upgrade.ServiceInfoType;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务实例数据读入线程
 *
 */

public class ServiceInfoReadTask implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceInfoReadTask.class);

    /**
     * 租户纳管的服务实例查询线程
     */
    private static final String SERVICE_READ_TASK = "serviceInfoTask";

    /**
     * Page size, used both as the query limit and as the step between offsets.
     */
    private static final int SERVICEINFO_BATCH_QUERY_SIZE = 100;

    /**
     * Share of the progress scale filled by reading, added on top of INIT_PROGRESS in calProgress.
     */
    private static final int PROGRESS_RANGE = 90;

    private final WriteLogForSpecifiedClass specifiedClass =
            SpringContextUtil.getBean(WriteLogForSpecifiedClass.class);

    private final UpgradeExecutionContext execContext;

    private final ServiceUpgradeDao serviceUpgradeDao = SpringContextUtil.getBean(ServiceUpgradeDao.class);

    private final UpgradeTaskInfoCacheManager cacheManager =
            SpringContextUtil.getBean(UpgradeTaskInfoCacheManager.class);

    public ServiceInfoReadTask(UpgradeExecutionContext execContext) {
        this.execContext = execContext;
    }

    @Override
    public void run() {
        String taskId = execContext.getTaskInfo().getId();
        specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} begin to execute service read.", taskId);
        try {
            execute();
        } catch (Throwable t) {
            specifiedClass.error(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} read serviceinfo occurs exception.",
                    taskId, t);
            // 存入错误信息
            dealException(execContext, t);
        } finally {
            // Placed in finally so the latch drops to zero even after an exception; otherwise
            // MainUpgradeTask would wait on it with no timeout.
            execContext.getServiceReadCountDownLatch().countDown();
        }
        specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} end to execute service read.", taskId);
    }

    private void execute() throws ServiceException {
        Map<String, UpgradeInnerVersionInfo> upgradeVersionMap = execContext.getUpgradeVersionInfo();
        String taskId = execContext.getTaskInfo().getId();
        // 计算所有待升级的服务数，以此计算整体进度
        long totalServiceCount = 0L;
        // This first pass only counts, so the progress denominator is known before any service is
        // read.
        for (Map.Entry<String, UpgradeInnerVersionInfo> versionInfoMapEntry : upgradeVersionMap.entrySet()) {
            String serviceType = versionInfoMapEntry.getKey();
            UpgradeInnerVersionInfo upgradeInnerVersionInfo = versionInfoMapEntry.getValue();
            for (String needToUpgradeVersion : upgradeInnerVersionInfo.getNeedToUpgradeRootServiceVersionList()) {
                long needToUpgradeServiceCount = serviceUpgradeDao.countNeedToXUpgradeServices(
                        ServiceInfoType.ROOT_SERVICE, serviceType, needToUpgradeVersion);
                upgradeInnerVersionInfo.setNeedToUpgradeCount(needToUpgradeServiceCount);
                totalServiceCount += needToUpgradeServiceCount;
                specifiedClass.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                        "Task {} serviceType {} targetVersion {} need to upgrade count is {}.",
                        taskId, serviceType, needToUpgradeVersion, needToUpgradeServiceCount);
            }
        }

        // The second pass counts each version again to size its paging, then reads the pages.
        long processServiceCount = 0L;
        for (Map.Entry<String, UpgradeInnerVersionInfo> versionInfoMapEntry : upgradeVersionMap.entrySet()) {
            String serviceType = versionInfoMapEntry.getKey();
            UpgradeInnerVersionInfo upgradeInnerVersionInfo = versionInfoMapEntry.getValue();
            for (String needToUpgradeVersion : upgradeInnerVersionInfo.getNeedToUpgradeRootServiceVersionList()) {
                long versionServiceCount = serviceUpgradeDao.countNeedToXUpgradeServices(
                        ServiceInfoType.ROOT_SERVICE, serviceType, needToUpgradeVersion);
                // One page more than the whole pages: 250 services give 250/100+1 = 3 pages at
                // offsets 0, 100 and 200, and 0 services still give one query that returns
                // nothing.
                long totalPages = versionServiceCount / SERVICEINFO_BATCH_QUERY_SIZE + 1;
                for (int curPageIdx = 0; curPageIdx < totalPages; ++curPageIdx) {
                    // 分页读取需要升级的根服务
                    List<ServiceInfo> serviceInfoList = serviceUpgradeDao.pageQueryNeedToXUpgradeServices(
                            ServiceInfoType.ROOT_SERVICE,
                            serviceType,
                            needToUpgradeVersion,
                            SERVICEINFO_BATCH_QUERY_SIZE,
                            SERVICEINFO_BATCH_QUERY_SIZE * curPageIdx);
                    for (ServiceInfo serviceInfo : serviceInfoList) {
                        // 需要升级的根服务全部放入缓存
                        execContext.putServiceInfo(serviceInfo);
                    }
                    // Adds what the page actually returned, not the page size, so a short last
                    // page adds only its real length.
                    processServiceCount += serviceInfoList.size();
                    // 设置任务进度
                    execContext.getTaskInfo().setProgress((int) calProgress(totalServiceCount, processServiceCount));
                    // 将更新后的TaskInfo放入缓存，以便能够查询到升级任务的实时进度
                    cacheManager.put(execContext.getTaskInfo());
                }
            }
        }
    }

    /**
     * Returns END_PROGRESS when there is nothing to read. Otherwise it returns INIT_PROGRESS plus
     * the read share of 90, using integer division: 50 of 200 read adds 50*90/200 = 22.
     * Multiplying before dividing keeps small ratios from truncating to zero.
     */
    private long calProgress(long totalServiceCount, long processServiceCount) {
        return totalServiceCount == 0L ? RequestProgressEnum.END_PROGRESS.getValue() :
                RequestProgressEnum.INIT_PROGRESS.getValue() + processServiceCount * PROGRESS_RANGE / totalServiceCount;
    }

    /**
     * A ServiceException keeps its own details, and anything else is reported with the generic
     * unknown-error code. The reader's name is passed as both leading constructor arguments of the
     * record.
     */
    private void dealException(UpgradeExecutionContext upgradeExecContext, Throwable t) {
        String errorInfo;
        if (t instanceof ServiceException) {
            errorInfo = ExceptionTranslateHelper.formatException(
                    (ServiceException) t, SERVICE_READ_TASK);
        } else {
            errorInfo = ExceptionTranslateHelper.formatException(
                    new InnerServiceException(ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR), SERVICE_READ_TASK);
        }
        ErrorInfoModel errorInfoModel = new ErrorInfoModel(SERVICE_READ_TASK, SERVICE_READ_TASK, errorInfo);
        upgradeExecContext.putErrorInfoModel(errorInfoModel);
    }
}

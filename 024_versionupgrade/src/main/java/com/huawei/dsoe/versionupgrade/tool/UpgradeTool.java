/*
 * Command-line entry point that upgrades stored service instance data after template packages
 * change. It loads the upgrade datasource and a Spring context, then upgrades the model schemas of
 * every installed package. For each service type it works out which old versions need a
 * script-driven data upgrade and which need only their Y version rewritten. Data upgrades run as
 * multi-threaded tasks that share one UpgradeExecutionContext and are awaited through its latches,
 * and Y versions are rewritten only if those tasks report success. The outcome becomes the process
 * exit code from InitErrorCode.
 */
package com.huawei.dsoe.versionupgrade.tool;

import com.google.common.collect.Maps;
import com.huawei.bsp.datasource.impl.DbPoolConfig;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.loader.IESCatalogProxy;
import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam;
import com.huawei.dsoe.versionupgrade.model.UpgradeExecutionContext;
import com.huawei.dsoe.versionupgrade.task.DataUpgradeTask;
import com.huawei.dsoe.versionupgrade.task.DatabaseSaveTask;
import com.huawei.dsoe.versionupgrade.task.ErrorInfoWriteTask;
import com.huawei.dsoe.versionupgrade.task.ServiceIdReadTask;
import com.huawei.dsoe.versionupgrade.task.ServiceInfoReadTask;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class UpgradeTool {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeTool.class);

    /**
     * Resolved against the application root in initDbConfig, giving
     * appRoot/etc/datasource/datasource_upgrade.cfg.
     */
    private static final String DATASOURCE_CFG_FILE = "etc" + File.separator + "datasource" + File.separator
            + "datasource_upgrade.cfg";

    // 读取实例数据信息的线程个数
    private static final int SERVICEINFO_READ_THREAD_NUMBER = 5;
    // 保存数据的线程个数
    private static final int DATASAVE_THREAD_NUMBER = 5;
    // 数据升级线程数
    private static final int UPGRADETASK_THREAD_NUMBER = 5;

    private UpgradeTool() {
    }

    /**
     * 接口返回的状态码为0表示升级成功，1表示升级过程发生异常
     * 
     * @param args 未使用
     */
    public static void main(String[] args) {
        LOGGER.warn("Start process service version upgrade!!");
        int status;
        // Throwable is caught so that any exception or error raised during the upgrade, including
        // an interrupted wait, maps to status FAIL (1).
        try {
            status = update();
        } catch (Throwable t) {
            LOGGER.error("Service update occurs exception.", t);
            status = InitErrorCode.FAIL;
        }
        if (status == InitErrorCode.SUCCESS) {
            LOGGER.warn("Process service version upgrade success");
        } else {
            LOGGER.warn("Process service version upgrade failed, status:{}.", status);
        }
        // Ends the JVM with status (0 or 1) as the exit code, even while the periodic statistics
        // task scheduled by startSpeedStatisticsTask is still registered.
        System.exit(status);
    }

    /**
     * Returns SUCCESS or FAIL and lets exceptions propagate to main. The order matters: the
     * datasource properties and the Spring context must exist before UpgradeToolHelper looks up
     * ServiceUpgradeDao through SpringContextUtil.
     */
    private static int update() throws ServiceException, InterruptedException {
        // 初始化数据库连接池
        initDbConfig();
        // 初始化spring环境
        initSpringEnvironment();
        // 设置需要关闭远程模板包的查询
        IESCatalogProxy.setCloseRemoteCatalog(true);

        // The internal package entry has already been removed from this map, so that package is
        // never schema-upgraded or scanned for data.
        Map<String, String> serviceTypeVersionMap = UpgradeToolHelper.parseServiceTypeVersion();
        // 如果当前环境不存在任何的serviceType模板包，直接退出，不需要执行升级程序
        if (serviceTypeVersionMap.isEmpty()) {
            LOGGER.warn("No package in environment, no need to execute upgrade program.");
            return InitErrorCode.SUCCESS;
        }

        LOGGER.warn("Start to process model schema.");
        // Schemas are upgraded for every installed service type, whether or not any of its
        // instance data needs upgrading.
        UpgradeToolHelper.upgradeAllModelSchemas(serviceTypeVersionMap);
        LOGGER.warn("End to process model schema.");

        Map<String, Map<String, DataUpgradeParam>> totalDataUpgradeParamMap = Maps.newHashMap();
        Map<String, List<String>> needToYVersionUpgradeMap = Maps.newHashMap();

        // 处理各个模板包是否存在需要的实例数据升级
        for (Map.Entry<String, String> versionEntry : serviceTypeVersionMap.entrySet()) {
            String serviceType = versionEntry.getKey();
            String serviceTypeVersion = versionEntry.getValue();

            // Old versions found in stored instance data for this type, kept only if they are
            // below the installed version and share its tripXVersion value.
            List<String> needToUpgradeVersionList = UpgradeToolHelper.parseNeedToUpgradeVersionList(serviceType,
                    serviceTypeVersion);
            if (CollectionUtils.isEmpty(needToUpgradeVersionList)) {
                LOGGER.warn("ServiceType {} has no need to upgrade versions.", serviceType);
                continue;
            }

            // Empty when the package lacks either script; such a type gets no data upgrade but may
            // still need a Y-version rewrite.
            Map<String, DataUpgradeParam> dataUpgradeParamMap = parseDataUpgradeParamMap(serviceType,
                    serviceTypeVersion, needToUpgradeVersionList);
            if (MapUtils.isNotEmpty(dataUpgradeParamMap)) {
                totalDataUpgradeParamMap.put(serviceType, dataUpgradeParamMap);
            }

            // Computed from the same version list independently of the script result, so a type
            // can land in one map, both maps or neither.
            List<String> needToYUpgradeVersions = UpgradeToolHelper.selectNeedToUpgradeYVersion(
                    needToUpgradeVersionList, serviceTypeVersion);
            if (CollectionUtils.isNotEmpty(needToYUpgradeVersions)) {
                needToYVersionUpgradeMap.put(serviceType, needToYUpgradeVersions);
            }
        }

        // Neither kind of work remains, so no threads are started and no versions are rewritten.
        if (MapUtils.isEmpty(totalDataUpgradeParamMap) && MapUtils.isEmpty(needToYVersionUpgradeMap)) {
            LOGGER.warn("No serviceType need to upgrade, ignore upgrade process.");
            return InitErrorCode.SUCCESS;
        }

        LOGGER.warn("Start to exec upgrade tasks.");

        // 执行实例数据升级和升级y版本任务
        UpgradeExecutionContext upgradeExecContext = new UpgradeExecutionContext(totalDataUpgradeParamMap,
                needToYVersionUpgradeMap, serviceTypeVersionMap);
        return execUpgradeAndUpgradeYVersion(upgradeExecContext);
    }

    /**
     * Data tasks run first, and Y versions are rewritten only if those tasks succeeded or were not
     * needed; a failed data upgrade returns FAIL without touching the stored versions in this
     * step.
     */
    private static int execUpgradeAndUpgradeYVersion(UpgradeExecutionContext upgradeExecContext)
            throws ServiceException, InterruptedException {
        int retCode = InitErrorCode.SUCCESS;
        Map<String, Map<String, DataUpgradeParam>> totalDataUpgradeParamMap = upgradeExecContext
                .getDataUpgradeParamMap();
        Map<String, List<String>> needToYVersionUpgradeMap = upgradeExecContext.getNeedToYVersionUpgradeMap();
        Map<String, String> serviceTypeAndVersionMap = upgradeExecContext.getServiceTypeAndVersionMap();

        if (MapUtils.isNotEmpty(totalDataUpgradeParamMap)) {
            retCode = execUpgradeTasks(upgradeExecContext);
        }

        LOGGER.warn("End to exec upgrade tasks.");

        if (InitErrorCode.SUCCESS == retCode && MapUtils.isNotEmpty(needToYVersionUpgradeMap)) {
            LOGGER.warn("Start to upgrade y-versions upgrade version {} targert version {}.",
                    JsonUtil.toJson(needToYVersionUpgradeMap), JsonUtil.toJson(serviceTypeAndVersionMap));

            upgradeYVersion(needToYVersionUpgradeMap, serviceTypeAndVersionMap);

            LOGGER.warn("End to upgrade y-versions.");
        }
        // A ServiceException from the Y-version rewrite propagates instead of changing retCode,
        // and main turns it into FAIL.
        return retCode;
    }

    private static int execUpgradeTasks(UpgradeExecutionContext upgradeExecContext) throws InterruptedException {
        // Each latch count equals the number of tasks of that kind submitted below (1, 5, 5, 5,
        // 1), and awaitAllThreadStop waits for every latch to reach zero, so each thread-number
        // constant, its loop and its latch must stay in step. The latches are set before any task
        // is submitted because every task is handed this same context.
        upgradeExecContext.setServiceIdReadCountDownLatch(new CountDownLatch(1));
        upgradeExecContext.setServiceInfoReadCountDownLatch(new CountDownLatch(SERVICEINFO_READ_THREAD_NUMBER));
        upgradeExecContext.setDataSaveCountDownLatch(new CountDownLatch(DATASAVE_THREAD_NUMBER));
        upgradeExecContext.setDataUpgradeCountDownLatch(new CountDownLatch(UPGRADETASK_THREAD_NUMBER));
        upgradeExecContext.setErrorInfoWriteCountDownLatch(new CountDownLatch(1));

        // 启动线程读取需要升级的实例id数据
        ServiceIdReadTask serviceIdReadTask = new ServiceIdReadTask(upgradeExecContext);
        // The Future is only logged; completion is tracked through the latches, never through
        // get().
        Future<?> feature1 = AsyncTaskThreadUtils.submitExecutorServiceTask(serviceIdReadTask);
        LOGGER.info("Feature1:{}.", feature1);

        // 启动线程进行执行日志写入数据库
        ErrorInfoWriteTask errorInfoWriteTask = new ErrorInfoWriteTask(upgradeExecContext);
        Future<?> feature2 = AsyncTaskThreadUtils.submitExecutorServiceTask(errorInfoWriteTask);
        LOGGER.info("Feature2:{}.", feature2);

        // 启动线程进行对升级后的数据落库
        for (int threadIdx = 0; threadIdx < DATASAVE_THREAD_NUMBER; threadIdx++) {
            String threadName = "DataSaveThread_" + threadIdx;
            DatabaseSaveTask saveTask = new DatabaseSaveTask(threadName, upgradeExecContext);
            Future<?> feature3 = AsyncTaskThreadUtils.submitExecutorServiceTask(saveTask);
            LOGGER.info("Feature3:{}.", feature3);
        }

        // 启动线程进行数据升级
        for (int threadIdx = 0; threadIdx < UPGRADETASK_THREAD_NUMBER; threadIdx++) {
            String threadName = "UpgradeThread_" + threadIdx;
            DataUpgradeTask upgradeTask = new DataUpgradeTask(threadName, upgradeExecContext);
            Future<?> feature4 = AsyncTaskThreadUtils.submitExecutorServiceTask(upgradeTask);
            LOGGER.info("Feature4:{}.", feature4);
        }

        // 启动线程读取需要升级的实例数据
        for (int threadIdx = 0; threadIdx < SERVICEINFO_READ_THREAD_NUMBER; threadIdx++) {
            String threadName = "ServiceInfoReadTask_" + threadIdx;
            ServiceInfoReadTask serviceInfoReadTask = new ServiceInfoReadTask(upgradeExecContext, threadName);
            Future<?> feature5 = AsyncTaskThreadUtils.submitExecutorServiceTask(serviceInfoReadTask);
            LOGGER.info("Feature5:{}.", feature5);
        }

        // 启动统计转换速率的任务
        startSpeedStatisticsTask(upgradeExecContext);

        // 等待所有线程结束
        awaitAllThreadStop(upgradeExecContext);

        // Only the error-writing task's flag decides the result, and it is read after every latch
        // has reached zero.
        return errorInfoWriteTask.isExecuteSuccess() ? InitErrorCode.SUCCESS : InitErrorCode.FAIL;
    }

    /**
     * The latches are awaited in a fixed order, but await returns only when its latch is at zero,
     * so this method returns only after all five are at zero, whatever order the tasks finish in.
     */
    private static void awaitAllThreadStop(UpgradeExecutionContext upgradeExecContext) throws InterruptedException {
        String taskId = upgradeExecContext.getTaskId();
        // 等待读取实例数据id的任务执行完成
        LOGGER.warn("Task {} begin to wait all threads.", taskId);
        upgradeExecContext.getServiceIdReadCountDownLatch().await();
        LOGGER.warn("Task {} ServiceIdReadTask exec finished.", taskId);

        // 等待读取实例数据信息的任务执行完成
        upgradeExecContext.getServiceInfoReadCountDownLatch().await();
        LOGGER.warn("Task {} ServiceInfoReadTask exec finished.", taskId);

        // 等待实例数据升级任务执行完成
        upgradeExecContext.getDataUpgradeCountDownLatch().await();
        LOGGER.warn("Task {} DataUpgradeTask exec finished.", taskId);

        // 等待实例数据保存任务执行完成
        upgradeExecContext.getDataSaveCountDownLatch().await();
        LOGGER.warn("Task {} DatabaseSaveTask exec finished.", taskId);

        // 等待实例升级日志写入数据库任务执行完成
        upgradeExecContext.getErrorInfoWriteCountDownLatch().await();
        LOGGER.warn("Task {} ErrorInfoWriteTask exec finished.", taskId);
    }

    private static void initSpringEnvironment() {
        String springCfgFile = "file:" + DefaultEnvUtil.getAppRoot() + File.separator + "webapps" + File.separator
                + "ROOT" + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "spring"
                + File.separator + "service_dao.xml";
        // The profile leaves out the beans that only the running service has, such as its inventory
        // event consumer.
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] {springCfgFile,
                "classpath:spring/*.xml", "classpath:customspring/service.xml"}, false);
        // The context is built with refresh set to false so that this profile is already active
        // when refresh creates the beans.
        ctx.getEnvironment().setActiveProfiles("upgradetool");
        ctx.refresh();

        // Both context holders get the same context, so code using either SpringContextUtil, such
        // as the DAO lookups in UpgradeToolHelper, resolves beans from it.
        SpringContextUtil.setAppContext(ctx);
        com.huawei.dsoe.cbb.util.SpringContextUtil.setAppContext(ctx);
    }

    private static void initDbConfig() {
        File dbConfigFile = new File(DefaultEnvUtil.getAppRoot() + File.separator + DATASOURCE_CFG_FILE);
        DbPoolConfig.initProperties(dbConfigFile);
    }

    /**
     * Logs progress every second after a one-second delay. scheduleCount counts only ticks where
     * some item has already been processed, so the rate is items per second since work began: 300
     * items after 3 such ticks gives 100.0, and the rate is 0 before anything is processed. In the
     * log, "id size", "info size" and "save size" are the sizes of the info-read, upgrade and
     * data-save queues.
     */
    private static void startSpeedStatisticsTask(UpgradeExecutionContext upgradeExecContext) {
        // 1s统计一次转换速率
        AsyncTaskThreadUtils.getScheduleExecutorService().scheduleAtFixedRate(new Runnable() {

            // Lives in this one Runnable and is touched only by the scheduler, which never runs a
            // fixed-rate task concurrently with itself.
            private long scheduleCount;

            @Override
            public void run() {
                // 已处理的数量
                long processCount = upgradeExecContext.getProcessCount();
                if (processCount > 0) {
                    scheduleCount += 1;
                }
                float curProcessSpeed = scheduleCount > 0 ? (float) processCount / scheduleCount : 0;

                LOGGER.warn("Process count {}, id size {}, info size {}, save size {}, avg process rate {}.",
                        processCount, upgradeExecContext.getInfoReadTaskDataItemQueue().size(),
                        upgradeExecContext.getUpgradeTaskDataItemQueue().size(),
                        upgradeExecContext.getDataSaveTaskDataItemQueue().size(), curProcessSpeed);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private static void upgradeYVersion(Map<String, List<String>> needToYVersionUpgradeMap,
            Map<String, String> serviceTypeAndVersionMap) throws ServiceException {
        UpgradeToolHelper.upgradeYVersions(needToYVersionUpgradeMap, serviceTypeAndVersionMap);
    }

    /**
     * The package name is built from the installed version, so the installed package's check
     * script runs against the older versions.
     */
    private static Map<String, DataUpgradeParam> parseDataUpgradeParamMap(String serviceType, String serviceTypeVersion,
            List<String> needToUpgradeVersionList) throws ServiceException {
        String packageName = ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion);
        return UpgradeToolHelper.parseUpgradeParamInfo(packageName, needToUpgradeVersionList);
    }
}

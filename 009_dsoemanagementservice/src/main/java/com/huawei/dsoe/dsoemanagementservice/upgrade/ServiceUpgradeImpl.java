/*
 * Provides the entry points for service upgrade tasks: creating one, polling it, and checking
 * whether a request would upgrade anything. Creation builds and caches a task record with a result
 * file path, fills in missing target versions, turns the request into per-service-type version
 * info, and hands a MainUpgradeTask to the shared pool. It returns the id and result path at once.
 * Progress is then read back only from the cache through queryTaskInfo, which the background task
 * keeps updating. fillUpgradeVersion changes the request's list in place, dropping service types
 * with no resolvable version.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.catalog.LocalServicePackageAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeTaskReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.UpgradeVersionInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.model.UpgradeInnerVersionInfo;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.nce.hfs.api.HFSFile;
import com.huawei.netmatrix.unicbb.util.context.HttpContextStructure;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 服务及其实例升级impl 类，创建统一的服务及其实例升级的任务
 *
 */

@Service
public class ServiceUpgradeImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceUpgradeImpl.class);

    /**
     * Bound on UUID draws when avoiding the substring 500 in generateTaskIdNotContain500.
     */
    private static final int MAX_RETRY_COUNT = 20;

    private static final String FILE_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Name of the result file placed inside each task's directory.
     */
    private static final String RESULT_FILE_NAME = "upgrade_result.json";

    @Resource
    @Lazy
    private UpgradeTaskInfoCacheManager cacheManager;

    @Resource
    @Lazy
    private WriteLogForSpecifiedClass specialClassLog;

    @Resource
    private HttpContextStructure contextStructure;

    @Resource
    private VersionProcessHelper versionProcessHelper;

    /**
     * 创建服务升级任务，并放入线程池异步执行
     *
     * @param context-
     * @param upgradeTaskReq-
     * @return 返回结果
     * @throws ServiceException -
     */
    public UpgradeTaskCreateResult createServiceUpgradeTask(HttpContext context,
                                                            UpgradeTaskReqPara upgradeTaskReq) throws ServiceException {
        // 初始化任务，并将任务信息放入缓存
        UpgradeInnerTaskInfo taskInfo = buildTaskInfo();
        specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER, "Task {} start execute.", taskInfo.getId());
        // 计算服务需要升级到的版本
        fillUpgradeVersion(upgradeTaskReq.getUpgradeVersionInfo());
        // Must follow fillUpgradeVersion, because it reads the same list after removals and with
        // default targets filled in.
        Map<String, UpgradeInnerVersionInfo> innerVersionInfoMap =
                versionProcessHelper.constructUpgradeVersionMap(upgradeTaskReq.getUpgradeVersionInfo());
        // 构造升级任务的执行上下文
        UpgradeExecutionContext execHttpContext = new UpgradeExecutionContext(taskInfo, innerVersionInfoMap);
        // A separate HttpContext, built from the request's context, is handed to the background
        // task, which keeps running after this request returns.
        HttpContext newHttpContext = contextStructure.constructHttpContext(context);
        // 放入线程池执行任务
        AsyncTaskThreadUtils.getExecutorService().execute(new MainUpgradeTask(execHttpContext, newHttpContext));
        // Returns before the upgrade runs; callers poll queryTaskInfo with this id.
        UpgradeTaskCreateResult createResult = new UpgradeTaskCreateResult();
        createResult.setId(taskInfo.getId());
        createResult.setResultFilePath(taskInfo.getResultFilePath());
        return createResult;
    }

    /**
     * 根据taskId 查询升级任务信息
     *
     * @param context-
     * @param taskId-
     * @return 返回结果
     * @throws ServiceException -
     */
    public UpgradeTaskInfo queryTaskInfo(HttpContext context, String taskId) throws ServiceException {
        // 从缓存中查询升级任务信息
        UpgradeInnerTaskInfo taskInfo = cacheManager.get(taskId);
        // Null when the cache has no record for the id; otherwise the client view of the cached
        // record.
        if (null != taskInfo) {
            return taskInfo.convertToUgradeTaskInfo();
        }
        return null;
    }

    /**
     * 验证 upgrade version info 中的服务是否需要升级
     *
     * @param httpContext-
     * @param upgradeTaskReq-
     * @return 返回结果
     */
    public String checkIfNeedToUpgrade(HttpContext httpContext, UpgradeTaskReqPara upgradeTaskReq)
            throws ServiceException {
        // Answers with the strings true or false, and an empty or null list gives false without
        // any lookup.
        List<UpgradeVersionInfo> upgradeVersionInfoList = upgradeTaskReq.getUpgradeVersionInfo();
        if (CollectionUtils.isEmpty(upgradeVersionInfoList)) {
            return Boolean.FALSE.toString();
        }
        // 填充实际升级的版本，如果没有传升级版本，默认填充当前生效版本，当前生效版本找不到的服务会被移除
        fillUpgradeVersion(upgradeVersionInfoList);
        // Stops at the first service type that has at least one source version to upgrade to its
        // target, so later entries are not checked.
        for (UpgradeVersionInfo versionInfo : upgradeVersionInfoList) {
            String serviceType = versionInfo.getServiceType();
            String targetVersion = versionInfo.getTargetServiceTypeVersion();
            List<String> needToUpgradeVersionList =
                    versionProcessHelper.queryNeedToXVersionUpgradeVersion(serviceType, targetVersion);
            if (CollectionUtils.isNotEmpty(needToUpgradeVersionList)) {
                specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                        "Service {} need to process upgrade, target version is {}.", serviceType, targetVersion);
                return Boolean.TRUE.toString();
            }
        }
        return Boolean.FALSE.toString();
    }

    /**
     * The record is cached with START_PROGRESS and isFinished false before the task is queued, so
     * an early query finds it. If the directory cannot be created, the exception comes before the
     * put and nothing is cached.
     */
    private UpgradeInnerTaskInfo buildTaskInfo() throws ServiceException {
        // 生成taskId
        UpgradeInnerTaskInfo taskInfo = new UpgradeInnerTaskInfo();
        taskInfo.setId(generateTaskIdNotContain500());
        taskInfo.setIsFinished(Boolean.FALSE.toString());
        taskInfo.setProgress(RequestProgressEnum.START_PROGRESS.getValue());
        taskInfo.setResultFilePath(parseHfsPath(taskInfo.getId()));
        cacheManager.put(taskInfo);
        return taskInfo;
    }

    /**
     * 传的参数中的升级到的版本为空时，默认升级到当前生效的版本，如果找不到当前生效版本则这个服务将被移除
     *
     * @param upgradeVersionInfoList -
     */
    private void fillUpgradeVersion(List<UpgradeVersionInfo> upgradeVersionInfoList) {
        // Uses the iterator explicitly because entries are removed while looping; removing through
        // the list itself would throw ConcurrentModificationException.
        Iterator<UpgradeVersionInfo> versionIter = upgradeVersionInfoList.iterator();
        while (versionIter.hasNext()) {
            UpgradeVersionInfo versionInfo = versionIter.next();
            String serviceType = versionInfo.getServiceType();
            String targetServiceTypeVersion = versionInfo.getTargetServiceTypeVersion();
            // Only a null or empty target is filled, and a target that was sent is kept as it is.
            if (StringUtils.isEmpty(targetServiceTypeVersion)) {
                // 当前版本找不到，此服务不升级，且移除，最终升级列表没有此服务
                String curVersion = LocalServicePackageAdapter.getCurrVersionByServiceType(serviceType);
                if (StringUtils.isEmpty(curVersion)) {
                    specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                            "Service {} does not have target version, will ignore.", serviceType);
                    versionIter.remove();
                    continue;
                }
                versionInfo.setTargetServiceTypeVersion(curVersion);
                specialClassLog.warn(LogModuleEnum.SERVICE_UPGRADE, LOGGER,
                        "Service {} upgrade target version is {}.", serviceType, curVersion);
            }
        }
    }

    /**
     * Builds super/<appName>/<yyyy-MM-dd>/<taskId> with the platform separator and creates the
     * directory if absent. It returns that path plus the separator and upgrade_result.json, joined
     * with no extra separator.
     */
    private String parseHfsPath(String taskId) throws ServiceException {
        DateFormat df = new SimpleDateFormat(FILE_DATE_FORMAT, Locale.ENGLISH);
        String taskDir = String.join(File.separator, "super", DefaultEnvUtil.getAppName(), df.format(new Date()),
                taskId);
        HFSFile taskDirFile = new HFSFile(taskDir);
        if (!taskDirFile.exists()) {
            boolean result = taskDirFile.mkdirs();
            if (!result) {
                LOGGER.error("Parse service upgrade task path failed!!");
                throw new BadReqException(ExceptionErrorCode.SERVICE_BATACHRECOVER_UNKNOWNERROR);
            }
        }

        return StringUtils.join(new String[] {taskDir, File.separator, RESULT_FILE_NAME});
    }

    /**
     * Draws up to 20 UUIDs and returns the first one without the digits 500. If all 20 contain
     * them, one more UUID is returned unchecked, so the rule is best effort.
     */
    private String generateTaskIdNotContain500() {
        for (int retryCount = 0; retryCount < MAX_RETRY_COUNT; ++retryCount) {
            String curTaskId = UUIDUtils.createUuid();
            if (!curTaskId.contains(String.valueOf(500))) {
                return curTaskId;
            }
        }
        return UUIDUtils.createUuid();
    }
}

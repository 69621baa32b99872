/*
 * Waits for the sub-tasks of one root recovery task to finish by polling their records in
 * RecoverTaskCacheManager once a second. Each finished sub-task is removed from the caller's ID
 * list and from the cache, its error text is collected, and the root task's progress is recomputed
 * and saved. For root sub-tasks, a per-type counter is compared with the group count from
 * ParseReqHfsPathAndBuildSubTasks, so the cache can record when all groups of one type are done.
 * When the list is empty, the root task is marked finished with result code 500 or 200; the
 * per-root service results are cleared from the cache whether or not the wait completes.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.taskqueue;

import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchTaskProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.SubTaskTypeEnum;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 轮询子任务，并处理子任务的结果.
 */
public class PollingAndProcessTaskResult {

    private static final Logger LOGGER = LoggerFactory.getLogger(PollingAndProcessTaskResult.class);

    /**
     * Scale that turns the finished fraction into a percentage.
     */
    private static final int BASE_COUNT = 100;

    private static final int SLEEP_TIMEOUT = 1;

    private final RecoverTaskCacheManager taskCacheMgr = SpringContextUtil.getBean(RecoverTaskCacheManager.class);

    /**
     * Counts finished root sub-tasks per type; it is reset to zero for the three types at the
     * start of each collectSubTaskResult call and is shared by all calls on this instance.
     */
    private final Map<String, Integer> countRootFinishMap = new HashMap<>();

    /**
     * 初始化删除，修改，增加.
     */
    private void initCountRootFinishMap() {
        countRootFinishMap.put(SubTaskTypeEnum.CREATE_ROOT_SUBTASK.getType(), 0);
        countRootFinishMap.put(SubTaskTypeEnum.UPDATE_ROOT_SUBTASK.getType(), 0);
        countRootFinishMap.put(SubTaskTypeEnum.DELETE_ROOT_SUBTASK.getType(), 0);
    }

    /**
     * 根据事前构造的子任务列表收集子任务的结果和异常信息.
     */
    void collectSubTaskResult(BatchRecoverTaskInfo taskInfo, List<String> subTaskIDList, ParseReqHfsPathAndBuildSubTasks buildSubTasks) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("RootTask {} start to get result, subTaskIdList: {}", taskInfo.getTaskId(), JsonUtil.toJson(subTaskIDList));
        }
        // 如果有一个子任务有错误，就设置hasError为true
        boolean hasError = false;
        // Read before the list shrinks; an empty list skips the loop and goes straight to
        // writeFinishDataToTask, so the progress division never runs with a zero divisor.
        int totalCount = subTaskIDList.size();
        LOGGER.warn("RootTask {} start to get result, subTaskIdListSize: {}", taskInfo.getTaskId(), totalCount);
        int finishCount = 0;

        initCountRootFinishMap();
        List<String> errorInfoList = new ArrayList<>();
        try {
            // The list passed in is consumed, because finished IDs are removed from it, and the
            // loop ends only when none remain, with no limit on the wait.
            while (!subTaskIDList.isEmpty()) {
                Iterator<String> iterator = subTaskIDList.iterator();
                while (iterator.hasNext()) {
                    String subTaskID = iterator.next();
                    BatchRecoverTaskInfo subRecoverTaskInfo = taskCacheMgr.get(subTaskID);
                    if (IsFinish.TRUE.getName().equals(subRecoverTaskInfo.getTaskFinished())) {
                        LOGGER.warn("RootTask {} SubTask {}, result {}.", taskInfo.getTaskId(), subRecoverTaskInfo.getTaskId(),
                            subRecoverTaskInfo.getErrorInfo());
                        if (subRecoverTaskInfo.isHasError()) {
                            hasError = true;
                        }

                        // 统计root任务
                        String subTaskType = subRecoverTaskInfo.getSubTaskType();
                        countRootSubTaskAndCacheResult(taskInfo, buildSubTasks, subTaskType);
                        errorInfoList.add(subRecoverTaskInfo.getErrorInfo());

                        // Removal goes through the iterator so the list can shrink while it is
                        // being walked without a ConcurrentModificationException.
                        iterator.remove();
                        taskCacheMgr.delete(subTaskID);
                        finishCount++;
                        // Integer division rounds down: 2 of 3 done gives 200 / 3 = 66, and the
                        // value reaches 100 only when the last sub-task finishes.
                        int progress = finishCount * BASE_COUNT / totalCount;
                        taskInfo.setProgress(progress);
                        taskCacheMgr.updateTaskProcess(taskInfo);
                    }
                }
                // Sleeps after every pass, including the pass that empties the list.
                TimeUnit.SECONDS.sleep(SLEEP_TIMEOUT);
            }
            writeFinishDataToTask(taskInfo, hasError, JsonUtil.toJson(errorInfoList));
        } catch (InterruptedException e) {
            // On interruption the root task is not marked finished; only this log line and the
            // cache cleanup below run.
            LOGGER.warn("RootTask {} collect result occurs error", taskInfo.getTaskId(), e);
        } finally {
            // Runs after normal completion and after interruption alike.
            taskCacheMgr.clearRootServiceResult(taskInfo.getTaskId());
        }
    }

    /**
     * 判断是否某一种任务（create,update or delete）已经全部完成，如果全部完成，
     * 缓存起来对应的root任务已经全部执行完毕.
     */
    private void countRootSubTaskAndCacheResult(BatchRecoverTaskInfo taskInfo, ParseReqHfsPathAndBuildSubTasks buildSubTasks,
        String subTaskType) {
        // Sub-tasks without a type are not root groups and are not counted.
        if (StringUtils.isEmpty(subTaskType)) {
            return;
        }
        Integer countFinish = countRootFinishMap.get(subTaskType);
        // Types other than the three seeded in initCountRootFinishMap are ignored.
        if (countFinish != null) {
            // 统计已完成的子任务数
            countFinish++;
            countRootFinishMap.put(subTaskType, countFinish);
            Integer rootCount = buildSubTasks.getRootCountBySubTaskType(subTaskType);
            // Fires when the count reaches the stored group count, for example at the third
            // finished create-root group when 23 files made three groups; when no count is stored
            // for the type, nothing is cached.
            if (rootCount != null && rootCount.intValue() == countFinish.intValue()) {
                LOGGER.warn("RootTask {} {} Count {} ", taskInfo.getTaskId(), subTaskType, countFinish);
                taskCacheMgr.putRootServiceResult(taskInfo.getTaskId(), subTaskType, IsFinish.TRUE.getName());
            }
        }
    }

    private void writeFinishDataToTask(BatchRecoverTaskInfo taskInfo, boolean hasErrorInfo, String errorInfo) {
        LOGGER.warn("RootTask {} writeFinishDataToTask {}, errorInfo {}.", taskInfo.getTaskId(), hasErrorInfo, errorInfo);
        taskInfo.setErrorInfo(errorInfo);
        taskInfo.setProgress(BatchTaskProgressEnum.END.getValue());
        taskInfo.setTaskFinished(IsFinish.TRUE.getName());
        // A single sub-task that reported an error makes the whole root task's result code 500.
        taskInfo.setResultHttpCode(hasErrorInfo ? 500 : 200);
        taskCacheMgr.updateTaskProcess(taskInfo);
    }
}

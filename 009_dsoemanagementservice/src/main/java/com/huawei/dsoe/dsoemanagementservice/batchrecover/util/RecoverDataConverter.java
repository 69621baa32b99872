/*
 * Spring component that copies the client-facing fields of a batch recover task record into the
 * creation result and the status response.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.util;

import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskStatus;

import org.springframework.stereotype.Component;

/**
 * 批量恢复任务数据转换类<br>
 */
@Component
public class RecoverDataConverter
{
    /**
     * 将任务对象转换为结果对象返回
     * 
     * @param taskInfo 任务对象
     * @return 返回转换结果
     */
    public RecoverTaskCreateResult convertToCreateResult(BatchRecoverTaskInfo taskInfo)
    {
        RecoverTaskCreateResult createResult = new RecoverTaskCreateResult();
        createResult.setId(taskInfo.getTaskId());
        // Only the ID and the result file path are exposed at creation; progress and error details
        // are read later through convertToTaskStatus.
        createResult.setResultFilePath(taskInfo.getResultFilePath());
        return createResult;
    }
    
    /**
     * 将任务对象转换为任务状态对象返回
     * 
     * @param taskInfo 任务对象
     * @return 返回转换结果
     */
    public RecoverTaskStatus convertToTaskStatus(BatchRecoverTaskInfo taskInfo)
    {
        RecoverTaskStatus taskStatus = new RecoverTaskStatus();
        taskStatus.setErrorInfo(taskInfo.getErrorInfo());
        taskStatus.setIsFinished(taskInfo.getTaskFinished());
        taskStatus.setProgress(taskInfo.getProgress());
        taskStatus.setResultHTTPCode(taskInfo.getResultHttpCode());
        return taskStatus;
    }
}

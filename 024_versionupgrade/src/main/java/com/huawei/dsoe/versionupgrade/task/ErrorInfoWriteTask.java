/*
 * Single writer that drains error records from the context's error queue and appends them as JSON
 * to a per-task result file under the application log directory. execute writes a header, writes
 * each pending batch inside its loop, then writes the file end once the loop exits. The loop runs
 * while database-save threads hold the data-save latch open or errors remain queued, and run
 * counts down the error-write latch on exit. executeSuccess turns false on the first error taken
 * from the queue.
 */
package com.huawei.dsoe.versionupgrade.task;

import com.google.common.collect.Lists;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.dsoemanagementservice.io.JsonFileWriter;
import com.huawei.dsoe.versionupgrade.model.ErrorInfoModel;
import com.huawei.dsoe.versionupgrade.model.UpgradeExecutionContext;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 升级错误信息，落盘线程
 * strategy:有待写的错误信息即写一次文件
 **/
public class ErrorInfoWriteTask implements Runnable {
    
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorInfoWriteTask.class);
    
    // 从队列获取数据的等待时间(毫秒)
    private static final int DATA_PULL_INTERVAL = 2000;
    
    // 写文件的最大间隔(毫秒)
    private static final int SAVE_MAX_INTERVAL = 1000;
    
    // 结果列表保留的错误信息个数上限
    private static final int ERROR_ITEM_COUNT = 100;
    
    // 触发写文件的批量大小
    private static final int PROCESS_BATCH_SIZE = 1;
    
    /**
     * Errors received but not yet written; emptied after each write so no record is written twice.
     */
    private final List<ErrorInfoModel> errorInfoModelList = Lists.newArrayList();
    
    private final JsonFileWriter<ErrorInfoModel> jsonFileWriter;
    
    // 升级处理上下文Bean信息
    private final UpgradeExecutionContext upgradeExecContext;
    
    // 标识是否未收到任何错误信息
    private boolean executeSuccess = true;
    
    /**
     * For task id t1 the result file is appLogDir/tool/t1_result.log; the writer is created here,
     * before run is called.
     */
    public ErrorInfoWriteTask(UpgradeExecutionContext upgradeExecContext) {
        this.upgradeExecContext = upgradeExecContext;
        // 初始化，对应的写文件对象
        String taskId = upgradeExecContext.getTaskId();
        String resultFilePath = DefaultEnvUtil.getAppLogDir() + File.separator + "tool" + File.separator + taskId
                + "_result.log";
        jsonFileWriter = new JsonFileWriter<>(FileUtils.getFile(resultFilePath));
        
    }
    
    @Override
    public void run() {
        // 用于日志标识
        String taskId = upgradeExecContext.getTaskId();
        LOGGER.warn("Task {} begin to execute error write thread.", taskId);
        try {
            execute();
        } catch (Throwable t) {
            LOGGER.error("Task {} errorWrite process occurs exception.", taskId, t);
        } finally {
            // 在线程执行异常的情况下一定要执行countDown,否则主线程将一直空等
            upgradeExecContext.getErrorInfoWriteCountDownLatch().countDown();
        }
        LOGGER.warn("Task {} end to execute error write thread.", taskId);
    }
    
    private void execute() {
        
        LinkedBlockingQueue<ErrorInfoModel> errorInfoModelQueue = upgradeExecContext.getErrorInfoModelQueue();
        // 写文件头部
        jsonFileWriter.writeFileHeader();
        // Time of the last write, compared against SAVE_MAX_INTERVAL in the write check.
        long updateTimeStamp = System.currentTimeMillis();
        List<ErrorInfoModel> rstErrorInfoList = Lists.newArrayList();
        // The file end is written only after this loop finishes; if writeFileHeader throws, run
        // logs it and neither the loop nor the file end runs.
        while (judgeTaskRunning(errorInfoModelQueue)) {
            try {
                // Waits up to 2000 ms so the exit condition is re-checked even when no error
                // arrives.
                ErrorInfoModel errorInfoModel = errorInfoModelQueue.poll(DATA_PULL_INTERVAL, TimeUnit.MILLISECONDS);
                if (null != errorInfoModel) {
                    executeSuccess = false;
                    if (rstErrorInfoList.size() <= ERROR_ITEM_COUNT) {
                        rstErrorInfoList.add(errorInfoModel);
                    }
                    errorInfoModelList.add(errorInfoModel);
                }
                long currTimeStamp = System.currentTimeMillis();
                // 待处理数据达到指定的批量或超过指定的时间间隔再执行写文件过程
                if ((errorInfoModelList.size() < PROCESS_BATCH_SIZE)
                        && ((currTimeStamp - updateTimeStamp) <= SAVE_MAX_INTERVAL) || errorInfoModelList.isEmpty()) {
                    // && binds tighter than ||, and with PROCESS_BATCH_SIZE 1 the first clause
                    // holds only for an empty list: 0 pending skips, 1 pending writes, so every
                    // received error triggers a write whatever the elapsed time.
                    continue;
                }
                // 写出数据到文件
                jsonFileWriter.writeDataToFile(errorInfoModelList);
                // 1.清空处理过的元素
                // 2.时间戳重置
                errorInfoModelList.clear();
                // Resetting after the write makes the interval count from the last write, not from
                // the loop start.
                updateTimeStamp = System.currentTimeMillis();
            } catch (Throwable t) {
                // 发生异常，记录异常即可
                LOGGER.error("Write error info data occurs exception.", t);
            }
        }
        // 结束，写文件尾部
        jsonFileWriter.writeFileEnd();
    }
    
    /**
     * Watches the data-save latch, so errors recorded by save threads are still written until
     * every save thread has finished and the queue is empty.
     */
    private boolean judgeTaskRunning(LinkedBlockingQueue<ErrorInfoModel> errorInfoModelQueue) {
        return (0L != upgradeExecContext.getDataSaveCountDownLatch().getCount()) || !errorInfoModelQueue.isEmpty();
    }
    
    /**
     * True until the first error record is taken from the queue; it is written only by the thread
     * running this task.
     */
    public boolean isExecuteSuccess() {
        return executeSuccess;
    }
    
}

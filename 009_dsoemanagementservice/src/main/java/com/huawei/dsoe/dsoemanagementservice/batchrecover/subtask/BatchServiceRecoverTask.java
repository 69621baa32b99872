/*
 * Runs one batch-recover subtask from start to finish: it copies the task's data files from HFS to
 * local storage, then starts worker stages that share a RecoverTaskManager (one parse worker, five
 * recover workers, five database-save workers and one error-info writer) and waits on each stage's
 * latch. Each latch is installed on the manager before its workers are submitted, so
 * awaitAllThreadStop never reads a latch that has not been set. On success and on failure alike,
 * the finally block writes the final state to the task cache and clears the manager's queues and
 * maps.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.hfs.HFSPathUtil;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchTaskProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.DataParseProcessor;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.DatabaseSaveProcessor;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.ErrorInfoWriteProcessor;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.RecoverTaskProcessor;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 批量服务恢复认领任务	
 *
 */
public class BatchServiceRecoverTask {
	private static final Logger LOGGER = LoggerFactory.getLogger(BatchServiceRecoverTask.class);
	private static final int TASK_PROCESS_THREAD_COUNT = 5;
	private static final int DB_PROCESS_THREAD_COUNT = 5;
	/**
	 * The value HFSPathUtil.rcvHfsFile2Local returns on success; any other value aborts the sync.
	 */
	private static final int HFS_SUCCESS_RETCODE = 0;

	private final RecoverTaskManager recoverTaskManager;
	
	private final String taskId;

	private final BatchRecoverTaskInfo taskInfo;

	private final HttpContext httpContext;

	private final ThreadContextTransfer transfer;
	
	private final RecoverTaskCacheManager taskCacheMgr;

	/**
	 * 构造函数，设置需要的变量 taskId:任务id recoverTaskCacheManager: 缓存管理类 transfer: 线程跟踪传递
	 */
	public BatchServiceRecoverTask(HttpContext httpContext, ThreadContextTransfer transfer, String taskId, RecoverTaskCacheManager recoverTaskCacheManager) {
		this.taskCacheMgr = recoverTaskCacheManager;
		this.httpContext = httpContext;
		this.taskId = taskId;
		this.transfer = transfer;
		// Task state is read from the cache once here; later progress is written back from this
		// same object.
		this.taskInfo = taskCacheMgr.get(taskId);
		this.recoverTaskManager = new RecoverTaskManager(taskInfo);
	}

	/**
	 * 子任务执行主流程
	 */
	public void startSubTask() {
		LOGGER.warn("RootTaskId {}, taskId {} start exec.", taskInfo.getRootTaskId(), taskInfo.getTaskId());
		boolean hasErrorInfo = false;
		String errorInfo = null;
		boolean interrupted = false;
		try {
			// If a file sync fails, it throws before any worker starts, so no latch is awaited and
			// the catch blocks record the error.
			syncDataFile(); // 同步数据文件
			
			taskInfo.setProgress(BatchTaskProgressEnum.SYNC_FILE_FINISH.getValue());
			// Written to the cache now so the progress is visible before the workers start.
			taskCacheMgr.updateTaskProcess(taskInfo); // 获取到数据文件之后立即更新一次进度

			LOGGER.warn("RootTaskId {}, taskId {} sync data file success.", taskInfo.getRootTaskId(),
					taskInfo.getTaskId());
			
			// 设置 taskInfo 至 recoverTaskManager
			recoverTaskManager.setTaskInfo(taskInfo);

			// 解析数据
			recoverTaskManager.setParseThreadCountDownLatch(new CountDownLatch(1));
			DataParseProcessor dataParseProcessor = new DataParseProcessor(recoverTaskManager, transfer);
			AsyncTaskThreadUtils.getExecutorService().execute(dataParseProcessor);

			// 创建认领任务线程
			createRecoverTask();

			// 创建数据库保存线程
			createDbSaveTask();

			// 错误数据写入目录
			recoverTaskManager.setErrorinfoWriterThreadCountDownLatch(new CountDownLatch(1));
			ErrorInfoWriteProcessor writeProcessor = new ErrorInfoWriteProcessor(recoverTaskManager, transfer);
			AsyncTaskThreadUtils.getExecutorService().execute(writeProcessor);

			while (true) {
				try {
					// After an interrupt the whole wait runs again; latches already at zero return
					// at once, so waiting resumes at the first stage that is still running.
					awaitAllThreadStop();
					break;
				} catch (InterruptedException e) {
					// An interrupt does not end the waiting; the stages still share the queues. The
					// interrupt is restored once the task is done.
					LOGGER.error("RootTaskId {}, taskId {} awaitAllThreadStop occurs exception.",
							taskInfo.getRootTaskId(), taskInfo.getTaskId(), e);
					interrupted = true;
				}
			}

			// Read here, before clearData in finally resets the flag to false.
			hasErrorInfo = recoverTaskManager.isHasErrorInfo();
			LOGGER.info("RootTaskId {}, taskId {} exec success.", taskInfo.getRootTaskId(), taskInfo.getTaskId());
		} catch (ServiceException e) {
			LOGGER.error("RootTaskId {}, taskId {} exec failed.", taskInfo.getRootTaskId(), taskInfo.getTaskId(), e);
			hasErrorInfo = true;
			errorInfo = ExceptionTranslateHelper.formatException(e, taskInfo.getTaskId());
		} catch (Throwable t) {
			LOGGER.error("RootTaskId {},taskId {} exec failed.", taskInfo.getRootTaskId(), taskInfo.getTaskId(), t);
			hasErrorInfo = true;
			errorInfo = ExceptionTranslateHelper.formatException(
					new InnerServiceException(ExceptionErrorCode.SERVICE_BATACHRECOVER_UNKNOWNERROR), taskInfo.getTaskId());
		} finally {
			// Runs on every path, so the cache record always ends as finished; with hasErrorInfo
			// true the stored HTTP code is 500, otherwise 200.
			writeFinishDataToTask(hasErrorInfo, errorInfo); // 更新缓存中任务完成情况
			recoverTaskManager.clearData(); // 解析器清空数据，释放内存空间
			if (interrupted) {
				// Restores the interrupt that the wait loop absorbed, and only after the final
				// state has been written.
				Thread.currentThread().interrupt();
			}
		}

	}
	
	/**
	 * 创建恢复任务线程。
	 */
	private void createRecoverTask() {
		// The latch count matches the number of workers submitted below: 5.
		recoverTaskManager.setRecoverThreadCountDownLatch(new CountDownLatch(TASK_PROCESS_THREAD_COUNT));
		for (int taskThreadCount = 0; taskThreadCount < TASK_PROCESS_THREAD_COUNT; taskThreadCount++) {
			RecoverTaskProcessor taskProcessor = new RecoverTaskProcessor(httpContext, recoverTaskManager, transfer);
			AsyncTaskThreadUtils.getExecutorService().execute(taskProcessor);
		}
	}
	
	/**
	 * 创建保存数据库保存线程
	 */
	private void createDbSaveTask() {
		recoverTaskManager.setDbThreadCountDownLatch(new CountDownLatch(DB_PROCESS_THREAD_COUNT));
		for (int dbThreadCount = 0; dbThreadCount < DB_PROCESS_THREAD_COUNT; dbThreadCount++) {
			DatabaseSaveProcessor dbSaveProcessor = new DatabaseSaveProcessor(recoverTaskManager, transfer);
			AsyncTaskThreadUtils.getExecutorService().execute(dbSaveProcessor);
		}
	}
	
	/**
	 * 同步HFS上数据文件
	 * 
	 * @throws ServiceException
	 */
	private void syncDataFile() throws ServiceException {
		// 同步新增文件列表
		syncAndGetHfsFilePath(taskInfo.getAddDataFileList());
		// 同步更新文件列表
		syncAndGetHfsFilePath(taskInfo.getUpdateDataFileList());
		// 同步删除文件列表
		syncAndGetHfsFilePath(taskInfo.getDeleteDataFileList());
	}
	
	/**
	 * 根据HFS文件路径将文件同步到本地
	 * 
	 * @param filePathLists 文件路径
	 */
	private void syncAndGetHfsFilePath(List<String> filePathLists) throws InnerServiceException {
		// A null or empty list means there is nothing to sync for that category.
		if (CollectionUtils.isEmpty(filePathLists)) {
			return;
		}
		
		for (String filePath : filePathLists) {
			int recvResult = HFSPathUtil.rcvHfsFile2Local(filePath);// 通过hfs工具接收文件
			// The first non-zero return code ends the sync; later files in this list, and the
			// lists syncDataFile handles after it, are not fetched.
			if (HFS_SUCCESS_RETCODE != recvResult) {
				LOGGER.error("RootTaskId {},taskId {} Sync service recover file failed.", taskInfo.getRootTaskId(),
						taskInfo.getTaskId());
				throw new InnerServiceException(ExceptionErrorCode.SERVICE_BATCHRECOVER_SYNCFILE_FAILED,
						"Sync service recover file failed");
			}
		}
	}
	
	/**
	 * 等待所有线程结束
	 */
	private void awaitAllThreadStop() throws InterruptedException {
		String rootTaskId = taskInfo.getRootTaskId();
		// Stages are awaited in pipeline order (parse, recover, database save, error writer), and
		// the method returns only once all four latches have reached zero.
		recoverTaskManager.getParseThreadCountDownLatch().await();
		LOGGER.warn("RootTaskId {}, taskId {} end wait parse task.", rootTaskId, taskId);
		recoverTaskManager.getRecoverThreadCountDownLatch().await();
		LOGGER.warn("RootTaskId {}, taskId {} end wait recover task.", rootTaskId, taskId);
		recoverTaskManager.getDbThreadCountDownLatch().await();
		LOGGER.warn("RootTaskId {}, taskId {} end wait database save task.", rootTaskId, taskId);
		recoverTaskManager.getErrorinfoWriterThreadCountDownLatch().await();
		LOGGER.warn("RootTaskId {}, taskId {} end wait errorinfo write task.", rootTaskId, taskId);
	}
	
	/**
	 * 把任务执行完成的数据写入缓存
	 * 
	 * @param hasErrorInfo 是否有错误信息
	 */
	private void writeFinishDataToTask(boolean hasErrorInfo, String errorInfo) {
		taskInfo.setErrorInfo(errorInfo);
		taskInfo.setProgress(BatchTaskProgressEnum.END.getValue());
		// Setting finished to TRUE makes updateTaskProcess apply the 2-hour retention instead of 7
		// days.
		taskInfo.setTaskFinished(IsFinish.TRUE.getName());
		taskInfo.setHasError(hasErrorInfo);
		taskInfo.setResultHttpCode(hasErrorInfo ? 500 : 200);
		taskCacheMgr.updateTaskProcess(taskInfo);
	}
}

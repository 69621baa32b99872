/*
 * Holds the state that one subtask's worker stages share: the task record, three bounded queues
 * that pass work from stage to stage, a map from parent service id to its implementation info, an
 * error flag and one latch per stage. BatchServiceRecoverTask installs each latch before starting
 * the matching workers and then waits on them. The queues are small, with capacities of 10, 10 and
 * 50, so put blocks a producer whenever the next stage falls behind. clearData empties the
 * collections and resets the flag once the run ends.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask;

import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchRecoverServiceStatusEnum;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.BatchRecoverTaskInfo;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache.RecoverTaskCacheManager;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
       * 保存子任务的相关数据
 *
 */
public final class RecoverTaskManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(RecoverTaskManager.class);

	/**
	 * Bounded capacity: once 10 requests are pending, further put calls block until a consumer
	 * takes one.
	 */
	private static final int REQ_PARAM_QUEUE_SIZE = 10;

	private static final int DB_SERVICEINFO_QUEUE_SIZE = 10;

	private static final int ERRORINFO_QUEUE_SIZE = 50;
	
	/**
	 * Neither final nor volatile; it is set in the constructor and again through setTaskInfo
	 * before the workers are submitted, so workers started afterwards see it.
	 */
	private BatchRecoverTaskInfo taskInfo;

	// 调用服务为结果转发服务时服务类型为传入数据的类型,非结果转发服务时默认为zk目录下文件类型
	private String serviceType;
	
	// 传递待恢复服务的请求参数
	private final LinkedBlockingQueue<RecoverReqPara> reqParamList = new LinkedBlockingQueue<RecoverReqPara>(
			REQ_PARAM_QUEUE_SIZE);

	// 传递数据库持久化的数据数据
	private final LinkedBlockingQueue<ServiceCompleteModel> dbServiceInfoList = new LinkedBlockingQueue<ServiceCompleteModel>(
			DB_SERVICEINFO_QUEUE_SIZE);

	// 记录错误的父子关系及相关实例信息,写入错误文件列表中
	private final LinkedBlockingQueue<ErrorInfoModel> errorInfoList = new LinkedBlockingQueue<ErrorInfoModel>(
			ERRORINFO_QUEUE_SIZE);

	/**
	 * 子任务工作需要的子服务id跟把父服务的imp关联起来。
	 */
	private final Map<String, ImplInfo> parentImplMap = Maps.newConcurrentMap();

	// 任务结束后，主任务据此判断各个线程是否产生错误信息
	private volatile boolean hasErrorInfo;

	// 数据解析线程
	private volatile CountDownLatch parseThreadCountDownLatch;

	// 认领任务线程
	private volatile CountDownLatch recoverThreadCountDownLatch;

	// 服务入库线程
	private volatile CountDownLatch dbThreadCountDownLatch;

	// 错误信息写入文件线程
	private volatile CountDownLatch errorinfoWriterThreadCountDownLatch;

	/**
	 * Looked up from the Spring context when this object is constructed, so construction needs
	 * that context to be available.
	 */
	private final RecoverTaskCacheManager cacheManager = SpringContextUtil
			.getBean(RecoverTaskCacheManager.class);

	/** 构造函数
	 * @param taskInfo
	 */
	public RecoverTaskManager(BatchRecoverTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * Read by the main task after all latches reach zero; the field is volatile so that a worker's
	 * write is visible to it.
	 */
	public boolean isHasErrorInfo() {
		return hasErrorInfo;
	}

	public void setHasErrorInfo(boolean hasErrorInfo) {
		this.hasErrorInfo = hasErrorInfo;
	}

	public CountDownLatch getParseThreadCountDownLatch() {
		return parseThreadCountDownLatch;
	}

	/**
	 * The latch fields are volatile so that worker threads read the latch the main thread
	 * installed.
	 */
	public void setParseThreadCountDownLatch(CountDownLatch parseThreadCountDownLatch) {
		this.parseThreadCountDownLatch = parseThreadCountDownLatch;
	}

	public CountDownLatch getRecoverThreadCountDownLatch() {
		return recoverThreadCountDownLatch;
	}

	public void setRecoverThreadCountDownLatch(CountDownLatch recoverThreadCountDownLatch) {
		this.recoverThreadCountDownLatch = recoverThreadCountDownLatch;
	}

	public CountDownLatch getDbThreadCountDownLatch() {
		return dbThreadCountDownLatch;
	}

	public void setDbThreadCountDownLatch(CountDownLatch dbThreadCountDownLatch) {
		this.dbThreadCountDownLatch = dbThreadCountDownLatch;
	}

	public CountDownLatch getErrorinfoWriterThreadCountDownLatch() {
		return errorinfoWriterThreadCountDownLatch;
	}

	public void setErrorinfoWriterThreadCountDownLatch(CountDownLatch errorinfoWriterThreadCountDownLatch) {
		this.errorinfoWriterThreadCountDownLatch = errorinfoWriterThreadCountDownLatch;
	}

	public ImplInfo getParentImplInfo(String parentServiceId) {
		return parentImplMap.get(parentServiceId);
	}

	public void putParentImplInfo(String parentServiceId, ImplInfo parentImpInfo) {
		// putIfAbsent keeps the first value; a later put for the same parent id is ignored.
		parentImplMap.putIfAbsent(parentServiceId, parentImpInfo);
	}

	public void putErrorInfoModel(ErrorInfoModel errorInfoModel) {
		try {
			// Blocks while the 50-slot error queue is full.
			getErrorInfoList().put(errorInfoModel);
		} catch (InterruptedException e) {
			// On interrupt the model is dropped, and only the log records it.
			LOGGER.error("putErrorInfoModel occurs exception.", e);
		}
	}

	public void putDbInfoModel(ServiceCompleteModel completeModel) {
		try {
			// Blocks while the 10-slot database queue is full.
			getDbServiceInfoList().put(completeModel);
		} catch (InterruptedException e) {
			LOGGER.error("putDbInfoModel occurs exception.", e);
			// A model that could not be queued but is flagged for the result map is recorded as
			// FAILED in the root task's result hash, under the current service id.
			if (completeModel.isNeedPutResultIntoMap()) {
				cacheManager.putRootServiceResult(getTaskInfo().getRootTaskId(),
						completeModel.getCurServiceInfo().getId(), BatchRecoverServiceStatusEnum.FAILED.getName());
			}
		}
	}

	/**
	 * 调度完成时清空数据，方便垃圾回收
	 */
	public void clearData() {
		dbServiceInfoList.clear();
		errorInfoList.clear();
		parentImplMap.clear();
		reqParamList.clear();
		// Reset here, so isHasErrorInfo must be read before clearData is called.
		hasErrorInfo = false;
	}

	public BatchRecoverTaskInfo getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(BatchRecoverTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public LinkedBlockingQueue<RecoverReqPara> getReqParamList() {
		return reqParamList;
	}

	public LinkedBlockingQueue<ServiceCompleteModel> getDbServiceInfoList() {
		return dbServiceInfoList;
	}

	public LinkedBlockingQueue<ErrorInfoModel> getErrorInfoList() {
		return errorInfoList;
	}
}

/*
 * Flattens ServiceCompleteModel results into one BatchRecoverAddDataModel for
 * BatchRecoverOperationDao.commitAddDataModel. Each call creates a fresh data model and appends
 * straight to its live lists.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.converter;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.dao.BatchRecoverAddDataModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.BatchRecoverUtil;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 将服务组装结果转换为批量入库数据
 */
@Component
public class BatchRecoverDBConverter {

	public BatchRecoverDBConverter() {
		// default constructor
	}

	/**
	 * Request order is the batch request, then the root's own request, then one per member; the
	 * root goes to serviceInfoList and members only to memberServiceInfoList, and impls follow the
	 * same root-then-member order. Members keep the order in which BatchRecoverUtil collects them.
	 */
	public BatchRecoverAddDataModel convertToBatchAddDataModel(ServiceCompleteModel serviceModel) {
		BatchRecoverAddDataModel dataModel = new BatchRecoverAddDataModel();
		dataModel.getRequestInfoList().add(serviceModel.getBatchRequest());
		dataModel.getRequestInfoList().add(serviceModel.getCurServiceInfo().getRequestInfo());
		dataModel.getServiceInfoList().add(serviceModel.getCurServiceInfo());
		dataModel.getImplInfoList().add(serviceModel.getCurImplInfo());

		List<ServiceCompleteModel> memberServiceCompleteModels = Lists.newArrayList();
		BatchRecoverUtil.collectMemberServiceCompleteModels(serviceModel, memberServiceCompleteModels);

		for (ServiceCompleteModel memberServiceCompleteModel : memberServiceCompleteModels) {
			dataModel.getRequestInfoList().add(memberServiceCompleteModel.getCurServiceInfo().getRequestInfo());
			dataModel.getMemberServiceInfoList().add(memberServiceCompleteModel.getCurServiceInfo());
			dataModel.getImplInfoList().add(memberServiceCompleteModel.getCurImplInfo());

		}
		return dataModel;
	}
	
	
	/**
	 * Members only: no batch request is added and serviceInfoList stays empty, so an empty input
	 * gives a model with all four lists empty, which commit then skips.
	 */
	public BatchRecoverAddDataModel convertMemberServiceModelToBatchAddDataModel(List<ServiceCompleteModel> memberServiceCompleteModels){
		BatchRecoverAddDataModel dataModel = new BatchRecoverAddDataModel();
		for(ServiceCompleteModel memServiceCompleteModel:memberServiceCompleteModels){
            dataModel.getRequestInfoList().add(memServiceCompleteModel.getCurServiceInfo().getRequestInfo());
			dataModel.getMemberServiceInfoList().add(memServiceCompleteModel.getCurServiceInfo());
			dataModel.getImplInfoList().add(memServiceCompleteModel.getCurImplInfo());
		}
		
		return dataModel;
	}
}

/*
 * Holds the rows a single batch-recovery commit inserts, split into top-level services, member
 * services, impls and requests. Every list starts empty and non-null, and each getter returns the
 * live list, which the converter appends to directly.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.dao;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

/**
 * 批量服务日志合并数据类
 */

public final class BatchRecoverAddDataModel {
	/**
	 * 服务数据
	 */
	private List<ServiceInfo> serviceInfoList = Lists.newArrayList();

	/**
	 * 成员服务数据
	 */
	private List<ServiceInfo> memberServiceInfoList = Lists.newArrayList();

	/**
	 * 服务实现数据
	 */
	private List<ImplInfo> implInfoList = Lists.newArrayList();
	
	/**
	 * 请求数据
	 */
	private List<RequestInfo> requestInfoList = Lists.newArrayList();
	
	

	public List<ServiceInfo> getServiceInfoList() {
		return serviceInfoList;
	}

	public List<ServiceInfo> getMemberServiceInfoList() {
		return memberServiceInfoList;
	}

	public List<ImplInfo> getImplInfoList() {
		return implInfoList;
	}
	
	
	public List<RequestInfo> getRequestInfoList() {
		return requestInfoList;
	}
    
	
	/**
	 * Setters replace a list outright; commitAddDataModel treats a null or empty list as nothing
	 * to write.
	 */
	public void setServiceInfoList(List<ServiceInfo> serviceInfoList) {
		this.serviceInfoList = serviceInfoList;
	}

	public void setMemberServiceInfoList(List<ServiceInfo> memberServiceInfoList) {
		this.memberServiceInfoList = memberServiceInfoList;
	}

	public void setImplInfoList(List<ImplInfo> implInfoList) {
		this.implInfoList = implInfoList;
	}

	public void setRequestInfoList(List<RequestInfo> requestInfoList) {
		this.requestInfoList = requestInfoList;
	}
	
}

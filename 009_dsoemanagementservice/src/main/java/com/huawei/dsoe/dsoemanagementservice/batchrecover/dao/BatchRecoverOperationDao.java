/*
 * Writes a BatchRecoverAddDataModel to the database in one transaction through commitAddDataModel.
 * All four DAOs are injected lazily and resolved on first use.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ImplStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 批量服务日志合并操作数据库类
 */

@Component
@Lazy
public class BatchRecoverOperationDao {

	@Resource(name="serviceDao")
	@Lazy
	private ServiceDao serviceDao;
	
	
	@Autowired
 	@Lazy
	private MemberServiceDaoImpl memberServiceDao;

	@Resource
	@Lazy
	private RequestDao requestDao;

    @Resource
	@Lazy
	private ImplDao implDao;


	/**
	 * rollbackFor = Exception.class makes checked exceptions such as ServiceException roll back
	 * too, so a failing insert undoes every earlier insert of the batch. A null model is a no-op,
	 * and each empty list is skipped.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void commitAddDataModel(BatchRecoverAddDataModel batchRecoverAddDataModel) throws ServiceException {
		if (null == batchRecoverAddDataModel) {
			return;
		}
		
		if (CollectionUtils.isNotEmpty(batchRecoverAddDataModel.getRequestInfoList())) {
			// Requests are written first, before services and members, which use the
			// addMosToDBNoRequest methods.
			this.requestDao.addMos(batchRecoverAddDataModel.getRequestInfoList());
		}
		
		// 处理服务数据
        if (CollectionUtils.isNotEmpty(batchRecoverAddDataModel.getServiceInfoList())) {
			this.serviceDao.addMosToDBNoRequest(batchRecoverAddDataModel.getServiceInfoList());
		}

		// 处理成员服务数据
		if (CollectionUtils.isNotEmpty(batchRecoverAddDataModel.getMemberServiceInfoList())) {
			this.memberServiceDao.addMosToDBNoRequest(batchRecoverAddDataModel.getMemberServiceInfoList());
		}

		if (CollectionUtils.isNotEmpty(batchRecoverAddDataModel.getImplInfoList())) {
			// Every impl, root or member, is stored with ImplStateEnum.CURRENT_IMPLSTATE.
			this.implDao.addMos(batchRecoverAddDataModel.getImplInfoList(), ImplStateEnum.CURRENT_IMPLSTATE);
		}
		
	}
	
}

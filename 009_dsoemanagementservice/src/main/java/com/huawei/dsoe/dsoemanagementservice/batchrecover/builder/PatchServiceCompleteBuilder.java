/*
 * Turns a white-box patch tree into a tree of ServiceCompleteModel results for batch recovery.
 * separateTree must run before build: it hands serviceInfoCache to WhiteBoxServicePatchHandler,
 * and any node whose id is missing from that cache is later built as a new service. build walks
 * the tree depth first through makePatchBatchServiceComplete, which asks makeOneServiceComplete to
 * choose create, delete or modify for each node and attaches the non-null member results. The
 * actionParameter made in the constructor is shared by the handler, batchBuilder and build, so all
 * of them work on one modify context.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchRecoverFlowSubType;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.BatchRecoverUtil;
import com.huawei.dsoe.dsoemanagementservice.business.builder.PatchActionParameterBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.WhiteBoxServicePatchHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonMergerChecker;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * patch组装结构
 */
public class PatchServiceCompleteBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(PatchServiceCompleteBuilder.class);

	/**
	 * modify的业务计算参数
	 */
	private final WhiteActionParameter actionParameter;

	/**
	 * 批量请求的原始request
	 */
	private final RequestInfo rootRequestInfo;

	private final PatchActionParameterBatchBuilder batchBuilder;

	private final WhiteBoxServicePatchHandler whiteBoxServicePatchHandler;

	private final ImplDao implDao;

	private final JsonMergerChecker jsonMergerChecker;

	private final String subType;

	private final ServiceResourceValidator serviceResourceValidator;

	/**
	 * Existing services keyed by id, filled only through separateTree; a missing entry makes the
	 * node a create and also stops the descent into its members.
	 */
	private final Map<String, ServiceInfo> serviceInfoCache = new HashMap<>();

	/**
	 * Collaborators come from SpringContextUtil rather than injection, so the builder can be
	 * created with new for each request; rootServiceInfo must be non-null because its request info
	 * is read at once.
	 */
	public PatchServiceCompleteBuilder(ServiceInfo rootServiceInfo, String subType) {
		this.rootRequestInfo = rootServiceInfo.getRequestInfo();
		this.actionParameter = new WhiteActionParameter(null, rootServiceInfo, ActionType.MODIFY);

		// batchBuilder receives the same actionParameter instance that separateTree fills and
		// build reads.
		this.batchBuilder = new PatchActionParameterBatchBuilder(actionParameter, rootRequestInfo);
		this.whiteBoxServicePatchHandler = (WhiteBoxServicePatchHandler) SpringContextUtil
				.getBean("WhiteBoxServicePatchHandler");

		this.implDao = (ImplDao) SpringContextUtil.getBean("implDao");
		this.jsonMergerChecker = SpringContextUtil.getBean(JsonMergerChecker.class);
		this.serviceResourceValidator = SpringContextUtil.getBean(ServiceResourceValidator.class);
		this.subType = subType;
	}

	/**
	 * 拆分白盒树到actionParameter中
	 */
	public PatchServiceCompleteBuilder separateTree() throws ServiceException {
		// 构建树 setDataParameter
		this.whiteBoxServicePatchHandler.separateTree(actionParameter, serviceInfoCache);
		return this;
	}

	/**
	 * 组装为servcieComplete
	 */
	public ServiceCompleteModel build() throws ServiceException {
		DrafterWhiteTreeData whiteTreeData = actionParameter.getWhiteTreeData();

		// A null result means the root produced no model, for example a delete of a root already
		// in the recycle bin; for the root this becomes a 404 not-exist error instead of a silent
		// success.
		ServiceCompleteModel serviceCompleteModel = makePatchBatchServiceComplete(whiteTreeData);
		if (serviceCompleteModel == null) {
			LOGGER.error("Service {} is not exist.", whiteTreeData.getId());
			throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404, new String[] {});
		}
		// Only the root is flagged false here; members are flagged true in
		// makePatchBatchServiceComplete.
		serviceCompleteModel.setMemberType(Boolean.FALSE);
		//设置原始请求
		RequestInfo batchRequestInfo = DeepCopyOperator.copy(this.rootRequestInfo);
		serviceCompleteModel.setBatchRequest(batchRequestInfo);

		return serviceCompleteModel;
	}

	/**
	 * patch流程批量构建servcieComplete
	 */
	public ServiceCompleteModel makePatchBatchServiceComplete(DrafterWhiteTreeData whiteTreeData) throws ServiceException {
		// Recursion depth follows tree depth; each call handles one node and then its direct
		// members.
		ServiceCompleteModel serviceCompleteModel = makeOneServiceComplete(whiteTreeData);
		if (serviceCompleteModel == null) {
			return null;
		}

		// A deleted node, a new node (its create builder already adds the members), or a node
		// without members, ends the descent. Members under a deleted node are never visited.
		if (whiteTreeData.isDelete() || CollectionUtils.isEmpty(whiteTreeData.getMembers())
				|| this.serviceInfoCache.get(whiteTreeData.getId()) == null) {
			return serviceCompleteModel;
		}

		for (DrafterWhiteTreeData memberTreeData : whiteTreeData.getMembers()) {

			// 根据主键为成员服务生成UUID

			batchBuilder.genUUIDByPrimaryKey(memberTreeData);

			ServiceCompleteModel memberSvrComplete = makePatchBatchServiceComplete(memberTreeData);
			// Members that yield null, such as deletes of services already in the recycle bin, are
			// dropped without failing the batch.
			if (memberSvrComplete != null) {
				memberSvrComplete.setMemberType(Boolean.TRUE);
				serviceCompleteModel.addMemberServiceComplete(memberSvrComplete);
			}
		}
		return serviceCompleteModel;
	}

	/**
	 * Chooses the action per node: id not cached means create; cached but in the recycle bin means
	 * a no-op success for a delete and SERVICE_EXIST_IN_RECYCLE otherwise; a delete flag means
	 * delete; anything else is a modify.
	 */
	private ServiceCompleteModel makeOneServiceComplete(DrafterWhiteTreeData whiteTreeData) throws ServiceException {
		ServiceInfo oldServiceInfo = this.serviceInfoCache.get(whiteTreeData.getId());
		if (oldServiceInfo == null) {
			LOGGER.warn("oldServiceInfo is null, need to create new service.");
			return new CreateServiceCompleteBuilder(this.actionParameter.getDataParameter().getCurrService(),
					this.serviceResourceValidator).makeBatchServiceComplete(whiteTreeData);
		} else if (oldServiceInfo.isInRecycle()) {
			if (whiteTreeData.isDelete()) {
				LOGGER.warn("delete service {}: {} exist in recycle bin, return success.", oldServiceInfo.getId(),
						oldServiceInfo.getName());
				return null;
			} else {
				LOGGER.warn("service {}: {} exist in recycle bin, but to modify it.", oldServiceInfo.getId(),
						oldServiceInfo.getName());
				throw new BadReqException(ExceptionErrorCode.SERVICE_EXIST_IN_RECYCLE,
						new String[] { oldServiceInfo.getName() });
			}
		}

		if (whiteTreeData.isDelete()) {
			LOGGER.warn("delete treeData flag is true, need to delete service. id is {}", whiteTreeData.getId());

			ServiceCompleteModel delServiceCompleteModel = new DeleteServiceCompleteBuilder(
					this.actionParameter.getDataParameter().getCurrService()).makeDeleteServiceInPatchComplete(whiteTreeData);
			// For a cached service a null delete model is an error, unlike the recycle-bin case
			// above, which returns null as success.
			if (delServiceCompleteModel == null) {
				LOGGER.warn("oldService {} is null, can not delete.", whiteTreeData.getId());
				throw new ServiceException(ExceptionErrorCode.SERVICE_NOT_EXIST);
			}
			return delServiceCompleteModel;

		}
		LOGGER.warn("need to update service. id is {}", whiteTreeData.getId());

		// The modify path builds the patched service from the old one, loads the old impl by the
		// old service's impl id, and derives the new impl from both.
		ServiceInfo serviceInfo = this.batchBuilder.makePatchServiceInfo(whiteTreeData, oldServiceInfo);
		ImplInfo oldImplInfo = this.implDao.getMoById(oldServiceInfo.getImplID());
		ImplInfo newImplInfo = BatchRecoverUtil.copyImplInfo(serviceInfo, oldImplInfo);
		boolean isNeedOperate = false;
		//创建成员类型的请求，或更新成员类型请求中的根服务/无成员服务，不需要操作；其他情况比较属性判断
		if (BatchRecoverFlowSubType.isCreateMemberRequestSubType(subType) || (BatchRecoverFlowSubType.isUpdateMemberRequestSubType(subType) && isRootOrParentService(whiteTreeData,serviceInfo))) {
			isNeedOperate =false;
		}else{
			isNeedOperate = isNeedOperateService(oldServiceInfo, serviceInfo);
		}

		// Resource validation runs only when properties differ, so unchanged nodes never fail on
		// the state of their resources.
		if (isNeedOperate) {
			//校验节点下面的资源状态
			this.serviceResourceValidator.validateWhiteBoxPatchService(oldServiceInfo);
		}
		return new ServiceCompleteModel(serviceInfo, oldServiceInfo, newImplInfo, oldImplInfo, ActionType.MODIFY)
				.buildNeedOperate(isNeedOperate);
	}

	/**
	 * True for the root (id equal to rootServiceId) or for a node whose member list is null or
	 * empty.
	 */
	private boolean isRootOrParentService(DrafterWhiteTreeData whiteTreeData, ServiceInfo serviceInfo){
		return StringUtils.equals(serviceInfo.getId(),serviceInfo.getRootServiceId()) ||
		CollectionUtils.isEmpty(whiteTreeData.getMembers());
	}

	/**
	 * 判断属性是否有修改
	 */
	private boolean isNeedOperateService(ServiceInfo oldSvr, ServiceInfo svrInfo) throws ServiceException {
		// 服务新增直接返回true
		if (oldSvr == null) {
			return true;
		}

		// The comparison is schema-aware: the node type parsed from the new service picks the
		// top-level schema and the package name passed to isSameProperty.
		NodeTypeInfo nodeTypeInfo = ServiceTypeParser.parseNodeType(svrInfo);
		SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(nodeTypeInfo);

		boolean sameJson = jsonMergerChecker.isSameProperty(oldSvr.getProperties(), svrInfo.getProperties(),
				topLevelSchema, nodeTypeInfo.buildPackageName());

		// 属性不相等时需要操作
		return !sameJson;
	}

}

/*
 * Builds the delete-flow models for a batch delete: buildRoot wraps the root service and gives it
 * a new batch request, and buildMember turns each member service ID into a delete model linked to
 * that batch request. buildRoot must come first, because buildMember reads the batch request and
 * the current service from the root model. One shared instance is used; its two DAOs are fetched
 * by bean name from the Spring context when that instance is created, so the context must be ready
 * before the first getBuilder call.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.business.builder.DeleteBaseBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

/**
 * delete complete builder
 *
 */
public class BatchDeleteCompleteBuilder {
    private final MemberServiceDao memberServiceDao = (MemberServiceDao) SpringContextUtil.getBean("memberServiceDao");

    private final ImplDao implDao = (ImplDao) SpringContextUtil.getBean("implDao");

    /**
     * 调用方无需再同步(添加synchronized关键字)，构建器内部类已经保证其线程同步
     *
     * @return 单例的构建器
     */
    public static BatchDeleteCompleteBuilder getBuilder() {
        // The holder class is initialised only on first access, and JVM class initialisation runs
        // once under a lock, which is what makes this lazy singleton thread-safe without
        // synchronized.
        return InstanceHolder.INSTANCE;
    }

    /**
     * build a root service complete
     *
     * @param rootService
     *         根服务
     * @param implInfo
     *         部署接入
     * @return ServiceCompleteModel 根服务打包
     */
    public ServiceCompleteModel buildRoot(ServiceInfo rootService, ImplInfo implInfo) {
        RequestInfo rootRequest = rootService.getRequestInfo();
        // Besides returning the batch request, this call changes rootRequest, which is the root
        // service's own request object, by setting its parentID.
        RequestInfo batchRequest = buildBatchRequest(rootRequest);
        ServiceCompleteModel rootComplete = new ServiceCompleteModel(rootService, implInfo, ActionType.DELETE);
        rootComplete.setBatchRequest(batchRequest);
        return rootComplete;
    }

    /**
     * 构建成员服务的删除打包
     *
     * @param memberServiceID
     *         成员服务ID
     * @param rootModel
     *         根服务打包对象
     * @return ServiceCompleteModel 成员服务打包
     * @throws ServiceException
     *         服务层异常
     */
    public ServiceCompleteModel buildMember(String memberServiceID, ServiceCompleteModel rootModel)
            throws ServiceException {
        ServiceInfo oldService = memberServiceDao.getMoById(memberServiceID);
        if (oldService == null) {
            // A member ID with no stored service yields null rather than an exception, so callers
            // must skip null results.
            return null;
        }

        // 校验状态
        DeleteBaseBatchBuilder deleteBaseBatchBuilder = new DeleteBaseBatchBuilder(rootModel.getCurServiceInfo());
        // Status validation may throw ServiceException, which stops the member from being built at
        // all.
        deleteBaseBatchBuilder.checkUncommitServiceStatus(oldService);

        // 构建成员服务
        ServiceInfo newServiceInfo = deleteBaseBatchBuilder.buildNewServiceInfo4DeleteFlow(oldService);
        // The member request takes its parent ID, URI and action type from the batch request, so
        // every member built from the same root model belongs to the same batch.
        newServiceInfo.getRequestInfo().setParentID(rootModel.getBatchRequest().getId());
        newServiceInfo.getRequestInfo().setReqUri(rootModel.getBatchRequest().getReqUri());
        newServiceInfo.getRequestInfo().setActionType(rootModel.getBatchRequest().getActionType());
        // 构建部署接入
        ImplInfo oldImplInfo = implDao.getMoById(oldService.getImplID());
        if (null != oldImplInfo) {
            // The stored impl record is re-keyed to the new service's impl ID; if none exists, the
            // model is built with a null impl.
            oldImplInfo.setId(newServiceInfo.getImplID());
        }

        // 构成成员服务打包
        ServiceCompleteModel memberModel =
                new ServiceCompleteModel(newServiceInfo, oldImplInfo, ActionType.DELETE);
        memberModel.setBatchRequest(rootModel.getBatchRequest());
        return memberModel;
    }

    /**
     * Example: a root request with id R and parentID P yields a copy with a new UUID B and
     * parentID null, while the root request's parentID becomes B, so the batch request sits above
     * the root.
     */
    private RequestInfo buildBatchRequest(RequestInfo rootRequest) {
        // 复制根请求记录
        RequestInfo batchRequest = DeepCopyOperator.copy(rootRequest);

        // 生成批量实例request id
        batchRequest.setId(UUIDUtils.createUuid());

        // 批量实例请求的parentID为空
        batchRequest.setParentID(null);

        // 根请求的parentID设置为批量实例请求的ID
        rootRequest.setParentID(batchRequest.getId());

        return batchRequest;
    }

    static class InstanceHolder {
        private static final BatchDeleteCompleteBuilder INSTANCE = new BatchDeleteCompleteBuilder();
    }
}

/*
 * Builds delete models for one member service removed while patching a batch, together with all
 * services beneath it. makeDeleteServiceInPatchComplete looks the member up by the tree node's ID,
 * returns null when it is not stored, passes it to DeleteBaseBatchBuilder.constructParentService,
 * and then makeOneServiceComplete walks its member list recursively. Each node gets a model
 * holding both the old and the new service and impl records, and every model in the subtree is
 * flagged as a member.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.BatchRecoverUtil;
import com.huawei.dsoe.dsoemanagementservice.business.builder.DeleteBaseBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import org.apache.commons.collections4.CollectionUtils;

/**
 * builder of complete for delete service flow
 *
 */
public class DeleteServiceCompleteBuilder {
    private final MemberServiceDaoImpl memberServiceDao = (MemberServiceDaoImpl) SpringContextUtil
            .getBean("memberServiceDao");

    private final DeleteBaseBatchBuilder deleteBaseBatchBuilder;

    private final ImplDao implDao;

    /**
     * the constructor builder need a root service
     *
     * @param rootServiceInfo
     *         参数
     */
    public DeleteServiceCompleteBuilder(ServiceInfo rootServiceInfo) {
        // The DeleteBaseBatchBuilder is bound to the root service and shared by every node built
        // by this instance.
        this.deleteBaseBatchBuilder = new DeleteBaseBatchBuilder(rootServiceInfo);
        this.implDao = (ImplDao) SpringContextUtil.getBean("implDao");
    }

    /**
     * make delete service complete in patch delete batch
     *
     * @param whiteTreeData
     *         参数
     * @return ServiceCompleteModel 实例化
     * @throws ServiceException
     *         服务层异常
     */
    public ServiceCompleteModel makeDeleteServiceInPatchComplete(DrafterWhiteTreeData whiteTreeData)
            throws ServiceException {
        ServiceInfo memberServiceInfo = memberServiceDao.queryById(whiteTreeData.getId());
        if (memberServiceInfo == null) {
            // ignore it
            return null;
        }
        // This runs before makeOneServiceComplete, which reads memberServiceInfo's member service
        // list to decide what to recurse into.
        deleteBaseBatchBuilder.constructParentService(memberServiceInfo);
        // make service complete
        return makeOneServiceComplete(memberServiceInfo);
    }


    /**
     * 递归调用
     *
     * @param oldParentService
     *         数据
     * @return ServiceCompleteModel 实体
     * @throws ServiceException
     *         服务层异常
     */
    private ServiceCompleteModel makeOneServiceComplete(ServiceInfo oldParentService)
            throws ServiceException {
        // 构建服务
        ServiceInfo oldServiceInfo = memberServiceDao.getMoById(oldParentService.getId());
        // Each node is reloaded by ID, and the reloaded record, not the one passed in, is the
        // source for the new delete-flow service and its impl lookup.
        ServiceInfo newServiceInfo = deleteBaseBatchBuilder.buildNewServiceInfo4PatchDelFlow(oldServiceInfo);
        // 构建部署接入
        ImplInfo oldImplInfo = implDao.getMoById(oldServiceInfo.getImplID());
        // The impl copy is tied to the new service, while the old impl is kept alongside it in the
        // model.
        ImplInfo newImplInfo = BatchRecoverUtil.copyImplInfo(newServiceInfo, oldImplInfo);
        // 创建patch删除成员服务complete
        ServiceCompleteModel serviceComplete = new ServiceCompleteModel(newServiceInfo, oldServiceInfo,
                newImplInfo, oldImplInfo, ActionType.DELETE);
        // Unlike the create builder, the top of this subtree is flagged as a member too, since it
        // is itself a member of the batch being patched.
        serviceComplete.setMemberType(true);
        // The recursion uses the passed-in service's member list, not the reloaded record's; a
        // null or empty list ends the recursion.
        if (CollectionUtils.isNotEmpty(oldParentService.getMemberServiceList())) {
            for (ServiceInfo memberService : oldParentService.getMemberServiceList()) {
                ServiceCompleteModel memberComplete = makeOneServiceComplete(memberService);
                serviceComplete.addMemberServiceComplete(memberComplete);
            }
        }
        return serviceComplete;
    }
}

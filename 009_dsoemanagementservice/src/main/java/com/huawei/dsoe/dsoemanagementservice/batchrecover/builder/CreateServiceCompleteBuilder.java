/*
 * Turns a DrafterWhiteTreeData tree into a matching tree of create-flow ServiceCompleteModel
 * objects. The constructor keeps the root service's request and prepares a
 * CreateActionParameterBatchBuilder around a CREATE action parameter for the root service; both
 * are reused for every node. build attaches a deep copy of the root request as the batch request
 * to the top model only, while makeBatchServiceComplete recurses through the members.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.business.builder.CreateActionParameterBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;

import org.apache.commons.collections4.CollectionUtils;

/**
 * builder of complete for create service flow
 *
 */
public class CreateServiceCompleteBuilder {
    private final RequestInfo rootRequestInfo;

    private final CreateActionParameterBatchBuilder batchBuilder;

    private final ServiceResourceValidator validator;

    /**
     * the constructor
     *
     * @param rootServiceInfo
     *         参数
     * @param validator
     *         参数校验器
     */
    public CreateServiceCompleteBuilder(ServiceInfo rootServiceInfo, ServiceResourceValidator validator) {
        this.rootRequestInfo = rootServiceInfo.getRequestInfo();
        WhiteActionParameter actionParameter = new WhiteActionParameter(null, rootServiceInfo,
                ActionType.CREATE);
        this.batchBuilder = new CreateActionParameterBatchBuilder(actionParameter);
        this.validator = validator;
    }

    /**
     * build complete
     *
     * @param whiteTreeData
     *         参数
     * @return ServiceCompleteModel 构建对象
     * @throws ServiceException
     *         服务层异常
     */
    public ServiceCompleteModel build(DrafterWhiteTreeData whiteTreeData) throws ServiceException {
        // The deep copy keeps the batch request separate from the root request object; its id is
        // not replaced here.
        RequestInfo batchRequestInfo = DeepCopyOperator.copy(rootRequestInfo);
        ServiceCompleteModel serviceCompleteModel = makeBatchServiceComplete(whiteTreeData);
        serviceCompleteModel.setBatchRequest(batchRequestInfo);
        return serviceCompleteModel;
    }

    /**
     * 递归调用
     *
     * @param whiteTreeData
     *         数据
     * @return ServiceCompleteModel 实体
     * @throws ServiceException
     *         服务层异常
     */
    public ServiceCompleteModel makeBatchServiceComplete(DrafterWhiteTreeData whiteTreeData)
            throws ServiceException {
        ServiceCompleteModel serviceCompleteModel = makeOneServiceComplete(whiteTreeData);
        // Each recursive call first marks its result as non-member; the caller then overrides that
        // to true, so only the topmost model stays false.
        serviceCompleteModel.setMemberType(false);
        if (CollectionUtils.isNotEmpty(whiteTreeData.getMembers())) {
            for (DrafterWhiteTreeData memberTreeData : whiteTreeData.getMembers()) {
                // The member's ID is generated from its primary key before the existence check,
                // because checkExistedService looks up memberTreeData.getId().
                batchBuilder.genUUIDByPrimaryKey(memberTreeData);
                validator.checkExistedService(memberTreeData.getId());
                // Recursion depth equals the depth of the tree; a node with a null or empty member
                // list ends the recursion.
                ServiceCompleteModel memberSvrComplete = makeBatchServiceComplete(memberTreeData);
                memberSvrComplete.setMemberType(true);
                serviceCompleteModel.addMemberServiceComplete(memberSvrComplete);
            }
        }
        return serviceCompleteModel;
    }

    private ServiceCompleteModel makeOneServiceComplete(DrafterWhiteTreeData whiteTreeData)
            throws ServiceException {
        ServiceInfo serviceInfo = batchBuilder.makeServiceInfo(whiteTreeData);
        // Create models carry no impl info at this stage.
        return new ServiceCompleteModel(serviceInfo, null, ActionType.CREATE);
    }
}

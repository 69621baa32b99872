/*
 * Writes one recovered root service and its member services to the database inside a transaction,
 * choosing the path from the model's action type: create, modify or delete. Before created or
 * modified services are written, their consistent state is recomputed from the intended and actual
 * provisioning states. Create converts the root and its members into one batch add model. Delete
 * removes each service or sends it to the recycle bin, then drops its old history, implementation
 * and request rows. Modify archives the stored root to history, writes the new rows, then handles
 * each member that needs work by its own action type. Root services go through serviceDao and
 * member services through memberServiceDao.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.converter.BatchRecoverDBConverter;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.dao.BatchRecoverAddDataModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.dao.BatchRecoverOperationDao;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.BatchRecoverUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatabaseSaveComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseSaveComponent.class);

    /**
     * Holds root services; member services are read and written through memberServiceDao.
     */
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDaoImpl memberServiceDao;

    @Resource
    @Lazy
    private BatchRecoverOperationDao batchRecoverOperationDao;

    @Autowired
    @Lazy
    private ImplDao implDao;

    @Resource
    private RequestDao requestDao;

    @Resource
    @Lazy
    private HistoryServiceDao historyServiceDao;

    @Resource
    @Lazy
    private BatchRecoverDBConverter batchRecoverDBConverter;

    /**
     * 提交批量回灌数据
     * 
     * @param serviceModel
     * @throws ServiceException
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitRecoverData(ServiceCompleteModel serviceModel) throws ServiceException {
        // The model's action type picks the path. Any other value throws InnerServiceException
        // with code 500, and because rollbackFor is Exception.class the transaction is rolled
        // back.
        final ActionType actionType = serviceModel.getActionType();

        if (ActionType.CREATE.equals(actionType)) {
            // 根服务创建场景
            commitAddRecoverData(serviceModel);
        } else if (ActionType.MODIFY.equals(actionType)) {
            // 根服务业务调整场景
            commitPatchRecoverData(serviceModel);
        } else if (ActionType.DELETE.equals(actionType)) {
            // 根服务业务删除场景
            commitDeleteRecoverData(serviceModel);
        } else {
            LOGGER.warn("{} does not support, no need to execute commit operation.", actionType);
            throw new InnerServiceException("management.inner_process.failed", 500, new String[0]);
        }
    }

    /**
     * 提交根服务及其成员服务的创建数据
     * 
     * @param serviceModel
     * @throws ServiceException
     */
    private void commitAddRecoverData(ServiceCompleteModel serviceModel) throws ServiceException {
        // Consistent flag 更新场景
        updateServiceConsistentState(serviceModel);

        // 子服务列表中存在操作的数据
        List<ServiceCompleteModel> memberCompleteModelList = new ArrayList<>();
        // The consistent state is set on the root and on every collected member before conversion,
        // so the converter works on models that already carry the new state.
        BatchRecoverUtil.collectMemberServiceCompleteModels(serviceModel, memberCompleteModelList);
        memberCompleteModelList.stream().forEach(curServiceCompleteModel ->
            updateServiceConsistentState(curServiceCompleteModel));

        BatchRecoverAddDataModel batchAddDataModel = batchRecoverDBConverter.convertToBatchAddDataModel(serviceModel);
        // The root and all members are written in one batch call, not service by service.
        batchRecoverOperationDao.commitAddDataModel(batchAddDataModel);
    }

    private void commitDeleteRecoverData(ServiceCompleteModel serviceModel) throws ServiceException {
        // The batch request is stored first. The root is then deleted as a root service (true),
        // and each member as a member service (false).
        requestDao.addMo(serviceModel.getBatchRequest());
        commitDeleteService(serviceModel, true);

        final List<ServiceCompleteModel> memberCompletes = new ArrayList<>();
        BatchRecoverUtil.collectMemberServiceCompleteModels(serviceModel, memberCompletes);

        //成员服务列表
        if (CollectionUtils.isNotEmpty(memberCompletes)) {
            for (ServiceCompleteModel member : memberCompletes) {
                commitDeleteService(member, false);
            }
        }
    }

    /**
     * 提交业务调整数据
     * @param serviceModel
     * @throws ServiceException
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitPatchRecoverData(ServiceCompleteModel serviceModel) throws ServiceException {
        // The batch request is stored even when the root itself needs no operation.
        requestDao.addMo(serviceModel.getBatchRequest());

        // When set, the stored version is read before the update and copied to history. The new
        // implementation and request rows are then added, and the service is updated without its
        // request.
        if (serviceModel.isNeedOperate()) {
            updateServiceConsistentState(serviceModel);

            final ServiceInfo curServiceInfo = serviceModel.getCurServiceInfo();
            final ServiceInfo dbServiceInfo = serviceDao.getMoById(curServiceInfo.getId());
            historyServiceDao.addMo(dbServiceInfo);
            implDao.addMo(serviceModel.getCurImplInfo());
            requestDao.addMo(serviceModel.getCurServiceInfo().getRequestInfo());
            serviceDao.updateMoNoRequest(serviceModel.getCurServiceInfo());
        }

        final List<ServiceCompleteModel> memberServiceCompleteModels = new ArrayList<>();
        BatchRecoverUtil.collectMemberServiceCompleteModels(serviceModel, memberServiceCompleteModels);
        // Only members that need work remain, so every member handled below needs an operation.
        memberServiceCompleteModels.removeIf(curServiceModel -> !curServiceModel.isNeedOperate());

        // For example, members [CREATE, CREATE] go into one batch add model, while [CREATE,
        // MODIFY] fall through to the per-member loop. An empty list also counts as all-create and
        // reaches the converter.
        boolean isAllMemberServiceCreateScene = isAllMemberServiceCreateScene(memberServiceCompleteModels);
        if (isAllMemberServiceCreateScene) {
            memberServiceCompleteModels.stream().forEach(serviceCompleteModel ->
                updateServiceConsistentState(serviceCompleteModel));
            BatchRecoverAddDataModel addDataModel =
                batchRecoverDBConverter.convertMemberServiceModelToBatchAddDataModel(memberServiceCompleteModels);
                batchRecoverOperationDao.commitAddDataModel(addDataModel);
                return;
        }
        //为存在模式调整的子服务
        for (ServiceCompleteModel serviceCompleteModel : memberServiceCompleteModels) {
            // Action types are compared by name.
            final String serviceActionType = serviceCompleteModel.getActionType().getName();
            if (!serviceCompleteModel.isNeedOperate()) {
                continue;
            }
            if (ActionType.MODIFY.getName().equals(serviceActionType)) {
                updateServiceConsistentState(serviceCompleteModel);
                commitPatchMemberService(serviceCompleteModel);
            } else if (ActionType.CREATE.getName().equals(serviceActionType)) {
                updateServiceConsistentState(serviceCompleteModel);
                commitCreateMemberService(serviceCompleteModel);
            } else if (ActionType.DELETE.getName().equals(serviceActionType)) {
                // Deleted members keep their consistent state and are removed through the member
                // DAO.
                commitDeleteService(serviceCompleteModel, false);
            } else {
                LOGGER.warn("{} does not Support, no need to execute commit operation.", serviceActionType);
                // Throwing here rolls back every write made earlier in this transaction, including
                // the root's.
                throw new InnerServiceException("management.inner_process.failed", 500, new String[0]);
            }
        }
    }

    /**
     * Inserts the implementation, the member service without its request, then the request row.
     */
    private void commitCreateMemberService(final ServiceCompleteModel member) throws ServiceException {
        implDao.addMo(member.getCurImplInfo());
        memberServiceDao.addMoNoRequest(member.getCurServiceInfo());
        requestDao.addMo(member.getCurServiceInfo().getRequestInfo());
    }

    /**
     * 当provisionState和IntentProvisonState相同，且actionType为create或原Consistent状态为true时，设置为true，否则设置为unknown
     * @param serviceCompleteModel
     */
    private void updateServiceConsistentState(ServiceCompleteModel serviceCompleteModel) {
        final ServiceInfo serviceInfo = serviceCompleteModel.getCurServiceInfo();
        final String actionType = serviceInfo.getRequestInfo().getActionType();
        final boolean isSuccess = isSuccess(serviceInfo);
        final boolean flag = isSuccess && (ActionType.CREATE.getName().equalsIgnoreCase(actionType)
            || ConsistentStateEnum.TRUE.getName().equalsIgnoreCase(serviceInfo.getConsistentState()));
        final ConsistentStateEnum consistentState = flag ? ConsistentStateEnum.TRUE : ConsistentStateEnum.UNKNOWN;
        serviceInfo.setConsistentState(consistentState.getName());
    }

    private boolean isSuccess(final ServiceInfo serviceIns) {
        // Success means the actual provisioning state equals the intended one.
        return serviceIns.getIntentProvisonState().equals(serviceIns.getProvisonState());
    }

    /**
     * The stored row is read before any change, so its history, implementation and request can be
     * removed or archived after the current data is written.
     */
    public void commitDeleteService(final ServiceCompleteModel serviceCompleteModel, boolean isRootService) throws ServiceException {
        final ServiceInfo curServiceInfo = serviceCompleteModel.getCurServiceInfo();

        final ServiceInfo dbServiceInfo = getRootOrMemberServiceById(isRootService,
            curServiceInfo.getId());
        // Deletion counts as successful only when the provisioning state is TERMINATED. The
        // recycle-bin flag must be exactly the string "true".
        final boolean deleteSuccess = ProvisionStateEnum.TERMINATED.getName().equals(curServiceInfo.getProvisonState());
        final boolean isToRecycleBin = Boolean.TRUE.toString().equals(curServiceInfo.getRequestInfo().getToRecycleBin());

        // 删除成功：放入回收站时更新服务，否则删除服务；然后删除历史记录及原有的实现和请求数据
        if (deleteSuccess) {
            if (isToRecycleBin) {
                updateRootOrMemberServiceNoRequest(isRootService, curServiceInfo);
                requestDao.addMo(curServiceInfo.getRequestInfo());
                implDao.addMo(serviceCompleteModel.getCurImplInfo());
            } else {
                requestDao.addMo(curServiceInfo.getRequestInfo());
                deleteRootOrMemberService(isRootService, curServiceInfo);
                implDao.delMoById(curServiceInfo.getImplID());
            }

            // History is looked up by the stored service's id. The stored implementation and
            // request are removed in both success branches.
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(dbServiceInfo.getId());
            historyServiceDao.delMos(hisInfoList);
            implDao.delMoById(dbServiceInfo.getImplID());
            requestDao.delMo(dbServiceInfo.getRequestInfo());
        } else {
            // A failed deletion keeps the service. Its stored version goes to history and the
            // current version is saved with a new request row.
            historyServiceDao.addMo(dbServiceInfo);
            updateRootOrMemberServiceNoRequest(isRootService, curServiceInfo);
            requestDao.addMo(curServiceInfo.getRequestInfo());
        }
    }

    /**
     * Picks the root or member DAO by the flag; the update and delete helpers below do the same.
     */
    private ServiceInfo getRootOrMemberServiceById(boolean isRootService, String serviceId) throws ServiceException {
        if (isRootService) {
            return serviceDao.getMoById(serviceId);
        }

        return memberServiceDao.getMoById(serviceId);
    }

    private void updateRootOrMemberServiceNoRequest(boolean isRootService, ServiceInfo curServiceInfo) throws ServiceException {
        if (isRootService) {
            serviceDao.updateMoNoRequest(curServiceInfo);
        } else {
            memberServiceDao.updateMoNoRequest(curServiceInfo);
        }
    }

    private void deleteRootOrMemberService(boolean isRootService, ServiceInfo curServiceInfo) throws ServiceException {
        if (isRootService) {
            serviceDao.delMo(curServiceInfo);
        } else {
            memberServiceDao.delMo(curServiceInfo);
        }
    }

    /**
     * Same order of steps as the root patch in commitPatchRecoverData, but through the member DAO.
     */
    private void commitPatchMemberService(final ServiceCompleteModel serviceCompleteModel) throws ServiceException {
        final ServiceInfo curServiceInfo = serviceCompleteModel.getCurServiceInfo();
        final ServiceInfo dbServiceInfo = memberServiceDao.getMoById(curServiceInfo.getId());
        historyServiceDao.addMo(dbServiceInfo);
        implDao.addMo(serviceCompleteModel.getCurImplInfo());
        memberServiceDao.updateMoNoRequest(curServiceInfo);
        requestDao.addMo(curServiceInfo.getRequestInfo());
    }

    /**
     * Returns true for an empty list, and false at the first member whose action name is not
     * create.
     */
    private boolean isAllMemberServiceCreateScene(final List<ServiceCompleteModel> memberServiceCompleteModels) {
        for (ServiceCompleteModel curServiceCompleteModel : memberServiceCompleteModels) {
            String serviceActionType = curServiceCompleteModel.getActionType().getName();
            if (!ActionType.CREATE.getName().equals(serviceActionType)) {
                return false;
            }
        }
        return true;
    }
}

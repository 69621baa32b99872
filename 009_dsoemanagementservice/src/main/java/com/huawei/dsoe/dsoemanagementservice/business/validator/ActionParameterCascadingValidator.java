/*
 * Decides whether a create, modify or delete action on a service instance may proceed. The answer
 * is CANNOT_EXECUTE, NEED_NOT_EXECUTE or NEED_EXECUTE, or a thrown BadReqException. validate
 * dispatches on the action type. Create relies on reourceValidator, while modify and delete read
 * the stored service through memberServiceDao, the drafting box for its current implementation,
 * and the fulfil box for its reference count. A service that is absent or TERMINATED counts as not
 * existing, and both modify and delete require the PROVISIONED state. The imperative flag matters
 * only for delete, where it turns a blocking reference count from a return value into an
 * exception.
 */
package com.huawei.dsoe.dsoemanagementservice.business.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.box.ReferCount;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.BoxForDraftingDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.BoxForFulfillDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 参数级联校验
 */
@Service
@Lazy
public class ActionParameterCascadingValidator {

    /**
     * 不可执行
     */
    public static final int CANNOT_EXECUTE = -1;

    /**
     * 无需执行
     */
    public static final int NEED_NOT_EXECUTE = 0;

    /**
     * 需要执行
     */
    public static final int NEED_EXECUTE = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(ActionParameterCascadingValidator.class);

    @Autowired
    @Lazy
    private BoxForFulfillDaoImpl boxForFulfillDao;

    @Autowired
    @Lazy
    private BoxForDraftingDaoImpl boxForDraftingDao;

    @Resource(
        name = "memberServiceDao"
    )
    @Lazy
    private MemberServiceDao memberServiceDao;

    @Lazy
    @Resource
    private ServiceResourceValidator reourceValidator;

    /**
     * 校验服务参数
     * @param actionParameter 服务资源参数
     * @param imperative 是否强制
     * @param <T> 服务资源参数
     * @param <D> 服务资源动作数据参数
     * @return 校验结果
     * @throws ServiceException
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> int validate(T actionParameter,
            boolean imperative) throws ServiceException {
        // A null parameter cannot be checked, so it is reported as not executable instead of
        // failing with an exception.
        if (Objects.isNull(actionParameter)) {
            return CANNOT_EXECUTE;
        }
        switch (actionParameter.getActionType()) {
            case CREATE:
                return validateCreate(actionParameter);
            case MODIFY:
                return validateUpdate(actionParameter);
            case DELETE:
                return validateDelete(actionParameter, imperative);
            // Any action type other than create, modify or delete is refused.
            default:
                return CANNOT_EXECUTE;
        }

    }

    private <T extends AbstractActionParameter<D>, D extends ActionDataParameter> int validateCreate(T actionParameter)
            throws ServiceException {
        // Creation relies entirely on checkExistedService; if that call does not throw, the action
        // is executable.
        String serviceID = actionParameter.getDataParameter().getCurrService().getId();
        reourceValidator.checkExistedService(serviceID);
        return NEED_EXECUTE;
    }

    private <T extends AbstractActionParameter<D>, D extends ActionDataParameter> int validateUpdate(T actionParameter)
            throws ServiceException {
        String serviceID = actionParameter.getDataParameter().getCurrService().getId();
        ServiceInfo preService = memberServiceDao.queryById(serviceID);

        // Modifying a missing or terminated service is a client error, whereas delete treats the
        // same case as nothing to do.
        if (isNotExist(preService)) {
            LOGGER.warn("Service {} not exist.", serviceID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, new String[] {serviceID});
        }

        // 校验服务实例状态
        if (!ProvisionStateEnum.PROVISIONED.getName().equals(preService.getProvisonState())) {
            LOGGER.warn("Service {} state is {}", serviceID, preService.getProvisonState());
            throw new BadReqException(ExceptionErrorCode.OPERATE_FAILEDSERVICE_CONFLICT, new String[] {serviceID});
        }

        // 校验服务实例原实现
        String currImpl = boxForDraftingDao.getCurrImplOfService(serviceID);
        // Optimistic check: the implementation the caller saw before modifying must still be the
        // drafting box's current one. StringUtils.equals treats two nulls as equal, so the check
        // passes when neither side has an implementation.
        String preImpl = actionParameter.getDataParameter().getImplIdBeforeModify();
        if (!StringUtils.equals(currImpl, preImpl)) {
            LOGGER.warn("Service {} impl changed from {} to {}", serviceID, preImpl, currImpl);
            throw new BadReqException(ExceptionErrorCode.SERVICE_MODIFY_CONFLICT, new String[] {serviceID});
        }

        return NEED_EXECUTE;
    }

    private <T extends AbstractActionParameter<D>, D extends ActionDataParameter> int validateDelete(T actionParameter,
            boolean imperative) throws ServiceException {
        String serviceID = actionParameter.getDataParameter().getCurrService().getId();
        ServiceInfo preService = memberServiceDao.queryById(serviceID);

        // Deleting a service that is already absent or terminated is a no-op, so the caller skips
        // execution instead of failing.
        if (isNotExist(preService)) {
            LOGGER.warn("Service {} not exist, no need to delete", serviceID);
            return NEED_NOT_EXECUTE;
        }

        // 校验服务实例状态
        if (!ProvisionStateEnum.PROVISIONED.getName().equals(preService.getProvisonState())) {
            LOGGER.warn("Service {} state is {}", serviceID, preService.getProvisonState());
            throw new BadReqException(ExceptionErrorCode.OPERATE_FAILEDSERVICE_CONFLICT, new String[] {serviceID});
        }

        // 校验服务实例引用计数
        ReferCount referCount = boxForFulfillDao.readReferCount(preService.getId(), null, null);
        // Only a record with a count of exactly 0 allows deletion. A missing record makes deletion
        // unnecessary, and any other count, including a negative one, blocks it.
        if (referCount == null) {
            return NEED_NOT_EXECUTE;
        }
        if (referCount.getCount() == 0) {
            return NEED_EXECUTE;
        }

        LOGGER.warn("Service {} refCount is {}, cannot delete", serviceID, referCount.getCount());
        // With imperative set, the conflict is raised as OPER_UNFINISHEDSERVICE_CONFLICT;
        // otherwise the caller gets CANNOT_EXECUTE and decides what to do.
        if (imperative) {
            throw new BadReqException(ExceptionErrorCode.OPER_UNFINISHEDSERVICE_CONFLICT, new String[] {serviceID});
        } else {
            return CANNOT_EXECUTE;
        }
    }

    /**
     * A TERMINATED record is treated the same as a missing one. A null provision state does not
     * equal the TERMINATED name, so such a record counts as existing.
     */
    private boolean isNotExist(ServiceInfo serviceInfo) {
        return serviceInfo == null || ProvisionStateEnum.TERMINATED.getName().equals(serviceInfo.getProvisonState());
    }
}

/*
 * Applies a set of changed node instances to one service. It loads the service, requires that it
 * exists and is provisioned, keeps a deep copy as the previous state, and runs the processor
 * chosen for that service on a NotifyParameter. The caller is expected to have taken the service
 * lock through preCheck. refreshService attempts to release that lock in its finally block whether
 * validation fails, processing throws or it completes. A change notification follows only when the
 * parameter is marked finished and the checker finds the previous and current states inconsistent.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.handle.NotificationHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplChecker;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyApplyPolicy;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyParameter;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.processor.BaseProcessor;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * MessageExecutor.
 */
@Lazy
@Component("DSOEChangeNotifyExecutor")
public class MessageExecutor {
    /**
     * logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageExecutor.class);

    @Autowired
    @Lazy
    private ServiceImplChecker implChecker;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Autowired
    @Lazy
    private LockOperator lockOperator;

    @Autowired
    @Lazy
    private NotificationHandler notificationHandler;

    /**
     * refresh Service.
     *
     * @param serviceID  serviceID
     * @param nodeInsMap nodeInsMap
     * @throws ServiceException Exception.
     */
    public void refreshService(String serviceID, Map<String, NodeInstance> nodeInsMap) throws ServiceException {
        // The parameter collects the changed nodes, the current and previous service, and the
        // processor's results, for use in reportChangeEvent.
        NotifyParameter parameter = new NotifyParameter();
        parameter.setChangedNodes(nodeInsMap);
        try {
            ServiceInfo serviceInfo = serviceDao.getMoById(serviceID);
            if (!validate(serviceInfo, serviceID)) {
                return;
            }
            parameter.setCurrService(serviceInfo);
            // The deep copy is taken before processing, so the previous state stays as loaded
            // while the processor works on serviceInfo; checkConsistState later compares the two.
            parameter.setPreService(DeepCopyOperator.copy(serviceInfo));
            // NotifyApplyPolicy picks the processor from the loaded service.
            BaseProcessor processor = NotifyApplyPolicy.getProcessor(serviceInfo);
            LOGGER.warn("<<MSG>> start process event for {} with {}", serviceID, processor.getClass());
            processor.process(parameter);
        } finally {
            // This runs on the early return and on exceptions too, so the lock taken in preCheck
            // is always released.
            onFinish(serviceID);
        }
        // Reached only when validation passed and process did not throw; reporting happens after
        // the lock has been released.
        reportChangeEvent(parameter);
    }

    /**
     * report Change Event.
     *
     * @param parameter parameter.
     * @throws ServiceException ServiceException
     */
    private void reportChangeEvent(NotifyParameter parameter) throws ServiceException {
        // A parameter not marked finished sends no notification.
        if (!parameter.isFinished()) {
            return;
        }
        // Consistent previous and current states mean nothing changed worth notifying.
        if (implChecker.checkConsistState(parameter.getCurrService(), parameter.getPreService())) {
            return;
        }
        // The notification carries the pre-change copy, the current service and the current
        // implementation info.
        this.notificationHandler.sendNotification(parameter.getPreService(), parameter.getCurrService(),
            null, parameter.getCurrImplInfo());
    }

    // serviceInfo 非空判断
    // 只有状态为"已开通"是才能继续执行
    private boolean validate(ServiceInfo serviceInfo, String serviceId) {
        if (serviceInfo == null) {
            LOGGER.warn("<<MSG>> service {} is not exist, message will be dropped", serviceId);
            return false;
        }
        // The constant's name is the receiver of equals, so a null provision state also fails the
        // check.
        if (!ProvisionStateEnum.PROVISIONED.getName().equals(serviceInfo.getProvisonState())) {
            LOGGER.warn("<<MSG>> service {} status is {}", serviceId, serviceInfo.getProvisonState());
            return false;
        }
        return true;
    }

    /**
     * <p>
     * try lock service. </p>.
     *
     * @return true if try lock successfully
     */
    public boolean preCheck(String serviceId) {
        try {
            // Passes 0 as the second lock argument.
            if (lockOperator.tryLock(serviceId, 0)) {
                return true;
            }
            LOGGER.warn("<<MSG>> service {} is in operation ,process later", serviceId);
            return false;
        } catch (ServiceException exception) {
            // A lock error is treated the same as a busy service.
            LOGGER.warn("<<MSG>> try lock service {} failed, {}", serviceId, exception.toString());
            return false;
        }
    }

    /**
     * Unlock errors are logged and swallowed, so an exception here cannot replace one thrown by
     * processing in refreshService.
     */
    private void onFinish(String serviceId) {
        try {
            lockOperator.unLock(serviceId);
        } catch (ServiceException exception) {
            LOGGER.warn("<<MSG>> unlock service {} failed, {}", serviceId, exception.toString());
        }
    }
}

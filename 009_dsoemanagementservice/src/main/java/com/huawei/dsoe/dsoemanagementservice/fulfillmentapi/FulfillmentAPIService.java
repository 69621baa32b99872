/*
 * Builds TaskInfo requests from a service, its current and previous impl records and its request
 * data, and passes them to the fulfillment delegate to create a task, resume a pending one or
 * refresh the actual impl. buildTaskInfo fills the fields every request shares. buildBasicTaskInfo
 * adds a parent impl looked up from the parent service id. The generic overload first resolves
 * impl records from an action parameter and reads the DB only when they are absent.
 * dealServiceResult reads the fulfillment result held in an action parameter: a success code gives
 * TASKSUCCESS, otherwise the error is merged into the current service and TASKERROR is returned.
 */
package com.huawei.dsoe.dsoemanagementservice.fulfillmentapi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.exception.SubExceptionHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.util.json.JsonNodeUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class FulfillmentAPIService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FulfillmentAPIService.class);

    @Resource
    @Lazy
    private ImplDao implDao;

    @Autowired @Lazy
    private DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentAPI;
    /**
     * Reads the stored copy of a service in dealServiceResult, which is used as the base for
     * merging fulfillment errors.
     */
    @Resource(name = "uncommittedServiceDao")
    private ServiceDao uncommittedServiceDao;

    /**
     * 调用fulfillment接口下发TASK
     */
    public ImplResult execBatchOperationFulfillmentTask(ServiceInfo currService, ImplInfo currImplInfo,
            ImplInfo prevImplInfo, ImplInfo parentImpL, boolean provisionLowerService) {
        LOGGER.warn("execBatchOperationFulfillmentTask:{}.", LogHelper.log(currService));
        String packageName = ServiceTypeParser.buildPackageName(currService.getServiceType(),
            currService.getServiceTypeVersion());

        TaskInfo taskInfo = buildTaskInfo(currService, currImplInfo, prevImplInfo);
        // The caller's parent impl is set directly here, whereas buildBasicTaskInfo looks it up
        // from the parent service id.
        taskInfo.setParentImplInfo(parentImpL);
        taskInfo.setProvisionLowerService(provisionLowerService);
        taskInfo.setPackageName(packageName);
        return dsoeFulfillmentAPI.createTask(taskInfo);
    }

    /**
     * 通知fulfillmentAPI恢复延迟执行的任务
     */
    public ImplResult resumePendingFulfillment(ServiceInfo currService, ImplInfo currImplInfo) {
        LOGGER.warn("send resume request to fulfillment:{}", LogHelper.log(currService));
        // No previous impl is passed, so prevImplInfo stays null. The parent impl is still looked
        // up from the DB.
        TaskInfo taskInfo = buildSendTaskReq(null, currImplInfo, currService);
        // Replaces the action that buildTaskInfo derived from the request's action type.
        taskInfo.setAction(ActionEnum.RESUME_PENDING);
        return dsoeFulfillmentAPI.resumePendingTask(taskInfo);
    }

    /**
     * 调用fulfillment刷新actual接口
     */
    public ServiceImplExt refreshActualImpl(ServiceInfo currService, Map<String, NodeInstance> changedNodes)
            throws ServiceException {
        // The impl is loaded by the service's impl id. The returned fulfillment impl is read from
        // this same instance after it has been handed to the delegate.
        ImplInfo implInfo = implDao.getMoById(currService.getImplID());
        LOGGER.warn("send refresh actual fulfillment request:{}", LogHelper.log(currService));
        dsoeFulfillmentAPI.refreshActualImpl(implInfo, changedNodes);
        return implInfo.getFulfillmentImpl();
    }

    private static TaskInfo buildTaskInfo(ServiceInfo currService, ImplInfo currImplInfo, ImplInfo prevImplInfo) {
        String packageName = ServiceTypeParser.buildPackageName(currService.getServiceType(),
            currService.getServiceTypeVersion());

        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setServiceID(currService.getId());
        taskInfo.setRequestID(currService.getRequestInfo().getId());
        ServiceTypeVersionUtil.updateServiceTypeVersion(currImplInfo, currService);
        // The request's action type is upper-cased and then matched against the enum constant
        // names, so "x" is looked up as "X". A name with no matching constant makes valueOf throw
        // IllegalArgumentException, and a null action type makes it throw NullPointerException.
        ActionEnum action = ActionEnum.valueOf(StringUtils.upperCase(currService.getRequestInfo().getActionType()));
        taskInfo.setAction(action);
        taskInfo.setPackageName(packageName);
        taskInfo.setPrevImplInfo(prevImplInfo);
        taskInfo.setCurrImplInfo(currImplInfo);
        taskInfo.setCustomizedParam(currService.getRequestInfo().getCustomizedParam());

        JsonNode reqHeader = currService.getRequestInfo().getReqHeader();
        // The header is copied only when the node exists. It is converted to a String-to-String
        // map using a mapper configured to keep null values.
        if (!JsonNodeUtil.isNodeNotExist(reqHeader)) {
            taskInfo.setReqHeader(
                JsonUtil.getMapperWithNull().convertValue(reqHeader, new TypeReference<Map<String, String>>() {
                }));
        }
        return taskInfo;
    }

    /**
     * The parent impl is left unset when the parent id is null or empty, or when
     * getParentImplResult returns null.
     */
    private static void setParentImpl(ServiceInfo currService, TaskInfo taskInfo) {
        String parentSvcId = currService.getParentServiceId();
        if (StringUtils.isNotEmpty(parentSvcId)) {
            ImplResult parentImplInfo = getParentImplResult(parentSvcId);
            if (parentImplInfo != null) {
                taskInfo.setParentImplInfo(parentImplInfo.getImplInfo());
            }
        }
    }

    /**
     * 生成taskInfo 对象
     * 该方法需要调用getParentImplResult方法，因为这里需要把parentImplInfo对象放入到taskInfo对象中
     *
     * @param currService  待执行任务的serviceInfo
     * @param currImplInfo serviceInfo对应的目标implInfo
     * @param prevImplInfo serviceInfo对应的前一个implInfo
     * @return   taskInfo
     */
    public static TaskInfo buildBasicTaskInfo(ServiceInfo currService, ImplInfo currImplInfo, ImplInfo prevImplInfo) {
        TaskInfo taskInfo = buildTaskInfo(currService, currImplInfo, prevImplInfo);
        setParentImpl(currService, taskInfo);
        return taskInfo;
    }

    /**
     * currImplInfo and prevImplInfo are resolved with getImplInfo before the shared static builder
     * runs, so the builder always receives explicit impl records or null. The extension context is
     * copied only when the parameter also implements IActionParameter.
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> TaskInfo buildBasicTaskInfo(T parameter)
        throws ServiceException {
        ImplInfo currImplInfo = getImplInfo(parameter.getDataParameter().getCurrImplInfo(),
            parameter.getDataParameter().getCurrService());
        ImplInfo prevImplInfo = getImplInfo(parameter.getDataParameter().getPreImplInfo(),
            parameter.getDataParameter().getPrevService());
        TaskInfo taskInfo = buildBasicTaskInfo(parameter.getDataParameter().getCurrService(), currImplInfo,
            prevImplInfo);
        taskInfo.setProvisionLowerService(parameter.isProvisionLowerService());
        if (parameter instanceof IActionParameter) {
            taskInfo.setDsoeExtendContext(((IActionParameter) parameter).getDsoeContext());
        }
        return taskInfo;
    }

    /**
     * 如果参数中含有implInfo信息，则直接获取，不查询DB
     * 如果没有，则根据serviceInfo的implId在DB中获取，如果serviceInfo中不存在implId，则返回空
     */
    private ImplInfo getImplInfo(ImplInfo implInfo, ServiceInfo serviceInfo) throws ServiceException {
        if (Objects.nonNull(implInfo)) {
            return implInfo;
        }
        String implID = Optional.ofNullable(serviceInfo).map(ServiceInformation::getImplID).orElse(StringUtils.EMPTY);
        return StringUtils.isEmpty(implID) ? null : implDao.getMoById(implID);
    }

    /**
     * This method is static, so it cannot use the injected fields and fetches both DAOs from the
     * Spring context instead. It reads the parent through the "serviceDao" bean, not the
     * uncommitted DAO. It returns null when the parent service is missing, has a null impl id, or
     * has no impl record. A ServiceException is logged and also yields null.
     */
    public static ImplResult getParentImplResult(String parentSvcId) {
        ImplResult parentImplResult = null;
        try {
            ServiceDao serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");
            ServiceInfo parentService = serviceDao.getMoById(parentSvcId);
            // Only a null impl id is rejected here. An empty id still reaches getMoById.
            if ((parentService != null) && (parentService.getImplID() != null)) {
                ImplDao implDaoImpl = SpringContextUtil.getBean(ImplDao.class);
                ImplInfo implInfo = implDaoImpl.getMoById(parentService.getImplID());
                if (implInfo != null) {
                    parentImplResult = new ImplResult();
                    parentImplResult.setImplInfo(implInfo);
                }
            }
        } catch (ServiceException e) {
            LOGGER.warn("get parent service or impl error: ", e);
        }
        return parentImplResult;
    }

    /**
     * This only reorders the arguments for buildBasicTaskInfo.
     */
    private TaskInfo buildSendTaskReq(ImplInfo prevImplInfo, ImplInfo currImplInfo, ServiceInfo currService) {
        return buildBasicTaskInfo(currService, currImplInfo, prevImplInfo);
    }

    /**
     * fulfillment任务下发的返回结果处理
     */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter>  ActionResult dealServiceResult(
        T parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        ImplResult fulfillmentResult = parameter.getDataParameter().getImplResult();
        // Any code that HttpCode.isSucess accepts ends processing here, before the uncommitted DAO
        // is read.
        if (HttpCode.isSucess(fulfillmentResult.getResultHTTPCode())) {
            return ActionResult.TASKSUCCESS;
        }
        String errorInfo = GetErrorInfo.getFulfillmentErrorInfo(fulfillmentResult, currService.getName());
        // The stored service, the fulfillment HTTP code, the formatted error text and the action
        // type are merged into currService.
        ServiceInfo oldServiceInfo = uncommittedServiceDao.getMoById(currService.getId());
        SubExceptionHandler.mergeError(oldServiceInfo, currService, fulfillmentResult.getResultHTTPCode(), errorInfo,
                parameter.getActionType());
        LOGGER.warn("{} finish fulfillment failed:{}, {}", LogHelper.log(currService),
                    currService.getRequestInfo().getResultHTTPCode(), currService.getRequestInfo().getErrorInfo());
        // The generic FULFILLMENT_UNKNOWN_ERROR code is recorded as the action error, in addition
        // to the merged fulfillment error.
        ErrorInfoWriter.writeActionErrorToErrorInfo(parameter, currService, ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR);
        return ActionResult.TASKERROR;
    }
}

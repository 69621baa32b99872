/*
 * Turns one existing service's action parameter into a cascade, where each drafted member result
 * becomes its own action parameter whose request is a child of one shared batch request. The
 * constructor splits the target service's request into a batch copy that keeps the old id, and
 * gives the target's own request a fresh id. buildMemberActionParameter builds a new impl record
 * and a service for each member, reusing the target's ServiceInfo object when ids match, then
 * links the member request into the batch and validates it. updateTargetActionParameter runs that
 * path only for the target and copies the result onto the constructor's parameter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.box.MemberServiceDrafterRet;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.validator.ActionParameterCascadingValidator;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one target, and every member built through it is appended to the same
 * batchRequest, so repeated calls accumulate in that request's member list.
 */
public class PatchActionParameterCascaBuilder extends WhiteServiceInfoBaseBuilder {
  private static final Logger LOGGER = LoggerFactory.getLogger(PatchActionParameterCascaBuilder.class);

  /** 被更新的ActionParameter */
  private final CascadingActionParameter targetActionParameter;

  /** 被更新的service */
  private final ServiceInfo targetService;

  /** BatchRequest，待更新到targetActionParameter */
  private final RequestInfo batchRequest;

  /**
   * Fetched from the Spring context by bean name; used only to load the service as it was before a
   * MODIFY.
   */
  private final ServiceDao serviceDao;

  /**
   * Loads the impl that a modified member had before this change.
   */
  private final ImplDao implDao;

  private final ActionParameterCascadingValidator validator;

  public PatchActionParameterCascaBuilder(CascadingActionParameter actionParameter) {
    targetActionParameter = actionParameter;
    targetService = actionParameter.getDataParameter().getCurrService();
    // Must follow the assignment of targetService, since the batch is derived from that service's
    // current request.
    batchRequest = buildBatchRequest(targetService.getRequestInfo());
    this.serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");
    this.validator = SpringContextUtil.getBean(ActionParameterCascadingValidator.class);
    this.implDao = SpringContextUtil.getBean(ImplDao.class);
  }

  /**
   * 构造ActionParameter信息，并更新targetActionParameter和batchRequest信息
   */
  public CascadingActionParameter buildMemberActionParameter(MemberServiceDrafterRet drafterRet)
      throws ServiceException {
    // The presence of an implIdBeforeModify decides CREATE versus MODIFY, and MODIFY triggers the
    // lookup of previous state below.
    ActionType actionType = getActionType(drafterRet);

    // Always a fresh impl with a new UUID, so the same drafter result built twice gets two
    // different impl ids.
    ImplResult draftingResult = buildDraftingResult(drafterRet);
    // For the target this returns the target ServiceInfo itself, so this setter and the states set
    // in makeServiceInfo change the target service in place.
    ServiceInfo currService = makeServiceInfo(drafterRet, actionType);
    currService.setImplID(draftingResult.getImplInfo().getId());

    CascadingActionParameter parameter =
        new CascadingActionParameter(null, currService, actionType);
    // 填充Service的模板信息
    parameter.getDataParameter().setImplResult(draftingResult);
    parameter.getDataParameter().setCurrImplInfo(draftingResult.getImplInfo());

    // 如果是更新的话，需要查询之前的Service和Impl
    if (ActionType.MODIFY.equals(actionType)) {
      // Throws when the previous impl is not found, which happens before the member is linked into
      // the batch.
      appendPreInfo(parameter, drafterRet);
    }

    parameter.setBatchRequestInfo(batchRequest);
    // 将本次构造的ActionParameter(Member)关联到BatchRequest
    batchRequest.getMemberRequests().add(currService.getRequestInfo().getId());

    // The target's request is not built by buildMemberRequest, so this is where its parent link is
    // set; for other members it repeats the value set there.
    currService.getRequestInfo().setParentID(batchRequest.getId());
    // 更新ActionParameter的ImplIdBeforeModify
    parameter.getDataParameter().setImplIdBeforeModify(drafterRet.getImplIdBeforeModify());

    // 校验构造出的ActionParameter
    validator.validate(parameter.getActionParameter(), true);
    return parameter;
  }

  /**
   * 更新targetActionParameter信息
   */
  public void updateTargetActionParameter(MemberServiceDrafterRet drafterRet)
      throws ServiceException {
    //只处理被更新的service本身
    if (!drafterRet.getId().equals(targetService.getId())) {
      // Non-target members are ignored; equals is called on the drafter id, so that id must not be
      // null here.
      return;
    }
    // Builds exactly as for a member, which also appends the target's request id to the batch's
    // member list.
    CascadingActionParameter actionParameter = buildMemberActionParameter(drafterRet);
    targetActionParameter.setActionType(actionParameter.getActionType());

    // targetActionParameter is final, so the object given to the constructor is updated field by
    // field; for a CREATE the previous service and impl are copied as the new parameter holds
    // them, since appendPreInfo did not run.
    targetActionParameter.getDataParameter().setCurrService(actionParameter
        .getDataParameter().getCurrService());
    targetActionParameter.getDataParameter().setPrevService(actionParameter
        .getDataParameter().getPrevService());
    targetActionParameter.getDataParameter().setCurrImplInfo(actionParameter
        .getDataParameter().getCurrImplInfo());
    targetActionParameter.getDataParameter().setPreImplInfo(actionParameter
        .getDataParameter().getPreImplInfo());
    targetActionParameter.getDataParameter().setImplResult(actionParameter
        .getDataParameter().getImplResult());

    targetActionParameter.setBatchRequestInfo(batchRequest);
    targetActionParameter.getDataParameter()
        .setImplIdBeforeModify(actionParameter.getDataParameter().getImplIdBeforeModify());
  }

  private ServiceInfo makeServiceInfo(MemberServiceDrafterRet draftRet, ActionType actionType)
      throws ServiceException {
    boolean isTarget = isTarget(draftRet);
    // The target object is reused so its existing id, request and properties are kept; other
    // members start from an empty ServiceInfo.
    ServiceInfo serviceInfo = isTarget ? targetService : new ServiceInfo();

    // 设置基本信息
    serviceInfo.setParentServiceId(targetActionParameter.getDataParameter().getContainerId());
    serviceInfo.setRootServiceId(targetActionParameter.getDataParameter().getContainerId());
    // These two states are also written onto the target service, resetting it to designed and
    // consistent.
    serviceInfo.setProvisonState(ProvisionStateEnum.DESIGNED.getName());
    serviceInfo.setConsistentState(ConsistentStateEnum.TRUE.getName());
    //当前节点不是被更新的service，需要设置属性并新建请求
    if (!isTarget) {
      // The drafter id is used as both id and name of the new member.
      serviceInfo.setId(draftRet.getId());
      serviceInfo.setIntentProvisonState(targetService.getIntentProvisonState());
      serviceInfo.setCreateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
      // Inputs become a JSON tree through a mapper that keeps null-valued fields.
      serviceInfo.setProperties(JsonUtil.getMapperWithNull().convertValue(draftRet.getInputs
          (), JsonNode.class));
      appendBasicInfo(draftRet, serviceInfo);
      serviceInfo.setName(draftRet.getId());
      // The package name is validated before it is split into service type and version.
      ServiceTypeParser.checkValid(draftRet.getPackageName());
      serviceInfo.setServiceType(PkgNameVer.separateType(draftRet.getPackageName()));
      serviceInfo.setServiceTypeVersion(PkgNameVer.separateVersion(draftRet.getPackageName()));
      // The member inherits the target's category.
      serviceInfo.modifyProperties("category",
          targetService.getCategory());
      //构造成员节点的请求
      buildMemberRequest(serviceInfo, actionType);
    }
    return serviceInfo;
  }


  /**
   * creator is written only when the service has none, a request context is bound to the thread
   * and it yields a non-empty user name; nodeType is always written, roleName and primaryKey only
   * when present.
   */
  private void appendBasicInfo(MemberServiceDrafterRet draftRet, ServiceInfo serviceInfo)
      throws ServiceException {
    HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
    if (StringUtils.isEmpty(serviceInfo.getCreator()) && context != null) {
      String currUserName = HttpRequestParser.extractUserName(context);
      if (StringUtils.isNotEmpty(currUserName)) {
        serviceInfo.modifyProperties("creator", currUserName);
      }
    }
    serviceInfo.modifyProperties("nodeType",
        draftRet.getType());
    if (draftRet.getNickName() != null) {
      serviceInfo.modifyProperties("roleName",
          draftRet.getNickName());
    }
    // The cast requires the primary key to be a String.
    if (draftRet.getPrimaryKey() != null) {
      serviceInfo.modifyProperties("primaryKey",
          (String) draftRet.getPrimaryKey());
    }
  }

  /**
   * 根据当前Service和批量请求的信息构造单个子请求
   */
  private void buildMemberRequest(ServiceInfo serviceInfo, ActionType actionType)
      throws ServiceException {
    // Comment, auto-rollback flag and timeout come from the batch, so every member request shares
    // the batch's settings.
    ReqBasicInfo basicReq = new ReqBasicInfo(actionType, null, batchRequest
        .getReqComment(), batchRequest.getIsAutoRollback(), batchRequest.getReqTimeout());
    // makeRequestInfo comes from the base builder and gets the thread's current request context
    // and the batch's customized parameters.
    RequestInfo requestInfo = makeRequestInfo(HttpContextThreadLocalUtil
        .getGlobalHttpContext(), serviceInfo, basicReq, batchRequest
        .getCustomizedParam());
    requestInfo.setVersionUpgradeMode(batchRequest.getVersionUpgradeMode());
    requestInfo.setParentID(batchRequest.getId());
    serviceInfo.setRequestInfo(requestInfo);
  }

  /**
   * Example: an implIdBeforeModify of null or "" gives CREATE; any non-empty id gives MODIFY.
   */
  private ActionType getActionType(MemberServiceDrafterRet drafterRet) {
    return StringUtils.isEmpty(drafterRet.getImplIdBeforeModify()) ? ActionType.CREATE :
        ActionType.MODIFY;
  }

  /**
   * A missing stored service is kept as returned, but a missing previous impl is logged and
   * rejected as not the latest implementation.
   */
  private void appendPreInfo(CascadingActionParameter parameter, MemberServiceDrafterRet drafterRet)
      throws ServiceException {
    ServiceInfo preService = serviceDao.getMoById(drafterRet.getId());
    parameter.getDataParameter().setPrevService(preService);

    ImplInfo preImplInfo = implDao.getMoById(drafterRet.getImplIdBeforeModify());
    if (preImplInfo == null) {
      LOGGER.warn("Impl {} : {} not exist.", drafterRet.getId(), drafterRet.getImplIdBeforeModify());
      throw new BadReqException(ExceptionErrorCode.IMPLEMENTATION_NOT_THE_LASTEST,
          new String[]{drafterRet.getId()});
    }
    parameter.getDataParameter().setPreImplInfo(preImplInfo);
  }

  /**
   * The drafting impl comes from the drafter, while the fulfillment impl starts empty.
   */
  private ImplResult buildDraftingResult(MemberServiceDrafterRet drafterRet) {
    ImplInfo implInfo = new ImplInfo();
    implInfo.setId(UUIDUtils.createUuid());
    implInfo.setServiceID(drafterRet.getId());
    implInfo.setRootServiceID(targetActionParameter.getDataParameter().getContainerId());
    implInfo.setDraftingImpl(drafterRet.getImpl());
    implInfo.setFulfillmentImpl(buildEmptyImplNode(drafterRet.getId()));
    ImplResult implResult = new ImplResult();
    implResult.setImplInfo(implInfo);
    return implResult;
  }

  /**
   * rootID is the member service id, not the container id, and the node map starts empty.
   */
  private ServiceImplExt buildEmptyImplNode(String rootID) {
    ServiceImplExt implNode = new ServiceImplExt();
    implNode.setRootNode(rootID);
    implNode.setNodes(new HashMap<>());
    return implNode;
  }


  /**
   * 构造batch request
   */
  private RequestInfo buildBatchRequest(RequestInfo targetRequest) {
    // The deep copy becomes the batch request and keeps the original id and settings.
    RequestInfo requestInfo = DeepCopyOperator.copy(targetRequest);
    // Only the target's own request changes: with original id R, the batch keeps R and the target
    // request gets a new id, later added to the batch's member list.
    targetRequest.setId(UUIDUtils.createUuid());
    return requestInfo;
  }


  /**
   * Null-safe comparison of the drafter id with the target service id; two null ids count as
   * equal.
   */
  private boolean isTarget(MemberServiceDrafterRet draftRet) {
    return StringUtils.equals(draftRet.getId(), targetService.getId());
  }
}

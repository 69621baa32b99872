/*
 * Builds the changed service records that describe a pending modify or delete request, and serves
 * filtered service listings. A patch copies the old service with DeepCopyOperator, stamps the
 * update time, resets provisioning to INIT and merges or replaces properties under the schema of
 * the service's node type. It then restores the old category and basic properties, checks the
 * name, and lastly attaches a MODIFY request made by CommonHandler. A delete marks the copy
 * TERMINATED, gives it a new impl id and attaches a DELETE request. Listings validate filters,
 * query ServiceDao and strip excluded JSON paths, while member-service queries go straight to
 * MemberServiceDao.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.baize.resource.jpath.PathContext;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dataapi.jsonpath.JsonPathOption;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonCoverMerger;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.JsonMergerImpl;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.validator.QueryParamValidator;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceHandler.class);

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private MemberServiceDao memberServiceDao;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource
    @Lazy
    private JsonMergerImpl jsonMergerImpl;

    @Resource
    @Lazy
    private JsonCoverMerger jsonCoverMerger;

    @Resource
    @Lazy
    private QueryParamValidator paramValidator;

    public ServiceHandler() {

    }

    /**
     * Fixed to merge mode (isMergeProperties true, isCoverMerged false), so the request's
     * properties are merged through JsonMergerImpl rather than replacing the old ones.
     */
    public ServiceInfo makePatchUpdateServiceInfoNoImpl(HttpContext context, ServiceInfo oldServiceInfo,
                                                        ServiceReqPara serviceReqPara) throws ServiceException {
        return mergeOrReplacePatchServiceInfoNoImpl(context, oldServiceInfo, serviceReqPara, true, false);
    }


    /**
     * Adds the modifier property, taken as the user name from the context, on top of the
     * NoModifier result. With a null context the modifier stays as copied from the old service.
     */
    public ServiceInfo mergeOrReplacePatchServiceInfoNoImpl(HttpContext context, ServiceInfo oldServiceInfo,
                                                            ServiceReqPara serviceReqPara,
                                                            boolean isMergeProperties,
                                                            boolean isCoverMerged) throws ServiceException {
        ServiceInfo newServiceInfo = mergeOrReplacePatchServiceInfoNoModifier(context, oldServiceInfo,
                serviceReqPara, isMergeProperties, isCoverMerged);

        if (null != context) {
            String userName = HttpRequestParser.extractUserName(context);
            newServiceInfo.modifyProperties("modifier", userName);
        }

        return newServiceInfo;
    }

    /**
     * The steps run in a set order: copy, timestamp, intent state, INIT provisioning, properties,
     * then request info. Request info comes last so makeRequestInfo sees the fully merged service.
     * The intent state is overwritten only when the request carries a non-empty value.
     */
    public ServiceInfo mergeOrReplacePatchServiceInfoNoModifier(HttpContext context, ServiceInfo oldServiceInfo,
                                                                ServiceReqPara serviceReqPara,
                                                                boolean isMergeProperties,
                                                                boolean isCoverMerged) throws ServiceException {
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(oldServiceInfo);

        newServiceInfo.setUpdateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        if (StringUtils.isNotEmpty(serviceReqPara.getIntentProvisonState())) {
            newServiceInfo.setIntentProvisonState(serviceReqPara.getIntentProvisonState());
        }
        // Provisioning restarts at INIT whatever state the old service was in.
        newServiceInfo.setProvisonState(ProvisionStateEnum.INIT.getName());

        mergeProperties(oldServiceInfo, serviceReqPara, isMergeProperties, isCoverMerged, newServiceInfo);

        // The request id, comment, auto-rollback flag and timeout all come from the patch
        // parameters, tagged as a MODIFY action.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.MODIFY, serviceReqPara.getRequestID(),
                serviceReqPara.getReqComment(), serviceReqPara.getIsAutoRollback(),
                serviceReqPara.getReqTimeout());
        newServiceInfo.setRequestInfo(commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo,
                serviceReqPara.getCustomizedParam()));

        return newServiceInfo;
    }

    /**
     * Does nothing when the request has no properties, so the old properties are kept and the name
     * checks are skipped. When isMergeProperties is false the request properties replace the old
     * ones outright. Otherwise coverMergeJson runs if isCoverMerged is true and mergeJson runs if
     * it is false. The merge results are not returned, so the mergers write into the copy's
     * properties object.
     */
    private void mergeProperties(ServiceInfo oldServiceInfo, ServiceReqPara serviceReqPara, boolean isMergeProperties,
                                 boolean isCoverMerged, ServiceInfo newServiceInfo) throws ServiceException {
        if (serviceReqPara.getProperties() != null) {
            // The category is captured before the merge so that it can be restored afterwards. The
            // patched service therefore keeps the old category even if the new properties carry a
            // different one.
            String oldServiceInfoCategory = oldServiceInfo.getCategory();
            try {
                // The schema used for merging is resolved from the node type of the copied service
                // before its properties change.
                NodeTypeInfo rooNodeTypeInfo = ServiceTypeParser.parseNodeType(newServiceInfo);
                SchemaNode topLevelSchema = BusinessNodeTypeProcessor.getSchemaNodeByType(rooNodeTypeInfo);
                if (isMergeProperties) {
                    if (isCoverMerged) {
                        jsonCoverMerger.coverMergeJson(newServiceInfo.getProperties(),
                                serviceReqPara.getProperties(),
                                topLevelSchema, rooNodeTypeInfo.buildPackageName());
                    } else {
                        jsonMergerImpl.mergeJson(newServiceInfo.getProperties(), serviceReqPara.getProperties(),
                                topLevelSchema, rooNodeTypeInfo.buildPackageName());
                    }
                    newServiceInfo.setProperties(newServiceInfo.getProperties());
                } else {
                    newServiceInfo.setProperties(serviceReqPara.getProperties());
                }

                // The old category is written back both to the field and into the properties map,
                // so the two agree.
                newServiceInfo.setCategoryOnly(oldServiceInfoCategory);
                newServiceInfo.modifyProperties("category", oldServiceInfoCategory);
            } catch (ServiceException ex) {
                LOGGER.error("makePatchUpdateServiceInfo has ServiceException", ex);
                throw ex;
            }
            validatePropertiesAfterMergeJson(oldServiceInfo, serviceReqPara, newServiceInfo);
        }
    }

    /**
     * Names that are blank after the patch are rejected with REQUESTPARAM_IS_EMPTY for "name".
     * Names longer than 255 characters are rejected with SERVICE_NAME_TOO_LONG, so 255 passes and
     * 256 fails.
     */
    private void validatePropertiesAfterMergeJson(ServiceInfo oldServiceInfo, ServiceReqPara serviceReqPara,
                                                  ServiceInfo newServiceInfo)
            throws ServiceException {

        // Restore the basic properties from the old service before checking the name.
        newServiceInfo.copyBasicProperties(oldServiceInfo);
        newServiceInfo.modifyUpdateTime();
        String name = newServiceInfo.getName();
        if (StringUtils.isBlank(name)) {
            LOGGER.error("Service name is null after patch.{}", LogHelper.log(serviceReqPara));
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_IS_EMPTY, "name");
        }

        if (name.length() > 255) {
            LOGGER.error("Service name is max than 255 after patch.{}", LogHelper.log(serviceReqPara));
            throw new BadReqException(ExceptionErrorCode.SERVICE_NAME_TOO_LONG);
        }
    }

    /**
     * The copy's intended state becomes TERMINATED and a newly generated impl id is logged
     * together with the service id.
     */
    public ServiceInfo makeDeleteServiceInfo(HttpContext context, ServiceInfo serviceInfo,
                                             JsonNode customizedParam, String toRecycleBin)
            throws ServiceException {
        ServiceInfo newServiceInfo = DeepCopyOperator.copy(serviceInfo);

        newServiceInfo.setIntentProvisonState(ProvisionStateEnum.TERMINATED.getName());

        newServiceInfo.modifyUpdateTime();
        newServiceInfo.setImplID(UUIDUtils.createUuid());

        LOGGER.warn("Delete service {} generate Impl {}.", serviceInfo.getId(), newServiceInfo.getImplID());

        // A DELETE request carries no request id, comment, rollback flag or timeout.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.DELETE, null, null, null, null);
        newServiceInfo.setRequestInfo(commonHandler.makeRequestInfo(context, newServiceInfo, reqBasicInfo,
                customizedParam));
        // The recycle-bin flag can only be set once makeRequestInfo has returned the request info
        // it lives on.
        newServiceInfo.getRequestInfo().setToRecycleBin(toRecycleBin);

        return newServiceInfo;
    }

    /**
     * The filters are validated before the DAO query runs, so invalid filters throw without
     * touching storage. Excluded fields are removed afterwards, from the page the DAO returned.
     */
    public BatchQueryResult<ServiceInfo> getServiceListV2(HttpContext context,
                                                          FilterParams filterParams, Boolean needCount)
            throws ServiceException {
        this.paramValidator.validate(filterParams.getFilters());
        BatchQueryResult<ServiceInfo> result = serviceDao.getByFilterSortPageV2(filterParams, needCount);
        removeFields(result, filterParams);
        return result;
    }

    /**
     * With no exclusion paths the result is returned untouched. Otherwise each item goes through
     * JSON into a Map, has every compiled path deleted with exceptions ignored (so absent paths do
     * not fail), and is rebuilt as a ServiceInfo. For example, three items with two paths perform
     * six deletes, and the rebuilt list then replaces the result data.
     */
    private void removeFields(BatchQueryResult<ServiceInfo> result, FilterParams filterParams) {
        if (CollectionUtils.isEmpty(filterParams.getFilters().getExcludeFieldPathList())){
            return;
        }
        List<PathContext> excludeContexts = compileExcludeFilter(filterParams);
        List<ServiceInfo> trimResultData = new ArrayList<>();
        for (ServiceInfo item : result.getData()) {
            Map<?, ?> itemProps = null;
            itemProps = (Map) JsonUtil.fromJson(JsonUtil.toJson(item), Map.class);
            for (PathContext excludeContext : excludeContexts) {
                // delete returns the updated map, so the result is reassigned before the next path
                // is applied.
                itemProps = (Map) excludeContext.delete(itemProps, JsonPathOption.CONFIG_INGORE_EXCEPTION);
            }
            trimResultData.add(JsonUtil.fromJson(JsonUtil.toJson(itemProps), ServiceInfo.class));
        }
        result.setData(trimResultData);
    }

    /**
     * Each path is compiled once here and then reused for every item of the page.
     */
    private List<PathContext> compileExcludeFilter(FilterParams filterParams){
        List<PathContext> excludeContexts = new ArrayList<>();
        for (String exclude : filterParams.getFilters().getExcludeFieldPathList()) {
            excludeContexts.add(JPathHelper.compile(exclude));
        }
        return excludeContexts;
    }

    /**
     * The member-service lookups below hand their arguments straight to MemberServiceDao, without
     * filter validation or field exclusion.
     */
    public List<ServiceInfo> getMemberServiceList(List<String> uuidList) throws ServiceException {
        return memberServiceDao.queryByIds(uuidList);
    }

    public ServiceInfo getMemberService(String serviceId) throws ServiceException {
        return memberServiceDao.queryById(serviceId);
    }

    public BatchQueryResult<ServiceInfo> queryMemberServiceListByNode(SubServiceImplFilterParams filter)
            throws ServiceException {
        return memberServiceDao.queryMemberServiceListByNode(filter);
    }

}

/*
 * Turns the filter JSON from a request into the filter parameter objects the DAO layer takes.
 * parseFilterParam is the common first step for every builder. The plain builder can add a
 * not-terminated condition, while the recycle builder never adds it. The sub-service builder
 * checks the sort field, marks implementation fields that target the requested node type, and
 * validates the result before returning it.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterItemOp;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SortOrGroupByItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilterItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilters;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.validator.QueryParamValidator;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * queryParam处理模块，主要负责解析从前端传入的queryParam，验证是否合法性，并转换成查询dao层所需要的FilterParams
 * 
 */
@Component
@Lazy
public class QueryParamHandler {
    /**
     * A single shared item meaning provision state not equal to TERMINATED. The same instance is
     * appended to every AND list that excludes recycled services.
     */
    private static final URIFilterItem NORECYCLE_FILTERITEM = new URIFilterItem("intent.provisonState",
            FilterItemOp.NE.getName(), ProvisionStateEnum.TERMINATED.getName(), null);
    @Resource
    @Lazy
    private QueryParamValidator paramValidator;

    public FilterParams buildFilterParams(BasicFilterParam basicFilterParam, String filters, boolean isIncludeRecycle,
            UserInfoParam userInfoParam) throws ServiceException {
        URIFilters uriFilters = parseFilterParam(filters);
        // Excluding recycled services appends the condition to the AND list, so it narrows every
        // condition the caller gave.
        if (!isIncludeRecycle) {
            uriFilters.getAndList().add(NORECYCLE_FILTERITEM);
        }
        return new FilterParams(uriFilters, userInfoParam, basicFilterParam);
    }

    /**
     * No provision-state condition is added, so terminated services are matched unless the
     * caller's own filter excludes them.
     */
    public FilterParams buildRecycleFilterParams(BasicFilterParam basicFilterParam, String filters,
            UserInfoParam userInfoParam) throws ServiceException {
        URIFilters uriFilters = parseFilterParam(filters);
        return new FilterParams(uriFilters, userInfoParam, basicFilterParam);
    }

    public SubServiceImplFilterParams buildSubServiceImplFilterParams(HttpContext context, String nodeType,
            BasicFilterParam basicFilterParam, String filter) throws ServiceException {
        // A null or empty node type is rejected before any parsing.
        if (StringUtils.isEmpty(nodeType)) {
            throw new BadReqException(ExceptionErrorCode.QUERYPARAM_FIELD_INVALID, "nodeType", nodeType);
        }

        // Sorting is allowed only on implementation fields or member basic fields. Any other sort
        // field is rejected with a bad-request error naming "sort".
        if (null != basicFilterParam && null != basicFilterParam.getSort()) {
            SortOrGroupByItem sortItem = basicFilterParam.getSort();
            ServiceFieldType sortFieldType = ServiceFieldUtil.judgeServiceFieldType(sortItem.getField(),
                    sortItem.isMemberService());
            if (!ServiceFieldType.IMPL_FIELD.equals(sortFieldType)
                    && !ServiceFieldType.MEMBER_BASIC_FIELD.equals(sortFieldType)) {
                throw new BadReqException(ExceptionErrorCode.QUERYPARAM_FIELD_INVALID, "sort", sortItem.getField());
            }
        }

        URIFilters uriFilters = this.parseFilterParam(filter);
        // Both the AND and the OR items are marked, so the flag applies the same way to either
        // combination.
        this.parseSonAttributes(uriFilters.getAndList(), nodeType);
        this.parseSonAttributes(uriFilters.getOrList(), nodeType);

        UserInfoParam userInfoParam = HttpRequestParser.extractUserInfoParam(context);

        SubServiceImplFilterParams filterParams = new SubServiceImplFilterParams(nodeType, uriFilters, userInfoParam, basicFilterParam);
        // Validation runs only after the son attributes are set, on the filters held by the
        // finished parameter object.
        paramValidator.validate(filterParams.getFilters());
        return filterParams;
    }

    /**
     * A null or empty filter gives a fresh URIFilters. Malformed JSON that raises
     * IllegalArgumentException becomes a bad-request error naming "filter", while other exception
     * types pass through unchanged.
     */
    public URIFilters parseFilterParam(String filter) throws ServiceException {
        URIFilters uriFilters = new URIFilters();
        if (StringUtils.isNotEmpty(filter)) {
            try {
                uriFilters = JsonUtil.fromJson(filter, URIFilters.class);
            } catch (IllegalArgumentException e) {
                throw new BadReqException(ExceptionErrorCode.QUERYPARAM_FIELD_INVALID, "filter", filter);
            }
        }

        return uriFilters;
    }

    /**
     * Only implementation fields are touched. The son attribute is set to true when the item's
     * sub-service type equals the node type or is nested under it with a dot, and to false
     * otherwise. For node type "a", the types "a" and "a.b" match but "ab" does not. Items of
     * other field types keep their flag as parsed.
     */
    private void parseSonAttributes(List<URIFilterItem> uriFilterItemList, String subServiceOrNodeType)
            throws ServiceException {
        for (URIFilterItem filterItem : uriFilterItemList) {
            String fieldName = filterItem.getField();
            String nodeType = filterItem.getSubServiceType();
            boolean isMemeberService = filterItem.isMemberService();
            ServiceFieldType fieldType = ServiceFieldUtil.judgeServiceFieldType(fieldName, isMemeberService);
            if (ServiceFieldType.IMPL_FIELD.equals(fieldType)) {
                filterItem.setSonAttribute(nodeType != null && (nodeType.equals(subServiceOrNodeType)
                        || nodeType.startsWith(subServiceOrNodeType + ".")));
            }
        }
    }
}

/*
 * Spring-managed, lazily created checks on the fields named in a query's AND and OR filter lists.
 * The first bad item throws BadReqException with FILTER_ATTRIBUTE_INVALID and that item's field
 * name. validate limits member-service items to member basic fields, while
 * validateUncommittedServiceFilter bars implementation fields from every item. Both classify a
 * field through ServiceFieldUtil.judgeServiceFieldType and skip a null filter entirely.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilterItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilters;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * query參數validator to do validate for query
 *
 */
@Component
@Lazy
public class QueryParamValidator {

    /**
     * 校验and和or条件中的MemberService过滤字段
     *
     * @param filter query filter
     * @throws ServiceException 异常信息
     */
    public void validate(URIFilters filter) throws ServiceException {
        // A missing filter means there are no conditions, so there is nothing to reject.
        if (null == filter) {
            return;
        }
        // AND items are checked before OR items, and the first failure stops the scan.
        for (URIFilterItem filterItem : filter.getAndList()) {
            validateMemberServiceParam(filterItem);
        }
        for (URIFilterItem filterItem : filter.getOrList()) {
            validateMemberServiceParam(filterItem);
        }

    }

    /**
     * MemberService只允许有DB字段的filter
     * @param filterItem
     * @throws BadReqException
     */
    private void validateMemberServiceParam(URIFilterItem filterItem) throws ServiceException {

        // Items not flagged as member service are not checked here.
        if (!filterItem.isMemberService()) {
            return;
        }
        ServiceFieldType fieldType = ServiceFieldUtil.judgeServiceFieldType(filterItem.getField(), filterItem.isMemberService());
        // Any classification other than MEMBER_BASIC_FIELD fails the item.
        if (!ServiceFieldType.MEMBER_BASIC_FIELD.equals(fieldType)) {
            throw new BadReqException(ExceptionErrorCode.FILTER_ATTRIBUTE_INVALID, new String[] {filterItem.getField()});
        }
    }

    /**
     * 待提交服务的过滤条件不能包含实现字段
     * @param filter, query filter
     * @throws ServiceException 异常信息
     */
    public void validateUncommittedServiceFilter(URIFilters filter) throws ServiceException {
        // Uses the same AND-then-OR scan as validate, but checks every item, not only
        // member-service ones.
        if (null == filter) {
            return;
        }
        for (URIFilterItem filterItem : filter.getAndList()) {
            validateUncommittedServiceParam(filterItem);
        }
        for (URIFilterItem filterItem : filter.getOrList()) {
            validateUncommittedServiceParam(filterItem);
        }
    }

    private void validateUncommittedServiceParam(URIFilterItem filterItem) throws ServiceException {
        // The member-service flag is passed as false whatever the item holds, so each field is
        // classified as a plain service field; only IMPL_FIELD is rejected.
        ServiceFieldType fieldType = ServiceFieldUtil.judgeServiceFieldType(filterItem.getField(), false);
        if (ServiceFieldType.IMPL_FIELD.equals(fieldType)) {
            throw new BadReqException(ExceptionErrorCode.FILTER_ATTRIBUTE_INVALID, new String[] {filterItem.getField()});
        }
    }

}

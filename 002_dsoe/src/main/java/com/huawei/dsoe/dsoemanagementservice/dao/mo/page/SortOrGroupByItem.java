/*
 * Names one field to sort or group by, optionally scoped by a subServiceType and a member-service
 * flag. BasicFilterParamBuilder builds these from a sort string, and GroupByItemParam holds a list
 * of them. equals and hashCode use only subServiceType and field, so two items that differ just in
 * memberService are equal.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class SortOrGroupByItem {
    private String subServiceType;

    private String field;

    /**
     * The JSON key "isMemberService" maps to this field, and the setter carries the same
     * annotation so both agree on that key.
     */
    @JsonProperty("isMemberService")
    private boolean memberService;

    /**
     * Leaves subServiceType null and memberService false.
     */
    public SortOrGroupByItem(String field) {
        this.field = field;
    }

    public SortOrGroupByItem(String subServiceType, String field, boolean memberService) {
        this.subServiceType = subServiceType;
        this.field = field;
        this.memberService = memberService;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SortOrGroupByItem)) {
            return false;
        }

        final SortOrGroupByItem that = (SortOrGroupByItem)obj;
        return Objects.equals(subServiceType, that.subServiceType)
                && Objects.equals(field, that.field);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subServiceType, field);
    }

    public void setSubServiceType(String subServiceType) {
        this.subServiceType = subServiceType;
    }

    public void setField(String field) {
        this.field = field;
    }

    @JsonProperty("isMemberService")
    public void setMemberService(boolean memberService) {
        this.memberService = memberService;
    }

    public String getSubServiceType() {
        return subServiceType;
    }

    public String getField() {
        return field;
    }

    public boolean isMemberService() {
        return memberService;
    }

    /**
     * BasicFilterParamBuilder creates plain-name items through this constructor and then sets the
     * field.
     */
    public SortOrGroupByItem() {
    }
}

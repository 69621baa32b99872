/*
 * Holds the fixed set of field names that member services may sort by, and checks a requested sort
 * field against it, ignoring case.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.field;

import com.google.common.collect.Sets;

import java.util.Set;

public final class ServiceSortFieldUtil {
    private static final String DEFAULT_SORT_FIELD = "intent.name";
    /**
     * Mixes one prefixed name, "intent.name", with bare names. Matching compares whole strings, so
     * each form matches only itself.
     */
    private static final Set<String> MEMBERSERVICE_SORT_FIELD = Sets.newHashSet();

    static {
        MEMBERSERVICE_SORT_FIELD.add("intent.name");
        /** 以下为集合业务支持排序的基本字段 */
        MEMBERSERVICE_SORT_FIELD.add("name");
        MEMBERSERVICE_SORT_FIELD.add("serviceType");
        MEMBERSERVICE_SORT_FIELD.add("serviceTypeVersion");
        MEMBERSERVICE_SORT_FIELD.add("noedType");
        MEMBERSERVICE_SORT_FIELD.add("intentProvisonState");
        MEMBERSERVICE_SORT_FIELD.add("provisonState");
        MEMBERSERVICE_SORT_FIELD.add("consistentState");
        MEMBERSERVICE_SORT_FIELD.add("pendingState");
        MEMBERSERVICE_SORT_FIELD.add("createTime");
        MEMBERSERVICE_SORT_FIELD.add("updateTime");
        MEMBERSERVICE_SORT_FIELD.add("creator");
        MEMBERSERVICE_SORT_FIELD.add("modifier");
        MEMBERSERVICE_SORT_FIELD.add("uncommitTime");
        MEMBERSERVICE_SORT_FIELD.add("category");
    }

    private ServiceSortFieldUtil() {
    }

    public static boolean memberServiceContainsSortField(String sortField) {
        // Scans with equalsIgnoreCase, so "CREATETIME" matches "createTime". A null sortField
        // matches nothing, because equalsIgnoreCase returns false for null.
        return MEMBERSERVICE_SORT_FIELD.stream().anyMatch(filed -> filed.equalsIgnoreCase(sortField));
    }

    public static String getMemberServiceSortFieldContent() {
        // Uses the HashSet's toString, so the order of the listed names is not fixed.
        return MEMBERSERVICE_SORT_FIELD.toString();
    }
}

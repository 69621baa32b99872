/*
 * Maps filter field names that carry an "intent." or "impl." prefix to a field category, and then
 * to the database table that holds their index values. judgeServiceFieldType classifies a field
 * and extractShortFieldName strips its prefix. getIntentOrImplIndexTable then picks a table from
 * the category, the commit state and an IsIndexed byte code. The static block fills fixed lookup
 * maps once, at class load, and the public methods here only read them. Further helpers name the
 * base, member, special-index and statistics tables for committed or uncommitted data.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.field;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNodeField;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class ServiceFieldUtil {
    private static final String INTENT_PREFIX = "intent.";
    private static final String IMPL_PREFIX = "impl.";
    /**
     * Keyed by IsIndexed byte codes rather than the enum, so lookups must pass getValue() results.
     * A code with no entry yields null.
     */
    private static final Map<Byte, String> INTENTINDEXTABLEMAP = Maps.newHashMap();
    private static final Map<Byte, String> UNCOMMIT_INTENTINDEXTABLEMAP = Maps.newHashMap();
    private static final Map<Byte, String> IMPLINDEXTABLEMAP = Maps.newHashMap();
    private static final Map<String, IsIndexed> BASICIMPLINDEXTYPEMAP = Maps.newHashMap();
    private static final Map<Byte, String> DESIGNED_IMPL_INDEX_TABLE_MAP = Maps.newHashMap();
    /**
     * Picks the committed or uncommitted intent index table map by the CommitType name string.
     */
    private static final Map<String, Map<Byte, String>> COMMITTPYE_INTENTINDEXMAP = Maps.newHashMap();
    private static final Map<String, IsIndexed> BASICINTENTINDEXTYPEMAP = Maps.newHashMap();
    private static final List<String> FASTSTATISTICS_FIELD_LIST = Lists.newArrayList();
    /**
     * Basic service fields. judgeServiceFieldType checks its key set to decide whether an intent
     * field is basic and, for member services, whether it may be filtered at all.
     */
    private static final Map<String, IsIndexed> BASICINDEXTYPEMAP = Maps.newHashMap();
    private static final String INDEX_TABLE_VALUE_FIELDNAME = "value";

    static {
        // INDEXSTR, INDEXSTR_64 and INDEXSTR_255 all resolve to the same 255-wide table, so the
        // three string widths are stored together. The uncommitted and fulfil-node maps below
        // follow the same rule.
        INTENTINDEXTABLEMAP.put(IsIndexed.INDEXINT.getValue(), "tbl_service_index_int");
        INTENTINDEXTABLEMAP.put(IsIndexed.INDEXUUID.getValue(), "tbl_service_index_uuid");
        INTENTINDEXTABLEMAP.put(IsIndexed.INDEXSTR.getValue(), "tbl_service_index_str_255");
        INTENTINDEXTABLEMAP.put(IsIndexed.INDEXSTR_64.getValue(), "tbl_service_index_str_255");
        INTENTINDEXTABLEMAP.put(IsIndexed.INDEXSTR_255.getValue(), "tbl_service_index_str_255");

        UNCOMMIT_INTENTINDEXTABLEMAP.put(IsIndexed.INDEXINT.getValue(),
            "tbl_uncommitted_service_index_int");
        UNCOMMIT_INTENTINDEXTABLEMAP.put(IsIndexed.INDEXUUID.getValue(),
            "tbl_uncommitted_service_index_uuid");
        UNCOMMIT_INTENTINDEXTABLEMAP.put(IsIndexed.INDEXSTR.getValue(),
            "tbl_uncommitted_service_index_str_255");
        UNCOMMIT_INTENTINDEXTABLEMAP.put(IsIndexed.INDEXSTR_64.getValue(),
            "tbl_uncommitted_service_index_str_255");
        UNCOMMIT_INTENTINDEXTABLEMAP.put(IsIndexed.INDEXSTR_255.getValue(),
            "tbl_uncommitted_service_index_str_255");

        // Keys are CommitType names so that getIntentFieldTableNameByCommitType can look up by
        // name. A CommitType whose name is neither key finds no map.
        COMMITTPYE_INTENTINDEXMAP.put(CommitType.COMMITTED.getName(), INTENTINDEXTABLEMAP);
        COMMITTPYE_INTENTINDEXMAP.put(CommitType.UNCOMMITTED.getName(), UNCOMMIT_INTENTINDEXTABLEMAP);

        IMPLINDEXTABLEMAP.put(IsIndexed.INDEXINT.getValue(), "tbl_impl_fulfill_node_index_int");
        IMPLINDEXTABLEMAP.put(IsIndexed.INDEXUUID.getValue(), "tbl_impl_fulfill_node_index_uuid");
        IMPLINDEXTABLEMAP.put(IsIndexed.INDEXSTR.getValue(), "tbl_impl_fulfill_node_index_str_255");
        IMPLINDEXTABLEMAP.put(IsIndexed.INDEXSTR_64.getValue(),
            "tbl_impl_fulfill_node_index_str_255");
        IMPLINDEXTABLEMAP.put(IsIndexed.INDEXSTR_255.getValue(),
            "tbl_impl_fulfill_node_index_str_255");

        BASICIMPLINDEXTYPEMAP.put(ImplNodeField.UPDATE_TIME.getName(), IsIndexed.INDEXINT);

        // As above, the three string index widths share one 255-wide designed-node table.
        DESIGNED_IMPL_INDEX_TABLE_MAP.put(IsIndexed.INDEXINT.getValue(),
            "TBL_IMPL_DESIGNED_NODE_INDEX_INT");
        DESIGNED_IMPL_INDEX_TABLE_MAP.put(IsIndexed.INDEXUUID.getValue(),
            "TBL_IMPL_DESIGNED_NODE_INDEX_UUID");
        DESIGNED_IMPL_INDEX_TABLE_MAP.put(IsIndexed.INDEXSTR.getValue(),
            "TBL_IMPL_DESIGNED_NODE_INDEX_STR_255");
        DESIGNED_IMPL_INDEX_TABLE_MAP.put(IsIndexed.INDEXSTR_64.getValue(),
            "TBL_IMPL_DESIGNED_NODE_INDEX_STR_255");
        DESIGNED_IMPL_INDEX_TABLE_MAP.put(IsIndexed.INDEXSTR_255.getValue(),
            "TBL_IMPL_DESIGNED_NODE_INDEX_STR_255");

        // Keys are bare names without the "intent." prefix, so callers must strip it first, for
        // example with extractShortFieldName.
        BASICINTENTINDEXTYPEMAP.put("intentProvisonState", IsIndexed.INDEXINT);
        BASICINTENTINDEXTYPEMAP.put("name", IsIndexed.INDEXSTR);
        BASICINTENTINDEXTYPEMAP.put("provisonState", IsIndexed.INDEXINT);
        // 以下为Service基本索引
        BASICINDEXTYPEMAP.put("id", IsIndexed.INDEXUUID);
        BASICINDEXTYPEMAP.put("serviceType", IsIndexed.INDEXSTR);
        BASICINDEXTYPEMAP.put("serviceTypeVersion", IsIndexed.INDEXSTR);
        BASICINDEXTYPEMAP.put("consistentState", IsIndexed.INDEXINT);
        BASICINDEXTYPEMAP.put("createTime", IsIndexed.INDEXINT);
        BASICINDEXTYPEMAP.put("updateTime", IsIndexed.INDEXINT);
        BASICINDEXTYPEMAP.put("creator", IsIndexed.INDEXSTR);
        BASICINDEXTYPEMAP.put("modifier", IsIndexed.INDEXSTR);
        BASICINDEXTYPEMAP.put("requestID", IsIndexed.INDEXUUID);
        BASICINDEXTYPEMAP.put("implID", IsIndexed.INDEXUUID);
        BASICINDEXTYPEMAP.put("category", IsIndexed.INDEXSTR);
        BASICINDEXTYPEMAP.put("parentServiceId", IsIndexed.INDEXUUID);

        // judgeFastStatisticsField matches this list by exact, case-sensitive name.
        FASTSTATISTICS_FIELD_LIST.add("provisonState");
    }

    private ServiceFieldUtil() {
    }

    /**
     * The "impl." prefix is tested first, then "intent."; anything else, including null or empty,
     * is rejected with FILTER_ATTRIBUTE_INVALID. Example: "intent.id" strips to "id", which is a
     * basic field, so the basic type for the member flag is returned. "intent.color" returns
     * INTENT_FIELD, unless isMemberService is true, in which case it throws.
     */
    public static ServiceFieldType judgeServiceFieldType(String serviceField, boolean isMemberService)
        throws ServiceException {
        if (StringUtils.isEmpty(serviceField)) {
            throw new BadReqException(ExceptionErrorCode.FILTER_ATTRIBUTE_INVALID, serviceField);
        }
        if (StringUtils.startsWith(serviceField, IMPL_PREFIX)) {
            return ServiceFieldType.IMPL_FIELD;
        } else if (StringUtils.startsWith(serviceField, INTENT_PREFIX)) {
            String newField = StringUtils.substring(serviceField, INTENT_PREFIX.length());
            boolean isServiceBasicField = BASICINDEXTYPEMAP.containsKey(newField);
            if (isMemberService && !isServiceBasicField) {
                // 如果是集合业务，则只允许搜索基本字段
                throw new BadReqException(ExceptionErrorCode.FILTER_ATTRIBUTE_INVALID, serviceField);
            }
            return isServiceBasicField ? ServiceFieldType.getBasicServiceFieldType(isMemberService)
                : ServiceFieldType.INTENT_FIELD;
        } else {
            throw new BadReqException(ExceptionErrorCode.FILTER_ATTRIBUTE_INVALID, serviceField);
        }
    }

    /**
     * 传入的字段本身会有intent.或者impl.前缀，此方法是提取出intent或impl后面的字段。也就是字段真实的名字，即intent.或者impl.后面的字段名
     */
    public static String extractShortFieldName(String fieldName, boolean isMemberService) throws ServiceException {
        // This call also validates the name, so an unknown prefix, or a non-basic intent field for
        // a member service, throws before any stripping.
        ServiceFieldType serviceFieldType = judgeServiceFieldType(fieldName, isMemberService);
        if (ServiceFieldType.IMPL_FIELD.equals(serviceFieldType)) {
            return StringUtils.substring(fieldName, IMPL_PREFIX.length());
        } else {
            // Every non-impl type comes from the "intent." branch, so stripping that prefix is
            // right for both basic and intent types. For example, "impl.updateTime" gives
            // "updateTime" and "intent.name" gives "name".
            return StringUtils.substring(fieldName, INTENT_PREFIX.length());
        }
    }

    /**
     * Any commitType other than COMMITTED, including null, selects the uncommitted table. The
     * member, special-index and statistics helpers below follow the same rule.
     */
    public static String getBasicTableName(CommitType commitType) {
        return CommitType.COMMITTED.equals(commitType) ? "tbl_service"
            : "tbl_uncommitted_service";
    }

    public static String getMemberBasicTableName(CommitType commitType) {
        return CommitType.COMMITTED.equals(commitType) ? "tbl_member_service"
            : "tbl_uncommitted_member_service";
    }

    /**
     * For intent fields, the commit type chooses between committed and uncommitted tables. For
     * impl fields, UNCOMMITTED selects the designed-node tables and any other value, including
     * null, selects the fulfil-node tables. Basic field types fall to the default branch and
     * return null, as does an index code with no mapped table.
     */
    public static String getIntentOrImplIndexTable(ServiceFieldType serviceFieldType, CommitType commitType,
        Byte isIndexed) {
        switch (serviceFieldType) {
            case INTENT_FIELD:
                return getIntentFieldTableNameByCommitType(isIndexed, commitType);
            case IMPL_FIELD:
                return CommitType.UNCOMMITTED.equals(commitType) ? DESIGNED_IMPL_INDEX_TABLE_MAP.get(isIndexed)
                    : IMPLINDEXTABLEMAP.get(isIndexed);
            default:
                return null;
        }
    }

    public static String getIndexTableValueFieldName() {
        return INDEX_TABLE_VALUE_FIELDNAME;
    }

    private static String getIntentFieldTableNameByCommitType(Byte isIndexed, CommitType commitType) {
        // Calling getName() means a null commitType raises NullPointerException here, unlike the
        // COMMITTED.equals checks in the other table helpers.
        Map<Byte, String> intentMaps = COMMITTPYE_INTENTINDEXMAP.get(commitType.getName());
        if (intentMaps != null) {
            return intentMaps.get(isIndexed);
        }
        return null;
    }

    public static String getServiceSpecialIndexTable(CommitType commitType) {
        return CommitType.COMMITTED.equals(commitType) ? "tbl_service_special_index"
            : "tbl_uncommitted_service_special_index";
    }

    /**
     * Takes the commit type as a name string and compares it with COMMITTED's name. Any other
     * string, or null, gives the uncommitted table.
     */
    public static String getFastStatisticsServiceSpecialIndexTable(String commitType) {
        return CommitType.COMMITTED.getName().equals(commitType)
            ? "tbl_service_statistics_special_index"
            : "tbl_uncommitted_service_statistics_special_index";
    }

    /**
     * Expects the short name without its prefix, as with the other basic-field lookups below.
     */
    public static boolean judgeIsBasicIntentField(String fieldName) {
        return BASICINTENTINDEXTYPEMAP.containsKey(fieldName);
    }

    public static boolean judgeIsBasicImplField(String fieldName) {
        return BASICIMPLINDEXTYPEMAP.containsKey(fieldName);
    }

    public static boolean judgeFastStatisticsField(String fieldName) {
        return FASTSTATISTICS_FIELD_LIST.contains(fieldName);
    }

    /**
     * Returns null for names that are not basic intent fields. judgeIsBasicIntentField tells the
     * two cases apart beforehand.
     */
    public static IsIndexed getBasicIntentFieldIndexType(String fieldName) {
        return BASICINTENTINDEXTYPEMAP.get(fieldName);
    }

    /**
     * Looks up BASICINDEXTYPEMAP, the same map judgeServiceFieldType uses to decide whether a
     * field is basic, and returns null for other names.
     */
    public static IsIndexed getBasicFieldIndexType(String fieldName) {
        return BASICINDEXTYPEMAP.get(fieldName);
    }

    /**
     * Only updateTime is registered, so any other short name returns null.
     */
    public static IsIndexed getBasicImplFieldIndexType(String shortFieldName) {
        return BASICIMPLINDEXTYPEMAP.get(shortFieldName);
    }

}

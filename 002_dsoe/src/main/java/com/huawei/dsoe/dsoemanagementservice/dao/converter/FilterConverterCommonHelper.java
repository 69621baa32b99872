/*
 * Maps service fields to storage locations for query building. Dotted field names become
 * slash-wrapped JSON paths, and ModelSchemaMgr returns the path metadata for the root model or for
 * a node type's model. That metadata then picks the table and column a field is read from. A path
 * whose special index column is named but not reported ready is returned as null, the same as
 * having no path. Basic fields skip the path lookup and map to the basic table under their own
 * short name.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;

public class FilterConverterCommonHelper extends FilterFieldConverter {
    // 将点分jsonpath转化为斜线分隔jsonpath
    private static final char JSON_PATH_SEPRATOR = '/';

    // 样条表字段名称分隔符（用点分隔）
    private static final String URL_FIELD_SEPARATOR = ".";

    // 样条表字段名称分隔符（用斜线分隔）
    private static final String JSON_PATH_FIELD_SEPARATOR = "/";

    // 样条表字段名称分隔符（用下划线分隔，用于返回字段建立别名）
    private static final String JSON_PATH_UNDERLINE_SEPARATOR = "_";

    /**
     * Injected lazily, so it is resolved on first use; every path lookup in this class and its
     * subclasses goes through it.
     */
    @Resource
    @Lazy
    protected ModelSchemaMgr modelSchemaMgr;

    public JsonPathInfo getRootJsonPath(String jsonPath) throws ServiceException {
        if (StringUtils.isEmpty (jsonPath)) {
            return null;
        }
        String fullJsonPath = convertFullJsonPath (jsonPath);
        JsonPathInfo jsonPathInfo = modelSchemaMgr.getRootModelJsonPath (fullJsonPath);
        // If the path names a special index column, it is usable only once
        // serviceSpecialIndexFieldReady confirms that column. Otherwise null hides the field as if
        // it had no path.
        if (null != jsonPathInfo && StringUtils.isNotEmpty (jsonPathInfo.getSpecialIndexFieldName ())) {
            if (!modelSchemaMgr.serviceSpecialIndexFieldReady (jsonPathInfo.getSpecialIndexFieldName ())) {
                return null;
            }
        }
        return jsonPathInfo;
    }

    public JsonPathInfo getNodeJsonPath(String nodeType, String jsonPath) throws ServiceException {
        if (StringUtils.isEmpty (nodeType) || StringUtils.isEmpty (jsonPath)) {
            return null;
        }

        String fullJsonPath = convertFullJsonPath (jsonPath);
        JsonPathInfo jsonPathInfo = modelSchemaMgr.getNodeModelJsonPath (nodeType, fullJsonPath);
        // Unlike root paths, node paths check readiness against both the special index table and
        // the column.
        if (null != jsonPathInfo && StringUtils.isNotEmpty (jsonPathInfo.getSpecialIndexFieldName ())
                && !modelSchemaMgr.specialIndexFieldReady (jsonPathInfo.getSpecialIndexTable (),
                jsonPathInfo.getSpecialIndexFieldName ())) {
            return null;
        }
        return jsonPathInfo;
    }

    String convertFullJsonPath(String field) {
        String newFiled = StringUtils.replace (field, URL_FIELD_SEPARATOR, JSON_PATH_FIELD_SEPARATOR);
        // Example: "a.b.c" becomes "a/b/c", then "/a/b/c/".
        newFiled = JSON_PATH_SEPRATOR + newFiled + JSON_PATH_SEPRATOR;
        return newFiled;
    }

    /**
     * 获取字段所在表名
     *
     * @param isSortField 判断是否是排序字段
     */
    String getFieldTableName(ServiceFieldType serviceFieldType, JsonPathInfo jsonPathInfo, CommitType commitType,
                             boolean isSortField) {
        if (serviceFieldType.isBasicFieldType ()) {
            return ServiceFieldUtil.getBasicTableName (commitType);
        }
        // A field counts as special-indexed when its special index is active. For sort fields
        // only, an active list-with-sort index also counts. Callers passing false rely on the
        // first test alone.
        boolean isSpecialIndexTable = (jsonPathInfo.specialIndexActive ()
                || (isSortField && jsonPathInfo.listWithSortActive ()));
        if (!isSpecialIndexTable) {
            // 普通索引字段
            return ServiceFieldUtil.getIntentOrImplIndexTable (serviceFieldType, commitType,
                    jsonPathInfo.getJudgeIsIndexed ());
        } else {
            // A path without its own special table falls back to the commit type's service special
            // index table.
            if (StringUtils.isEmpty (jsonPathInfo.getSpecialIndexTable ())) {
                return ServiceFieldUtil.getServiceSpecialIndexTable (commitType);
            } else {
                return jsonPathInfo.getSpecialIndexTable ();
            }
        }
    }

    /**
     * 获取字段名字
     *
     * @param isSortField 判断是否是排序字段
     */
    String getTableFieldName(ServiceFieldType serviceFieldType, String shortFieldName, JsonPathInfo jsonPathInfo,
                             boolean isSortField) {
        if (serviceFieldType.isBasicFieldType ()) {
            return shortFieldName;
        }
        boolean isSpecialIndexTable = (jsonPathInfo.specialIndexActive ()
                || (isSortField && jsonPathInfo.listWithSortActive ()));
        if (!isSpecialIndexTable) {
            // 普通索引字段
            return ServiceFieldUtil.getIndexTableValueFieldName ();
        } else {
            return jsonPathInfo.getSpecialIndexFieldName ();
        }
    }

    /**
     * 获取基本字段的表字段名，非基本字段返回null
     */
    String getTableFieldName(ServiceFieldType serviceFieldType, String shortFieldName) {
        // Basic intent fields also keep their short name as the column. Every other non-basic
        // field gets null.
        if (serviceFieldType.isBasicFieldType () || (ServiceFieldType.INTENT_FIELD.equals (serviceFieldType)
                && ServiceFieldUtil.judgeIsBasicIntentField (shortFieldName))) {
            return shortFieldName;
        }
        return null;
    }

    /**
     * 构造需要返回的field别名
     */
    String constructFieldAlias(String subServiceType, String field) {
        // Example: subServiceType "s" and field "x.y" give alias "s_x_y"; an empty subServiceType
        // gives "x_y".
        String newFieldName = StringUtils.replace (field, URL_FIELD_SEPARATOR, JSON_PATH_UNDERLINE_SEPARATOR);
        if (StringUtils.isEmpty (subServiceType)) {
            return newFieldName;
        }
        return subServiceType + JSON_PATH_UNDERLINE_SEPARATOR + newFieldName;
    }

    JsonPathInfo getJsonPathInfo(ServiceFieldType serviceFieldType, String subServiceType, String shortFieldName)
            throws ServiceException {
        JsonPathInfo jsonPathInfo = null;
        // Intent fields resolve against the root model and impl fields against the sub-service's
        // node model. Any other field type leaves the result null.
        if (ServiceFieldType.INTENT_FIELD.equals (serviceFieldType)) {
            jsonPathInfo = getRootJsonPath (shortFieldName);
        } else if (ServiceFieldType.IMPL_FIELD.equals (serviceFieldType)) {
            jsonPathInfo = getNodeJsonPath (subServiceType, shortFieldName);
        }
        return jsonPathInfo;
    }
}

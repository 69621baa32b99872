/*
 * Converts raw filter values into the types the persistence layer compares against: ids to byte
 * form, state names to byte codes and time strings to long. The package-private entry point
 * handles the operator. IN parses a JSON array and converts each element, LIKE passes a string
 * result through QueryParamProcessor, and other operators convert the value once. The private
 * overload picks a conversion by field type and then by field name, and returns the value
 * unchanged when nothing matches.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterItemOp;
import com.huawei.dsoe.dsoemanagementservice.dao.processor.QueryParamProcessor;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;

public class FilterFieldConverter {

    /**
     * 根据操作符，字段值特征，转换字段值
     */
    Object convertFieldValue(final String op, final ServiceFieldType serviceFieldType, final String indexedName, final String fieldName, final Object fieldValue) throws ServiceException {

        // For IN the value must be a String holding a JSON array, such as ["a","b"]; a parse
        // failure becomes a BadReqException carrying the field name and the raw text.
        if (FilterItemOp.IN.getName().equals(op)) {
            List<Object> fieldValueList;
            try {
                fieldValueList = JsonUtil.fromJson((String) fieldValue, new TypeReference<List<Object>>() {
                });
            } catch (IllegalArgumentException e) {
                throw new BadReqException(ExceptionErrorCode.QUERYPARAM_FIELD_INVALID, new String[]{fieldName, (String) fieldValue});
            }
            // Each element is replaced in place by its converted value, so an id list comes back
            // as a list of byte values.
            for (int i = 0; i < fieldValueList.size(); i++) {
                Object curFieldValue = fieldValueList.get(i);
                fieldValueList.set(i, convertFieldValue(serviceFieldType, indexedName, fieldName, curFieldValue));
            }
            return fieldValueList;
        } else {
            Object paramValue = convertFieldValue(serviceFieldType, indexedName, fieldName, fieldValue);
            // LIKE escaping runs only when conversion still yields a String; byte or long results,
            // such as converted ids or times, pass through untouched.
            if (FilterItemOp.LIKE.getName().equals(op) && paramValue != null
                    && String.class.isAssignableFrom(paramValue.getClass())) {
                return QueryParamProcessor.replaceLikeQueryParam(String.valueOf(paramValue));
            }
            return paramValue;
        }
    }

    /**
     * 根据字段类型，值特征，转换字段值
     */
    private Object convertFieldValue(final ServiceFieldType serviceFieldType, final String indexedName, final String fieldName, final Object fieldValue) throws ServiceException {
        // String.valueOf turns a null value into the text "null", and that text is what the byte
        // and time converters receive.
        String fieldValueStr = String.valueOf(fieldValue);
        Object rstFieldValue = fieldValue;

        // Field types not listed, and unmatched names within listed types, return the original
        // value unchanged.
        switch (serviceFieldType) {
            case BASIC_FIELD:
            case MEMBER_BASIC_FIELD:
                rstFieldValue = convertBasicField(fieldName, fieldValue, fieldValueStr);
                break;
            case INTENT_FIELD:
                // Basic intent fields reuse the basic field mapping; other intent fields are
                // converted to bytes only when their index kind is INDEXUUID.
                if (ServiceFieldUtil.judgeIsBasicIntentField(fieldName)) {
                    rstFieldValue = convertBasicField(fieldName, fieldValue, fieldValueStr);
                } else if (IsIndexed.INDEXUUID.getName().equals(indexedName)) {
                    rstFieldValue = MOPOConverter.toByte(fieldValueStr);
                }
                break;
            case IMPL_FIELD:
                if (ServiceFieldUtil.judgeIsBasicImplField(fieldName)) {
                    rstFieldValue = convertBasicImplField(fieldName, fieldValue, fieldValueStr);
                } else if (IsIndexed.INDEXUUID.getName().equals(indexedName)) {
                    rstFieldValue = MOPOConverter.toByte(fieldValueStr);
                }
                break;
            default:
                break;
        }
        return rstFieldValue;
    }

    /**
     * Among basic impl fields only updateTime needs conversion, to a long time; all others keep
     * their raw value.
     */
    private Object convertBasicImplField(final String fieldName, final Object fieldValue, final String fieldValueStr) throws ServiceException {
        if ("updateTime".equals(fieldName)) {
            return TimeConverterUtil.timeStrToLong(fieldValueStr, fieldName);
        }
        return fieldValue;
    }

    private Object convertBasicField(final String fieldName, final Object fieldValue, final String fieldValueStr) throws ServiceException {
        // Chooses the conversion by exact field name: id-like fields become bytes, the state
        // fields use their own byte coders, and createTime and updateTime become longs.
        switch (fieldName) {
            case "id":
            case "requestID":
            case "parentServiceId":
            case "implID":
                return MOPOConverter.toByte(fieldValueStr);
            case "intentProvisonState":
            case "provisonState":
                return MOPOConverter.provisionStateToByte(fieldValueStr);
            case "consistentState":
                return MOPOConverter.consistentStateToByte(fieldValueStr);
            case "pendingState":
                return MOPOConverter.pendingStateToByte(fieldValueStr);
            case "createTime":
                return TimeConverterUtil.timeStrToLong(fieldValueStr, "createTime");
            case "updateTime":
                return TimeConverterUtil.timeStrToLong(fieldValueStr, "updateTime");
            default:
                return fieldValue;
        }
    }
}

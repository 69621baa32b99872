/*
 * Enumerates the field names of a service record, with each constant holding the string used for
 * that field; toString and getName both return that string. fromName maps a string back to a
 * constant. Unlike RequestInfoField's lookup, it throws BadReqException with PARAM_ENUM_OUTOFRANGE
 * for anything it does not know, so callers never receive null. The nested Constants class offers
 * the names as static strings and also lists names that have no enum constant.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum ServiceInfoField {
    ID("id"),
    NAME("name"),
    SERVICETYPE("serviceType"),
    SERVICETYPEVERSION("serviceTypeVersion"),
    CATEGORY("category"),
    INTENTPROVISONSTATE("intentProvisonState"),
    PROVISONSTATE("provisonState"),
    CONSISTENTSTATE("consistentState"),
    CREATETIME("createTime"),
    UPDATETIME("updateTime"),
    REQUESTID("requestID"),
    IMPLID("implID");

    /**
     * Scans values() with an exact, case-sensitive match; a null field matches nothing and also
     * ends in the exception. The exception carries "ServiceInfoField" and the rejected string as
     * arguments. Example: "implID" gives IMPLID, while "implId" throws.
     */
    public static ServiceInfoField fromName(String field) throws ServiceException {
        for (ServiceInfoField serviceInfoField : values()) {
            if (StringUtils.equals(serviceInfoField.getName(), field)) {
                return serviceInfoField;
            }
        }

        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
            new String[] {"ServiceInfoField", field});
    }

    @Override
    public String toString() {
        return name;
    }

    private final String name;

    ServiceInfoField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Wider than the enum: creator, modifier, pendingState, uncommitTime and parentServiceId exist
     * only here, so fromName rejects them.
     */
    public static class Constants {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String SERVICE_TYPE = "serviceType";
        public static final String SERVICE_TYPE_VERSION = "serviceTypeVersion";
        public static final String NODE_TYPE = "noedType";
        public static final String CATEGORY = "category";
        public static final String UNCOMMIT_TIME = "uncommitTime";
        public static final String INTENT_PROVISON_STATE = "intentProvisonState";
        public static final String PROVISON_STATE = "provisonState";
        public static final String CONSISTENT_STATE = "consistentState";
        public static final String PENDING_STATE = "pendingState";
        public static final String CREATE_TIME = "createTime";
        public static final String UPDATE_TIME = "updateTime";
        public static final String CREATOR = "creator";
        public static final String MODIFIER = "modifier";
        public static final String PARENTSERVICEID = "parentServiceId";
        public static final String REQUEST_ID = "requestID";
        public static final String IMPL_ID = "implID";
    }

}

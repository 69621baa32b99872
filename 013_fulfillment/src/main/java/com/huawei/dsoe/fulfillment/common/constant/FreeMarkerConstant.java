/*
 * Collects string names as interface constants, which Java makes public, static and final, so
 * every user of a name shares one literal; the interface declares no methods.
 */
package com.huawei.dsoe.fulfillment.common.constant;

public interface FreeMarkerConstant {

    String REQUEST_DATA = "requestData";

    String OLD_REQUEST_DATA = "oldRequestData";

    String PRE_REQUEST_DATA = "preRequestData";

    String OLD_ATTRIBUTE_DATA = "oldAttributes";

    String REQUEST_GROUP = "requestGroup";

    String STATE_CODE = "stateCode";

    String RESPONSE_BODY = "responseBody";

    String ACTIONTEMPLATE_RESULT_PREFIX = "result";

    String RESPONSE_CODE = "responseCode";

    String RESPONSE_DATA = "responseData";

    String RESPONSE_PROPERTIES = "responseProperties";

    String RESPONSE_ATTRIBUTES = "responseAttributes";

    String EXCEPTION_DATA = "exceptionData";

    String TO_JSON = "toJson";

    String JVAL = "jval";

    String BVAL = "bval";

    String EXCEPTION = "exception";

    String RESPONSE_RESULT = "responseResult";

    String RESPONSE_EXIST = "responseExist";

    String RESPONSE_EXCEPTION = "responseException";

    String EXCEPTION_IGNORE = "exceptionIgnore";

    String KEY_IDS = "keyIds";
    /**
     * The value is spelled "dryrunResult" with a lower-case r, unlike "dryRunAction" and
     * "dryRunRollback"; string keys are case-sensitive, so use the constant rather than retyping
     * it.
     */
    String DRY_RUN_RESULT = "dryrunResult";

    String ITERATOR_ITEM = "iteratorItem";

    /**
     * Same value as RestfulConstant.URI.
     */
    String URI = "uri";

    String CUSTOMIZED_PARAM = "customizedParam";

    String DSOE_EXTEND_CONTEXT = "dsoeExtendContext";

    String ON_RESPONSE_FINISH = "onResponseFinish";

    String DRY_RUN_ACTION = "dryRunAction";

    String DRY_RUN_ROLLBACK = "dryRunRollback";

    String REQUEST_TYPE = "requestType";

}

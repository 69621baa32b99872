/*
 * Builds a DsoeExtendContext from a RequestInfo. The request header is parsed from its JSON text
 * into a string map, and entries from an optional override map are laid over it. The request's
 * customized parameter is carried across as well.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public final class DSOEContextUtil {

    private DSOEContextUtil() {

    }

    /**
     * 构造DsoeExtendContext
     *
     * @param requestInfo RequestInfo
     * @return DsoeExtendContext对象
     */
    public static DsoeExtendContext newDSOEExtendContext(RequestInfo requestInfo) {
        // Delegates with no override map, so the header comes only from the request.
        return newDSOEExtendContext(requestInfo, null);
    }

    /**
     * 构造DsoeExtendContext，覆盖RequestInfo中的requestHead
     *
     * @param requestInfo RequestInfo
     * @param customReqHead 覆盖requestHead的内容
     * @return DsoeExtendContext对象
     */
    public static DsoeExtendContext newDSOEExtendContext(RequestInfo requestInfo,
            Map<String, String> customReqHead) {

        // A header map is always passed to the builder, even when empty. A null requestInfo leaves
        // the customized parameter unset on the builder.
        DsoeExtendContext.Builder builder = DsoeExtendContext.newBuilder();
        Map<String, String> reqHeader = new HashMap<>();
        if (requestInfo != null) {
            if (requestInfo.getReqHeader() != null) {
                // The header object is turned into text with toString and read back as a
                // String-to-String map, so its text form must be a flat JSON object.
                Map<String, String> heads = JsonUtil
                        .fromJsonMap(requestInfo.getReqHeader().toString(), String.class, String.class);
                reqHeader.putAll(heads);
            }

            builder.withCustomizedParam(requestInfo.getCustomizedParam());
        }
        if (MapUtils.isNotEmpty(customReqHead)) {
            // Applied after the request header, so override keys win. For example, a header of
            // {"a":"1","b":"2"} with an override of {"a":"9"} gives a=9 and b=2.
            reqHeader.putAll(customReqHead);
        }
        builder.withReqHeader(reqHeader);

        return builder.build();

    }
}

/*
 * Recognises HTTP operation types and turns an HTTP operation definition map into an
 * OperationDefHttp. The allowed key set is the shared base operation keys plus url, body,
 * pathParas, queryParas and timeout. After the fields are read, parse checks the map against that
 * set using the same error collector.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.parserutil.NumberParser;
import com.huawei.dsoe.ruleengine.parserutil.StringParser;
import com.huawei.dsoe.ruleengine.parserutil.ValidateTplSection;
import com.huawei.dsoe.ruleengine.rule.OperationDefHttp;
import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class OperationDefHttpParser {
    private static final String BODY = "body";
    private static final String URL = "url";
    private static final String TIMEOUT = "timeout";
    private static final String PATH_PARAS = "pathParas";
    private static final String QUERY_PARAS = "queryParas";
    private static final List<String> TYPES =
            Arrays.asList("get", "post", "put", "patch", "delete");

    /**
     * Copied into a new set, so adding the HTTP keys below leaves the shared base set unchanged.
     */
    private static final Set<String> VALID_DEF_HTTP = new HashSet<>(ActionDefParser.BASE_OPERATION_DEF);

    static {
        VALID_DEF_HTTP.add(URL);
        VALID_DEF_HTTP.add(BODY);
        VALID_DEF_HTTP.add(PATH_PARAS);
        VALID_DEF_HTTP.add(QUERY_PARAS);
        VALID_DEF_HTTP.add(TIMEOUT);
    }

    private OperationDefHttpParser() {
    }

    /**
     * Determine whether the type is a supported HTTP method
     *
     * @param type type
     * @return boolean
     */
    static boolean isHttp(String type) {
        // Matching ignores case, so "GET" and "Post" both count; a null type matches nothing and
        // gives false.
        return TYPES.stream().anyMatch(typeInfo -> typeInfo.equalsIgnoreCase(type));
    }

    /**
     * Parses an HTTP operation definition
     *
     * @param type       type
     * @param mapDefHttp mapDefHttp
     * @param errors     errors
     * @return OperationDefHttp
     */
    static OperationDefHttp parse(String type, Map<?, ?> mapDefHttp,
                                  JsonPathErrorCollector errors) {
        OperationDefHttp def = new OperationDefHttp();
        // The method keeps the caller's spelling, case included.
        def.setMethod(type);
        def.setUrl(StringParser.parseRequired(errors, mapDefHttp, URL));
        Map<String, Object> castDefMap = CastUtil.castMap(mapDefHttp, String.class, Object.class);
        Integer time = NumberParser.parseInteger(errors, castDefMap, TIMEOUT);
        // When parseInteger returns null, the timeout is stored as 0.
        def.setTimeout(Objects.isNull(time) ? 0 : time);
        // The body is kept as given, with no type check.
        def.setBody(mapDefHttp.get(BODY));
        def.setPathParas(CastUtil.castMap(mapDefHttp.get(PATH_PARAS),
                String.class, Object.class));
        def.setQueryParas(CastUtil.castMap(mapDefHttp.get(QUERY_PARAS),
                String.class, Object.class));
        ValidateTplSection.checkInvalidate(errors, mapDefHttp, VALID_DEF_HTTP);
        return def;
    }

}

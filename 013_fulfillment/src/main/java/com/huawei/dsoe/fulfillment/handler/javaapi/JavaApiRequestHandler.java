/*
 * Turns a java-api action template into a concrete request by evaluating each template expression
 * against the paras map through one ExprExecuteContext. The URI is resolved first and added to
 * that context as "uri", so later expressions and extension plugins can use it. Every
 * IRestfulUrlProcessorExtension found by PluginHelper may rewrite the URI and the body in turn,
 * with each plugin getting the previous one's output. Headers, timeout, method, status URI and
 * operation object follow, and the body is last checked against the content type.
 */
package com.huawei.dsoe.fulfillment.handler.javaapi;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.provider.MediaTypeHeaderDelegate;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.dsoe.fulfillment.common.util.PluginHelper;
import com.huawei.dsoe.fulfillment.handler.restful.RestfulRequestHandler;
import com.huawei.dsoe.fulfillment.respkg.javaapi.JavaApiActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateRequest;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.plugincbb.fulfillmenthook.IRestfulUrlProcessorExtension;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ExprExecuteContext;
import com.huawei.dsoe.respkg.restful.RestfulHeadersHandler;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaApiRequestHandler extends RestfulRequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaApiRequestHandler.class);

    JavaApiActionRequest makeActionReq(JavaApiActionTemplate actionTemplate, Map<String, Object> paras,
                                       Map<String, String> headerOfMgrReq) throws ServiceException {
        RestfulActionTemplateRequest reqTpl = actionTemplate.getRequest();
        JavaApiActionRequest reqIns = new JavaApiActionRequest();

        // 替换属性参数
        ExprExecuteContext exprCtx = new ExprExecuteContext(paras);
        // One plugin map serves both the URI and the body stages, so each extension sees the same
        // template for both.
        Map<String, IRestfulUrlProcessorExtension> plugins = PluginHelper.findResExtInterfaceMap(IRestfulUrlProcessorExtension.class);


        // 先提前解析其他必要信息，供插件扩展使用
        reqIns.setUri(makeActionReqUri(reqTpl.getUri(), exprCtx, actionTemplate, plugins));
        reqIns.setBody(makeActionReqBody(reqTpl.getBody(), exprCtx, actionTemplate, plugins));
        reqIns.setStatusUri(ParamUtil.parseString(reqTpl.getStatusUri(), exprCtx));
        reqIns.setMethod(ParamUtil.parseString(reqTpl.getMethod(), exprCtx));

        // timeout参数解析
        int reqTimeout = makeActionReqTimeout(reqTpl, exprCtx);
        reqIns.setTimeout(reqTimeout);
        reqIns.setHeaders(makeActionReqHeaders(reqTpl, headerOfMgrReq, exprCtx, reqTimeout));
        //上下文中的资源实例实例id
        reqIns.setOperObj(ParamUtil.parseString(actionTemplate.getOperObj(), exprCtx));
        // A body that fails the JSON check is logged with its content and the
        // IllegalArgumentException is rethrown, so no request is returned.
        try {
            checkBodyValid(reqIns.getBody(), reqIns.getHeaders());
        } catch (IllegalArgumentException ex) {
            LOGGER.warn("<<DEBUG>> checkBodyValid failed, body = {}", reqIns.getBody());
            throw ex;
        }

        return reqIns;
    }

    private String makeActionReqUri(AbstractExpression uriTpl, ExprExecuteContext exprCtx, JavaApiActionTemplate actionTemplate, Map<String
            , IRestfulUrlProcessorExtension> plugins) throws ServiceException {
        // A null URI is stored as "" in the context, but the plugins still receive the unmodified
        // null as their input.
        String uri = ParamUtil.parseString(uriTpl, exprCtx);
        exprCtx.addParameters("uri", uri == null ? "" : uri);

        for (Map.Entry<String, IRestfulUrlProcessorExtension> entry : plugins.entrySet()) {
            final IRestfulUrlProcessorExtension value = entry.getValue();
            uri = value.processUrl(actionTemplate, uri, exprCtx.getParameters());
        }
        return uri;
    }

    private String makeActionReqBody(AbstractExpression bodyTpl, ExprExecuteContext exprCtx,
                                     RestfulActionTemplate actionTemplate,
                                     Map<String, IRestfulUrlProcessorExtension> plugins) throws ServiceException {
        String body = ParamUtil.parseString(bodyTpl, exprCtx);

        // Null plugin entries are skipped here; the URI loop has no such check.
        for (Map.Entry<String, IRestfulUrlProcessorExtension> entry : plugins.entrySet()) {
            if (entry.getValue() != null) {
                body = entry.getValue().processBody(actionTemplate, body, exprCtx.getParameters());
            }
        }
        return body;
    }

    /**
     * Base headers come from the incoming manager request headers and the timeout; template
     * headers then overwrite them with lower-cased keys, so a template "Content-Type" is stored as
     * "content-type".
     */
    private Map<String, String> makeActionReqHeaders(RestfulActionTemplateRequest reqTpl,
                                                     Map<String, String> headerOfMgrReq,
                                                     ExprExecuteContext exprCtx,
                                                     int timeout) throws ServiceException {

        Map<String, String> headers = RestfulHeadersHandler.extractPartHeaders(headerOfMgrReq, timeout);

        if (MapUtils.isNotEmpty(reqTpl.getHeaders())) {
            for (Map.Entry<String, AbstractExpression> entry : reqTpl.getHeaders().entrySet()) {
                headers.put(StringUtils.lowerCase(entry.getKey(), Locale.ROOT),
                        ParamUtil.parseString(entry.getValue(), exprCtx));
            }
        }
        return headers;
    }

    /**
     * Empty or whitespace-only bodies are never checked. With headers present, only a content type
     * whose subtype contains "json" triggers a parse: "application/json" and
     * "application/merge-patch+json" are parsed, while "text/plain" or a missing content type
     * skips the check. With no headers at all, the body must parse as JSON.
     */
    private void checkBodyValid(String body, Map<String, String> headers) {
        if (StringUtils.isEmpty(body) || StringUtils.isEmpty(body.trim())) {
            return;
        }

        if (null != headers && !headers.isEmpty())  {
            // Both spellings are tried because the base headers from extractPartHeaders may not be
            // lower-cased like the template headers.
            String type = headers.get("content-type") != null ? headers.get("content-type")
                    : headers.get("Content-Type");
            if (type == null) {
                return;
            }
            MediaType mediaType = MediaTypeHeaderDelegate.mediaType(type);
            if (mediaType.getSubtype().contains("json")) {
                JsonUtil.fromJson(JsonUtil.getMapperWithNull(), body, Object.class);
            }
        } else {
            JsonUtil.fromJson(JsonUtil.getMapperWithNull(), body, Object.class);
        }
    }

    /**
     * Turns the built request's headers and body into REST client parameters through the inherited
     * builder.
     */
    public RestfulParametes buildRestfulRequestParas(JavaApiActionRequest reqIns) throws ServiceException {
        return buildRestfulParameters(reqIns.getHeaders(),reqIns.getBody());
    }

}

/*
 * Builds an outgoing REST call from an action template and turns it into client parameters and
 * options. makeActionReq evaluates the template's uri, body, status uri, method, timeout, headers
 * and operObj against one expression context made from the caller's parameters. It passes the uri
 * and then the body through each registered URL-processor plugin in turn, and checks a JSON body
 * for parse errors. buildRestfulRequestParas and buildRestfulOptions then convert the finished
 * request into headers, a raw or gzip-compressed body, and an optional timeout setting. The
 * timeout must be computed before the headers, because header extraction receives it.
 */
package com.huawei.dsoe.fulfillment.handler.restful;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.provider.MediaTypeHeaderDelegate;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.util.PluginHelper;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateRequest;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.plugincbb.fulfillmenthook.IRestfulUrlProcessorExtension;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ExprExecuteContext;
import com.huawei.dsoe.respkg.restful.RestfulHeadersHandler;
import com.huawei.netmatrix.unicbb.util.gzip.GzipUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * RestfulRequestHandler
 * 
 */

public class RestfulRequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestfulRequestHandler.class);

    /**
     * 请求体最大值
     */
    private static final int MAX_BODY_SIZE = 2 * 1024 * 1024;

    /**
     * makeActionReq
     * 
     * @param actionTemplate
     *            actionTemplate
     * @param paras
     *            request parameters
     * @param headerOfMgrReq
     *            headerOfMgrReq
     * @return RestfulActionRequest
     * @throws ServiceException
     *             ServiceException
     */
    RestfulActionRequest makeActionReq(RestfulActionTemplate actionTemplate, Map<String, Object> paras,
            Map<String, String> headerOfMgrReq) throws ServiceException {
        RestfulActionTemplateRequest reqTpl = actionTemplate.getRequest();

        RestfulActionRequest reqIns = new RestfulActionRequest();
        // A single context is shared by every parse step, so the "uri" parameter that
        // makeActionReqUri adds is already present when the body, status uri, method and headers
        // are evaluated.
        ExprExecuteContext exprCxt = new ExprExecuteContext(paras);

        // Plugins are looked up once per request, and the same map drives both the uri chain and
        // the body chain.
        Map<String, IRestfulUrlProcessorExtension> plugins =
                PluginHelper.findResExtInterfaceMap(IRestfulUrlProcessorExtension.class);

        // The uri must be built before the body because building it registers "uri" in the context
        // that the body template and body plugins receive.
        reqIns.setUri(makeActionReqUri(reqTpl.getUri(), exprCxt, actionTemplate, plugins));
        reqIns.setBody(makeActionReqBody(reqTpl.getBody(), exprCxt, actionTemplate, plugins));
        reqIns.setStatusUri(ParamUtil.parseString(reqTpl.getStatusUri(), exprCxt));
        reqIns.setMethod(ParamUtil.parseString(reqTpl.getMethod(), exprCxt));

        // The clamped timeout is stored on the request and also handed to header extraction, so
        // both see the same value.
        int reqTimeout = makeActionReqTimeout(reqTpl, exprCxt);
        reqIns.setTimeout(reqTimeout);
        reqIns.setHeaders(makeActionReqHeaders(reqTpl, headerOfMgrReq, exprCxt, reqTimeout));
        reqIns.setOperObj(ParamUtil.parseString(actionTemplate.getOperObj(), exprCxt));
        // Only IllegalArgumentException is caught, logged together with the full body, and
        // rethrown unchanged; any other failure from the check skips this log.
        try {
            checkBodyValid(reqIns.getBody(), reqIns.getHeaders());
        } catch (IllegalArgumentException ex) {
            LOGGER.warn("<<DEBUG>> checkBodyValid failed, body = {}", reqIns.getBody());
            throw ex;
        }

        return reqIns;
    }

    private String makeActionReqUri(AbstractExpression uriTpl, ExprExecuteContext exprCtx,
            RestfulActionTemplate actionTemplate, Map<String, IRestfulUrlProcessorExtension> plugins)
            throws ServiceException {
        // "uri" is stored before the plugins run, so every plugin sees the template-resolved uri
        // in the parameters, while the uri argument it receives is the previous plugin's output.
        String uri = ParamUtil.parseString(uriTpl, exprCtx);
        exprCtx.addParameters("uri", uri);

        // 依次交由插件处理url
        for (Map.Entry<String, IRestfulUrlProcessorExtension> entry : plugins.entrySet()) {
            IRestfulUrlProcessorExtension value = entry.getValue();
            uri = value.processUrl(actionTemplate, uri, exprCtx.getParameters());
        }

        return uri;
    }

    /**
     * makeActionReqBody
     * 
     * @param bodyTpl
     *            bodyTpl
     * @param exprCtx
     *            exprCxt
     * @param actionTemplate
     *            actionTemplate
     * @param plugins
     *            plugins
     * @return bodyTpl body
     * @throws ServiceException
     *             ServiceException
     */
    private String makeActionReqBody(AbstractExpression bodyTpl, ExprExecuteContext exprCtx,
            RestfulActionTemplate actionTemplate, Map<String, IRestfulUrlProcessorExtension> plugins)
            throws ServiceException {

        // With no plugins the parsed template is returned as is; otherwise each plugin receives
        // the body returned by the one before it.
        String body = ParamUtil.parseString(bodyTpl, exprCtx);

        // 拼接body
        for (Map.Entry<String, IRestfulUrlProcessorExtension> entry : plugins.entrySet()) {
            IRestfulUrlProcessorExtension value = entry.getValue();
            body = value.processBody(actionTemplate, body, exprCtx.getParameters());
        }

        return body;
    }

    /**
     * makeActionReqHeaders
     * 
     * @param reqTpl reqTpl
     * @param headerOfMgrReq headerOfMgrReq
     * @param exprCxt exprCxt
     * @param timeout timeout
     * @return headers
     * @throws ServiceException ServiceException
     */
    private Map<String, String> makeActionReqHeaders(RestfulActionTemplateRequest reqTpl,
            Map<String, String> headerOfMgrReq, ExprExecuteContext exprCxt, int timeout) throws ServiceException {
        // The base headers come from the management request plus the timeout. Template headers are
        // written on top with lowercased keys, so a template entry replaces an extracted entry
        // only when that entry's key is already lowercase.
        Map<String, String> headers = RestfulHeadersHandler.extractPartHeaders(headerOfMgrReq, timeout);

        if (MapUtils.isNotEmpty(reqTpl.getHeaders())) {
            for (Map.Entry<String, AbstractExpression> entry : reqTpl.getHeaders().entrySet()) {
                // Lowercasing the key with Locale.ROOT lets checkBodyValid find a template
                // "Content-Type" under "content-type".
                headers.put(StringUtils.lowerCase(entry.getKey(), Locale.ROOT),
                        ParamUtil.parseString(entry.getValue(), exprCxt));
            }
        }
        return headers;
    }

    /**
     * 计算请求超时值，超过上限取上限，非正数取默认值
     *
     * @param request
     *            request
     * @param exprCxt exprCxt
     * @return int
     */
    protected int makeActionReqTimeout(RestfulActionTemplateRequest request, ExprExecuteContext exprCxt) {
        // Worked examples: "600000" gives 600000; "3600000" is capped at 1800000 with a warning;
        // "0", "-5", non-numeric text or a missing expression all give the default 30000.
        int timeout = coerceTimeout(exprCxt, request.getTimeout());
        if (timeout > 1800000) {
            LOGGER.warn("over max timeout. intent timeout: {}, max timeout: {}, uri: {}, method: {}",
                request.getTimeout(), 1800000, request.getUri(), request.getMethod());
            return 1800000;
        } else if (timeout > 0) {
            return timeout;
        } else {
            LOGGER.warn("intent timeout must greater than 0. intent timeout: {}", request.getTimeout());
            return 30000;
        }
    }

    private int coerceTimeout(ExprExecuteContext exprCxt, AbstractExpression expression) {
        // A null expression or a null coerced string yields 0, which makeActionReqTimeout replaces
        // with the default.
        String timeoutStr = expression == null ? null : expression.coerceString(exprCxt, true);
        if (timeoutStr == null) {
            return 0;
        }
        try {
            // The value is trimmed, so " 5000 " parses. Non-numeric text, or a number outside int
            // range, raises NumberFormatException and yields 0.
            return Integer.parseInt(StringUtils.trim(timeoutStr));
        } catch (NumberFormatException exception) {
            LOGGER.warn("timeout expression invalid", exception);
            return 0;
        }
    }

    private void checkBodyValid(String body, Map<String, String> headers) {
        // A null, empty or whitespace-only body is not validated.
        if (StringUtils.isEmpty(body) || StringUtils.isEmpty(body.trim())) {
            // body为空时，跳过校验
            return;
        }

        // The lowercase key is tried first, then "Content-Type". Other spellings such as
        // "CONTENT-TYPE" are not found, and validation is skipped.
        String type = headers.get("content-type");
        if (type == null) {
            type = headers.get("Content-Type");
        }
        if (type != null) {
            MediaType mediaType = MediaTypeHeaderDelegate.mediaType(type);
            // Any subtype containing "json" is checked, for example "application/json" or
            // "application/merge-patch+json". Every other media type passes without parsing.
            if (mediaType.getSubtype().contains("json")) {
                // The parsed object is discarded; the call serves only to fail on malformed JSON.
                JsonUtil.fromJson(JsonUtil.getMapperWithNull(), body, Object.class);
            }
            // TODO 暂时先处理json，以后再处理其他格式
        }
    }

    /**
     * buildRestfulRequestParas
     * 
     * @param reqIns
     *            reqIns
     * @return RestfulParametes RestfulParametes
     * @throws ServiceException
     *             ServiceException
     */
    public RestfulParametes buildRestfulRequestParas(RestfulActionRequest reqIns) throws ServiceException {
        // build parameters
        return buildRestfulParameters(reqIns.getHeaders(), reqIns.getBody());
    }

    /**
     * buildRestfulParameters
     * 
     * @param headers headers
     * @param body body
     * @return RestfulParametes
     * @throws InnerServiceException InnerServiceException
     */
    protected static RestfulParametes buildRestfulParameters(Map<String, String> headers, String body)
            throws InnerServiceException {
        // Every header is copied as given. A blank body leaves the raw data unset.
        RestfulParametes restfulParametes = new RestfulParametes();
        // headers
        if (!CollectionUtils.isEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                restfulParametes.putHttpContextHeader(entry.getKey(), entry.getValue());
            }
        }

        // body
        if (StringUtils.isNotBlank(body)) {
            // if body.length() > 2M, compress by gzip
            if (body.length() > MAX_BODY_SIZE) {
                LOGGER.info("data length is:{},need to compress", body.length());
                // The Content-Encoding header is added before compression is attempted. An
                // IOException from compression is wrapped in an InnerServiceException.
                restfulParametes.putHttpContextHeader("Content-Encoding", "gzip");
                try {
                    restfulParametes.setRawData(GzipUtil.compress(body));
                } catch (IOException e) {
                    throw new InnerServiceException(e.getMessage(), e);
                }

            } else {
                restfulParametes.setRawData(body);
            }
        }

        return restfulParametes;

    }

    /**
     * buildRestfulOptions
     * 
     * @param reqIns
     *            reqIns
     * @return RestfulOptions
     */
    public RestfulOptions buildRestfulOptions(RestfulActionRequest reqIns) {
        // Null is returned when the timeout equals 30000, the default that makeActionReqTimeout
        // falls back to. Any other value, including the 1800000 cap, produces options carrying
        // that timeout.
        RestfulOptions restfulOptions = null;
        int realTimeout = reqIns.getTimeout();
        if (realTimeout != 30000) {
            restfulOptions = new RestfulOptions();
            restfulOptions.setRestTimeout(realTimeout);
        }
        return restfulOptions;
    }

}

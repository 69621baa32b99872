/*
 * Servlet filter that checks incoming requests against the Swagger API description before they
 * reach the rest of the chain. init reads a comma-separated list of regular expressions from the
 * excludeCheckUrl init parameter, and requests whose URI fully matches one of them skip the check.
 * Other requests are wrapped in BodyReaderHttpServletRequestWrapper so the body can be parsed here
 * and still be read downstream, then parsed and validated with SwaggerRequestValidator. A
 * validation error or any exception during that work becomes a 400 JSON response and the chain is
 * not called; otherwise the wrapper, not the original request, is passed on. The HTTP context is
 * held in a thread-local only while validation runs and is removed in finally.
 */
package com.huawei.dsoe.dsoemanagementservice.paravalidator;

import com.atlassian.oai.validator.model.Request;
import com.atlassian.oai.validator.report.ValidationReport;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.exception.model.CommonExceptionData;
import com.huawei.netmatrix.unicbb.swagger.validator.SwaggerRequestValidator;
import com.huawei.netmatrix.unicbb.swagger.validator.model.RestContext;
import com.huawei.netmatrix.unicbb.swagger.validator.util.RequestUtils;
import com.huawei.netmatrix.unicbb.swagger.validator.util.SwaggerManager;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;
import com.huawei.talc.impl.TalcMgr;
import com.huawei.talc.impl.TalcThreadCtxExchange;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ParamValidateFilter.
 */
public class ParamValidateFilter implements Filter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParamValidateFilter.class);

    private static final String EXCLUDE_CHECK_URL = "excludeCheckUrl";

    private List<String> excludeCheckUrls;

    public void init(FilterConfig filterConfig) throws ServletException {
        String excludeCheckUrl = filterConfig.getInitParameter(EXCLUDE_CHECK_URL);
        if (StringUtils.isEmpty(excludeCheckUrl)) {
            LOGGER.warn("Exclude urls are not configed.");
        } else {
            // Entries are split on commas without trimming, so spaces around a comma become part
            // of a pattern. An empty init parameter leaves the list null, which
            // isMatchedExcludeUrl treats as no exclusions.
            excludeCheckUrls = Arrays.asList(excludeCheckUrl.split(","));
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = CastUtil.castModel(request);
        HttpServletResponse httpResponse = CastUtil.castModel(response);
        if (this.isMatchedExcludeUrl(httpRequest.getRequestURI())) {
            chain.doFilter(httpRequest, httpResponse);
            return;
        }

        // Declared outside the try so the wrapper built there is the request handed down the chain
        // after the finally.
        BodyReaderHttpServletRequestWrapper requestWrapper = null;
        try {
            requestWrapper = new BodyReaderHttpServletRequestWrapper(httpRequest);
            Optional<Pair<RestContext, Request>> optional = RequestUtils.parseRequest(requestWrapper);

            // if url is not defined in swagger, just pass.
            if (optional.isPresent()) {
                Pair<RestContext, Request> pair = optional.get();
                RestContext restContext = pair.getLeft();
                Request tempRequest = pair.getRight();
                // The HttpContext wraps the buffered request rather than the original, and it sits
                // in the thread-local only until the finally removes it on every path.
                HttpContext httpContext = new HttpContext(requestWrapper, httpResponse);
                restContext.setHttpContext(httpContext);
                HttpContextThreadLocalUtil.setGlobalHttpContext(restContext.getHttpContext());

                ValidationReport validationReport = SwaggerRequestValidator
                        .validate(tempRequest, restContext.getRestMeta(), SwaggerManager.getInstance().getSwagger());
                if (validationReport.hasErrors()) {
                    // throwError always throws, so a failed report ends in the catch below, which
                    // writes the 400 response.
                    throwError(httpRequest, validationReport);
                }
            }
        } catch (Exception e) {
            // Any Exception lands here, including an oversize-body BadReqException or IOException
            // from the wrapper and the validation error. The reply is 400 whatever the cause, and
            // the chain is skipped.
            writeResponse(httpResponse, e);
            return;
        } finally {
            HttpContextThreadLocalUtil.removeGlobalHttpContext();
        }

        // Reached only when validation passed or was skipped; by now the finally has already
        // cleared the thread-local context.
        chain.doFilter(requestWrapper, httpResponse);
    }

    /**
     * Builds trace info from the x-trace-id, x-span-id, x-parent-id and x-sampling headers. It
     * installs a TALC thread context from them only when the trace ID is present and is neither
     * "0" nor "-99". It logs and throws with just the first message of the report, even when the
     * report holds more than one.
     */
    private void throwError(HttpServletRequest httpRequest, ValidationReport validationReport)
            throws BadReqException {
        String traceID = httpRequest.getHeader("x-trace-id");
        String spanID = httpRequest.getHeader("x-span-id");
        String parentID = httpRequest.getHeader("x-parent-id");
        String sampling = httpRequest.getHeader("x-sampling");
        if (traceID != null && !traceID.equals("0") && !traceID.equals("-99")) {
            // 通过http头的信息设置TALC线程上下文
            TalcThreadCtxExchange ctx = new TalcThreadCtxExchange();
            // Span and parent IDs may be missing or non-numeric; parseLong turns either case into
            // -1 instead of failing.
            ctx.setTraceID(parseLong(traceID));
            ctx.setSpanID(parseLong(spanID));
            ctx.setParentID(parseLong(parentID));
            // A null or unrecognised header value gives false.
            ctx.setSampling(BooleanUtils.toBoolean(sampling));
            TalcMgr.getInstance().getThreadLocal().set(ctx);
        }
        String traceInfo = MessageFormat.format("traceID:{0},spanID:{1},parentID:{2},sampling:{3}", traceID, spanID,
                parentID, sampling);
        ValidationReport.Message errorMsg = validationReport.getMessages().get(0);
        LOGGER.error("Swagger param validate error, error message:{}.method:{},url:{},traceInfo:{}",
                errorMsg.getMessage(), httpRequest.getMethod(), httpRequest.getRequestURI(), traceInfo);
        throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_SWAGGER_VALIDATE_ERROR, errorMsg.getMessage());
    }

    /**
     * Example: "abc" or null makes Long.parseLong throw NumberFormatException, which is logged,
     * and -1 is returned.
     */
    private long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            LOGGER.error("parse long failed, return -1 instead.", e);
            return -1;
        }
    }

    public void destroy() {
    }

    /**
     * Uses Pattern.matches, so a pattern must match the whole URI: "/rest/a/.*" matches
     * "/rest/a/b" but "/rest/a" does not. A null or empty URI, or an empty exclusion list, never
     * matches.
     */
    private boolean isMatchedExcludeUrl(String url) {
        if (StringUtils.isEmpty(url) || CollectionUtils.isEmpty(excludeCheckUrls)) {
            return false;
        }

        for (String exludeCheckUrl : excludeCheckUrls) {
            if (Pattern.matches(exludeCheckUrl, url)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Always sets status 400 with a UTF-8 JSON body. The writer is closed in finally, and an
     * IOException from getWriter is only logged.
     */
    private void writeResponse(HttpServletResponse httpResponse, Exception exception) {
        httpResponse.setStatus(400);
        httpResponse.setContentType("application/json");
        httpResponse.setCharacterEncoding("UTF-8");
        PrintWriter pw = null;
        try {
            pw = httpResponse.getWriter();
            pw.append(this.buildExceptionBody(exception));
        } catch (IOException e) {
            LOGGER.error("Write bad request response error.");
        } finally {
            if (null != pw) {
                pw.close();
            }
        }
    }

    /**
     * An AbstractBaseException goes through BaseExceptionAdapter with the OSS locale. Other
     * exceptions use the ROA format, where anything that is not a ServiceException is wrapped as a
     * swagger-validation BadReqException carrying its message.
     */
    private String buildExceptionBody(Exception exception) {
        if (exception instanceof AbstractBaseException) {
            // unc exception
            BaseExceptionMo baseExceptionMO = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale())
                    .doAdapter();
            return JsonUtil.toJson(baseExceptionMO);
        } else {
            // roa exception
            ServiceException e = exception instanceof ServiceException ? (ServiceException) exception
                    : new BadReqException(ExceptionErrorCode.REQUESTPARAM_SWAGGER_VALIDATE_ERROR,
                            exception.getMessage());
            CommonExceptionData exceptionData = new CommonExceptionData();
            exceptionData.setExceptionId(e.getId());
            exceptionData.setExceptionType("ROA_EXFRAME_EXCEPTION");
            ExceptionArgs exceptionArgs = e.getExceptionArgs();
            exceptionData.setDescArgs(exceptionArgs.getDescArgs());
            exceptionData.setReasonArgs(exceptionArgs.getReasonArgs());
            exceptionData.setDetailArgs(exceptionArgs.getDetailArgs());
            exceptionData.setAdviceArgs(exceptionArgs.getAdviceArgs());
            return JsonUtil.toJson(exceptionData);
        }
    }

}

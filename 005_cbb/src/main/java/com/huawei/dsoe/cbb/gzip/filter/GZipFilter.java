/*
 * Servlet filter that checks the Content-Encoding header and, when it says gzip, hands the rest of
 * the chain a GzipServletRequestWrapper that decodes the body. Other requests go on unchanged. A
 * BadReqException from building the wrapper, or from anywhere further down the chain, is logged
 * and turned into a 400 response.
 */
package com.huawei.dsoe.cbb.gzip.filter;

import com.huawei.dsoe.cbb.exception.BadReqException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 跟据请求的GZIP标记，将请求转化为解压缩后的数据
 */
public class GZipFilter implements Filter {
    private static final Logger LOGGER = LoggerFactory.getLogger(GZipFilter.class);

    private static final String CONTENT_ENCODING = "Content-Encoding";

    private static final String GZIP = "gzip";

    @Override
    public void init(FilterConfig filterConfig) {
        LOGGER.info("init GZip filter");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        try {
            if ((request instanceof HttpServletRequest)) {
                HttpServletRequest servletRequest = (HttpServletRequest) request;
                String encodingType = servletRequest.getHeader(CONTENT_ENCODING);
                // The comparison ignores case, so "GZIP" and "gzip" are treated alike; a missing
                // header falls through to the plain path.
                if (encodingType != null && encodingType.equalsIgnoreCase(GZIP)) {
                    // The wrapper constructor already reads the gzip header, so a malformed body
                    // fails here, before any later filter or servlet runs.
                    filterChain.doFilter(new GzipServletRequestWrapper(servletRequest), response);
                } else {
                    filterChain.doFilter(request, response);
                }
            }
        } catch (BadReqException badReqException) {
            LOGGER.error("ServletInputStream.read error.", badReqException);
            // sendError on a committed response would throw IllegalStateException, so the 400 is
            // only sent while the response can still be changed.
            if (response instanceof HttpServletResponse && !response.isCommitted()) {
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }

    @Override
    public void destroy() {
        LOGGER.info("destroy GZip filter");
    }
}

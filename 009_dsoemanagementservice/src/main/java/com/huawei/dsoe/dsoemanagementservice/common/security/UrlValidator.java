/*
 * Rejects request paths that could climb out of or smuggle extra path segments. The path is split
 * on "/" and each segment is checked twice, once raw and once after a single UTF-8 URL decode. A
 * segment fails if it is "." or "..", if it holds a "/", or if it has a "?" anywhere but the last
 * segment. The ESAPI encoder then canonicalizes the whole path in strict mode, so double or mixed
 * encoding throws. A failed check is logged and thrown as BadReqException; an unsupported charset
 * is wrapped in ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.common.security;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.ESAPI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validate Url
 */
public final class UrlValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(UrlValidator.class);

    private static final String URI_SEPARATOR = "/";

    private static final String ONE_DOT = ".";

    private static final String TWO_DOT = "..";

    private static final String QUESTION_MARK = "?";

    private UrlValidator() {
    }

    /**
     * 校验路径
     *
     * @param uri 接口路径
     * @throws ServiceException Service error
     */
    public static void validateURL(String uri) throws ServiceException {
        // A null or empty path is refused here, before split would be called on it.
        if (StringUtils.isEmpty(uri)) {
            LOGGER.error("The url parameter is illegal, uri is null.");
            throw new BadReqException("The uri is null.");
        }
        // String.split keeps leading empty strings but drops trailing ones: "/a/b" gives ["", "a",
        // "b"] and "a/b/" gives ["a", "b"], and the empty segments pass every check.
        String [] args = uri.split(URI_SEPARATOR);
        for ( int i = 0; i < args.length; i++) {
            // The raw check catches a literal ".."; the decoded check catches encoded forms the
            // split cannot see. For example, the segment "a%2F..%2Fb" passes raw but decodes to
            // "a/../b" and is rejected for its "/".
            antiCheck(args[i], i, args.length);
            String arg = null;
            try {
                // URLDecoder also turns "+" into a space and throws IllegalArgumentException on a
                // malformed escape such as "%zz", which is not caught in this method.
                arg = URLDecoder.decode(args[i], "UTF-8");
                antiCheck(arg, i, args.length);
            } catch (UnsupportedEncodingException e) {
                throw new ServiceException(e);
            }
        }
        try {
            // reject multiple and mixed encodings in the url
            ESAPI.encoder().canonicalize(uri, true, true);
        } catch (Exception e) {
            LOGGER.error("The url parameter is illegal.", e);
            throw new BadReqException("The url parameter is illegal.");
        }
    }

    /**
     * The index and length are used only to let the last segment carry a query: "a/b?x=1" passes,
     * while "a?x=1/b" fails because "?" sits in segment 0 of 2.
     */
    private static void antiCheck(String arg, int i, int length)
            throws ServiceException {
        String errorInfo = "Input url validation failure";
        if (ONE_DOT.equals(arg)){
            LOGGER.error("The url parameter is illegal, one dot found.");
            throw new BadReqException(errorInfo);
        }
        if (TWO_DOT.equals(arg)){
            LOGGER.error("The url parameter is illegal, two dots found.");
            throw new BadReqException(errorInfo);
        }
        // Raw segments cannot contain "/" after the split, so this fires only for decoded
        // segments.
        if (arg.contains(URI_SEPARATOR)){
            LOGGER.error("The url parameter is illegal, uri separator found.");
            throw new BadReqException(errorInfo);
        }
        if ((i != length - 1) && (arg.contains(QUESTION_MARK))){
            LOGGER.error("The url parameter is illegal, question mask found.");
            throw new BadReqException(errorInfo);
        }
    }
}

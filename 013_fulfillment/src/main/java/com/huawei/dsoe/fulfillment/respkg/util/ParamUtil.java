/*
 * Turns template text from a resource definition into FreeMarker-backed expressions, and later
 * evaluates those expressions against parameters. While parsing a map value, the map key is pushed
 * onto the error collector's locator, so parse problems are reported at that key. The evaluate
 * methods run an expression in an ExprExecuteContext. Any errors the context gathered are logged
 * and turned into a ServiceException. String results are trimmed, while boolean and object results
 * are returned as evaluated.
 */
package com.huawei.dsoe.fulfillment.respkg.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.parser.StringParser;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.respkg.freemarker.FreeMarkerExprParser;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ExprExecuteContext;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import freemarker.template.Configuration;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ParamUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(ParamUtil.class);
	
	/**
	 * FreeMarker directive switching the template output to URL escaping
	 */
	private static final String URL_FORMAT_PREFIX = "<#ftl output_format=\"URL\">";
	
	/**
	 * Log pattern whose placeholder receives the errors collected by the execution context, shared
	 * by all four evaluators.
	 */
	private static final String FREEMARKER_ERROR = "execute freemarker failed. error={}";
	
	private ParamUtil() {
		
	}

	/**
	 * parseParam 构造参数模板
	 */
	public static AbstractExpression parseParam(JsonPathErrorCollector error, Map<?, ?> data, String key,
			ResourcePkg resPkg) {
		// The locator is pushed only around the parse, so the key is added to the path of errors
		// raised while parsing the script.
		String script = StringParser.parseNullable(error, data, key);
		error.pushLocator(key);
		AbstractExpression ret = parseParam(error, script, resPkg);
		error.popLocator();
		return ret;
	}

	/**
	 * A null script yields null with nothing parsed. Without a resource package, the parser
	 * receives a null Configuration.
	 */
	public static AbstractExpression parseParam(JsonPathErrorCollector error, String script, ResourcePkg resPkg) {
		if (script == null) {
			return null;
		}
		Configuration config = (resPkg == null) ? null : resPkg.getFreeMarkerConfig();
		FreeMarkerExprParser parser = new FreeMarkerExprParser();
		return parser.parse(error, config, script);
	}

	/**
	 * parseURLParam url参数解析
	 */
	public static AbstractExpression parseURLParam(JsonPathErrorCollector error, Map<?, ?> data, String key,
			ExpressionParserWithCfg parser) {
		String script = StringParser.parseNullable(error, data, key);
		// The output-format prefix makes FreeMarker URL-escape interpolated values. The URL
		// directive is added before the locator is pushed, so it is part of the parsed text.
		script = appendUrlOutputFormat(script);
		error.pushLocator(key);
		AbstractExpression ret = parser.parseExpr(error, script);
		error.popLocator();
		return ret;
	}

	/**
	 * A blank or null value is returned unchanged. Any other value gets the directive in front, so
	 * id=${x} becomes the URL directive followed by id=${x}.
	 */
	public static String appendUrlOutputFormat(String para) {
		if (StringUtils.isBlank(para)) {
			return para;
		}
		return URL_FORMAT_PREFIX + para;
	}

	/**
	 * parseTemplate
	 * 
	 * @throws ServiceException
	 */
	public static String parseTemplate(AbstractExpression paramTemplate, Map<String, Object> paras)
			throws ServiceException {
		if (paramTemplate == null) {
			return null;
		}
		// A fresh context for each call means only errors from this evaluation can raise the
		// exception.
		ExprExecuteContext context = new ExprExecuteContext(paras);
		String ret = paramTemplate.coerceString(context, false);
		if (context.getErrors() != null) {
			LOGGER.error(ParamUtil.FREEMARKER_ERROR, context.getErrors());
			throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
		}

		// StringUtils.trim drops leading and trailing whitespace, such as newlines around
		// directives, and keeps a null result as null.
		return StringUtils.trim(ret);
	}

	/**
	 * Unlike parseTemplate, this evaluates in the caller's context, so errors already present in
	 * it before the call also raise the exception.
	 */
	public static String parseString(AbstractExpression paramTemplate, ExprExecuteContext context)
			throws ServiceException {
		if (paramTemplate == null) {
			return null;
		}
		String ret = paramTemplate.coerceString(context, false);
		if (context.getErrors() != null) {
			LOGGER.error(ParamUtil.FREEMARKER_ERROR, context.getErrors());
			throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
		}

		return StringUtils.trim(ret);
	}

	/**
	 * parseBoolean
	 * 
	 * @throws ServiceException
	 */
	public static boolean parseBoolean(AbstractExpression paramTemplate, Map<String, Object> paras)
			throws ServiceException {
		// A missing condition counts as false, without any evaluation.
		if (paramTemplate == null) {
			return false;
		}
		ExprExecuteContext context = new ExprExecuteContext(paras);
		boolean ret = paramTemplate.coerceBoolean(context);
		if (context.getErrors() != null) {
			LOGGER.error(ParamUtil.FREEMARKER_ERROR, context.getErrors());
			throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
		}

		return ret;
	}

	/**
	 * Returns whatever the expression coerces to, without trimming. A null template gives null.
	 */
	public static Object parseObject(AbstractExpression paramTemplate, Map<String, Object> paras)
			throws ServiceException {
		if (paramTemplate == null) {
			return null;
		}
		ExprExecuteContext context = new ExprExecuteContext(paras);
		Object ret = paramTemplate.coerceObject(context);
		if (context.getErrors() != null) {
			LOGGER.error(ParamUtil.FREEMARKER_ERROR, context.getErrors());
			throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
		}

		return ret;
	}
}

/*
 * Parses the operation-implementation content of a resource package into ActionImpl objects keyed
 * by operation name. Each operation is either a map of phases or a list of templates. Each
 * template is dispatched by its type field to a parser from a static registry shared by all
 * instances, with an expression parser tied to the package's FreeMarker configuration. Errors go
 * to the collector instead of being thrown, with locator push and pop pairs around each nested
 * part so reports carry their path; failing parts come back as null or are dropped.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.google.common.collect.Lists;
import com.huawei.dsoe.fulfillment.respkg.javaapi.JavaApiActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.javaapi.JavaApiActionTemplateParser;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplateParser;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplateParser;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.freemarker.FreeMarkerExprParser;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 操作实现解析器
 *
 */
public final class ActionImplParser {
	private static final String TYPE = "type";

	/**
	 * Static and shared: entries added by registerActionTpl affect every instance. Lookups
	 * lower-case the type, so only lower-case keys are ever matched.
	 */
	private static final Map<String, ActionTemplateParser> ALL_ACTION_TPL = new HashMap<>();
	
	// 全局上下文
	private final JsonPathErrorCollector error;

	// 当前正在解析的资源包
	private final ResourcePkg resPkg;

	static {
		// 注册模板解析器
		ALL_ACTION_TPL.put("restful", new RestfulActionTemplateParser());
		ALL_ACTION_TPL.put(JavaApiActionTemplate.NAME, new JavaApiActionTemplateParser());
	}

	/**
	 * 注册模板解析器
	 * 
	 * @param type    模板名称
	 * @param parser  模板解析器
	 */
	public static void registerActionTpl(String type, ActionTemplateParser parser) {
		// Replaces any parser already registered under the same type.
		ALL_ACTION_TPL.put(type, parser);
	}

	/**
	 * 解析多个操作实现
	 * 
	 * @param resourceImpl 操作实现
	 * @return  操作实现
	 */
	public Map<String, ActionImpl> transContentToActionImpl(Object resourceImpl) {
		// Non-map content reports an error and returns null, unlike an empty map, which gives an
		// empty result.
		if (resourceImpl instanceof Map) {
			return transMultiActionImpl((Map<?, ?>)resourceImpl);
		} else {
			error.reportError("file content must be map.");
		}
		
		return null;
	}

	/**
	 * 解析多个操作实现
	 * 
	 * @param resImplMap 操作实现
	 * @return 多个操作实现
	 */
	public Map<String, ActionImpl> transMultiActionImpl(Map<?, ?> resImplMap) {
		Map<String, ActionImpl> resultMap = new HashMap<>();
		if (MapUtils.isEmpty(resImplMap)) {
			return resultMap;
		}
		// Keys are cast to String, so a non-string key throws ClassCastException. An operation
		// whose value is neither map nor list is reported and left out of the result.
		for (Map.Entry<?, ?> resImplMapEntry : resImplMap.entrySet()) {
			// 处理key
			String operationName = (String)resImplMapEntry.getKey();
			
			// 处理value
			Object objOperationImpl = resImplMapEntry.getValue();
			if (objOperationImpl instanceof Map) {
				// 处理单个操作实现定义
				error.pushLocator(operationName);
				ActionImpl actionImpl = transActionImpl((Map<?, ?>)objOperationImpl);
				resultMap.put(operationName, actionImpl);
				error.popLocator();
			} else if (objOperationImpl instanceof List) {
				error.pushLocator(operationName);
				// 数组方式定义多个操作实现
				ActionImpl actionImpl = transActionImpl((List<?>)objOperationImpl);
				resultMap.put(operationName, actionImpl);
				error.popLocator();
			} else {
				error.reportError(operationName,"template for operation must be map or list.");
			}
		}
		return resultMap;
	}
	
	private ActionImpl transActionImpl(Map<?, ?> operationImpl) {
		ActionImpl actionImpl = new ActionImpl();
		// Without a normal key the whole map is read as one action template, so a map holding type
		// restful gives a single normal step.
		if (!operationImpl.containsKey("normal")) {
			actionImpl.setNormal(transActionTemplates(operationImpl));
			return actionImpl;
		}

		// With normal present, each phase is read from its own key and an absent phase stays null.
		// check is parsed as a single template, the other phases as one template or a list.
		error.pushLocator("normal");
		Object normalActionTemplatList = operationImpl.get("normal");
		actionImpl.setNormal(transActionTemplates(normalActionTemplatList));
		error.popLocator();
		
		error.pushLocator("check");
		Object checkActionTemplateMap = operationImpl.get("check");
		actionImpl.setCheck(transStepTemplate(checkActionTemplateMap));
		error.popLocator();
		
		error.pushLocator("rollback");
		Object rollbackActionTemplatList = operationImpl.get("rollback");
		actionImpl.setRollback(transActionTemplates(rollbackActionTemplatList));
		error.popLocator();

		error.pushLocator("dryrun");
		Object dryrunlActionTemplatList = operationImpl.get("dryrun");
		actionImpl.setDryrun(transActionTemplates(dryrunlActionTemplatList));
		error.popLocator();

		error.pushLocator("dryrunRollback");
		Object dryrunRollbackActionTemplatList = operationImpl.get("dryrunRollback");
		actionImpl.setDryrunRollback(transActionTemplates(dryrunRollbackActionTemplatList));
		error.popLocator();

		error.pushLocator("dryrunCommit");
		Object dryrunlCommitActionTemplatList = operationImpl.get("dryrunCommit");
		actionImpl.setDryrunCommit(transActionTemplates(dryrunlCommitActionTemplatList));
		error.popLocator();

		error.pushLocator("pendcheck");
		Object pendActionTemplateList = operationImpl.get("pendcheck");
		actionImpl.setPendcheck(transActionTemplates(pendActionTemplateList));
		error.popLocator();

		// pendscript is read by ParamUtil rather than as action templates.
		actionImpl.setPendscript(ParamUtil.parseParam(error, operationImpl, "pendscript",resPkg));

		return actionImpl;
	}
	
	/**
	 * A list is shorthand for the normal phase only.
	 */
	private ActionImpl transActionImpl(List<?> operationImpl) {
		ActionImpl actionImpl = new ActionImpl();
		actionImpl.setNormal(transActionTemplates(operationImpl));
		return actionImpl;
	}

	private List<ActionTemplate> transActionTemplates(Object rawActionTpl) {
		List<ActionTemplate> actionTemplates = Lists.newArrayList();
		// Null means the phase is absent and gives null, whereas a wrong type reports an error and
		// gives an empty list.
		if (rawActionTpl == null) {
			return null;
		}
		if (rawActionTpl instanceof List) {
			List<?> listActionTpl = (List<?>)rawActionTpl;
			// 如果传入了多个Action模板，需要依次解析
			int idx = 0;
			ActionTemplate stepTpl;
			// Templates that fail to parse are dropped, but the locator index still counts them,
			// so errors point at the raw list position.
			for (Object eachStep : listActionTpl) {
				error.pushLocator(idx++);
				stepTpl = transStepTemplate(eachStep);
				if (stepTpl != null) {
					actionTemplates.add(stepTpl);
				}
				error.popLocator();
			}
		} else if (rawActionTpl instanceof Map) {
			ActionTemplate stepTpl = transStepTemplate(rawActionTpl);
			if (stepTpl != null) {
				actionTemplates.add(stepTpl);
			}
		} else {
			error.reportError("should be one action template or list of action template.");
		}
		
		// Steps are numbered from 1 after failures are dropped: for [valid, invalid, valid] the
		// kept templates get steps 1 and 2.
		if (CollectionUtils.isNotEmpty(actionTemplates)) {
			int stepNumber = 0;
			for (ActionTemplate step : actionTemplates) {
				stepNumber++;
				step.setStep(stepNumber);
			}
		}
		return actionTemplates;
	}

	/**
	 * Returns null for null input without reporting; a non-map, a missing or non-string type, or
	 * an unregistered type is reported and returns null. Type matching ignores case, so Restful
	 * and RESTFUL both select the restful parser.
	 */
	ActionTemplate transStepTemplate(Object rawStepTpl) {
		if (rawStepTpl == null) {
			return null;
		}

		if (!(rawStepTpl instanceof Map)) {
			error.reportError("action template must be map.");
			return null;
		}
		Map<?,?> mapStepTpl = (Map<?,?>) rawStepTpl;
		Object objType = mapStepTpl.get(TYPE);
		if (!(objType instanceof String)) {
			error.reportError(TYPE, "action type is required, and must be string.");
			return null;
		}

		String type = (String)objType;
		ActionTemplateParser parser = ALL_ACTION_TPL.get(type.toLowerCase(Locale.ENGLISH));
		if (parser != null) {
			// A new expression parser per template; with no resource package its FreeMarker config
			// is null.
			ExpressionParserWithCfg exprParser = new ExpressionParserWithCfg(new FreeMarkerExprParser(), resPkg == null ? null : resPkg.getFreeMarkerConfig());
			return parser.parse(error, exprParser, mapStepTpl);
		}

		error.reportError(TYPE, String.format(Locale.ENGLISH, "action type %s is not supported.", type));
		return null;
	}

	public ActionImplParser(JsonPathErrorCollector error, ResourcePkg resPkg) {
		this.error = error;
		this.resPkg = resPkg;
	}
}

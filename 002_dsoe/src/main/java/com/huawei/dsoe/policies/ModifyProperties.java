/*
 * Runs a Groovy script named in policy metadata to change a drafter node's properties before
 * decomposition. bringIntoEffect reads the node's private inputProperties by reflection and passes
 * them, together with the policy's own properties, to executeGroovy. That method resolves the
 * script and package, loads and instantiates the class, and calls the script's bringIntoEffect.
 * Errors go to the node's error context.
 */
package com.huawei.dsoe.policies;

import com.huawei.dsoe.drafting.DrafterNodeData;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.groovy.GroovyCacheByPkg;
import com.huawei.dsoe.policy.Policy;

import groovy.lang.GroovyObject;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyProperties extends Policy {

	private static final Logger LOGGER = LoggerFactory.getLogger(ModifyProperties.class);
	
	@Override
	public String getName() {
		return "dsoe.policies.ModifyProperties";
	}

	@Override
	public void bringIntoEffect(EffectStage stage) {
		if(stage != EffectStage.BEFORE_DECOMPOSE) {
			return;
		}
		if(!(this.drafterNode instanceof DrafterNodeData)) {
			return;
		}
		DrafterNodeData targetNode = (DrafterNodeData)this.drafterNode;
		// If inputProperties cannot be read, the script still runs and receives null as its second
		// argument.
		executeGroovy(targetNode, policyInstance.getProperties(), getInputProperties(targetNode));
	}
	
	protected static Object getInputProperties(DrafterNodeData node) {
		try {
			// inputProperties is private, so reflection is the only way to reach it; the lookup
			// runs on every call.
			Field declaredField = DrafterNodeData.class.getDeclaredField("inputProperties");
			AccessController.doPrivileged((PrivilegedAction<Field>) () -> {
				declaredField.setAccessible(true);

				return null;
			});
			return declaredField.get(node);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			// Any reflection failure is logged and turned into a null return rather than thrown.
			LOGGER.error("field DrafterNodeData.inputProperties is not found", e);
		}
		return null;
	}
	
	/**
	 * params are passed unchanged as the arguments of the script's bringIntoEffect, so their order
	 * must match the parameters the script declares.
	 */
	protected void executeGroovy(FuncExecuteContext errors, Object... params) {
		String script = null;
		String packageName = null;
		if(policyInstance.getMetadata() != null) {
			script = policyInstance.getMetadata().get("script");
			packageName = policyInstance.getMetadata().get("package");
		}
		// A "package" entry in metadata overrides the policy's own package when choosing the file
		// loader.
		if(packageName == null) {
			packageName = policyInstance.getPackageName();
		}
		// A missing script name is reported against the policy name and nothing is loaded.
		if(script == null) {
			errors.reportError(policyInstance.getName(), "groovy script name is required in metadata");
			return;
		}
		try {
			Class<?> cls = GroovyCacheByPkg.getInstance()
					.loadClass(script, modelLoader.getOrCreateFileLoader(packageName));
			GroovyObject ins;
			ins = (GroovyObject) cls.newInstance();
			ins.invokeMethod("bringIntoEffect", params);
		} catch (Exception groovyErr) {
			// Any exception from loading, instantiating or invoking the script is reported as its
			// toString and not rethrown.
			errors.reportError(policyInstance.getName(), groovyErr.toString());
		}
	}
}

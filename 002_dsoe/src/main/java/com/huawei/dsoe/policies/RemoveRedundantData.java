/*
 * After decomposition, deletes entries from a drafter node's private properties map as listed by
 * the policy's properties. The policy map acts as a pattern. A null value removes that key. A
 * nested map value descends into the matching nested data map. Nested maps that lose keys are
 * first replaced by copies, so the map objects they came from keep their entries.
 */
package com.huawei.dsoe.policies;

import com.huawei.dsoe.drafting.DrafterNodeData;
import com.huawei.dsoe.policy.Policy;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveRedundantData extends Policy {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(RemoveRedundantData.class);

	@Override
	public String getName() {
		return "dsoe.policies.RemoveRedundantData";
	}

	@Override
	public boolean checkStage(EffectStage stage) {
		return EffectStage.AFTER_DECOMPOSE.equals(stage);
	}

	@Override
	public void bringIntoEffect(EffectStage stage) {
		if(stage != EffectStage.AFTER_DECOMPOSE) {
			return;
		}
		if(!(this.drafterNode instanceof DrafterNodeData)) {
			return;
		}
		DrafterNodeData targetNode = (DrafterNodeData)this.drafterNode;
		
		Object nodeProperties = getProperties(targetNode);
		// Nothing is removed unless both the node data and the policy properties are maps.
		if (nodeProperties instanceof Map && policyInstance.getProperties() instanceof Map) {
			copyAndRemove((Map<?, ?>)policyInstance.getProperties(), (Map<?, ?>) nodeProperties);
		}
	}
	
	/**
	 * Edits data in place. Non-null indication values that are not maps, or whose data counterpart
	 * is not a map, are ignored. A key missing from data is also skipped. Example: indication {a:
	 * {b: null}} with data {a: {b: 1, c: 2}} leaves data.a as a new map {c: 2}, while the old map
	 * still holds b.
	 */
	static void copyAndRemove(Map<?, ?> indication, Map<?, ?> data) {
		for (Map.Entry<?, ?> eachIndi : indication.entrySet()) {
			if(eachIndi.getValue() == null) {
				data.remove(eachIndi.getKey());
			} else {
				Object childData = data.get(eachIndi.getKey());
				if (eachIndi.getValue() instanceof Map && childData instanceof Map) {
					Map<?, ?> mapChildIndi = (Map<?, ?>) eachIndi.getValue();
					Map<?, ?> mapChildData = (Map<?, ?>) childData;
					// A copy is made only at a level whose indication directly holds a null.
					// Deeper nulls are copied at their own level.
					if(needModifySelf(mapChildIndi)) {
						mapChildData = new HashMap<>(mapChildData);
						CastUtil.castMap(data).put(eachIndi.getKey(), mapChildData);
					}
					copyAndRemove((Map<?, ?>)eachIndi.getValue(), mapChildData);
				}
				
			}
		}
	}
	
	private static boolean needModifySelf(Map<?, ?> indication) {
		for(Object indi : indication.values()) {
			if(indi == null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike getInputProperties, this calls setAccessible directly. Any reflection failure yields
	 * null, so bringIntoEffect does nothing.
	 */
	private static Object getProperties(DrafterNodeData node) {
		try {
			Field declaredField = DrafterNodeData.class.getDeclaredField("properties");
			declaredField.setAccessible(true);
			return declaredField.get(node);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			LOGGER.error("field DrafterNodeData.properties is not found", e);
		}
		return null;
	}

}

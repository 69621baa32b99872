/*
 * Before decomposition, runs the policy's Groovy script for a DrafterNode, passing the script the
 * policy instance, model loader and node rather than property maps.
 */
package com.huawei.dsoe.policies;

import com.huawei.dsoe.drafting.DrafterNode;

public class ApplyTemplate extends ModifyProperties {

	@Override
	public String getName() {
		return "dsoe.policies.ApplyTemplate";
	}

	@Override
	public void bringIntoEffect(com.huawei.dsoe.policy.Policy.EffectStage stage) {
		if(stage != com.huawei.dsoe.policy.Policy.EffectStage.BEFORE_DECOMPOSE) {
			return;
		}
		if(!(this.drafterNode instanceof DrafterNode)) {
			return;
		}
		DrafterNode targetNode = (DrafterNode)this.drafterNode;
		// The node also acts as the error context that receives script load and run failures.
		executeGroovy(targetNode, this.policyInstance, this.modelLoader, this.drafterNode);
	}
	
}

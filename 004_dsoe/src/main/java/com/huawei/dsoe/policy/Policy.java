package com.huawei.dsoe.policy;

import com.huawei.dsoe.implementation.PolicyInstance;
import com.huawei.dsoe.metamodel.MetaModelLoader;

/**
 * represent a policy associated with a node.
 */
public abstract class Policy {

    /**
     * the {@code EffectStage} represent the time when the a policy
     * should be brought into effect.
     */
    public enum EffectStage {
        /**
         * The only stage accepted by the default checkStage.
         */
        BEFORE_DECOMPOSE,

        AFTER_DECOMPOSE,
    }

    /**
     * These fields are set through the setters below. drafterNode is read reflectively by
     * AbstractPolicy.
     */
    protected PolicyInstance policyInstance;
    protected MetaModelLoader modelLoader;
    protected Object drafterNode;

    /**
     * return the policy name.
     * @return the policy name.
     */
    public abstract String getName();

    /**
     * implement this abstract method to process the policy as expected.
     * @param stage the {@code EffectStage} which represent the time
     *              when the a policy should be brought into effect.
     */
    public abstract void bringIntoEffect(EffectStage stage);

    /**
     * implement this method to filter stage, to make sure the policy
     * is processed in right order.
     * @param stage the policy brought into effect.
     * @return true if the policy needs to be brought into effect at the stage.
     *         false if the policy does not need to be brought into effect at the stage.
     */
    public boolean checkStage(Policy.EffectStage stage) {
        // By default a policy runs only before decomposition. Override this to act at
        // AFTER_DECOMPOSE. A null stage returns false.
        return Policy.EffectStage.BEFORE_DECOMPOSE.equals(stage);
    }

    /**
     *  set the related policy instance.
     * @param policyInstance {@code PolicyInstance}.
     */
    public void setPolicyInstance(PolicyInstance policyInstance) {
        this.policyInstance = policyInstance;
    }

    /**
     *  set the related ModelLoader.
     * @param modelLoader {@code MetaModelLoader}.
     */
    public void setModelLoader(MetaModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    /**
     *  set the related DrafterNode.
     * @param drafterNode {@code DrafterNodeData}.
     */
    public void setDrafterNode(Object drafterNode) {
        this.drafterNode = drafterNode;
    }
}

package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.StepTemplate;

import java.util.List;
import java.util.Map;

/**
 * Mutable holder filled by StepTemplateParser. Only one of target and targetFunction is set:
 * target when the raw value is a string, targetFunction otherwise. Setters store the given lists
 * as they are, and getters return those same references.
 */
public class StepTemplateImpl implements StepTemplate {

    /**
     * The key under which the step was found, not a field read from the step body.
     */
    private String stepName;

    private String target;

    private JsonPlusFunctionTpl targetFunction;

    private JsonPlusFunctionTpl filter;

    private JsonPlusFunctionTpl inputs;

    private List<Map<String, String>> activities;

    /**
     * Null when the key is absent. A single string becomes a one-element list.
     */
    private List<String> onSuccess;

    private List<String> onFailure;

    /**
     * @return the stepName
     */
    @Override
    public String getStepName() {
        return stepName;
    }

    /**
     * @return the target
     */
    @Override
    public String getTarget() {
        return target;
    }

    /**
     * @return the targetFunction
     */
    @Override
    public JsonPlusFunctionTpl getTargetFunction() {
        return targetFunction;
    }

    /**
     * @return the filter
     */
    @Override
    public JsonPlusFunctionTpl getFilter() {
        return filter;
    }

    /**
     * @return the inputs
     */
    @Override
    public JsonPlusFunctionTpl getInputs() {
        return inputs;
    }

    /**
     * @return the activities
     */
    @Override
    public List<Map<String, String>> getActivities() {
        return activities;
    }

    /**
     * @return the onSuccess
     */
    @Override
    public List<String> getOnSuccess() {
        return onSuccess;
    }

    /**
     * @return the onFailure
     */
    @Override
    public List<String> getOnFailure() {
        return onFailure;
    }

    /**
     * @param stepName
     *            the stepName to set
     */
    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * @param target
     *            the target to set
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * @param targetFunction
     *            the targetFunction to set
     */
    public void setTargetFunction(JsonPlusFunctionTpl targetFunction) {
        this.targetFunction = targetFunction;
    }

    /**
     * @param filter
     *            the filter to set
     */
    public void setFilter(JsonPlusFunctionTpl filter) {
        this.filter = filter;
    }

    /**
     * @param inputs
     *            the inputs to set
     */
    public void setInputs(JsonPlusFunctionTpl inputs) {
        this.inputs = inputs;
    }

    /**
     * @param activities
     *            the activities to set
     */
    public void setActivities(List<Map<String, String>> activities) {
        this.activities = activities;
    }

    /**
     * @param onSuccess
     *            the onSuccess to set
     */
    public void setOnSuccess(List<String> onSuccess) {
        this.onSuccess = onSuccess;
    }

    /**
     * @param onFailure
     *            the onFailure to set
     */
    public void setOnFailure(List<String> onFailure) {
        this.onFailure = onFailure;
    }

}

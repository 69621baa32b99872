/*
 * Groups the StepInstance records of one named step, together with that step's activity entries
 * and the onSuccess and onFailure lists of names. Each activity entry is a map from string keys to
 * string values. The class only stores these values, and each getter returns the stored list
 * itself rather than a copy, so changes made by callers show up here.
 */
package com.huawei.dsoe.workflow;

import java.util.List;
import java.util.Map;

public class StepInstanceGroup {
    private String stepName;

    private List<Map<String, String>> activities;

    private List<String> onSuccess;

    private List<String> onFailure;

    private List<StepInstance> stepInstances;

    public String getStepName() {
        return stepName;
    }

    public List<Map<String, String>> getActivities() {
        return activities;
    }

    public List<String> getOnSuccess() {
        return onSuccess;
    }

    public List<String> getOnFailure() {
        return onFailure;
    }

    public List<StepInstance> getStepInstances() {
        return stepInstances;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setActivities(List<Map<String, String>> activities) {
        this.activities = activities;
    }

    public void setOnSuccess(List<String> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setOnFailure(List<String> onFailure) {
        this.onFailure = onFailure;
    }

    public void setStepInstances(List<StepInstance> stepInstances) {
        this.stepInstances = stepInstances;
    }
}

/*
 * Jackson-bound record of one alarm's cause: the alarm and alarm group it belongs to, the
 * originating system type, a reason number, the cause text and the repair action. Each property is
 * bound by the same JSON name on both the field and the setter, and properties not declared here
 * are skipped when reading.
 */
package com.huawei.dsoe.sensor.proxy.fm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 默认忽略未定义的字段
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmReason {

    /**
     * 告警id
     */
    @JsonProperty("alarmId")
    private String alarmId;

    /**
     * 组告警id
     */
    @JsonProperty("alarmGroupId")
    private String alarmGroupId;

    /**
     * 告警来源系统类型
     */
    @JsonProperty("originSystemType")
    private String originSystemType;

    /**
     * Boxed, so a reason number absent from the JSON stays null instead of becoming 0.
     */
    @JsonProperty("reasonId")
    private Integer reasonId;
    /**
     * Free text; nothing here checks the form of causes or repairAction.
     */
    @JsonProperty("causes")
    private String causes;
    @JsonProperty("repairAction")
    private String repairAction;

    /**
     * Required by Jackson, which builds the object empty and then fills it through the annotated
     * setters.
     */
    public AlarmReason() {
        // default construct
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getAlarmGroupId() { return alarmGroupId; }

    public String getOriginSystemType() {
        return originSystemType;
    }

    public Integer getReasonId() {
        return reasonId;
    }

    public String getCauses() {
        return causes;
    }

    public String getRepairAction() {
        return repairAction;
    }

    @JsonProperty("alarmId")
    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    @JsonProperty("alarmGroupId")
    public void setAlarmGroupId(String alarmGroupId) {
        this.alarmGroupId = alarmGroupId;
    }

    @JsonProperty("originSystemType")
    public void setOriginSystemType(String originSystemType) {
        this.originSystemType = originSystemType;
    }

    @JsonProperty("reasonId")
    public void setReasonId(Integer reasonId) {
        this.reasonId = reasonId;
    }

    @JsonProperty("causes")
    public void setCauses(String causes) {
        this.causes = causes;
    }

    @JsonProperty("repairAction")
    public void setRepairAction(String repairAction) {
        this.repairAction = repairAction;
    }
}

/*
 * Holds the start and end year and month plus a time zone offset, with setters that return the
 * same instance so calls chain, as in new MonthStatisticsParam().setStartMonth(1).setEndMonth(3).
 */
package com.huawei.dsoe.dsoemanagementservice.api.param;

public class MonthStatisticsParam {
    private Integer startYear;
    private Integer startMonth;
    private Integer endYear;
    private Integer endMonth;
    /**
     * Boxed like the other fields, so it starts null; no unit is fixed by this class.
     */
    private Long timeZoneOffset;

    public MonthStatisticsParam setStartYear(Integer startYear) {
        this.startYear = startYear;
        return this;
    }

    public MonthStatisticsParam setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
        return this;
    }

    public MonthStatisticsParam setEndYear(Integer endYear) {
        this.endYear = endYear;
        return this;
    }

    public MonthStatisticsParam setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
        return this;
    }

    /**
     * Values are stored as given; nothing here checks month ranges or that the end comes after the
     * start.
     */
    public MonthStatisticsParam setTimeZoneOffset(Long timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
        return this;
    }

    public Integer getStartYear() {
        return startYear;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public Integer getEndYear() {
        return endYear;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public Long getTimeZoneOffset() {
        return timeZoneOffset;
    }
}

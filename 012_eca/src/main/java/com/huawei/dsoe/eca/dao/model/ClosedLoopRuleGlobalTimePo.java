/*
 * Holds a service type and its latest time, with accessors and an all-argument constructor from
 * Lombok.
 */
package com.huawei.dsoe.eca.dao.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ClosedLoopRuleGlobalTimePo {
    private String serviceType;
    private Long latestTime;
}

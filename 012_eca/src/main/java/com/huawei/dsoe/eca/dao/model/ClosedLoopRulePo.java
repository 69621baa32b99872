package com.huawei.dsoe.eca.dao.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A dynamic closed-loop rule stored in the database: the DRL text of one rule for a service type
 * (rule package name without version). createTime is set by the DAO when the rule is inserted and
 * is compared with the per-type global time to find rules added since the last sync.
 */
@Data
@NoArgsConstructor
public class ClosedLoopRulePo {
    private Long id;
    private String serviceType;
    private String version;
    private String ruleName;
    private String content;
    private Long createTime;

    public ClosedLoopRulePo(String serviceType, String version, String ruleName, String content) {
        this.serviceType = serviceType;
        this.version = version;
        this.ruleName = ruleName;
        this.content = content;
    }
}

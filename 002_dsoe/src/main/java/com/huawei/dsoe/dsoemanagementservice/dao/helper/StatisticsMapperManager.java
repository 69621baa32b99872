/*
 * Holds the four statistics mappers, given together once at construction, and hands each back
 * through its own getter. No field changes after construction.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.helper;

import com.huawei.dsoe.dsoemanagementservice.dao.mapper.BasicFieldServiceStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.L1IntentFieldServiceStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.L2IntentFieldServiceFastStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.L2IntentFieldServiceStatisticsMapper;

public class StatisticsMapperManager {
    private final BasicFieldServiceStatisticsMapper basicFieldMapper;
    private final L1IntentFieldServiceStatisticsMapper l1IntentFieldMapper;
    private final L2IntentFieldServiceStatisticsMapper l2IntentFieldMapper;
    private final L2IntentFieldServiceFastStatisticsMapper l2IntentFieldFastStatMapper;

    /**
     * The references are stored as given, with no null checks, so a null passed here comes back
     * unchanged from the matching getter.
     */
    public StatisticsMapperManager(BasicFieldServiceStatisticsMapper basicFieldMapper, L1IntentFieldServiceStatisticsMapper l1IntentFieldMapper, L2IntentFieldServiceStatisticsMapper l2IntentFieldMapper, L2IntentFieldServiceFastStatisticsMapper l2IntentFieldFastStatMapper) {
        this.basicFieldMapper = basicFieldMapper;
        this.l1IntentFieldMapper = l1IntentFieldMapper;
        this.l2IntentFieldMapper = l2IntentFieldMapper;
        this.l2IntentFieldFastStatMapper = l2IntentFieldFastStatMapper;
    }

    /**
     * Returns the mapper for statistics on basic fields.
     */
    public BasicFieldServiceStatisticsMapper getBasicFieldMapper() {
        return basicFieldMapper;
    }

    public L1IntentFieldServiceStatisticsMapper getL1IntentFieldMapper() {
        return l1IntentFieldMapper;
    }

    public L2IntentFieldServiceStatisticsMapper getL2IntentFieldMapper() {
        return l2IntentFieldMapper;
    }

    /**
     * Returns the L2 intent mapper that sits apart from l2IntentFieldMapper.
     */
    public L2IntentFieldServiceFastStatisticsMapper getL2IntentFieldFastStatMapper() {
        return l2IntentFieldFastStatMapper;
    }
}

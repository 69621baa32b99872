/*
 * Declares two statistics queries. One is keyed by group and applicationId and returns a
 * StatisticResult; the other covers a year-month range and returns a list of MonthStatistics.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.List;

public interface ServiceStatisticsResourceDelegate {
    StatisticResult statisticService(HttpContext context, String group, String applicationId) throws ServiceException;

    /**
     * currentTime is a boxed Long passed with four boxed Integer range bounds, and any of them may
     * be null.
     */
    List<MonthStatistics> statisticServiceByMonth(HttpContext context, Integer startYear, Integer startMonth, Integer endYear, Integer endMonth, Long currentTime) throws ServiceException;
}

/*
 * Declares statistics queries over services. One gives grouped results for a filter and a group-by
 * item, and one gives per-month results over a time range.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.List;

public interface ServiceStatisticsDao {

    StatisticResult statisticService(FilterParams filterModel, GroupByItemParam groupbyItem)
        throws ServiceException;

    /**
     * Takes the range as two long values plus a zone string, and returns one MonthStatistics entry
     * per element of the list.
     */
    List<MonthStatistics> statisticServiceByMonth(long startTime, long endTime, String zone)
        throws ServiceException;
}

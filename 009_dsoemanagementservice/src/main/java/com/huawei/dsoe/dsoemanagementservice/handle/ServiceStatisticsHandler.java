/*
 * Computes service counts: an overall statistic through the statistics DAO, and per-month counts
 * over a range of consecutive months. getQuantityByMonth first fills every month in the range with
 * zero. It then asks the DAO for counts between two epoch-second bounds shifted into the client's
 * time zone. Finally it copies any returned counts onto the matching "year/MM" entries.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceStatisticsDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 服务统计处理
 */
@Component
public class ServiceStatisticsHandler {
    private static final String PLUS_SIGN = "+";

    private static final String MINUS_SIGN = "-";

    private static final int MULTIPLE_ONE_THOUSAND = 1000;

    private static final int HOUR_SECONDS = 3600;

    private static final int MINUTE_SECONDS = 60;

    private static final int MONTH_COUNT = 12;
    
    private static final int NINE_NUMBER = 9;

    private static final int TIMEZONE_STR_LEN = 6;

    @Resource
    private ModelDao modelDao;

    @Resource
    private ServiceStatisticsDao serviceStatisticsDao;

    /**
     * When the model does not exist, no query is made and the result only carries a total quantity
     * of 0.
     */
    public StatisticResult statisticService(FilterParams filterParams, GroupByItemParam groupByItemParam) throws ServiceException {
        if (!modelDao.isExist()) {
            StatisticResult statisticResult = new StatisticResult();
            statisticResult.setTotalQuantity(0L);
            return statisticResult;
        }
        return getStatisticResult(filterParams, groupByItemParam);
    }

    public StatisticResult getStatisticResult(FilterParams filterParams, GroupByItemParam groupByItemParam) throws ServiceException {
        return serviceStatisticsDao.statisticService(filterParams, groupByItemParam);
    }

    /**
     * The range covers whole months, from the first of startMonth to the end of endMonth. A
     * different end year is counted as the next year, so start month 11 to end month 2 gives
     * 12+2-11+1 = 4 months.
     */
    public List<MonthStatistics> getQuantityByMonth(int startYear, int startMonth, int endYear, int endMonth, long timeZoneOffset)
            throws ServiceException {
        int monthCount = 0;
        if (startYear != endYear) {
            monthCount = MONTH_COUNT + endMonth - startMonth + 1;
        } else {
            monthCount = endMonth - startMonth + 1;
        }
        Calendar dateTime = Calendar.getInstance();
        // 开始时间
        dateTime.set(startYear, startMonth - 1, 1, 0, 0, 0);
        long startTime = dateTime.getTimeInMillis() / MULTIPLE_ONE_THOUSAND;
        List<MonthStatistics> resultList = new ArrayList<>(monthCount);
        // 初始值
        for (int i = 0; i < monthCount; i++) {
            MonthStatistics monthStatistics = new MonthStatistics();
            int month = dateTime.get(Calendar.MONTH) + 1;
            // Months below 10 get a leading zero, so month 3 becomes "03" and the label becomes
            // year + "/03"; this must match the month keys the DAO returns.
            String monthStr = month > NINE_NUMBER ? String.valueOf(month) : new StringBuilder("0").append(month).toString();
            monthStatistics.setMonth(dateTime.get(Calendar.YEAR) + "/" + monthStr);
            monthStatistics.setQuantity(0L);
            resultList.add(monthStatistics);
            dateTime.add(Calendar.MONTH, 1);
        }
        // 结束时间
        long endTime = dateTime.getTimeInMillis() / MULTIPLE_ONE_THOUSAND - 1;

        // 前端传过来的客户端时区与所在服务的时区的时间差
        long delta = TimeZone.getDefault().getRawOffset() - timeZoneOffset;
        startTime = startTime + delta / MULTIPLE_ONE_THOUSAND;
        endTime = endTime + delta / MULTIPLE_ONE_THOUSAND;
        List<MonthStatistics> dbList = serviceStatisticsDao.statisticServiceByMonth(startTime, endTime, getTimeZoneID(timeZoneOffset));
        // 处理统计结果
        doMonthStatisticsResult(resultList, dbList);
        return resultList;
    }

    /**
     * Months without a database row keep their zero. Rows whose month is outside the range are
     * ignored, and for duplicate months the last row wins.
     */
    private void doMonthStatisticsResult(List<MonthStatistics> resultList, List<MonthStatistics> dbList) {
        Map<String, Long> dbMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(dbList)) {
            for (MonthStatistics monthStatistics : dbList) {
                dbMap.put(monthStatistics.getMonth(), monthStatistics.getQuantity());
            }
        }
        for (MonthStatistics monthStatistics : resultList) {
            if (dbMap.containsKey(monthStatistics.getMonth())) {
                monthStatistics.setQuantity(dbMap.get(monthStatistics.getMonth()));
            }
        }
    }

    /**
     * Formats the offset as sign, hours, colon and minutes without zero padding. 28800000 gives
     * "+8:0", -19800000 gives "-5:30", and 0 gives "+0:0".
     */
    private String getTimeZoneID(long timeZoneOffset) {
        StringBuilder sb = new StringBuilder(TIMEZONE_STR_LEN);
        // Only a leading '-' in the decimal text marks a negative offset; zero and positive values
        // both get '+'.
        String flag = String.valueOf(timeZoneOffset).substring(0, 1);
        if (!MINUS_SIGN.equals(flag)) {
            flag = PLUS_SIGN;
        }
        sb.append(flag);
        long absOffset = Math.abs(timeZoneOffset) / MULTIPLE_ONE_THOUSAND;
        sb.append(String.valueOf(absOffset / HOUR_SECONDS)).append(':').append(String.valueOf((absOffset % HOUR_SECONDS) / MINUTE_SECONDS));
        return sb.toString();
    }
}

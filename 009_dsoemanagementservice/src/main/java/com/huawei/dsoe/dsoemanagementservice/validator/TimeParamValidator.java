/*
 * Validates a start and end year/month pair: years 0–9999 and months 1–12. The end may not precede
 * the start, and the range may cross at most one year boundary and must stay under twelve months.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

/**
 * 时间参数校验类
 */
public final class TimeParamValidator {

    /*年份最小值*/
    private static final int YEAR_MIN = 0;

    /*年份最大值*/
    private static final int YEAR_MAX = 9999;

    /*月份最小值*/
    private static final int MONTH_MIN = 1;

    /*月份最大值*/
    private static final int MONTH_MAX = 12;

    private TimeParamValidator() {
    }

    /**
     * Within one year, equal months pass. Across years the end month must be strictly below the
     * start month: start (Y, 3) to end (Y+1, 2) passes, but end (Y+1, 3) fails, as does any end
     * two or more years later.
     */
    public static void checkTimeParam(int startYear, int startMonth, int endYear, int endMonth)
        throws ServiceException {
        if (!checkYearAndMonth(startYear, startMonth) || !checkYearAndMonth(endYear, endMonth)) {
            throw new BadReqException(ExceptionErrorCode.TIME_PARAM_INVALID);
        }

        if (endYear > startYear) {
            if (endYear - startYear > 1 || endMonth >= startMonth) {
                throw new BadReqException(ExceptionErrorCode.TIME_PARAM_INVALID);
            }
        } else if (endYear == startYear) {
            if (endMonth < startMonth) {
                throw new BadReqException(ExceptionErrorCode.TIME_PARAM_INVALID);
            }
        } else {
            throw new BadReqException(ExceptionErrorCode.TIME_PARAM_INVALID);
        }
    }

    private static boolean checkYearAndMonth(int year, int month) {
        return year >= YEAR_MIN && year <= YEAR_MAX && month >= MONTH_MIN && month <= MONTH_MAX;
    }
}

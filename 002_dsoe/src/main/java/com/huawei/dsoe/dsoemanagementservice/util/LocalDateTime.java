/*
 * Fills a ServiceInfo's display fields with its create and update times, formatted for the
 * caller's HttpContext through TimeConverterUtil.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocalDateTime {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalDateTime.class);

    private LocalDateTime() {
    }

    /**
     * Calls localDateTimeServiceInfo and logs a ServiceException instead of throwing it. The same
     * object is returned either way, so after a failure the display fields may hold only the
     * create time, or neither.
     */
    public static ServiceInformation localDateTimeSerInfo(HttpContext context,
        ServiceInfo serviceInfo) {

        try {
            localDateTimeServiceInfo(context, serviceInfo);

        }
        catch (ServiceException e) {
            LOGGER.error("localDateTime failed");
        }
        return serviceInfo;

    }

    /**
     * Each time string is parsed to a long with an empty format argument, then formatted for the
     * context. The create display is written before the update time is read, so a failure in the
     * update half leaves the create display already set. A null serviceInfo throws
     * NullPointerException before anything is written.
     */
    public static void localDateTimeServiceInfo(HttpContext context, ServiceInfo serviceInfo)
        throws ServiceException {

        String serCreateTime = serviceInfo.getCreateTime();
        Long serCreateTimeLong = TimeConverterUtil.timeStrToLong(serCreateTime, "");
        String localSerCreateTime =
            TimeConverterUtil.getDateFormatByHttpContext(serCreateTimeLong, context);
        serviceInfo.setCreateTimeDisplay(localSerCreateTime);

        String serviceUpdateTime = serviceInfo.getUpdateTime();
        Long serviceUpdateTimeLong = TimeConverterUtil.timeStrToLong(serviceUpdateTime, "");
        String localSerUpdateTime =
            TimeConverterUtil.getDateFormatByHttpContext(serviceUpdateTimeLong, context);
        serviceInfo.setUpdateTimeDisplay(localSerUpdateTime);
    }

}

/*
 * Builds short context strings for log lines from message, task and implementation beans. Each
 * formatter returns null instead of throwing when its input, or the task info it needs, is null.
 */
package com.huawei.dsoe.fulfillment.common.log;

import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.TaskInfo;

import java.text.MessageFormat;
import java.util.Objects;

import org.slf4j.Logger;

public final class LogHelper {
    private LogHelper() {

    }

    public static String log(Message message) {
        if (Objects.isNull(message) || Objects.isNull(message.getTaskInfo())) {
            return null;
        }
        // The job type is reduced to its enum constant name, or to null, before formatting.
        String jobType;
        if( Objects.nonNull(message.getJobType())){
            jobType = message.getJobType().name();
        }else {
            jobType= null;
        }
       return logStr(message.getTaskInfo(),jobType);
    }

    public static String log(TaskInfo taskInfo) {
        return logStr(taskInfo, null);
    }

    public static String log(ImplInfo implInfo) {
        if (Objects.isNull(implInfo)) {
            return null;
        }

        // Both values are formatted as given; a null ID appears as "null".
        return MessageFormat.format("serviceID:{0}, implID:{1}",
                implInfo.getServiceID(), implInfo.getId());
    }


    private static String logStr(TaskInfo taskInfo, String jobType) {
        if (Objects.isNull(taskInfo)) {
            return null;
        }
        String serviceId = taskInfo.getServiceID();
        String requestID = taskInfo.getRequestID();
        String action;
        if( Objects.nonNull(taskInfo.getAction())){
            action = taskInfo.getAction().name();
        }else {
            action= null;
        }
        // MessageFormat renders null arguments as "null", e.g. "srid:svc1,req1,null,null" for a
        // task that has no action and no job type.
        return MessageFormat.format("srid:{0},{1},{2},{3}", serviceId, requestID, action, jobType);
    }

    /**
     * 空方法打印
     *
     * @param logger logger
     */
    public static void printEmptyMethod(Logger logger) {
        if (logger != null) {
            logger.info("nothing to do");
        }
    }
}

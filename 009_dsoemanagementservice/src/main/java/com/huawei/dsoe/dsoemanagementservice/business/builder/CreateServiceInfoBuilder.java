package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * createServiceInfoBuilder构造参数
 */
@Component
@Lazy
public class CreateServiceInfoBuilder
{
    /**
     * 初始化用的ActionParameter
     *
     * @param actionParameter 需要被修改的ActionParameter
     * @throws ServiceException 处理异常
     */
    public void initActionParameter(ActionParameter actionParameter) throws ServiceException
    {
        // 请求完成状态 FALSE:未完成，TRUE:已完成
        // 表示该请求还未完成
        actionParameter.getDataParameter().getCurrService().getRequestInfo()
            .setIsFinished(IsFinish.FALSE.getName());
        // 请求完成时间置为0，表示该请求还未完成
        actionParameter.getDataParameter().getCurrService().getRequestInfo()
            .setReqFiniTime(TimeConverterUtil.timeLongToStr(0L));
        // 请求进度赋值为起始进度
        actionParameter.getDataParameter().getCurrService().getRequestInfo()
            .setProgress(RequestProgressEnum.START_PROGRESS.getValue());
    }
}

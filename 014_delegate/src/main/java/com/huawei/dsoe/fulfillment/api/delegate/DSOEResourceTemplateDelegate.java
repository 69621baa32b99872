package com.huawei.dsoe.fulfillment.api.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Map;
import java.util.Set;

/**
 * 资源实例模板查询接口。
 */
public interface DSOEResourceTemplateDelegate {

    /**
     * 根据对象名获取通知模版
     * 
     * @param objectName 对象名
     * @return 通知模版
     * @throws ServiceException
     */
    Map<String, Object> getNotifyTemplate(String objectName) throws ServiceException;

    /**
     * 返回存在于背景信息里面的所有Topic列表
     * 
     * @return Topic列表
     * @throws ServiceException
     */
    Set<String> getTopicList() throws ServiceException;

    /**
     * 清理上下文。
     */
    void removeContext();

    /**
     * 判断更新标签是否为true，并将其重置为false
     * 
     * @return 重置前的更新标签
     */
    boolean checkAndResetUpdateFlag();

}

package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;

/**
 * @Description 白盒业务操作handler接口
 */
public interface IWhiteBoxHandler extends IHandler<BatchWhiteActionParameter> {

    /**
     * 生成白盒树
     * 
     * @param actionParameter BatchWhiteActionParameter
     * @throws ServiceException ServiceException
     */
    void separateTree(BatchWhiteActionParameter actionParameter) throws ServiceException;

    /**
     * 预处理检查等
     * 
     * @param actionParameter BatchWhiteActionParameter
     * @throws ServiceException ServiceException
     */
    void executePreMemberHook(BatchWhiteActionParameter actionParameter) throws ServiceException;

    /**
     * 锁定服务
     * 
     * @param actionParameter BatchWhiteActionParameter
     * @throws ServiceException ServiceException
     */
    void lockService(BatchWhiteActionParameter actionParameter) throws ServiceException;

    /**
     * 解锁服务
     * 
     * @param actionParameter BatchWhiteActionParameter
     */
    void unlockService(BatchWhiteActionParameter actionParameter);

    /**
     * Redeclared with the batch parameter type, so white-box handlers must implement it. The
     * updateModifierInRootService hook below takes a single WhiteActionParameter rather than the
     * batch, and by default does nothing.
     */
    @Override
    void commitDsoeContext(BatchWhiteActionParameter actionParameter) throws ServiceException;

    /**
     * 更新修改者
     * 
     * @param actionParameter WhiteActionParameter
     * @throws ServiceException ServiceException
     */
    default void updateModifierInRootService(WhiteActionParameter actionParameter) throws ServiceException {
    }
}

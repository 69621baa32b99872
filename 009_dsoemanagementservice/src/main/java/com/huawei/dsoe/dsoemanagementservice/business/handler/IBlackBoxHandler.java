/*
 * Binds the generic handler lifecycle to ActionParameter for black-box service operations. Each
 * step is redeclared with the same signature, so implementers work with the concrete parameter
 * type. Setup, the pre, post-service, post-request and post-operation hooks, the uncommitted and
 * committed database steps and the context commit stay abstract.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;

/**
 * @Description 黑盒业务操作handler接口
 */
public interface IBlackBoxHandler extends IHandler<ActionParameter> {

    @Override
    void initActionParameter(ActionParameter actionParameter) throws ServiceException;

    @Override
    void executePreHook(ActionParameter actionParameter) throws ServiceException;

    @Override
    void executePostServiceHook(ActionParameter actionParameter) throws ServiceException;

    @Override
    void executePostRequestHook(ActionParameter actionParameter) throws ServiceException;

    @Override
    void executePostOperation(ActionParameter actionParameter) throws ServiceException;

    /**
     * This is an empty default, like asyncExecutePostSuccess and executePostFail below, so an
     * implementer that needs no final cleanup or notice can leave out all three.
     */
    @Override
    default void executeFinally(ActionParameter actionParameter) {
    }

    @Override
    default void asyncExecutePostSuccess(ActionParameter actionParameter) throws ServiceException {
    }

    @Override
    default void executePostFail(ActionParameter actionParameter) {
    }

    @Override
    void unCommit(ActionParameter actionParameter) throws ServiceException;

    @Override
    void commit(ActionParameter actionParameter) throws ServiceException;

    @Override
    void commitDsoeContext(ActionParameter actionParameter) throws ServiceException;

}

package com.huawei.dsoe.fulfillment.common.script;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * Script脚本执行器接口
 */
public interface IScriptExecutor {
    /**
     * 执行资源包中脚本的指定方法
     * @param packageName 资源包名
     * @param classPath 脚本路径
     * @param methodName 方法名
     * @param params 方法参数
     * @return 方法执行结果
     * @throws ServiceException 执行失败
     */
    public Object execute(String packageName, String classPath, String methodName, Object... params)
            throws ServiceException;
}

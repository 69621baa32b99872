/*
 * Turns a ServiceException into the JSON text of a BaseExceptionMo, adapted with the OSS locale.
 * An exception that is already an AbstractBaseException is adapted as it is. Any other exception
 * is first wrapped in a DefaultBusinessBaseException that carries its id and exception arguments.
 */
package com.huawei.dsoe.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.DefaultBusinessBaseException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

public final class ExceptionTranslateHelper
{

    private ExceptionTranslateHelper()
    {
    }

    public static String formatException(ServiceException serviceException)
    {
        if ((Object) serviceException instanceof AbstractBaseException)
        {
            // 是逻辑异常，正常逻辑
            BaseExceptionMo baseExceptionMO = new BaseExceptionAdapter(serviceException, DefaultEnvUtil.getOssLocale())
                    .doAdapter();
            return JsonUtil.toJson(baseExceptionMO);
        } else
        {
            // 其他异常，包装为默认业务异常
            DefaultBusinessBaseException baseException = new DefaultBusinessBaseException();
            // The wrapper gets an empty operation and has internationalization turned off; only
            // the id and the arguments are copied from the original exception.
            baseException.setOperation("");
            baseException.setId(serviceException.getId());
            baseException.setNeedI18N(false);
            ExceptionArgs exceptionArgs = serviceException.getExceptionArgs();
            baseException.setExceptionArgs(exceptionArgs);
            BaseExceptionMo baseExceptionMO = new BaseExceptionAdapter(baseException, DefaultEnvUtil.getOssLocale())
                    .doAdapter();
            return JsonUtil.toJson(baseExceptionMO);
        }
    }
}

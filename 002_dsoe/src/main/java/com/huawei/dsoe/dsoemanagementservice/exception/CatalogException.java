package com.huawei.dsoe.dsoemanagementservice.exception;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;

/**
 * 服务目录异常类
 *
 */
public class CatalogException extends InnerServiceException {
    private static final long serialVersionUID = 770201051355362311L;

    /**
     * Every constructor sets HTTP status 530, except the one taking an explicit httpCode and the
     * no-arg one, which keeps the parent's default.
     */
    private static final int EXCEPTION_ERROR_CODE = 530;

    /**
     * 构造函数
     */
    public CatalogException() {
        super();
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误码，一般为项目名.操作名.错误码的方式构成
     * @param descArgs 中英文描述参数
     * @param reasonArgs 中、英文原因参数
     * @param detailArgs 错误详情参数
     * @param adviceArgs 中英文建议参数
     */
    public CatalogException(String errorCode, String[] descArgs, String[] reasonArgs, String[] detailArgs,
        String[] adviceArgs) {
        super(errorCode, descArgs, reasonArgs, detailArgs, adviceArgs);
        setHttpCode(EXCEPTION_ERROR_CODE);
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误码，一般为项目名.操作名.错误码的方式构成
     * @param detailArgs 错误详情参数
     */
    public CatalogException(String errorCode, String... detailArgs) {
        // Only detail args are carried. Description, reason and advice args are passed as null.
        super(errorCode, null, null, detailArgs, null);
        setHttpCode(EXCEPTION_ERROR_CODE);
    }

    /**
     * 构造函数
     *
     * @param errorCode 错误码
     * @param httpCode HTTP错误码
     * @param detailArgs 错误详情
     */
    public CatalogException(String errorCode, int httpCode, String... detailArgs) {
        // The caller's httpCode replaces the 530 default.
        super(errorCode, null, null, detailArgs, null);
        setHttpCode(httpCode);
    }

    /**
     * 构造函数，可以把根因异常传递到上层
     *
     * @param errorCode 错误码，一般为项目名.操作名.错误码的方式构成
     * @param rootCause 根因异常
     */
    public CatalogException(String errorCode, ServiceException rootCause) {
        super(errorCode, rootCause);
        setHttpCode(EXCEPTION_ERROR_CODE);
    }
}

/*
 * Runs a lambda and turns any non-ServiceException failure into an InnerServiceException carrying
 * the database error code. ServiceException subtypes pass through untouched, so business errors
 * raised inside the lambda keep their own codes and arguments.
 */
package com.huawei.dsoe.cbb.exception;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Exceptions {
    private static final Logger logger = LoggerFactory.getLogger(Exceptions.class);

    private Exceptions() {
    }

    /**
     * 执行无返回值的操作，执行中的异常转为service exception
     *
     * @param functionRetVoid 待执行的操作
     * @throws ServiceException 新老机制service exception
     */
    public static void as(FunctionRetVoid functionRetVoid)
            throws ServiceException {
        // A null callback is treated as a no-op rather than an error.
        if (null == functionRetVoid) {
            return;
        }
        try {
            functionRetVoid.apply();
        } catch (ServiceException exception) {
            throw exception;
        } catch (Exception exception) {
            throw rePackageException(exception);
        }
    }

    /**
     * 针对数据库操作，推荐使用lambda表达式，运行时异常转用为新老机制service exception
     *
     * @param functionRetT 定义的实际数据库操作
     * @param <T> 函数泛型
     * @return 函数执行结果
     * @throws ServiceException 新老机制service exception
     */
    public static <T> T of(FunctionRetT<T> functionRetT) throws ServiceException {
        // A null callback yields null, which the caller cannot tell apart from a null result.
        if (null == functionRetT) {
            return null;
        }
        try {
            return functionRetT.apply();
        } catch (ServiceException exception) {
            throw exception;
        } catch (Exception exception) {
            throw rePackageException(exception);
        }
    }

    /**
     * The original exception is only logged. The returned exception carries the fixed code and the
     * text "DataBase Exception", not the cause, and defaults to HTTP 500. The trace info is
     * recovered before logging, so it is in place when the error is written.
     */
    private static InnerServiceException rePackageException(Exception exception) {
        ThreadContextTransfer.recoverLocalTraceInfo();
        logger.error("Database occurs exception.", exception);
        return new InnerServiceException(ExceptionErrorCode.OPERATE_DB_FAILED, "DataBase Exception");
    }
}

package com.huawei.dsoe.cbb.exception;

@FunctionalInterface
public interface FunctionRetT<T> {
    /**
     * 数据库操作运行时异常可以不处理
     * @return 数据库操作返回值
     * @throws Exception 异常
     */
    T apply() throws Exception;
}

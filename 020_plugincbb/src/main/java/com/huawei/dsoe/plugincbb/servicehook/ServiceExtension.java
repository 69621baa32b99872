package com.huawei.dsoe.plugincbb.servicehook;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * 服务动作扩展点，方法“processQuery”、“processQueryClear”、“processBatchQuery”、“processBatchQueryClear”、“processPatch”、“processPut”、“processReport”
 * 是不同服务动作的后置回调方法，返回处理后的服务数据。
 */
public interface ServiceExtension {
    /**
     * 针对处理非批量的Get请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param result 调用链执行后的结果
     * @param type   Result的类名
     * @param <T>    调用链执行后返回的VO
     * @return 处理后返回的新的Result
     */
    <T> T processQuery(T result, Class<T> type) throws ServiceException;

    /**
     * 针对处理非批量的QueryClear请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param result 调用链执行后的结果
     * @param type   Result的类名
     * @param <T>    调用链执行后返回的VO
     * @return 处理后返回的新的Result
     */
    <T> T processQueryClear(T result, Class<T> type) throws ServiceException;

    /**
     * 针对处理批量的Get请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param result 调用链执行后的结果
     * @param type   Result的引用类型
     * @param <T>    调用链执行后返回的VO的引用类型
     * @return 处理后返回的新的Result
     */
    <T> T processBatchQuery(T result, TypeReference<T> type) throws ServiceException;

    /**
     * 针对处理批量的QueryClear请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param result 调用链执行后的结果
     * @param type   Result的引用类型
     * @param <T>    调用链执行后返回的VO的引用类型
     * @return 处理后返回的新的Result
     */
    <T> T processBatchQueryClear(T result, TypeReference<T> type) throws ServiceException;

    /**
     * 针对处理非批量的Patch请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param target 调用链执行后的结果
     * @param result 调用链执行后返回的VO
     * @param type   VO类型
     * @param <T>    VO类型
     * @return 处理后返回的新的Result
     */
    <T> T processPatch(T target, T result, Class<T> type) throws ServiceException;

    /**
     * 针对处理非批量的Patch请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param target 调用链执行后的结果
     * @param result 调用链执行后返回的VO
     * @param type   VO类型
     * @param <T>    VO类型
     * @return 处理后返回的新的Result
     */
    <T> T processPatch(T target, T result, TypeReference<T> type) throws ServiceException;

    /**
     * 针对处理非批量的Put请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param target 调用链执行后的结果
     * @param result 调用链执行后返回的VO
     * @param type   VO类型
     * @param <T>    VO类型
     * @return 处理后返回的新的Result
     */
    <T> T processPut(T target, T result, Class<T> type) throws ServiceException;

    /**
     * 针对处理非批量的Put请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param target 调用链执行后的结果
     * @param result 调用链执行后返回的VO
     * @param type   VO类型
     * @param <T>    VO类型
     * @return 处理后返回的新的Result
     */
    <T> T processPut(T target, T result, TypeReference<T> type) throws ServiceException;

    /**
     * 针对处理非批量的Report请求，在API完成处理后返回结果前，对执行结果做各种处理。
     *
     * @param result 调用链执行后的结果
     * @param type   Result的引用类型
     * @param <T>    调用链执行后返回的VO
     * @return 处理后返回的新的Result
     */
    <T> T processReport(T result, TypeReference<T> type) throws ServiceException;
}

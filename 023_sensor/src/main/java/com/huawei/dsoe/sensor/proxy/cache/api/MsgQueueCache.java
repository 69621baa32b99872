package com.huawei.dsoe.sensor.proxy.cache.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;

import java.util.List;

/**
 * 缓存消息队列
 */
public interface MsgQueueCache<K, V> {

    /**
     * HTTP status 429 Too Many Requests, carried by the capacity error below.
     */
    int TOO_MANY_REQUESTS = 429;

    /**
     * 从消息队列获取消息，一读一删
     * 
     * @param key
     *          消息队列key
     * @param clazz
     *          消息类型
     * @param size
     *          获取消息数
     * @return 指定类型的消息列表
     */
    <R> List<R> poll(K key, Class<R> clazz, long size);

    /**
     * 从消息队列读消息，可循环读
     * 
     * @param key
     *          消息队列key
     * @param clazz
     *          消息类型
     * @param size
     *          获取消息数
     * @return 指定类型的消息列表
     */
    <R> List<R> get(K key, Class<R> clazz, long size);

    /**
     * 向消息队列写消息
     * 
     * @param key
     *          消息队列key
     * @param messages
     *          消息数据
     * @return 返回成功写入的数据量
     */
    long put(K key, List<V> messages);

    /**
     * 删除消息队列中的消息
     * 
     * @param key
     *          消息队列key
     * @param messages
     *          消息数据
     * @return 返回成功删除的数据量
     */
    long remove(K key, List<V> messages);

    /**
     * 清除key对应的消息队列中的数据
     * 
     * @param key
     *          消息队列key
     * @return 是否清除成功
     */
    boolean clear(K key);

    /**
     * 获取key对应消息队列中的数据量
     * 
     * @param key
     *          消息队列key
     * @return 数据量
     */
    long size(K key);

    /**
     * Shared by every implementation. It throws once size(key) reaches 30000, so at 29999 the next
     * put is still allowed. The limit is also passed as the message argument. An implementation
     * whose size returns 0 on failure never trips it.
     */
    default void checkCapacityExceeded(K key) throws ServiceException {
        if (size(key) >= 30000L) {
            throw new InnerServiceException("closedloop.sensor.capacity.exceeded", TOO_MANY_REQUESTS,
                    new String[] {String.valueOf(30000L)});
        }
    }
}

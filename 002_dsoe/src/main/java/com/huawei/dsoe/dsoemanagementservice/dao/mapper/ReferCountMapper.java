package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 引用计数表hw_tm_refer_count操作mapper
 */
public interface ReferCountMapper {
    /**
     * 更新引用计数表
     *
     * @param resourceId 资源全局ID
     * @param nickname 条目别名
     * @param primaryKey 条目主键
     * @param oldRefCount 引用计数的旧值
     * @param newRefCount 引用计数的新值
     * @return 受影响的行数, 如果 未影响到任何行则表示并发下的提交失败
     */
    int updateRefCount(@Param("uuid") byte[] resourceId, @Param("nickname") String nickname,
        @Param("primaryKey") Object primaryKey, @Param("oldCount") long oldRefCount,
        @Param("newCount") long newRefCount);

    /**
     * 增加引用计数表条目的引用计数
     *
     * @param resourceId 资源全局ID
     * @param nickname 条目别名
     * @param primaryKey 条目主键
     * @return 受影响的行数
     */
    int incRefCount(@Param("uuid") byte[] resourceId, @Param("nickname") String nickname,
        @Param("primaryKey") Object primaryKey);

    /**
     * 减少引用计数表条目的引用计数
     *
     * @param resourceId 资源全局ID
     * @param nickname 条目别名
     * @param primaryKey 条目主键
     * @return 受影响的行数
     */
    int decRefCount(@Param("uuid") byte[] resourceId, @Param("nickname") String nickname,
        @Param("primaryKey") Object primaryKey);

    /**
     * 根据条目ID查询出引用计数返回
     *
     * @param resourceId 资源全局ID
     * @param nickname 条目别名
     * @param primaryKey 条目主键
     * @return 如果可找到对应的条目, 则返回引用计数值, 否则返回null
     */
    Long readReferCount(@Param("uuid") byte[] resourceId, @Param("nickname") String nickname,
        @Param("primaryKey") Object primaryKey);
}

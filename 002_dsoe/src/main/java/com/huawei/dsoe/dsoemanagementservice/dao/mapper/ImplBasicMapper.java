package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplBasicPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplPackageVersionPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Boxed returns such as Byte querySaveModeById and Long queryMaxIncImplID can be null when no row
 * matches. Callers must check for null before unboxing or adding one.
 */
public interface ImplBasicMapper {
    void insert(List<ImplBasicPo> implBasicPos);

    void delete(List<byte[]> Id);

    void updateDraftingImpl(@Param("po") ImplBasicPo implBasicPo);

    /**
     * 根据ID查询对应的方案基础信息
     * @param ids uuid集合
     * @param withDraft 是否包含草稿
     * @return 方案基础信息
     */
    List<ImplBasicPo> queryByIds(@Param("list") List<byte[]> ids,
                                 @Param("withDraft") boolean withDraft,
                                 @Param("withWorkPlan") boolean withWorkPlan);

    /**
     * 根据方案ID查询方案Po
     * @param id 方案id
     */
    ImplBasicPo queryWorkPlanById(@Param("id") byte[] id);

    /**
     * 根据方案ID查询方案保存类型
     *
     * @param id 方案Id
     * @return po
     */
    Byte querySaveModeById(@Param("id") byte[] id);

    /**
     * Batch form of querySaveModeById. It returns whole ImplBasicPo objects, one per matching id.
     */
    List<ImplBasicPo> querySaveModeByIds(@Param("list") List<byte[]> ids);

    /**
     * 查询售前方案自增ID的最大值
     * @param serviceId  服务订单ID
     * @return ID最大值
     */
    Long queryMaxIncImplID(@Param("serviceId") byte[] serviceId);

    /**
     * 根据主键查询方案ID
     *
     * @param id id
     * @return 方案ID
     */
    String queryIdById(@Param("id") byte[] id);

    /**
     * 查询方案PackageVersion列表
     *
     * @param ids id列表
     * @return 列表
     */
    List<ImplPackageVersionPo> queryPackageVersion(@Param("list") List<byte[]> ids);
}

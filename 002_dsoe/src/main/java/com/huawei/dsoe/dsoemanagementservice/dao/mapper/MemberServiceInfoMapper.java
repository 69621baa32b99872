package com.huawei.dsoe.dsoemanagementservice.dao.mapper;

import com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition.UnFinishTransitionServicePO;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleFilterParamsPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 成员服务订单Mapper
 */
public interface MemberServiceInfoMapper {

    /**
     * 批量创建成员服务
     *
     * @param serviceInfoPos  成员服务对象List
     * @param type            表类型
     */
    void insert(@Param("list") List<ServiceInfoPo> serviceInfoPos, @Param("type") String type);

    /**
     * 通过成员服务ID批量删除
     *
     * @param subServiceIds 成员服务ID
     * @param type          表类型
     */
    void delete(@Param("list") List<byte[]> subServiceIds, @Param("type") String type);

    /**
     * 更新单个成员服务
     *
     * @param memberServiceInfoPo 成员服务对象
     * @param type                表类型
     */
    void update(@Param("po") ServiceInfoPo memberServiceInfoPo, @Param("type") String type);

    /**
     * 根据ID查询成员服务对象
     *
     * @param subServiceIds 成员服务IDsList
     * @param type         表类型
     * @return 成员服务对象列表
     */
    List<ServiceInfoPo> queryByIds(@Param("list") List<byte[]> subServiceIds, @Param("type") String type);

    /**
     * 查询业务流程下的所有成员服务
     *
     * @param rootServiceId 服务ID
     * @param type         表类型
     * @return 成员服务列表
     */
    List<ServiceInfoPo> queryByRootServiceID(@Param("id") byte[] rootServiceId, @Param("type") String type);

    /**
     * 根据子服务ID查询
     *
     * @param id
     * @param type
     * @return
     */
    ServiceInfoPo queryById(@Param("id") byte[] id, @Param("type") String type);

    /**
     * 根据rootServiceID删除成员服务
     *
     * @param rootServiceId 服务ID
     * @param type         表类型
     */
    void deleteByRootServiceID(@Param("list") List<byte[]> rootServiceId, @Param("type") String type);

    /**
     * 成员服务延迟发布数据变更
     *
     * @param unFinishTransitionServicePO 未完成成员服务对象
     */
    void updateUnFinishTransitionData(UnFinishTransitionServicePO unFinishTransitionServicePO);

    /**
     * 成员id互查
     *
     * @param rootServiceId 服务id
     * @param nickName      成员名称
     * @param keyWord       成员id
     * @param type         表类型
     * @return 成员id列表
     */
    List<Byte[]> queryMemberByKey(@Param("parentId") byte[] rootServiceId, @Param("nickname") String nickName, @Param("primaryKey") Object keyWord,
                                  @Param("type") String type);

    /**
     * 根据子服务uuid查询其服务名
     * @param id 子服务uuid
     * @param tablePrefix
     * @return 子服务名
     */
    String queryNameById(@Param("uuid") byte[] id, @Param("type") String tablePrefix);

    /**
     * 从成员服务表中查询服务
     * @param uuidBytes 服务主键
     * @param filterParams
     * @param tablePrefix
     * @return
     */
    List<ServiceInfoPo> queryTotalServices(@Param("id") byte[] uuidBytes, @Param("filter") SimpleFilterParamsPo filterParams, @Param("type") String tablePrefix);

    /**
     * 从成员服务表中查询服务
     * @param uuidBytes 服务主键
     * @param tablePrefix
     * @return
     */
    Long queryTotalServicesCount(@Param("id") byte[] uuidBytes, @Param("type") String tablePrefix);

    /**
     * 根据根业务id和表类型分页查询对应的服务uuid
     * @param rootServiceId 根业务id
     * @param type 表类型
     * @param limit 查询数量
     * @param offset 偏移量
     * @return 服务uuid列表
     */
    List<byte[]> queryByRootIdAndType(@Param("id")byte[] rootServiceId, @Param("type") String type,
                                      @Param("limit") int limit, @Param("offset") long offset);

    /**
     * 查询需要升级到数据库的业务数
     * @param serviceId 服务ID
     * @param serviceVersion 服务版本
     * @param type 表 前缀
     */
    long countNeedToDbUpgradeServices(@Param("serviceType") String serviceId,
                                      @Param("serviceTypeVersion") String serviceVersion, @Param("type") String type);

    /**
     * 查询需要升级到数据库的业务列表
     * @param serviceId 服务ID
     * @param serviceVersion 服务版本
     * @param type 表 前缀
     */
    List<ServiceInfoPo> queryNeedToDbUpgradeServiceIds(@Param("serviceType") String serviceId,
                                                       @Param("serviceTypeVersion") String serviceVersion, @Param("limit") int limit,
                                                       @Param("offset") int offset, @Param("type") String type);

    /**
     * 查询业务流程下面的所有子服务 不包含自身
     *
     * @param parentId 父ID
     * @param type     表类型
     * @return 返回该父id下的子服务
     */
    List<ServiceInfoPo> queryAllChildServicesByParentId(@Param("parentId") byte[] parentId, @Param("type") String type);
}

package com.huawei.dsoe.dsoemanagementservice.dao;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ImplStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.NodeSaveModeEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplPackageVersionMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mode.ImplInfoQueryMode;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

/**
 * 实例数据数据表操作
 *
 */
public interface ImplDao {

    /**
     * Added in bulk
     * 注意：历史订单同步需使用本接口，而非使用insertOrUpdateMos方法
     *
     * @param implInfos 服务实例定义数据列表
     * @throws ServiceException
     */
    void addMos(List<ImplInfo> implInfos) throws ServiceException;

    /**
     * Added in bulk(规划仿真专用)
     *
     * @param implInfos     服务实例定义数据列表
     * @param onWorkPlanSaveState 规划保存接口 0: 直接保存 1:提交工作流 2:审批通过
     * @throws ServiceException
     */
    void addMos(List<ImplInfo> implInfos, ImplStateEnum onWorkPlanSaveState) throws ServiceException;

    /**
     * Update in batches(仅用于更新历史或者规划回退)
     *
     * @param implInfos           服务实例定义数据列表
     * @param onWorkPlanSaveState  规划保存接口 0: 直接保存 1:提交工作流 2:审批通过
     * @throws ServiceException
     */
    void updateMos(List<ImplInfo> implInfos, ImplStateEnum onWorkPlanSaveState) throws ServiceException;

    /**
     * 更新服务实例
     *
     * @param implInfos 服务实例定义数据列表
     * @return
     * @throws ServiceException
     */
    boolean updateMos(boolean isPartialUpdate, List<ImplInfo> implInfos) throws ServiceException;

    /**
     * 添加一个服务实例
     *
     * @param implInfo 服务实例定义数据
     * @throws ServiceException
     */
    void addMo(ImplInfo implInfo) throws ServiceException;

    /**
     * 删除一个服务实例
     *
     * @param implInfo  服务实例数据
     * @return
     * @throws ServiceException
     */
    boolean delMo(ImplInfo implInfo) throws ServiceException;

    /**
     * Delete in batches
     *
     * @param implInfos 服务实例定义数据列表
     * @throws ServiceException
     */
    void delMos(List<ImplInfo> implInfos) throws ServiceException;

    /**
     * Based on the implementation of the id deletion
     *
     * @param implId 实例id
     * @return
     * @throws ServiceException
     */
    boolean delMoById(String implId) throws ServiceException;

    /**
     * 按ids列表删除Serviceinstance
     *
     * @param ids
     * @return
     * @throws ServiceException
     */
    boolean delMoByIds(List<byte[]> ids) throws ServiceException;

    /**
     * 更新基于ID拿到的数据库信息
     *
     * @param implInfoUpdated 待更新的服务实例元数据
     * @return
     * @throws ServiceException
     */
    boolean updateMo(ImplInfo implInfoUpdated) throws ServiceException;

    /**
     * Single-instance counterpart of updateMos(boolean, List). The flag chooses between a partial
     * and a full update of the given instance. The one-argument updateMo has no such flag, so
     * callers that need partial updates must use this overload. The returned boolean reports the
     * outcome in the same way as the other update and delete methods of this interface.
     */
    boolean updateMo(boolean isPartitalsUpdate, ImplInfo implInfoUpdated) throws ServiceException;

    /**
     * 查询Inst是否存在
     *
     * @param id
     * @return
     * @throws ServiceException
     */
    boolean isExisted(String id) throws ServiceException;

    /**
     * get Service implementation Data
     *
     * @param id The ID of the service instance to query for
     * @return query results, ServiceInfo
     * @throws ServiceException Service layer exceptions
     */
    ImplInfo getMoById(String id) throws ServiceException;

    /**
     * 查询指定implids
     *
     * @param id
     * @param queryMode
     * @return
     * @throws ServiceException
     */
    ImplInfo getMoById(String id, ImplInfoQueryMode queryMode) throws ServiceException;

    /**
     * 根据Inst Id集合批量查询
     *
     * @param implIds
     * @return
     * @throws ServiceException
     */

    List<ImplInfo> getMoByIds(List<String> implIds) throws ServiceException;

    /**
     * 根据Inst Id集合批量查询
     *
     * @param implIds Inst Id集合
     * @param queryMode 查询方式
     * @return 查询到的implinfo信息
     * @throws ServiceException
     */
    List<ImplInfo> getMoByIds(List<String> implIds, ImplInfoQueryMode queryMode) throws ServiceException;

    /**
     * Through the implementation of the workplanexception information
     *
     * @param implId
     * @return
     * @throws ServiceException
     */
    JsonNode getWorkPlanById(String implId) throws ServiceException;

    /**
     * 将implids在所有impl表中的数据都置history 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToHistory(List<byte[]> implIds) throws ServiceException;

    /**
     * 将implids在所有impl表中的数据都置current 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToCurrent(List<byte[]> implIds) throws ServiceException;

    /**
     * 将implids在所有impl表中的数据都置noIndexHistory 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToNoIndexHistory(List<byte[]> implIds) throws ServiceException;

    /**
     * deploy阶段, 实例的存储方式为是否开启压缩存储
     *
     * @param implId
     * @return
     * @throws ServiceException
     */
    NodeSaveModeEnum querySaveModeById(byte[] implId) throws ServiceException;

    /**
     * 查询超过自动清理规定天数的数据的implId
     *
     * @return
     * @throws ServiceException
     */
    List<byte[]> queryImplIdsToDeleteIndex() throws ServiceException;

    /**
     * 查询超过留存上限数量和可删除数量交集的数据importId
     *
     * @param serviceId
     * @param implId
     * @return
     * @throws ServiceException
     */
    List<byte[]> queryResidualImpl(byte[] serviceId, byte[] implId) throws ServiceException;

    /**
     * 查询服务下最大的递增实例id
     *
     * @param serviceId
     * @return
     * @throws ServiceException
     */
    Long queryMaxIncImplID(String serviceId) throws ServiceException;

    /**
     * 根据多个实例id 批量查询每个实例的所用到的包和版本信息
     *
     * @param ImplIdLits
     * @return
     * @throws ServiceException
     */
    List<ImplPackageVersionMO> queryPackageVersionList(List<byte[]> ImplIdLits) throws ServiceException;

    /**
     * 更新paasLibVersion字段
     * @param implInfo
     */
    void updateImplInfo(ImplInfo implInfo, List<String> paasVersionList) throws ServiceException;
}

package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;

import java.util.List;

/**
 * 压平表访问对象
 *
 */
public interface ImplSpecialIndexDao {
    /**
     * 创建实例的压平表
     *
     * @param fields
     * @param intentId
     * @throws ServiceException
     */
    void create(List<SpecialIndexField> fields, String intentId) throws ServiceException;

    /**
     * 创建意图的压平表
     *
     * @param intentId
     * @throws ServiceException
     */
    void createBaseTable(String intentId) throws ServiceException;

    /**
     * 判断字段是否存在
     *
     * @param intentId
     * @param intentType
     * @return
     * @throws ServiceException
     */
    boolean isFieldExist(String intentId, String intentType) throws ServiceException;

    /**
     * 增加字段
     *
     * @param field
     * @param intentId
     * @throws ServiceException
     */
    void addField(SpecialIndexField field, String intentId) throws ServiceException;

    /**
     * 插入一条实例索引数据,进行实例创建调用
     *
     * @param implSpecialIndexMOs
     * @param intentId
     * @param value
     * @throws ServiceException
     */
    void insert(List<ImplSpecialIndexMO> implSpecialIndexMOs, String intentId, byte value) throws ServiceException;

    /**
     * 更新实例索引
     *
     * @param implSpecialIndexMO
     * @param intentId
     * @throws ServiceException
     */
    void update(List<ImplSpecialIndexMO> implSpecialIndexMO, String intentId) throws ServiceException;

    /**
     * 单个属性的更新
     *
     * @param index
     * @param intentId
     * @throws ServiceException
     */
    void singleUpdate(ImplSpecialIndexMO index, String intentId) throws ServiceException;

    /**
     * 根据实例id删除实例的特殊索引
     *
     * @param implId
     * @throws ServiceException
     */
    void delete(byte[] implId) throws ServiceException;

    /**
     * Batch form of delete(byte[]), removing the special index rows for every instance id in the
     * list. Ids are raw bytes rather than strings, as in the other id-list methods of this
     * interface, so string ids must be converted before the call.
     */
    void delete(List<byte[]> implId) throws ServiceException;

    /**
     * 根据节点uniqueid的列表和implid列表进行node记录的删除
     *
     * @param removeUniqueIds
     * @param implIds
     * @throws ServiceException
     */
    void deleteByNodeUniqueIds(List<String> removeUniqueIds, List<String> implIds) throws ServiceException;

    /**
     * 将implids在所有table表中的数据都置history 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToHistory(List<byte[]> implIds) throws ServiceException;

    /**
     * 将implids在所有table表中的数据都置current 标记
     *
     * @param implIds
     * @throws ServiceException
     */
    void updateToCurrent(List<byte[]> implIds) throws ServiceException;

    /**
     * 更新该意图下的符合index_name的字段为指定模式index_mode
     *
     * @param intentId intentId
     * @param fieldName
     * @param indexMode
     * @throws ServiceException
     */
    void updateIntentIndexByTable(String intentId, String fieldName, String indexMode) throws ServiceException;

    /**
     * 更新该意图下的所有字段为指定模式
     * @param intentId
     * @throws ServiceException
     */
    void updateAllIntentIndex(String intentId) throws ServiceException;


}

package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;

import java.util.List;

/**
 * @Description 数据表操作,增删改查
 */
public interface ImplFulfillNodeIndexDao {
    /**
     * 添加更新implfulfillnodesindex表的数据
     *
     * @param indexes List<ImplParts>
     * @throws ServiceException Service layer exceptions
     */

    void addMosToDB(List<ImplParts> indexes, byte value) throws ServiceException;

    /**
     * 添加的Index索引数据
     *
     * @param isFirstTime 是否是第一次添加
     * @param index       ImplParts
     * @throws ServiceException Service layer exceptions
     */
    void addMo(boolean isFirstTime, ImplParts index, byte value) throws ServiceException;

    /**
     * 删除implfulfillnodesindex表的数据
     *
     * @param implId Inst Id
     * @throws ServiceException Service layer exceptions
     */
    void delete(byte[] implId) throws ServiceException;

    /**
     * 批量删除implfulfillnodesindex表的数据
     *
     * @param implIds
     * @throws ServiceException Service layer exceptions
     */
    void delete(List<byte[]> implIds) throws ServiceException;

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
}

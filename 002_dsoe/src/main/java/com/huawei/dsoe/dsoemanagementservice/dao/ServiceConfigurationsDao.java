/*
 * Declares storage of configuration records looked up by an id and a version string. It covers
 * batch insert, update, delete, single lookup, and paged filter queries with a matching count. It
 * extends ConfigDao, and its default query method builds a map view of one record on top of
 * queryOneConfig.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.eca.handle.auto.ConfigDao;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public interface ServiceConfigurationsDao extends ConfigDao {

    void insert(List<ConfigInfo> configList) throws ServiceException;

    void update(ConfigInfo config) throws ServiceException;

    /**
     * 删除策略
     *
     * @param id id
     * @param ver ver
     * @return ConfigInfo
     * @throws ServiceException ServiceException
     */
    ConfigInfo delete(String id, String ver) throws ServiceException;

    ConfigInfo queryOneConfig(String id, String ver) throws ServiceException;

    /**
     * countByFilter takes the same filter items, so a caller can pair its total with this page
     * query to work out how many pages exist.
     */
    List<ConfigInfo> queryByFilter(int pageIndex, int pageSize, List<ModelFilterItemPo> filterItems)
        throws ServiceException;

    long countByFilter(List<ModelFilterItemPo> filterItems) throws ServiceException;

    /**
     * 根据系统id，服务名称查询策略
     *
     * @param serviceID 服务id
     * @param name 服务名称
     * @return 策略信息，不存在时返回null
     * @throws ServiceException ServiceException
     */
    default Map<String, Object> query(String serviceID, String name) throws ServiceException {
        // Returns null for a null or empty id or name before touching storage, so queryOneConfig
        // is never reached with blank keys.
        if (StringUtils.isEmpty(serviceID) || StringUtils.isEmpty(name)) {
            return null;
        }
        // The service id and name are passed as queryOneConfig's id and version arguments, and a
        // missing record also yields null.
        ConfigInfo configInfo = queryOneConfig(serviceID, name);
        if (configInfo == null) {
            return null;
        }
        // Builds the map by serializing the record with JsonUtil.toJsonWithNull and parsing that
        // JSON back into a String-to-Object map.
        return JsonUtil.fromJsonMap(JsonUtil.toJsonWithNull(configInfo), String.class, Object.class);
    }
}

/*
 * Stores and reads configuration entries through ServiceConfigurationsMapper. It converts between
 * the ConfigInfo model and the ConfigInfoPo row with a JSON round trip in moToPo and poToMo. Each
 * write stamps a create or update time in milliseconds and runs in a transaction that rolls back
 * on any exception. Reads clamp the paging values and map each row back to the model. delete loads
 * the entry first so that it can return what it removed.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceConfigurationsDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceConfigurationsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ConfigInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class ServiceConfigurationsDaoImpl extends AbstractDao implements ServiceConfigurationsDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceConfigurationsDaoImpl.class);

    /**
     * Page size that queryByFilter uses when the caller passes a zero or negative limit.
     */
    private static final int DEFAULT_LIMIT = 10;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ConfigInfo> configInfos) throws ServiceException {
        // Returns quietly when nonEmptyList reports the list unusable, so the mapper is never
        // called with an empty batch.
        if (!nonEmptyList(configInfos, "insert")) {
            return;
        }

        // Drops null entries and any entry that moToPo cannot turn into a row; each kept row gets
        // its creation time from System.currentTimeMillis as it is mapped.
        List<ConfigInfoPo> infoPos = configInfos.stream().map(mo -> {
            ConfigInfoPo po = moToPo(mo);
            if (Objects.isNull(po)) {
                return null;
            }
            po.setCreateTime(System.currentTimeMillis());
            return po;
        }).filter(Objects::nonNull).collect(Collectors.toList());
        // If every entry was dropped, the error is logged and no insert is issued.
        if (CollectionUtils.isEmpty(infoPos)) {
            LOGGER.error("Insert configuration error, para is null!");
            return;
        }
        Exceptions.as(() -> getMapper().insert(infoPos));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(ConfigInfo configInfo) throws ServiceException {
        if (!nonEmpty(configInfo, "update")) {
            return;
        }
        ConfigInfoPo po = moToPo(configInfo);
        if (Objects.isNull(po)) {
            return;
        }

        // Only the update time is stamped; the create time is whatever the JSON copy of the model
        // carried.
        po.setUpdateTime(System.currentTimeMillis());
        Exceptions.as(() -> getMapper().update(po));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ConfigInfo delete(String domain, String name) throws ServiceException {
        if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(name)) {
            LOGGER.error("Delete parameter is empty, domain:{}, name:{}.", domain, name);
            return null;
        }

        // Reads the entry before deleting it, inside the same transaction, so the caller receives
        // the removed config; when the entry is absent nothing is deleted and null is returned.
        ConfigInfo config = queryOneConfig(domain, name);
        if (Objects.isNull(config)) {
            LOGGER.error("Delete config is not exist, domain:{}, name:{}.", domain, name);
        } else {
            Exceptions.as(() -> getMapper().delete(domain, name));
        }
        return config;
    }

    @Override
    public ConfigInfo queryOneConfig(String domain, String name) throws ServiceException {
        // A missing row gives a null PO, which poToMo turns into a null result.
        ConfigInfoPo po = Exceptions.of(() -> getMapper().queryOneConfig(domain, name));
        return poToMo(po);
    }

    @Override
    public List<ConfigInfo> queryByFilter(int limit, int offset, List<ModelFilterItemPo> filters) throws ServiceException {
        // Clamps the paging input: limit 0 and offset -5 become page size 10 and offset 0, while
        // limit 25 and offset 40 pass through unchanged.
        int pageSize = limit <= 0 ? DEFAULT_LIMIT : limit;
        int pageIndex = Math.max(offset, 0);
        List<ConfigInfoPo> pos = Exceptions.of(() -> getMapper().queryByFilter(pageSize, pageIndex, filters));
        if (CollectionUtils.isEmpty(pos)) {
            return Collections.emptyList();
        }
        // Rows are converted in the order the mapper returned them.
        return pos.stream().map(this::poToMo).collect(Collectors.toList());
    }

    @Override
    public long countByFilter(List<ModelFilterItemPo> filters) throws ServiceException {
        return Exceptions.of(() -> getMapper().countByFilter(filters));
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    private ServiceConfigurationsMapper getMapper() {
        return getMapper(ServiceConfigurationsMapper.class);
    }

    private ConfigInfoPo moToPo(ConfigInfo mo) {
        if (Objects.isNull(mo)) {
            return null;
        }
        // Copies by serializing with null fields kept and parsing into the target type, so fields
        // match by JSON property name and nulls are carried across explicitly.
        return JsonUtil.fromJson(JsonUtil.toJsonWithNull(mo), ConfigInfoPo.class);
    }

    private ConfigInfo poToMo(ConfigInfoPo po) {
        if (Objects.isNull(po)) {
            return null;
        }
        return JsonUtil.fromJson(JsonUtil.toJsonWithNull(po), ConfigInfo.class);
    }
}

/*
 * Saves JSON path definitions for models and reads them back, and also handles special index table
 * lookups and a special index cache version counter, all through ModelJsonPathMapper.
 * ModelJsonPathConverter turns objects into rows and back. Where the mapper returns a list for a
 * lookup, only the first row is used, and an empty list yields null. Node-type lookups first pass
 * the type through ModelJsonPathHelper.parseRootNodeType. The cache version defaults to 1 on read,
 * and it is increased by reading it and writing back one more.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelJsonPathDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ModelJsonPathConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.ModelJsonPathHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ModelJsonPathMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelJsonPath;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelJsonPathPo;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ModelJsonPathDaoImpl extends AbstractDao implements ModelJsonPathDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelJsonPathDaoImpl.class);

    @Resource
    @Lazy
    private ModelJsonPathConverter modelJsonPathConverter;

    /**
     * Null or empty lists return early. Otherwise each item is converted in turn, and all rows go
     * to the mapper in one insert.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void insert(List<ModelJsonPath> moList) throws ServiceException {
        if (CollectionUtils.isEmpty(moList)) {
            return;
        }

        List<ModelJsonPathPo> poList = Lists.newArrayList();
        for (ModelJsonPath modelJsonPath : moList) {
            poList.add(this.modelJsonPathConverter.moToPo(modelJsonPath));
        }

        Exceptions.as(() -> { getMapper().insert(poList); });
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void updateIndexMode(ModelJsonPath mo) throws ServiceException {
        // Converts the whole object, so the mapper gets a full row even though only the index mode
        // is being changed.
        ModelJsonPathPo po = this.modelJsonPathConverter.moToPo(mo);
        Exceptions.as(() -> { getMapper().updateIndexMode(po); });
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public JsonPathInfo queryRootJsonPath(String jsonPath) throws ServiceException {
        List<ModelJsonPathPo> modelJsonPathPos = Exceptions.of(() -> getMapper().queryRootJsonPath(jsonPath));

        if (CollectionUtils.isEmpty(modelJsonPathPos)) {
            return null;
        }
        // Rows after the first one are ignored.
        return this.modelJsonPathConverter.poToMo(modelJsonPathPos.get(0));
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public JsonPathInfo queryNodeJsonPath(String nodeType, String jsonPath) throws ServiceException {
        // The mapper receives the root node type produced by the helper, not the value the caller
        // passed.
        final String newNodeType = ModelJsonPathHelper.parseRootNodeType(nodeType);
        List<ModelJsonPathPo> modelJsonPathPos =
            Exceptions.of(() -> getMapper().queryNodeJsonPath(newNodeType, jsonPath));

        if (CollectionUtils.isEmpty(modelJsonPathPos)) {
            return null;
        }
        return this.modelJsonPathConverter.poToMo(modelJsonPathPos.get(0));
    }

    @Override
    public String querySpecialIndexTable(String nodeType) throws ServiceException {
        // Uses the same root node type normalization as queryNodeJsonPath before asking for the
        // table name.
        final String newNodeType = ModelJsonPathHelper.parseRootNodeType(nodeType);
        return Exceptions.of(() -> getMapper().querySpecialIndexTable(newNodeType));
    }

    /**
     * True when the mapper counts at least one matching field in the named table.
     */
    @Override
    public boolean existSpecialIndexTableField(String tableName, String fieldName) throws ServiceException {
        final long count =
            Exceptions.of(() -> getMapper().countSpecialIndexTableField(tableName, fieldName));
        return count > 0;
    }

    /**
     * When no version row is stored this reports 1, the starting value that
     * increaseSpecialIndexCacheVersion builds on.
     */
    @Override
    public long querySpecialIndexCacheVersion() throws ServiceException {
        final List<Long> cacheVersion = Exceptions.of(() -> getMapper().querySpecialIndexCacheVersion());
        if (CollectionUtils.isEmpty(cacheVersion)) {
            return 1;
        }
        return cacheVersion.get(0);
    }

    /**
     * Reads the current version first, then writes that value plus one. With no stored row the
     * read gives 1, so 2 is written.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void increaseSpecialIndexCacheVersion() throws ServiceException {
        long curVersion = this.querySpecialIndexCacheVersion();
        Exceptions.as(() -> getMapper().updateSpecialIndexCacheVersion(curVersion + 1L));
    }

    private ModelJsonPathMapper getMapper() {
        return getMapper(ModelJsonPathMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}

/*
 * Stores, deletes and looks up model schemas through ModelMapper, and uses ModelConverter to turn
 * ModelSchema objects into ModelPo rows and back. Each write and keyed lookup first checks its
 * inputs with the base class nonEmpty guard. When a check fails, the method does nothing, or
 * returns null. Mapper calls run inside Exceptions.as or Exceptions.of, and the mapper is fetched
 * by type from the base class on each call.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ModelDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ModelConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ModelMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelPo;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ModelDaoImpl extends AbstractDao implements ModelDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelDaoImpl.class);

    /**
     * Injected as a lazy proxy, so the converter bean is resolved on first use rather than when
     * this DAO is created.
     */
    @Resource
    @Lazy
    private ModelConverter modelCvt;

    /**
     * Runs with no transaction, and any caller's transaction is suspended meanwhile. The whole
     * list is converted and sent to the mapper in a single insert call.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void insert(List<ModelSchema> modelPos) throws ServiceException {
        if (nonEmpty(modelPos, "insert")) {
            Exceptions.as(() -> { getMapper().insert(modelCvt.moToPo(modelPos)); });
        }
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void delete(@Param("serviceType") String serviceType, @Param("serviceTypeVersion") String serviceTypeVersion,
                       @Param("nodeType") String nodeType) throws ServiceException {
        if (nonEmpty(serviceType, "delete") && nonEmpty(serviceTypeVersion, "delete")
            && nonEmpty(nodeType, "delete")) {
            Exceptions.as(() -> { getMapper().delete(serviceType, serviceTypeVersion, nodeType); });
        }
    }

    /**
     * Returns null both when any of the three keys fails the guard and when no row matches, so
     * callers cannot tell these two cases apart.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public ModelSchema query(@Param("serviceType") String serviceType,
        @Param("serviceTypeVersion") String serviceTypeVersion, @Param("nodeType") String nodeType)
        throws ServiceException {
        if (nonEmpty(serviceType, "query") && nonEmpty(serviceTypeVersion, "query")
            && nonEmpty(nodeType, "query")) {
            ModelPo modelPo = Exceptions.of(() -> getMapper().query(serviceType, serviceTypeVersion, nodeType));
            if (Objects.nonNull(modelPo)) {
                return this.modelCvt.poToMo(modelPo);
            }
        }
        return null;
    }

    /**
     * True when the mapper's count is anything other than zero.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public boolean isExist() throws ServiceException {
        long count = Exceptions.of(() -> getMapper().selectOne());
        return count != 0L;
    }

    /**
     * Passes nodeType straight to the mapper, with no input guard and no transaction annotation.
     */
    @Override
    public List<String> queryNodeTypes(String nodeType) throws ServiceException {
        return Exceptions.of(() -> getMapper().queryNodeTypes(nodeType));
    }

    private ModelMapper getMapper() {
        return getMapper(ModelMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}

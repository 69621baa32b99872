/*
 * Looks up service names and simple service info by UUID through ServiceInfoMapper, and counts how
 * many services use a given name. Every query passes the instance's type field as its last
 * argument, so the same class can serve different service kinds depending on what setType was
 * given; nothing else here sets it. UUID strings are converted to byte arrays with
 * UUIDUtil.uuidToByteArray before reaching the mapper, and results are turned into
 * SimpleServiceInfo objects by serviceCvt.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.ServiceInfoConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

/**
 * 服务Name获取类
 * 
 */
public class SimpleServiceDaoImpl extends AbstractDao implements SimpleServiceDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleServiceDaoImpl.class);

    @Resource
    @Lazy
    private ServiceInfoConverter serviceCvt;

    /**
     * Passed unchanged to every mapper call; assigned only through setType and null until then.
     */
    private String type;

    @Override
    public String queryNameById(String uuid) throws ServiceException {
        return Exceptions.of(() -> getMapper().queryNameById(UUIDUtil.uuidToByteArray(uuid), type));
    }

    @Override
    public SimpleServiceInfo querySimpleServiceInfoById(String uuid) throws ServiceException {
        SimpleServiceInfoPo po = Exceptions.of(() -> getMapper().querySimpleServiceByID(UUIDUtil.uuidToByteArray(uuid), type));
        // When no row is found the method returns null rather than calling the converter.
        if (Objects.isNull(po))
            return null;
        return serviceCvt.poToSimpleMo(po);
    }

    @Override
    public int countNameNum(@Param("serviceName") String serviceName) throws ServiceException {
        return Exceptions.of(() -> getMapper().countNameNum(serviceName, type));
    }

    @Override
    public List<SimpleServiceInfo> querySimpleServiceInfoByIDs(List<String> uuids) throws ServiceException {
        List<SimpleServiceInfo> result = new ArrayList<>();
        // nonEmptyList from AbstractDao gates the query; when it returns false an empty mutable
        // list comes back with no database call.
        if (!nonEmptyList(uuids, "querySimpleServiceInfoById")) {
            return result;
        }
        // Each UUID string becomes a byte array, in input order, so all ids go to the mapper in
        // one call.
        List<byte[]> uuidList = new ArrayList<>();
        for (String uuid : uuids) {
            uuidList.add(UUIDUtil.uuidToByteArray(uuid));
        }
        List<SimpleServiceInfoPo> queryData = Exceptions.of(() -> getMapper().querySimpleServiceByIDs(uuidList, type));
        return serviceCvt.poToSimpleMo(queryData);
    }

    private ServiceInfoMapper getMapper() {
        return getMapper(ServiceInfoMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

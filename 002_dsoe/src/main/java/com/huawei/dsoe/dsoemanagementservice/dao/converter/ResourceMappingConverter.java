/*
 * Maps resource-mapping records between the ResourceMappingMO model and the ResourceMappingPo row,
 * one at a time or over a collection. Writing turns string ids into bytes through MOPOConverter,
 * requires rootId, resourceType and resourceId, and stores the controlled flag as an IsFinish
 * value; reading reverses each of these steps. The collection methods loop over the single-item
 * methods in iteration order and collect the results into a new list.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ResourceMappingMO;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ResourceMappingPo;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 资源映射PO和MO对象互相转换工具
 *
 */
@Component
@Lazy
public class ResourceMappingConverter {
    /**
     * 转换ResourceMappingMO实体列表为ResourceMappingPo实体列表
     *
     * @param moList ResourceMappingMO列表
     * @return ResourceMappingPo列表
     * @throws ServiceException 异常
     */
    public List<ResourceMappingPo> moToPo(final Collection<ResourceMappingMO> moList) throws ServiceException {
        // The collection must be non-null. Each element must be non-null too, because moToPo reads
        // from it without a guard.
        final List<ResourceMappingPo> poList = Lists.newArrayListWithExpectedSize(moList.size());
        for (final ResourceMappingMO mo : moList) {
            ResourceMappingPo po = moToPo(mo);
            if (Objects.nonNull(po)) {
                poList.add(po);
            }
        }
        return poList;
    }

    /**
     * 转换ResourceMappingMO实体为ResourceMappingPo实体
     *
     * @param mo ResourceMappingMO对象
     * @return ResourceMappingPo对象
     * @throws ServiceException 异常
     */
    public ResourceMappingPo moToPo(final ResourceMappingMO mo) throws ServiceException {
        ResourceMappingPo po = new ResourceMappingPo();
        // rootId is null-checked before conversion. parentServiceId uses the Nullable byte
        // conversion, while rootServiceID uses the plain one without a check in this method.
        po.setRootId(MOPOConverter.toByte(checkNotNull(mo.getRootId(), "rootId")));
        po.setParentServiceId(MOPOConverter.toByteNullable(mo.getParentServiceId()));
        po.setRootServiceID(MOPOConverter.toByte(mo.getRootServiceID()));
        po.setResourceType(checkNotNull(mo.getResourceType(), "resourceType"));
        po.setResourceId(checkNotNull(mo.getResourceId(), "resourceId"));
        // The boolean is stored as the value of IsFinish.TRUE or IsFinish.FALSE, not as a native
        // boolean column.
        po.setControlled(mo.isControlled() ? IsFinish.TRUE.getValue() : IsFinish.FALSE.getValue());
        return po;
    }

    /**
     * 转换ResourceMappingPo实体列表为ResourceMappingMO实体列表
     *
     * @param poList ResourceMappingPo列表
     * @return ResourceMappingMO列表
     * @throws ServiceException 异常
     */
    public List<ResourceMappingMO> poToMo(final Collection<ResourceMappingPo> poList) throws ServiceException {
        final List<ResourceMappingMO> moList = Lists.newArrayListWithExpectedSize(poList.size());
        for (final ResourceMappingPo po : poList) {
            ResourceMappingMO mo = poToMo(po);
            if (Objects.nonNull(mo)) {
                moList.add(mo);
            }
        }
        return moList;
    }

    /**
     * 转换ResourceMappingPo实体为ResourceMappingMO实体
     *
     * @param po ResourceMappingPo对象
     * @return ResourceMappingMO对象
     * @throws ServiceException 异常
     */
    public ResourceMappingMO poToMo(final ResourceMappingPo po) throws ServiceException {
        // There is no null guard here, so po must be non-null.
        ResourceMappingMO mo = new ResourceMappingMO();
        mo.setRootId(MOPOConverter.toStr(po.getRootId()));
        mo.setParentServiceId(MOPOConverter.toStrNullable(po.getParentServiceId()));
        // rootServiceID is read back with the Nullable string conversion, although it is written
        // with the plain byte conversion.
        mo.setRootServiceID(MOPOConverter.toStrNullable(po.getRootServiceID()));
        mo.setResourceType(po.getResourceType());
        mo.setResourceId(po.getResourceId());
        // Only a stored value that IsFinish.fromValue maps to TRUE reads as true; FALSE, and any
        // value fromValue does not map to TRUE, read as false.
        mo.setControlled(IsFinish.TRUE.equals(IsFinish.fromValue(po.getControlled())));
        return mo;
    }

    private <T> T checkNotNull(final T obj, final String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }
}

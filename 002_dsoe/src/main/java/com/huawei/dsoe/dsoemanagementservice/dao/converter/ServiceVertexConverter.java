/*
 * Converts service vertices between the model objects used by the service layer and the
 * persistence objects stored in the database, either one at a time or in batches. Identifier
 * strings go to byte form through MOPOConverter, the value type name becomes its stored ValueType
 * value, and properties are compressed and encoded by the injected ServiceMessageCoder; poToMo
 * reverses each step. Required fields pass through checkNotNull, which builds a "<label> is null"
 * message from the label constants. moToUpdatePo fills only the root id and properties, while
 * moToPo fills every column.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ValueType;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceVertexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceMessageCoder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceVertexConverter {
    /**
     * Labels used only to build the null-check messages, for example "ServiceVertex.rootId is
     * null".
     */
    private static final String SERVICE_DETAIL = "ServiceVertex";

    private static final String SERVICE_DETAIL_ROOT_ID = SERVICE_DETAIL + ".rootId";

    private static final String SERVICE_DETAIL_JSON_PATH_ID = SERVICE_DETAIL + ".jsonPathId";

    private static final String SERVICE_DETAIL_VALUE_TYPE = "serviceDetail.valueType";

    @Resource
    @Lazy
    private ServiceMessageCoder messageCoder;

    /**
     * Each element goes through the single-item overload in iteration order, and a
     * ServiceException from any element ends the batch without returning a list.
     */
    public List<ServiceVertexPo> moToUpdatePo(Collection<ServiceVertex> moList) throws ServiceException {
        List<ServiceVertexPo> poList = Lists.newArrayListWithExpectedSize(moList.size());
        for (ServiceVertex mo : moList) {
            ServiceVertexPo po = moToUpdatePo(mo);
            if (Objects.nonNull(po)) {
                poList.add(po);
            }
        }
        return poList;
    }

    /**
     * Sets only the root id and the encoded properties; implId, jsonPathId and valueType are left
     * unset on the returned object.
     */
    public ServiceVertexPo moToUpdatePo(ServiceVertex mo) throws ServiceException {
        ServiceVertexPo po = new ServiceVertexPo();
        po.setRootId(MOPOConverter.toByte(checkNotNull(mo.getRootId(), SERVICE_DETAIL_ROOT_ID)));
        po.setProperties(messageCoder.zipEncode(mo.getProperties()));
        return po;
    }

    public List<ServiceVertexPo> moToPo(Collection<ServiceVertex> moList) throws ServiceException {
        List<ServiceVertexPo> poList = Lists.newArrayListWithExpectedSize(moList.size());
        for (ServiceVertex mo : moList) {
            ServiceVertexPo po = moToPo(mo);
            if (Objects.nonNull(po)) {
                poList.add(po);
            }
        }
        return poList;
    }

    public ServiceVertexPo moToPo(ServiceVertex mo) throws ServiceException {
        checkNotNull(mo, SERVICE_DETAIL);
        ServiceVertexPo po = new ServiceVertexPo();
        po.setRootId(MOPOConverter.toByte(checkNotNull(mo.getRootId(), SERVICE_DETAIL_ROOT_ID)));
        // implId is optional: a null or empty string leaves the column unset instead of failing a
        // check.
        if (StringUtils.isNotEmpty(mo.getImplId())) {
            po.setImplId(MOPOConverter.toByte(mo.getImplId()));
        }
        po.setJsonPathId(MOPOConverter.toByte(checkNotNull(mo.getJsonPathId(), SERVICE_DETAIL_JSON_PATH_ID)));
        // The value type travels as its name in the model and as the matching ValueType's value in
        // the stored row; poToMo maps it back through fromValue.
        po.setValueType(ValueType.fromName(checkNotNull(mo.getValueType(), SERVICE_DETAIL_VALUE_TYPE)).getValue());
        po.setProperties(messageCoder.zipEncode(mo.getProperties()));
        return po;
    }

    public List<ServiceVertex> poToMo(Collection<ServiceVertexPo> poList) throws ServiceException {
        List<ServiceVertex> moList = Lists.newArrayListWithExpectedSize(poList.size());
        for (ServiceVertexPo po : poList) {
            ServiceVertex mo = poToMo(po);
            if (Objects.nonNull(mo)) {
                moList.add(mo);
            }
        }
        return moList;
    }

    public ServiceVertex poToMo(ServiceVertexPo po) throws ServiceException {
        checkNotNull(po, SERVICE_DETAIL);
        ServiceVertex mo = new ServiceVertex();
        mo.setRootId(MOPOConverter.toStr(po.getRootId()));
        // Mirrors moToPo: a missing stored implId leaves the model's implId unset.
        if (!Objects.isNull(po.getImplId())) {
            mo.setImplId(MOPOConverter.toStr(po.getImplId()));
        }
        mo.setJsonPathId(MOPOConverter.toStr(po.getJsonPathId()));
        mo.setValueType(ValueType.fromValue(po.getValueType()).getName());
        mo.setProperties(messageCoder.undoZipEncode(po.getProperties()));
        return mo;
    }

    /**
     * Returns the argument unchanged so it can wrap a getter inline; the message text is formatted
     * before the check, even when the value is present.
     */
    private <T> T checkNotNull(T obj, String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }
}

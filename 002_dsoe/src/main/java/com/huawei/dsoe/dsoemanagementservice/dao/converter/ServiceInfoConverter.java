/*
 * Converts service records between the ServiceInfo model and the full ServiceInfoPo row, and from
 * the lighter SimpleServiceInfoPo row to SimpleServiceInfo. Writing a row validates the mandatory
 * fields, turns string ids into bytes, maps the four state strings to bytes and the time strings
 * to longs, and replaces a blank category with "uncategory". Reading reverses these conversions.
 * Instead of loading the linked request, it attaches a RequestInfo that holds only the request id
 * and intent state. Every mandatory-field check goes through checkNotNull, whose message names the
 * field, e.g. "service.id is null".
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ServiceInfoMO/ServiceInfoSimpleMO/ServiceInfoPO 转换工具类
 *
 */
@Component
@Lazy
public class ServiceInfoConverter {

    /**
     * These TIP labels become the subject of the null-check message that checkNotNull builds.
     */
    private static final String TIP_SERVICE_ID = "service.id";

    private static final String TIP_SERVICE_TYPE = "service.serviceType";

    private static final String TIP_SERVICE_TYPE_VERSION = "service.serviceTypeVersion";

    private static final String TIP_CREATE_TIME = "service.createTime";

    private static final String TIP_SERVICE_NAME = "service.name";

    /**
     * Category written when the model's category is null, empty or only whitespace.
     */
    private static final String UNCATEGORY = "uncategory";

    /**
     * 转换ServiceInfoMO实体列表为ServiceInfoPo实体列表
     *
     * @param serviceInfos ServiceInfo实体列表
     * @return ServiceInfoPo列表
     * @throws ServiceException 异常
     */
    public List<ServiceInfoPo> moToPo(List<ServiceInfo> serviceInfos) throws ServiceException {
        // Null elements are skipped here rather than in moToPo, which has no guard of its own. The
        // list itself must be non-null.
        List<ServiceInfoPo> serviceInfoPoList = Lists.newArrayListWithCapacity(serviceInfos.size());
        for (ServiceInfo serviceInfo : serviceInfos) {
            if (Objects.nonNull(serviceInfo)) {
                serviceInfoPoList.add(moToPo(serviceInfo));
            }
        }
        return serviceInfoPoList;
    }

    /**
     * 转换ServiceInfoMO实体为ServiceInfoPo实体
     *
     * @param serviceInfo ServiceInfo对象
     * @return ServiceInfoPo 对象
     * @throws ServiceException 异常
     */
    public ServiceInfoPo moToPo(ServiceInfo serviceInfo) throws ServiceException {
        ServiceInfoPo serviceInfoPo = new ServiceInfoPo();
        // Mandatory fields are checked in this order: id, rootServiceId, name, serviceType,
        // serviceTypeVersion, then createTime. The first null one stops the conversion with its
        // label in the message.
        serviceInfoPo.setId(MOPOConverter.toByte(checkServiceId(serviceInfo.getId())));
        serviceInfoPo.setRootServiceID(MOPOConverter.toByte(checkNotNull(serviceInfo.getRootServiceId(), "rootServiceID")));
        serviceInfoPo.setName(checkServiceName(serviceInfo.getName()));
        serviceInfoPo.setServiceType(checkServiceType(serviceInfo.getServiceType()));
        serviceInfoPo.setServiceTypeVersion(checkServiceTypeVersion(serviceInfo.getServiceTypeVersion()));
        // Each of the four state strings goes through its own MOPOConverter mapping to a byte.
        serviceInfoPo.setIntentProvisonState(MOPOConverter.intentStateToByte(serviceInfo.getIntentProvisonState()));
        serviceInfoPo.setProvisonState(MOPOConverter.provisionStateToByte(serviceInfo.getProvisonState()));
        serviceInfoPo.setConsistentState(MOPOConverter.consistentStateToByte(serviceInfo.getConsistentState()));
        serviceInfoPo.setPendingState(MOPOConverter.pendingStateToByte(serviceInfo.getPendingState()));
        // createTime must be present before it is parsed. updateTime is parsed without a null
        // check, with its field name passed as the label.
        serviceInfoPo.setCreateTime(TimeConverterUtil.timeStrToLong(checkCreateTime(serviceInfo.getCreateTime()),
                "createTime"));
        serviceInfoPo.setUpdateTime(TimeConverterUtil.timeStrToLong(serviceInfo.getUpdateTime(), "updateTime"));
        serviceInfoPo.setCreator(serviceInfo.getCreator());
        serviceInfoPo.setModifier(serviceInfo.getModifier());
        // Optional ids (parent and implID) use the Nullable byte conversion; required ids use the
        // plain toByte after their check.
        serviceInfoPo.setParentServiceId(MOPOConverter.toByteNullable(serviceInfo.getParentServiceId()));
        serviceInfoPo.setRoleName(serviceInfo.getRoleName());
        serviceInfoPo.setPrimaryKey(serviceInfo.getPrimaryKey());
        serviceInfoPo.setNodeType(serviceInfo.getNodeType());
        // A request link is optional, but once a RequestInfo is attached its id must be non-null;
        // otherwise the message is "service.requestInfo.id is null".
        if (Objects.nonNull(serviceInfo.getRequestInfo())) {
            serviceInfoPo.setRequestID(MOPOConverter.toByte(checkRequestId(serviceInfo.getRequestInfo().getId())));
        }
        serviceInfoPo.setImplID(MOPOConverter.toByteNullable(serviceInfo.getImplID()));
        // For example, a category of null or "  " is stored as "uncategory", while "core" is
        // stored unchanged.
        serviceInfoPo.setCategory(checkCategory(serviceInfo.getCategory()));
        return serviceInfoPo;
    }

    /**
     * Ignores the return value of checkNotNull and returns its argument, which is the same value.
     */
    private String checkRequestId(String requestId) throws ServiceException {
        checkNotNull(requestId, "service.requestInfo.id");
        return requestId;
    }

    private String checkServiceId(String serviceId) throws ServiceException {
        return checkNotNull(serviceId, TIP_SERVICE_ID);
    }

    private String checkServiceName(String serviceName) throws ServiceException {
        return checkNotNull(serviceName, TIP_SERVICE_NAME);
    }

    private String checkServiceType(String serviceType) throws ServiceException {
        return checkNotNull(serviceType, TIP_SERVICE_TYPE);
    }

    private String checkServiceTypeVersion(String serviceTypeVersion) throws ServiceException {
        return checkNotNull(serviceTypeVersion, TIP_SERVICE_TYPE_VERSION);
    }

    private String checkCreateTime(String createTime) throws ServiceException {
        return checkNotNull(createTime, TIP_CREATE_TIME);
    }

    /**
     * Only blank strings are replaced; a non-blank category is returned as given, surrounding
     * spaces included.
     */
    private String checkCategory(final String category) {
        if (StringUtils.isBlank(category)) {
            return UNCATEGORY;
        }
        return category;
    }

    /**
     * 转换ServiceInfoPo实体列表为ServiceInfoMO实体列表
     *
     * @param serviceInfoPos servicesInfoPo列表
     * @return ServiceInfo 列表
     * @throws ServiceException 异常
     */
    public List<ServiceInfo> poToMo(List<ServiceInfoPo> serviceInfoPos) throws ServiceException {
        // This loop relies on poToMo returning null for null rows, so null entries are dropped
        // from the result.
        List<ServiceInfo> serviceInfoList = Lists.newArrayListWithCapacity(serviceInfoPos.size());
        for (ServiceInfoPo serviceInfoPo : serviceInfoPos) {
            ServiceInfo serviceInfo = poToMo(serviceInfoPo);
            if (Objects.nonNull(serviceInfo)) {
                serviceInfoList.add(serviceInfo);
            }
        }
        return serviceInfoList;
    }

    /**
     * 转换ServiceInfoPo实体为ServiceInfo实体
     *
     * @param serviceInfoPo ServiceInfoPo对象
     * @return ServiceInfo对象
     * @throws ServiceException 异常
     */
    public ServiceInfo poToMo(ServiceInfoPo serviceInfoPo) throws ServiceException {
        // A null row maps to null, which the list overload then filters out.
        if (Objects.isNull(serviceInfoPo)) {
            return null;
        }
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setId(MOPOConverter.toStr(serviceInfoPo.getId()));
        serviceInfo.setName(serviceInfoPo.getName());
        serviceInfo.setRootServiceId(MOPOConverter.toStr(serviceInfoPo.getRootServiceID()));
        serviceInfo.setServiceType(serviceInfoPo.getServiceType());
        serviceInfo.setServiceTypeVersion(serviceInfoPo.getServiceTypeVersion());
        serviceInfo.setIntentProvisonState(MOPOConverter.intentStateToStr(serviceInfoPo.getIntentProvisonState()));
        serviceInfo.setProvisonState(MOPOConverter.provisionStateToStr(serviceInfoPo.getProvisonState()));
        serviceInfo.setConsistentState(MOPOConverter.consistentStateToStr(serviceInfoPo.getConsistentState()));
        serviceInfo.setPendingState(MOPOConverter.pendingStateToStr(serviceInfoPo.getPendingState()));
        // The creator, modifier and category are set through the ...Only setters, while the simple
        // model below uses the plain setters.
        serviceInfo.setCreatorOnly(serviceInfoPo.getCreator());
        serviceInfo.setModifierOnly(serviceInfoPo.getModifier());
        serviceInfo.setParentServiceId(MOPOConverter.toStrNullable(serviceInfoPo.getParentServiceId()));
        serviceInfo.setRoleName(serviceInfoPo.getRoleName());
        serviceInfo.setPrimaryKey(serviceInfoPo.getPrimaryKey());
        // The RequestInfo attached here carries only the row's request id and intent state; its
        // bodies and header are left unset.
        serviceInfo.setRequestInfo(buildEmptyRequestInfo(serviceInfoPo));
        serviceInfo.setImplID(MOPOConverter.toStrNullable(serviceInfoPo.getImplID()));
        serviceInfo.setCategoryOnly(serviceInfoPo.getCategory());
        serviceInfo.setPrimaryKey(serviceInfoPo.getPrimaryKey());
        serviceInfo.setRoleName(serviceInfoPo.getRoleName());
        serviceInfo.setNodeType(serviceInfoPo.getNodeType());
        // Times are stored as longs and turned back into strings by TimeConverterUtil.
        serviceInfo.setCreateTime(TimeConverterUtil.timeLongToStr(serviceInfoPo.getCreateTime()));
        serviceInfo.setUpdateTime(TimeConverterUtil.timeLongToStr(serviceInfoPo.getUpdateTime()));
        return serviceInfo;
    }

    /**
     * 转换SimpleServiceInfoPo实体列表为SimpleServiceInfo实体列表
     *
     * @param serviceInfoPos serviceInfoPo实体列表
     * @return SimpleServiceInfo列表
     * @throws ServiceException 异常
     */
    public List<SimpleServiceInfo> poToSimpleMo(List<SimpleServiceInfoPo> serviceInfoPos) throws ServiceException {
        // Null or empty input returns the immutable Collections.emptyList(), while non-empty input
        // returns a new ArrayList; a caller that adds to the result must allow for both.
        if (CollectionUtils.isEmpty(serviceInfoPos)) {
            return Collections.emptyList();
        }
        List<SimpleServiceInfo> serviceInfoList = Lists.newArrayListWithCapacity(serviceInfoPos.size());
        for (SimpleServiceInfoPo serviceInfoPo : serviceInfoPos) {
            SimpleServiceInfo serviceInfo = poToSimpleMo(serviceInfoPo);
            if (Objects.nonNull(serviceInfo)) {
                serviceInfoList.add(serviceInfo);
            }
        }
        return serviceInfoList;
    }

    /**
     * 转换SimpleServiceInfoPo实体为SimpleServiceInfo实体
     *
     * @param serviceInfoPo SimpleServiceInfoPo对象
     * @return SimpleServiceInfo对象
     * @throws ServiceException 异常
     */
    // CHECKSTYLE:OFF
    public SimpleServiceInfo poToSimpleMo(SimpleServiceInfoPo serviceInfoPo) throws ServiceException {
        // A null row maps to null so that the list overload can drop it.
        if (Objects.isNull(serviceInfoPo)) {
            return null;
        }
        SimpleServiceInfo serviceInfo = new SimpleServiceInfo();
        // CHECKSTYLE:ON
        serviceInfo.setId(MOPOConverter.toStr(serviceInfoPo.getId()));
        serviceInfo.setName(serviceInfoPo.getName());
        serviceInfo.setServiceType(serviceInfoPo.getServiceType());
        serviceInfo.setServiceTypeVersion(serviceInfoPo.getServiceTypeVersion());
        serviceInfo.setNodeType(serviceInfoPo.getNodeType());
        serviceInfo.setIntentProvisonState(MOPOConverter.intentStateToStr(serviceInfoPo.getIntentProvisonState()));
        serviceInfo.setProvisonState(MOPOConverter.provisionStateToStr(serviceInfoPo.getProvisonState()));
        serviceInfo.setConsistentState(MOPOConverter.consistentStateToStr(serviceInfoPo.getConsistentState()));
        serviceInfo.setPendingState(MOPOConverter.pendingStateToStr(serviceInfoPo.getPendingState()));
        serviceInfo.setCreateTime(TimeConverterUtil.timeLongToStr(serviceInfoPo.getCreateTime()));
        serviceInfo.setUpdateTime(TimeConverterUtil.timeLongToStr(serviceInfoPo.getUpdateTime()));
        // The request id uses the plain toStr; the impl and parent ids use the Nullable variant.
        serviceInfo.setRequestID(MOPOConverter.toStr(serviceInfoPo.getRequestID()));
        serviceInfo.setImplID(MOPOConverter.toStrNullable(serviceInfoPo.getImplID()));
        serviceInfo.setCategory(serviceInfoPo.getCategory());
        serviceInfo.setCreator(serviceInfoPo.getCreator());
        serviceInfo.setModifier(serviceInfoPo.getModifier());
        serviceInfo.setParentServiceId(MOPOConverter.toStrNullable(serviceInfoPo.getParentServiceId()));
        return serviceInfo;
    }

    /**
     * Both fields come from the service row. The intent state is the service's own, converted with
     * the same mapping used for the service itself, and requestID goes through the plain toStr.
     */
    private RequestInfo buildEmptyRequestInfo(ServiceInfoPo serviceInfoPo) throws ServiceException {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setIntentProvisonState(MOPOConverter.intentStateToStr(serviceInfoPo.getIntentProvisonState()));
        requestInfo.setId(MOPOConverter.toStr(serviceInfoPo.getRequestID()));
        return requestInfo;
    }

    /**
     * Returns obj unchanged after the check, so validation can sit inside a setter call. For
     * example, checkNotNull(name, "service.name") passes "service.name is null" to
     * MOPOConverter.notNull and then returns name.
     */
    private <T> T checkNotNull(final T obj, final String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }
}

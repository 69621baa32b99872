/*
 * Helps the locking code find out which service a request concerns and how long its lock may last.
 * getBasicInfo gives a service's name and request ID, taken from the given object when it already
 * has a name and otherwise read through simpleServiceDao. The parseServiceID overloads get a
 * lowercased service ID from request parameters, or look it up by request ID through requestDao.
 * parseLockTimeout reads an optional positive timeout from huge-patch requests.
 */
package com.huawei.dsoe.dsoemanagementservice.operator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.SimpleServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqParaWrapper;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleServiceInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 工具类，提供锁帮助操作，解析轻量级信息
 */
@Lazy
@Service
public class LockHelper {

    @Resource(name = "simpleServiceDao")
    @Lazy
    private SimpleServiceDao simpleServiceDao;

    @Resource
    @Lazy
    private RequestDao requestDao;

    /**
     * 获取轻量级基本信息
     *
     * @param serviceInfo 服务
     * @return SimpleServiceInfo 简单
     */
    public SimpleServiceInfo getBasicInfo(ServiceInfo serviceInfo) throws ServiceException {
        // A non-empty name means no database read is made; serviceInfo itself must be non-null.
        if (StringUtils.isNotEmpty(serviceInfo.getName())) {
            SimpleServiceInfo basicInfo = new SimpleServiceInfo();
            basicInfo.setName(serviceInfo.getName());
            basicInfo.setRequestID(serviceInfo.getRequestInfo() != null ? serviceInfo.getRequestInfo().getId() : null);
            return basicInfo;
        }

        SimpleServiceInfo basicInfo = simpleServiceDao.querySimpleServiceInfoById(serviceInfo.getId());
        // An ID with no stored record yields an empty SimpleServiceInfo rather than null, so
        // callers such as LockOperator.lock can call getName() on the result directly.
        return Objects.nonNull(basicInfo) ? basicInfo : new SimpleServiceInfo();
    }

    public String parseServiceID(ServiceReqPara reqPara) throws ServiceException {
        if (reqPara == null) {
            return null;
        }
        ServiceReqParaWrapper wrapper = new ServiceReqParaWrapper(reqPara);
        // Lowercasing with Locale.ROOT matches LockOperator's lock keys, e.g. an id of "AbC"
        // becomes "abc"; an empty or missing id is replaced by a new UUID.
        String serviceID = StringUtils.lowerCase(wrapper.getId(), Locale.ROOT);

        if (StringUtils.isEmpty(serviceID)) {
            serviceID = UUIDUtils.createUuid();
        }
        // Writes the final ID back into the request parameters, so later processing sees the same
        // lowercased or generated value that is returned.
        wrapper.modifyProperties("id", serviceID);

        return serviceID;
    }

    public String parseServiceID(String requestID) throws ServiceException {
        return StringUtils.isEmpty(requestID) ? null : requestDao.queryServiceIDByID(requestID);
    }

    /**
     * 提取update服务的超时时间, 非update服务返回null
     *
     * @param reqPara 服务请求参数
     * @return lockTimeout 超时时间
     */
    public Integer parseLockTimeout(ServiceReqPara reqPara) {
        if (!(reqPara instanceof HugePatchServiceReqPara)) {
            return null;
        }

        HugePatchServiceReqPara hugeReqPara = (HugePatchServiceReqPara) reqPara;
        // Null, zero and negative timeouts all give null, e.g. 0 or -3 gives null while 30 gives
        // 30.
        if (hugeReqPara.getLockTimeout() == null || hugeReqPara.getLockTimeout() <= 0) {
            return null;
        }

        return hugeReqPara.getLockTimeout();
    }
}

/*
 * Loads one service or member-service record through the DAOs and assembles it into an
 * ApiDataContext, optionally with its bound conversion config and, for member services, the root
 * service and the root's config. Lookups run in dependency order: the record first, then its impl
 * by the record's impl ID, then the root by the record's root service ID, then the root's impl.
 * Both save methods are empty, so this component only reads.
 */
package com.huawei.dsoe.dsoemanagementservice.dataapi;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dataapi.util.ApiModelConvertHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 从DB加载数据上下文
 */
@Component
public class DbContextLoaderAndSaveComponent implements DbApiDataContextLoaderAndSaver {
    /**
     * service表dao
     */
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;
    /**
     * impl表dao
     */
    @Resource
    @Lazy
    private ImplDao implDao;
    /**
     * memberservice表dao
     */
    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDao memberServiceDao;

    /**
     * 加载数据上下文
     *
     * @param resourceId 资源ID，服务或成员服务ID
     * @param isMember 是否为成员服务
     * @param isLoadRootConfig 是否加载根配置
     * @param isLoadNodeConfig 是否加载转化配置
     * @return 组装的数据上下文，服务不存在时返回null
     * @throws ServiceException 服务异常
     */
    @Override
    public ApiDataContext loadApiDataContext(String resourceId, boolean isMember, boolean isLoadRootConfig,
        boolean isLoadNodeConfig) throws ServiceException {
        // 查询服务配置信息
        ServiceInfo serviceInfo = isMember ? memberServiceDao.getMemberServiceById(resourceId, false)
            : serviceDao.getMoByIdWithoutReqEx(resourceId);
        // A missing record ends the load at once, before any impl or root query runs, and the
        // caller gets null instead of a context.
        if (null == serviceInfo) {
            return null;
        }
        // 查询服务配置信息所绑定的转化配置信息
        ImplInfo implInfo = isLoadNodeConfig ? implDao.getMoById(serviceInfo.getImplID()) : null;
        // 查询根服务的信息
        ServiceInfo rootServiceinfo = isMember && isLoadRootConfig ? serviceDao
            .getMoByIdWithoutReqEx(serviceInfo.getRootServiceId()) : null;
        // 查询根服务的信息所绑定的转化配置信息
        ImplInfo rootImplInfo =
            null == rootServiceinfo || !isLoadNodeConfig ? null : implDao.getMoById(rootServiceinfo.getImplID());
        // rootServiceinfo is non-null only when isMember and isLoadRootConfig are both true. For
        // example, isMember=false with isLoadNodeConfig=true still gives a null root and a null
        // rootImplInfo, and that null root is passed to the converter as is.
        ServiceDetailInfo serviceDetailInfo = ApiModelConvertHelper.convertToServiceDetailInfo(serviceInfo);
        ServiceDetailInfo rootServiceDetailInfo = ApiModelConvertHelper.convertToServiceDetailInfo(rootServiceinfo);
        // 组装上下文信息
        return new ApiDataContext(serviceDetailInfo, implInfo, rootServiceDetailInfo,
            rootImplInfo);
    }

    /**
     * Does nothing. A caller that expects this context to be persisted gets no write and no error.
     */
    @Override
    public void saveApiDataContext(ApiDataContext apiContext) throws ServiceException {
        // 不保存数据，这里实现为空
    }

    /**
     * Like the single-context overload, ignores the whole list and writes nothing.
     */
    @Override
    public void saveApiDataContext(List<ApiDataContext> rootServiceList) throws ServiceException {
        // 不保存数据，这里实现为空
    }
}

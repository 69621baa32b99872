/*
 * A read-only singleton entry point for service implementation details. One ID, or a single string
 * holding several IDs, is passed to the ServiceImplResourceDelegate bean, fetched from the Spring
 * context on each call. The resulting ImplInfo or list is returned unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplResourceDelegate;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

/**
 * 提供给外部使用的服务实现的api接口类
 *
 */
public final class DSOEServiceImplApi {

    /**
     * Created at class initialization; the private constructor below leaves getInstance as the
     * only way to obtain it.
     */
    private static final DSOEServiceImplApi INSTANCE = new DSOEServiceImplApi();

    private DSOEServiceImplApi() {
    }

    /**
     * @return 服务实例对象
     */
    public static DSOEServiceImplApi getInstance() {
        return INSTANCE;
    }

    /**
     * getServiceImpl 获取Service对应实现类详细信息
     *
     * @param context https请求上下文
     * @param serviceImplID serviceImplID
     * @return ImplInfo
     * @throws ServiceException ServiceException
     */
    public ImplInfo getServiceImpl(HttpContext context, String serviceImplID) throws ServiceException {
        // The third argument is always the string produced by Boolean.FALSE.toString(), so callers
        // of this API cannot turn that delegate option on.
        return getServiceImplResourceDelegate().getServiceImpl(context, serviceImplID, Boolean.FALSE.toString());
    }

    /**
     * getServiceImplList 查询多个Service对应实现类详细信息
     *
     * @param context https请求上下文
     * @param serviceImplIDs serviceImplIDs
     * @return List<ImplInfo>
     * @throws ServiceException ServiceException
     */
    public List<ImplInfo> getServiceImplList(HttpContext context, String serviceImplIDs) throws ServiceException {
        // The IDs arrive as one string and are neither split nor checked here.
        return getServiceImplResourceDelegate().getServiceImplList(context, serviceImplIDs);
    }

    /**
     * 获取ServiceImplResourceDelegate对象
     *
     * @return ServiceImplResourceDelegate
     */
    private ServiceImplResourceDelegate getServiceImplResourceDelegate() {
        return SpringContextUtil.getBean(ServiceImplResourceDelegate.class);
    }

}

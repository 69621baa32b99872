package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import java.util.List;

/**
 * 提供给外部使用的服务关联的操作请求的api类
 *
 */
public final class DSOERequestApi {

    /**
     * Eagerly created singleton holding no state. The delegate comes from Spring per call.
     */
    private static final DSOERequestApi INSTANCE = new DSOERequestApi();

    private DSOERequestApi() {
    }

    /**
     * @return 服务关联的操作请求实例
     */
    public static DSOERequestApi getInstance() {
        return INSTANCE;
    }

    /**
     * getRequestList 查询多个Request详细信息
     *
     * @param context https请求上下文
     * @param requestIDs requestIDs
     * @return RequestInfoArray
     * @throws ServiceException ServiceException
     */
    public List<RequestInfo> getRequestList(HttpContext context, String requestIDs) throws ServiceException {
        // requestIDs is one string passed through untouched. How it is split into IDs, and what an
        // empty value means, is decided by the delegate.
        return getRequestResourceDelegate().getRequestList(context, requestIDs);
    }

    /**
     * getRequest 查询单个Request详细信息
     *
     * @param context   https请求上下文
     * @param requestID requestID
     * @return RequestInfo
     * @throws ServiceException ServiceException
     */
    public RequestInfo getRequest(HttpContext context, String requestID) throws ServiceException {
        // The ID goes to the delegate without any null or format check.
        return getRequestResourceDelegate().getRequest(context, requestID);
    }

    /**
     * 获取RequestResourceDelegate对象
     *
     * @return RequestResourceDelegate
     */
    private RequestResourceDelegate getRequestResourceDelegate() {
        // Looked up on each call rather than cached.
        return SpringContextUtil.getBean(RequestResourceDelegate.class);
    }

}

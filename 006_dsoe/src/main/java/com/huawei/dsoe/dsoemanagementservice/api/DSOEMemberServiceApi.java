/*
 * Gives components a singleton entry point for reading one member service's information.
 * getMemberService passes the HTTP context and service ID straight to the
 * MemberServiceV2ResourceDelegate bean, which is looked up from the Spring context on each call.
 */
package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.delegate.MemberServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

/**
 * 服务组成员对外提供的api接口实现，不对非组件开放。
 *
 */
public final class DSOEMemberServiceApi {

    /**
     * Created at class initialization and reachable only through getInstance, since the
     * constructor is private.
     */
    private static final DSOEMemberServiceApi INSTANCE = new DSOEMemberServiceApi();

    private DSOEMemberServiceApi() {
    }

    /**
     * 通过实例获取对象
     *
     * @return 服务组成员api对象
     */
    public static DSOEMemberServiceApi getInstance() {
        return INSTANCE;
    }

    /**
     * getMemberService 获取成员服务信息。
     *
     * @param context      https请求上下文
     * @param serviceId    服务ID
     * @return ServiceInformation
     * @throws ServiceException ServiceException
     */
    public ServiceInformation getMemberService(HttpContext context, String serviceId) throws ServiceException {
        // The result is returned exactly as the delegate produced it, with no checks added here.
        return getMemberServiceV2ResourceDelegate().getMemberService(context, serviceId);
    }

    /**
     * @return MemberServiceV2ResourceDelegate MemberServiceV2ResourceDelegate
     */
    private MemberServiceV2ResourceDelegate getMemberServiceV2ResourceDelegate() {
        return SpringContextUtil.getBean(MemberServiceV2ResourceDelegate.class);
    }
}

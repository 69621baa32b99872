/*
 * Exposes create, delete and partial update of huge service packages as a singleton that forwards
 * each call to the HugeServiceResourceDelegate bean, looked up from the Spring context per call.
 * Partial update has two entry points. One takes a HugePatchServiceReqPara directly. The other
 * takes a general ServiceReqPara, first copies selected fields into a new HugePatchServiceReqPara,
 * and then makes the same delegate call.
 */
package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.delegate.HugeServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

/**
 * 提供给外部使用的超大套餐的api接口类
 *
 */
public final class DSOEHugeServiceApi {

    /**
     * Created once at class initialization; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final DSOEHugeServiceApi INSTANCE = new DSOEHugeServiceApi();

    private DSOEHugeServiceApi() {
    }

    /**
     * @return 服务实例对象
     */
    public static DSOEHugeServiceApi getInstance() {
        return INSTANCE;
    }

    /**
     * 创建大包
     *
     * @param context https请求上下文
     * @param serviceReqPara Service操作请求体
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID createService(HttpContext context, ServiceReqPara serviceReqPara) throws ServiceException {
        // The request body is handed to the delegate unchanged, with no checks here.
        return getHugeServiceResourceDelegate().createService(context, serviceReqPara);
    }

    /**
     * 删除超大套餐
     *
     * @param context https请求上下文
     * @param serviceId 服务ID
     * @param customizedParam 定制参数
     * @param toRecycleBin 是否移到回收站
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID deleteService(HttpContext context, String serviceId, String customizedParam, String toRecycleBin)
        throws ServiceException {
        // The recycle-bin flag and customized parameter are passed on as the strings received,
        // without parsing.
        return getHugeServiceResourceDelegate().deleteService(context, serviceId, customizedParam, toRecycleBin);
    }

    /**
     * patchUpdateService 更新超大套餐（部分更新）
     *
     * @param context   https请求上下文
     * @param serviceId 服务ID
     * @param realServiceReq realServiceReq
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID patchUpdateService(HttpContext context, String serviceId, ServiceReqPara realServiceReq)
        throws ServiceException {

        // 数据类型转换
        HugePatchServiceReqPara hugePatchServiceReq = transServiceReq2HugePatchServiceReq(realServiceReq);

        // From this point on, the ServiceReqPara overload behaves exactly like the
        // HugePatchServiceReqPara overload below.
        return getHugeServiceResourceDelegate().patchUpdateService(context, serviceId, hugePatchServiceReq);
    }

    /**
     * patchUpdateService 更新超大套餐（部分更新）
     *
     * @param context   https请求上下文
     * @param serviceId 服务ID
     * @param realServiceReq realServiceReq
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID patchUpdateService(HttpContext context, String serviceId, HugePatchServiceReqPara realServiceReq)
        throws ServiceException {
        return getHugeServiceResourceDelegate().patchUpdateService(context, serviceId, realServiceReq);
    }

    /**
     * The delegate is resolved from the Spring context on every call and is never stored in the
     * singleton.
     */
    private HugeServiceResourceDelegate getHugeServiceResourceDelegate() {
        return SpringContextUtil.getBean(HugeServiceResourceDelegate.class);
    }

    /**
     * 数据类型转换，内部接口接受ServiceReqPara，转化为HugePatchServiceReq
     *
     * @param realServiceReq Service操作请求体
     * @return HugePatchServiceReq
     */
    private HugePatchServiceReqPara transServiceReq2HugePatchServiceReq(ServiceReqPara realServiceReq) {
        // Builds a fresh request and copies nine fields one by one. A ServiceReqPara field not
        // listed here is not carried into the patch request, so a new patchable field needs its
        // own line. A null realServiceReq throws a NullPointerException on the first getter.
        HugePatchServiceReqPara hugePatchServiceReq = new HugePatchServiceReqPara();

        hugePatchServiceReq.setCustomizedParam(realServiceReq.getCustomizedParam());
        hugePatchServiceReq.setIntentProvisonState(realServiceReq.getIntentProvisonState());
        hugePatchServiceReq.setIsAutoRollback(realServiceReq.getIsAutoRollback());
        hugePatchServiceReq.setPreDraftingImplID(realServiceReq.getPreDraftingImplID());
        hugePatchServiceReq.setProperties(realServiceReq.getProperties());
        hugePatchServiceReq.setReqComment(realServiceReq.getReqComment());
        hugePatchServiceReq.setRequestID(realServiceReq.getRequestID());
        hugePatchServiceReq.setUpdateTime(realServiceReq.getUpdateTime());
        hugePatchServiceReq.setReqTimeout(realServiceReq.getReqTimeout());

        return hugePatchServiceReq;
    }
}

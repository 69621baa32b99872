/*
 * Raises, lowers and reads the reference count of a service through the box DAO. Each DAO
 * ReferCount is mapped to a response holding the service id and count, and null maps to null.
 * Increment rejects a missing service and any resulting count outside 1 to 2147483645. Decrement
 * rejects a count below 0 or at or above 2147483646, and otherwise returns what the DAO gave, null
 * included.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.box.ReferCount;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.BoxForFulfillDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.delegate.ReferCountResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountRsp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Refer count delegate
 *
 */
@Component
public class ReferCountResourceDelegateImpl implements ReferCountResourceDelegate
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ReferCountResourceDelegateImpl.class);

    @Autowired
    @Lazy
    private BoxForFulfillDaoImpl referDao;

    @Override
    public ReferCountRsp incReferCount(HttpContext context, ReferCountReq reqPara) throws ServiceException
    {
        // Role and key are passed only on increment, while decrement and read pass null for both.
        ReferCountRsp rsp = convert(referDao.incReferCount(reqPara.getReferId(), reqPara.getReferRole(), reqPara.getReferKey()));
        if (rsp == null)
        {
            LOGGER.warn("incReferCount {} failed, service not exist", reqPara.getReferId());
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, reqPara.getReferId());
        }
        // A count of 0 after increment is rejected. A count of 1, as after the first reference,
        // passes.
        if (rsp.getCount() <= 0 || rsp.getCount() >= 2147483646)
        {
            LOGGER.warn("incReferCount {} failed, count = {}", reqPara.getReferId(), rsp.getCount());
            throw new BadReqException(ExceptionErrorCode.OPER_REFER_COUNT_FAILED, reqPara.getReferId());
        }
        return rsp;
    }

    @Override
    public ReferCountRsp decReferCount(HttpContext context, String id) throws ServiceException
    {
        ReferCountRsp rsp = convert(referDao.decReferCount(id, null, null));
        // The range check is skipped when the DAO returns nothing, so null is returned to the
        // caller.
        if (rsp != null && (rsp.getCount() < 0 || rsp.getCount() >= 2147483646))
        {
            LOGGER.warn("decReferCount {} failed, count = {}", id, rsp.getCount());
            throw new BadReqException(ExceptionErrorCode.OPER_REFER_COUNT_FAILED, id);
        }
        return rsp;
    }

    @Override
    public ReferCountRsp readReferCount(HttpContext context, String id) throws ServiceException
    {
        return convert(referDao.readReferCount(id, null, null));
    }

    /**
     * Copies only the service id and count from the DAO result.
     */
    private ReferCountRsp convert(ReferCount referCount)
    {
        if (referCount != null)
        {
            ReferCountRsp referCountRsp = new ReferCountRsp();
            referCountRsp.setReferId(referCount.getServiceID());
            referCountRsp.setCount(referCount.getCount());
            return referCountRsp;
        }
        return null;
    }

}

/*
 * Resolves member service ids and their drafting implementations for whitebox callers. Both
 * methods turn a ServiceException into a logged error and a null return, so callers must check for
 * null instead of catching exceptions. getImpl chains a current-service lookup to an impl lookup
 * and returns null if either record is missing.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("whiteBoxDao")
public class WhiteBoxDaoImpl implements WhiteBoxDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxDaoImpl.class);

    @Autowired
    ImplDao implDao;
    @Autowired
    MemberServiceDao memberServiceDao;
    @Autowired
    ServiceDao serviceDao;

    public String getMemberByKey(String parentId, String nickname, Object key) {
        try {
            // Delegates the parent id, nickname and key match to the member DAO; its result string
            // is returned as is.
            return memberServiceDao.queryMemberByKey(parentId, nickname, key);
        } catch (ServiceException e) {
            LOGGER.error("can't find impl by key : {}", parentId);
            return null;
        }

    }



    public ServiceImplementation getImpl(String memberId) {
        try {
            // The member id is looked up in the current service table through serviceDao, and its
            // impl id leads to the impl record.
            ServiceInfo serviceInfo = serviceDao.getMoById(memberId);
            if (serviceInfo == null) {
                return  null;
            }
            ImplInfo implInfo = implDao.getMoById(serviceInfo.getImplID());
            if (implInfo == null) {
                return null;
            }

            // Only the drafting implementation part of the stored impl is returned to the caller.
            return  implInfo.getDraftingImpl();
        } catch (ServiceException e) {

            LOGGER.error("can't find impl by key : {}", memberId);
            LOGGER.error(e.getMessage(), e);
            return  null;
        }
    }
}

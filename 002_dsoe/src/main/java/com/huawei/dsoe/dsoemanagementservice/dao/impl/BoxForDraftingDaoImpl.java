package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.box.BoxForDraftingDao;
import com.huawei.dsoe.box.ReferCount;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.MemberServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceInfoMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mode.ImplInfoQueryMode;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SimpleServiceInfoPo;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * PUBLIC: Tools for reading members and implementations while drafting
 */
public class BoxForDraftingDaoImpl extends AbstractDao implements BoxForDraftingDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(BoxForDraftingDaoImpl.class);


    private static final String COMMIT_TYPE = "committed";

    @Resource
    @Lazy
    private ImplDao implDao;

    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDao memberServiceDao;

    @Autowired
    @Lazy
    private BoxForFulfillDaoImpl boxForFulfillDao;

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Get the member matching the key and read its reference count
     *
     * @param nodeID        nodeID
     * @param propName      property name
     * @param propValueText property value
     * @return refer count instance if found related member, <br>
     *         null if no related member found or failed in access tables.
     */
    public ReferCount getMemberByKey(String nodeID, String propName, Object propValueText) {
        try {
            String memberID = memberServiceDao.queryMemberByKey(nodeID, propName, propValueText);
            if (StringUtils.isEmpty(memberID)) {
                return null;
            }
            // propName and propValueText are passed as null, so the count is read by member id
            // alone. readReferCount catches its own errors, so this can also return a ReferCount
            // with no node id and count -1. A member that nothing references has no count entry.
            ReferCount count = boxForFulfillDao.readReferCount(memberID, null, null);
            return count != null ? count : new ReferCount(memberID, 0);
        }
        catch (ServiceException ex) {
            LOGGER.warn("getMemberByKey {}:{}:{} failed, error = {}",
                nodeID, propName, propValueText, ex.toString());
            return null;
        }
    }

    /**
     * get id of current online service Implementation
     *
     * @param serviceId UUID string
     * @return id of current online service Implementation if found the service info<br>
     *         null if the service not found.
     */
    public String getCurrImplOfService(String serviceId) {
        if (StringUtils.isEmpty(serviceId)) {
            return null;
        }
        try {
            // check service info.
            ServiceInfoPo spo = Exceptions.of(()->
                    getMemberMapper().queryById(MOPOConverter.toByte(serviceId), COMMIT_TYPE));
            if (spo != null) {
                return UUIDUtil.byteArrayToUuid(spo.getImplID());
            }

            SimpleServiceInfoPo po = Exceptions.of(()->getMapper().querySimpleServiceByID(UUIDUtil
                    .uuidToByteArray(serviceId), COMMIT_TYPE));
            if (po == null) {
                return null;
            }

            return UUIDUtil.byteArrayToUuid(po.getImplID());
        }
        catch (ServiceException ex) {
            LOGGER.warn("getCurrImplOfService {} failed, error = {}", serviceId, ex.toString());
            return null;
        }
    }

    /**
     * get the whole drafting data graph of the implementation
     *
     * @param implId UUID string
     * @return drafting part of the Implementation if found the Implementation instance<br>
     *         null if the Implementation not found.
     */
    public ServiceImplementation getDraftingImplById(String implId) {
        if (StringUtils.isEmpty(implId)) {
            return null;
        }

        try {
            // get all implementation nodes except fulfillment nodes
            ImplInfo implInfo = implDao
                .getMoById(implId, new ImplInfoQueryMode().setWithFulfillmentNodes(false));
            if (implInfo == null || null == implInfo.getDraftingImpl()) {
                return null;
            }

            return implInfo
                .getDraftingImpl();
        }
        catch (ServiceException | IllegalArgumentException ex) {
            LOGGER.warn("getDraftingImplById {} failed, error = {}", implId, ex.toString());
            return null;
        }
    }

    /**
     * get the whole fulfillment data graph of the implementation
     *
     * @param implId UUID string
     * @return fulfillment part of the Implementation if found the Implementation instance<br>
     *         null if the Implementation not found.
     */
    @Override
    public ServiceImplExt getFulfillImplById(String implId) {
        if (StringUtils.isEmpty(implId)) {
            return null;
        }

        try {
            // get all implementation nodes except the draft
            ImplInfo implInfo = implDao
                .getMoById(implId, new ImplInfoQueryMode().setWithDraft(false));
            if (implInfo == null || implInfo.getFulfillmentImpl() == null) {
                return null;
            }

            return implInfo
                .getFulfillmentImpl();
        }
        catch (ServiceException | IllegalArgumentException ex) {
            LOGGER.warn("getFulfillImplById {} failed, error = {}", implId, ex.toString());
            return null;
        }
    }

    private ServiceInfoMapper getMapper() {
        return getMapper(ServiceInfoMapper.class);
    }

    private MemberServiceInfoMapper getMemberMapper() {
        return getMapper(MemberServiceInfoMapper.class);
    }
}

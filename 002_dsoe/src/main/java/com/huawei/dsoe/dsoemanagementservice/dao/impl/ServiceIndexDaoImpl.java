/*
 * Writes and removes service-level index rows for instances, sending each kind to the committed or
 * the uncommitted index tables. The int, UUID and string index lists go to IndexDao under the
 * matching IndexType. A special-index record built by IndexModelConverter from the instance's
 * special index and the ServiceInfo goes to ServiceSpecialIndexDao. The collaborating DAOs are
 * injected lazily. Each public method is transactional, so the several inserts or deletes in one
 * call commit or roll back together.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.IndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceSpecialIndexDao;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance.IndexModelConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceAndServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexType;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 服务级索引添加
 */
@Component
@Lazy
public class ServiceIndexDaoImpl implements ServiceIndexDao {

    /**
     * This byte is passed to indexDao.insert as the impl state. The batch addMosToDB uses
     * CURRENT_IMPLSTATE, and the single addMo uses DEFAULT_IMPLSTATE.
     */
    private static final byte CURRENT_IMPLSTATE = 0;
    private static final byte DEFAULT_IMPLSTATE = 3;

    @Resource
    @Lazy
    private IndexDao indexDao;
    @Resource
    @Lazy
    private ServiceSpecialIndexDao serviceSpecialIndexDao;
    @Resource
    @Lazy
    private ImplSpecialIndexDao implSpecialIndexDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMosToDB(List<InstanceAndServiceInfo> instanceAndServiceInfoList, CommitType type) throws ServiceException {
        // The batch path only writes committed indexes. An uncommitted type or an empty list
        // returns without any writes.
        if (CommitType.COMMITTED != type || CollectionUtils.isEmpty(instanceAndServiceInfoList)) {
            return;
        }
        // Rows from all entries are gathered first so that each IndexType gets one insert call for
        // the whole batch.
        List<IndexMO> serviceIndexIntList = Lists.newArrayList();
        List<IndexMO> serviceIndexUuidList = Lists.newArrayList();
        List<IndexMO> serviceIndexStrList = Lists.newArrayList();
        List<ServiceSpecialIndexMO> serviceSpecialIndexMoList = Lists.newArrayList();
        for (InstanceAndServiceInfo curInstanceAndServiceInfo : instanceAndServiceInfoList) {
            InstanceInfo instanceInfo = curInstanceAndServiceInfo.getInstanceInfo();
            ServiceInfo serviceInfo = curInstanceAndServiceInfo.getServiceInfo();

            // Exactly one special-index record is built per entry, pairing the instance's special
            // index with its service.
            ServiceSpecialIndexMO serviceSpecialIndexMO = IndexModelConverter.buildServiceSpecialIndexMO(
                    instanceInfo.getSpecialIndexMO(),
                    serviceInfo);

            serviceSpecialIndexMoList.add(serviceSpecialIndexMO);
            serviceIndexIntList.addAll(instanceInfo.getServiceIndexIntList());
            serviceIndexUuidList.addAll(instanceInfo.getServiceIndexUuidList());
            serviceIndexStrList.addAll(instanceInfo.getServiceIndexStrList());
        }
        indexDao.insert(serviceIndexIntList, IndexType.INTENTINT, CURRENT_IMPLSTATE);
        indexDao.insert(serviceIndexUuidList, IndexType.INTENTUUID, CURRENT_IMPLSTATE);
        indexDao.insert(serviceIndexStrList, IndexType.INTENTSTR, CURRENT_IMPLSTATE);
        serviceSpecialIndexDao.insert(serviceSpecialIndexMoList, SpecialIndexType.SPECIAL_INDEX_INTENT);
    }

    /**
     * 服务级索引添加
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMo(InstanceInfo instanceInfo, ServiceInfo serviceInfo, CommitType type, boolean isServiceCreateScene) throws ServiceException {
        // The special-index record is built before the branch is chosen, even when neither branch
        // ends up using it.
        ServiceSpecialIndexMO serviceSpecialIndexMO = IndexModelConverter.buildServiceSpecialIndexMO(
                instanceInfo.getSpecialIndexMO(),
                serviceInfo);

        if (CommitType.COMMITTED == type) {
            indexDao.insert(instanceInfo.getServiceIndexIntList(), IndexType.INTENTINT, DEFAULT_IMPLSTATE);
            indexDao.insert(instanceInfo.getServiceIndexUuidList(), IndexType.INTENTUUID, DEFAULT_IMPLSTATE);
            indexDao.insert(instanceInfo.getServiceIndexStrList(), IndexType.INTENTSTR, DEFAULT_IMPLSTATE);
            serviceSpecialIndexDao.insert(serviceSpecialIndexMO, SpecialIndexType.SPECIAL_INDEX_INTENT);
            // Only in the service-create scene is updateAllIntentIndex called for the service id,
            // after the committed rows are inserted.
            if (isServiceCreateScene) {
                implSpecialIndexDao.updateAllIntentIndex(serviceInfo.getId());
            }
        } else if (CommitType.UNCOMMITTED == type
                && (ProvisionStateEnum.DESIGNED.getName().equals(serviceInfo.getIntentProvisonState()) || ProvisionStateEnum.PROVISIONEDINACTIVE.getName().equals(serviceInfo.getIntentProvisonState()))) {
            // Reached only for an UNCOMMITTED type whose intent provision state name equals
            // DESIGNED or PROVISIONEDINACTIVE. Uncommitted instances in any other state, like any
            // other type, write nothing.
            indexDao.insert(instanceInfo.getServiceIndexIntList(), IndexType.INTENTUNCOMMITTEDINT, DEFAULT_IMPLSTATE);
            indexDao.insert(instanceInfo.getServiceIndexUuidList(), IndexType.INTENTUNCOMMITTEDUUID, DEFAULT_IMPLSTATE);
            indexDao.insert(instanceInfo.getServiceIndexStrList(), IndexType.INTENTUNCOMMITTEDSTR, DEFAULT_IMPLSTATE);
            serviceSpecialIndexDao.insert(serviceSpecialIndexMO, SpecialIndexType.SPECIAL_INDEX_INTENT_UNCOMMITTED);
        }

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(byte[] rootId, CommitType type) throws ServiceException {
        // Any type other than COMMITTED, including null since the check is an identity comparison,
        // deletes from the uncommitted tables.
        if (CommitType.COMMITTED == type) {
            indexDao.delete(rootId, IndexType.INTENTINT);
            indexDao.delete(rootId, IndexType.INTENTUUID);
            indexDao.delete(rootId, IndexType.INTENTSTR);
            serviceSpecialIndexDao.delete(rootId, SpecialIndexType.SPECIAL_INDEX_INTENT);
        } else {
            indexDao.delete(rootId, IndexType.INTENTUNCOMMITTEDINT);
            indexDao.delete(rootId, IndexType.INTENTUNCOMMITTEDUUID);
            indexDao.delete(rootId, IndexType.INTENTUNCOMMITTEDSTR);
            serviceSpecialIndexDao.delete(rootId, SpecialIndexType.SPECIAL_INDEX_INTENT_UNCOMMITTED);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<byte[]> rootIds, CommitType type) throws ServiceException {
        // Mirrors the single-id delete, passing the whole id list to each DAO.
        if (CommitType.COMMITTED == type) {
            indexDao.delete(rootIds, IndexType.INTENTINT);
            indexDao.delete(rootIds, IndexType.INTENTUUID);
            indexDao.delete(rootIds, IndexType.INTENTSTR);
            serviceSpecialIndexDao.delete(rootIds, SpecialIndexType.SPECIAL_INDEX_INTENT);
        } else {
            indexDao.delete(rootIds, IndexType.INTENTUNCOMMITTEDINT);
            indexDao.delete(rootIds, IndexType.INTENTUNCOMMITTEDUUID);
            indexDao.delete(rootIds, IndexType.INTENTUNCOMMITTEDSTR);
            serviceSpecialIndexDao.delete(rootIds, SpecialIndexType.SPECIAL_INDEX_INTENT_UNCOMMITTED);
        }
    }
}

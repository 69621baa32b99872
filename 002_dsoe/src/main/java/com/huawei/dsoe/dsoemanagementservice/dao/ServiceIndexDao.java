/*
 * Declares adds and deletes for service index entries built from instance and service information,
 * each taking a CommitType.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceAndServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;

public interface ServiceIndexDao {

    void addMosToDB(List<InstanceAndServiceInfo> instanceList, CommitType commitType)
        throws ServiceException;

    /**
     * Only this single add has the addSerialVersion flag; the batch addMosToDB takes combined
     * InstanceAndServiceInfo items and no flag.
     */
    void addMo(InstanceInfo instanceInfo, ServiceInfo serviceInfo, CommitType commitType,
        boolean addSerialVersion) throws ServiceException;

    /**
     * Deletes entries by serial id given as raw bytes, either one id or a list.
     */
    void delete(byte[] serialId, CommitType commitType) throws ServiceException;

    void delete(List<byte[]> serialIds, CommitType commitType) throws ServiceException;
}

/*
 * Stores shared references and their pending operation records through SharedReferenceMapper.
 * SharedReferenceConverter maps reference rows to models, and fromDatabase does the same for
 * operation rows. Every key crosses the boundary as a byte array made by UUIDUtil, and every
 * mapper call is wrapped in Exceptions.as or Exceptions.of. Writes that change a reference take
 * the caller's last-known request id and choose a mapper statement by whether that id is null.
 * Operation records carry a millisecond stamp, which popNextOper checks against the current time.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref.dao;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.AbstractDao;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReference;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReferenceDao;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReferenceOper;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

public class SharedReferenceDaoImpl extends AbstractDao implements SharedReferenceDao {

    private static final Logger LOGGER = LoggerFactory.getLogger(SharedReferenceDaoImpl.class);

    /**
     * Injected as a lazy proxy, so the converter bean is created only when first called.
     */
    @Resource
    @Lazy
    private SharedReferenceConverter sharedReferenceConverter;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(SharedReference sharedRef) throws ServiceException {
        // A null reference is ignored without an error, and nothing is inserted.
        if (sharedRef == null) {
            return;
        }
        SharedReferencePo po = sharedReferenceConverter.moToPo(sharedRef);
        // Exceptions.as wraps this void mapper call, while value-returning calls elsewhere go
        // through Exceptions.of.
        Exceptions.as(() -> getMapper(SharedReferenceMapper.class).insert(po));
    }

    /**
     * Returns the mapper's affected-row count, or 0 without touching the database when uuid is
     * null. A non-null oldRequestId selects deleteRequestIdNotNull with both ids, and a null one
     * selects deleteIfRequestIdNull with the uuid alone.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int delete(String uuid, String oldRequestId) throws ServiceException {
        if (uuid == null) {
            return 0;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        SharedReferenceMapper mapper = getMapper(SharedReferenceMapper.class);
        if (oldRequestId != null) {
            byte[] oldId = UUIDUtil.uuidToByteArray(oldRequestId);
            return Exceptions.of(() -> mapper.deleteRequestIdNotNull(baUuid, oldId));
        } else {
            return Exceptions.of(() -> mapper.deleteIfRequestIdNull(baUuid));
        }
    }

    /**
     * Converts the whole model first, then picks updateRequestIdNotNull with the old id, or
     * updateIfRequestIdNull when that id is null. The returned count lets the caller tell whether
     * a row matched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int update(SharedReference sharedRef, String oldRequestId) throws ServiceException {
        if (sharedRef == null) {
            return 0;
        }
        SharedReferencePo po = sharedReferenceConverter.moToPo(sharedRef);
        SharedReferenceMapper mapper = getMapper(SharedReferenceMapper.class);
        if (oldRequestId != null) {
            byte[] oldId = UUIDUtil.uuidToByteArray(oldRequestId);
            return Exceptions.of(() -> mapper.updateRequestIdNotNull(po, oldId));
        } else {
            return Exceptions.of(() -> getMapper(SharedReferenceMapper.class).updateIfRequestIdNull(po));
        }
    }

    /**
     * Returns null both for a null uuid and when the mapper finds no row.
     */
    @Override
    public SharedReference getById(String uuid) throws ServiceException {
        if (uuid == null) {
            return null;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        SharedReferencePo po = Exceptions.of(() -> getMapper(SharedReferenceMapper.class).query(baUuid));
        return po != null ? sharedReferenceConverter.poToMo(po) : null;
    }

    /**
     * A null newRequestId is sent as a null array rather than converted. A null oldRequestId
     * switches to setRequestIdIfNull, which receives only the uuid and the new id. Returns the
     * mapper's count, or 0 for a null uuid.
     */
    @Override
    public int compareAndSetRequestId(
        String uuid,
        String oldRequestId,
        String newRequestId) throws ServiceException {
        if (uuid == null) {
            return 0;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        byte[] newId = newRequestId == null ? null : UUIDUtil.uuidToByteArray(newRequestId);
        SharedReferenceMapper mapper = getMapper(SharedReferenceMapper.class);
        if (oldRequestId != null) {
            byte[] oldId = UUIDUtil.uuidToByteArray(oldRequestId);
            return Exceptions.of(() -> mapper.compareAndSetRequestId(baUuid, oldId, newId));
        } else {
            return Exceptions.of(() -> mapper.setRequestIdIfNull(baUuid, newId));
        }
    }

    /**
     * Unlike the other request-id methods, this one uses a single mapper statement for both cases
     * and forwards a null oldRequestId as a null array.
     */
    @Override
    public int clearRequestId(String uuid, String oldRequestId) throws ServiceException {
        if (uuid == null) {
            return 0;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        byte[] oldId = oldRequestId == null ? null : UUIDUtil.uuidToByteArray(oldRequestId);
        SharedReferenceMapper mapper = getMapper(SharedReferenceMapper.class);
        return Exceptions.of(() -> mapper.clearRequestId(baUuid, oldId));
    }

    /**
     * A null targetId becomes a null byte array, and detail chooses between filterWithDetail and
     * filterWithoutDetail. Rows are converted in list order, and a null list from the mapper is
     * returned as null rather than as an empty list.
     */
    @Override
    public List<SharedReference> filter(
        String targetType,
        String targetId,
        Boolean detail) throws ServiceException {
        byte[] baTargetId = targetId == null ? null : UUIDUtil.uuidToByteArray(targetId);
        SharedReferenceMapper mapper = getMapper(SharedReferenceMapper.class);
        List<SharedReferencePo> refPoList = Exceptions.of(() -> detail
            ? mapper.filterWithDetail(targetType, baTargetId)
            : mapper.filterWithoutDetail(targetType, baTargetId));
        if (refPoList == null) {
            return null;
        }
        List<SharedReference> refList = new ArrayList<>(refPoList.size());
        for (SharedReferencePo refPo : refPoList) {
            refList.add(sharedReferenceConverter.poToMo(refPo));
        }
        return refList;
    }

    /**
     * Maps an operation row to its model the same way the converter maps references. The uuid
     * bytes become a string again, JSON text is parsed only when non-null, and the operation codes
     * and stamp are copied as they are.
     */
    private SharedReferenceOper fromDatabase(SharedReferenceOperPo po) throws ServiceException {
        SharedReferenceOper oper = new SharedReferenceOper();
        oper.setUuid(UUIDUtil.byteArrayToUuid(po.getUuid()));
        oper.setCurrOper(po.getCurrOper());
        oper.setNextOper(po.getNextOper());
        if (po.getPatchTarget() != null) {
            oper.setPatchTarget(JsonUtil.toJsonNode(po.getPatchTarget()));
        }
        if (po.getUndoPatch() != null) {
            oper.setUndoPatch(JsonUtil.toJsonNode(po.getUndoPatch()));
        }
        oper.setStamp(po.getStamp());
        return oper;
    }

    /**
     * Reads the existing operation row first. It then calls addOper when none exists, or
     * addOperCover when one does, and both get the current time as the stamp.
     */
    @Override
    public void addOper(String uuid, int currOper) throws ServiceException {
        if (uuid == null) {
            return;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        SharedReferenceMapper mapper = getMapper(SharedReferenceMapper.class);
        SharedReferenceOperPo po = Exceptions.of(() -> mapper.getOper(baUuid));
        // Wall-clock milliseconds, the same clock popNextOper reads when checking an old stamp.
        long stamp = System.currentTimeMillis();
        if (po == null) {
            Exceptions.as(() -> mapper.addOper(baUuid, currOper, stamp));
        } else {
            Exceptions.as(() -> mapper.addOperCover(baUuid, currOper, stamp));
        }
    }

    @Override
    public void deleteOper(String uuid) throws ServiceException {
        if (uuid == null) {
            return;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        SharedReferenceMapper mapper = getMapper(SharedReferenceMapper.class);
        Exceptions.as(() -> mapper.deleteOper(baUuid));
    }

    @Override
    public SharedReferenceOper getOper(String uuid) throws ServiceException {
        if (uuid == null) {
            return null;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        SharedReferenceOperPo po = Exceptions.of(() -> getMapper(SharedReferenceMapper.class).getOper(baUuid));
        return po != null ? fromDatabase(po) : null;
    }

    /**
     * Serializes each patch to JSON text only when it is non-null and stamps the call with the
     * current time. Returns the mapper's count, or 0 for a null uuid.
     */
    @Override
    public int putNextOper(
        String uuid,
        int nextOper,
        JsonNode patchTarget,
        JsonNode undoPatch) throws ServiceException {
        if (uuid == null) {
            return 0;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        String strPatchTarget = patchTarget != null ? JsonUtil.toJsonWithNull(patchTarget) : null;
        String strUndoPatch = undoPatch != null ? JsonUtil.toJsonWithNull(undoPatch) : null;
        long stamp = System.currentTimeMillis();
        return Exceptions.of(() -> getMapper(SharedReferenceMapper.class)
            .putNextOper(baUuid, nextOper, strPatchTarget, strUndoPatch, stamp));
    }

    /**
     * Reads the clock first and refuses an oldStamp that is not strictly earlier than now. For
     * example, with oldStamp 1000 and a clock reading of 1000, it returns 0 without calling the
     * mapper. With a reading of 1001, the mapper receives oldStamp 1000 and newStamp 1001.
     */
    @Override
    public int popNextOper(String uuid, long oldStamp) throws ServiceException {
        long newStamp = System.currentTimeMillis();
        if (uuid == null || !(oldStamp < newStamp)) {
            return 0;
        }
        byte[] baUuid = UUIDUtil.uuidToByteArray(uuid);
        return Exceptions.of(() -> getMapper(SharedReferenceMapper.class).popNextOper(baUuid, oldStamp, newStamp));
    }

    /**
     * Overrides the AbstractDao hook to return this class's logger.
     */
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}

/*
 * Translates between the SharedReference model and its SharedReferencePo row form. On the way in
 * it turns UUID strings into byte arrays and JSON nodes into JSON text, and on the way out it
 * reverses both. moToPo and poToMo mirror each other field by field, so a field added to one
 * direction needs the matching step in the other.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SharedReference;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class SharedReferenceConverter {
    /**
     * Builds a row object from a model. uuid and targetId are always converted, while patchTarget,
     * undoPatch and requestId are set only when present, leaving the row field null otherwise.
     */
    public SharedReferencePo moToPo(SharedReference sharedRef) throws ServiceException {
        SharedReferencePo po = new SharedReferencePo();
        po.setUuid(UUIDUtil.uuidToByteArray(sharedRef.getUuid()));
        po.setTargetType(sharedRef.getTargetType());
        po.setTargetId(UUIDUtil.uuidToByteArray(sharedRef.getTargetId()));
        // Skipping a null keeps the JSON column null instead of storing serialized text for an
        // absent value.
        if (sharedRef.getPatchTarget() != null) {
            po.setPatchTarget(JsonUtil.toJsonWithNull(sharedRef.getPatchTarget()));
        }
        if (sharedRef.getUndoPatch() != null) {
            po.setUndoPatch(JsonUtil.toJsonWithNull(sharedRef.getUndoPatch()));
        }
        if (sharedRef.getRequestId() != null) {
            po.setRequestId(UUIDUtil.uuidToByteArray(sharedRef.getRequestId()));
        }
        return po;
    }

    /**
     * Builds a model from a row. The three optional columns are parsed only when non-null, so a
     * stored null stays null on the model.
     */
    public SharedReference poToMo(SharedReferencePo sharedRefPo) throws ServiceException {
        SharedReference ref = new SharedReference();
        ref.setUuid(UUIDUtil.byteArrayToUuid(sharedRefPo.getUuid()));
        ref.setTargetType(sharedRefPo.getTargetType());
        ref.setTargetId(UUIDUtil.byteArrayToUuid(sharedRefPo.getTargetId()));
        if (sharedRefPo.getPatchTarget() != null) {
            ref.setPatchTarget(JsonUtil.toJsonNode(sharedRefPo.getPatchTarget()));
        }
        if (sharedRefPo.getUndoPatch() != null) {
            ref.setUndoPatch(JsonUtil.toJsonNode(sharedRefPo.getUndoPatch()));
        }
        if (sharedRefPo.getRequestId() != null) {
            ref.setRequestId(UUIDUtil.byteArrayToUuid(sharedRefPo.getRequestId()));
        }
        return ref;
    }
}

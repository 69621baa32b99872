/*
 * Maps index models to their PO forms, and plain index POs back to models, for several index
 * kinds: generic json-path indexes (IndexMO/IndexPO), per-implementation special indexes,
 * per-service special indexes and special-index field definitions. Required id strings are
 * null-checked by checkNotNull and converted to byte arrays with MOPOConverter.toByte.
 * Special-index models hold a fieldList and a valueList that are walked together by position. A
 * value is converted from String to bytes only when its field's index type name equals
 * IsIndexed.INDEXUUID's name; any other value passes through. For generic indexes the IndexType
 * argument decides instead, through isUuidValue for the value and isImplIndexType for whether
 * nodeId is written.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMOType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexField;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplSpecialIndexUpdatePo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.IndexPO;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceSpecialIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceSpecialIndexUpdatePo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SpecialIndexFieldAndValuePo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SpecialIndexFieldPo;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Lazily created Spring bean with no mutable state. The two constants are only labels for
 * null-check messages.
 */
@Component
@Lazy
public class IndexConverter {

    /**
     * Used as the label in "rootId is null".
     */
    private static final String ROOT_ID = "rootId";

    private static final String FIELD_NAME = "fieldName";

    /**
     * Every MO is converted with the same indexType and implState. A null required id in any
     * element throws and stops the batch; non-null results are kept in input order.
     */
    public List<IndexPO> moToPo(Collection<IndexMO> moList, IndexType indexType, byte implState) throws ServiceException {
        List<IndexPO> poList = Lists.newArrayListWithExpectedSize(moList.size());
        for (IndexMO mo : moList) {
            IndexPO po = moToPo(mo, indexType, implState);
            if (Objects.nonNull(po)) {
                poList.add(po);
            }
        }
        return poList;
    }
    /**
     * Copies each field's name as-is and stores the name of its index type rather than the type
     * object.
     */
    public List<SpecialIndexFieldPo> moToPo(Collection<SpecialIndexField> fieldList) {
        List<SpecialIndexFieldPo> fieldPoList = Lists.newArrayListWithExpectedSize(fieldList.size());
        for (SpecialIndexField field: fieldList) {
            SpecialIndexFieldPo fieldPo = new SpecialIndexFieldPo();
            fieldPo.setFieldName(field.getFieldName());
            fieldPo.setFieldIndexType(field.getIndexType().getName());
            fieldPoList.add(fieldPo);
        }
        return fieldPoList;
    }

    /**
     * For each model, required values are checked in the order rootId, serviceId, rootServiceID,
     * nodeUniqueId, nodeId, updateTime, and the first null one throws. Field names and values are
     * then appended to the PO's two parallel lists.
     */
    public List<ImplSpecialIndexPo> moToPo(List<ImplSpecialIndexMO> moList) throws ServiceException {
        List<ImplSpecialIndexPo> specialIndexPoList = Lists.newArrayListWithExpectedSize(moList.size());
        for (ImplSpecialIndexMO specialIndexMo: moList) {
            ImplSpecialIndexPo specialIndexPo = new ImplSpecialIndexPo();
            specialIndexPo.setRootId(MOPOConverter.toByte(checkNotNull(specialIndexMo.getRootId(), ROOT_ID)));
            specialIndexPo.setServiceId(MOPOConverter.toByte(checkNotNull(specialIndexMo.getServiceId(), "serviceId")));
            specialIndexPo.setRootServiceID(MOPOConverter
                    .toByteNullable(checkNotNull(specialIndexMo.getRootServiceID(), "rootServiceID")));
            specialIndexPo.setNodeUniqueId(checkNotNull(specialIndexMo.getNodeUniqueId(), "nodeUniqueId"));
            specialIndexPo.setNodeId(MOPOConverter.toByte(checkNotNull(specialIndexMo.getNodeId(), "nodeId")));
            specialIndexPo.setUpdateTime(checkNotNull(specialIndexMo.getUpdateTime(), "updateTime"));
            // The loop bound comes from fieldList, so valueList needs at least as many entries;
            // otherwise get(i) throws IndexOutOfBoundsException. For example, fields [a (UUID
            // type), b (other type)] with values ["<uuid text>", 5] give names [a, b] and values
            // [<uuid bytes>, 5].
            int size = specialIndexMo.getFieldList().size();
            for (int i = 0; i < size; i++) {
                SpecialIndexField field = specialIndexMo.getFieldList().get(i);
                Object value = specialIndexMo.getValueList().get(i);
                specialIndexPo.getFieldNameList().add(checkNotNull(field.getFieldName(), FIELD_NAME));
                // A UUID-typed value is cast to String before conversion, so it must be a String
                // or a ClassCastException follows. Any other value is stored unconverted.
                if (!IsIndexed.INDEXUUID.getName().equals(field.getIndexType().getName())) {
                    specialIndexPo.getValueList().add(value);
                } else {
                    specialIndexPo.getValueList().add(MOPOConverter.toByte((String) value));
                }
            }
            specialIndexPoList.add(specialIndexPo);
        }
        return specialIndexPoList;
    }

    /**
     * Unlike the collection overload, this one rejects a null field name with a ServiceException.
     */
    public SpecialIndexFieldPo moToPo(SpecialIndexField field) throws ServiceException {
        SpecialIndexFieldPo fieldPo = new SpecialIndexFieldPo();
        fieldPo.setFieldName(checkNotNull(field.getFieldName(), FIELD_NAME));
        fieldPo.setFieldIndexType(field.getIndexType().getName());
        return fieldPo;
    }

    /**
     * Only rootId is null-checked here. implId is converted directly, and name and both
     * provisioning states are copied as-is. Fields and values follow the same positional pairing
     * and UUID rule as the per-implementation conversion.
     */
    public ServiceSpecialIndexPo moToPo(ServiceSpecialIndexMO specialIndexMo) throws ServiceException {
        ServiceSpecialIndexPo indexPo = new ServiceSpecialIndexPo();
        indexPo.setRootId(MOPOConverter.toByte(checkNotNull(specialIndexMo.getRootId(), ROOT_ID)));
        indexPo.setName(specialIndexMo.getName());
        indexPo.setImplId(MOPOConverter.toByte(specialIndexMo.getImplId()));
        indexPo.setIntentProvisonState(specialIndexMo.getIntentProvisonState());
        indexPo.setProvisonState(specialIndexMo.getProvisonState());
        int size = specialIndexMo.getFieldList().size();
        for (int i = 0; i < size; i++) {
            SpecialIndexField field = specialIndexMo.getFieldList().get(i);
            Object value = specialIndexMo.getValueList().get(i);
            indexPo.getFieldNameList().add(checkNotNull(field.getFieldName(), FIELD_NAME));
            if (IsIndexed.INDEXUUID.getName().equals(field.getIndexType().getName())) {
                indexPo.getValueList().add(MOPOConverter.toByte((String) value));
            } else {
                indexPo.getValueList().add(value);
            }
        }
        return indexPo;
    }

    /**
     * rootId, rootServiceID and jsonPathId are required and converted to bytes. implState is
     * stored exactly as the caller passes it.
     */
    public IndexPO moToPo(IndexMO mo, IndexType indexType, byte implState) throws ServiceException {
        IndexPO po = new IndexPO();
        po.setRootId(MOPOConverter.toByte(checkNotNull(mo.getRootId(), ROOT_ID)));
        po.setRootServiceID(MOPOConverter.toByte(checkNotNull(mo.getRootServiceID(), "rootServiceID")));
        po.setJsonPathId(MOPOConverter.toByte(checkNotNull(mo.getJsonPathId(), "jsonPathId")));
        po.setNodeUniqueId(mo.getNodeUniqueId());
        po.setImplState(implState);
        // nodeId is written only for IMPLINT, IMPLSTR and IMPLUUID, and only those types require
        // it. For the other index types the PO's nodeId is left unset.
        if (isImplIndexType(indexType)) {
            po.setNodeId(MOPOConverter.toByte(checkNotNull(mo.getNodeId(), "nodeId")));
        }
        // For INTENTUUID, INTENTUNCOMMITTEDUUID and IMPLUUID, the value must be a String and is
        // stored as UUID bytes. For every other type it is stored as given.
        if (isUuidValue(indexType)) {
            po.setValue(MOPOConverter.toByte((String) mo.getValue()));
        } else {
            po.setValue(mo.getValue());
        }
        return po;
    }

    /**
     * Each element is converted in order with no null skipping.
     */
    public List<ServiceSpecialIndexUpdatePo> moToUpdateServiceIndexPo(List<ServiceSpecialIndexMO> moList)
            throws ServiceException {
        List<ServiceSpecialIndexUpdatePo> indexUpdatePoList = Lists.newArrayList();
        for (ServiceSpecialIndexMO indexMO : moList) {
            indexUpdatePoList.add(moToUpdateServiceIndexPo(indexMO));
        }
        return indexUpdatePoList;
    }

    /**
     * Unlike moToPo, each field name and its converted value are kept together as one
     * SpecialIndexFieldAndValuePo instead of in two parallel lists. rootId is required; name is
     * copied unchecked.
     */
    public ServiceSpecialIndexUpdatePo moToUpdateServiceIndexPo(ServiceSpecialIndexMO specialIndexMo)
            throws ServiceException {
        ServiceSpecialIndexUpdatePo indexPo = new ServiceSpecialIndexUpdatePo();
        indexPo.setRootId(MOPOConverter.toByte(checkNotNull(specialIndexMo.getRootId(), ROOT_ID)));
        indexPo.setName(specialIndexMo.getName());
        int size = specialIndexMo.getFieldList().size();
        for (int i = 0; i < size; i++) {
            SpecialIndexField field = specialIndexMo.getFieldList().get(i);
            Object value = specialIndexMo.getValueList().get(i);
            String fieldName = checkNotNull(field.getFieldName(), FIELD_NAME);
            Object newValueObject = (IsIndexed.INDEXUUID.getName().equals(field.getIndexType().getName()))
                    ? MOPOConverter.toByte((String) value)
                    : value;
            indexPo.getFieldNameAndValueList().add(new SpecialIndexFieldAndValuePo(fieldName, newValueObject));
        }
        return indexPo;
    }

    /**
     * The PO carries only nodeUniqueId, copied without a null check, plus the name/value pairs. No
     * id is converted to bytes here, while UUID-typed values still are.
     */
    public ImplSpecialIndexUpdatePo moToImplIndexUpdatePo(ImplSpecialIndexMO specialIndexMo) throws ServiceException {
        ImplSpecialIndexUpdatePo specialIndexPo = new ImplSpecialIndexUpdatePo();
        specialIndexPo.setNodeUniqueId(specialIndexMo.getNodeUniqueId());
        int size = specialIndexMo.getFieldList().size();
        for (int i = 0; i < size; i++) {
            SpecialIndexField field = specialIndexMo.getFieldList().get(i);
            Object value = specialIndexMo.getValueList().get(i);
            boolean isUuidIndex = IsIndexed.INDEXUUID.getName().equals(field.getIndexType().getName());
            Object newValue = isUuidIndex ? MOPOConverter.toByte((String) value) : value;
            specialIndexPo.getFieldNameAndValueList().
                    add(new SpecialIndexFieldAndValuePo(checkNotNull(field.getFieldName(), FIELD_NAME), newValue));
        }
        return specialIndexPo;
    }

    /**
     * Converts each element in input order; the result holds one update PO per model.
     */
    public List<ImplSpecialIndexUpdatePo> moToImplIndexUpdatePos(List<ImplSpecialIndexMO> moList)
            throws ServiceException {
        List<ImplSpecialIndexUpdatePo> specialIndexPoList = Lists.newArrayListWithExpectedSize(moList.size());
        for (ImplSpecialIndexMO specialIndexMo: moList) {
            specialIndexPoList.add(moToImplIndexUpdatePo(specialIndexMo));
        }
        return specialIndexPoList;
    }
    /**
     * Keeps rootId, provision state and only the fields whose isStatisticsField() is true. The
     * value is still read at the field's own index, so the pairs stay aligned: fields [a (stats),
     * b (not stats), c (stats)] with values [1, 2, 3] give names [a, c] and values [1, 3].
     */
    public ServiceSpecialIndexPo moToStatisticsPo(ServiceSpecialIndexMO specialIndexMo) throws ServiceException {
        ServiceSpecialIndexPo indexPo = new ServiceSpecialIndexPo();
        indexPo.setRootId(MOPOConverter.toByte(checkNotNull(specialIndexMo.getRootId(), ROOT_ID)));
        indexPo.setProvisonState(specialIndexMo.getProvisonState());
        int size = specialIndexMo.getFieldList().size();
        for (int i = 0; i < size; i++) {
            SpecialIndexField field = specialIndexMo.getFieldList().get(i);
            if (!field.isStatisticsField()) {
                continue;
            }
            Object value = specialIndexMo.getValueList().get(i);
            indexPo.getFieldNameList().add(checkNotNull(field.getFieldName(), FIELD_NAME));
            if (IsIndexed.INDEXUUID.getName().equals(field.getIndexType().getName())) {
                indexPo.getValueList().add(MOPOConverter.toByte((String) value));
            } else {
                indexPo.getValueList().add(value);
            }
        }
        return indexPo;
    }

    /**
     * Every PO is mapped with the same indexType; non-null results are kept in input order.
     */
    public List<IndexMO> poToMo(Collection<IndexPO> poList, IndexType indexType) throws ServiceException {
        List<IndexMO> moList = Lists.newArrayListWithExpectedSize(poList.size());
        for (IndexPO po: poList) {
            IndexMO mo = poToMo(po, indexType);
            if (Objects.nonNull(mo)) {
                moList.add(mo);
            }
        }
        return moList;
    }

    /**
     * The model type is NODE when indexType.isImplIndexType() is true and SERVICE otherwise.
     * rootServiceID may be null, and for UUID index types the stored value must be a byte[]
     * because it is cast before conversion.
     */
    public IndexMO poToMo(IndexPO po, IndexType indexType) throws ServiceException {
        IndexMOType indexMOType = indexType.isImplIndexType() ? IndexMOType.NODE : IndexMOType.SERVICE;
        IndexMO mo = new IndexMO(indexMOType);
        mo.setRootId(MOPOConverter.toStr(po.getRootId()));
        mo.setRootServiceID(MOPOConverter.toStrNullable(po.getRootServiceID()));
        mo.setJsonPathId(MOPOConverter.toStr(po.getJsonPathId()));
        mo.setNodeId(MOPOConverter.toStr(po.getNodeId()));
        mo.setNodeUniqueId(po.getNodeUniqueId());
        if (isUuidValue(indexType)) {
            mo.setValue(MOPOConverter.toStr((byte[]) po.getValue()));
        } else {
            mo.setValue(po.getValue());
        }
        return mo;
    }

    /**
     * The three index types whose values are stored as UUID bytes rather than as raw objects.
     */
    private boolean isUuidValue(IndexType indexType) {
        return (IndexType.INTENTUUID == indexType || IndexType.INTENTUNCOMMITTEDUUID == indexType
                || IndexType.IMPLUUID == indexType);
    }

    /**
     * The three implementation-level index types, the only ones for which moToPo writes nodeId.
     */
    private boolean isImplIndexType(IndexType indexType) {
        return (IndexType.IMPLINT == indexType || IndexType.IMPLSTR == indexType
                || IndexType.IMPLUUID == indexType);
    }

    /**
     * Builds a message such as "fieldName is null" and returns the object unchanged, so calls can
     * be nested.
     */
    private <T> T checkNotNull(T obj, String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }
}

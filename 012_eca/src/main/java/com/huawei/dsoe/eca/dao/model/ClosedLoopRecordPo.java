/*
 * Persistence bean for one closed-loop record, whose @ConvertPolicy annotations tell a converter
 * how each stored column maps onto ClosedLoopRecordInfo. Fields without an annotation carry no
 * policy here. The related event appears both as a key (eventId) and as a nested
 * ClosedLoopEventPo. The byte-array id is copied on every get and set, so no caller shares the
 * stored array.
 */
package com.huawei.dsoe.eca.dao.model;

import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.ConverterType;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopActionType;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopState;
import com.huawei.dsoe.eca.model.ClosedLoopType;
import com.huawei.dsoe.eca.model.OperationRecord;

import lombok.Data;

import org.apache.commons.lang.ArrayUtils;

@Data
public class ClosedLoopRecordPo {
    /**
     * Stored as raw bytes and marked UUID_BYTE, so the converter can turn it into the UUID form
     * used by ClosedLoopRecordInfo.
     */
    @ConvertPolicy(type = ConverterType.UUID_BYTE, dstModel = ClosedLoopRecordInfo.class)
    private byte[] id;
    /**
     * This field, event and actionSelected are the only ones marked ignore = true, which sets them
     * apart from the other converted fields.
     */
    @ConvertPolicy(type = ConverterType.RAW_DATA, dstModel = ClosedLoopRecordInfo.class, ignore = true)
    private String eventId;
    @ConvertPolicy(type = ConverterType.RAW_DATA, dstModel = ClosedLoopRecordInfo.class, ignore = true)
    private ClosedLoopEventPo event;
    private String affectServiceID;
    private String serviceType;
    private String affectDescription;
    /**
     * The type, state and action type are stored as Byte codes, and dstType names the class each
     * code is mapped to under NAME_VALUE.
     */
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordInfo.class, dstType = ClosedLoopType.class)
    private Byte closedLoopType;
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordInfo.class, dstType = ClosedLoopState.class)
    private Byte closedLoopState;
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordInfo.class, dstType = ClosedLoopActionType.class)
    private Byte actionType;
    /**
     * Action options and operation records are held as JSON text and are expanded into lists of
     * the named dstType element class.
     */
    @ConvertPolicy(type = ConverterType.JSON_LIST, dstModel = ClosedLoopRecordInfo.class, dstType = ActionInfo.class)
    private String actionOptions;
    @ConvertPolicy(type = ConverterType.RAW_DATA, dstModel = ClosedLoopRecordInfo.class, ignore = true)
    private String actionSelected;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordInfo.class)
    private Long actionStartTime;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordInfo.class)
    private Long actionFiniTime;
    private String actionOperator;
    private String actionResult;
    private String ruleName;
    @ConvertPolicy(type = ConverterType.JSON_LIST, dstModel = ClosedLoopRecordInfo.class, dstType = OperationRecord.class)
    private String operationRecords;
    private String pkg;

    /**
     * Replaces the Lombok getter so callers get a copy and cannot change the stored id, and
     * ArrayUtils.clone passes null through as null.
     */
    public byte[] getId() {
        return ArrayUtils.clone(id);
    }

    /**
     * Keeps its own copy, so later edits to the caller's array do not change this record.
     */
    public void setId(byte[] id) {
        this.id = ArrayUtils.clone(id);
    }
}

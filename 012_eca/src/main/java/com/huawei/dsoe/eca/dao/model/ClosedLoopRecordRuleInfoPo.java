/*
 * Holds one matched rule of a closed-loop record as a persistence row. Lombok's @Data generates
 * the accessors, equals, hashCode and toString, but recordId has hand-written accessors that copy
 * the array in both directions. Six fields carry a ConvertPolicy naming ClosedLoopRecordRuleInfo
 * as the destination.
 */
package com.huawei.dsoe.eca.dao.model;

import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.ConverterType;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopActionType;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.model.ClosedLoopType;

import lombok.Data;

import org.apache.commons.lang.ArrayUtils;

/**
 * One matched rule of a closed-loop record as stored. Mapped to ClosedLoopRecordRuleInfo through
 * the ConvertPolicy annotations, the same way ClosedLoopRecordPo maps to ClosedLoopRecordInfo.
 */
@Data
public class ClosedLoopRecordRuleInfoPo {
    private Long id;
    @ConvertPolicy(type = ConverterType.UUID_BYTE, dstModel = ClosedLoopRecordRuleInfo.class)
    private byte[] recordId;
    private String ruleName;
    /**
     * A boxed Byte, so an unset mode is null rather than 0. dstType names ClosedLoopType as the
     * type the value converts to, and actionType below does the same with ClosedLoopActionType.
     */
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordRuleInfo.class, dstType = ClosedLoopType.class)
    private Byte ruleAutoMode;
    @ConvertPolicy(type = ConverterType.NAME_VALUE, dstModel = ClosedLoopRecordRuleInfo.class, dstType = ClosedLoopActionType.class)
    private Byte actionType;
    private String actionSelected;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordRuleInfo.class)
    private Long actionStartTime;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = ClosedLoopRecordRuleInfo.class)
    private Long actionFiniTime;
    private String actionOperator;
    private String actionResult;
    @ConvertPolicy(type = ConverterType.JSON_LIST, dstModel = ClosedLoopRecordRuleInfo.class, dstType = ActionInfo.class)
    private String actionOptions;

    /**
     * Returns a copy, so callers cannot change the stored id bytes.
     */
    public byte[] getRecordId() {
        return ArrayUtils.clone(recordId);
    }

    public void setRecordId(byte[] recordId) {
        // Copying on the way in keeps later changes to the caller's array out of the stored id.
        // ArrayUtils.clone returns null for null, so a null id stays null.
        this.recordId = ArrayUtils.clone(recordId);
    }
}

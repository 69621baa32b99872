/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo, written
 * from its callers in this project. The error body a caller sees (exception framework 2.0): the error code, the
 * four text argument lists (description, reason, detail, advice), the operated object, error parameters and the
 * bodies of sub-errors. Read and written as JSON through Jackson.
 */
package com.huawei.netmatrix.unicbb.exception.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

public class BaseExceptionMo {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String exceptionId;

    private String exceptionType;

    private String exceptionTag;

    private String[] descArgs;

    private String[] reasonArgs;

    private String[] detailArgs;

    private String[] adviceArgs;

    private String operObj;

    private boolean traceIDAndSvcNameTag;

    private Map<String, Object> errorParas;

    private List<BaseExceptionMo> subBaseExceptionMos;

    public BaseExceptionMo() {
    }

    public BaseExceptionMo(String exceptionId, String[] descArgs, String[] reasonArgs, String[] detailArgs,
        String[] adviceArgs) {
        this.exceptionId = exceptionId;
        this.descArgs = descArgs;
        this.reasonArgs = reasonArgs;
        this.detailArgs = detailArgs;
        this.adviceArgs = adviceArgs;
    }

    public String getExceptionId() {
        return exceptionId;
    }

    public void setExceptionId(String exceptionId) {
        this.exceptionId = exceptionId;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getExceptionTag() {
        return exceptionTag;
    }

    public void setExceptionTag(String exceptionTag) {
        this.exceptionTag = exceptionTag;
    }

    public String[] getDescArgs() {
        return descArgs;
    }

    public void setDescArgs(String[] descArgs) {
        this.descArgs = descArgs;
    }

    public String[] getReasonArgs() {
        return reasonArgs;
    }

    public void setReasonArgs(String[] reasonArgs) {
        this.reasonArgs = reasonArgs;
    }

    public String[] getDetailArgs() {
        return detailArgs;
    }

    public void setDetailArgs(String[] detailArgs) {
        this.detailArgs = detailArgs;
    }

    public String[] getAdviceArgs() {
        return adviceArgs;
    }

    public void setAdviceArgs(String[] adviceArgs) {
        this.adviceArgs = adviceArgs;
    }

    public String getOperObj() {
        return operObj;
    }

    public void setOperObj(String operObj) {
        this.operObj = operObj;
    }

    public boolean isTraceIDAndSvcNameTag() {
        return traceIDAndSvcNameTag;
    }

    public void setTraceIDAndSvcNameTag(boolean traceIDAndSvcNameTag) {
        this.traceIDAndSvcNameTag = traceIDAndSvcNameTag;
    }

    public Map<String, Object> getErrorParas() {
        return errorParas;
    }

    public void setErrorParas(Map<String, Object> errorParas) {
        this.errorParas = errorParas;
    }

    public List<BaseExceptionMo> getSubBaseExceptionMos() {
        return subBaseExceptionMos;
    }

    public void setSubBaseExceptionMos(List<BaseExceptionMo> subBaseExceptionMos) {
        this.subBaseExceptionMos = subBaseExceptionMos;
    }

    @Override
    public String toString() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return "BaseExceptionMo[exceptionId=" + exceptionId + "]";
        }
    }
}

/*
 * Bundles what is needed to run one service change in a batch recover: current and previous
 * service and impl info, the action, the built backend request and any recorded error. A root
 * model collects member models in memberServiceCompletes, so the models form a tree of a root and
 * its members, each with its own flags. Both constructors start with needOperate true,
 * needPutResultIntoMap false and memberType false. Callers change these afterwards, and
 * buildNeedOperate lets them do so inline.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.model;

import com.google.common.collect.Lists;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;
import java.util.Objects;

/**
 * 批量恢复-服务请求封装信息
 */
public class ServiceCompleteModel {
    /**
     * 本次请求服务参数信息
     */
    private ServiceInfo curServiceInfo;

    /**
     * 上一次请求服务参数信息
     */
    private ServiceInfo preServiceInfo;

    /**
     * 本次请求后端关联参数信息
     */
    private ImplInfo curImplInfo;

    /**
     * 上一次请求后端关联参数信息
     */
    private ImplInfo preImplInfo;

    /**
     * 当前请求类型 1. 新增 2. 修改 3. 删除
     */
    private ActionType actionType;

    /**
     * 是否写入错误日志
     */
    private boolean hasWriteErrorInfo;

    /**
     * 错误信息
     */
    private ErrorInfoModel errorInfoModel;

    /**
     * 新增，更新的成员请求参数
     */
    private List<ServiceCompleteModel> memberServiceCompletes = Lists.newArrayList();

    /**
     * 封装后端请求参数
     */
    private RequestInfo batchRequest;

    /**
     * 是否需要操作该请求参数，根对象服务新增时，成员对象内容为空，不需要新增，更新只需要该成员对象
     * 中存在更新的数据，如没有更新数据无需进行更新，删除因成员对象的存在影响根对象服务的删除，无论有无
     * 成员对象更新，数据需重新配置
     */
    private boolean needOperate;

    /**
     * 当前参数处理是否会影响批量回滚，故需将当前回滚参数存放在map中，主要逻辑在于请求参数中原先存在的标识，回滚后更改成空。
     * 此时请求参数中的标识符需为最新值即成员名称标识符
     */
    private boolean needPutResultIntoMap;

    /**
     * 区分当前请求参数类型，是否为成员类型 根对象请求参数，此项值为false
     */
    private boolean memberType;

    /**
     * Has no previous state: preServiceInfo and preImplInfo stay null, so code reading them for
     * this model must handle null.
     */
    public ServiceCompleteModel(ServiceInfo curServiceInfo, ImplInfo curImplInfo, ActionType actionType) {
        this.curServiceInfo = curServiceInfo;
        this.curImplInfo = curImplInfo;
        this.actionType = actionType;
        this.needOperate = true;
        this.needPutResultIntoMap = false;
        this.memberType = false;
    }

    /**
     * Uses the same flag defaults as the three-argument form, but also keeps the previous service
     * and impl info alongside the current ones.
     */
    public ServiceCompleteModel(ServiceInfo curServiceInfo, ServiceInfo preServiceInfo, ImplInfo curImplInfo,
            ImplInfo preImplInfo, ActionType actionType) {
        this.curServiceInfo = curServiceInfo;
        this.preServiceInfo = preServiceInfo;
        this.curImplInfo = curImplInfo;
        this.preImplInfo = preImplInfo;
        this.actionType = actionType;
        this.needOperate = true;
        this.needPutResultIntoMap = false;
        this.memberType = false;
    }

    /**
     * Returns this so the flag can be set while building. For example, new
     * ServiceCompleteModel(info, impl, action).buildNeedOperate(false) gives a model marked as not
     * to be operated.
     */
    public ServiceCompleteModel buildNeedOperate(boolean needOperation) {
        this.needOperate = needOperation;
        return this;
    }

    /**
     * Null members are dropped, so this method never adds a null entry; setMemberServiceCompletes
     * can still replace the whole list.
     */
    public void addMemberServiceComplete(ServiceCompleteModel member) {
        if (Objects.nonNull(member)) {
            this.memberServiceCompletes.add(member);
        }
    }

    public void setCurServiceInfo(ServiceInfo curServiceInfo) {
        this.curServiceInfo = curServiceInfo;
    }

    public void setPreServiceInfo(ServiceInfo preServiceInfo) {
        this.preServiceInfo = preServiceInfo;
    }

    public void setCurImplInfo(ImplInfo curImplInfo) {
        this.curImplInfo = curImplInfo;
    }

    public void setPreImplInfo(ImplInfo preImplInfo) {
        this.preImplInfo = preImplInfo;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * Defaults to false until this setter records that the error has been written.
     */
    public void setHasWriteErrorInfo(boolean hasWriteErrorInfo) {
        this.hasWriteErrorInfo = hasWriteErrorInfo;
    }

    public void setErrorInfoModel(ErrorInfoModel errorInfoModel) {
        this.errorInfoModel = errorInfoModel;
    }

    /**
     * Stores the given list itself instead of copying it. Passing null makes a later
     * addMemberServiceComplete with a non-null member throw NullPointerException.
     */
    public void setMemberServiceCompletes(List<ServiceCompleteModel> memberServiceCompletes) {
        this.memberServiceCompletes = memberServiceCompletes;
    }

    /**
     * batchRequest stays null until this setter runs; neither constructor builds it.
     */
    public void setBatchRequest(RequestInfo batchRequest) {
        this.batchRequest = batchRequest;
    }

    public void setNeedOperate(boolean needOperate) {
        this.needOperate = needOperate;
    }

    public void setNeedPutResultIntoMap(boolean needPutResultIntoMap) {
        this.needPutResultIntoMap = needPutResultIntoMap;
    }

    public void setMemberType(boolean memberType) {
        this.memberType = memberType;
    }

    public ServiceInfo getCurServiceInfo() {
        return curServiceInfo;
    }

    public ServiceInfo getPreServiceInfo() {
        return preServiceInfo;
    }

    public ImplInfo getCurImplInfo() {
        return curImplInfo;
    }

    public ImplInfo getPreImplInfo() {
        return preImplInfo;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public boolean isHasWriteErrorInfo() {
        return hasWriteErrorInfo;
    }

    public ErrorInfoModel getErrorInfoModel() {
        return errorInfoModel;
    }

    /**
     * Returns the live list, so a caller's changes alter this model's members directly.
     */
    public List<ServiceCompleteModel> getMemberServiceCompletes() {
        return memberServiceCompletes;
    }

    public RequestInfo getBatchRequest() {
        return batchRequest;
    }

    public boolean isNeedOperate() {
        return needOperate;
    }

    public boolean isNeedPutResultIntoMap() {
        return needPutResultIntoMap;
    }

    public boolean isMemberType() {
        return memberType;
    }
}

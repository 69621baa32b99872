/*
 * Carries the request state values and the target request ids for one bulk request update; the
 * defaults of 1 for intent state and finished flag are overwritten by the request builder.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.batch.unfinishtransition;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * TbmReqeustInfo 对象
 */
@Getter
@Setter
public class UnFinishTransitionRequestPO {

    // 意向请求状态
    private byte intentProvisonState = 1;

    // 请求完成时间
    private Long reqFiniTime;

    // 是否已完成, 默认为1
    @JsonProperty("isFinished")
    private byte judgeIsFinished = 1;

    // 请求进度
    private byte progress;

    // 进度说明
    private String progressInfo;

    // 请求结果的HTTP码
    private int resultHTTPCode;

    // 请求结果为失败时的说明信息
    private String errorInfo;

    /**
     * Ids in byte form; the list starts empty rather than null.
     */
    private List<byte[]> idList = Lists.newArrayList();
}

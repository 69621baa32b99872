package com.huawei.dsoe.drafting.cascade;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 包入参数据
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CascadingDrafterData {
    /**
     * 包名称
     */
    private String packageName;
    /**
     * ID
     */
    private String containerId;
    /**
     * 节点类型
     */
    private String nodeType;
    /**
     * 原成员ID
     */
    private String memberId;
    /**
     * 新成员ID或创建新成员名称
     */
    private String newMemberId;
    /**
     * 包入参
     */
    private Map<String,Object> inputs;
}

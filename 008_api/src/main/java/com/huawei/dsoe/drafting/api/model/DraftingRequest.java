/*
 * Mutable Lombok bean describing one node to be drafted: its properties, implementation,
 * identifiers within the service tree and extension context. The members list holds child requests
 * of the same type, so a composite node is sent as a tree of requests. The members list starts
 * empty rather than null.
 */
package com.huawei.dsoe.drafting.api.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.dsoe.implementation.ServiceImplementation;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated toString walks members recursively, so a deep tree yields a long string.
 */
@Getter
@Setter
@ToString
public class DraftingRequest {

    /**
     * 属性值
     */
    private JsonNode properties;

    /**
     * 实现ID
     */
    private String implID;

    /**
     * 在订单实例中进行拆分驱动时，传入实现体
     */
    private ServiceImplementation implementation;

    /**
     * Package 名称
     */
    private String packageName;

    /**
     * 节点类型
     */
    private String nodeType;

    /**
     * 服务ID
     */
    private String serviceID;

    /**
     * 根节点服务ID
     */
    private String rootServiceID;

    /**
     * 父节点服务ID
     */
    private String parentServiceID;

    /**
     * 本节点别名
     */
    private String nickname;

    /**
     * 用于传递组合节点中底层元素请求参数，包含且不限于属性值，订单步骤
     */
    private List<DraftingRequest> members = Lists.newArrayList();

    /**
     * 用于驱动唯一节点进行拆分的入参，包含订单步骤，订单任务信息，不可包含属性值
     */
    private JsonNode customizedParam;

    /**
     * 标识是否为重新拆分
     */
    private boolean isReDrafting;

    /**
     * 扩展上下文
     */
    private DsoeExtendContext dsoeExtendContext;

}

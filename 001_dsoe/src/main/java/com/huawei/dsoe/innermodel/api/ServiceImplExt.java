/*
 * Fulfillment form of ServiceImplementation that adds per-node attribute maps, a node-to-key-id
 * map, a persistence mode and an update flag. Lombok generates accessors, both constructors, and
 * equals and hashCode that also call the superclass versions.
 */
package com.huawei.dsoe.innermodel.api;

import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.enums.NodePersistMode;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class ServiceImplExt extends ServiceImplementation {
    // 节点信息{"nodeId":{"ecsId":"ecs-01234567", "nicId":"nic-1234567"}}
    private Map<String, Map<String, Object>> nodeInfos;
    // 节点与keyId的映射: key 节点ID，value：keyID
    private Map<String, String> keyIds;
    // 持久化触发模式
    private NodePersistMode persistMode;
    // 更新标记：如果节点发生内容改变，需要更新数据库
    private String updateFlag;
}

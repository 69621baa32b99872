/*
 * Converts implementation-node models (ImplNode) to their persistence form (ImplNodePo) and back.
 * On the way to the PO, each id string is first checked for null by checkNotNull, which throws a
 * ServiceException through MOPOConverter.notNull, and is then turned into a byte array by
 * MOPOConverter.toByte. Node info is passed through the injected msgCoder: zipEncode on the way in
 * and undoZipEncode on the way out. There are two mappings toward the PO. moToUpdatePo fills only
 * the key ids and node info, while moToPo fills every field. The list variants keep input order
 * and skip null elements.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplNodePo;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceMessageCoder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ImplNodeConverter {
    @Lazy
    @Resource
    private ServiceMessageCoder msgCoder;

    /**
     * Builds an update PO that carries only implId, nodeId and the encoded nodeInfo; every other
     * PO field keeps its default. Both ids are checked before nodeInfo is encoded, so a null id
     * throws before any encoding work.
     */
    public ImplNodePo moToUpdatePo(ImplNode implNode) throws ServiceException {
        ImplNodePo implNodePo = new ImplNodePo();
        implNodePo.setImplId(MOPOConverter.toByte(checkImplId(implNode.getImplId())));
        implNodePo.setNodeId(MOPOConverter.toByte(checkNodeId(implNode.getNodeId())));
        implNodePo.setNodeInfo(msgCoder.zipEncode(implNode.getNodeInfo()));
        return implNodePo;
    }

    /**
     * Null elements are skipped, so [a, null, b] yields two POs in the order a, b. A null id
     * inside any non-null element throws and aborts the whole batch.
     */
    public List<ImplNodePo> moToUpdatePo(List<ImplNode> implNodes) throws ServiceException {
        List<ImplNodePo> implNodePoList = new ArrayList<>();
        for (ImplNode implNode : implNodes) {
            if (Objects.isNull(implNode)) {
                continue;
            }
            implNodePoList.add(moToUpdatePo(implNode));
        }
        return implNodePoList;
    }
    /**
     * Same skipping rule as the update variant, but each element gets the full field mapping.
     */
    public List<ImplNodePo> moToPo(List<ImplNode> implNodes) throws ServiceException {
        List<ImplNodePo> implNodePoList = new ArrayList<>();
        for (ImplNode implNode : implNodes) {
            if (Objects.isNull(implNode)) {
                continue;
            }
            implNodePoList.add(moToPo(implNode));
        }
        return implNodePoList;
    }
    /**
     * The ids are checked in the order implId, serviceId, rootServiceID, nodeId, so the first null
     * one decides the message, such as "serviceId is null". The remaining fields are copied
     * unchecked.
     */
    public ImplNodePo moToPo(ImplNode implNode) throws ServiceException {
        ImplNodePo implNodePo = new ImplNodePo();
        implNodePo.setImplId(MOPOConverter.toByte(checkImplId(implNode.getImplId())));
        implNodePo.setServiceId(MOPOConverter.toByte(checkServiceId(implNode.getServiceId())));
        implNodePo.setRootServiceID(MOPOConverter.toByte(checkRootServiceID(implNode.getRootServiceID())));
        implNodePo.setNodeId(MOPOConverter.toByte(checkNodeId(implNode.getNodeId())));
        implNodePo.setNodeUniqueId(implNode.getNodeUniqueId());
        implNodePo.setNodeType(implNode.getNodeType());
        implNodePo.setNodeInfo(msgCoder.zipEncode(implNode.getNodeInfo()));
        implNodePo.setMinIncImplID(implNode.getMinIncImplID());
        implNodePo.setMaxIncImplID(implNode.getMaxIncImplID());
        implNodePo.setUpdateTime(implNode.getUpdateTime());
        return implNodePo;
    }

    private String checkImplId(String id) throws ServiceException {
        return checkNotNull(id, "implId");
    }

    private String checkServiceId(String id) throws ServiceException {
        return checkNotNull(id, "serviceId");
    }

    private String checkRootServiceID(String id) throws ServiceException {
        return checkNotNull(id, "rootServiceID");
    }

    private String checkNodeId(String nodeId) throws ServiceException {
        return checkNotNull(nodeId, "nodeId");
    }

    /**
     * Empty input yields an empty list. Null elements are skipped, so [po, null] gives a single
     * model.
     */
    public List<ImplNode> poToMo(List<ImplNodePo> implNodePos) throws ServiceException {
        List<ImplNode> implNodeList = Lists.newArrayListWithCapacity(implNodePos.size());
        if (CollectionUtils.isEmpty(implNodePos)) {
            return implNodeList;
        }
        for (ImplNodePo implNodePo: implNodePos) {
            if (Objects.nonNull(implNodePo)) {
                implNodeList.add(poToMo(implNodePo));
            }
        }
        return implNodeList;
    }

    /**
     * Reverse of moToPo. rootServiceID goes through toStrNullable, so a null stays null, while the
     * other ids use toStr. nodeInfo is decoded with undoZipEncode, the counterpart of the
     * zipEncode used when writing.
     */
    public ImplNode poToMo(ImplNodePo implNodePo) throws ServiceException {
        ImplNode implNode = new ImplNode();
        implNode.setImplId(MOPOConverter.toStr(implNodePo.getImplId()));
        implNode.setServiceId(MOPOConverter.toStr(implNodePo.getServiceId()));
        implNode.setRootServiceID(MOPOConverter.toStrNullable(implNodePo.getRootServiceID()));
        implNode.setNodeId(MOPOConverter.toStr(implNodePo.getNodeId()));
        implNode.setNodeUniqueId(implNodePo.getNodeUniqueId());
        implNode.setNodeType(implNodePo.getNodeType());
        implNode.setNodeInfo(msgCoder.undoZipEncode(implNodePo.getNodeInfo()));
        implNode.setMinIncImplID(implNodePo.getMinIncImplID());
        implNode.setMaxIncImplID(implNodePo.getMaxIncImplID());
        implNode.setUpdateTime(implNodePo.getUpdateTime());
        return implNode;
    }

    /**
     * The id label only builds the message, for example "implId is null". The object is returned
     * unchanged so the check can be nested directly inside a conversion call.
     */
    private <T> T checkNotNull(T obj, String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }
}

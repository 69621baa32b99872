/*
 * Base for transformers that draft a rule-package template into FM alarm Records. transform gets
 * drafting inputs from the subclass and builds a DrafterTreeForAlarm. When the template exists, it
 * drafts, checks and maps each non-root node's properties to a Record through a JSON round trip;
 * an absent template gives an empty list.
 */
package com.huawei.dsoe.sensor.transformation.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.DrafterTreeForAlarm;
import com.huawei.dsoe.drafting.NodeIdGenerator;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * To Fm Transformer.
 *
 * @param <I> The class type.
 */
public abstract class ToFmTransformer<I> implements Transformer<I, List<Record>> {
    @Override
    public List<Record> transform(String packageName, String templateName, I input) throws ServiceException {
        // getInput runs before the template check, so it runs even when the template is absent,
        // and its exceptions are not wrapped.
        Map<String, Object> inputs = getInput(input);
        try {
            DrafterTreeForAlarm drafter = new DrafterTreeForAlarm(IESCatalogLoaderUnite.getInstance(), new NodeIdGenerator());

            // The empty-list return at the end is reached only when the template is absent, since
            // the drafting branch always returns or throws.
            if (drafter.isTemplateExist(packageName, templateName)) {
                drafter.drafting(packageName, templateName, inputs);
                drafter.checkResult();
                ServiceImplementation nodeTree = drafter.getImplWithoutFunction();
                return getDraftedSrvAlarms(nodeTree);
            }
        } catch (ScriptExecuteException e) {
            // Only ScriptExecuteException is wrapped into ServiceException; other exceptions pass
            // through.
            log().error("DraftingNode exception.", e);
            throw new ServiceException(e);
        }
        return Collections.emptyList();
    }

    /**
     *  Abstract method to get input.
     *
     * @param input Input.
     * @return Drafting inputs.
     */
    protected abstract Map<String, Object> getInput(I input);

    /**
     * The ECA variant validates nodes and fills defaults; this one does neither. A node is dropped
     * only when its properties bind to null.
     */
    private List<Record> getDraftedSrvAlarms(ServiceImplementation nodeTree) {
        List<Record> recordList = new LinkedList<>();
        String rootNodeId = nodeTree.getRootNode();

        for (Map.Entry<String, NodeInstance> node : nodeTree.getNodes().entrySet()) {
            if (rootNodeId.equals(node.getKey())) {
                continue;
            }
            Object properties = node.getValue().getProperties();
            Record record = JsonUtil.fromJson(JsonUtil.toJson(properties), Record.class);
            if (Objects.nonNull(record)) {
                recordList.add(record);
            }
        }
        return recordList;
    }

    /**
     * Get implement class logger.
     *
     * @return Logger
     */
    protected abstract Logger log();
}

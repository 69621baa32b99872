/*
 * Base for transformers that turn an input into ECA Event objects by drafting a named template
 * from a rule package. transform gets drafting inputs from the subclass through getInput and
 * builds a DrafterTreeForEvent. If the template is absent it returns an empty list; otherwise it
 * drafts and checks, then converts each non-root node of the resulting tree into an Event.
 * Subclasses supply getInput and the logger used for errors.
 */
package com.huawei.dsoe.sensor.transformation.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.DrafterTreeForEvent;
import com.huawei.dsoe.drafting.NodeIdGenerator;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * To Eca Transformer.
 *
 * @param <I> Input class type.
 */
public abstract class ToEcaTransformer<I> implements Transformer<I, List<Event>> {

    @Override
    public List<Event> transform(String packageName, String templateName, I input) throws ServiceException {
        // getInput runs before the try and before the template check, so it runs even for an
        // absent template and its exceptions are not wrapped.
        Map<String, Object> inputs = getInput(input);
        try {
            // A new drafter and NodeIdGenerator are built on every call.
            DrafterTreeForEvent drafter = new DrafterTreeForEvent(IESCatalogLoaderUnite.getInstance(), new NodeIdGenerator());
            if (!drafter.isTemplateExist(packageName, templateName)) {
                return Collections.emptyList();
            }

            drafter.drafting(packageName, templateName, inputs);
            // checkResult runs before the tree is read; a ScriptExecuteException from drafting or
            // checking is logged and rethrown as ServiceException.
            drafter.checkResult();
            ServiceImplementation serviceImplementation = drafter.getImplWithoutFunction();
            return getAllDraftedEvents(serviceImplementation);
        } catch (ScriptExecuteException ex) {
            log().error("DraftingNode exception.", ex);
            throw new ServiceException(ex);
        }
    }

    protected abstract Map<String, Object> getInput(I input);

    /**
     * Each non-root node is a candidate; nodes that fail conversion are skipped, so the list can
     * hold fewer events than there are non-root nodes.
     */
    private List<Event> getAllDraftedEvents(ServiceImplementation nodeTree) {
        List<Event> events = new LinkedList<>();
        String rootNodeId = nodeTree.getRootNode();
        nodeTree.getNodes().forEach((id, instance) -> {
            if (!rootNodeId.equals(id)) {
                Event event = convertToEvent(instance);
                if (event != null) {
                    events.add(event);
                }
            }
        });
        return events;
    }

    /**
     * The properties go through toJson and back onto Event, then gaps are filled from the node. A
     * missing id gets a new UUID, pkgName and typeName are always set from the node, and
     * serviceType and eventType take the package name and type only when empty. Example: package
     * "p", type "t" and properties {"serviceType":"s"} give serviceType "s" and eventType "t".
     */
    private Event convertToEvent(NodeInstance instance) {
        if (isNodeInstanceValid(instance)) {
            Object properties = instance.getProperties();
            Event event = JsonUtil.fromJson(JsonUtil.toJson(properties), Event.class);
            if (Objects.isNull(event)) {
                return null;
            }
            if (StringUtils.isEmpty(event.getId())) {
                event.setId(UUIDUtils.createUuid());
            }
            String packageName = instance.getPackageName();
            String type = instance.getType();
            event.setPkgName(packageName);
            event.setTypeName(type);
            if (StringUtils.isEmpty(event.getServiceType())) {
                event.setServiceType(packageName);
            }
            if (StringUtils.isEmpty(event.getEventType())) {
                event.setEventType(type);
            }
            // The raw properties are kept on the event only when they are a Map; otherwise the
            // node is dropped even though binding succeeded.
            if (properties instanceof Map) {
                event.setProperties(CastUtil.castModel(properties));
            } else {
                log().error("Convert draft properties to Event error, it is not Map instance!");
                return null;
            }
            return event;
        }
        return null;
    }

    /**
     * Requires a non-null node, a non-blank package and type, and non-null properties; each
     * failure logs its own message.
     */
    private boolean isNodeInstanceValid(NodeInstance nodeInstance) {
        if (Objects.isNull(nodeInstance)) {
            log().error("Node instance is null!");
            return false;
        }
        if (StringUtils.isBlank(nodeInstance.getPackageName())) {
            log().error("Node instance package name is null!");
            return false;
        }
        if (StringUtils.isBlank(nodeInstance.getType())) {
            log().error("Node instance type name is null!");
            return false;
        }
        if (Objects.isNull(nodeInstance.getProperties())) {
            log().error("Node instance properties is null!");
            return false;
        }
        return true;
    }

    /**
     * Get implement class logger.
     *
     * @return Logger
     */
    protected abstract Logger log();
}

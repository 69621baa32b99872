/*
 * Base for internally handled policies. It reads the private inputProperties field of
 * DrafterNodeData through reflection from the drafterNode object set on Policy.
 */
package com.huawei.dsoe.policies;

import com.huawei.dsoe.drafting.DrafterNodeData;
import com.huawei.dsoe.policy.Policy;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * abstract policy for all internally handled policies
 */
public abstract class AbstractPolicy extends Policy {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPolicy.class);

    /**
     *  retrieve drafterNode.inputProperties via reflection
     */
    protected Object getNodeProperties() {
        try {
            Field declaredField = DrafterNodeData.class.getDeclaredField("inputProperties");
            // setAccessible runs inside a privileged block so any security-manager check is made
            // against this class's own permissions; the returned value is not used.
            AccessController.doPrivileged(new PrivilegedAction<Field>() {
                @Override
                public Field run() {
                    declaredField.setAccessible(true);
                    return null;
                }
            });

            // If drafterNode is not a DrafterNodeData, the IllegalArgumentException is caught and
            // null is returned, logged with the same "not found" message.
            return declaredField.get(drafterNode);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException exp) {
            LOGGER.error("field DrafterNodeData.inputProperties is not found", exp);
            return null;
        }
    }
}

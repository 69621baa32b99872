/*
 * Policy that turns the node it is attached to into a refer node before decomposition. It reads
 * referRole and referKey from the policy's properties and checks that the node's own properties
 * are a map without functions. It then rewrites the node's type, package, asChild flag and
 * properties by reflection, so the node stands for a reference and carries a ReferNodeTemp holding
 * the original details. ReferDrafter later resolves that reference to an actual service.
 */
package com.huawei.dsoe.refer;

import com.huawei.dsoe.drafting.DrafterNode;
import com.huawei.dsoe.drafting.DrafterNodeData;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.policies.AbstractPolicy;
import com.huawei.dsoe.policy.Policy;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferPolicy extends AbstractPolicy {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReferPolicy.class);
    private static final String REQUIRE_REFFER_KEY = "referKey is required in properties";
    private static final String REQUIRE_REFER_ROLE = "referRole is required in properties";
    
    @Override
    public String getName() {
        return ReferKeywords.DSOE_POLICIES_REFER;
    }

    @Override
    public final void bringIntoEffect(Policy.EffectStage stage) {
        // Acts only at BEFORE_DECOMPOSE and only on DrafterNode targets; other stages and node
        // kinds are ignored.
        if (stage != Policy.EffectStage.BEFORE_DECOMPOSE 
                || !(this.drafterNode instanceof DrafterNode)) {
            return;
        }
        DrafterNode targetNode = (DrafterNode) this.drafterNode;
        // Both values are read before the null check, so a missing role and a missing key are each
        // reported in one pass.
        String role = getReferRole(targetNode, this.policyInstance.getProperties());
        Object key = getReferKey(targetNode, this.policyInstance.getProperties());
        if (role == null || key == null) {
            return;
        }
        Object targetProp = getNodeProperties();
        // Properties containing a function are rejected: they are stored as-is in ReferNodeTemp
        // and later handed to ReferDrafter as the provider's properties.
        if (FuncExecutor.containFunction(targetProp)) {
            targetNode.reportError(policyInstance.getName(),
                    "target node can not get attribute from other node.");
            return;
        }
        if (!(targetProp instanceof Map)) {
            targetNode.reportError(policyInstance.getName(),
                    "properties of target node must be map.");
            return;
        }
        ReferNodeTemp referNodeProps = new ReferNodeTemp();
        referNodeProps.setReferRole(role);
        referNodeProps.setReferKey(key);;
        referNodeProps.setPackageName(
                targetNode.getPackageName());
        referNodeProps.setType(targetNode.getTypename());
        referNodeProps.setProperties(CastUtil.castMap(targetProp));
        
        convertToReferNode(referNodeProps);
    }
    
    private String getReferRole(JsonPathErrorCollector errors, Object props) {
        // A policy property set that is not a map is reported here as a missing role; getReferKey
        // does not report that case again.
        if (!(props instanceof Map)) {
            errors.reportError(policyInstance.getName(), REQUIRE_REFER_ROLE);
            return null;
        }
        @SuppressWarnings("rawtypes")
        Map<?, ?> mapProps = (Map) props;
        Object role = mapProps.get(ReferKeywords.REFER_ROLE);
        if (role == null) {
            errors.reportError(policyInstance.getName(), REQUIRE_REFER_ROLE);
            return null;
        }
        if (!(role instanceof String)) {
            errors.reportError(policyInstance.getName(), 
                    String.format(Locale.ENGLISH, "referRole must be string, not %s.", 
                            role.getClass().getName()));
            return null;
        }
        
        return (String) role;
    }
    
    private Object getReferKey(JsonPathErrorCollector errors, Object props) {
        if (!(props instanceof Map)) {
            return null;
        }
        @SuppressWarnings("rawtypes")
        Map<?, ?> mapProps = (Map) props;
        Object key = mapProps.get(ReferKeywords.REFER_KEY);
        if (key == null) {
            errors.reportError(policyInstance.getName(), REQUIRE_REFFER_KEY);
        }
        return key;
    }
    
    private void convertToReferNode(Object referProps) {
        try {
            // These field names must match the declared fields of DrafterNodeData and DrafterNode.
            // If one is renamed, the lookup fails, the error is only logged, and the node stays
            // unconverted.
            Field fieldType = DrafterNodeData.class.getDeclaredField("typename");
            Field fieldPkg = DrafterNodeData.class.getDeclaredField("packageName");
            Field fieldAsChild = DrafterNode.class.getDeclaredField("asChild");
            Field fieldProps = DrafterNodeData.class.getDeclaredField("properties");

            AccessController.doPrivileged((PrivilegedAction<Field>) () -> {
                    fieldType.setAccessible(true);
                    fieldPkg.setAccessible(true);
                    fieldAsChild.setAccessible(true);
                    fieldProps.setAccessible(true);
                    return null;
            });
            
            fieldType.set(drafterNode, ReferKeywords.DSOE_NODES_REFER);
            fieldPkg.set(drafterNode, ReferKeywords.DSOE_INTERNAL_PKG);
            // asChild is forced to false and the properties are replaced by the ReferNodeTemp,
            // whose instanceof check in ReferDrafter marks the node for resolution.
            fieldAsChild.set(drafterNode, false);
            fieldProps.set(drafterNode, referProps);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            LOGGER.error("field of DrafterNodeData has changed.", e);
        }
    }
}

package com.huawei.dsoe.policy;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * register the policy singleton prototype by policy name.
 */
public final class PolicyRegister {

    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyRegister.class);

    /**
     * Filled once in the constructor; register() can change it afterwards.
     */
    private final Map<String, Policy> registeredPolicies = new HashMap<>();

    /**
     * Loads implementations through ServiceLoader. For each name, the first one found is kept and
     * later ones are logged and dropped.
     */
    PolicyRegister() {
        ServiceLoader<Policy> loader = ServiceLoader.load(Policy.class);
        for (Policy p : loader) {
            Policy exist = registeredPolicies.get(p.getName());
            if (exist == null) {
                registeredPolicies.put(p.getName(), p);
            } else {
                LOGGER.error(String.format("there are more than one implementation for policy %s, using %s",
                    p.getName(), p.getClass().getName()));
            }
        }
    }

    /**
     * the singleton instance.
     */
    public static PolicyRegister getInstance() {
        // The holder class is initialized on first call, so the JVM builds the instance exactly
        // once.
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final PolicyRegister INSTANCE = new PolicyRegister();
    }

    /**
     *  create a policy instance only when the policy is registered and match specified stage.
     * @param typeName the policy type name.
     * @param stage EffectStage of the policy.
     * @return the policy instance.
     */
    public Policy createPolicy(String typeName, Policy.EffectStage stage) {
        // The registered object is only a prototype. Each call creates a fresh instance through
        // its no-arg constructor.
        Policy prototype = registeredPolicies.get(typeName);
        // The stage is checked on the prototype, not on the new instance.
        if ((prototype == null) || !prototype.checkStage(stage)) {
            return null;
        }

        try {
            return prototype.getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException exp) {
            LOGGER.error("new policy instance failed", exp);
            return null;
        }
    }

    /**
     *  create a policy instance only when the policy is registered.
     * @param typeName the policy type name.
     * @return the policy instance.
     */
    public Policy createPolicy(String typeName) {
        Policy prototype = registeredPolicies.get(typeName);
        if (prototype == null) {
            return null;
        }

        try {
            return prototype.getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException exp) {
            LOGGER.error("new policy instance failed", exp);
            return null;
        }
    }

    /**
     *  check whether the policy is registered or not.
     * @param typeName the policy type name.
     * @return true if the policy is registered, otherwise false
     */
    public boolean isRegistered(String typeName) {
        return registeredPolicies.containsKey(typeName);
    }

    /**
     *  register by type name.
     * @param prototype Policy prototype.
     */
    public void register(Policy prototype) {
        // Replaces any policy already registered under the same name, unlike the constructor,
        // which keeps the first.
        registeredPolicies.put(prototype.getName(), prototype);
    }
}

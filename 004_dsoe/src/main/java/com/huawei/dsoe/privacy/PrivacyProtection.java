/*
 * Removes privacy data outright. Every rule path for a node's package and type is deleted from its
 * properties in forward rule order, and nothing is kept for restoring it. The static apply
 * overloads check their inputs, build a PrivacyProtection from the given modelLoader, and run the
 * rules on one node or on every node of an implementation. The String overload first wraps the
 * intent in a temporary NodeInstance so it can reuse the node path.
 */
package com.huawei.dsoe.privacy;

import com.huawei.baize.resource.jpath.JPathConfig;
import com.huawei.baize.resource.jpath.JPathOption;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.PrivacyProtectionRule;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Map;

/**
 *
 * Description: 功能简述: 隐私保护配置类 使用范围: 微服务编排引擎DSOE
 * 
 */
public class PrivacyProtection extends PrivacyBase
{
    /**
     * Same options as CONFIG_FOR_SPLITTER, but no parser provider is set, so MyJsonProvider is not
     * involved in deletion.
     */
    private static final JPathConfig CONFIG_FOR_DELETE =
        JPathConfig.builder().jPathOptions(JPathOption.SUPPRESS_EXCEPTIONS, JPathOption.DEFAULT_PATH_LEAF_TO_NULL)
            .build();

    /**
     * 隐私保护配置类
     * 
     * @param modelLoader
     *            ModelLoader
     */
    public PrivacyProtection(MetaModelLoader modelLoader) {
        super(modelLoader);
    }

    /**
     * 
     * @param properties
     *            properties值
     * @param rule
     *            规则
     */
    @Override
    void applyOneRule(Object properties, PrivacyProtectionRule rule) {
        // Deletes whatever the rule's path matches; no value is recorded, unlike the splitter.
        rule.getJsonPath().delete(properties, CONFIG_FOR_DELETE);
    }

    /**
     * 隐藏隐私数据
     * 
     * @param mutableImpl
     *            ServiceImplementation对象
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public void hidePrivacy(ServiceImplementation mutableImpl)
        throws ExceptionWithJsonPath {
        // mutableImpl must not be null here; the static apply overload checks it first.
        Map<String, NodeInstance> nodes = mutableImpl.getNodes();
        if (nodes != null) {
            for (Map.Entry<String, NodeInstance> entry : nodes.entrySet()) {
                applyAllRules(entry.getValue(), false);
            }
        }
    }

    /**
     * 
     * @param packageName
     *            包名
     * @param typename
     *            类型
     * @param intent
     *            意图
     * @param modelLoader
     *            ModelLoader
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public static void apply(String packageName, String typename, Object intent, MetaModelLoader modelLoader)
        throws ExceptionWithJsonPath {
        // typename, intent and modelLoader must be present, and a missing one returns with no
        // change. packageName is passed on unchecked.
        if (typename == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        if (modelLoader == null) {
            return;
        }
        // The temporary node only carries the package, type and properties, so the NodeInstance
        // overload can run the rules.
        NodeInstance temp = new NodeInstance();
        temp.setPackageName(packageName);
        temp.setType(typename);
        temp.setProperties(intent);
        PrivacyProtection.apply(temp, modelLoader);
    }

    /**
     * 
     * @param impl
     *            ServiceImplementation对象
     * @param modelLoader
     *            ModelLoader
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public static void apply(ServiceImplementation impl, MetaModelLoader modelLoader)
        throws ExceptionWithJsonPath {
        if (impl == null) {
            return;
        }
        if (modelLoader == null) {
            return;
        }
        // A new instance is built for each call; it holds no state beyond modelLoader.
        PrivacyProtection tool = new PrivacyProtection(modelLoader);
        tool.hidePrivacy(impl);
    }

    /**
     * 
     * @param nodeIns
     *            NodeInstance对象
     * @param modelLoader
     *            ModelLoader
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public static void apply(NodeInstance nodeIns, MetaModelLoader modelLoader)
        throws ExceptionWithJsonPath {
        if (nodeIns == null) {
            return;
        }
        if (modelLoader == null) {
            return;
        }
        PrivacyProtection tool = new PrivacyProtection(modelLoader);
        // false keeps the rules in their defined order.
        tool.applyAllRules(nodeIns, false);
    }
}

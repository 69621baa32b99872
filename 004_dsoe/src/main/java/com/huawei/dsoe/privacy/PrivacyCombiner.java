/*
 * Writes privacy values saved by PrivacySplitter back into a service implementation, a single node
 * or loose properties. Each public combinePrivacy sets mapFunction to a MapIndexToValue over the
 * SplitResult list, then runs the inherited rules in reverse order. Each rule's map call can then
 * turn stored indexes back into values. mapFunction is instance state that must be set before the
 * rules run, because applyOneRule reads it.
 */
package com.huawei.dsoe.privacy;

import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.PrivacyProtectionRule;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Map;

/**
 *
 * Description: 功能简述: 隐私数据合并类 使用范围: 微服务编排引擎DSOE
 * 
 */
public class PrivacyCombiner extends PrivacyBase
{
    private MapIndexToValue mapFunction;

    /**
     * 
     * @param modelLoader
     *            ModelLoader
     */
    public PrivacyCombiner(MetaModelLoader modelLoader) {
        super(modelLoader);
    }

    /**
     * 
     * @param mutableImpl
     *            ServiceImplementation对象
     * @param splitResult
     *            拆分结果
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public void combinePrivacy(ServiceImplementation mutableImpl, SplitResult splitResult)
        throws ExceptionWithJsonPath {
        if (mutableImpl == null) {
            return;
        }
        // A missing result, a missing list or an empty list means nothing was split, so the
        // properties are left as they are.
        if (splitResult == null) {
            return;
        }
        if (splitResult.getReplacedData() == null) {
            return;
        }
        if (splitResult.getReplacedData().isEmpty()) {
            return;
        }

        // Must be assigned before applyAllRules, since applyOneRule reads this field.
        mapFunction = new MapIndexToValue(splitResult.getReplacedData());
        Map<String, NodeInstance> nodes = mutableImpl.getNodes();
        if (nodes != null) {
            for (Map.Entry<String, NodeInstance> entry : nodes.entrySet()) {
                // true reverses the rule order relative to the split.
                applyAllRules(entry.getValue(), true);
            }
        }
    }

    /**
     * 
     * @param nodeInstance
     *            NodeInstance对象
     * @param splitResult
     *            拆分结果
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public void combinePrivacy(NodeInstance nodeInstance, SplitResult splitResult)
        throws ExceptionWithJsonPath {
        if (nodeInstance == null) {
            return;
        }
        if (splitResult == null) {
            return;
        }
        if (splitResult.getReplacedData() == null) {
            return;
        }
        if (splitResult.getReplacedData().isEmpty()) {
            return;
        }

        mapFunction = new MapIndexToValue(splitResult.getReplacedData());
        applyAllRules(nodeInstance, true);
    }

    /**
     * Same checks as the other overloads; packageName and serviceType go unchecked to the
     * metamodel lookup.
     */
    public void combinePrivacy(Object properties, String packageName, String serviceType, SplitResult splitResult)
        throws ExceptionWithJsonPath {
        if (properties == null) {
            return;
        }
        if (splitResult == null) {
            return;
        }
        if (splitResult.getReplacedData() == null) {
            return;
        }
        if (splitResult.getReplacedData().isEmpty()) {
            return;
        }

        mapFunction = new MapIndexToValue(splitResult.getReplacedData());
        applyAllRules(properties, packageName, serviceType, true);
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
        // Uses CONFIG_FOR_SPLITTER, whose MyJsonProvider skips setProperty for null values.
        // MapIndexToValue returns null for non-Integer or out-of-range input.
        rule.getJsonPath().map(properties, mapFunction, CONFIG_FOR_SPLITTER);
    }
}

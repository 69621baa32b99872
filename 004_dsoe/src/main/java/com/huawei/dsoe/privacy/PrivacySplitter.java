/*
 * Moves privacy values out of a service implementation, a single node or loose properties. Each
 * matched value goes into a list, and its index takes its place. The list is returned in a
 * SplitResult for PrivacyCombiner to restore. Each splitPrivacy creates a new MapValueToIndex
 * before running the rules in forward order, so indexes restart at 0 on every call.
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
 * Description: 功能简述: 隐私数据拆分类 使用范围: 微服务编排引擎DSOE
 * 
 */
public class PrivacySplitter extends PrivacyBase
{
    /**
     * Set by each split call and read by applyOneRule; the returned SplitResult keeps its list.
     */
    private MapValueToIndex mapFunction;

    /**
     * 隐私拆分类构造函数
     * 
     * @param modelLoader
     *            ModelLoader
     */
    public PrivacySplitter(MetaModelLoader modelLoader) {
        super(modelLoader);
    }

    /**
     * 隐私拆分
     * 
     * @param properties
     *            properties值
     * @param rule
     *            规则
     */
    @Override
    protected void applyOneRule(Object properties, PrivacyProtectionRule rule) {
        rule.getJsonPath().map(properties, mapFunction, CONFIG_FOR_SPLITTER);
    }

    /**
     * 拆分隐私数据
     * 
     * @param mutableImpl
     *            ServiceImplementation对象
     * @return SplitResult对象
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public SplitResult splitPrivacy(ServiceImplementation mutableImpl)
        throws ExceptionWithJsonPath {
        // Null input gives null instead of an empty result.
        if (mutableImpl == null) {
            return null;
        }
        mapFunction = new MapValueToIndex();
        Map<String, NodeInstance> nodes = mutableImpl.getNodes();
        if (nodes != null) {
            for (Map.Entry<String, NodeInstance> entry : nodes.entrySet()) {
                // One collector spans all nodes, so indexes are unique across the implementation.
                // With two nodes that each match one value, the first node visited gets 0 and the
                // second gets 1.
                applyAllRules(entry.getValue(), false);
            }
        }
        SplitResult result = new SplitResult();
        // Even when no rule matched, the result holds an empty list, which combinePrivacy treats
        // as nothing to restore.
        result.setReplacedData(mapFunction.getReplacedData());
        return result;
    }

    /**
     * 拆分隐私数据
     * 
     * @param nodeInstance
     *            NodeInstance对象
     * @return SplitResult对象
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    public SplitResult splitPrivacy(NodeInstance nodeInstance)
        throws ExceptionWithJsonPath {
        if (nodeInstance == null) {
            return null;
        }
        mapFunction = new MapValueToIndex();
        applyAllRules(nodeInstance, false);
        SplitResult result = new SplitResult();
        result.setReplacedData(mapFunction.getReplacedData());
        return result;
    }

    public SplitResult splitPrivacy(Object properties, String packageName, String serviceType)
        throws ExceptionWithJsonPath {
        if (properties == null) {
            return null;
        }
        mapFunction = new MapValueToIndex();
        // Properties get the same collector, so the returned list lines up with the indexes
        // written into them.
        applyAllRules(properties, packageName, serviceType, false);
        SplitResult result = new SplitResult();
        result.setReplacedData(mapFunction.getReplacedData());
        return result;
    }
}

/*
 * Looks up the privacy rules for a node's package and type, then runs each rule on the node's
 * properties through applyOneRule, which subclasses define. PrivacySplitter swaps matched data for
 * indexes, PrivacyCombiner writes the data back, and PrivacyProtection deletes it. Both
 * applyAllRules overloads fetch SensitiveInfo from modelLoader and order the rules, reversing them
 * for combining. They also track the current rule's path for error messages and turn JPath
 * failures into ExceptionWithJsonPath or log entries. CONFIG_FOR_SPLITTER is shared by splitting
 * and combining.
 */
package com.huawei.dsoe.privacy;

import com.huawei.baize.resource.jpath.JPathConfig;
import com.huawei.baize.resource.jpath.JPathOption;
import com.huawei.baize.resource.jpath.exception.BaizePathNotFoundException;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.PrivacyProtectionRule;
import com.huawei.dsoe.metamodel.SensitiveInfo;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Description: 功能简述: 隐私合并公共配置类 使用范围: 微服务编排引擎DSOE
 * 
 */
abstract class PrivacyBase
{
    /**
     * ModelLoader
     * 
     */
    protected final MetaModelLoader modelLoader;

    /**
     * 隐私数据拆分与合并使用的JPath配置
     */
    static final JPathConfig CONFIG_FOR_SPLITTER =
        JPathConfig.builder()
            .jPathOptions(JPathOption.SUPPRESS_EXCEPTIONS, JPathOption.DEFAULT_PATH_LEAF_TO_NULL)
            .jsonParserProvider(new MyJsonProvider())
            .build();

    private static final Logger LOGGER = LoggerFactory.getLogger(PrivacyBase.class);

    /**
     * 使用请查看 子类中，方法名相同，签名不同。
     * @param properties
     *            properties值
     * @param rule
     *            规则
     */
    abstract void applyOneRule(Object properties, PrivacyProtectionRule rule);

    /**
     * 单条实例规则
     * 
     * @param nodeIns
     *            NodeInstance对象
     * @param rule
     *            规则
     */
    private void applyOneRule(NodeInstance nodeIns, PrivacyProtectionRule rule) {
        // Nodes without properties are skipped, so a null from getProperties never reaches the
        // subclass rule.
        if (nodeIns.getProperties() != null) {
            applyOneRule(nodeIns.getProperties(), rule);
        }
    }

    /**
     * 
     * @param seInfo
     *            敏感信息
     * @param nodeType
     *            类型
     * @param reverse
     *            true 倒叙 false 不倒叙
     * @return list
     */
    private List<PrivacyProtectionRule> getAllRules(SensitiveInfo seInfo, String nodeType, boolean reverse) {
        // With no SensitiveInfo there are no rules, and callers treat null as nothing to apply.
        if (seInfo == null) {
            return null;
        }
        List<PrivacyProtectionRule> temp = seInfo.getRules(nodeType);
        // combinePrivacy时需要反向，保证隐私数据写回没有问题
        if (reverse && temp != null) {
            // addFirst builds the list backwards, so rules [A, B, C] come out as [C, B, A].
            // Combining therefore runs the rules in the opposite order to splitting.
            LinkedList<PrivacyProtectionRule> ret = new LinkedList<>();
            for (PrivacyProtectionRule rule : temp) {
                ret.addFirst(rule);
            }
            return ret;
        }
        return temp;
    }

    /**
     * 对NodeInstance应用所有规则
     * 
     * @param nodeIns
     *            NodeInstance对象
     * @param reverse
     *            true 倒叙 false 不倒叙
     * @throws ExceptionWithJsonPath
     *             ExceptionWithJsonPath异常
     */
    void applyAllRules(NodeInstance nodeIns, boolean reverse)
        throws ExceptionWithJsonPath {
        SensitiveInfo seInfo;
        // Starts empty so that an error raised before the first rule still formats. After that it
        // holds the path of the rule being applied when a JPath error escapes.
        String strPath = "";
        try {
            // A metamodel parse failure is logged, and the node is left unchanged instead of
            // failing the whole call.
            seInfo = modelLoader.getSensitiveInfo(nodeIns.getPackageName());
        } catch (MetaModelParseException e) {
            LOGGER.error(e.toString());
            return;
        }
        try {
            List<PrivacyProtectionRule> allRules = getAllRules(seInfo, nodeIns.getType(), reverse);
            if (allRules != null) {
                for (PrivacyProtectionRule rule : allRules) {
                    strPath = rule.getPath();
                    applyOneRule(nodeIns, rule);
                }
            }
        } catch (BaizePathNotFoundException e) {
            // A path that meets an array where it expects an object, or the reverse, stops all
            // remaining rules. The error is reported with the rule path and the node type.
            throw new ExceptionWithJsonPath("privacy_protection",
                String.format(Locale.ENGLISH,
                    "json path %s not match to node type %s, expected to find an object but found array, or expected to find an array but found object.",
                    strPath,
                    nodeIns.getType()));
        } catch (ArrayIndexOutOfBoundsException e) {
            // A negative array index in a rule path surfaces as this exception.
            throw new ExceptionWithJsonPath("privacy_protection",
                String.format(Locale.ENGLISH,
                    "json path %s is wrong in node type %s, index of array can't be negative number.",
                    strPath,
                    nodeIns.getType()));
        }
    }

    /**
     * Same flow as the NodeInstance overload, but for loose properties with the package and type
     * passed in directly. properties is not null-checked here; the public splitPrivacy and
     * combinePrivacy callers check it first.
     */
    void applyAllRules(Object properties, String packageName, String serviceType, boolean reverse)
        throws ExceptionWithJsonPath {
        SensitiveInfo seInfo;
        String strPath = "";
        try {
            seInfo = modelLoader.getSensitiveInfo(packageName);
        } catch (MetaModelParseException e) {
            LOGGER.error(e.toString());
            return;
        }
        try {
            List<PrivacyProtectionRule> allRules = getAllRules(seInfo, serviceType, reverse);
            if (allRules != null) {
                for (PrivacyProtectionRule rule : allRules) {
                    strPath = rule.getPath();
                    applyOneRule(properties, rule);
                }
            }
        } catch (BaizePathNotFoundException e) {
            // Unlike the NodeInstance overload, a mismatched path is only logged. The rules after
            // it are skipped and the method returns normally.
            String msg = String.format(Locale.ENGLISH,
                "json path %s not match to node type %s, expected to find an object but found array, or expected to find an array but found object.",
                    strPath,
                    serviceType);
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("applyAllRules ERROR:: " + msg);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ExceptionWithJsonPath("privacy_protection",
                String.format(Locale.ENGLISH,
                    "json path %s is wrong in node type %s, index of array can't be negative number.",
                    strPath,
                    serviceType));
        }
    }

    /**
     * 隐私合并公共构造函数
     * 
     * @param modelLoader
     *            ModelLoader
     */
    PrivacyBase(MetaModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }
}

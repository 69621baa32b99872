/*
 * Builds a package's SensitiveInfo from two sources: a comma-separated sensitive field list in
 * TOSCA-Metadata/TOSCA.meta, and the privacy_protection section of every node type. parse reads
 * the meta file first, then collects each type's own rules. It then merges inherited rules by
 * walking each type's derived-from chain through the model loader. Rule errors from all files are
 * gathered in one context and thrown together.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.PrivacyProtectionRule;
import com.huawei.dsoe.metamodel.SensitiveInfo;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class SensitiveInfoParser {
    /**
     * List parser built over PrivacyProtectionRuleParser and reused for every node type.
     */
    private final ListParser<PrivacyProtectionRule> parser = new ListParser<>(new PrivacyProtectionRuleParser());

    SensitiveInfo parse(String pkgName, Map<String, Map<String, Object>> filenameToContent,
            MetaModelLoader modelLoader, PackageFileLoader fileLoader)
                    throws MetaModelParseException {
        SensitiveInfoImpl seInfo = new SensitiveInfoImpl();
        parseSensitivePaths(pkgName, seInfo, fileLoader);
        Map<String, List<PrivacyProtectionRule>> withoutInherit = parsePrivacyRule(pkgName, filenameToContent);

        for (Map.Entry<String, List<PrivacyProtectionRule>> eachNode : withoutInherit.entrySet()) {
            NodeType nodeType = modelLoader.loadNodeType(pkgName, eachNode.getKey());
            // A type with a parent gets its own rules followed by those of each ancestor in order;
            // e.g. if A derives from B, which derives from C, with A=[a], B none and C=[c], A gets
            // [a, c].
            if (null != nodeType && null != nodeType.getDerivedFromObject()) {
                List<PrivacyProtectionRule> oneTypeInherit = new ArrayList<>();
                NodeType parent = nodeType;
                while (null != parent) {
                    // Ancestors are looked up by name in this package's rule map, so a parent
                    // outside that map adds nothing.
                    List<PrivacyProtectionRule> parentRules = withoutInherit.get(parent.getName());
                    if (null != parentRules) {
                        oneTypeInherit.addAll(parentRules);
                    }
                    parent = parent.getDerivedFromObject();
                }
                seInfo.setRules(eachNode.getKey(), oneTypeInherit);
            } else {
                // A type that cannot be loaded, or has no parent, keeps its own list as parsed.
                seInfo.setRules(eachNode.getKey(), eachNode.getValue());
            }
        }
        return seInfo;
    }

    private void parseSensitivePaths(String pkgName, SensitiveInfoImpl seInfo,
            PackageFileLoader fileLoader) throws MetaModelParseException {
        // Without a meta file, the sensitive list stays null.
        if (!fileLoader.isFileExist("TOSCA-Metadata/TOSCA.meta")) {
            return;
        }
        try {
            String metaStr = fileLoader.loadFile("TOSCA-Metadata/TOSCA.meta");
            ToscaMetaData metaData = new ToscaMetaData();
            metaData.decode(metaStr);
            String sensitiveField = metaData.getSensitiveField();
            if (StringUtils.isNotBlank(sensitiveField)) {
                // Split on commas without trimming, so "a, b" yields "a" and " b"; a blank field
                // leaves the list null.
                String[] sensitiveFields = sensitiveField.split(",");
                seInfo.setSensitiveInfo(Arrays.asList(sensitiveFields));
            }
        } catch (IOException e) {
            // I/O failures become a MetaModelParseException naming the meta file.
            throw new MetaModelParseException(pkgName, "TOSCA-Metadata/TOSCA.meta", e.getMessage(), e);
        }
    }

    private Map<String, List<PrivacyProtectionRule>> parsePrivacyRule(String pkgName,
            Map<String, Map<String, Object>> filenameToContent)
                    throws MetaModelParseException {
        Map<String, List<PrivacyProtectionRule>> forNodeTypes = new HashMap<>();
        ToscaParseContext errorCollector = new ToscaParseContext();
        errorCollector.pushLocator("node_types");
        for (Map.Entry<String, Map<String, Object>> oneFile : filenameToContent.entrySet()) {

            Object objNodeTypes = oneFile.getValue().get("node_types");
            if (!(objNodeTypes instanceof Map)) {
                continue;
            }
            Map<String, Object> nodeTypes = CastUtil.castMap(objNodeTypes);

            for (Map.Entry<String, Object> eachType : nodeTypes.entrySet()) {
                Object objType = eachType.getValue();
                // Node types whose body is not a map are skipped. Every other type gets an entry,
                // even without a privacy_protection section, and a type repeated across files
                // keeps the one visited last.
                if (!(objType instanceof Map)) {
                    continue;
                }
                errorCollector.pushLocator(eachType.getKey());
                errorCollector.pushLocator("privacy_protection");
                Object objRules = ((Map<?, ?>) objType).get("privacy_protection");
                forNodeTypes.put(eachType.getKey(), parser.parse(errorCollector, objRules));
                errorCollector.popLocator();
                errorCollector.popLocator();
            }
        }
        // One exception carries every rule error of the package and is raised after all files are
        // read.
        if (errorCollector.getErrors() != null) {
            throw new MetaModelParseException(pkgName, null, errorCollector.getErrors());
        }
        return forNodeTypes;
    }
}

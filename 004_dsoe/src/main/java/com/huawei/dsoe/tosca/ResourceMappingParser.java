/*
 * Builds ResourceMapping objects from the resource_mapping section or the metadata of node types.
 * parse reads one mapping map in either of two forms. The flat form holds resource_type,
 * resource_version and resource_package. The switch form holds a switch path, a case map keyed by
 * switch value and an optional default. parsePackage walks every file's node_types and, for each
 * type, prefers a resource_mapping section over a metadata map with resource_type. One
 * ToscaParseContext collects errors for the whole package under a pushed locator path, and they
 * surface as a single MetaModelParseException after every file is visited.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * node resource mapping parser.
 */
class ResourceMappingParser extends AbstractModelParser {
    /**
     * Keys passed to checkInvalidateSections for a resource_mapping map before any value is read.
     */
    private static Set<String> validateSections = new HashSet<>();

    static {
        validateSections.add("switch");
        validateSections.add("case");
        validateSections.add("default");
        validateSections.add("resource_type");
        validateSections.add("resource_version");
        validateSections.add("resource_package");
        validateSections.add("deletion_policy");
    }

    @Override
    public ResourceMapping parse(ToscaParseContext context, Object raw) {
        if (!(raw instanceof Map)) {
            context.reportError("require object");
            return null;
        }

        Map<?, ?> rawMap = (Map<?, ?>) raw;
        checkInvalidateSections(context, validateSections, rawMap);

        Object switchPath = rawMap.get("switch");
        Object cases = rawMap.get("case");

        ResourceMappingImpl mpping = new ResourceMappingImpl();
        mpping.setDeletionPolicy(StringParser.parseNullable(context, rawMap, "deletion_policy"));

        // Switch form is chosen when either switch or case is present; a map with only case still
        // gets its missing switch reported by parseSwitchPath.
        if (null == switchPath && null == cases) {
            mpping.setResourceIdx(parseResourceIdx(context, rawMap));
        } else {
            mpping.setSwitchPath(parseSwitchPath(context, switchPath));
            mpping.setMultiResIdx(parseCases(context, cases));
            mpping.setDefaultResIdx(parseDefault(context, rawMap.get("default")));
        }
        return mpping;
    }

    private Map<String, String> parseResourceIdx(ToscaParseContext context, Map<?, ?> rawMap) {
        Map<String, String> idx = new HashMap<>();
        // The index always holds all three keys; resource_type is parsed as required, while
        // version and package may map to null.
        idx.put("resource_type", StringParser.parseRequired(context, rawMap, "resource_type"));
        idx.put("resource_version", StringParser.parseNullable(context, rawMap, "resource_version"));
        idx.put("resource_package", StringParser.parseNullable(context, rawMap, "resource_package"));
        return idx;
    }

    private List<Object> parseSwitchPath(ToscaParseContext context, Object raw) {
        // The string is compiled as a simple path into its list of steps; a compile failure is
        // reported under switch and leaves the path null.
        if (raw instanceof String) {
            try {
                return new SimplePathCompiler().compile((String)raw);
            } catch (ExceptionWithJsonPath e) {
                context.reportError("switch", e.getMessage());
                return null;
            }
        } else {
            context.reportError("switch", "require string, simple path");
            return null;
        }
    }

    private Map<String, Map<String, String>> parseCases(ToscaParseContext context, Object raw) {
        if (raw instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            Map<String, Map<String, String>> pcases = new HashMap<>();
            context.pushLocator("case");
            // Each case key is cast to String, so a non-string key throws ClassCastException
            // rather than being reported; a non-map case value is reported and skipped.
            for (Map.Entry<?, ?> entry: rawMap.entrySet()) {
                String strKey = (String) entry.getKey();
                if (entry.getValue() instanceof Map) {
                    context.pushLocator(strKey);
                    pcases.put(strKey, parseResourceIdx(context, (Map<?, ?>)entry.getValue()));
                    context.popLocator();
                } else {
                    context.reportError(strKey, "require map");
                }
            }
            context.popLocator();
            return pcases;
        } else {
            context.reportError("case", "require map, key is enumeration value");
            return null;
        }
    }

    private Map<String, String> parseDefault(ToscaParseContext context, Object raw) {
        // default is optional: when it is absent, this returns null, and getResourceIdx then
        // returns null for a type with no matching case.
        if (null == raw) {
            return null;
        }
        if (raw instanceof Map) {
            return parseResourceIdx(context, (Map<?, ?>)raw);
        } else {
            context.reportError("default", "require map");
            return null;
        }
    }


    /**
     * Static entry point for a whole package. A null file map returns null, and files whose
     * node_types is not a map are skipped. Node types with a non-map body, or with no mapping, are
     * left out of the result.
     */
    public static Map<String, ResourceMapping> parsePackage(String packageName,
            Map<String, Map<String, Object>> fileToContent)
            throws MetaModelParseException {
        if (null == fileToContent) {
            return null;
        }
        Map<String, ResourceMapping> typeToMapping = new HashMap<>();
        ResourceMappingParser parser = new ResourceMappingParser();
        ToscaParseContext errorCollector = new ToscaParseContext();
        // The node_types locator stays pushed for the whole walk, so each error path starts with
        // node_types and then the type name.
        errorCollector.pushLocator("node_types");
        for (Map.Entry<String, Map<String, Object>> eachFile: fileToContent.entrySet()) {
            Map<String, Object> contentMap = eachFile.getValue();
            Object nodeTypesRaw = contentMap.get("node_types");
            if (!(nodeTypesRaw instanceof Map)) {
                continue;
            }
            Map<?, ?> nodeTypesMap = (Map<?, ?>) nodeTypesRaw;
            for (Map.Entry<?, ?> eachNodeType : nodeTypesMap.entrySet()) {
                String typename = (String) eachNodeType.getKey();
                Object nodeTypeRaw = eachNodeType.getValue();
                if (nodeTypeRaw instanceof Map) {
                    errorCollector.pushLocator(typename);
                    ResourceMapping mapping = parseNodeType(parser, (Map<?, ?>) nodeTypeRaw, errorCollector);
                    errorCollector.popLocator();
                    if (mapping != null) {
                        typeToMapping.put(typename, mapping);
                    }
                }
            }
        }
        // Errors from all files are thrown together once, so one bad type keeps every mapping of
        // the package from reaching the caller.
        if (errorCollector.getErrors() != null) {
            throw new MetaModelParseException(packageName, null, errorCollector.getErrors());
        }
        return typeToMapping;
    }

    private static ResourceMapping parseNodeType(ResourceMappingParser parser, Map<?, ?> nodeTypeMap,
            ToscaParseContext errorCollector) {
        // resource_mapping wins when present; if that section fails to parse, this still returns
        // without looking at metadata.
        Object resourceMappingRaw = nodeTypeMap.get("resource_mapping");
        if (null != resourceMappingRaw) {
            errorCollector.pushLocator("resource_mapping");
            ResourceMapping mpping = parser.parse(errorCollector, resourceMappingRaw);
            errorCollector.popLocator();
            return mpping;
        }
        Object metadataRaw = nodeTypeMap.get("metadata");
        if (metadataRaw instanceof Map) {
            Map<?, ?> metadataMap = (Map<?, ?>) metadataRaw;
            // Fallback: a metadata map holding resource_type is read as a flat index with the same
            // three keys, so no switch form is possible here.
            if (metadataMap.containsKey("resource_type")) {
                ResourceMappingImpl mapping = new ResourceMappingImpl();
                mapping.setResourceIdx(parser.parseResourceIdx(errorCollector, metadataMap));
                return mapping;
            }
        }
        return null;
    }

}

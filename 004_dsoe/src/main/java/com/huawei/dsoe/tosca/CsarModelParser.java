/*
 * Collects the top-level "mappings" section of every loaded file of a package into one map.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

public final class CsarModelParser {

    private CsarModelParser() {

    }

    static Map<String, Object> parseMappings(String packageName, Map<String, Map<String, Object>> filenameToContent)
        throws MetaModelParseException {
        Map<String, Object> result = new HashMap<>();

        // search all files for mappings field
        for (Map.Entry<String, Map<String, Object>> oneFile : filenameToContent.entrySet()) {
            Object tempMappings = oneFile.getValue().get("mappings");
            if (tempMappings == null) {
                continue;
            } else if (tempMappings instanceof Map<?, ?>) {
                // Later files overwrite keys already taken, so for duplicate keys the winner
                // depends on the iteration order of the given map.
                result.putAll(CastUtil.castMap(tempMappings, String.class, Object.class));
            } else {
                // The first file whose mappings value is not a map aborts the whole merge.
                throw new MetaModelParseException(packageName, oneFile.getKey(), "mappings must be map");
            }
        }

        return result;
    }
}

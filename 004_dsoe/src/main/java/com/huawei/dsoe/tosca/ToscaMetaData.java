/*
 * Reads the package's TOSCA.meta YAML, requiring a string Entry-Definitions and optionally taking
 * a string Sensitive-Fields; both getters return null until decode succeeds.
 */
package com.huawei.dsoe.tosca;

import com.huawei.netmatrix.unicbb.util.json.YamlUtil;

import java.io.IOException;
import java.util.Map;

/**
 * TOSCA file meta data decoder
 */
class ToscaMetaData {
    static final String TOSCA_META_FILE = "TOSCA-Metadata/TOSCA.meta";

    private String entryFile;

    private String sensitiveField;

    /**
     * Every format problem surfaces as an IOException, the same type a failed file read would
     * raise.
     */
    void decode(String fileContent) throws IOException {
        Object metaObj = YamlUtil.objFromString(fileContent);
        if (!(metaObj instanceof Map<?, ?>)) {
            throw new IOException("format of TOSCA.meta is wrong, must be map");
        }
        Map<?, ?> metaMap = (Map<?, ?>) metaObj;
        Object entryObj = metaMap.get("Entry-Definitions");
        if (entryObj == null) {
            throw new IOException("TOSCA.meta must define Entry-Definitions");
        } else if (!(entryObj instanceof String)) {
            throw new IOException("Entry-Definitions in TOSCA.meta must be string");
        }
        entryFile = (String) entryObj;
        Object sensitiveObj = metaMap.get("Sensitive-Fields");
        // A missing or non-string Sensitive-Fields is ignored without error, leaving the field
        // null.
        if (sensitiveObj instanceof String) {
            sensitiveField = (String) sensitiveObj;
        }
    }

    String getEntryFile() {
        return entryFile;
    }

    String getSensitiveField() {
        return sensitiveField;
    }
}

/*
 * Expands "$include" keys in parsed YAML trees. searchAndReplace walks maps and lists and passes
 * each include value to includeOneOrMoreFile and includeOneFile. Those resolve the name against
 * the file currently being expanded, read it through the subclass's readObjectFromFile, and expand
 * its own includes through recursiveInclude. Two instance fields carry state across these calls:
 * processingFiles is the stack of files under expansion, and processedFiles caches each expanded
 * file by its resolved name for the life of the instance. Errors go to the supplied
 * JsonPathErrorCollector, located by map keys, list indexes and the include file names pushed onto
 * its stack.
 */
package com.huawei.dsoe.util;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementations of this class are able to include other yaml files into one yaml file.
 */
public abstract class IncludeProcessor {
    private static final String INCLUDE_COMMAND = "$include";

    private static final String YAML_SUFFIX = ".yaml";
    private static final String DIRECTORY_UP = "..";

    /**
     * Once a file is expanded, every later include of the same resolved name gets this same map
     * object back without the file being read again.
     */
    private final Map<String, Map<String, Object>> processedFiles = new HashMap<>();
    /**
     * Resolved names of the files whose includes are being expanded, innermost last. The last
     * entry is the base for relative names, and any entry found here again marks a cycle.
     */
    private final List<String> processingFiles = new ArrayList<>();

    // for each item in the map, search whether there is key is $include. If it exist, merge the file
    // specified by the value of $include to this map. The file merged also needs to recursively search
    // the $include. $include must be a file name or a list of file names.
    // Note, the filename resolve strategy (sub-dir can use $include to includes files in parent directory)
    public void searchAndReplace(JsonPathErrorCollector error, Object data) {
        if (data instanceof Map) {
            Map<String, Object> mapData = CastUtil.castMap(data);
            Map<String, Object>  incData = null;
            for (Map.Entry<?, ?> mapItem : mapData.entrySet()) {
                error.pushLocator((String)mapItem.getKey());
                if (INCLUDE_COMMAND.equals(mapItem.getKey())) {
                    incData = includeOneOrMoreFile(error, mapItem.getValue());
                } else {
                    searchAndReplace(error, mapItem.getValue());
                }
                error.popLocator();
            }

            // Removed only after the loop, because removing it during the entry-set iteration
            // would disturb that iteration.
            mapData.remove(INCLUDE_COMMAND);
            if (incData != null) {
                for (Map.Entry<String, Object> incItem : incData.entrySet()) {
                    // Included keys only fill gaps, so local keys win. For example, {a:1,
                    // $include: x.yaml} where x.yaml holds {a:2, b:3} becomes {a:1, b:3}.
                    mapData.putIfAbsent(incItem.getKey(), incItem.getValue());
                }
            }
        } else if (data instanceof List) {
            // idx starts at -1 and is incremented before use, so each element is located by its
            // zero-based position, as in ".list[2]".
            int idx = -1;
            for (Object listItem : (List) data) {
                ++idx;
                error.pushLocator(idx);
                searchAndReplace(error, listItem);
                error.popLocator();
            }
        }
    }

    private Map<String, Object> includeOneOrMoreFile(JsonPathErrorCollector error, Object includeCmd) {
        if (includeCmd instanceof List) {
            Map<String, Object> merged = new HashMap<>();
            for (Object filename : (List)includeCmd) {
                Map<String, Object> oneFile = includeOneFile(error, filename);
                if (oneFile == null) {
                    // The first entry that is not a readable yaml map stops the loop, but maps
                    // merged from earlier entries are still returned.
                    break;
                }

                for (Map.Entry<String, Object> oneFileItem : oneFile.entrySet()) {
                    // Uses put rather than putIfAbsent, so when two listed files define the same
                    // key, the later file wins.
                    merged.put(oneFileItem.getKey(), oneFileItem.getValue());
                }
            }
            return merged;
        } else {
            return includeOneFile(error, includeCmd);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> includeOneFile(JsonPathErrorCollector error, Object filename) {
        if (!(filename instanceof String)) {
            error.reportError("need included file name here.");
            return null;
        }
        // Trimming and turning backslashes into slashes makes " sub\\a.yaml " become "sub/a.yaml"
        // before the suffix check and path resolution.
        String strName = StringUtils.trim((String)filename);
        strName = strName.replace("\\", "/");
        if (!strName.endsWith(YAML_SUFFIX)) {
            error.reportError(String.format(Locale.ENGLISH, "included file %s is not yaml.", strName));
            return null;
        }

        // At top level no file is being expanded, so the name is used as given. Inside an included
        // file, the name is resolved against that file's path.
        String fullFileName = processingFiles.isEmpty() ? strName :
                getFileFullName(processingFiles.get(processingFiles.size() - 1), strName);
        Map<String, Object> cachedFile = processedFiles.get(fullFileName);
        if (cachedFile != null) {
            return cachedFile;
        }

        Object data = readObjectFromFile(fullFileName);
        if (data instanceof Map) {
            Map<String, Object> mapData = CastUtil.castMap(data);
            recursiveInclude(error, fullFileName, mapData);
            return mapData;
        } else {
            // A null result from readObjectFromFile is reported as a missing file, and any other
            // non-map content as the wrong type.
            error.reportError(String.format(
                    Locale.ENGLISH,
                    data == null ? "included file %s does not exist." : "content in file %s is not map.",
                    fullFileName));
            return null;
        }
    }

    private void recursiveInclude(JsonPathErrorCollector error, String fullFileName, Map<String, Object> filedata) {
        int find = processingFiles.indexOf(fullFileName);
        // The file is already being expanded further up the stack, so it includes itself directly
        // or indirectly. The map is then returned to the includer without expansion and without
        // being cached.
        if (find >= 0) {
            error.reportError("files cannot include each other");
            return;
        }

        // Pushed before recursing so that nested includes resolve relative to this file and can
        // detect the cycle. Popped afterwards so that sibling includes resolve against the parent
        // again.
        processingFiles.add(fullFileName);
        error.pushLocator(fullFileName);
        searchAndReplace(error, filedata);
        error.popLocator();
        processingFiles.remove(processingFiles.size() - 1);

        processedFiles.put(fullFileName, filedata);
    }

    /**
     * Resolves filePath against currPath's directory, dropping one directory per leading "..".
     * With currPath "a/b/c.yaml", "d.yaml" gives "a/b/d.yaml" and "../d.yaml" gives "a/d.yaml".
     * When there are at least as many ups as currPath has segments, as with "c.yaml" and
     * "../d.yaml", filePath is returned unchanged.
     */
    static String getFileFullName(String currPath, String filePath) {
        // XXX file name in include can be prefixed by serveral ../
        // XXX The code below may fail when ../ prefixed file name may also be normal form of full path
        String[] fileNodes = filePath.split("/");
        int countUp;
        for (countUp = 0; countUp < fileNodes.length; ++countUp) {
            if (!DIRECTORY_UP.equals(fileNodes[countUp])) {
                break;
            }
        }

        String[] currNodes = currPath.split("/");
        if (currNodes.length <= countUp) {
            return filePath;
        } else {
            List<String> resultNodes = new ArrayList<>(currNodes.length + fileNodes.length - countUp - countUp - 1);
            int idx;
            // Keeps currPath's segments minus countUp directories; the extra -1 drops the current
            // file name itself.
            for (idx = 0; idx < currNodes.length - countUp - 1; ++idx) {
                resultNodes.add(currNodes[idx]);
            }

            for (idx = countUp; idx < fileNodes.length; ++idx) {
                resultNodes.add(fileNodes[idx]);
            }

            return String.join("/", resultNodes);
        }
    }

    /**
     * A null result is treated as a missing file, and only a Map result can be included.
     */
    protected abstract Object readObjectFromFile(String fileName);
}

/*
 * Reads every file in a package's root folder once at construction, then load() passes this loader
 * to five static parse calls in a fixed order and stores each result in one ResourcePkg, ending
 * with a check of the whole package. Errors from those calls, from YAML conversion and from the
 * empty-package case all go into the inherited error collector, and load() returns what was
 * collected. The filter helpers pick root files by name suffix, optionally decoding them as YAML.
 * A file that fails to decode is reported and left out.
 */
package com.huawei.dsoe.respkg.loader;

import com.fasterxml.jackson.core.JsonParseException;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.respkg.model.ResourcePkg;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.json.YamlUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * 定義資源包，用於存儲及讀取資源包
 */
public class ResourcePkgLoader extends JsonPathErrorCollector {

    private final PackageFileLoader fileLoader;

    /**
     * Root folder contents keyed by file name, fetched once. load and both filter methods treat
     * null as an empty package.
     */
    private final Map<String, byte[]> filesInRoot;

    private final ResourcePkg resPkg;

    /**
     * Never null after construction, because a default parser is used when none is given.
     */
    private final ExpressionParserWithCfg exprParser;

    ResourcePkgLoader(@NotNull PackageFileLoader fileLoader, DefaultExpressionParser exprParser) {
        this.fileLoader = fileLoader;
        // The folder is read eagerly, so later lookups work from this snapshot instead of calling
        // the file loader again.
        filesInRoot = fileLoader.getFolderContents(null, true);
        // With no parser given, a fresh DefaultExpressionParser with a null config is used.
        // Otherwise the config is created from this loader.
        if (exprParser == null) {
            this.exprParser = new ExpressionParserWithCfg(new DefaultExpressionParser(), null);
        } else {
            this.exprParser = new ExpressionParserWithCfg(exprParser, exprParser.createConfig(this));
        }
        resPkg = new ResourcePkg();
    }

    public PackageFileLoader getFileLoader() {
        return fileLoader;
    }

    public ExpressionParserWithCfg getExprParser() {
        return exprParser;
    }

    public ResourcePkg getResPkg() {
        return resPkg;
    }

    /**
     * The package check runs only after all five parts are set on resPkg. The returned error map
     * is null when nothing was reported, which ResourcePkgUnite reads as success.
     */
    public Map<String, String> load() {
        if (filesInRoot != null) {
            resPkg.setResDesc(ActionDescParser.parseDescription(this));
            resPkg.setClassFile(JavaCodeParser.parseJavaCode(this));
            resPkg.setResTemplate(ActionImplParser.parseTemplate(this));
            resPkg.setErrorCode(ErrorFileParser.parseErrorCode(this));
            resPkg.setNotifyFile(NotifyTplParser.parseNotifyTpl(this));
            ResourcePkgCheck.check(resPkg, this);
        } else {
            // The empty package is reported with the package name as its key.
            reportError(fileLoader.getPackageName(), "this package is empty.");
        }
        return getErrors();
    }

    /**
     * Returns a new map of root files whose name ends with the suffix and whose content is
     * non-null. For example, suffix ".yaml" keeps "a.yaml" but not "a.yml".
     */
    public Map<String, byte[]> filterRawFile(String suffix) {
        Map<String, byte[]> files = new HashMap<>();
        if (filesInRoot == null) {
            return files;
        }
        for (Map.Entry<String, byte[]> eachFile : filesInRoot.entrySet()) {
            String fileName = eachFile.getKey();
            if (eachFile.getValue() != null && StringUtils.endsWith(fileName, suffix)) {
                files.put(fileName, eachFile.getValue());
            }
        }
        return files;
    }

    /**
     * Uses the same selection as filterRawFile, but each content is decoded as UTF-8 YAML. Files
     * that fail to parse are reported by convertYamlFile and left out, as are files that parse to
     * null.
     */
    Map<String, Object> filterYamlFile(String suffix) {
        Map<String, Object> files = new HashMap<>();
        if (filesInRoot == null) {
            return files;
        }
        for (Map.Entry<String, byte[]> eachFile : filesInRoot.entrySet()) {
            String fileName = eachFile.getKey();
            if (eachFile.getValue() != null && StringUtils.endsWith(fileName, suffix)) {
                Object parsed = convertYamlFile(fileName, eachFile.getValue());
                if (parsed != null) {
                    files.put(fileName, parsed);
                }
            }
        }
        return files;
    }

    /**
     * An absent name or null content gives null with no error. A parse failure also gives null,
     * but with an error reported under the file name.
     */
    Object getYamlFile(String fullFileName) {
        byte[] fileContent = filesInRoot.get(fullFileName);
        if (fileContent == null) {
            return null;
        }
        return convertYamlFile(fullFileName, fileContent);
    }

    /**
     * Format errors are reported with the exception's toString, which keeps its class name. Other
     * IO errors report only the message, and both cases return null.
     */
    private Object convertYamlFile(String fileName, byte[] fileContent) {
        try {
            String str = new String(fileContent, StandardCharsets.UTF_8);
            return YamlUtil.objFromString(str);
        } catch (JsonParseException | YAMLException formatErr) {
            reportError(fileName, formatErr.toString());
        } catch (IOException ioErr) {
            reportError(fileName, ioErr.getMessage());
        }
        return null;
    }
}

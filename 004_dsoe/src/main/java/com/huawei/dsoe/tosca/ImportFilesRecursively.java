package com.huawei.dsoe.tosca;

import com.fasterxml.jackson.core.JsonParseException;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.YamlUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.error.YAMLException;

/**
 * load all files in imports recursively.
 * 
 */
class ImportFilesRecursively {
    private final String packageName;
    private final PackageFileLoader fileLoader;

    // loaded files
    private final Map<String, Map<String, Object>> loadedFiles;

    // other CSAR from import definition
    private final List<ImportExternalCsarImpl> otherCsar;

    private final ListParser<ImportDefinitionImpl> importsParser;

    ImportFilesRecursively(String packageName, PackageFileLoader fileLoader) {
        this.packageName = packageName;
        this.fileLoader = fileLoader;
        loadedFiles = new HashMap<>();
        otherCsar = new ArrayList<>();
        importsParser = new ListParser<>(new ImportDefinitionParser());
    }

    /**
     * load package entry file name from TOSCA.meta or package name.
     * 
     * @return the final entry file name
     * @throws MetaModelParseException when failed to read TOSCA.meta or no entry file can be found
     */
    final String getEntryFileName() throws MetaModelParseException {
        // The entry file is looked up in this order: the path given in TOSCA.meta, then a file
        // named exactly like the package, then the short package name with .yaml, then with .json.
        // The first match wins.
        final String meta = "TOSCA-Metadata/TOSCA.meta";
        if (fileLoader.isFileExist(meta)) {
            try {
                String metaStr = fileLoader.loadFile(meta);
                ToscaMetaData metaData = new ToscaMetaData();
                metaData.decode(metaStr);
                return metaData.getEntryFile();
            } catch (IOException ioErr) {
                // A read failure is reported against the meta file itself.
                throw new MetaModelParseException(packageName, meta, ioErr.toString(), ioErr);
            }
        } else if (fileLoader.isFileExist(packageName)) {
            return packageName;
        } else {
            String packageShortName = PkgNameVer.separateType(packageName);
            String fileYaml = packageShortName + ".yaml";
            if (fileLoader.isFileExist(fileYaml)) {
                return fileYaml;
            }

            String fileJson = packageShortName + ".json";
            if (fileLoader.isFileExist(fileJson)) {
                return fileJson;
            }
            throw new MetaModelParseException(packageName, null, "can't find package entry file");
        }
    }

    /**
     * load all full import definition files.
     * 
     * @param entryFileName entry file name of the package
     * @throws MetaModelParseException when failed to read files, or there is file format error
     */
    public void load(String entryFileName) throws MetaModelParseException {
        // The entry file is its own parent for error reporting.
        loadFilesRecursively(entryFileName, entryFileName);
    }

    Map<String, Map<String, Object>> getLoadedFiles() {
        return loadedFiles;
    }

    List<ImportExternalCsarImpl> getOtherCsar() {
        return otherCsar;
    }

    /**
     * load a full import definition file and preprocess it, then recursively load it's import definition files.
     * 
     * @param parentFile the parent file name to be reported in error infos
     * @param filename the file name of current file
     * @throws MetaModelParseException when failed to read files, or there is file format error
     */
    private void loadFilesRecursively(String parentFile, String filename) throws MetaModelParseException {
        // read file
        Object content;
        try {
            content = YamlUtil.objFromString(fileLoader.loadFile(filename));
        } catch (JsonParseException | YAMLException formatErr) {
            throw new MetaModelParseException(packageName, filename, formatErr.toString());
        } catch (IOException ioErr) {
            throw new MetaModelParseException(packageName, parentFile, ioErr.getMessage());
        }

        if (content instanceof Map<?, ?>) {
            // The file is recorded before its imports are followed. An import cycle back to it
            // then stops at the containsKey check instead of recursing forever.
            loadedFiles.put(filename, CastUtil.castMap(content, String.class, Object.class));

            ToscaParseContext errorCollector = new ToscaParseContext();
            errorCollector.pushLocator("imports");

            Map<String, Object> contentMap = CastUtil.castMap(content, String.class, Object.class);

            // parse import definitions
            List<ImportDefinitionImpl> imports = importsParser.parse(errorCollector, contentMap.get("imports"));
            errorCollector.popLocator();
            if (errorCollector.getErrors() != null) {
                throw new MetaModelParseException(packageName, filename, errorCollector.getErrors());
            }
            // A file without imports has nothing more to follow.
            if (imports != null) {
                // load sub level files
                for (ImportDefinitionImpl imp : imports) {
                    // Each import sets exactly one of file and csar. Csar imports are only
                    // collected here, never loaded as files, and the same csar listed twice is
                    // added twice.
                    if (imp.getFile() != null) {
                        // don't load the file twice
                        if (!loadedFiles.containsKey(imp.getFile())) {
                            // recursively load content of imported file
                            loadFilesRecursively(filename, imp.getFile());
                        }
                    } else if (imp.getCsar() != null) {
                        otherCsar.add(imp.getCsar());
                    }
                }
            }
        } else {
            throw new MetaModelParseException(packageName, filename, "file content must be map");
        }
    }
}

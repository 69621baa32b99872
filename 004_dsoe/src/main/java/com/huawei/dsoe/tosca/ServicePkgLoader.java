package com.huawei.dsoe.tosca;

import com.fasterxml.jackson.core.JsonParseException;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.NodeTypeWorkflow;
import com.huawei.dsoe.metamodel.ResourceMapping;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.metamodel.SensitiveInfo;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.IncludeProcessor;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.json.YamlUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.error.YAMLException;

/**
 * a package loader of service package
 */
public class ServicePkgLoader extends JsonPathErrorCollector {
    /**
     * Key under which this loader reports errors and builds the model; taken from the file loader
     * once.
     */
    private final String packageName;

    private final CsarModelLoader servicePkg;

    private final PackageFileLoader fileLoader;

    private final MapParser<NodeType> nodeTypesParser;

    private final MapParser<SchemaNode> dataTypesParser;

    private final MapParser<NodeTypeDecompose> decomposeParser;

    private final MapParser<NodeTypeWorkflow> workflowParser;

    /**
     * constructor
     *
     * @param fileLoader
     *            file loader
     * @param drafting
     *            parser builder for drafting part
     * @param workflow
     *            parser builder for workflow part(inside drafting part)
     */
    public ServicePkgLoader(PackageFileLoader fileLoader, ToscaParserBuilder drafting,
                            ToscaParserBuilder workflow) {
        packageName = fileLoader.getPackageName();
        this.fileLoader = fileLoader;
        servicePkg = new CsarModelLoader(packageName, fileLoader);
        // Without a drafting builder these three parsers stay null. parseOneFile and
        // parseEventTemplate call them with no null check, so only a loader built with drafting
        // can run load().
        if (drafting != null) {
            NodeTypeParser nodeTypeParser = new NodeTypeParser(drafting);
            nodeTypesParser = new MapParser<>(nodeTypeParser);
            dataTypesParser = new MapParser<>(new DataTypeParser(drafting));
            decomposeParser = new MapParser<>(new NodeTypeDecomposeParser(drafting));
        } else {
            nodeTypesParser = null;
            dataTypesParser = null;
            decomposeParser = null;
        }
        // Workflow parsing is optional; parseOneFile skips it when this parser is null.
        if (workflow != null) {
            workflowParser = new MapParser<>(new NodeTypeWorkflowParser(workflow));
        } else {
            workflowParser = null;
        }
    }

    /**
     * set the meta model loader(parent loader), it will allow the service package to access the other packages
     * that are loaded by the parent loader.
     *
     * @param parent
     *            the meta model loader
     */
    public void setParentLoader(MetaModelLoader parent) {
        servicePkg.setParentLoader(parent);
    }

    /**
     * load service package, the load progress following below steps: <br>
     * 1. read all of the files from the entry yaml file, recursively<br>
     * 2. parse the 'mapping' section of all yaml files<br>
     * 3. parse realization and topology templates items of each file<br>
     * 4. merge model data that parsed from each yaml file, they will be parsed to {@link CsarModelLoader}<br>
     *
     * @return the csar model loader that contains the parsed meta model data
     * @throws MetaModelParseException
     *             if any file of the package fails to parse
     */
    public CsarModelLoader load() throws MetaModelParseException {
        // read all of the files from the entry yaml file, recursively
        ImportFilesRecursively importHelper = new ImportFilesRecursively(packageName, fileLoader);
        String entryFile = importHelper.getEntryFileName();
        importHelper.load(entryFile);
        Map<String, Map<String, Object>> filenameToContent = importHelper.getLoadedFiles();
        // Includes are resolved first, so the mapping and v1 conversion steps below see the
        // included content.
        processIncludeFileInst(filenameToContent);

        // parse the 'mapping' section of all yaml files
        Map<String, Object> constMappings = parseMappings(filenameToContent);
        // Mappings are read before the v1 to v2 conversion, so they come from the unconverted
        // content.
        servicePkg.setMappings(constMappings);

        // convert v1 to v2 format
        MetaModelV1.convertV1toV2(filenameToContent);

        // Errors from include resolution and mapping parsing stop the load here, before any file
        // is parsed. A null result means no errors.
        if (getErrors() != null) {
            throw new MetaModelParseException(packageName, null, getErrors());
        }
        // parse realization and topology template items of each file
        for (Map.Entry<String, Map<String, Object>> oneFile : filenameToContent.entrySet()) {
            Map<String, Object> contentMap = oneFile.getValue();
            parseOneFile(servicePkg, oneFile.getKey(), contentMap);
        }
        // the resource mapping is parsed from the resource_mapping section
        servicePkg.addExternalDefinition(importHelper.getOtherCsar());
        Map<String, ResourceMapping> allResMap = ResourceMappingParser.parsePackage(packageName, filenameToContent);
        servicePkg.addResourceMapping(allResMap);

        // These two steps run after all files, external definitions and resource mappings are
        // added to servicePkg.
        servicePkg.replaceDerivedFrom();
        servicePkg.copyNodeTypeToDataType();
        // parse sensitive info
        SensitiveInfo sensitiveInfo =
            new SensitiveInfoParser().parse(packageName, filenameToContent, servicePkg, fileLoader);
        servicePkg.setSensitiveInfo(sensitiveInfo);

        return servicePkg;
    }

    /**
     * process $include function embedded in parsed yaml object
     *
     * @param importedFiles
     *                  key: file name, value: file content
     */
    private void processIncludeFileInst(Map<String, Map<String, Object>> importedFiles) {
        IncludeProcessor processor = new IncludeProcessor() {

            @Override
            protected Object readObjectFromFile(String fullFileName) {
                // A file that is already among the imported files cannot be included again. It is
                // reported and yields null rather than being inlined.
                if (importedFiles.containsKey(fullFileName)) {
                    ServicePkgLoader.this.reportError("this file is already imported.");
                    return null;
                }
                try {
                    String str = fileLoader.loadFile(fullFileName);
                    return YamlUtil.objFromString(str);
                } catch (JsonParseException | YAMLException formatErr) {
                    ServicePkgLoader.this.reportError(formatErr.toString());
                } catch (IOException ioErr) {
                    ServicePkgLoader.this.reportError(ioErr.getMessage());
                }
                return null;
            }
        };
        for (Map.Entry<String, Map<String, Object>> eachFile : importedFiles.entrySet()) {
            // The file name is pushed as the locator so errors raised during replacement carry
            // that file.
            pushLocator(eachFile.getKey());
            processor.searchAndReplace(this, eachFile.getValue());
            popLocator();
        }
    }

    /**
     * parse parameters of one yaml file
     *
     * @param pkg
     *            the parsed meta model data will be put into this object
     * @param fileName
     *            name of the yaml file
     * @param content
     *            content of the yaml file
     * @throws MetaModelParseException
     *             if the file fails to parse
     */
    private void parseOneFile(CsarModelLoader pkg, String fileName, Map<String, Object> content)
        throws MetaModelParseException {
        // A fresh context per file keeps one file's errors out of another's and lets the exception
        // name the file.
        ToscaParseContext errorCollector = new ToscaParseContext();
        errorCollector.setPackageName(packageName);
        errorCollector.setModelLoader(pkg);
        errorCollector.setFileLoader(fileLoader);
        // parse data types
        errorCollector.pushLocator("data_types");
        // data_types is passed to the parser even when absent. node_types and topology_templates
        // are skipped when absent.
        servicePkg.addDataTypes(dataTypesParser.parse(errorCollector, content.get("data_types")));
        errorCollector.popLocator();
        // parse node types
        Object rawNodeTypes = content.get("node_types");
        if (rawNodeTypes != null) {
            errorCollector.pushLocator("node_types");
            servicePkg.addNodeTypes(nodeTypesParser.parse(errorCollector, rawNodeTypes));
            errorCollector.popLocator();
        }

        Object rawTopologyTemplates = content.get("topology_templates");
        if (rawTopologyTemplates != null) {
            errorCollector.pushLocator("topology_templates");
            // The same topology_templates value is parsed twice: once for decomposition and, when
            // enabled, once for workflows.
            servicePkg.addNodeTypeDecompose(decomposeParser.parse(errorCollector, rawTopologyTemplates));
            if (workflowParser != null) {
                servicePkg.addNodeTypesWorkflow(workflowParser.parse(errorCollector, rawTopologyTemplates));
            }
            errorCollector.popLocator();
        }
        parseEventTemplate(content, errorCollector);
        if (errorCollector.getErrors() != null) {
            throw new MetaModelParseException(packageName, fileName, errorCollector.getErrors());
        }
    }

    /**
     * parse event template and alarm template
     *
     * @param content
     *                  content in yaml file
     * @param errorCollector
     *                  errorCollector
     */
    private void parseEventTemplate(Map<String, Object> content, ToscaParseContext errorCollector) {
        errorCollector.pushLocator("event_templates");
        // Event and alarm templates reuse the decompose parser and are passed through even when
        // the section is absent.
        servicePkg.addNodeTypeEvent(decomposeParser.parse(errorCollector, content.get("event_templates")));
        errorCollector.popLocator();
        errorCollector.pushLocator("alarm_templates");
        servicePkg.addNodeTypeAlarm(decomposeParser.parse(errorCollector, content.get("alarm_templates")));
        errorCollector.popLocator();
    }

    /**
     * gather all of the "mappings" parameters in each yaml file
     *
     * @param filenameToContent
     *            key: file name, value: file content
     * @return merged mappings of all files
     */
    Map<String, Object> parseMappings(Map<String, Map<String, Object>> filenameToContent) {
        // Mappings from all files are merged into one map. When a key appears in several files,
        // the value from the file iterated last wins.
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> oneFile : filenameToContent.entrySet()) {
            Object tempMappings = oneFile.getValue().get(ToscaKeywords.MAPPINGS);
            // A missing section is skipped. A present non-map value is reported against the file
            // name and contributes nothing.
            if (tempMappings instanceof Map<?, ?>) {
                result.putAll(CastUtil.castMap(tempMappings, String.class, Object.class));
            } else if (tempMappings != null) {
                reportError(oneFile.getKey(), "mappings must be map");
            }
        }
        return result;
    }

}

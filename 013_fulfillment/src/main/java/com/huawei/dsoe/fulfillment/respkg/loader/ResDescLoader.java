/*
 * Turns each <resource>_description.yaml file into an ActionDesc and stores it under the resource
 * name, which is the file name with the suffix cut off. The YAML is read as a generic tree and
 * handed to ActionDescParser, together with an expression parser built on the package's FreeMarker
 * configuration. That configuration therefore has to be set before the first file is loaded.
 * Malformed YAML throws a ServiceException, and the error collector is passed on to the parser.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.common.util.yaml.YamlUtil;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.respkg.freemarker.FreeMarkerExprParser;
import com.huawei.dsoe.respkg.loader.ActionDescParser;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件名: ResDescLoader
 * 功能: _description.yaml
 */
public class ResDescLoader extends ResFileLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResDescLoader.class);

    private static final String SUFFIX = "_description.yaml";

    /**
     * Built lazily on first use, then reused for every later file handled by this loader.
     */
    private ExpressionParserWithCfg parser;

    public ResDescLoader(ResourcePkg resourcePkg) {
        super(resourcePkg);
    }

    @Override
    public String getFileSuffix() {
        return SUFFIX;
    }

    @Override
    public void load(String fileName, byte[] fileContent, JsonPathErrorCollector error) throws ServiceException {
        // For example, "vm/server_description.yaml" gives "vm/server"; a file named only
        // "_description.yaml" gives an empty name and is skipped.
        String resName = StringUtils.substringBeforeLast(fileName, SUFFIX);
        if (StringUtils.isBlank(resName)) {
            return;
        }

        String content = getContentAsString(fileContent);
        if (StringUtils.isBlank(content)) {
            return;
        }

        ActionDesc actionDesc = transContentToActionDesc(fileName, content, error);
        // A null result from the parser stores nothing.
        if (actionDesc != null) {
            getResourcePkg().getResDesc().put(resName, actionDesc);
        }
    }

    private ActionDesc transContentToActionDesc(String fileName, String resourceDesc, JsonPathErrorCollector error)
        throws ServiceException {
        if (parser == null) {
            parser = new ExpressionParserWithCfg(new FreeMarkerExprParser(), getResourcePkg().getFreeMarkerConfig());
        }

        try {
            if (StringUtils.isBlank(resourceDesc)) {
                return null;
            }
            Object rawDesc = YamlUtil.getMapper().readValue(resourceDesc, Object.class);
            return ActionDescParser.parseActionDesc(error, this.parser, rawDesc);
        } catch (IOException e) {
            LOGGER.error("transform content to ActionDesc failed. {}", fileName, e);
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
        }
    }
}

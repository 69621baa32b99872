/*
 * Loads a resource package file whose name ends in "_template.yaml" into the package's template
 * cache, under the file name with that suffix removed. The text is parsed as YAML into a generic
 * object tree. An include processor then resolves include references in that tree by looking up
 * the package's include cache by full file name, and the result is converted into a map of action
 * implementations. A referenced file that is not in that cache gets null from the lookup.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.yaml.YamlUtil;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.util.IncludeProcessor;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 非标准处理
 *
 *
 */
public class ResTemplateLoader extends ResFileLoader {

    private static final String SUFFIX = "_template.yaml";

    private final IncludeProcessor includeProcessor;

    public ResTemplateLoader(ResourcePkg resourcePkg)
    {
        super(resourcePkg);
        includeProcessor = new IncludeProcessor()
        {
            @Override
            protected Object readObjectFromFile(String fullFileName)
            {
                return resourcePkg.getIncludeFile().get(fullFileName);
            }
        };
    }

    @Override
    public String getFileSuffix()
    {
        return SUFFIX;
    }

    @Override
    public void load(String fileName, byte[] fileContent, JsonPathErrorCollector error) throws ServiceException
    {
        // substringBeforeLast cuts at the last occurrence, so "vlan_template.yaml" gives "vlan". A
        // name without the suffix is returned whole, and a name equal to the suffix gives blank
        // and the file is skipped.
        String resName = StringUtils.substringBeforeLast(fileName, SUFFIX);
        if (StringUtils.isBlank(resName))
        {
            return;
        }
        String content = getContentAsString(fileContent);
        if (StringUtils.isBlank(content))
        {
            return;
        }
        // 将include外部文件的内容进行填充
        Object extendedInclude = extendIncludeFile(includeProcessor, content, error);
        Map<String, ActionImpl> actionImplMap =
                new ActionImplParser(error, getResourcePkg()).transContentToActionImpl(extendedInclude);
        // An empty or null result leaves the cache untouched, so such a file never replaces an
        // existing entry for the same name.
        if (MapUtils.isNotEmpty(actionImplMap))
        {
            getResourcePkg().getResTemplate().put(resName, actionImplMap);
        }
    }

    private Object extendIncludeFile(IncludeProcessor ip, String fileContent, JsonPathErrorCollector error)
    {

        try
        {
            Object obj = YamlUtil.getMapper().readValue(fileContent, Object.class);
            ip.searchAndReplace(error, obj);
            return obj;
        }
        catch (IOException e)
        {
            // On a YAML read failure the message goes to the collector and null is returned, and
            // load passes that null on to the action parser.
            error.reportError(e.getMessage());
            return null;
        }

    }
}

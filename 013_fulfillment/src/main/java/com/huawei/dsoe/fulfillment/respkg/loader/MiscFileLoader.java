/*
 * Fallback loader that keeps the UTF-8 text of otherwise unclaimed files, skipping blank ones,
 * under the file name in the package's other-file map.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件名: MiscFileLoader
 * 功能: 其他文件
 */
public class MiscFileLoader extends ResFileLoader {
    public MiscFileLoader(ResourcePkg resourcePkg) {
        super(resourcePkg);
    }

    @Override
    public String getFileSuffix() {
        // An empty suffix matches every file name in ResFileLoaderMgr, so this loader must stay
        // last in that list.
        return "";
    }

    @Override
    public void load(String fileName, byte[] fileContent, JsonPathErrorCollector error) {
        String content = getContentAsString(fileContent);
        if (StringUtils.isBlank(content)) {
            return;
        }

        getResourcePkg().getOtherFile().put(fileName, content);
    }
}

/*
 * Serves FreeMarker templates from an in-memory map of path to template text. The source object is
 * the text itself, so getReader wraps it directly. The fixed last-modified value of 0 means
 * changes are never tracked.
 */
package com.huawei.dsoe.respkg.freemarker;

import freemarker.cache.TemplateLoader;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class FileLoaderForFreeMarker implements TemplateLoader {
    private final Map<String, String> cacheFtlFiles;

    public FileLoaderForFreeMarker(Map<String, String> ftlFiles) {
        // A null map becomes an empty one, so every lookup then returns null (template not found).
        this.cacheFtlFiles = ftlFiles != null ? ftlFiles : new HashMap<>();
    }

    @Override
    public Object findTemplateSource(String name) {

        // Backslashes become slashes, so the name "a\b.ftl" finds the key "a/b.ftl".
        return this.cacheFtlFiles.get(name.replace("\\", "/"));
    }

    @Override
    public long getLastModified(Object templateSource) {
        return 0;
    }

    @Override
    public Reader getReader(Object templateSource, String encoding) {
        return new StringReader((String) templateSource);
    }

    @Override
    public void closeTemplateSource(Object templateSource) {

    }

}

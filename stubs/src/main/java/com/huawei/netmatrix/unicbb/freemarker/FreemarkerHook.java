/*
 * Stand-in for the outside framework interface com.huawei.netmatrix.unicbb.freemarker.FreemarkerHook, written from
 * its callers in this project. A Spring bean of this type adds its own functions (by name) to the FreeMarker
 * configurations built for resource packages.
 */
package com.huawei.netmatrix.unicbb.freemarker;

import freemarker.template.TemplateMethodModelEx;

import java.util.Map;

public interface FreemarkerHook {
    Map<String, ? extends TemplateMethodModelEx> getFreemarkerMethod();
}

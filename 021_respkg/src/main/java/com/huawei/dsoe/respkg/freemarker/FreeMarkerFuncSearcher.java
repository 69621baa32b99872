/*
 * Builds the map of named functions that FreeMarker templates can call for one resource package.
 * Functions from hooks found as Spring beans are added first, then the built-ins, so a built-in
 * name replaces a hook function with the same name. Hooks come from the package's own application
 * context and then from the global one. Because putAll runs in that order, a global hook wins over
 * a package hook when both use the same name.
 */
package com.huawei.dsoe.respkg.freemarker;

import com.huawei.netmatrix.unicbb.freemarker.FreemarkerHook;
import com.huawei.netmatrix.unicbb.freemarker.impl.AllocUuid;
import com.huawei.netmatrix.unicbb.freemarker.impl.BoolValue;
import com.huawei.netmatrix.unicbb.freemarker.impl.FuncDecrypt;
import com.huawei.netmatrix.unicbb.freemarker.impl.FuncEncrypt;
import com.huawei.netmatrix.unicbb.freemarker.impl.FuncGetInterfaceName;
import com.huawei.netmatrix.unicbb.freemarker.impl.FuncGetServiceName;
import com.huawei.netmatrix.unicbb.freemarker.impl.JsonParser;
import com.huawei.netmatrix.unicbb.freemarker.impl.JsonStringify;
import com.huawei.netmatrix.unicbb.freemarker.impl.JsonValue;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import freemarker.template.TemplateMethodModelEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.context.ApplicationContext;

public final class FreeMarkerFuncSearcher {
    private FreeMarkerFuncSearcher() {
    }

    public static Map<String, TemplateMethodModelEx> searchOnePackage(String resPkgName) {
        Map<String, TemplateMethodModelEx> functions = new HashMap<>();
        List<FreemarkerHook> hooks = searchFreemarkerHooks(resPkgName);
        for (FreemarkerHook hook : hooks) {
            functions.putAll(hook.getFreemarkerMethod());
        }

        // These objects register under the name each one reports for itself. The raw Map cast lets
        // them be stored without the compiler checking them against TemplateMethodModelEx.
        // JsonValue is registered here under its own name and again below as "jval", as two
        // separate instances.
        AllocUuid allocUuid = new AllocUuid();
        ((Map) functions).put(allocUuid.getMethodName(), allocUuid);

        JsonValue jsonValue = new JsonValue();
        ((Map) functions).put(jsonValue.getMethodName(), jsonValue);

        // Fixed names overwrite any hook or earlier entry with the same name.
        functions.put("bval", new BoolValue());
        functions.put("jval", new JsonValue());
        functions.put("toJson", new JsonStringify());
        functions.put("fromJson", new JsonParser());
        functions.put("getServiceName", new FuncGetServiceName());
        functions.put("getInterfaceName", new FuncGetInterfaceName());
        functions.put("encrypt", new FuncEncrypt());
        functions.put("decrypt", new FuncDecrypt());

        return functions;
    }


    private static List<FreemarkerHook> searchFreemarkerHooks(String resPkgName) {
        List<FreemarkerHook> hooks = new ArrayList<>();
        // A null context means no package-specific hooks, without an error.
        ApplicationContext ctxForOnePkg = SpringContextHelper.getServiceApplicationContext(resPkgName);
        if (ctxForOnePkg != null) {
            Map<String, FreemarkerHook> beansInPkg = ctxForOnePkg.getBeansOfType(FreemarkerHook.class);
            if (MapUtils.isNotEmpty(beansInPkg)) {
                hooks.addAll(beansInPkg.values());
            }
        }

        // Either context may be absent; with neither, the list is empty and only the built-ins are
        // registered.
        ApplicationContext ctxGlobal = SpringContextHelper.getApplicationContext();
        if (ctxGlobal != null) {
            Map<String, FreemarkerHook> innerBeans = ctxGlobal.getBeansOfType(FreemarkerHook.class);
            if (MapUtils.isNotEmpty(innerBeans)) {
                hooks.addAll(innerBeans.values());
            }
        }

        return hooks;
    }
}

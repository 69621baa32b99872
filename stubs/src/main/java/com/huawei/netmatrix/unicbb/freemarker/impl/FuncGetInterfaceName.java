/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.FuncGetInterfaceName, written
 * from its callers in this project: the template function getInterfaceName(url, method) gives the name of the REST
 * interface (function) that a url and method call (InterfaceFuncNameParser). Without arguments it takes the
 * request that the current thread handles (FreeMarkerCommonUtil.setCurThreadRequestInfo).
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import com.huawei.bsp.as.util.Pair;
import com.huawei.netmatrix.unicbb.exception.InterfaceFuncNameParser;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

public class FuncGetInterfaceName implements TemplateMethodModelEx {
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize("getInterfaceName", arguments, 0, 2);
        String url;
        String method;
        if (arguments.isEmpty()) {
            Pair<String, String> request = FreeMarkerCommonUtil.getCurThreadRequestInfo();
            if (request == null) {
                throw new TemplateModelException("getInterfaceName: no url given and no current request");
            }
            url = request.first();
            method = request.second();
        } else {
            url = FuncArgs.text(arguments, 0);
            method = FuncArgs.text(arguments, 1);
        }
        return new SimpleScalar(InterfaceFuncNameParser.getInstance().getFuncNameFromURL(url, method));
    }
}

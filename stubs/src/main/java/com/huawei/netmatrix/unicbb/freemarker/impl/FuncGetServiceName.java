/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.FuncGetServiceName, written
 * from its callers in this project: the template function getServiceName(url, method) gives the name of the service
 * a REST url belongs to (InterfaceFuncNameParser). Without arguments it takes the request that the current thread
 * handles (FreeMarkerCommonUtil.setCurThreadRequestInfo).
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import com.huawei.bsp.as.util.Pair;
import com.huawei.netmatrix.unicbb.exception.InterfaceFuncNameParser;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

public class FuncGetServiceName implements TemplateMethodModelEx {
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize("getServiceName", arguments, 0, 2);
        String url;
        String method;
        if (arguments.isEmpty()) {
            Pair<String, String> request = FreeMarkerCommonUtil.getCurThreadRequestInfo();
            if (request == null) {
                throw new TemplateModelException("getServiceName: no url given and no current request");
            }
            url = request.first();
            method = request.second();
        } else {
            url = FuncArgs.text(arguments, 0);
            method = FuncArgs.text(arguments, 1);
        }
        return new SimpleScalar(InterfaceFuncNameParser.getInstance().getServiceNameFromURL(url, method));
    }
}

/*
 * Part of the stand-in for the outside framework's FreeMarker functions (com.huawei.netmatrix.unicbb.freemarker.impl),
 * written from their callers in this project: argument checks and unwrapping shared by the functions.
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.utility.DeepUnwrap;

import java.util.List;

final class FuncArgs {
    private FuncArgs() {
    }

    static void checkSize(String function, List<?> args, int min, int max) throws TemplateModelException {
        int size = args == null ? 0 : args.size();
        if (size < min || size > max) {
            throw new TemplateModelException(function + " takes " + (min == max ? String.valueOf(min)
                : min + " to " + max) + " arguments, got " + size);
        }
    }

    /**
     * The argument as a plain Java object (maps, lists, strings, numbers, booleans), null for a missing one.
     */
    static Object unwrap(List<?> args, int index) throws TemplateModelException {
        if (args == null || index >= args.size()) {
            return null;
        }
        Object arg = args.get(index);
        return arg instanceof TemplateModel ? DeepUnwrap.unwrap((TemplateModel) arg) : arg;
    }

    static String text(List<?> args, int index) throws TemplateModelException {
        Object value = unwrap(args, index);
        return value == null ? null : value.toString();
    }
}

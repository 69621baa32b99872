/*
 * Template function that runs a method of a class in the current task's resource package. The
 * first two arguments are strings naming the class file and the method, and every later argument
 * is unwrapped and passed as a parameter. validate checks the count, the types and the file-name
 * form. execute then looks up the package and hands the call to the shared class executor, turning
 * its service error into a template error.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.script.ClassExecutor;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuncClassExecute extends FreeMarkerMethodExt {
    private static final Logger LOGGER = LoggerFactory.getLogger(FuncClassExecute.class);
    private static final int TWO_ARG_SIZE = 2;
    private static final String BEGIN_WITH = "classes/";
    private static final String END_WITH = ".class";

    @Override
    public Object execute(List<Object> argList) throws TemplateModelException {
        // Read from the task context at call time, so the function only works while a current task
        // has a resource package set.
        String packageName = TaskContextMgr.getCurrentResourcePkg();

        if (StringUtils.isBlank(packageName)) {
            String errorInfo = String.format(Locale.ENGLISH, "package or version is blank. packageName: %s", packageName);
            LOGGER.error(errorInfo);
            throw new TemplateModelException(errorInfo);
        }

        // Only the trailing arguments are unwrapped; the file and method names are read directly
        // as scalars, which validate has already confirmed.
        List<Object> params = unwrapArgs(argList.subList(TWO_ARG_SIZE, argList.size()));
        String fileName = ((SimpleScalar) argList.get(0)).getAsString();
        String methodName = ((SimpleScalar) argList.get(1)).getAsString();

        try {
            // For a call like ("Helper", "run", 5), the executor receives the package, "Helper",
            // "run" and a one-element array holding 5.
            return ClassExecutor.getInstance().execute(packageName, fileName, methodName, params.toArray());
        } catch (ServiceException e) {
            LOGGER.error("script execute error.", e);
            throw new TemplateModelException(e);
        }
    }

    @Override
    void validate(List<Object> args) throws TemplateModelException {
        if (CollectionUtils.isEmpty(args)) {
            String errorInfo = "args is empty";
            LOGGER.error(errorInfo);
            throw new TemplateModelException(errorInfo);
        }

        // The file and method names are both required, so at least two arguments; any extra ones
        // are method parameters.
        if (args.size() < 2) {
            String errorInfo = String.format(Locale.ENGLISH, "args size less than 2. size: %s", args.size());
            LOGGER.error(errorInfo);
            throw new TemplateModelException(errorInfo);
        }

        final Object firstArg = args.get(0);
        final Object secondArg = args.get(1);
        if (null == firstArg || null == secondArg) {
            String errorInfo = "firstArg or secondArg is null";
            LOGGER.error(errorInfo);
            throw new TemplateModelException(errorInfo);
        }

        if (firstArg instanceof SimpleScalar && secondArg instanceof SimpleScalar) {
            final String filePath = ((SimpleScalar)firstArg).getAsString();
            // A name passes if it ends with ".class" or is a bare class name: "classes/Foo.class"
            // and "Foo" pass, while "lib/Foo" is rejected.
            if (!StringUtils.endsWith(filePath, END_WITH) && !checkSimpleClassPath(filePath)) {
                String errorInfo = String
                    .format(Locale.ENGLISH, "file name path not supported '.class or xx.className '. %s", filePath);
                LOGGER.error(errorInfo);
                throw new TemplateModelException(errorInfo);
            }
        } else {
            String errorInfo = String.format(Locale.ENGLISH, "firstArg or secondArg type is not correct. firstArg: %s, secondArg: %s",
                firstArg.getClass().getName(), secondArg.getClass().getName());
            LOGGER.error(errorInfo);
            throw new TemplateModelException(errorInfo);
        }
    }

    /**
     * True only for a non-blank name with no slash, no "classes/" prefix and no ".class" suffix,
     * so it never overlaps the suffix check above.
     */
    private boolean checkSimpleClassPath(String scriptFileName) {
        return !StringUtils.isBlank(scriptFileName)
            && !StringUtils.startsWith(scriptFileName, BEGIN_WITH)
            && !StringUtils.endsWith(scriptFileName, END_WITH)
            && !StringUtils.contains(scriptFileName, "/");
    }
}

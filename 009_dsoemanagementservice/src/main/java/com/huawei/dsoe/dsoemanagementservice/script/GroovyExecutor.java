package com.huawei.dsoe.dsoemanagementservice.script;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.groovy.GroovyCacheByPkg;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.pkgloader.PackageFileLoader;

import groovy.lang.Binding;
import groovy.lang.Script;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a Groovy script file of a template package, e.g. "script/afterAction.groovy". The script is
 * compiled once per package through GroovyCacheByPkg and run as a script with the positional
 * arguments bound to "args"; the value of the script (its last expression or return) is returned.
 */
public final class GroovyExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroovyExecutor.class);

    private GroovyExecutor() {
    }

    /**
     * A ServiceException thrown by the script is passed on as it is; any other failure, loading
     * included, becomes SCRIPT_EXECUTE_FAILED naming the script file.
     *
     * @param packageName template package (name-version)
     * @param scriptFile  script path inside the package
     * @param args        positional arguments, seen by the script as args[0], args[1], ...
     * @return the script's result
     * @throws ServiceException when the script cannot be loaded or fails
     */
    public static Object execute(String packageName, String scriptFile, Object... args) throws ServiceException {
        try {
            PackageFileLoader fileLoader = IESCatalogLoaderUnite.getInstance().getOrCreateFileLoader(packageName);
            Class<?> scriptClass = GroovyCacheByPkg.getInstance().loadClass(scriptFile, fileLoader);
            if (scriptClass == null) {
                throw new InnerServiceException(ExceptionErrorCode.SCRIPT_EXECUTE_FAILED, scriptFile);
            }
            Binding binding = new Binding();
            binding.setVariable("args", args);
            Script script = InvokerHelper.createScript(scriptClass, binding);
            return script.run();
        } catch (ServiceException e) {
            LOGGER.error("execute script {} of package {} failed", scriptFile, packageName, e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("execute script {} of package {} failed", scriptFile, packageName, e);
            InnerServiceException ex = new InnerServiceException(ExceptionErrorCode.SCRIPT_EXECUTE_FAILED, scriptFile);
            if (ex.getCause() == null) {
                ex.initCause(e);
            }
            throw ex;
        }
    }
}

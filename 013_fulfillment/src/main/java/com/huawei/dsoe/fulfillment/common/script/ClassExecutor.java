/*
 * Runs a method of a class shipped in a resource package. The package is checked and loaded, the
 * class is loaded through that package's own class loader, a fresh instance is created and the
 * method is invoked reflectively. Classes implementing IJavaApiActionExtension get a typed
 * three-argument call, while all others receive the whole parameter array as one Object[]
 * argument. A Spring context key is switched to the package name for the duration of the call and
 * put back afterwards. Exceptions thrown by the script are turned into service exceptions through
 * the package's ScriptExceptionAdapter.
 */
package com.huawei.dsoe.fulfillment.common.script;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.exception.ScriptExceptionAdapter;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.handler.javaapi.NodeData;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourcePkgLoader;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.DSOEContext;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.IJavaApiActionExtension;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi.INodeData;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClassExecutor implements IScriptExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClassExecutor.class);

    /**
     * Single shared instance; it holds no mutable state, so getInstance always hands out this same
     * object.
     */
    private static final ClassExecutor INSTANCE = new ClassExecutor();

    /**
     * Position of the DSOEContext in the params array for a JavaApi extension; positions 0 and 1
     * hold the node data and the request body.
     */
    private static final int DSOE_CONTEXT_INDEX = 2;

    private static final String BEGIN_WITH = "classes/";

    private static final String END_WITH = ".class";

    private ClassExecutor() {
    }

    public static ClassExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public Object execute(String packageName, String classPath, String methodName, Object... params)
            throws ServiceException {
        ResourcePkg resourcePkg = validate(packageName, classPath, methodName);
        String className;
        // A path under classes/ becomes a binary class name, e.g. "classes/com/example/Foo.class"
        // becomes "com.example.Foo"; any other value is used unchanged as the class name.
        className = StringUtils.startsWith(classPath, BEGIN_WITH) ?
                StringUtils.replace(StringUtils.substringBetween(classPath, BEGIN_WITH, END_WITH), "/", "." ) : classPath;

        LOGGER.info("class script execute begin. {}, {}, {}", packageName, className, methodName);

        // The previous key is saved so the finally block can restore it whether the call succeeds
        // or throws.
        String preSpringKey = SpringContextHelper.getApplicationContextKey();
        TaskContextMgr.setSpringContextKey(packageName);

        try {
            Class<?> classz = loadClass(resourcePkg, className);

            Object result = isJavaApiActionExtension(classz) ?
                executeJavaAPi(methodName, classz, params) : executeClass(methodName, classz, params);

            LOGGER.info("class {}:{}:{} execute success, result = {}", packageName, className, methodName, result);
            return result;
        } catch (Throwable throwable) {
            String errMsg = MessageFormat.format("execute {0}:{1}:{2} failed", packageName, className, methodName);

            LOGGER.error(errMsg, throwable);
            ScriptExceptionAdapter exceptionAdapter = new ScriptExceptionAdapter(resourcePkg.getFileLoader(),
                    DefaultEnvUtil.getOssLocale());
            // 先按Exc1.0异常处理，利用adapter转Exc2.0
            Throwable eCause = throwable.getCause();
            // Method.invoke wraps whatever the target throws in InvocationTargetException, so the
            // script's own exception is the cause. CommonServiceException is tested before
            // AbstractBaseException and converted before it is adapted.
            if (eCause instanceof CommonServiceException) {
                CommonServiceException exception = (CommonServiceException) eCause;
                AbstractBaseException abstractBaseException = ExceptionHelper.transExcpToVersion2(exception);
                BaseExceptionMo baseExceptionMo = exceptionAdapter.doAdapter(abstractBaseException);
                throw ExceptionHelper.transMOtoException(baseExceptionMo);
            }
            if (eCause instanceof AbstractBaseException) {
                AbstractBaseException abstractBaseException = (AbstractBaseException) eCause;
                BaseExceptionMo baseExceptionMo = exceptionAdapter.doAdapter(abstractBaseException);
                throw ExceptionHelper.transMOtoException(baseExceptionMo);
            }
            // Other failures end here, such as a missing class or method or a bad params array.
            // The original throwable is kept only in the log entry above.
            throw new InnerServiceException("fulfillment.script_execute_failed",
                    new String[] {packageName, className, methodName});
        } finally {
            TaskContextMgr.setSpringContextKey(preSpringKey);
        }
    }

    /**
     * Rejects blank arguments and resolves the package. A package that cannot be loaded, or that
     * has no class loader, fails with its name and version split out of packageName.
     */
    private ResourcePkg validate(String packageName, String classPath, String methodName) throws ServiceException {
        if (StringUtils.isBlank(packageName) || StringUtils.isBlank(classPath) || StringUtils.isBlank(methodName)) {
            LOGGER.error("packageName or classPath or methodName empty.{},{},{}", packageName, classPath, methodName);
            throw new InnerServiceException("fulfillment.script_execute_failed", new String[] {packageName, classPath, methodName});
        }

        ResourcePkg resourcePkg = ResourcePkgLoader.loadResourcePkg(packageName);
        if (resourcePkg == null || resourcePkg.getClassLoader() == null) {
            LOGGER.error("packageName {} load failed", packageName);
            throw new InnerServiceException("fulfillment.access_res_pkg.failed", new String[] {
                    NameAndVerUtil.getName(packageName), NameAndVerUtil.getVersion(packageName)});
        }

        return resourcePkg;
    }

    private Object executeJavaAPi(String methodName, Class<?> clazz, Object[] params)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Expects params to hold at least three elements in this order. A shorter array or a wrong
        // type throws, and execute turns that into the generic script failure.
        INodeData requestData = (NodeData) params[0];
        String body = (String) params[1];
        DSOEContext dsoeContext = (DSOEContext) params[DSOE_CONTEXT_INDEX];
        Method method = clazz.getMethod(methodName, INodeData.class, String.class, DSOEContext.class);
        // The class needs an accessible no-argument constructor, because a new instance is created
        // for every call.
        return method.invoke(clazz.newInstance(), requestData, body, dsoeContext);
    }

    private Object executeClass(String methodName, Class<?> clazz, Object[] params)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Method method = clazz.getMethod(methodName, Object[].class);
        // The array is wrapped so that invoke passes params as the single Object[] argument
        // instead of spreading its elements as separate arguments.
        return method.invoke(clazz.newInstance(), new Object[] {params});
    }

    private boolean isJavaApiActionExtension(Class<?> clazz) {
        return IJavaApiActionExtension.class.isAssignableFrom(clazz);
    }

    private Class<?> loadClass(ResourcePkg resourcePkg, String className) throws ClassNotFoundException {
        return resourcePkg.getClassLoader().loadClass(className);
    }
}

/*
 * Implements a named-parameter function whose single key is a dotted name such as a.b.c and whose
 * value is an argument list or null. init resolves the name once. If the package holds
 * script/a/b.groovy, it compiles that script; otherwise it loads class a.b through the package's
 * class loader. Both paths go through the GroovyCacheByPkg singleton, and init records the class
 * and its kind in two fields. implCoerceValue later evaluates nested functions in the arguments,
 * then calls method c with them. deepCopy shares the loaded class, so copies need no reload.
 */
package com.huawei.dsoe.groovy;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import groovy.lang.GroovyObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.codehaus.groovy.control.CompilationFailedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户自定义函数.用户自己维护自定义函数的功能, 预期就是一个新的语言.
 */
public class FuncGroovyExecuteV2 extends FunctionWithNamedParam {
    private static final String NAME = "groovy_execute";
    private static final Logger LOGGER = LoggerFactory.getLogger(FuncGroovyExecuteV2.class);
    /**
     * Null until init succeeds. It stays null when loading failed and script errors are ignored,
     * and implCoerceValue then reports that as an error.
     */
    private Class<?> groovyClass;
    /**
     * Chooses the call path in implCoerceValue and is always set together with groovyClass.
     */
    private ScriptType scriptType;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        // The copy shares the same Class object. That is enough because each call builds its own
        // instance, or none for a static Java method.
        FuncGroovyExecuteV2 res = (FuncGroovyExecuteV2) super.deepCopy();
        res.groovyClass = this.groovyClass;
        res.scriptType = this.scriptType;
        return res;
    }

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        super.init(args, parser);
        // Exactly one entry is allowed, so the loop below runs once and its key is the dotted
        // function name.
        if (this.mapArgs.size() != 1) {
            throw new ExceptionWithJsonPath("argument should like {groovy-function-name: [...]}");
        }
        PackageFileLoader fileLoader = parser.getFileLoader();
        if (fileLoader == null) {
            throw new ExceptionWithJsonPath("function parser is not initialized properly.");
        }
        for (Map.Entry<String, Object> onlyOne : this.mapArgs.entrySet()) {
            // Null means the function takes no arguments. Anything other than a list is rejected
            // before any loading happens.
            if (onlyOne.getValue() != null && !(onlyOne.getValue() instanceof List)) {
                throw new ExceptionWithJsonPath("argument for groovy function must be list or null");
            }
            String fullFuncName = onlyOne.getKey();
            try {
                // For a.b.c this is script/a/b.groovy; a name with no dot, such as foo, gives
                // script/foo.groovy.
                String scriptFile = guessScriptFile(fullFuncName);
                if (isFileExist(parser, scriptFile)) {
                    groovyClass = loadGroovyClass(parser, scriptFile);
                    scriptType = ScriptType.GROOVY;
                } else {
                    // Falls back to a Java class when no script exists: a.b.c loads class a.b and
                    // later calls its method c.
                    String fullClassName = guessFullClassName(fullFuncName);
                    groovyClass = loadJavaClass(parser, fullClassName);
                    scriptType = ScriptType.JAVA;
                }
            } catch (ExceptionWithJsonPath | IOException | CompilationFailedException | ClassNotFoundException e) {
                // With IGNORE_ERROR_IN_SCRIPT the failure is only logged and init completes.
                // groovyClass stays null, so the error surfaces on the first evaluation instead.
                if (fileLoader.checkOption(ModelLoaderOption.IGNORE_ERROR_IN_SCRIPT)) {
                    LOGGER.warn("load {} failed : {}", fullFuncName, e.toString());
                } else {
                    throw new ExceptionWithJsonPath(e, e.toString());
                }
            }
        }
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        // Arguments may themselves be functions, so they are evaluated in place first. If any is
        // still unresolved afterwards, false is returned and value is left unchanged.
        FuncExecutor.deepExecute(globalContext, localContext, this.mapArgs);
        if (FuncExecutor.containFunction(this.mapArgs)) {
            return false;
        }
        for (Map.Entry<String, Object> onlyOne : this.mapArgs.entrySet()) {
            Object objParams = onlyOne.getValue();
            if (objParams != null && !(objParams instanceof List)) {
                throw new ExceptionWithJsonPath(onlyOne.getKey(), "arguments for groovy function must be list");
            }
            String fullFuncName = onlyOne.getKey();
            // For a.b.c the method name is c. A name without a dot, or whose only dot is its first
            // character, is used whole.
            String funcShortName = guessFunctionName(fullFuncName);
            if (groovyClass == null) {
                throw new ExceptionWithJsonPath("load groovy failed, please check running log.");
            }
            if (scriptType == ScriptType.GROOVY) {
                // The check above guarantees this cast, and a null list is passed on as null.
                value = execGroovyMethod(fullFuncName, funcShortName, (List<?>) objParams);
            } else if (scriptType == ScriptType.JAVA) {
                value = execJavaMethod(fullFuncName, funcShortName, (List<?>) objParams);
            } else {
                throw new ExceptionWithJsonPath("unsupported script type " + scriptType);
            }
        }
        return true;
    }

    /**
     * Builds the script path from every segment but the last. The do-while always appends at least
     * the first segment, which is why a dot-free name still maps to a file.
     */
    private String guessScriptFile(String fullFuncName) {
        String[] paths = fullFuncName.split("\\.");
        StringBuilder ret = new StringBuilder();
        ret.append("script");
        int idx = 0;
        do {
            ret.append('/').append(paths[idx]);
            ++idx;
        } while (idx < paths.length - 1);
        ret.append(".groovy");
        return ret.toString();
    }

    private String guessFunctionName(String fullFuncName) {
        int idx = fullFuncName.lastIndexOf('.');
        if (idx > 0) {
            return fullFuncName.substring(idx + 1);
        }
        return fullFuncName;
    }

    private String guessFullClassName(String fullFuncName) {
        int idx = fullFuncName.lastIndexOf('.');
        if (idx > 0) {
            return fullFuncName.substring(0, idx);
        }
        return fullFuncName;
    }

    /**
     * Creates a new script instance per call, so no instance state carries over between calls.
     * Groovy's dynamic dispatch chooses the overload from the runtime argument types.
     */
    private Object execGroovyMethod(String fullFuncName, String funcName,
                                    List<?> lstParams) throws ExceptionWithJsonPath, ScriptExecuteException {
        GroovyObject ins;
        try {
            ins = (GroovyObject) groovyClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.error(fullFuncName, e);
            throw new ExceptionWithJsonPath(e, e.toString());
        }
        Object[] params = (lstParams == null ? null : lstParams.toArray());
        try {
            return ins.invokeMethod(funcName, params);
        } catch (Throwable e) {
            String msg = "Execute: " + fullFuncName + " has some problems.";
            LOGGER.error(msg, e);
            // If the throwable has a cause, that cause is reported instead, peeling exactly one
            // wrapper layer.
            Throwable throwable = e.getCause() == null ? e : e.getCause();
            throw new ScriptExecuteException(fullFuncName, throwable);
        }
    }

    private Object execJavaMethod(String fullFuncName, String funcName, List<?> args) throws ScriptExecuteException {
        try {
            // infer picks a public method whose parameter count and types fit args. invoke
            // converts numeric arguments and calls it on a new instance, or with no instance when
            // the method is static.
            Method method = JavaMethodHelper.infer(groovyClass, funcName, args);
            return JavaMethodHelper.invoke(groovyClass, method, args);
        } catch (Throwable e) {
            String msg = "Execute: " + fullFuncName + " has some problems.";
            LOGGER.error(msg, e);
            Throwable throwable = e.getCause() == null ? e : e.getCause();
            throw new ScriptExecuteException(fullFuncName, throwable);
        }
    }

    /**
     * Returns false when the parser has no file loader.
     */
    private boolean isFileExist(FuncParser parser, String scriptFile) {
        if (parser.getFileLoader() != null) {
            return parser.getFileLoader().isFileExist(scriptFile);
        }
        return false;
    }

    /**
     * Compiled classes are cached per package and per file name, so repeated inits for the same
     * script compile it once.
     */
    private Class<?> loadGroovyClass(FuncParser parser, String scriptFile) throws ExceptionWithJsonPath, IOException {
        return GroovyCacheByPkg.getInstance().loadClass(scriptFile, parser.getFileLoader());
    }

    private Class<?> loadJavaClass(FuncParser parser, String fullClassName) throws ClassNotFoundException, IOException {
        return GroovyCacheByPkg.getInstance().loadJavaClass(fullClassName, parser.getFileLoader());
    }
}

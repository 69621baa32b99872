/*
 * Script function that reads a configured property of a model instance, chosen by nickname and
 * path. implCoerceValue first resolves nested calls in the arguments, then picks a context lookup
 * from primary_key: the literal ALL reads across all instances, null reads without a key, and any
 * other value selects the keyed instance. Unlike the attribute reader it adds no parse-time
 * nickname check. getPath and getNickname expose the arguments to other code.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * get property from model, only for inner infra-level using
 */
public class BaseGetProperty extends FunctionWithNamedParam {
    /** 获取配置属性 */
    public static final String NAME = "get_property";

    static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
            new FunctionParamSchema("nickname", String.class, true, false),
            new FunctionParamSchema("primary_key", Object.class, false, true),
            new FunctionParamSchema("path", String.class, true, true)
    };

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseGetAttribute.class);

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * get param schema
     *
     * @return param schema
     */
    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /**
     * 获取参数中的模型路径
     * @return 模型路径
     */
    public String getPath() {
        // Returns null while mapArgs is unset, such as before init has run.
        return mapArgs == null ? null : (String) mapArgs.get("path");
    }

    /**
     * 获取参数中的模型暱称
     * @return 模型暱称
     */
    public String getNickname() {
        return mapArgs == null ? null : (String) mapArgs.get("nickname");
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        // primary_key为ALL时获取全部实例的属性，为null时不按主键获取
        boolean isTargetList = "ALL".equals(mapArgs.get("primary_key"));
        LOGGER.debug("implCoerceValue::isTargetList:{}", isTargetList);
        // isTargetList was fixed from the raw argument before this evaluation, so only a literal
        // ALL selects getAllProperty.
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        // 获取属性的primary_key中，不能再递归嵌套调用get_attribute
        Object primaryKey = mapArgs.get("primary_key");
        // A function left in primary_key after evaluation throws rather than suspending the call.
        if (FuncExecutor.containFunction(primaryKey)) {
            throw new ExceptionWithJsonPath(1,
                    "primary_key can't call get_attribute directly or indirectly");
        }
        String nickname = (String) mapArgs.get("nickname");
        String path = (String) mapArgs.get("path");
        if (isTargetList) {
            value = globalContext.getAllProperty(nickname, path);
        } else {
            if (primaryKey == null) {
                value = globalContext.getProperty(nickname, path);
            } else {
                value = globalContext.getProperty(nickname, primaryKey, path);
            }
        }
        return true;
    }
}

/*
 * Script function that reads an attribute of another model instance, chosen by nickname, at a
 * given path. init refuses the reserved nicknames PARENT and SELF while the script is parsed.
 * implCoerceValue resolves nested calls in the arguments, then picks a context lookup from
 * primary_key: the literal ALL reads across all instances, null reads without a key, and any other
 * value reads the keyed instance. The result goes into value, and the call always reports
 * completion.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * get from input json object json path, only for inner infra-level using
 */
public class BaseGetAttribute extends FunctionWithNamedParam {
    /** 获取属性 */
    public static final String NAME = "get_attribute";

    static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
            new FunctionParamSchema("nickname", String.class, true, false),
            new FunctionParamSchema("primary_key", Object.class, false, true),
            new FunctionParamSchema("path", String.class, true, false)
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

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        super.init(args, parser);

        // Checked on the raw argument at parse time, so only a nickname written literally as
        // PARENT or SELF is refused here.
        Object nickname = mapArgs.get("nickname");
        if ("PARENT".equals(nickname)) {
            throw new ExceptionWithJsonPath("can't get attribute of parent");
        }
        if ("SELF".equals(nickname)) {
            throw new ExceptionWithJsonPath("can't get attribute of self");
        }
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        // primary_key为ALL时获取全部实例的属性，为null时不按主键获取
        boolean isTargetList = "ALL".equals(mapArgs.get("primary_key"));
        LOGGER.debug("implCoerceValue::isTargetList:{}", isTargetList);
        // Runs after isTargetList was read from the raw argument, so a primary_key that is still a
        // function call at that point never selects the all-instances lookup.
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        // 获取属性的primary_key中，不能再递归嵌套调用get_attribute
        Object primaryKey = mapArgs.get("primary_key");
        // Unlike functions that suspend, this one treats a function left in primary_key after
        // evaluation as a hard error; the 1 points the error at primary_key, the second schema
        // entry.
        if (FuncExecutor.containFunction(primaryKey)) {
            throw new ExceptionWithJsonPath(1,
                    "primary_key can't call get_attribute directly or indirectly");
        }
        String nickname = (String) mapArgs.get("nickname");
        String path = (String) mapArgs.get("path");
        if (isTargetList) {
            value = globalContext.getAllAttribute(nickname, path);
        } else {
            if (primaryKey == null) {
                value = globalContext.getAttribute(nickname, path);
            } else {
                value = globalContext.getAttribute(nickname, primaryKey, path);
            }
        }
        return true;
    }
}

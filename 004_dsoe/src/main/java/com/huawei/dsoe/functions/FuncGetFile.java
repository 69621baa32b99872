/*
 * Implements the get_file script function, which reads a file through the parser's package file
 * loader and returns its parsed content. init runs first: it stores the loader and rejects any
 * format other than yaml or json, so a missing format fails too. implCoerceValue then resolves
 * nested functions inside the arguments and waits while the filename is still unresolved. Once it
 * has a filename, it loads the text and parses it as JSON or YAML into the function's value.
 * deepCopy gives the copy the same loader reference.
 */
package com.huawei.dsoe.functions;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.json.YamlUtil;

import java.io.IOException;
import java.util.Locale;

public class FuncGetFile extends FunctionWithNamedParam {
    public static final String NAME = "get_file";

    static final String FORMAT_JSON = "json";
    static final String FORMAT_YAML = "yaml";
    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("filename", String.class, true, true),
            new FunctionParamSchema("format", String.class, true, false),
    };
    /**
     * Taken from the parser in init and used by implCoerceValue, so init must run before
     * evaluation.
     */
    PackageFileLoader fileLoader;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        super.init(args, parser);
        fileLoader = parser.getFileLoader();

        String format = (String) mapArgs.get("format");
        if (!FORMAT_YAML.equals(format) && !FORMAT_JSON.equals(format)) {
            throw new ExceptionWithJsonPath("format", "should be yaml or json");
        }
    }

    @Override
    public Function deepCopy() throws InstantiationException, IllegalAccessException {
        FuncGetFile res = (FuncGetFile) super.deepCopy();
        // Shares the loader reference with the copy, so the copy can load files without running
        // init again.
        res.fileLoader = fileLoader;
        return res;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        Object filename = mapArgs.get("filename");
        // A filename that is still a Function after deep execution depends on a value not yet
        // available; returning false defers evaluation to a later pass.
        if (filename instanceof Function) {
            return false;
        }
        if (!(filename instanceof String)) {
            throw new ExceptionWithJsonPath("filename", "must be string");
        }

        String fileContent;
        try {
            fileContent = fileLoader.loadFile((String) filename);
        } catch (IOException e) {
            throw new ExceptionWithJsonPath(e, "read file failed : " + e.getMessage());
        }

        String format = (String) mapArgs.get("format");
        try {
            if (FORMAT_JSON.equals(format)) {
                value = JsonUtil.getMapper().readValue(fileContent, Object.class);
            } else if (FORMAT_YAML.equals(format)) {
                value = YamlUtil.objFromString(fileContent);
            } else {
                value = fileContent;
            }
            return true;
        } catch (IOException e) {
            // Parse errors from either format are reported with the format name, for example "file
            // is invalid yaml".
            throw new ExceptionWithJsonPath(e, String.format(Locale.ENGLISH, "file is invalid %s", format));
        }
    }
}

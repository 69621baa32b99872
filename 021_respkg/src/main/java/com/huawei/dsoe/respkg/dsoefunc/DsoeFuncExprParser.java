/*
 * Parses expression templates in the "dsoefunc" format into expressions that run registered
 * functions. The constructor fills a function table once per parser instance. createConfig wraps
 * that table and the package's file loader in a FuncParser, and parse later receives that
 * FuncParser back as its config object. parse rewrites placeholders, deep-parses the result with
 * that FuncParser, and wraps it with the current error locator. Any other config goes to the base
 * parser.
 */
package com.huawei.dsoe.respkg.dsoefunc;

import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionLoader;
import com.huawei.dsoe.functions.PlaceHolderToGetVariable;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.respkg.loader.DefaultExpressionParser;
import com.huawei.dsoe.respkg.loader.ResourcePkgLoader;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.tosca.JsonPlusFunctionTplImpl;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashMap;
import java.util.Map;

public class DsoeFuncExprParser extends DefaultExpressionParser {
    /**
     * Function table filled by FunctionLoader in the constructor and shared by every FuncParser
     * this instance creates.
     */
    private final Map<String, Function> funcSet = new HashMap<>();

    public DsoeFuncExprParser() {
        FunctionLoader.loadRegisteredFunctions(funcSet);
    }

    @Override
    public String getFormatName() {
        return "dsoefunc";
    }

    @Override
    public FuncParser createConfig(ResourcePkgLoader pkgLoader) {
        FuncParser funcParser = new FuncParser(funcSet, pkgLoader);
        PackageFileLoader fileLoader = pkgLoader.getFileLoader();
        funcParser.setFileLoader(fileLoader);
        return funcParser;
    }

    @Override
    public AbstractExpression parse(JsonPathErrorCollector error, Object config, Object exprTpl) {
        if (config instanceof FuncParser) {
            FuncParser funcParser = (FuncParser) config;

            JsonPlusFunctionTplImpl tpl = new JsonPlusFunctionTplImpl();

            PlaceHolderToGetVariable convertor = new PlaceHolderToGetVariable();
            // Placeholders are replaced before deep parsing, so deepParse sees the converted form;
            // problems found during replacement go to the same error collector.
            Object expression = convertor.replacePlaceHolder(exprTpl, error);
            expression = funcParser.deepParse(expression);
            tpl.setExpression(expression);

            return new DsoeFuncExpression(tpl, error.getCurrentLoc());
        }

        return super.parse(error, config, exprTpl);
    }
}

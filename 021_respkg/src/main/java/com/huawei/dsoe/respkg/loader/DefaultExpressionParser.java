/*
 * Fallback expression parser with format name "none". parse runs the template through a
 * PlaceHolderConverter whose callbacks produce nothing. It then wraps the unchanged template,
 * together with the current error location, in a DefaultExpression.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.DefaultExpression;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.PlaceHolderConverter;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;

public class DefaultExpressionParser {
    /**
     * parse never uses the converter's output. The anonymous subclass only hooks the traversal
     * over each string.
     */
    private final PlaceHolderConverter converter = new PlaceHolderConverter() {
        @Override
        protected Object replaceOneString(String text) throws ExceptionWithJsonPath {
            processOneString(text);
            return null;
        }

        @Override
        protected void onPureChar(String text) {
        }

        @Override
        protected void onPlaceHolder(List<Object> list) {
        }
    };

    /**
     * 返回支持的表达式格式, 用来区分不同的表达式
     */
    public String getFormatName() {
        return "none";
    }

    /**
     * 基于提供的原始对象，创建的一个解析配置对象
     * 具体创建的对象类型由具体的解析器自行决定
     */
    public Object createConfig(ResourcePkgLoader pkgLoader) {
        // Gives no config; parse in this class ignores the config argument anyway.
        return null;
    }

    public AbstractExpression parse(JsonPathErrorCollector error, Object config, Object exprTpl) {
        // The result of replacePlaceHolder is discarded, and exprTpl itself is what gets stored.
        converter.replacePlaceHolder(exprTpl, error);
        return new DefaultExpression(exprTpl, error.getCurrentLoc());
    }
}

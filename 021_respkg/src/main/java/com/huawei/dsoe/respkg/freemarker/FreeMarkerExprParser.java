/*
 * Parses "freemarker" format expressions. createConfig collects the package's .ftl files as UTF-8
 * text and serves them through the in-memory template loader. It then builds a FreeMarker
 * configuration whose functions come from FreeMarkerFuncSearcher for this package, and parse later
 * receives that configuration. Strings that contain template markers are compiled into templates,
 * other strings become constant expressions, and non-string templates go to the base parser.
 */
package com.huawei.dsoe.respkg.freemarker;

import com.google.common.base.Charsets;
import com.huawei.dsoe.respkg.loader.DefaultExpressionParser;
import com.huawei.dsoe.respkg.loader.ResourcePkgLoader;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.freemarker.FreeMarkerCommonUtil;

import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FreeMarkerExprParser extends DefaultExpressionParser {
    private static final String FREEMARKER_FILE_SUFFIX = ".ftl";

    @Override
    public String getFormatName() {
        return "freemarker";
    }

    @Override
    public Configuration createConfig(ResourcePkgLoader pkgLoader) {
        Map<String, byte[]> ftlFilesByte = pkgLoader.filterRawFile(FREEMARKER_FILE_SUFFIX);
        Map<String, String> ftlFilesStr = new HashMap<>();
        for (Map.Entry<String, byte[]> eachFtl : ftlFilesByte.entrySet()) {
            // Bytes are decoded as UTF-8 whatever encoding a file might declare.
            ftlFilesStr.put(eachFtl.getKey(), new String(eachFtl.getValue(), Charsets.UTF_8));
        }
        TemplateLoader templateLoader = new FileLoaderForFreeMarker(ftlFilesStr);

        // The function map is passed as a supplier, so the package's hooks are searched only when
        // the utility invokes it.
        return FreeMarkerCommonUtil.initFreeMarkerCfg(templateLoader, false,
                () -> FreeMarkerFuncSearcher.searchOnePackage(pkgLoader.getFileLoader().getPackageName()));
    }

    @Override
    public AbstractExpression parse(JsonPathErrorCollector error, Object config, Object exprTpl) {
        // A null template yields no expression at all.
        if (exprTpl == null) {
            return null;
        }

        if (!(exprTpl instanceof String)) {
            return super.parse(error, config, exprTpl);
        }

        // A string counts as a template if it contains "$" or "#" anywhere; e.g. "abc" stays
        // constant and "${x}" is compiled. If compiling fails, the error is reported and the
        // original string is kept as a constant.
        if (isFtl((String) exprTpl)) {
            // Only the trimmed text is compiled; the constant fallback below keeps the untrimmed
            // original.
            String trimExprTpl = StringUtils.trim((String) exprTpl);
            Template template = compileFreeMarker(error, config, trimExprTpl);
            if (template != null) {
                return new FreeMarkerExpression(template, error.getCurrentLoc());
            }
        }

        return new FreeMarkerExpression((String) exprTpl, error.getCurrentLoc());
    }

    private static boolean isFtl(String value) {
        return StringUtils.indexOf(value, "$") > -1 || StringUtils.indexOf(value, "#") > -1;
    }

    /**
     * Templates are compiled without a name. A config that is not a Configuration gives a template
     * with a null configuration. FreeMarker syntax errors are IOExceptions, so they are reported
     * here and give null.
     */
    private Template compileFreeMarker(JsonPathErrorCollector error, Object config, String expr) {
        try (BufferedReader reader = new BufferedReader(new StringReader(expr))) {
            if (config instanceof Configuration) {
                return new Template(null, reader, (Configuration) config);
            } else {
                return new Template(null, reader, (Configuration) null);
            }
        } catch (IOException err) {
            error.reportError(err.getMessage());
            return null;
        }
    }
}

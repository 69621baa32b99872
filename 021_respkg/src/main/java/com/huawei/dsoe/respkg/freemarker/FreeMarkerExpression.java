/*
 * Evaluates a FreeMarker expression that holds either a compiled template or a constant string, as
 * chosen by the constructor. Each coerce method renders the template with the context parameters
 * as data model, or uses the constant, and then converts the text. coerceObject parses it as JSON
 * or YAML, coerceString returns it as is, and coerceBoolean parses it as a boolean. Render errors
 * are reported at this expression's locator.
 */
package com.huawei.dsoe.respkg.freemarker;

import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ExprExecuteContext;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.json.YamlUtil;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;

public class FreeMarkerExpression extends AbstractExpression {
    private final Template template;

    private final String constString;

    public FreeMarkerExpression(@NotNull Template template, String absLocator) {
        super(absLocator);
        this.template = template;
        this.constString = null;
    }

    public FreeMarkerExpression(@NotNull String constString, String absLocator) {
        super(absLocator);
        this.template = null;
        this.constString = constString;
    }

    @Override
    public Object coerceObject(ExprExecuteContext context) {
        try (StringWriter writer = new StringWriter()) {
            String strResult;
            if (template != null) {
                template.process(context.getParameters(), writer, null);
                strResult = writer.toString();
            } else {
                strResult = constString;
            }

            // Empty output gives null, not an empty object.
            if (StringUtils.isEmpty(strResult)) {
                return null;
            }

            // Text whose first non-whitespace character is "{" or "[" is read as JSON and anything
            // else as YAML; e.g. " [1,2]" is JSON and "a: 1" is YAML.
            if (startWithCurlyBrace(strResult)) {
                return JsonUtil.fromJson(strResult, Object.class);
            }

            return YamlUtil.objFromString(strResult);
        } catch (TemplateException | IOException | IllegalArgumentException err) {
            context.reportAbsoluteError(getAbsLocator(), err.getMessage());
            return null;
        }
    }

    @Override
    public String coerceString(ExprExecuteContext context, boolean required) {
        // A set constant is returned as is; neither form converts the text to JSON or YAML.
        if (constString == null && template != null) {
            try (StringWriter writer = new StringWriter()) {
                template.process(context.getParameters(), writer, null);
                return writer.toString();
            } catch (TemplateException | IOException e) {
                context.reportAbsoluteError(getAbsLocator(), e.getMessage());
                return null;
            }
        }
        return constString;
    }

    @Override
    public boolean coerceBoolean(ExprExecuteContext context) {
        // On a render failure strRet keeps the constant, which is null for template expressions,
        // so the result is false.
        String strRet = constString;
        if (template != null) {
            try (StringWriter writer = new StringWriter()) {
                template.process(context.getParameters(), writer, null);

                strRet = writer.toString();
            } catch (TemplateException | IOException e) {
                context.reportAbsoluteError(getAbsLocator(), e.getMessage());
            }
        }

        // Only "true", ignoring case and after trimming, gives true; e.g. " TRUE\n" is true and
        // "yes" is false.
        return Boolean.parseBoolean(StringUtils.trim(strRet));
    }

    /**
     * Skips leading spaces, tabs, CR and LF, and the first other character decides; text that is
     * empty or all whitespace gives false.
     */
    private boolean startWithCurlyBrace(String data) {
        for (int index = 0; index < data.length(); ++index) {
            char ch = data.charAt(index);
            if (ch == '{' || ch == '[') {
                return true;
            }

            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return false;
    }
}

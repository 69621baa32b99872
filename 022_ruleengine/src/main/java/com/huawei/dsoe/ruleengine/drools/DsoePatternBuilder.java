package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.constraint.ConstraintHelper;
import com.huawei.dsoe.ruleengine.constraint.ConstraintJudge;
import com.huawei.dsoe.ruleengine.parserutil.YamlParser;
import com.huawei.dsoe.ruleengine.util.VariablePathCompiler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.drools.compiler.compiler.DescrBuildError;
import org.drools.compiler.lang.descr.AtomicExprDescr;
import org.drools.compiler.lang.descr.BaseDescr;
import org.drools.compiler.lang.descr.OperatorDescr;
import org.drools.compiler.lang.descr.RelationalExprDescr;
import org.drools.compiler.rule.builder.PatternBuilder;
import org.drools.compiler.rule.builder.RuleBuildContext;
import org.drools.core.rule.Declaration;
import org.drools.core.rule.Pattern;
import org.drools.core.spi.Constraint;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Pattern builder of the DSOE dialect. Every constraint of a pattern must be a relational
 * expression "left operator right", where each side is a field path of the pattern's type, a bound
 * "$" variable with an optional path, "this", or a literal (string, number, boolean, null, list or
 * map in YAML form). The operators are those registered in ConstraintHelper; "not" in front of an
 * operator negates it. Any other expression is a build error.
 */
public class DsoePatternBuilder extends PatternBuilder {

    @Override
    protected Constraint buildRelationalExpression(RuleBuildContext context, Pattern pattern,
                                                   RelationalExprDescr relDescr, String expr,
                                                   Map<String, OperatorDescr> aliases) {
        String operator = relDescr.getOperator();
        ConstraintJudge judge = ConstraintHelper.get(operator);
        if (judge == null) {
            reportError(context, relDescr, String.format(Locale.ENGLISH, "operator %s is not supported.", operator));
            return null;
        }
        DsoeConstraint.Operand left = buildOperand(context, pattern, relDescr, operandText(relDescr.getLeft()));
        DsoeConstraint.Operand right = buildOperand(context, pattern, relDescr, operandText(relDescr.getRight()));
        if (left == null || right == null) {
            return null;
        }
        DsoeConstraint constraint = new DsoeConstraint(expr, judge, relDescr.isNegated(), left, right);
        constraint.setType(isBeta(pattern, constraint) ? Constraint.ConstraintType.BETA
                : Constraint.ConstraintType.ALPHA);
        return constraint;
    }

    /**
     * Atomic expressions (a bare boolean field or method call) are not supported; they fall through
     * to createAndBuildPredicate, which reports them.
     */
    @Override
    protected Constraint processAtomicExpression(RuleBuildContext context, Pattern pattern, BaseDescr descr,
                                                 String expr, Map<String, OperatorDescr> aliases) {
        return null;
    }

    @Override
    protected Constraint createAndBuildPredicate(RuleBuildContext context, Pattern pattern, BaseDescr descr,
                                                 String expr, Map<String, OperatorDescr> aliases) {
        reportError(context, descr,
                String.format(Locale.ENGLISH, "constraint %s is not supported, use 'left operator right'.", expr));
        return null;
    }

    private DsoeConstraint.Operand buildOperand(RuleBuildContext context, Pattern pattern,
                                                RelationalExprDescr relDescr, String text) {
        if (text == null || text.isEmpty()) {
            reportError(context, relDescr, "constraint operand is empty.");
            return null;
        }
        DsoeVarReader reader = DsoeVarReaderBuilder.getVarReader(context, pattern.getObjectType(), relDescr, text);
        if (reader != null) {
            return DsoeConstraint.Operand.ofReader(reader, declarationPath(text));
        }
        // An undefined "$" variable has already been reported by the reader builder.
        if (text.charAt(0) == '$') {
            return null;
        }
        if (!isLiteral(text)) {
            reportError(context, relDescr, String.format(Locale.ENGLISH, "field %s is not defined.", text));
            return null;
        }
        try {
            return DsoeConstraint.Operand.ofLiteral(YamlParser.objFromString(text, Object.class));
        } catch (IOException | YAMLException e) {
            reportError(context, relDescr, String.format(Locale.ENGLISH, "literal %s is invalid.", text));
            return null;
        }
    }

    /**
     * The path after the variable name, e.g. ["a", 0] for "$x.a[0]"; null for a bare variable or a
     * field.
     */
    private static List<Object> declarationPath(String text) {
        int dotPos = text.indexOf('.');
        if (text.charAt(0) != '$' || dotPos <= 0) {
            return null;
        }
        List<Object> path = new VariablePathCompiler().compile(text.substring(1));
        if (path != null && !path.isEmpty()) {
            path.remove(0);
        }
        return path;
    }

    private static boolean isLiteral(String text) {
        char first = text.charAt(0);
        return first == '"' || first == '\'' || first == '[' || first == '{' || first == '-'
                || Character.isDigit(first) || "true".equals(text) || "false".equals(text) || "null".equals(text);
    }

    private static String operandText(BaseDescr descr) {
        if (descr == null) {
            return null;
        }
        String text = descr instanceof AtomicExprDescr ? ((AtomicExprDescr) descr).getExpression() : descr.getText();
        if (text == null) {
            text = descr.toString();
        }
        return text == null ? null : text.trim();
    }

    /**
     * Beta when a side reads a declaration bound by another pattern.
     */
    private static boolean isBeta(Pattern pattern, DsoeConstraint constraint) {
        for (Declaration decl : constraint.getRequiredDeclarations()) {
            if (decl.getPattern() != pattern) {
                return true;
            }
        }
        return false;
    }

    private static void reportError(RuleBuildContext context, BaseDescr descr, String message) {
        context.addError(new DescrBuildError(context.getParentDescr(), descr, null, message));
    }
}

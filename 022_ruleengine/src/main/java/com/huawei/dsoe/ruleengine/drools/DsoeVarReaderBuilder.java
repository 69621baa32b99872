/*
 * Turns one operand of a relational constraint into a DsoeVarReader while a rule is compiled. A
 * leading '$' marks a declared variable, optionally followed by a path that the reader applies at
 * run time, and the word this means the whole current fact. Anything else is compiled as a field
 * path, accepted only when its first segment is a field of the fact template or an accessible
 * property of the declared type. Quoted literals, unknown fields and unsupported object types
 * yield null; an undefined variable or a malformed variable path also adds a build error to the
 * context.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.drools.pattern.DsoeEventFieldExtractor;
import com.huawei.dsoe.ruleengine.drools.pattern.DsoeFactFieldExtractor;
import com.huawei.dsoe.ruleengine.util.VariablePathCompiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.drools.compiler.compiler.DescrBuildError;
import org.drools.compiler.lang.descr.RelationalExprDescr;
import org.drools.compiler.rule.builder.PackageBuildContext;
import org.drools.compiler.rule.builder.RuleBuildContext;
import org.drools.core.base.ValueType;
import org.drools.core.facttemplates.FactTemplate;
import org.drools.core.facttemplates.FactTemplateObjectType;
import org.drools.core.rule.Declaration;
import org.drools.core.rule.TypeDeclaration;
import org.drools.core.spi.InternalReadAccessor;
import org.drools.core.spi.ObjectType;

public final class DsoeVarReaderBuilder {

    private DsoeVarReaderBuilder() {
    }

    /**
     * Builds a reader for a bound variable, "this" or a field of the object type.
     *
     * @param cntxt    cntxt
     * @param objType  objType
     * @param relDescr relDescr
     * @param var      var
     * @return DsoeVarReader, or null for literals and unknown fields
     */
    static DsoeVarReader getVarReader(RuleBuildContext cntxt, ObjectType objType,
                                      RelationalExprDescr relDescr, String var) {
        if (var == null || var.isEmpty()) {
            return null;
        }
        char firstCh = var.charAt(0);
        // String literals get no reader.
        if (firstCh == '"') {
            return null;
        } else if (firstCh == '$') {
            // Only a '.' splits the name from the path: for "$order.id" dotPos is 6 and the
            // declaration is looked up as "$order", while without a '.' the whole text, brackets
            // included, is used as the name.
            int dotPos = var.indexOf('.');
            String varName = dotPos > 0 ? var.substring(0, dotPos) : var;
            Declaration decl = cntxt.getDeclarationResolver().getDeclaration(varName);
            if (decl == null) {
                cntxt.addError(
                        new DescrBuildError(cntxt.getParentDescr(), relDescr, null,
                                String.format(Locale.ENGLISH, "variable %s is not defined.", varName)));
                return null;
            }
            DsoeVarReader reader = new DsoeVarReader();
            reader.setDecl(decl);
            if (dotPos > 0) {
                VariablePathCompiler vpc = new VariablePathCompiler();
                // The path is compiled without the leading '$'.
                List<Object> path = vpc.compile(var.substring(1));
                if (vpc.getError() != null) {
                    cntxt.addError(new DescrBuildError(cntxt.getParentDescr(), relDescr, null,
                            String.format(Locale.ENGLISH, "variable %s format error, %s.", var,
                                    vpc.getError())));
                    return null;
                }
                // The first node stands for the variable itself, which decl already resolves, so
                // only the nodes after it are kept as the path into the declaration's value.
                path.remove(0);
                reader.setPath(path);
            }
            return reader;
        } else if ("this".equals(var)) {
            return getThisReader(objType);
        }
        InternalReadAccessor fieldReader = getFieldReadAccessor(cntxt, objType, var);
        if (fieldReader != null) {
            DsoeVarReader reader = new DsoeVarReader();
            reader.setFieldReader(fieldReader);
            return reader;
        }
        return null;
    }

    private static DsoeVarReader getThisReader(ObjectType objType) {
        // this is read through the same extractor types used for fields, built here with an empty
        // path.
        if (ValueType.FACTTEMPLATE_TYPE.equals(objType.getValueType())) {
            FactTemplate factTemplate = ((FactTemplateObjectType) objType).getFactTemplate();
            DsoeFactFieldExtractor fieldReader =
                    new DsoeFactFieldExtractor(factTemplate, new ArrayList<>());
            DsoeVarReader reader = new DsoeVarReader();
            reader.setFieldReader(fieldReader);
            return reader;
        } else if (ValueType.OBJECT_TYPE.equals(objType.getValueType())) {
            DsoeEventFieldExtractor fieldExtractor =
                    new DsoeEventFieldExtractor(Collections.emptyList());
            DsoeVarReader reader = new DsoeVarReader();
            reader.setFieldReader(fieldExtractor);
            return reader;
        }
        return null;
    }

    /**
     * Compiles var as a path and checks only its first node against the type: a fact template must
     * have a field template of that name, and a class type must list it among the accessible
     * properties of its package type declaration. A compile error, an empty path or a first node
     * that is not a String gives null, as does any other value type.
     */
    static InternalReadAccessor getFieldReadAccessor(RuleBuildContext cntxt, ObjectType objType,
                                                     String var) {
        VariablePathCompiler vpc = new VariablePathCompiler();
        List<Object> pathNodes = vpc.compile(var);
        if (vpc.getError() != null || pathNodes.isEmpty() || !(pathNodes.get(0) instanceof String)) {
            return null;
        }
        String firstPath = (String) pathNodes.get(0);
        if (ValueType.FACTTEMPLATE_TYPE.equals(objType.getValueType())) {
            FactTemplate factTemplate = ((FactTemplateObjectType) objType).getFactTemplate();
            if (factTemplate.getFieldTemplate(firstPath) == null) {
                return null;
            }
            return new DsoeFactFieldExtractor(factTemplate, pathNodes);
        } else if (ValueType.OBJECT_TYPE.equals(objType.getValueType())) {
            // With no context, package or type declaration the property list is empty, so every
            // field name is rejected.
            List<String> prop = Optional.ofNullable(cntxt).map(PackageBuildContext::getPkg)
                    .map(pkg -> pkg.getTypeDeclaration(objType.getClassType()))
                    .map(TypeDeclaration::getAccessibleProperties)
                    .orElse(Collections.emptyList());
            if (!prop.contains(firstPath)) {
                return null;
            }
            return new DsoeEventFieldExtractor(pathNodes);
        } else {
            return null;
        }
    }

}

/*
 * Plugs a rule dialect into the Drools knowledge builder so rules are built without generating
 * Java. A Configuration holding one ActionExecutor is registered with the builder configuration,
 * and each newDialect call yields a DsoeDialect for the given package registry. The builder then
 * asks the dialect for element builders, either by descriptor class through the static BUILDERS
 * table or through the getter methods. Unsupported features become build errors: salience and
 * enabled expressions through the rule context, functions through the dialect's own results list.
 * The compile and import hooks do nothing, and types come from the package registry's type
 * resolver.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.rule.ActionExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.drools.compiler.builder.impl.KnowledgeBuilderConfigurationImpl;
import org.drools.compiler.compiler.AnalysisResult;
import org.drools.compiler.compiler.BoundIdentifiers;
import org.drools.compiler.compiler.Dialect;
import org.drools.compiler.compiler.DialectConfiguration;
import org.drools.compiler.compiler.PackageRegistry;
import org.drools.compiler.compiler.RuleBuildError;
import org.drools.compiler.lang.descr.AccumulateDescr;
import org.drools.compiler.lang.descr.AndDescr;
import org.drools.compiler.lang.descr.BaseDescr;
import org.drools.compiler.lang.descr.CollectDescr;
import org.drools.compiler.lang.descr.ConditionalBranchDescr;
import org.drools.compiler.lang.descr.EntryPointDescr;
import org.drools.compiler.lang.descr.EvalDescr;
import org.drools.compiler.lang.descr.ExistsDescr;
import org.drools.compiler.lang.descr.ForallDescr;
import org.drools.compiler.lang.descr.FromDescr;
import org.drools.compiler.lang.descr.FunctionDescr;
import org.drools.compiler.lang.descr.ImportDescr;
import org.drools.compiler.lang.descr.NamedConsequenceDescr;
import org.drools.compiler.lang.descr.NotDescr;
import org.drools.compiler.lang.descr.OrDescr;
import org.drools.compiler.lang.descr.PatternDescr;
import org.drools.compiler.lang.descr.ProcessDescr;
import org.drools.compiler.lang.descr.QueryDescr;
import org.drools.compiler.lang.descr.RuleDescr;
import org.drools.compiler.rule.builder.AccumulateBuilder;
import org.drools.compiler.rule.builder.ConditionalBranchBuilder;
import org.drools.compiler.rule.builder.ConsequenceBuilder;
import org.drools.compiler.rule.builder.EnabledBuilder;
import org.drools.compiler.rule.builder.EngineElementBuilder;
import org.drools.compiler.rule.builder.EntryPointBuilder;
import org.drools.compiler.rule.builder.ForallBuilder;
import org.drools.compiler.rule.builder.FromBuilder;
import org.drools.compiler.rule.builder.GroupElementBuilder;
import org.drools.compiler.rule.builder.NamedConsequenceBuilder;
import org.drools.compiler.rule.builder.PackageBuildContext;
import org.drools.compiler.rule.builder.PatternBuilder;
import org.drools.compiler.rule.builder.PredicateBuilder;
import org.drools.compiler.rule.builder.QueryBuilder;
import org.drools.compiler.rule.builder.ReturnValueBuilder;
import org.drools.compiler.rule.builder.RuleBuildContext;
import org.drools.compiler.rule.builder.RuleClassBuilder;
import org.drools.compiler.rule.builder.RuleConditionBuilder;
import org.drools.compiler.rule.builder.SalienceBuilder;
import org.drools.core.addon.TypeResolver;
import org.drools.core.definitions.InternalKnowledgePackage;
import org.kie.api.io.Resource;
import org.kie.internal.builder.KnowledgeBuilderResult;

/**
 * The rule dialect of closed-loop rules. Conditions are patterns with relational constraints
 * (DsoePatternBuilder), combined with and/or/not/exists/forall; eval, accumulate, collect and from
 * are rejected (ForbidRuleConditionBuilder). The consequence is YAML describing actions
 * (DsoeConsequenceBuilder), which fire through the dialect's ActionExecutor. Nothing is compiled
 * to Java, so functions and code expressions are not supported.
 */
public class DsoeDialect implements Dialect {
    /**
     * Dialect name, also the default dialect of rule packages built by DsoeDroolsApi.
     */
    public static final String ID = "dsoe";

    /**
     * The builders are static fields, so every DsoeDialect instance, across all packages, hands
     * out the same builder objects.
     */
    private static final PatternBuilder PATTERN_BUILDER = new DsoePatternBuilder();

    private static final QueryBuilder QUERY_BUILDER = new QueryBuilder();

    private static final ConsequenceBuilder CONSEQUENCE_BUILDER = new DsoeConsequenceBuilder();

    private static final EntryPointBuilder ENTRY_POINT_BUILDER = new EntryPointBuilder();

    private static final RuleConditionBuilder FORBID_BUILDER = new ForbidRuleConditionBuilder();

    /**
     * Keyed by exact descriptor class; getBuilder does a plain map lookup, so a subclass of a
     * listed descriptor, or an unlisted one such as ProcessDescr, yields null.
     */
    private static final Map<Class<?>, EngineElementBuilder> BUILDERS = new HashMap<>();

    static {
        // One GroupElementBuilder instance serves all four group descriptors: and, or, not and
        // exists.
        GroupElementBuilder geBuilder = new GroupElementBuilder();
        BUILDERS.put(AndDescr.class, geBuilder);
        BUILDERS.put(OrDescr.class, geBuilder);
        BUILDERS.put(NotDescr.class, geBuilder);
        BUILDERS.put(ExistsDescr.class, geBuilder);
        BUILDERS.put(PatternDescr.class, PATTERN_BUILDER);
        BUILDERS.put(QueryDescr.class, QUERY_BUILDER);
        BUILDERS.put(ForallDescr.class, new ForallBuilder());
        BUILDERS.put(EntryPointDescr.class, ENTRY_POINT_BUILDER);
        BUILDERS.put(NamedConsequenceDescr.class, new NamedConsequenceBuilder());
        BUILDERS.put(ConditionalBranchDescr.class, new ConditionalBranchBuilder());
        // Mapping these four descriptors to FORBID_BUILDER means the lookup for eval, accumulate,
        // collect and from finds an entry, the same builder that getEvalBuilder returns.
        BUILDERS.put(EvalDescr.class, FORBID_BUILDER);
        BUILDERS.put(AccumulateDescr.class, FORBID_BUILDER);
        BUILDERS.put(CollectDescr.class, FORBID_BUILDER);
        BUILDERS.put(FromDescr.class, FORBID_BUILDER);
    }

    private final PackageRegistry packageRegistry;

    private final ActionExecutor actionExecutor;

    /**
     * Errors of this dialect instance, added to only by addFunction, read through getResults and
     * emptied by clearResults.
     */
    private final List<KnowledgeBuilderResult> results = new ArrayList<>();

    public DsoeDialect(PackageRegistry packageRegistry, ActionExecutor actionExecutor) {
        this.packageRegistry = packageRegistry;
        this.actionExecutor = actionExecutor;
    }

    /**
     * The executor that receives the action groups of fired rules.
     *
     * @return ActionExecutor
     */
    public ActionExecutor getActionExecutor() {
        return actionExecutor;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getExpressionDialectName() {
        return ID;
    }

    @Override
    public Map<Class<?>, EngineElementBuilder> getBuilders() {
        // Returns the shared static map itself, not a copy, so a caller that modifies it changes
        // the builders of every dialect instance.
        return BUILDERS;
    }

    @Override
    public TypeResolver getTypeResolver() {
        return packageRegistry.getTypeResolver();
    }

    /**
     * Only integer salience is supported; the rule builder reaches this builder for anything else.
     */
    @Override
    public SalienceBuilder getSalienceBuilder() {
        // Each call returns a new lambda that only adds a build error to the rule's context and
        // builds no salience.
        return context -> reportUnsupported(context, "salience expression");
    }

    @Override
    public EnabledBuilder getEnabledBuilder() {
        // Same pattern for enabled expressions: the error names "enabled expression" and nothing
        // else is done to the rule.
        return context -> reportUnsupported(context, "enabled expression");
    }

    @Override
    public PatternBuilder getPatternBuilder() {
        return PATTERN_BUILDER;
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        return QUERY_BUILDER;
    }

    @Override
    public RuleConditionBuilder getEvalBuilder() {
        return FORBID_BUILDER;
    }

    @Override
    public AccumulateBuilder getAccumulateBuilder() {
        // No accumulate, predicate, return-value, rule-class or from builder is offered, so these
        // getters return null; accumulate and from descriptors instead resolve through BUILDERS to
        // FORBID_BUILDER.
        return null;
    }

    @Override
    public PredicateBuilder getPredicateBuilder() {
        return null;
    }

    @Override
    public ReturnValueBuilder getReturnValueBuilder() {
        return null;
    }

    @Override
    public ConsequenceBuilder getConsequenceBuilder() {
        return CONSEQUENCE_BUILDER;
    }

    @Override
    public RuleClassBuilder getRuleClassBuilder() {
        return null;
    }

    @Override
    public FromBuilder getFromBuilder() {
        return null;
    }

    @Override
    public EntryPointBuilder getEntryPointBuilder() {
        return ENTRY_POINT_BUILDER;
    }

    @Override
    public EngineElementBuilder getBuilder(Class clazz) {
        // The raw Class parameter matches the Dialect interface; the lookup is exact-class, so
        // descriptor types that are not registered give null.
        return BUILDERS.get(clazz);
    }

    @Override
    public AnalysisResult analyzeExpression(PackageBuildContext context, BaseDescr descr, Object content,
                                            BoundIdentifiers availableIdentifiers) {
        // Returns null here and in analyzeBlock, because this dialect analyses no code
        // expressions.
        return null;
    }

    @Override
    public AnalysisResult analyzeBlock(PackageBuildContext context, BaseDescr descr, String text,
                                       BoundIdentifiers availableIdentifiers) {
        return null;
    }

    /**
     * Nothing is compiled: consequences are built as objects by DsoeConsequenceBuilder.
     */
    @Override
    public void compileAll() {
        // no generated code
    }

    @Override
    public void addRule(RuleBuildContext context) {
        // no generated code
    }

    @Override
    public void addFunction(FunctionDescr functionDescr, TypeResolver typeResolver, Resource resource) {
        // Records the error in this dialect's results rather than throwing, so the build continues
        // and a message such as "function foo is not supported." is reported with the other
        // results; no rule applies, so the rule argument is null.
        results.add(new RuleBuildError(null, functionDescr, null,
                String.format(Locale.ENGLISH, "function %s is not supported.", functionDescr.getName())));
    }

    @Override
    public void addImport(ImportDescr importDescr) {
        // types are resolved by the package type resolver
    }

    @Override
    public void addStaticImport(ImportDescr importDescr) {
        // types are resolved by the package type resolver
    }

    @Override
    public List<KnowledgeBuilderResult> getResults() {
        // Returns the live list, so errors added later by addFunction appear in it, and
        // clearResults empties the list the caller holds.
        return results;
    }

    @Override
    public void clearResults() {
        results.clear();
    }

    @Override
    public void init(RuleDescr ruleDescr) {
        // nothing to prepare per rule
    }

    @Override
    public void init(ProcessDescr processDescr) {
        // processes are not supported
    }

    @Override
    public void postCompileAddFunction(FunctionDescr functionDescr, TypeResolver typeResolver) {
        // functions are not supported
    }

    @Override
    public void preCompileAddFunction(FunctionDescr functionDescr, TypeResolver typeResolver) {
        // functions are not supported
    }

    @Override
    public PackageRegistry getPackageRegistry() {
        return packageRegistry;
    }

    private static void reportUnsupported(RuleBuildContext context, String what) {
        // Unlike addFunction, the error goes to the rule build context together with the rule and
        // its descriptor, not to this dialect's results list.
        context.addError(new RuleBuildError(context.getRule(), context.getRuleDescr(), null,
                String.format(Locale.ENGLISH, "%s is not supported.", what)));
    }

    /**
     * Registers the dialect with a knowledge builder configuration, bound to one ActionExecutor.
     */
    public static class Configuration implements DialectConfiguration {
        /**
         * Every dialect this configuration creates shares this one executor, so all packages built
         * with it send their actions to the same ActionExecutor.
         */
        private final ActionExecutor actionExecutor;

        private KnowledgeBuilderConfigurationImpl conf;

        public Configuration(ActionExecutor actionExecutor) {
            this.actionExecutor = actionExecutor;
        }

        @Override
        public void init(KnowledgeBuilderConfigurationImpl configuration) {
            // Stored only to be returned by getPackageBuilderConfiguration, which gives null until
            // init has been called.
            this.conf = configuration;
        }

        @Override
        public Dialect newDialect(ClassLoader rootClassLoader, KnowledgeBuilderConfigurationImpl pkgConf,
                                  PackageRegistry pkgRegistry, InternalKnowledgePackage pkg) {
            // The class loader, package configuration and package arguments are ignored; each call
            // yields a new dialect with its own empty results list and the shared static builders.
            return new DsoeDialect(pkgRegistry, actionExecutor);
        }

        @Override
        public KnowledgeBuilderConfigurationImpl getPackageBuilderConfiguration() {
            return conf;
        }
    }
}

package com.huawei.dsoe.ruleengine.drools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.ruleengine.drools.declare.DeclareParser;
import com.huawei.dsoe.ruleengine.drools.declare.constant.FactRole;
import com.huawei.dsoe.ruleengine.drools.declare.constant.RulePackage;
import com.huawei.dsoe.ruleengine.exception.RuleDefineException;
import com.huawei.dsoe.ruleengine.exception.RuleErrorCode;
import com.huawei.dsoe.ruleengine.parserutil.YamlParser;
import com.huawei.dsoe.ruleengine.rule.ActionDef;
import com.huawei.dsoe.ruleengine.rule.ActionExecutor;
import com.huawei.dsoe.ruleengine.rule.ExKnowledgeBase;
import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.PkgNameVer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.drools.compiler.builder.impl.KnowledgeBuilderConfigurationImpl;
import org.drools.compiler.builder.impl.KnowledgeBuilderImpl;
import org.drools.compiler.compiler.DrlParser;
import org.drools.compiler.compiler.DroolsError;
import org.drools.compiler.compiler.DroolsParserException;
import org.drools.compiler.compiler.PackageRegistry;
import org.drools.compiler.lang.descr.PackageDescr;
import org.drools.compiler.lang.descr.RuleDescr;
import org.drools.core.definitions.InternalKnowledgePackage;
import org.drools.core.definitions.rule.impl.RuleImpl;
import org.drools.core.facttemplates.FactTemplate;
import org.drools.core.impl.InternalKnowledgeBase;
import org.drools.core.impl.KnowledgeBaseFactory;
import org.drools.core.rule.TypeDeclaration;
import org.kie.api.definition.KiePackage;
import org.kie.api.definition.rule.Rule;
import org.kie.api.definition.type.FactType;
import org.kie.api.io.Resource;
import org.kie.api.runtime.KieSession;
import org.kie.internal.builder.conf.LanguageLevelOption;
import org.kie.internal.io.ResourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Rule engine entry of the closed loop. Each registered rule package ("name-version") is built
 * into its own knowledge base in the DSOE dialect: the event models become declared event types,
 * the action files become ActionDefs in ExKnowledgeBase, and the DRL files become rules in a Drools
 * package named after the rule package, so a fired rule reports that name. Events are inserted into
 * a fresh session of their package's knowledge base and fired there.
 */
public class DsoeDroolsApi {
    private static final Logger LOGGER = LoggerFactory.getLogger(DsoeDroolsApi.class);

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final AtomicLong FACT_ID = new AtomicLong();

    /**
     * Map<rule package name with version, its sources and knowledge base>
     */
    private final Map<String, AlivePackage> packages = new ConcurrentHashMap<>();

    /**
     * Map<declared fact class, rule package name>, so a fact can be fired in the knowledge base
     * that declared its type.
     */
    private final Map<Class<?>, String> factOwners = new ConcurrentHashMap<>();

    private ActionExecutor actionExecutor;

    /**
     * Sets the executor that receives the actions of fired rules. Packages are built with it, so
     * it must be set before any package is added.
     *
     * @param executor ActionExecutor
     */
    public void init(ActionExecutor executor) {
        this.actionExecutor = executor;
    }

    /**
     * Builds and registers a rule package, replacing a package of the same name.
     *
     * @param rulePkg rule package
     * @return false when the actions or the rules do not build; the errors are logged
     */
    public synchronized boolean addRulePackage(RulePackage rulePkg) {
        String pkgName = rulePkg.getPackageName();
        AlivePackage old = packages.get(pkgName);
        if (!registerActionDefs(pkgName, rulePkg.getRuleActionMap())) {
            restoreActionDefs(pkgName, old);
            return false;
        }
        List<String> errors = new ArrayList<>();
        InternalKnowledgeBase kbase = build(pkgName, rulePkg.getEventModelMap(), rulePkg.getDrlRuleMap(), errors);
        if (kbase == null) {
            LOGGER.error("Build rule package {} failed: {}", pkgName, errors);
            restoreActionDefs(pkgName, old);
            return false;
        }
        dropFactOwners(pkgName);
        packages.put(pkgName, new AlivePackage(rulePkg, kbase));
        LOGGER.warn("Rule package {} registered, rules: {}.", pkgName, rulePkg.getDrlRuleMap().keySet());
        return true;
    }

    /**
     * The registered "name-version" of a package, found by its name without version.
     *
     * @param shortName package name without version
     * @return registered name, or null when none is registered
     */
    public String findAlivePkgName(String shortName) {
        if (shortName == null) {
            return null;
        }
        return packages.keySet().stream().filter(name -> shortName.equals(PkgNameVer.separateType(name)))
                .findFirst().orElse(null);
    }

    /**
     * Adds or replaces rules (keyed by rule name) of a registered package and rebuilds it. When
     * the rebuild fails the package keeps its former rules.
     *
     * @param pkgNamePlusVer registered package name
     * @param ruleBytes      Map<rule name, DRL text>
     */
    public synchronized void freshPkgRule(String pkgNamePlusVer, Map<String, byte[]> ruleBytes) {
        AlivePackage alive = packages.get(pkgNamePlusVer);
        if (alive == null || MapUtils.isEmpty(ruleBytes)) {
            LOGGER.warn("Fresh rules of {} ignored, package not registered or no rules.", pkgNamePlusVer);
            return;
        }
        Map<String, byte[]> drls = new LinkedHashMap<>(alive.source.getDrlRuleMap());
        drls.putAll(ruleBytes);
        List<String> errors = new ArrayList<>();
        InternalKnowledgeBase kbase = build(pkgNamePlusVer, alive.source.getEventModelMap(), drls, errors);
        if (kbase == null) {
            LOGGER.error("Fresh rules {} of package {} failed: {}", ruleBytes.keySet(), pkgNamePlusVer, errors);
            return;
        }
        alive.source.getDrlRuleMap().putAll(ruleBytes);
        dropFactOwners(pkgNamePlusVer);
        packages.put(pkgNamePlusVer, new AlivePackage(alive.source, kbase));
    }

    /**
     * Unregisters a package. Its ActionDefs are removed by the caller through ExKnowledgeBase.
     *
     * @param pkgNamePlusVer registered package name
     */
    public synchronized void remove(String pkgNamePlusVer) {
        if (pkgNamePlusVer != null && packages.remove(pkgNamePlusVer) != null) {
            dropFactOwners(pkgNamePlusVer);
            LOGGER.warn("Rule package {} removed.", pkgNamePlusVer);
        }
    }

    /**
     * Inserts the fact into a new session of its package and fires at most maxNum rules.
     *
     * @param maxNum most rules to fire; 0 or less fires all matches
     * @param fact   a fact made by newFactInstance
     */
    public void fire(int maxNum, Object fact) {
        String pkgName = ownerOf(fact);
        AlivePackage alive = pkgName == null ? null : packages.get(pkgName);
        if (alive == null) {
            LOGGER.warn("Fire ignored, no registered package for fact {}.", fact.getClass().getName());
            return;
        }
        KieSession session = alive.kbase.newKieSession();
        try {
            session.insert(fact);
            int fired = maxNum > 0 ? session.fireAllRules(maxNum) : session.fireAllRules();
            LOGGER.info("Package {} fired {} rules.", pkgName, fired);
        } finally {
            session.dispose();
        }
    }

    /**
     * Makes a fact of a model type of the package from the given properties. A declared type
     * gives an instance of its class, with unknown properties ignored; a fact template gives a
     * DsoeFactImpl.
     *
     * @param pkgName    rule package name, with or without version
     * @param typeName   model type, full or simple name
     * @param properties property values
     * @return the fact, or null when the package or the type is unknown
     */
    public Object newFactInstance(String pkgName, String typeName, Map<String, Object> properties) {
        String alivePkgName = packages.containsKey(pkgName) ? pkgName
                : findAlivePkgName(pkgName == null ? null : PkgNameVer.separateType(pkgName));
        AlivePackage alive = alivePkgName == null ? null : packages.get(alivePkgName);
        if (alive == null || typeName == null) {
            LOGGER.warn("New fact failed, package {} is not registered or type is null.", pkgName);
            return null;
        }
        Map<String, Object> values = properties == null ? Collections.emptyMap() : properties;
        FactType factType = findFactType(alive.kbase, typeName);
        if (factType != null) {
            try {
                Object fact = MAPPER.convertValue(values, factType.getFactClass());
                factOwners.put(factType.getFactClass(), alivePkgName);
                return fact;
            } catch (IllegalArgumentException e) {
                LOGGER.error("New fact of {} in {} failed: {}", typeName, alivePkgName, e.getMessage());
                return null;
            }
        }
        InternalKnowledgePackage pkg = alive.kbase.getPackage(alivePkgName);
        FactTemplate template = pkg == null ? null : pkg.getFactTemplate(typeName);
        if (template != null) {
            return new DsoeFactImpl(template, FACT_ID.incrementAndGet(), values);
        }
        LOGGER.warn("New fact failed, type {} is not defined in {}.", typeName, alivePkgName);
        return null;
    }

    /**
     * Checks a dynamic rule against a registered package: it must hold exactly one rule and
     * nothing else (no declare, global, import, window, function or accumulate function), its name
     * must be new in the package, and the package must build with it.
     *
     * @param pkgName registered package name
     * @param content DRL text of the rule
     * @return the parsed rule
     * @throws ServiceException RuleDefineException naming the problem
     */
    public synchronized RuleDescr validateDynamicRule(String pkgName, byte[] content) throws ServiceException {
        AlivePackage alive = packages.get(pkgName);
        if (alive == null) {
            throw new RuleDefineException(RuleErrorCode.RULE_DEFINE_ERROR, pkgName + " is not registered.");
        }
        List<String> errors = new ArrayList<>();
        PackageDescr descr = parseDrl(pkgName, content, errors);
        if (descr == null) {
            throw new RuleDefineException(RuleErrorCode.RULE_DEFINE_ERROR, String.join("; ", errors));
        }
        checkDynamicRule(descr);
        RuleDescr ruleDescr = descr.getRules().get(0);
        if (alive.kbase.getRule(pkgName, ruleDescr.getName()) != null) {
            throw new RuleDefineException(RuleErrorCode.RULE_DEFINE_ERROR, RuleErrorCode.DYNAMIC_RULE_NAME_IS_DUPLICATE);
        }
        Map<String, byte[]> drls = new LinkedHashMap<>(alive.source.getDrlRuleMap());
        drls.put(ruleDescr.getName(), content);
        if (build(pkgName, alive.source.getEventModelMap(), drls, errors) == null) {
            throw new RuleDefineException(RuleErrorCode.RULE_DEFINE_ERROR, String.join("; ", errors));
        }
        return ruleDescr;
    }

    /**
     * A rule of a registered package.
     *
     * @param pkg      registered package name
     * @param ruleName rule name
     * @return the rule, or null when the package or the rule is unknown
     */
    public RuleImpl getRule(String pkg, String ruleName) {
        AlivePackage alive = packages.get(pkg);
        if (alive == null) {
            return null;
        }
        Rule rule = alive.kbase.getRule(pkg, ruleName);
        return rule instanceof RuleImpl ? (RuleImpl) rule : null;
    }

    private static void checkDynamicRule(PackageDescr descr) throws ServiceException {
        String error = null;
        if (CollectionUtils.isEmpty(descr.getRules())) {
            error = RuleErrorCode.RULE_INFO_NOTHING;
        } else if (descr.getRules().size() > 1) {
            error = RuleErrorCode.RULE_INFO_CONTAIN_MANY_RULE_DEFINES;
        } else if (CollectionUtils.isNotEmpty(descr.getTypeDeclarations())
                || CollectionUtils.isNotEmpty(descr.getEnumDeclarations())) {
            error = RuleErrorCode.DYNAMIC_RULE_CANNOT_CONTAIN_DECLARE;
        } else if (CollectionUtils.isNotEmpty(descr.getGlobals())) {
            error = RuleErrorCode.DYNAMIC_RULE_DOSE_NOT_SUPPORT_DEFINE_GLOBAL_INFO;
        } else if (CollectionUtils.isNotEmpty(descr.getImports())
                || CollectionUtils.isNotEmpty(descr.getFunctionImports())) {
            error = RuleErrorCode.DYNAMIC_RULE_DOSE_NOT_SUPPORT_IMPORT_INFO;
        } else if (CollectionUtils.isNotEmpty(descr.getWindowDeclarations())) {
            error = RuleErrorCode.DYNAMIC_RULE_DOES_NOT_SUPPORT_WINDOWS_DECLARATION;
        } else if (CollectionUtils.isNotEmpty(descr.getFunctions())) {
            error = RuleErrorCode.DYNAMIC_RULE_CANNOT_DEFINE_FUNCTION;
        } else if (CollectionUtils.isNotEmpty(descr.getAccumulateImports())) {
            error = RuleErrorCode.DYNAMIC_RULE_DOES_NOT_SUPPORT_DEFINE_ACCUMULATE_FUNCTION;
        }
        if (error != null) {
            throw new RuleDefineException(RuleErrorCode.RULE_DEFINE_ERROR, error);
        }
    }

    private boolean registerActionDefs(String pkgName, Map<String, byte[]> actionFiles) {
        for (Map.Entry<String, byte[]> file : actionFiles.entrySet()) {
            Map<?, ?> content;
            try {
                content = YamlParser.objFromBytes(file.getValue(), Map.class);
            } catch (IOException | YAMLException e) {
                LOGGER.error("Action file {} of {} is not yaml: {}", file.getKey(), pkgName, e.getMessage());
                return false;
            }
            if (content == null) {
                continue;
            }
            JsonPathErrorCollector errors = new JsonPathErrorCollector();
            List<ActionDef> defs = ActionDefParser.parse(content, errors);
            if (errors.hasErrors()) {
                LOGGER.error("Action file {} of {} has errors: {}", file.getKey(), pkgName, errors.getErrors());
                return false;
            }
            if (defs != null) {
                defs.forEach(def -> {
                    def.setPkg(pkgName);
                    ExKnowledgeBase.getInstance().addActionDef(def);
                });
            }
        }
        return true;
    }

    /**
     * Builds one knowledge base from the event models and DRL files, all in the Drools package
     * pkgName. Returns null and fills errors when anything fails to parse or build.
     */
    private InternalKnowledgeBase build(String pkgName, Map<String, byte[]> eventModels, Map<String, byte[]> drls,
                                        List<String> errors) {
        KnowledgeBuilderImpl builder = new KnowledgeBuilderImpl(newBuilderConfiguration());
        if (MapUtils.isNotEmpty(eventModels)) {
            try {
                Resource declares = DeclareParser.parseModels(FactRole.EVENT, pkgName, eventModels);
                if (declares != null) {
                    PackageDescr declareDescr = parseDrl(pkgName, declares, errors);
                    if (declareDescr == null) {
                        return null;
                    }
                    builder.addPackage(declareDescr);
                    shareTypeDeclarations(builder, pkgName);
                }
            } catch (ServiceException e) {
                errors.add("event models: " + e.getMessage());
                return null;
            }
        }
        for (Map.Entry<String, byte[]> drl : drls.entrySet()) {
            PackageDescr descr = parseDrl(pkgName, drl.getValue(), errors);
            if (descr == null) {
                errors.add("in " + drl.getKey());
                return null;
            }
            builder.addPackage(descr);
        }
        if (builder.hasErrors()) {
            builder.getErrors().forEach(error -> errors.add(error.toString()));
            return null;
        }
        InternalKnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase();
        kbase.addPackages(builder.getKnowledgePackages());
        return kbase;
    }

    /**
     * Model types with a qualified name (e.g. "cpu.nodes.HighCpu") are declared in their own
     * namespace, while pattern fields are looked up in the type declarations of the rule's
     * package. The declarations are therefore made known to the rule package as well.
     */
    private static void shareTypeDeclarations(KnowledgeBuilderImpl builder, String pkgName) {
        PackageDescr ruleDescr = new PackageDescr(pkgName);
        InternalKnowledgePackage rulePkg = builder.getOrCreatePackageRegistry(ruleDescr).getPackage();
        for (Map.Entry<String, PackageRegistry> entry : builder.getPackageRegistry().entrySet()) {
            if (pkgName.equals(entry.getKey())) {
                continue;
            }
            for (TypeDeclaration typeDecl : entry.getValue().getPackage().getTypeDeclarations().values()) {
                if (typeDecl.getTypeClass() != null && rulePkg.getTypeDeclaration(typeDecl.getTypeClass()) == null) {
                    rulePkg.addTypeDeclaration(typeDecl);
                }
            }
        }
    }

    private KnowledgeBuilderConfigurationImpl newBuilderConfiguration() {
        KnowledgeBuilderConfigurationImpl conf = new KnowledgeBuilderConfigurationImpl(getClass().getClassLoader());
        DsoeDialect.Configuration dialectConf = new DsoeDialect.Configuration(actionExecutor);
        dialectConf.init(conf);
        conf.addDialect(DsoeDialect.ID, dialectConf);
        conf.setDefaultDialect(DsoeDialect.ID);
        return conf;
    }

    private static PackageDescr parseDrl(String pkgName, byte[] content, List<String> errors) {
        return parseDrl(pkgName, new String(content, StandardCharsets.UTF_8), errors);
    }

    private static PackageDescr parseDrl(String pkgName, Resource resource, List<String> errors) {
        try (Reader reader = new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[4096];
            int len;
            while ((len = reader.read(buf)) > 0) {
                text.append(buf, 0, len);
            }
            return parseDrl(pkgName, text.toString(), errors);
        } catch (IOException e) {
            errors.add(e.getMessage());
            return null;
        }
    }

    /**
     * Parses DRL text and moves it, with its rules, into the Drools package pkgName.
     */
    private static PackageDescr parseDrl(String pkgName, String text, List<String> errors) {
        DrlParser parser = new DrlParser(LanguageLevelOption.DRL6);
        PackageDescr descr;
        try {
            descr = parser.parse(false, text);
        } catch (DroolsParserException e) {
            errors.add(e.getMessage());
            return null;
        }
        if (parser.hasErrors() || descr == null) {
            for (DroolsError error : parser.getErrors()) {
                errors.add(error.toString());
            }
            if (errors.isEmpty()) {
                errors.add(String.format(Locale.ENGLISH, "DRL of %s can not be parsed.", pkgName));
            }
            return null;
        }
        // The text is kept as the rules' resource, from which the rule condition is read back.
        Resource source = ResourceFactory.newByteArrayResource(text.getBytes(StandardCharsets.UTF_8));
        descr.setName(pkgName);
        descr.setResource(source);
        descr.getRules().forEach(rule -> {
            rule.setNamespace(pkgName);
            rule.setResource(source);
        });
        return descr;
    }

    private static FactType findFactType(InternalKnowledgeBase kbase, String typeName) {
        for (KiePackage pkg : kbase.getKiePackages()) {
            for (FactType factType : pkg.getFactTypes()) {
                if (typeName.equals(factType.getName()) || typeName.equals(factType.getSimpleName())) {
                    return factType;
                }
            }
        }
        return null;
    }

    private String ownerOf(Object fact) {
        if (fact instanceof DsoeFactImpl) {
            InternalKnowledgePackage pkg = ((DsoeFactImpl) fact).getFactTemplate().getPackage();
            return pkg == null ? null : pkg.getName();
        }
        return factOwners.get(fact.getClass());
    }

    private void dropFactOwners(String pkgName) {
        factOwners.values().removeIf(pkgName::equals);
    }

    private void restoreActionDefs(String pkgName, AlivePackage old) {
        ExKnowledgeBase.getInstance().remove(pkgName);
        if (old != null) {
            registerActionDefs(pkgName, old.source.getRuleActionMap());
        }
    }

    /**
     * A registered package: the sources it was built from and the built knowledge base.
     */
    private static final class AlivePackage {
        private final RulePackage source;

        private final InternalKnowledgeBase kbase;

        private AlivePackage(RulePackage source, InternalKnowledgeBase kbase) {
            this.source = source;
            this.kbase = kbase;
        }
    }
}

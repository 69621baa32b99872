/*
 * Builds Drools rule packages from catalog folder files plus rules stored in the database,
 * registers them in the engine, keeps each package current and fires events against it.
 * processEvent calls loadLatestRulePackage first. Under a per-package lock, that method registers
 * the newest catalog version, replaces an older registered version, or applies only the database
 * rules newer than the time recorded in RuleSync. RuleSync's per-package time is shared state:
 * registration sets it, unregistration removes it, and database queries start from it. Rule
 * validation registers a throwaway copy of the package under a timestamp-prefixed name, checks the
 * rule against it, and unregisters it in a finally block.
 */
package com.huawei.dsoe.eca.handle.processor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.ClosedLoopRuleDao;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;
import com.huawei.dsoe.eca.handle.exception.RulePackageException;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.eca.utils.RuleSync;
import com.huawei.dsoe.loader.IESCatalogClient;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.ruleengine.drools.DsoeDroolsApi;
import com.huawei.dsoe.ruleengine.drools.declare.constant.RulePackage;
import com.huawei.dsoe.ruleengine.rule.ActionExecutor;
import com.huawei.dsoe.ruleengine.rule.ExKnowledgeBase;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.json.YamlUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.drools.compiler.lang.descr.RuleDescr;
import org.drools.core.definitions.rule.impl.RuleImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述：
 *  规则引擎代理实现类。
 */
@Service
public class RuleEngineProxyImpl implements RuleEngineProxy {

    private static final Logger LOGGER = LoggerFactory.getLogger(RuleEngineProxyImpl.class);

    /**
     * The engine and catalog client are created here rather than injected; the engine is unusable
     * until initRuleEngine has run.
     */
    private final DsoeDroolsApi droolsApi = new DsoeDroolsApi();

    private final IESCatalogClient catalogClient = new IESCatalogClient();

    @Autowired
    private ActionExecutor actionExecutor;

    @Autowired
    private ClosedLoopRuleDao closedLoopRuleDao;

    /**
     * Runs once Spring has injected the dependencies, so the engine is given the autowired action
     * executor before any package is registered.
     */
    @PostConstruct
    public void initRuleEngine() {
        droolsApi.init(this.actionExecutor);
    }

    /**
     * 功能描述：
     *  注册包名和版本对应的包内所有规则
     *
     * @param pkgNamePlusVer 包名+版本
     *
     * @throws ServiceException 异常
     */
    @Override
    public void registerRule(String pkgNamePlusVer) throws ServiceException {
        // A blank name is only logged; callers get no exception.
        if (StringUtils.isEmpty(pkgNamePlusVer)) {
            LOGGER.warn("<ECA> Register rules ignore, package name is empty.");
            return;
        }

        // The loaded package holds catalog files and database rules, and its dbRuleTime is already
        // set when it reaches registration.
        RulePackage ecaRulePkg = loadEcaRulePkg(pkgNamePlusVer);
        registerOnePackage(ecaRulePkg);
    }

    /**
     * Invalid packages return quietly, while an engine rejection throws RulePackageException. On
     * success, the package's database time is stored under its unversioned name, and freshDBRule
     * later reads from that point.
     */
    private void registerOnePackage(RulePackage rulePkg) throws ServiceException {
        if (isEcaPkgInvalid(rulePkg)) {
            return;
        }
        String packageName = rulePkg.getPackageName();
        LOGGER.warn("<ECA>Start parse one package {}.", packageName);

        // 注册规则
        if (!droolsApi.addRulePackage(rulePkg)) {
            throw new RulePackageException(packageName);
        }

        // 注册成功时保存规则包的规则最新同步时间
        RuleSync.setLatestTime(PkgNameVer.separateType(packageName), rulePkg.getDbRuleTime());
    }

    /**
     * A package with action or model files but no drl rules still counts as invalid.
     */
    private boolean isEcaPkgInvalid(RulePackage rulePkg) {
        if (rulePkg == null) {
            return true;
        }

        String packageName = rulePkg.getPackageName();
        if (StringUtils.isEmpty(packageName)) {
            LOGGER.error("RegisterRule failed, package name is empty!");
            return true;
        }

        if (MapUtils.isEmpty(rulePkg.getDrlRuleMap())) {
            LOGGER.error("RegisterRule {} failed, drl rule is empty!", packageName);
            return true;
        }
        return false;
    }

    /**
     * 功能描述：
     *  根据规则引擎包名+版本判断是否需要进行规则初始化、更新
     * 1、规则包尚未注册则直接注册
     * 2、规则包已注册则判断最新版本是否与当前版本一致，不一致即进行更新
     *
     * @param pkgNamePlusVer 规则引擎包名+版本
     *
     * @throws ServiceException 异常
     */
    @Override
    public void loadLatestRulePackage(String pkgNamePlusVer) throws ServiceException {
        if (StringUtils.isEmpty(pkgNamePlusVer)) {
            LOGGER.warn("CheckPkgVerAndLoadLatest, parameter is empty!");
            return;
        }

        // The lock is keyed on the unversioned name, so work on any version of one package is
        // serialised. It is taken before the try, so unlock only runs after a successful lock.
        Lock rulePackageLock = RuleSync.getRulePackageLock(PkgNameVer.separateType(pkgNamePlusVer));
        rulePackageLock.lock();
        try {
            // 获取规则包名
            String name = PkgNameVer.separateType(pkgNamePlusVer);
            // 获取最新版本，后续处理基于最新版本
            String pkgPlusMaxVer = getPkgPlusMaxVer(name, false);
            // With no catalog version, the already registered package is left untouched.
            if (StringUtils.isEmpty(pkgPlusMaxVer)) {
                LOGGER.warn("Can not find max version by package name:{}.", pkgNamePlusVer);
                return;
            }
            // 在规则引擎中查询是否已注册包
            String alivePkgName = droolsApi.findAlivePkgName(name);

            // 如果包未注册则直接进行注册
            if (StringUtils.isEmpty(alivePkgName)) {
                // registerRule takes no lock itself; here it runs while this package's lock is
                // held.
                registerRule(pkgPlusMaxVer);
                return;
            }

            // 如果包已注册则判断最新版本是否与当前版本一致，不一致则需要进行更新
            if (pkgPlusMaxVer.equalsIgnoreCase(alivePkgName)) {
                // 版本未变，按数据库最新同步时间更新本地规则引擎中对应包的动态规则
                freshDBRule(pkgPlusMaxVer);
            } else {
                // 版本变化则执行卸载-重新加载
                // 卸载已注册版本
                unRegisterRule(alivePkgName);
                // 注册新版本
                registerRule(pkgPlusMaxVer);
            }
        } finally {
            rulePackageLock.unlock();
        }
    }

    /**
     * Does nothing when the database's latest time equals the recorded one. Otherwise it loads the
     * rules between those two times and pushes them to the engine. Unlike loadDBRule, the content
     * keeps its '#' lines and the keys are the plain rule names. The recorded time only advances
     * after freshPkgRule returns, so a failure there is retried on the next event.
     */
    private void freshDBRule(String pkgNamePlusVer) throws ServiceException {
        String pkgName = PkgNameVer.separateType(pkgNamePlusVer);
        Long latestTime = closedLoopRuleDao.queryLatestTime(pkgName);

        // 未进行更新
        if (RuleSync.getLatestTime(pkgName).equals(latestTime)) {
            return;
        }

        // 更新则查找更新点之后的所有动态规则
        List<ClosedLoopRulePo> rulePos = closedLoopRuleDao.queryByPkgAndLeTime(pkgName,
                RuleSync.getLatestTime(pkgName), latestTime);
        // If two rows share a rule name, the later row in the list replaces the earlier one.
        Map<String, byte[]> ruleBytes = new HashMap<>(rulePos.size());
        rulePos.forEach(rulePo -> ruleBytes.put(rulePo.getRuleName(), rulePo.getContent().getBytes(StandardCharsets.UTF_8)));
        // 更新规则引擎
        droolsApi.freshPkgRule(pkgNamePlusVer, ruleBytes);
        RuleSync.setLatestTime(pkgName, latestTime);
    }

    /**
     * The package is removed from both the knowledge base singleton and the engine, and its sync
     * time is dropped, so the next registration reads database rules from whatever RuleSync then
     * reports.
     */
    private void unRegisterRule(String pkgNamePlusVer) {
        // 从规则引擎中移除包
        ExKnowledgeBase.getInstance().remove(pkgNamePlusVer);
        droolsApi.remove(pkgNamePlusVer);
        RuleSync.removeLatestTime(PkgNameVer.separateType(pkgNamePlusVer));
    }

    /**
     * 功能描述：
     * 根据带有版本号的包名，加载ecaRulePkg里面的所有规则。
     *
     * @param packageNameWithVer 规则引擎包名+版本
     *
     * @return RulePackage
     * @throws ServiceException 异常
     */
    @Override
    public RulePackage loadEcaRulePkg(String packageNameWithVer) throws ServiceException {
        // Merges the files of every PackageFileType folder into one map, classifies them, then
        // adds the database rules.
        LOGGER.warn("<ECA> start to load rules in {}.", packageNameWithVer);
        Map<String, byte[]> contents = new HashMap<>();

        // 根据文件类型遍历不同目录下的模板
        for (PackageFileType fileType : PackageFileType.values()) {
            String dir = fileType.getFolder();
            Map<String, byte[]> files = IESCatalogLoaderUnite.getInstance().getFolderContents(packageNameWithVer, dir, true);
            if (MapUtils.isNotEmpty(files)) {
                // A file key present in two folders keeps the content from the folder visited
                // last.
                contents.putAll(files);
            }
        }

        RulePackage ecaRulePkg = filterRuleContent(packageNameWithVer, contents);
        // 加载数据库规则
        loadDBRule(packageNameWithVer, ecaRulePkg);
        return ecaRulePkg;
    }

    /**
     * Stores the database's latest time on the package so registerOnePackage can record it once
     * the engine accepts the package.
     */
    private void loadDBRule(String packageNameWithVer, RulePackage rulePackage) throws ServiceException {
        String separateType = PkgNameVer.separateType(packageNameWithVer);
        Long latestTime = closedLoopRuleDao.queryLatestTime(separateType);

        rulePackage.setDbRuleTime(latestTime);

        List<ClosedLoopRulePo> closedLoopRulePos = closedLoopRuleDao.queryByPkgAndLeTime(separateType,
                RuleSync.getLatestTime(separateType), latestTime);

        closedLoopRulePos.forEach(rulePo -> {
            // The millisecond prefix keeps a database rule from overwriting a catalog drl with the
            // same name, for example 123 plus "ruleA" gives "123ruleA". Two equal names in the
            // same millisecond would still collide.
            String uniqueRuleName = System.currentTimeMillis() + rulePo.getRuleName();
            LOGGER.warn("db rule:{} alias name is {}", rulePo.getRuleName(), uniqueRuleName);

            byte[] contentInDBRule = delCommentInDrl(rulePo.getRuleName(), rulePo.getContent().getBytes(StandardCharsets.UTF_8));
            rulePackage.getDrlRuleMap().put(uniqueRuleName, contentInDBRule);
        });
    }

    /**
     * 事件处理入口
     *
     * @param event 入参事件
     * @throws ServiceException 异常
     */
    @Override
    public void processEvent(Event event) throws ServiceException {
        // A null event is logged and dropped without an exception.
        if (event == null) {
            LOGGER.error("RuleEngineProxyImpl:processEvent failed, event is null!");
            return;
        }

        // The package is brought up to date before the fact is built, so the fact type comes from
        // the version that will fire. A null fact fires nothing.
        loadLatestRulePackage(event.getPkgName());
        Object fact = getModelFact(event.getPkgName(), event.getTypeName(), event.getProperties());
        if (fact != null) {
            droolsApi.fire(event.getMatchRuleMaxNum(), fact);
        }
    }


    /**
     * 构造模板实例
     *
     * @param pkgName 规则引擎包名
     * @param typename 模型类型
     * @param properties 实例属性
     * @return 实例对象
     */
    @Override
    public Object getModelFact(String pkgName, String typename, Map<String, Object> properties) {
        return droolsApi.newFactInstance(pkgName, typename, properties);
    }

    /**
     * 功能描述：
     * 批量获取查询包+最新版本
     *
     * @param packages    规则引擎包名
     * @param searchCache 是否从缓存中查询
     * @return 包+最新版本列表
     */
    @Override
    public List<String> getPkgPlusMaxVerList(List<String> packages, boolean searchCache) {
        // Null or empty input yields an empty immutable list.
        if (CollectionUtils.isEmpty(packages)) {
            return Collections.emptyList();
        }

        LOGGER.info("GetPkgPlusMaxVerList, packages:{}, searchCache:{}.", packages, searchCache);
        // Versions are stripped and duplicates and blanks removed, so two versions of one package
        // are looked up only once.
        Set<String> distinctShortPkg = packages.stream().map(PkgNameVer::separateType)
                .filter(StringUtils::isNotEmpty).collect(Collectors.toSet());

        // Packages with no resolvable version are dropped, and the order follows the set, not the
        // input.
        List<String> maxPKGs = distinctShortPkg.stream().map(pkg -> getPkgPlusMaxVer(pkg, searchCache))
                .filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
        LOGGER.info("GetPkgPlusMaxVerList, max version packages:{}, searchCache:{}.", maxPKGs, searchCache);
        return maxPKGs;
    }

    /**
     * 功能描述：
     * 获取查询包+最新版本。
     *
     * @param shortName   包短名称，带命名空间但不带版本号
     * @param searchCache 是否从缓存中查询
     * @return 包名+版本
     */
    @Override
    public String getPkgPlusMaxVer(String shortName, boolean searchCache) {
        // With searchCache set, the registered version wins even if the catalog holds a newer one.
        // Otherwise the catalog is asked, and "alarm" with version "2.1" gives "alarm-2.1". Both
        // exception types are logged and turned into null, so callers treat a failure like a
        // missing version.
        try {
            // 从缓存中获取
            if (searchCache) {
                String alivePkgName = droolsApi.findAlivePkgName(shortName);
                LOGGER.warn("Get package max version by {}.", alivePkgName);
                if (StringUtils.isNotEmpty(alivePkgName)) {
                    return alivePkgName;
                }
            }

            String maxVersion = catalogClient.getLatestVersion(shortName, false);
            if (StringUtils.isEmpty(maxVersion)) {
                LOGGER.info("Can't get max version by package name:{}.", shortName);
                return null;
            }
            return shortName + "-" + maxVersion;
        } catch (ServiceException e) {
            String msg = shortName + " get max version exception.";
            LOGGER.error(msg, e);
        } catch (IOException e) {
            LOGGER.error("{} get max version exception.", shortName);
            LOGGER.error(ExceptionUtil.getCallStack(e));
        }
        return null;
    }

    @Override
    public boolean validateClosedLoopRule(ClosedLoopRulePo dynamicRule) throws ServiceException {
        // The copy is built before the try, so if building throws there is nothing registered to
        // remove.
        RulePackage rulePkgDuplicate = buildRulePackageDuplicate(dynamicRule.getServiceType());
        try {
            // 1, register the duplicate rule package
            registerOnePackage(rulePkgDuplicate);

            // 2, validate parameter 'dynamicRule.getContent' by 'Drools' API
            byte[] contentInDynamicRule = delCommentInDrl(rulePkgDuplicate.getPackageName(), dynamicRule.getContent().getBytes(StandardCharsets.UTF_8));

            // A null description means Drools rejected the rule text.
            RuleDescr ruleDescription = droolsApi.validateDynamicRule(rulePkgDuplicate.getPackageName(), contentInDynamicRule);
            if (!Objects.nonNull(ruleDescription)) {
                return false;
            }

            // 3, the name of the validated rule is gained, and returned to the caller
            dynamicRule.setRuleName(ruleDescription.getName());
            // The rule name found by Drools has been written into the caller's object, which is
            // how the caller learns it.
            return true;
        } finally {
            // 4, unregister the duplicate rule package ( step 1 ),
            //    and delete time information of the rulePos ( step 2, generated duplicated rule information )
            unRegisterRule(rulePkgDuplicate.getPackageName());
        }
    }

    /**
     * Throws ServiceException with an error code when the service type has no catalog version. The
     * copy's name, for example 123 plus "alarm-2.1", differs from the live package, so registering
     * it does not replace the live one.
     */
    private RulePackage buildRulePackageDuplicate(String rulePkgName) throws ServiceException {
        // 1、query the RulePackage according to parameter 'dynamicRule.getServiceType'
        String pkgPlusMaxVer = getPkgPlusMaxVer(rulePkgName, false);
        if (StringUtils.isEmpty(pkgPlusMaxVer)) {
            throw new ServiceException("closedloop.eca.rule_service_type.error", rulePkgName);
        }
        String duplicateName = System.currentTimeMillis() + pkgPlusMaxVer;
        LOGGER.warn("create a duplicate rule package:{} of rule package:{}", duplicateName, rulePkgName);

        // The copy is loaded from the catalog and the database exactly like a real registration,
        // then renamed.
        RulePackage rulePkgDuplicate = loadEcaRulePkg(pkgPlusMaxVer);
        rulePkgDuplicate.setPackageName(duplicateName);

        return rulePkgDuplicate;
    }

    @Override
    public String getRuleCondition(String pkg, String ruleName) {
        // 1. query rule by pkg and ruleName , rule has when's body.
        RuleImpl rule = getRule(pkg, ruleName);
        // Returns null for a missing rule and also when the rule text cannot be split at 'when'
        // and 'then'.
        if (Objects.isNull(rule)) {
            return null;
        }

        return parseConditionCharSequence(rule);
    }

    @Override
    public RuleImpl getRule(String pkg, String ruleName) {
        // Blank arguments are not passed to the engine.
        if (StringUtils.isEmpty(pkg) || StringUtils.isEmpty(ruleName)) {
            LOGGER.warn("Can't find rule:{} in package:{}!", ruleName, pkg);
            return null;
        }
        RuleImpl rule = droolsApi.getRule(pkg, ruleName);

        if (Objects.isNull(rule)) {
            LOGGER.error("Can't find rule:{} in package:{}!", ruleName, pkg);
        }

        return rule;
    }

    /**
     * Reads the rule's source text and trims each line. It finds the first line that is exactly
     * "when" and the first that is exactly "then", and returns the lines between them joined by
     * the system separator. For example, "rule X", "when", "$e: Event()", "then" gives "$e:
     * Event()". A line such as "when $e: Event()" does not count as the keyword.
     */
    private String parseConditionCharSequence(RuleImpl rule) {
        try (BufferedReader reader = new BufferedReader(rule.getResource().getReader())) {
            List<String> trimLines = reader.lines().map(StringUtils::trim).filter(Objects::nonNull).collect(Collectors.toList());
            int when = trimLines.indexOf("when");
            int then = trimLines.indexOf("then");
            // Fails when either keyword is missing or "then" comes first.
            if (when < 0 || then < 0 || when > then) {
                LOGGER.error("Parse condition charSequence in rule:{} error, because not exist 'when' or 'then' key.", rule.getName());
                return null;
            }

            List<String> lhs = trimLines.subList(when + 1, then);
            return String.join(System.lineSeparator(), lhs);
        } catch (IOException e) {
            LOGGER.error("Parse condition charSequence in rule:{} exception:{}.", rule.getName(), e.getMessage());
            return null;
        }
    }

    /**
     * 功能描述:
     * 过滤文件内容，按类型取出规则、动作和模型定义
     *
     * @param packageName    包名
     * @param folderContents 文件夹中内容
     * @return 规则包
     */
    private RulePackage filterRuleContent(String packageName, Map<String, byte[]> folderContents) {
        // An empty map gives a package holding only its name, and loadDBRule may still add rules
        // to it.
        RulePackage rulePkg = new RulePackage(packageName);
        if (MapUtils.isEmpty(folderContents)) {
            return rulePkg;
        }

        folderContents.forEach((name, fileByte) -> {
            byte[] newContent;
            // Names are NFKC-normalised and stored in that form, so names differing only in
            // compatibility characters share one key and the last one wins.
            String fileName = Normalizer.normalize(name, Normalizer.Form.NFKC);
            PackageFileType fileType = parseTemplateType(fileName, fileByte);
            // Unreadable, empty or unrecognised files are left out of the package.
            if (fileType == null) {
                return;
            }

            switch (fileType) {
                case RULES:
                    LOGGER.warn("<ECA> found eca rule, {}:{}", packageName, fileName);
                    // Only drl content has '#' comment lines stripped; yaml definitions are stored
                    // as-is.
                    newContent = delCommentInDrl(fileName, fileByte);
                    rulePkg.getDrlRuleMap().put(fileName, newContent);
                    break;
                case ACTION:
                    LOGGER.warn("<ECA> found eca action def, {}:{}", packageName, fileName);
                    rulePkg.getRuleActionMap().put(fileName, fileByte);
                    break;
                case MODEL:
                    LOGGER.warn("<ECA> found eca model def, {}:{}", packageName, fileName);
                    rulePkg.getEventModelMap().put(fileName, fileByte);
                    break;
                default:
                    LOGGER.info("<ECA> not rule file, {}:{}", packageName, fileName);
                    break;
            }
        });

        return rulePkg;
    }

    /**
     * 功能描述：
     * 识别给的的文件类型。
     * 识别规则：
     * 1、如果后缀名为.drl则认为是规则定义文件将其识别为规则类型；
     * 2、如果后缀名为.yaml则判断文件中的定义，作为模型或者动作类型。
     *
     * @param fileName 文件名
     * @param content  文件内容
     * @return PackageFileType
     */
    private PackageFileType parseTemplateType(String fileName, byte[] content) {
        // Empty names or content return null, so the caller skips the file.
        if (StringUtils.isEmpty(fileName) || ArrayUtils.isEmpty(content)) {
            LOGGER.warn("<ECA> Parse file type, {} is empty.", fileName);
            return null;
        }

        // The suffix test is case-sensitive, so ".DRL" or ".yml" files are not recognised.
        if (StringUtils.endsWith(fileName, ".drl")) {
            return PackageFileType.RULES;
        } else if (StringUtils.endsWith(fileName, ".yaml")) {
            return parseYamlType(content);
        } else {
            LOGGER.warn("<ECA> Parse file:{} type, neither drl nor yaml.", fileName);
            return null;
        }
    }

    private PackageFileType parseYamlType(byte[] content) {
        try {
            // "actions" is checked before "node_types", so a yaml file with both keys counts as an
            // action definition.
            Map<String, Object> map = YamlUtil.mapFromString(new String(content, StandardCharsets.UTF_8));

            if (MapUtils.isEmpty(map)) {
                return null;
            } else if (map.containsKey("actions")) {
                return PackageFileType.ACTION;
            } else if (map.containsKey("node_types")) {
                return PackageFileType.MODEL;
            }

            return null;
        } catch (IOException e) {
            LOGGER.warn("<ECA> parse content failed");
            return null;
        }
    }

    /**
     * Drops every line whose first non-space character is '#', then rejoins the rest with the
     * system line separator. Mixed line endings therefore become uniform and the trailing newline
     * is lost. For example, "rule A", "  # note", "when" becomes "rule A" and "when" on two lines.
     * Null input gives an empty array, and a read failure returns the original bytes.
     */
    private byte[] delCommentInDrl(String fileName, byte[] fileByte) {
        if (fileByte == null) {
            return new byte[0];
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(fileByte),
                StandardCharsets.UTF_8))) {
            String noCommentStr = reader.lines().filter(line -> !line.matches("^\\s*#.*"))
                    .collect(Collectors.joining(System.lineSeparator()));
            return noCommentStr.getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("<ECA> The line separator in {} is inconsistent with the environment.", fileName);
            return fileByte;
        }
    }
}

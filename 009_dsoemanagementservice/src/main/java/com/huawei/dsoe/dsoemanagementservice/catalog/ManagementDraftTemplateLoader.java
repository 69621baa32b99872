/*
 * Once the root Spring context starts, loads every service package from the catalog in the
 * background and registers what each one provides. loadAllPackagesUntilSuccess retries the catalog
 * listing, then processSrvPackages loads each package's meta model. A package is loaded in full
 * when its tripYVersion result matches that of the locally current version for its type; otherwise
 * it is loaded with script errors ignored. Full loads also register sensitive names and feed both
 * RESTCONF registers. The same package names are finally passed to rulePackageLoader, and a
 * failing package is logged and skipped so the rest still load.
 */
package com.huawei.dsoe.dsoemanagementservice.catalog;

import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.loader.IESCatalogClient;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.log4j.SensitiveNamesRegister;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.metamodel.SensitiveInfo;
import com.huawei.dsoe.sensor.rulepackage.RulePackageLoader;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

/**
 * 草稿模板加载器
 */
@Service
@Lazy(value = false)
public class ManagementDraftTemplateLoader implements ApplicationListener<ContextRefreshedEvent> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ManagementDraftTemplateLoader.class);
    
    /**
     * Pause in seconds between catalog listing attempts, passed in by onApplicationEvent.
     */
    private static final int HALF_MINUTE_SEC = 30;
    
    private static final int MAX_RETRY_COUNT = 20;
    
    private static final int MAX_PACKAGE_COUNT = 30;

    
    @Resource
    private RulePackageLoader rulePackageLoader;

    /**
     * 事件监听
     *@param contextRefreshedEvent 入参
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // Only the root context, which has no parent, triggers loading, so refreshes of child
        // contexts do not start the work again.
        if (contextRefreshedEvent.getApplicationContext().getParent() == null) {
            LOGGER.warn("DraftTemplateLoader:Spring init ......");
            // Runs on the shared executor, so the listener returns at once and the context refresh
            // is not held up by retries and sleeps.
            AsyncTaskThreadUtils.getExecutorService().execute(() -> loadAllPackagesUntilSuccess(HALF_MINUTE_SEC));
        }
    }

    /**
     * 重试获取服务包列表直到成功，再加载全部服务包
     *@param time 重试间隔秒数
     */
    void loadAllPackagesUntilSuccess(int time) {
        // key为servicePkgDefId，value为serviceType-serviceVersion
        Map<String, String> defId2PackageName = new HashMap<>();
        // The map starts empty, so if every attempt fails, the loaders below run with no packages.
        IESCatalogClient catalogClient = new IESCatalogClient();
        
        // Makes at most 20 attempts with a pause of `time` seconds after each failure or empty
        // result, which is up to 600 s at 30 s. An interrupted sleep is logged and loading
        // stops without processing any package. After the last attempt, loading goes on with the last map
        // obtained, which may be empty.
        for (int i = 0; i < MAX_RETRY_COUNT; i++) {
            LOGGER.warn("DraftTemplateLoader, try to load service packages {} times.", i);
            try {
                defId2PackageName = catalogClient.listAllPackages(MAX_PACKAGE_COUNT);
                if (MapUtils.isNotEmpty(defId2PackageName)) {
                    break;
                }
            } catch (Exception e) {
                LOGGER.error("get all packages from catalog failed. ", e);
            }
            
            try {
                TimeUnit.SECONDS.sleep(time);
            } catch (InterruptedException e1) {
                LOGGER.error("DraftTemplateLoader interrupted exception.", e1);
                // Restores the interrupt flag that sleep cleared before the load is abandoned, so
                // code running on the executor thread can still see the interruption.
                Thread.currentThread().interrupt();
                return;
            }
        }
        
        // Rule packages are loaded after all service packages, from the same serviceType-version
        // names, including packages whose load failed.
        processSrvPackages(defId2PackageName);
        rulePackageLoader.load(new ArrayList<>(defId2PackageName.values()));
    }


    /**
     * 处理服务包
     */
    private void processSrvPackages(Map<String, String> defId2PackageName) {
        for (Map.Entry<String, String> entry : defId2PackageName.entrySet()) {
            long loaderTime = System.currentTimeMillis();
            
            String packageName = entry.getValue();
            String defId = entry.getKey();
        
            // Splits at the first hyphen, so names are expected in serviceType-version form; for
            // example, vpn-1.2.0 gives the type vpn and the version 1.2.0.
            int firstIndexSplit = StringUtils.indexOf(packageName, "-");
            String serviceType = packageName.substring(0, firstIndexSplit);
            String serviceTypeVersion = packageName.substring(firstIndexSplit + 1);
            
            // Y版本与当前版本一致的服务包才完整加载
            String targetVersion = LocalServicePackageAdapter.getCurrVersionByServiceType(serviceType);    
            
            // When the service type has no locally current version, the flag stays false and the
            // package is loaded in full mode.
            boolean isDifferentYVersion = false;
            if (StringUtils.isNotEmpty(targetVersion)) {
                String yTargetVersion = UpgradeVersionDecider.tripYVersion(targetVersion);
                String yServiceTypeVersion = UpgradeVersionDecider.tripYVersion(serviceTypeVersion);
                isDifferentYVersion = !StringUtils.equals(yTargetVersion, yServiceTypeVersion);
            }

            try {
                
                if (!isDifferentYVersion) {
                    // Full mode builds the model loader for this catalog definition id; the
                    // sensitive-name and RESTCONF registrations that follow happen only in this
                    // branch.
                    MetaModelLoader modelLoader = IESCatalogLoaderUnite.getInstance()
                        .createModelLoader(packageName, defId);
                    LOGGER.warn("Load package {} success in fullmode.", packageName);

                    SensitiveInfo seInfo = modelLoader.getSensitiveInfo(packageName);
                    // Packages without sensitive information add nothing to
                    // SensitiveNamesRegister.
                    if (seInfo != null && seInfo.getSensitiveInfo() != null) {
                        SensitiveNamesRegister.addSensitiveNames(seInfo.getSensitiveInfo());
                    }
                    
                    DataPrefixRegister.getInstance().loadRestConfMaping(packageName);
                    
                    RcDataOverwriteRegister.getInstance().loadRestConfMaping(packageName);
                } else {
                    // Y版本不一致的服务包，忽略脚本错误加载
                    IESCatalogLoaderUnite.getInstance()
                        .getOrCreateModelLoader(packageName, ModelLoaderOption.IGNORE_ERROR_IN_SCRIPT);
                    LOGGER.warn("Load package {} success in IGNORE_ERROR_IN_SCRIPT mode.", packageName);
                }
            } catch (MetaModelParseException e) {
                LOGGER.error("load service package {} failed : {}", packageName, JsonUtil.toJson(e.getErrors()));
            } catch (Throwable t) {
                LOGGER.error("load service package {} failed", packageName, t);
            }
            
            // Time is measured per package and logged whether the load succeeded or failed.
            long costTime = System.currentTimeMillis() - loaderTime;
            LOGGER.warn("DraftTemplateLoader load package {} cost {} ms", packageName, costTime);
        }
    }
}

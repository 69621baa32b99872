/*
 * Singleton model loader that, for packages named "shortName-version", makes every version sharing
 * a short name resolve to the loader of the highest z version reported by IESCatalogClient.
 * getOrCreateModelLoader loads that highest version through the base class, repoints cached
 * lower-z entries in both packageNameToLoader and fileLoaderUnite to it, and registers the
 * requested name as an alias. createModelLoader first reuses an already-cached higher-z package
 * before loading one by serviceDefId. Names without a version separator fall back to the base
 * behaviour.
 */
package com.huawei.dsoe.loader;

import com.huawei.dsoe.drafting.DraftingToscaParserContext;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoaderUnite;
import com.huawei.dsoe.tosca.ToscaParserBuilder;
import com.huawei.dsoe.upgrade.VerInfo;
import com.huawei.dsoe.workflowdrafting.WorkflowToscaParserBuilder;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public final class IESCatalogLoaderUnite extends CsarModelLoaderUnite {
    private IESCatalogLoaderUnite(PackageFileLoaderUnite fileLoaderUnite,
                                  ToscaParserBuilder forDrafting,
                                  ToscaParserBuilder forWorkflow) {
        super(fileLoaderUnite, forDrafting, forWorkflow);
    }

    // IoDH, Initialization-on-demand holder, JVM will load LazyHolder only when getInstance() method is called.
    private static class LazyHolder {
        /**
         * This same IESFileLoaderUnite is handed to the super constructor, so fileLoaderUnite in
         * this class refers to it.
         */
        private static final IESFileLoaderUnite FILE_LOADER =
                new IESFileLoaderUnite();
        private static final IESCatalogLoaderUnite INSTANCE =
                new IESCatalogLoaderUnite(FILE_LOADER, DraftingToscaParserContext.create(), WorkflowToscaParserBuilder.create());
    }

    public static IESCatalogLoaderUnite getInstance() {
        return IESCatalogLoaderUnite.LazyHolder.INSTANCE;
    }

    /**
     * upgrade to max z version
     */
    @Override
    public MetaModelLoader getOrCreateModelLoader(String packageName, ModelLoaderOption... options)
            throws MetaModelParseException {
        // packageName is shortName-version
        MetaModelLoader subLoader = packageNameToLoader.get(packageName);
        // A cache hit returns at once without asking the catalog, so an alias stored earlier keeps
        // resolving to the loader it was mapped to.
        if (subLoader != null) {
            return subLoader;
        }

        int splitLastIndex = IESCatalogClient.separateVersion(packageName);
        // Without a version part there is nothing to upgrade, so the base loader handles the name
        // as given.
        if (splitLastIndex < 0) {
            return super.getOrCreateModelLoader(packageName, options);
        }

        String shortName = packageName.substring(0, splitLastIndex);
        String version = packageName.substring(splitLastIndex + 1);

        // get max z version
        String maxZVer = IESCatalogClient.getMaxZVer(shortName, version);
        // For short name "xyz" and maximum z version "1.0.3" this builds "xyz-1.0.3", the key
        // under which the base class caches the loader.
        String maxZNameVer = String.format(Locale.ENGLISH, "%s-%s", shortName, maxZVer);
        MetaModelLoader maxZModel = super.getOrCreateModelLoader(maxZNameVer, options);
        PackageFileLoader maxZFile = fileLoaderUnite.getFileLoader(maxZNameVer);

        // Both maps are updated so that model lookups and file lookups for lower z versions of
        // this short name agree on the same package.
        upgradeModeLoaderZVer(shortName, maxZVer, maxZModel);
        upgradeFileLoaderZVer(shortName, maxZVer, maxZFile);
        // When the requested version already is the maximum, the base call stored it under its own
        // name; otherwise the requested name is added as an alias to the maximum loaders.
        if (!version.equals(maxZVer)) {
            fileLoaderUnite.addFileLoader(packageName, maxZFile);
            packageNameToLoader.put(packageName, maxZModel);
        }

        return maxZModel;
    }

    private void upgradeModeLoaderZVer(String shortName, String maxZVer, MetaModelLoader maxZModel) {
        VerInfo maxZVerInfo = VerInfo.fromString(maxZVer);
        // Values are replaced through the entries, so no keys are added while the map is iterated;
        // the maximum loader itself is skipped by identity.
        for (Map.Entry<String, MetaModelLoader> eachPkg : packageNameToLoader.entrySet()) {
            if (eachPkg.getValue() == maxZModel) {
                continue;
            }
            if (!canUpgradeZVer(eachPkg.getKey(), shortName, maxZVerInfo)) {
                continue;
            }
            eachPkg.setValue(maxZModel);
        }
    }

    private void upgradeFileLoaderZVer(String shortName, String maxZVer, PackageFileLoader maxZFile) {
        VerInfo maxZVerInfo = VerInfo.fromString(maxZVer);
        // Only names already registered are rewritten, each to share the single maximum file
        // loader.
        for(String eachPkgName : fileLoaderUnite.getPackageNames()) {
            if (fileLoaderUnite.getFileLoader(eachPkgName) == maxZFile) {
                continue;
            }
            if (!canUpgradeZVer(eachPkgName, shortName, maxZVerInfo)) {
                continue;
            }
            fileLoaderUnite.addFileLoader(eachPkgName, maxZFile);
        }
    }

    /**
     * Requires the name to start with upName and the version separator to sit right after it, so
     * "xyz-1.0" matches short name "xyz" while "xyzabc-1.0" does not; VerInfo then decides whether
     * the lower version may move to upVer.
     */
    private boolean canUpgradeZVer(String lowNameVer, String upName, VerInfo upVer) {
        if (!lowNameVer.startsWith(upName)) {
            return false;
        }

        int splitLastIndex = IESCatalogClient.separateVersion(lowNameVer);
        if (splitLastIndex != upName.length()) {
            return false;
        }

        VerInfo lowVer = VerInfo.fromString(lowNameVer.substring(splitLastIndex + 1));
        return lowVer.canUpgradeZVerTo(upVer);
    }

    /**
     * Mirror of canUpgradeZVer: checks that upNameVer has the same short name and that the given
     * lower version may move up to upNameVer's version.
     */
    private boolean canDowngradeZVer(String upNameVer, String lowName, VerInfo lowVer) {
        if (!upNameVer.startsWith(lowName)) {
            return false;
        }

        int splitLastIndex = IESCatalogClient.separateVersion(upNameVer);
        if (splitLastIndex != lowName.length()) {
            return false;
        }

        VerInfo upVer = VerInfo.fromString(upNameVer.substring(splitLastIndex + 1));
        return lowVer.canUpgradeZVerTo(upVer);
    }

    /**
     * Reuses a cached higher-z package when one exists; otherwise obtains a file loader for the
     * name and catalog id, parses it through implLoadServicePkg and caches the result under the
     * requested name.
     */
    public MetaModelLoader createModelLoader(String packageName, String serviceDefId) throws MetaModelParseException, IOException {
        MetaModelLoader maxZModel = supportUpgradeZVer(packageName);
        if (maxZModel != null) {
            return maxZModel;
        }

        PackageFileLoader fileLoader = fileLoaderUnite.getOrCreateFileLoader(packageName, serviceDefId);
        MetaModelLoader pkg = implLoadServicePkg(fileLoader);
        packageNameToLoader.put(packageName, pkg);
        return pkg;
    }

    /**
     * Returns the first cached package that the requested version can be moved up to, with map
     * iteration order choosing when several match, and records the requested name as an alias in
     * both maps; returns null when nothing matches or the name has no version.
     */
    private MetaModelLoader supportUpgradeZVer(String fromNameVer) {
        int splitLastIndex = IESCatalogClient.separateVersion(fromNameVer);
        if (splitLastIndex < 0) {
            return null;
        }

        MetaModelLoader maxZModel = null;
        PackageFileLoader maxZFile = null;
        String shortName = fromNameVer.substring(0, splitLastIndex);
        VerInfo lowVerInfo = VerInfo.fromString(fromNameVer.substring(splitLastIndex + 1));
        for (Map.Entry<String, MetaModelLoader> eachPkg : packageNameToLoader.entrySet()) {
            if (!canDowngradeZVer(eachPkg.getKey(), shortName, lowVerInfo)) {
                continue;
            }

            maxZModel = eachPkg.getValue();
            maxZFile = fileLoaderUnite.getFileLoader(eachPkg.getKey());
            break;
        }
        if (maxZModel != null) {
            packageNameToLoader.put(fromNameVer, maxZModel);
            fileLoaderUnite.addFileLoader(fromNameVer, maxZFile);
        }
        return maxZModel;
    }
}

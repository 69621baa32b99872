/*
 * Chooses the file loader for a package: the one LocalCatalogFileLoader supplies, a
 * NotFoundFileLoader when the remote catalog is switched off, or else an IESCatalogFileLoader that
 * downloads by defId.
 */
package com.huawei.dsoe.loader;

import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoaderUnite;

public class IESFileLoaderUnite extends PackageFileLoaderUnite {
    protected PackageFileLoader createFileLoader(String packageName, String defId) {
        PackageFileLoader fileLoader = LocalCatalogFileLoader.createFileLoader(packageName, defId);
        if (fileLoader != null){
            return fileLoader;
        }

        if (IESCatalogProxy.isCloseRemoteCatalog()) {
            return new NotFoundFileLoader(packageName);
        }

        return new IESCatalogFileLoader(packageName, defId);
    }
}

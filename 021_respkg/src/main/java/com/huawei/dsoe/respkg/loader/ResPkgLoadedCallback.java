/*
 * Callback receiving a package definition id and the ResourcePkg loaded for it. It has a single
 * method, so a lambda can serve.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.respkg.model.ResourcePkg;

@FunctionalInterface
public interface ResPkgLoadedCallback {
    void apply(String pkgDefId, ResourcePkg resPkg);
}

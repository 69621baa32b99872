/*
 * Used for a package that could not be resolved: loading its files always fails with an
 * IOException naming the package.
 */
package com.huawei.dsoe.loader;

import java.io.IOException;
import java.util.Locale;

public class NotFoundFileLoader extends CachedFileLoader {
    public NotFoundFileLoader(String pkgName) {
        super(pkgName);
    }

    @Override
    public void loadFilesToCache() throws IOException {
        String msg = String.format(Locale.ENGLISH, "Can not find package %s.", packageName);
        throw new IOException(msg);
    }
}

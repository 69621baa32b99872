/*
 * Chooses, per owner class name and key, the type that ExtensionParam converts extension values
 * into.
 */
package com.huawei.dsoe.plugincbb;

public interface IExtensionParamModel {
    boolean isRightModel(String className, String extensionParamName);

    Class<?> getInstanceClass();
}

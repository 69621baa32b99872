/*
 * Shared string keys declared as interface fields, which makes them implicitly public static
 * final.
 */
package com.huawei.dsoe.plugincbb.constants;

public interface TemplateConstant {
    String NAME = "name";

    String ID = "id";

    String VERSION = "version";

    String STATUS = "status";

    String ACTIVE = "active";
}

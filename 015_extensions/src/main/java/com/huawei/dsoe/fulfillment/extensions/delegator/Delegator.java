/*
 * Mutable holder for a delegation target; each delegation subclass fills only the id, the name, or
 * the id plus the action name.
 */
package com.huawei.dsoe.fulfillment.extensions.delegator;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class Delegator {
    private String id;
    private String name;
    private String actionName;

    public Delegator(String id, String name, String actionName) {
        this.id = id;
        this.name = name;
        this.actionName = actionName;
    }
}

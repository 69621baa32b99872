/*
 * Stand-in for the outside framework enum of the same name (written from its callers in this project):
 * the kind of key an encryption uses; SHARE is a key shared by all nodes of the system.
 */
package com.huawei.bsp.encrypt.cbb;

public enum KeyType {
    SHARE
}

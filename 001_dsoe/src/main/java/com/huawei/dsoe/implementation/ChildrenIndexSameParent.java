package com.huawei.dsoe.implementation;

import java.util.HashMap;

/**
 * Children indexes of one parent node, keyed by nickname.
 */
public class ChildrenIndexSameParent extends HashMap<String, ChildrenIndexSameDna> {

    private static final long serialVersionUID = -9132149479365187675L;
}

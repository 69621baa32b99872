package com.huawei.dsoe.implementation;

import java.util.ArrayList;

/**
 * Ordered list of route nodes.
 */
public class PatternRoute extends ArrayList<PatternRouteNode> {

    private static final long serialVersionUID = -5003480934419129388L;
}

/*
 * A String-keyed HashMap that ResourcePkg uses as each of its per-type file caches.
 */
package com.huawei.dsoe.fulfillment.respkg.model;

import java.util.HashMap;

public class ResFileCache<T> extends HashMap<String, T> {
    
    private static final long serialVersionUID = 1815061652236176461L;
    
    
}

/*
 * Runs a depth-first search over function calls and their arguments. visit descends through lists
 * and map values and calls visitFunction on each Function. If that returns false, the function
 * walks its own parameters. A true from anywhere stops the walk and is passed straight up.
 */
package com.huawei.dsoe.function;

import java.util.List;
import java.util.Map;

public abstract class FunctionVisitor {
    public final boolean visit(Object data){
        if (data instanceof Function){
            Function func=(Function)data;
            if(visitFunction(func)){
                return true;
            }
            return func.visitParams(this);
        } else if(data instanceof List){
            for (Object item : (List<?>)data) {
                if(visit(item)){
                    return true;
                }
            }
        } else if (data instanceof Map){
            for (Object item : ((Map<?, ?>)data).values()) {
                if(visit(item)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return true to stop the whole traversal at this function.
     */
    protected abstract boolean visitFunction(Function func);
}

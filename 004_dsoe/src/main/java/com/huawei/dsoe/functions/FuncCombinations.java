/*
 * Overrides the recursive generator of FuncPermutations to produce k-element combinations in their
 * original order instead of arrangements.
 */
package com.huawei.dsoe.functions;

import java.util.ArrayList;
import java.util.List;

/**
 * combination of k item from n items
 */
public class FuncCombinations extends FuncPermutations {
    /** combination of k item from n items */
    public static final String NAME = "combinations";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected List<List<Object>> getPermutation(List<Object> origin, int max, int step, int low) {
        List<List<Object>> ret = new ArrayList<>(origin.size());
        // With max of zero this yields one empty combination.
        if (step >= max) {
            ret.add(new ArrayList<>());
            return ret;
        }
        // The upper bound leaves max - step - 1 items after start; e.g. [a, b, c] with max 2 gives
        // [[a, b], [a, c], [b, c]].
        for (int start = low; start <= origin.size() - max + step; start++) {
            List<List<Object>> next = getPermutation(origin, max, step + 1, start + 1);
            for (List<Object> ele : next) {
                ele.add(0, origin.get(start));
                ret.add(ele);
            }
        }
        return ret;
    }
}

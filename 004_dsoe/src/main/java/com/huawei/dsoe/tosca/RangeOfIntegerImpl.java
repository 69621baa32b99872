package com.huawei.dsoe.tosca;

/**
 * An integer range [minThreshold, maxThreshold] as read by RangeOfIntegerParser, for example the
 * occurrences of a capability or requirement definition. An UNBOUNDED maximum is
 * Integer.MAX_VALUE.
 */
class RangeOfIntegerImpl {

    private int minThreshold;
    private int maxThreshold;

    public int getMinThreshold() {
        return minThreshold;
    }

    public int getMaxThreshold() {
        return maxThreshold;
    }

    public void setMinThreshold(int minThreshold) {
        this.minThreshold = minThreshold;
    }

    public void setMaxThreshold(int maxThreshold) {
        this.maxThreshold = maxThreshold;
    }
}

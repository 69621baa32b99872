/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the call-chain trace context of one thread (trace, span and parent ids, the traced business and whether
 * the chain is sampled). A thread hands it to the tasks it gives to other threads by copying its values
 * into theirs; a trace id of 0 means no trace.
 */
package com.huawei.talc.impl;

public class TalcThreadCtxExchange {
    private long traceID;

    private long spanID;

    private long parentID;

    private String traceBusiness;

    private boolean sampling;

    public long getTraceID() {
        return traceID;
    }

    public void setTraceID(long traceID) {
        this.traceID = traceID;
    }

    public long getSpanID() {
        return spanID;
    }

    public void setSpanID(long spanID) {
        this.spanID = spanID;
    }

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }

    public String getTraceBusiness() {
        return traceBusiness;
    }

    public void setTraceBusiness(String traceBusiness) {
        this.traceBusiness = traceBusiness;
    }

    public boolean getSampling() {
        return sampling;
    }

    public void setSampling(boolean sampling) {
        this.sampling = sampling;
    }

    /**
     * Drops the trace, so a pooled thread does not carry it into its next job.
     */
    public void clean() {
        traceID = 0L;
        spanID = 0L;
        parentID = 0L;
        traceBusiness = null;
        sampling = false;
    }
}

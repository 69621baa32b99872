/*
 * Holds the event and closed-loop record being handled per thread, through static setters and
 * getters backed by inheritable thread-locals.
 */
package com.huawei.dsoe.eca.utils;

import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.Event;

/**
 * 当前线程（及其子线程）处理中的事件和闭环记录
 */
public final class EventContext {

    /**
     * An InheritableThreadLocal copies the parent's value into a thread when that thread is
     * created. Threads started during handling see it, but pooled threads keep what they got at
     * creation.
     */
    private static ThreadLocal<Event> event = new InheritableThreadLocal<>();
    private static ThreadLocal<ClosedLoopRecordInfo> record = new InheritableThreadLocal<>();

    private EventContext() {
    }

    public static Event getEvent() {
        return event.get();
    }

    public static void setEvent(Event tmpEvent) {
        event.set(tmpEvent);
    }

    public static ClosedLoopRecordInfo getRecord() {
        return record.get();
    }

    public static void setRecord(ClosedLoopRecordInfo tmpRecord) {
        record.set(tmpRecord);
    }

    /**
     * Call when handling ends, or reused threads keep stale values.
     */
    public static void clearContext() {
        event.remove();
        record.remove();
    }
}

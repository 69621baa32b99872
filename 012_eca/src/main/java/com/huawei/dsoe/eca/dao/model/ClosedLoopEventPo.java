/*
 * Persistence bean for a closed-loop event, with accessors, equals and hashCode generated by
 * Lombok. The occurrence and clear times are epoch-style Long values tagged with a DATE_TIME
 * policy toward Event, so a converter can map them to that model's time fields.
 */
package com.huawei.dsoe.eca.dao.model;

import com.huawei.dsoe.eca.dao.utils.converter.ConvertPolicy;
import com.huawei.dsoe.eca.dao.utils.converter.ConverterType;
import com.huawei.dsoe.eca.model.Event;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ClosedLoopEventPo {
    private String id;
    private String nativeId;
    private String ownerId;
    private String eventType;
    private String eventLevel;
    private String affectServiceID;
    private String serviceType;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = Event.class)
    private Long occurTime;
    @ConvertPolicy(type = ConverterType.DATE_TIME, dstModel = Event.class)
    private Long clearTime;
    private String resourceId;
    private String resourceName;
    private String eventDetails;

    /**
     * Sets only the id and leaves every other field null, for creating a record that stands in for
     * an event by key alone.
     */
    public ClosedLoopEventPo(String id) {
        this.id = id;
    }
}

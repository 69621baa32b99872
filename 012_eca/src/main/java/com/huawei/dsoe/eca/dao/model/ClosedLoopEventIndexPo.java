package com.huawei.dsoe.eca.dao.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One index row of an event: a value found in the event details under an index definition (a
 * slash path from the node type's indexEvent metadata), tagged with the event id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClosedLoopEventIndexPo {
    private String eventId;
    private String jsonPath;
    private String value;
}

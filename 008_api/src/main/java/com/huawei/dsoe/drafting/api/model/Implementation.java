/*
 * Root node name plus a JSON tree of nodes, with Lombok accessors.
 */
package com.huawei.dsoe.drafting.api.model;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Implementation {

    private String rootNode;

    private JsonNode nodes;
}

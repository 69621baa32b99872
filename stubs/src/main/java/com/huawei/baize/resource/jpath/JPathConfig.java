/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the settings of a JSON path evaluation - its options and, optionally, the JSON model (parser provider)
 * to work on. Without a provider the model follows the data: Jackson trees (JsonNode) are handled by the
 * json-path library's Jackson tree provider, plain Map/List data by its Jackson provider.
 */
package com.huawei.baize.resource.jpath;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.baize.resource.jpath.provider.parser.JsonParserProvider;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JPathConfig {
    /**
     * Settings with no option and the model following the data.
     */
    static final JPathConfig DEFAULT = builder().build();

    private static final JsonProvider TREE_PROVIDER = new JacksonJsonNodeJsonProvider();

    private static final JsonProvider PLAIN_PROVIDER = new JacksonJsonProvider();

    private final Configuration treeConfiguration;

    private final Configuration plainConfiguration;

    private JPathConfig(Set<JPathOption> options, JsonParserProvider parserProvider) {
        Set<Option> libOptions = EnumSet.noneOf(Option.class);
        for (JPathOption option : options) {
            libOptions.add(option.toOption());
        }
        JacksonMappingProvider mappingProvider = new JacksonMappingProvider();
        this.plainConfiguration = Configuration.builder()
            .jsonProvider(parserProvider != null ? parserProvider : PLAIN_PROVIDER)
            .mappingProvider(mappingProvider)
            .options(libOptions)
            .build();
        this.treeConfiguration = parserProvider != null ? plainConfiguration : Configuration.builder()
            .jsonProvider(TREE_PROVIDER)
            .mappingProvider(mappingProvider)
            .options(libOptions)
            .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The json-path library's configuration for evaluating a path on the given data.
     */
    Configuration toConfiguration(Object json) {
        return json instanceof JsonNode ? treeConfiguration : plainConfiguration;
    }

    /**
     * Builds a JPathConfig; options given in several calls add up.
     */
    public static final class Builder {
        private final Set<JPathOption> options = new LinkedHashSet<>();

        private JsonParserProvider parserProvider;

        private Builder() {
        }

        public Builder jPathOptions(JPathOption... jPathOptions) {
            if (jPathOptions != null) {
                Collections.addAll(options, jPathOptions);
            }
            return this;
        }

        public Builder jsonParserProvider(JsonParserProvider jsonParserProvider) {
            this.parserProvider = jsonParserProvider;
            return this;
        }

        public JPathConfig build() {
            return new JPathConfig(new LinkedHashSet<>(options), parserProvider);
        }
    }
}

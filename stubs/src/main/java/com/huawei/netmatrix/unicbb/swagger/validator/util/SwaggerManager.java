/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.swagger.validator.util.SwaggerManager, written
 * from its callers in this project. It holds the service's REST API description: every swagger 2 / OpenAPI 3
 * document (*.yaml, *.yml, *.json) in the folder named by the setting unicbb.swagger.dir / UNICBB_SWAGGER_DIR
 * (default <app root>/etc/swagger), read once with swagger-parser and merged into one OpenAPI model whose paths
 * carry each document's own base path. Without documents the model has no paths, so no request is matched.
 */
package com.huawei.netmatrix.unicbb.swagger.validator.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.Settings;

public final class SwaggerManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SwaggerManager.class);

    private static final SwaggerManager INSTANCE = new SwaggerManager();

    private volatile OpenAPI swagger;

    private SwaggerManager() {
    }

    public static SwaggerManager getInstance() {
        return INSTANCE;
    }

    public OpenAPI getSwagger() {
        if (swagger == null) {
            synchronized (this) {
                if (swagger == null) {
                    swagger = load(swaggerDir());
                }
            }
        }
        return swagger;
    }

    private static Path swaggerDir() {
        String dir = Settings.get("unicbb.swagger.dir", "UNICBB_SWAGGER_DIR", null);
        return dir == null ? Paths.get(DefaultEnvUtil.getAppRoot(), "etc", "swagger") : Paths.get(dir);
    }

    private static OpenAPI load(Path dir) {
        OpenAPI merged = new OpenAPI();
        merged.setPaths(new io.swagger.v3.oas.models.Paths());
        merged.setComponents(new Components());
        if (!Files.isDirectory(dir)) {
            LOGGER.warn("Swagger folder {} does not exist, no request will be validated", dir);
            return merged;
        }
        List<Path> files;
        try (Stream<Path> stream = Files.list(dir)) {
            files = stream.filter(SwaggerManager::isSwaggerFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            LOGGER.error("List swagger folder {} failed", dir, e);
            return merged;
        }
        ParseOptions options = new ParseOptions();
        options.setResolve(true);
        for (Path file : files) {
            try {
                String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                SwaggerParseResult result = new OpenAPIParser().readContents(content, null, options);
                if (result.getOpenAPI() == null) {
                    LOGGER.error("Swagger file {} is invalid: {}", file, result.getMessages());
                    continue;
                }
                merge(merged, result.getOpenAPI());
                LOGGER.info("Swagger file {} loaded", file);
            } catch (IOException e) {
                LOGGER.error("Read swagger file {} failed", file, e);
            }
        }
        return merged;
    }

    private static boolean isSwaggerFile(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return Files.isRegularFile(file) && (name.endsWith(".yaml") || name.endsWith(".yml") || name.endsWith(".json"));
    }

    private static void merge(OpenAPI merged, OpenAPI api) {
        String basePath = basePath(api.getServers());
        if (api.getPaths() != null) {
            api.getPaths().forEach((path, item) -> merged.getPaths().addPathItem(basePath + path, item));
        }
        Components components = api.getComponents();
        if (components == null) {
            return;
        }
        Components target = merged.getComponents();
        if (components.getSchemas() != null) {
            components.getSchemas().forEach(target::addSchemas);
        }
        if (components.getParameters() != null) {
            components.getParameters().forEach(target::addParameters);
        }
        if (components.getRequestBodies() != null) {
            components.getRequestBodies().forEach(target::addRequestBodies);
        }
        if (components.getHeaders() != null) {
            components.getHeaders().forEach(target::addHeaders);
        }
        if (components.getResponses() != null) {
            components.getResponses().forEach(target::addResponses);
        }
    }

    private static String basePath(List<Server> servers) {
        if (CollectionUtils.isEmpty(servers) || StringUtils.isBlank(servers.get(0).getUrl())) {
            return "";
        }
        String path = URI.create(servers.get(0).getUrl()).getPath();
        return StringUtils.isBlank(path) || "/".equals(path) ? "" : StringUtils.removeEnd(path, "/");
    }
}

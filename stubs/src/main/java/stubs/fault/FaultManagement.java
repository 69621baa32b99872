/*
 * Stand-in for the outside fault-management service (FM) that the sensor calls through the REST base
 * address (FmAlarmProxy), written from those calls, not the real server. It keeps in memory the
 * forwarding rules that are subscribed (POST /fault/v2/forward-rules; the same rule again answers 409)
 * and unsubscribed by their URL (DELETE /fault/v1/forward-rules?subscribeURL=), takes the alarm reasons
 * (PUT /fault/v1/alarm-reasons), and answers 202 to alarms reported with PUT /fault/v1/alarms after
 * forwarding them: every rule gets the alarms that its condition matches, as one JSON list sent with
 * the rule's method to its URL. A condition's query.filters hold the alarm's field ("field"), the
 * operator "in" and the "values"; its "expression" is "and" (all filters, the default) or "or" (any).
 */
package stubs.fault;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Path("/fault")
public class FaultManagement {
    private static final Logger LOGGER = LoggerFactory.getLogger(FaultManagement.class);

    private final List<JsonNode> rules = new ArrayList<>();

    /** The alarm reasons by alarm ID and reason ID. */
    private final Map<String, JsonNode> reasons = new ConcurrentHashMap<>();

    @POST
    @Path("/v2/forward-rules")
    @Consumes("application/json")
    @Produces("application/json")
    public synchronized void subscribe(HttpServletResponse response, @NotNull JsonNode rule) {
        if (rules.contains(rule)) {
            response.setStatus(HttpServletResponse.SC_CONFLICT);
            return;
        }
        rules.add(rule);
    }

    @DEL
    @Path("/v1/forward-rules")
    @Produces("application/json")
    public synchronized void unsubscribe(@NotNull @QueryParam("subscribeURL") String subscribeUrl) {
        rules.removeIf(rule -> subscribeUrl.equals(rule.path("url").asText()));
    }

    @PUT
    @Path("/v1/alarm-reasons")
    @Consumes("application/json")
    @Produces("application/json")
    public void registerAlarmReasons(@NotNull List<JsonNode> alarmReasons) {
        alarmReasons.forEach(reason -> reasons.put(
            reason.path("alarmId").asText() + "/" + reason.path("reasonId").asText(), reason));
    }

    @PUT
    @Path("/v1/alarms")
    @Consumes("application/json")
    @Produces("application/json")
    public void reportAlarms(HttpServletResponse response, @NotNull List<JsonNode> alarms) {
        List<JsonNode> subscribed;
        synchronized (this) {
            subscribed = new ArrayList<>(rules);
        }
        for (JsonNode rule : subscribed) {
            List<JsonNode> matched = alarms.stream().filter(alarm -> matches(rule.path("condition"), alarm))
                .collect(Collectors.toList());
            if (!matched.isEmpty()) {
                forward(rule, matched);
            }
        }
        response.setStatus(HttpServletResponse.SC_ACCEPTED);
    }

    private static boolean matches(JsonNode condition, JsonNode alarm) {
        JsonNode filters = condition.path("query").path("filters");
        if (filters.isEmpty()) {
            return true;
        }
        Predicate<JsonNode> filterMatches = filter -> "in".equalsIgnoreCase(filter.path("operator").asText())
            && StreamSupport.stream(filter.path("values").spliterator(), false)
                .anyMatch(value -> value.asText().equals(alarm.path(filter.path("field").asText()).asText()));
        return "or".equalsIgnoreCase(condition.path("query").path("expression").asText())
            ? StreamSupport.stream(filters.spliterator(), false).anyMatch(filterMatches)
            : StreamSupport.stream(filters.spliterator(), false).allMatch(filterMatches);
    }

    /** Sends the alarms to the rule's URL; a failed forward is logged and the other rules still get theirs. */
    private static void forward(JsonNode rule, List<JsonNode> alarms) {
        String url = rule.path("url").asText();
        RestfulParametes parameters = new RestfulParametes();
        parameters.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        parameters.setRawData(JsonNodeFactory.instance.arrayNode().addAll(alarms).toString());
        try {
            RestfulResponse answer = RestfulFactory.getRestInstance()
                .send(rule.path("method").asText("POST"), url, parameters, null);
            if (answer.getStatus() >= HttpServletResponse.SC_BAD_REQUEST) {
                LOGGER.warn("Forwarding {} alarms to {} answered {}.", alarms.size(), url, answer.getStatus());
            }
        } catch (ServiceException e) {
            LOGGER.warn("Forwarding {} alarms to {} failed.", alarms.size(), url, e);
        }
    }
}

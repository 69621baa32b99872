/*
 * Stand-in for the platform's parameter configuration service (an outside server, written from the
 * calls of RegisterURLToConfig), served by the launcher under /rest beside the service's own resources:
 * a POST keeps the item of its body (domain, cfgkey, cfgvalue and what else it holds), replacing the one
 * of the same domain and key; a GET answers the item of its domain and key, or only these two names
 * when nothing was posted for them. The items live in memory, as long as the process runs.
 */
package stubs.paracfg;

import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
@Path("/svc/paracfg/v1/configuration")
public class ParaCfgServer {
    private final Map<String, Map<String, String>> items = new ConcurrentHashMap<>();

    @GET
    @Produces("application/json")
    public Map<String, String> get(@QueryParam("domain") String domain, @QueryParam("cfgkey") String cfgkey) {
        return items.getOrDefault(domain + "/" + cfgkey, Map.of("domain", domain, "cfgkey", cfgkey));
    }

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public Map<String, String> post(Map<String, String> item) {
        items.put(item.get("domain") + "/" + item.get("cfgkey"), item);
        return item;
    }
}

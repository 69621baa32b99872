/*
 * Builds a topology view of a service instance by running a Groovy script from the package of the
 * service's type and version. The service is loaded first to derive the package name. If that
 * package has no topology script, null is returned. Otherwise the script receives the request
 * context, the service properties and, when the service has an implementation id, that
 * implementation's fulfillment section as JSON. The script's return value is cast to a JsonNode.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceTopologyDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.script.GroovyExecutor;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 服务拓扑delegate实现
 *
 */
@Component
public class ServiceTopologyDelegateImpl implements ServiceTopologyDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceTopologyDelegateImpl.class);

    private static final String TOPOLOGY_DISPLAY_GROOVY = "script/TopologyDisplay.groovy";

    @Resource
    @Lazy
    private ServiceResourceDelegateImpl serviceResourceDelegate;

    @Resource
    @Lazy
    private ServiceImplResourceDelegateImpl serviceImplResourceDelegate;

    /**
     * 获取服务实例的拓扑信息
     *
     * @param httpContext 上下文内容信息
     * @param serviceId 服务Id
     * @return 返回包含拓扑信息的json
     */
    public JsonNode getServiceTopology(HttpContext httpContext, String serviceId) throws ServiceException {
        ServiceInfo service = serviceResourceDelegate.getService(httpContext, serviceId);
        String packageName = ServiceTypeParser.buildPackageName(service.getServiceType(), service.getServiceTypeVersion());

        String srcFile = TOPOLOGY_DISPLAY_GROOVY;
        // A missing script is not an error; callers get null instead of a topology.
        if(!IESCatalogLoaderUnite.getInstance().isFileExist(packageName, srcFile)){
            LOGGER.warn("GetServiceTopology is empty, because {} is not exist.", srcFile);
            return null;
        }

        //获取拓扑脚本需要用到的Rest参数
        JsonNode fulfillmentImpl=null;
        String implId = service.getImplID();
        if(StringUtils.isNotEmpty(implId)){
            ImplInfo implInfo = serviceImplResourceDelegate.getServiceImpl(httpContext, implId, null);
            ServiceImplExt serviceImplExt = implInfo.getFulfillmentImpl();
            if (serviceImplExt != null) {
                // Serialised with nulls kept and then reparsed, so the script sees every field of
                // the fulfillment section, unset ones included, as a JSON tree.
                fulfillmentImpl = JsonUtil.toJsonNode(JsonUtil.toJsonWithNull(serviceImplExt));
            }
        }
        else{
            // Without an implementation id the script still runs, with null as its third argument.
            LOGGER.warn("GetServiceTopology by service id:{}, impl id is null!",serviceId);
        }

        // The argument order is what the script receives: request context, service properties,
        // then the fulfillment JSON or null.
        Object results = GroovyExecutor.execute(packageName, srcFile, new Object[] {httpContext, service.getProperties(), fulfillmentImpl});
        JsonNode resultJsonNode = CastUtil.castModel(results);
        return resultJsonNode;
    }

}

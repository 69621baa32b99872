/*
 * Wraps the PrivacyProtection library for three shapes of data: a JSON property tree of a given
 * node type, a whole ServiceImplementation, and a single NodeInstance. Each is checked against
 * models from IESCatalogLoaderUnite. JSON input is turned into a plain object before apply and
 * back into a JsonNode afterwards. An ExceptionWithJsonPath is logged and rethrown as
 * InnerServiceException carrying its message. loadPackageIgnoreCompileError lets callers load a
 * package's model first without failing on script errors.
 */
package com.huawei.dsoe.dsoemanagementservice.privacyprotection;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.privacy.PrivacyProtection;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对协议节点实例信息进行隐私数据保护
 *
 */
public final class PrivacyProtectorApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(PrivacyProtectorApi.class);

    private PrivacyProtectorApi() {
    }

    public static JsonNode processServiceIntent(NodeTypeInfo nodeTypeInfo, JsonNode serviceProperties)
        throws ServiceException {
        return processNodeType(nodeTypeInfo, serviceProperties);
    }

    public static JsonNode processNodeType(NodeTypeInfo nodeTypeInfo, JsonNode serviceProperties)
        throws ServiceException {
        try {
            Object newObject = JsonObjectConverter.jsonNodeToObject(serviceProperties);
            // The result is rebuilt from the same object given to apply, so whatever apply changes
            // on it is what the returned node holds.
            PrivacyProtection.apply(nodeTypeInfo.buildPackageName(), nodeTypeInfo.getNodeType(), newObject,
                IESCatalogLoaderUnite.getInstance());
            return JsonObjectConverter.objToJsonNode(newObject);
        } catch (ExceptionWithJsonPath e) {
            LOGGER.error("Process intent privacy info occurs exception.", e);
            throw new InnerServiceException(ExceptionErrorCode.EXCEPTION_WITH_JSON_PATH, new String[] {e.getMessage()});
        }
    }

    public static void processServiceImpl(ServiceImplementation serviceImpl) throws ServiceException {
        try {
            PrivacyProtection.apply(serviceImpl, IESCatalogLoaderUnite.getInstance());
        } catch (ExceptionWithJsonPath e) {
            LOGGER.error("Process implemation privacy info occurs exception.", e);
            throw new InnerServiceException(ExceptionErrorCode.EXCEPTION_WITH_JSON_PATH, new String[] {e.getMessage()});
        }
    }

    public static void processNodeInstance(NodeInstance nodeIns) throws ServiceException {
        try {
            // properties must hold a JsonNode on entry; it is swapped for a plain object so apply
            // works on that form.
            Object newObject = JsonObjectConverter.jsonNodeToObject((JsonNode) nodeIns.getProperties());
            nodeIns.setProperties(newObject);
            PrivacyProtection.apply(nodeIns, IESCatalogLoaderUnite.getInstance());
            // Converting back leaves properties as a JsonNode again, which
            // ImplInfoPrivacyProtector relies on when it casts them after this call.
            nodeIns.setProperties(JsonObjectConverter.objToJsonNode(nodeIns.getProperties()));
        } catch (ExceptionWithJsonPath e) {
            LOGGER.error("Process implemation privacy info occurs exception.", e);
            throw new InnerServiceException(ExceptionErrorCode.EXCEPTION_WITH_JSON_PATH, new String[] {e.getMessage()});
        }
    }

    public static void loadPackageIgnoreCompileError(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            LOGGER.warn("Load package ignore compile error failed, because package name is empty.");
            return;
        }
        try {
            // A MetaModelParseException is only logged and never propagates, so callers carry on
            // without knowing whether loading worked.
            IESCatalogLoaderUnite.getInstance().getOrCreateModelLoader(packageName,
                new ModelLoaderOption[] { ModelLoaderOption.IGNORE_ERROR_IN_SCRIPT });
        } catch (MetaModelParseException e) {
            LOGGER.error("Load package ignore compile error failed.", e);
        }
    }
}

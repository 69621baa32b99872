/*
 * Collects member dependencies from a composite service's model. It loads the CSAR model for the
 * parent's package and takes the decomposition template for the parent's node type. From each
 * member template with MANUAL instance policy and at least one requirement, it records the nodes
 * named by its "dependency" requirements, keyed by template type. Results are added to the
 * caller's map, so repeated calls accumulate.
 */
package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.builder;

import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.CatalogException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.metamodel.InstancePolicySpecial;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.RequirementAssignment;
import com.huawei.dsoe.tosca.CsarModelLoader;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对组合服务的成员进行排序
 */
public class MemberSorter {
    private static final Logger LOGGER = LoggerFactory.getLogger(MemberSorter.class);

    /**
     * 获取所有白盒子类服务的依赖定义
     *
     * @param parent               parent node
     * @param whiteBoxRelationMap 白盒子服务的依赖关系 map<node_type, Set<依赖节点>>
     * @throws ServiceException ServiceException
     */
    public void parseWhiteBoxRequirements(ServiceInfo parent, Map<String,
            Set<String>> whiteBoxRelationMap) throws ServiceException {
        CsarModelLoader modelLoader;

        // **. 获取父服务的template
        String packageName = ServiceTypeParser.buildPackageName(parent);

        // A load failure is logged and turned into a CatalogException carrying the package name.
        // The cast assumes the loader is a CsarModelLoader.
        try {
            modelLoader = (CsarModelLoader) IESCatalogLoaderUnite.getInstance()
                    .getOrCreateModelLoader(packageName, new ModelLoaderOption[0]);
        } catch (MetaModelParseException exception) {
            LOGGER.warn("load service template {} failed, err = {}", packageName, exception.toString());
            throw new CatalogException(ExceptionErrorCode.MODEL_SCHEMA_NOT_EXISTS, new String[]{packageName});
        }

        // **. 获取服务组合类型的模板信息
        final String nodeType = parent.getNodeType();
        NodeTypeDecompose nodeTypeDecompose = modelLoader.getNodeTypeDecompose(packageName, nodeType);

        // A parent type with no decomposition, or with no member templates, leaves the map
        // unchanged without error.
        if (nodeTypeDecompose == null) {
            return;
        }

        // **. 筛选出白盒子类的服务，并进行依赖关系解析
        Map<String, NodeTemplate> nodeTemplates = nodeTypeDecompose.getNodeTemplates();

        if (MapUtils.isEmpty(nodeTemplates)) {
            return;
        }

        for (Map.Entry<String, NodeTemplate> entry : nodeTemplates.entrySet()) {
            NodeTemplate nodeTemplateItem = entry.getValue();
            List<RequirementAssignment> requirements = nodeTemplateItem.getRequirements();
            // MANUAL templates with no requirements get no map entry at all.
            if (InstancePolicySpecial.MANUAL.equals(entry.getValue().getInstancePolicy())
                    && CollectionUtils.isNotEmpty(requirements)) {
                String type = nodeTemplateItem.getType();
                // Templates sharing a type share one set, and duplicates collapse. Example: two
                // templates of type T that depend on "a" and on "a","b" give T -> {a, b}.
                if (!whiteBoxRelationMap.containsKey(type)) {
                    whiteBoxRelationMap.put(type, Sets.newHashSet());
                }

                // Only requirements named "dependency" count. Their node value names the template
                // this type depends on.
                requirements.stream()
                        .filter((requirement) -> "dependency".equals(requirement.getName()))
                        .forEach((requirement) -> {
                            whiteBoxRelationMap.get(type).add(requirement.getNode());
                        });
            }
        }
    }
}

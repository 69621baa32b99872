/*
 * Builds and walks the "white tree" drafting data for a service. A ServiceInfo, or its id, package
 * name, node type and JSON properties, goes to SeparateBatchReq.separateTree, with the properties
 * first converted to a map of draft inputs. genAllPropertiesOfMembers then has a DrafterWhiteTree
 * generate member properties level by level, from the top down. buildDeque and buildMemberDeque
 * flatten a finished tree into a pre-order deque. Every walk recurses over getMembers with no
 * visited check, so the member graph must not contain cycles.
 */
package com.huawei.dsoe.dsoemanagementservice.draft;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTree;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.SeparateBatchReq;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * white box data tool provides operational helper classes.
 */
public final class WhiteTreeDataHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteTreeDataHelper.class);

    private WhiteTreeDataHelper() {
    }

    /**
     * fromServiceInfo
     *
     * @param serviceInfo serviceInfo
     * @return DrafterWhiteTreeData
     */
    public static DrafterWhiteTreeData getDrafterWhiteTreeData(ServiceInfo serviceInfo) {

        String serviceID = serviceInfo.getId();
        String packageName = ServiceTypeParser.buildPackageName(serviceInfo);
        String nodeType = serviceInfo.getNodeType();

        return getDrafterWhiteTreeData(serviceID, packageName, nodeType, serviceInfo.getProperties());
    }

    /**
     * construct data.
     *
     * @param serviceID service id
     * @param packageName package name
     * @param nodeType node type
     * @param properties property
     * @return DrafterWhiteTreeData
     */
    public static DrafterWhiteTreeData getDrafterWhiteTreeData(String serviceID, String packageName,
        String nodeType, JsonNode properties) {

        // A new SeparateBatchReq is built around the IESCatalogLoaderUnite singleton on each call,
        // so no SeparateBatchReq instance is shared between calls.
        SeparateBatchReq separateBatchReq= new SeparateBatchReq(IESCatalogLoaderUnite.getInstance());

        return separateBatchReq.separateTree(serviceID, packageName, nodeType, buildDraftInputsByProp(properties));
    }

    /**
     * generate the properties of all members recursively.
     *
     * @param drafterWhiteTreeData tree data
     * @param drafterWhiteTree white tree
     * @throws ServiceException ServiceException
     */
    public static void genAllPropertiesOfMembers(DrafterWhiteTreeData drafterWhiteTreeData,
        DrafterWhiteTree drafterWhiteTree) throws ServiceException {
        // The members of a node are generated before the walk descends into them, so each member's
        // properties exist before its own members are generated. A node with a null or empty
        // member list is left untouched.
        try {
            if (CollectionUtils.isNotEmpty(drafterWhiteTreeData.getMembers())) {
                drafterWhiteTree.genPropertiesOfMembers(drafterWhiteTreeData);
                // Errors are checked after each level. Any non-null error value ends the whole
                // walk with DRAFTING_UNKNOWN_ERROR, and deeper members are not visited.
                if (drafterWhiteTree.getErrors() != null) {
                    String errInfo = String.valueOf(drafterWhiteTree.getErrors());
                    LOGGER.warn("genAllPropertiesOfMembers {}:{} failed, {}", drafterWhiteTreeData.getId(),
                        drafterWhiteTreeData.getNickname(), errInfo);
                    throw new InnerServiceException(ExceptionErrorCode.DRAFTING_UNKNOWN_ERROR, errInfo);
                }

                List<DrafterWhiteTreeData> members = drafterWhiteTreeData.getMembers();
                for (DrafterWhiteTreeData member : members) {
                    genAllPropertiesOfMembers(member, drafterWhiteTree);
                }
            }
        } catch (ScriptExecuteException e) {
            // Only ScriptExecuteException is wrapped here; the InnerServiceException thrown above
            // is not caught by this clause.
            throw new ServiceException(e);
        }
    }

    /**
     * buildDraftInputsByProp
     *
     * @param serviceInfo serviceInfo
     * @return Map<String, Object>
     */
    public static Map<String, Object> buildDraftInputsByProp(ServiceInfo serviceInfo) {
        return buildDraftInputsByProp(serviceInfo.getProperties());
    }

    /**
     * buildDraftInputsByProp
     *
     * @param properties properties
     * @return Map<String, Object>
     */
    public static Map<String, Object> buildDraftInputsByProp(JsonNode properties) {
        // Jackson convertValue turns the JSON object into a map of field names to plain Java
        // values, with nested objects as maps and arrays as lists; a null node gives null.
        return JsonUtil.getMapperWithNull().convertValue(properties, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * buildDeque
     *
     * @param drafterWhiteTreeData tree data.
     * @return Deque
     */
    public static Deque<DrafterWhiteTreeData> buildDeque(DrafterWhiteTreeData drafterWhiteTreeData) {
        // The root comes first, then its descendants in pre-order. For a root R with members A
        // (which has member A1) and B, the deque is R, A, A1, B, while buildMemberDeque on R gives
        // A, A1, B.
        Deque<DrafterWhiteTreeData> treeDataDeque = new LinkedList<>();
        treeDataDeque.add(drafterWhiteTreeData);
        buildMemberDataDeque(treeDataDeque, drafterWhiteTreeData);
        return treeDataDeque;
    }

    /**
     * buildMemberDeque
     *
     * @param drafterWhiteTreeData tree data
     * @return Deque
     */
    public static Deque<DrafterWhiteTreeData> buildMemberDeque(DrafterWhiteTreeData drafterWhiteTreeData) {
        Deque<DrafterWhiteTreeData> treeDataDeque = new LinkedList<>();
        buildMemberDataDeque(treeDataDeque, drafterWhiteTreeData);
        return treeDataDeque;
    }

    /**
     * Each member is appended before its own descendants, and siblings keep their list order. This
     * gives a depth-first pre-order traversal that both public deque builders share.
     */
    private static void buildMemberDataDeque(Deque<DrafterWhiteTreeData> treeDataDeque,
                                             DrafterWhiteTreeData drafterWhiteTreeData) {
        List<DrafterWhiteTreeData> members = drafterWhiteTreeData.getMembers();
        if (CollectionUtils.isEmpty(members)) {
            return;
        }
        for (DrafterWhiteTreeData member : members) {
            treeDataDeque.add(member);
            buildMemberDataDeque(treeDataDeque, member);
        }
    }
}

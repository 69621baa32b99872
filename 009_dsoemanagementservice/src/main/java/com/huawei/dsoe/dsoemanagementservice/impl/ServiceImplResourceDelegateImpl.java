/*
 * Reads service implementation records from ImplDao, masks them with ImplInfoPrivacyProtector and
 * then passes each record through a query-clear extension chosen from the package name of its
 * drafting part's root node. A single lookup can include or exclude drafts, while the list lookup
 * always excludes them. The diff loads two records and requires both to belong to the same
 * service. It compares their fulfillment parts through the fulfillment delegate, then returns both
 * masked records and the comparison in one JSON object.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mode.ImplInfoQueryMode;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ImplInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * service implemention resouce implementation
 */
@Component
public class ServiceImplResourceDelegateImpl implements ServiceImplResourceDelegate {
    
    /**
     * Used for not-found and different-service errors and for the extension timing lines.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceImplResourceDelegateImpl.class);
    
    @Autowired
    private ImplDao implDao;
    
    /**
     * Used only by getServiceImplDiff, to compare the fulfillment parts of two implementations.
     */
    @Autowired
    private DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentServiceDelegateV2;
    
    /**
     * Query service implementation according to instance implementation ID
     * 
     * @param context
     *            HttpContext
     * @param implID
     *            service implementation id
     * @param includeDrafting
     *            parameters who can indicate the inclusion of draft in the return results
     * @return service implementation information
     * @throws ServiceException
     *             exception
     */
    @Override
    public ImplInfo getServiceImpl(HttpContext context, String implID, String includeDrafting)
            throws ServiceException {
        ImplInfo implInfo;
        // Only the text "true", in any letter case, selects the plain lookup; null, "yes" or "1"
        // all take the draft-excluding query mode.
        if (Boolean.TRUE.toString().equalsIgnoreCase(includeDrafting)) {
            implInfo = implDao.getMoById(implID);
        }
        else {
            implInfo = implDao.getMoById(implID, new ImplInfoQueryMode().setWithDraft(false));
        }
        // An unknown id ends the call with SERVICEIMPL_NOT_EXIST carrying that id, so the steps
        // below never see null.
        if (null == implInfo) {
            LOGGER.error("ServiceImpl {} does not exist.", implID);
            throw new InnerServiceException(ExceptionErrorCode.SERVICEIMPL_NOT_EXIST, new String[] {implID});
        }
        // Masking runs before the extension, so the extension receives the already masked model.
        ImplInfoPrivacyProtector.process(implInfo);
        
        // The measured time covers only the package-name lookup and the extension call, not the
        // DAO query.
        long startTime = System.currentTimeMillis();
        // The package name always comes from the drafting part's root node, even when drafts were
        // excluded from the query.
        String pkgName =
            ServiceTypeParser.buildPackageNameMaxVer(ImplInfoPrivacyProtector.getRootNodePackageName(implInfo.getDraftingImpl()));
        // The object returned by the extension replaces implInfo, so the caller gets the
        // extension's result, not the DAO record.
        implInfo = ExtensionUtil.executeQueryClearExtension(pkgName, implInfo, ImplInfo.class); // the Plugin processes the implService model returned
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("ExtensionUtil cost time: {}", System.currentTimeMillis() - startTime);
        }
        return implInfo;
    }
    
    /**
     * Query service implementation list according to service implementation id collection.
     * 
     * @param context
     *            HttpContext
     * @param ids
     *            Instance implementation id collection
     * @return Service implementation information list
     * @throws ServiceException
     *             exception
     */
    public List<ImplInfo> getServiceImplList(HttpContext context, String ids)
            throws ServiceException {
        // Null or empty input returns a new empty list without touching the DAO.
        if (StringUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        
        // Adjacent separators yield no empty ids, so "a,,b" becomes ["a", "b"].
        String[] implIdList = StringUtils.split(ids, ",");
        
        // Unlike getServiceImpl, the list query has no way to include drafts.
        ImplInfoQueryMode queryMode = new ImplInfoQueryMode().setWithDraft(false);
        List<ImplInfo> implInfoList = implDao.getMoByIds(Arrays.asList(implIdList), queryMode);
        
        ImplInfoPrivacyProtector.process(implInfoList);
        
        long startTime = System.currentTimeMillis();
        // The output keeps the DAO's order and size, one extension result per record.
        List<ImplInfo> clearImplInfoList = new ArrayList<>(implInfoList.size());
        for (ImplInfo implInfo : implInfoList) {
            // the Plugin processes the implService model returned
            String pkgName =
                ServiceTypeParser.buildPackageNameMaxVer(ImplInfoPrivacyProtector.getRootNodePackageName(implInfo.getDraftingImpl()));
            // Each record gets its own package name, so records in one list may go through
            // different extensions.
            clearImplInfoList.add(ExtensionUtil.executeQueryClearExtension(pkgName, implInfo, ImplInfo.class));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("ExtensionUtil cost time: {}", System.currentTimeMillis() - startTime);
        }
        
        return clearImplInfoList;
    }

    @Override
    public JsonNode getServiceImplDiff(HttpContext httpContext, String implIDOne, String implIDTwo)
            throws ServiceException {
        
        // Both lookups use the default query mode, and the second id is not queried when the first
        // is missing.
        ImplInfo implInfoOne = implDao.getMoById(implIDOne);
        if (null == implInfoOne) {
            LOGGER.error("ServiceImpl {} does not exist.", implIDOne);
            throw new InnerServiceException(ExceptionErrorCode.SERVICEIMPL_NOT_EXIST, new String[] {implIDOne});
        }
        ImplInfo implInfoTwo = implDao.getMoById(implIDTwo);
        if (null == implInfoTwo) {
            LOGGER.error("ServiceImpl {} does not exist.", implIDTwo);
            throw new InnerServiceException(ExceptionErrorCode.SERVICEIMPL_NOT_EXIST, new String[] {implIDTwo});
        }

        // Objects.equals treats two null service IDs as equal, so such a pair passes this check.
        if (!Objects.equals(implInfoOne.getServiceID(), implInfoTwo.getServiceID())) {
            LOGGER.error("ServiceImpl {} and {} are not in the same service.", implIDOne, implIDTwo);
            throw new InnerServiceException(ExceptionErrorCode.SERVICEIMPL_NOT_IN_SAME_SERVICE,
                new String[] {implIDOne, implIDTwo});
        }
        
        // Only the fulfillment parts of the two implementations are compared, before privacy
        // protection changes them.
        Map<String, List<String>> diff = dsoeFulfillmentServiceDelegateV2.compareServiceImplExtChange(
            implInfoOne.getFulfillmentImpl(), implInfoTwo.getFulfillmentImpl());

        ImplInfoPrivacyProtector.process(implInfoOne);
        ImplInfoPrivacyProtector.process(implInfoTwo);
        // The keys are the two ids plus "result", so when both ids are the same, the map holds
        // only two entries and the second record overwrites the first.
        Map<String, JsonNode> result = new HashMap<>();
        result.put(implIDOne, JsonObjectConverter.objToJsonNode(implInfoOne));
        result.put(implIDTwo, JsonObjectConverter.objToJsonNode(implInfoTwo));
        result.put("result", JsonObjectConverter.objToJsonNode(diff));
        return JsonObjectConverter.objToJsonNode(result);
        
    }
}

/*
 * Stores and reads the rules attached to closed-loop records through ClosedLoopRecordRuleMapper,
 * which it gets from BaseDao, converting between ClosedLoopRecordRuleInfo and
 * ClosedLoopRecordRuleInfoPo with ModelConvertUtil. Each write runs in a transaction that rolls
 * back on any exception. A write first checks its input with BaseDao's nonEmpty or nonEmptyList
 * guard and does nothing when the guard returns false. Record ids arrive as UUID strings and go
 * through UUIDUtil.uuidToByteArray before reaching the mapper, while rule rows are addressed by
 * numeric ids.
 */
package com.huawei.dsoe.eca.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.eca.dao.BaseDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordRuleDao;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopRecordRuleMapper;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordRuleInfoPo;
import com.huawei.dsoe.eca.dao.utils.ModelConvertUtil;
import com.huawei.dsoe.eca.dao.utils.UUIDUtil;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClosedLoopRecordRuleDaoImpl extends BaseDao implements ClosedLoopRecordRuleDao {
    /**
     * Handed to BaseDao through getLogger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopRecordRuleDaoImpl.class);

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ClosedLoopRecordRuleInfo> recordRuleList) throws ServiceException {
        // The conversion runs before the guard and iterates the list directly, so the list must
        // not be null. An empty input gives an empty Po list, which the guard then rejects.
        List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos = convertToPo(recordRuleList);
        if (nonEmptyList(recordRuleInfoPos, "insert ClosedLoopRecordRule")) {
            Exceptions.as(() -> {
                getMapper().insert(recordRuleInfoPos);
            });
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(List<ClosedLoopRecordRuleInfo> recordRuleInfos) throws ServiceException {
        if (nonEmpty(recordRuleInfos, "update recordRule action")) {
            // Converts the whole list in one call, unlike insert, which converts one element at a
            // time.
            List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos = ModelConvertUtil
                    .convert(recordRuleInfos, ClosedLoopRecordRuleInfoPo.class);
            Exceptions.as(() -> getMapper().update(recordRuleInfoPos));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> ids) throws ServiceException {
        if (nonEmptyList(ids, "delete ClosedLoopRecordRule by id")) {
            Exceptions.as(() -> getMapper().deleteByID(ids));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(String recordId) throws ServiceException {
        if (nonEmpty(recordId, "delete ClosedLoopRecordRule by recordId")) {
            byte[] recordUUid = UUIDUtil.uuidToByteArray(recordId);
            // Passing a null rule name makes this the record-wide form of the mapper delete. The
            // two-argument overload below requires a non-empty name.
            Exceptions.as(() -> getMapper().deleteByRecordIDAndRuleName(recordUUid, null));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(String recordId, String ruleName) throws ServiceException {
        // Both guards must pass: an empty recordId or an empty ruleName skips the delete.
        if (nonEmpty(recordId, "delete ClosedLoopRecordRule by recordId and name")
                && nonEmpty(ruleName, "delete ClosedLoopRecordRule by recordId and name")) {
            byte[] recordUUid = UUIDUtil.uuidToByteArray(recordId);
            Exceptions.as(() -> getMapper().deleteByRecordIDAndRuleName(recordUUid, ruleName));
        }
    }

    @Override
    public ClosedLoopRecordRuleInfo queryByID(Long recordRuleID) throws ServiceException {
        // Wraps the single id in a one-element list for the list-based mapper query. It returns
        // the first row, or null when the id fails the guard or no row matches.
        if (nonEmpty(recordRuleID, "query record rule")) {
            List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos = Exceptions
                    .of(() -> getMapper().queryByID(Collections.singletonList(recordRuleID)));
            if (CollectionUtils.isEmpty(recordRuleInfoPos)) {
                return null;
            }
            return ModelConvertUtil.convert(recordRuleInfoPos.get(0), ClosedLoopRecordRuleInfo.class);
        }
        return null;
    }

    @Override
    public List<ClosedLoopRecordRuleInfo> queryByRecordID(String recordID) throws ServiceException {
        // No guard here, so recordID goes straight to UUIDUtil.
        byte[] recordUUid = UUIDUtil.uuidToByteArray(recordID);
        List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos = Exceptions
                .of(() -> getMapper().queryByRecordIDAndRuleName(recordUUid, null));
        return ModelConvertUtil.convert(recordRuleInfoPos, ClosedLoopRecordRuleInfo.class);
    }

    @Override
    public ClosedLoopRecordRuleInfo queryByRecordIDAndRuleName(String recordID, String ruleName)
            throws ServiceException {
        // A blank ruleName logs an error and returns null before any database access.
        if (StringUtils.isEmpty(ruleName)) {
            LOGGER.error("ruleName is null.");
            return null;
        }
        byte[] recordUUid = UUIDUtil.uuidToByteArray(recordID);
        // Unlike the other queries, this mapper call is not wrapped in Exceptions.of, so whatever
        // the mapper throws propagates unchanged.
        List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos = getMapper()
                .queryByRecordIDAndRuleName(recordUUid, ruleName);
        if (CollectionUtils.isEmpty(recordRuleInfoPos)) {
            return null;
        }
        return ModelConvertUtil.convert(recordRuleInfoPos.get(0), ClosedLoopRecordRuleInfo.class);
    }

    /**
     * Converts element by element and keeps input order. For example, two infos give two Pos in
     * the same positions.
     */
    private List<ClosedLoopRecordRuleInfoPo> convertToPo(List<ClosedLoopRecordRuleInfo> recordRuleList)
            throws ServiceException {
        List<ClosedLoopRecordRuleInfoPo> closedLoopRecordRuleInfoPos = new ArrayList<>();
        for (ClosedLoopRecordRuleInfo recordRuleInfo : recordRuleList) {
            closedLoopRecordRuleInfoPos.add(ModelConvertUtil.convert(recordRuleInfo, ClosedLoopRecordRuleInfoPo.class));
        }
        return closedLoopRecordRuleInfoPos;
    }

    /**
     * Looks the mapper up from BaseDao on every call instead of caching it.
     */
    private ClosedLoopRecordRuleMapper getMapper() {
        return getMapper(ClosedLoopRecordRuleMapper.class);
    }


}

/*
 * MyBatis mapper for the rules attached to a record, used by ClosedLoopRecordRuleDaoImpl. Record
 * ids are byte arrays and rule ids are Long. Every method declares ServiceException.
 */
package com.huawei.dsoe.eca.dao.mapper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordRuleInfoPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ClosedLoopRecordRuleMapper {
    void insert(@Param("list") List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos) throws ServiceException;

    void update(@Param("list") List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos) throws ServiceException;

    void deleteByID(@Param("list") List<Long> ids) throws ServiceException;

    /**
     * ClosedLoopRecordRuleDaoImpl passes a null ruleName for the record-wide delete and a
     * non-empty one for a single rule.
     */
    void deleteByRecordIDAndRuleName(@Param("recordID") byte[] recordID, @Param("ruleName") String ruleName)
            throws ServiceException;

    /**
     * Gets a null ruleName from queryByRecordID and a non-empty one from
     * queryByRecordIDAndRuleName.
     */
    List<ClosedLoopRecordRuleInfoPo> queryByRecordIDAndRuleName(@Param("recordID") byte[] recordID,
            @Param("ruleName") String ruleName) throws ServiceException;

    List<ClosedLoopRecordRuleInfoPo> queryByID(@Param("list") List<Long> ids) throws ServiceException;

    /**
     * Takes a batch of record ids, unlike deleteByRecordIDAndRuleName, which takes a single
     * record.
     */
    void deleteByRecordIDs(@Param("list") List<byte[]> recordIDs) throws ServiceException;
}

/*
 * Declares the MyBatis statements behind SharedReferenceDaoImpl. Each @Param name is the key the
 * statement text uses for that argument. Reference rows and operation records share this one
 * interface, and every key is a byte array rather than a UUID string. Methods returning int give
 * an affected-row count, which the DAO passes on to its callers unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref.dao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SharedReferenceMapper {

    void insert(SharedReferencePo sharedRefPo);

    /**
     * Paired with deleteRequestIdNotNull. SharedReferenceDaoImpl.delete calls this one only when
     * the caller's old request id is null.
     */
    int deleteIfRequestIdNull(@Param("uuid") byte[] baUuid);

    int deleteRequestIdNotNull(@Param("uuid") byte[] baUuid, @Param("oldRequestId") byte[] baOldRequestId);

    /**
     * The row is bound as "ref", so the statement text reaches its fields through that prefix.
     */
    int updateIfRequestIdNull(@Param("ref") SharedReferencePo sharedRefPo);

    int updateRequestIdNotNull(
        @Param("ref") SharedReferencePo sharedRefPo,
        @Param("oldRequestId") byte[] baOldRequestId);

    SharedReferencePo query(@Param("uuid") byte[] baUuid);

    int setRequestIdIfNull(@Param("uuid") byte[] baUuid, @Param("requestId") byte[] baRequestId);

    int compareAndSetRequestId(
        @Param("uuid") byte[] baUuid,
        @Param("oldRequestId") byte[] baOldRequestId,
        @Param("newRequestId") byte[] baNewRequestId);

    int clearRequestId(@Param("uuid") byte[] baUuid, @Param("oldRequestId") byte[] baOldRequestId);

    List<SharedReferencePo> filterWithDetail(@Param("targetType") String targetType,
        @Param("targetId") byte[] baTargetId);

    List<SharedReferencePo> filterWithoutDetail(@Param("targetType") String targetType,
        @Param("targetId") byte[] baTargetId);

    /**
     * The DAO calls addOper when getOper finds no row for the uuid, and addOperCover when it finds
     * one.
     */
    void addOper(@Param("uuid") byte[] baUuid, @Param("currOper") int currOper, @Param("stamp") long stamp);

    void addOperCover(@Param("uuid") byte[] baUuid, @Param("currOper") int currOper, @Param("stamp") long stamp);

    void deleteOper(@Param("uuid") byte[] baUuid);

    SharedReferenceOperPo getOper(@Param("uuid") byte[] baUuid);

    int putNextOper(
        @Param("uuid") byte[] baUuid,
        @Param("nextOper") int nextOper,
        @Param("patchTarget") String patchTarget,
        @Param("undoPatch") String undoPatch,
        @Param("stamp") long stamp);

    /**
     * SharedReferenceDaoImpl calls this only after checking that oldStamp is strictly below
     * newStamp.
     */
    int popNextOper(@Param("uuid") byte[] baUuid, @Param("oldStamp") long oldStamp, @Param("newStamp") long newStamp);
}

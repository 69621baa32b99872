/*
 * Stores the bulky parts of one request beside its id and root service id: request and response
 * bodies, a drafting body, customized parameters and the request header, all as raw byte arrays,
 * plus a changed-member-service string and a JSON-array string of member requests. Each byte-array
 * accessor copies through ArrayUtils.clone, so the caller and this object never share an array;
 * the two String fields are stored as given.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;

public class RequestInfoExPo implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized forms of this class readable across compatible
     * changes.
     */
    private static final long    serialVersionUID   = 6000819584131153640L;

    private byte[]               id;

    private byte[]               rootServiceID;

    private byte[]               reqBody;

    private byte[]               rspBody;

    private byte[]               draftingBody;

    private byte[]               customizedParam;

    private String            changedMemberService;

    private byte[]            reqHeader;

    //jsonArray in string, eg:[{"child_id":"0000000000000000","id":"d88fcc9c00000000","sub":[]}]
    private String            memberRequests;

    /**
     * Every getter here allocates a fresh copy, so reading a large body repeatedly costs one full
     * array copy per call.
     */
    public byte[] getId() {
        return ArrayUtils.clone(id);
    }

    public void setId(final byte[] id) {
        this.id = ArrayUtils.clone(id);
    }

    public byte[] getRootServiceID() {
        return ArrayUtils.clone(rootServiceID);
    }

    public void setRootServiceID(final byte[] rootServiceID) {
        this.rootServiceID = ArrayUtils.clone(rootServiceID);
    }

    public byte[] getReqBody() {
        return ArrayUtils.clone(reqBody);
    }

    public void setReqBody(final byte[] reqBody) {
        this.reqBody = ArrayUtils.clone(reqBody);
    }

    public byte[] getRspBody() {
        return ArrayUtils.clone(rspBody);
    }

    public void setRspBody(final byte[] rspBody) {
        this.rspBody = ArrayUtils.clone(rspBody);
    }

    public byte[] getDraftingBody() {
        return ArrayUtils.clone(draftingBody);
    }

    public void setDraftingBody(final byte[] draftingBody) {
        this.draftingBody = ArrayUtils.clone(draftingBody);
    }

    public byte[] getCustomizedParam() {
        return ArrayUtils.clone(customizedParam);
    }

    public void setCustomizedParam(final byte[] customizedParam) {
        this.customizedParam = ArrayUtils.clone(customizedParam);
    }

    public byte[] getReqHeader() {
        return ArrayUtils.clone(reqHeader);
    }

    public void setReqHeader(final byte[] reqHeader) {
        this.reqHeader = ArrayUtils.clone(reqHeader);
    }

    public String getChangedMemberService() {
        return changedMemberService;
    }

    /**
     * The parameter name is plural, yet the value lands in the single changedMemberService field
     * and is returned as is by its getter.
     */
    public void setChangedMemberService(final String changedMemberServices) {
        this.changedMemberService = changedMemberServices;
    }

    public String getMemberRequests() {
        return memberRequests;
    }

    public void setMemberRequests(final String memberRequests) {
        this.memberRequests = memberRequests;
    }
}

/*
 * Contract for splitting an ImplInfo, or its extended form, into storable ImplParts. One overload
 * limits the split to chosen node ids and unique ids.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplParts;
import com.huawei.dsoe.dsoemanagementservice.model.ExtendImplInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

import javax.validation.constraints.NotNull;

public interface ImplDecompose {
    ImplParts decompose(ImplInfo implInfo) throws ServiceException;

    ImplParts decompose(ExtendImplInfo extendImplInfo) throws ServiceException;

    /**
     * description 选择填充单个node
     *
     * @param extendImplInfo 来源
     * @param nodeList 指定结点id清单
     * @param nodeUniqueIdList 指定结点uniqueId清单
     */
    ImplParts decompose(ExtendImplInfo extendImplInfo, List<String> nodeList,
                    List<String> nodeUniqueIdList) throws ServiceException;

    /**
     * A javax.validation marker; it is checked only where method validation is applied to the
     * implementing bean.
     */
    @NotNull
    ImplParts decomposeDesigned(ImplInfo implInfo) throws ServiceException;
}

/*
 * Declares a single operation that executes a synchronous drafting request immediately for a
 * location and returns a string.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;

public interface ServiceOperationDraftHandler {

    String draftingExecuteImmediate(HttpContext httpContext, String location, SyncDraftingRequest syncDraftingRequest)
            throws ServiceException;
}

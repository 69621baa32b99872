/*
 * Picks the recovery component for an action type by fetching the matching Spring bean, with
 * create, modify and delete each mapped to its own subclass of RecoverProcComponent.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecoverProcComponentUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecoverProcComponentUtil.class);

    private RecoverProcComponentUtil() {

    }

    public static RecoverProcComponent getRecoverProcComponent(ActionType actionType) throws ServiceException {
        RecoverProcComponent procComponent = null;
        switch (actionType) {
            case CREATE:
                procComponent = SpringContextUtil.getBean(CreateRecoverProcComponent.class);
                break;
            case MODIFY:
                procComponent = SpringContextUtil.getBean(UpdateRecoverProcComponent.class);
                break;
            case DELETE:
                procComponent = SpringContextUtil.getBean(DeleteRecoverProcComponent.class);
                break;
            // Any other action type is logged by name and rejected with a ServiceException
            // carrying the inner-unknown error key, so callers never receive null.
            default:
                LOGGER.error("No proc component of type {}.", actionType.getName());
                throw new ServiceException("management.inner_unknown.error");
        }
        return procComponent;
    }

}

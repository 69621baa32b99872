/*
 * Lets an action executor skip the southbound call for a dry run. When ActionExecutorHelper
 * decides no call is needed, it writes a canned success into the shared paras map and returns
 * true, so the caller must return at once. When the action is DRYRUN, it also stores the caller's
 * serialised request as a single HTTP-type, DSOE-level dry-run record through DryRunUtil. When
 * false is returned, nothing in paras has changed and the caller goes on to the real invocation.
 */
package com.huawei.dsoe.fulfillment.handler.interf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.enums.DryrunLevelEnum;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.handler.executor.ActionExecutorHelper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.model.DryrunData;
import com.huawei.dsoe.innermodel.enums.DryRunAction;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;

public abstract class AbstractActionExecutor implements IActionExecutor {

    protected boolean dealDryRunThenNoNeedSendSouth(MessageCtrlParam ctrlParam,  Map<String,Object> paras,
        TaskNode taskNode, String dryRunResult) throws ServiceException{
        DryRunAction dryRunAction = ctrlParam.getDryRunAction();
        // dryrun不需要南向调用时, 直接填充dryrun结果并返回成功
        if(ActionExecutorHelper.isDryRunNoNeedSendSouth(ctrlParam, taskNode)) {
            if(DryRunAction.DRYRUN.equals(dryRunAction)){
                DryrunData dryrunData = new DryrunData("HTTP", dryRunResult,
                    DryrunLevelEnum.DSOE.getValue());
                DryRunUtil.fillDryrunResult(Collections.singletonList(dryrunData), paras);
            }
            // The response code is stored as the string "200", not an int, for any dry-run action
            // that skips the call, not only DRYRUN.
            paras.put("responseCode", String.valueOf(200));
            return true;
        } else{
            return false;
        }
    }

    /**
     * Each subclass supplies its own logger through this accessor.
     */
    protected  abstract Logger log();
}

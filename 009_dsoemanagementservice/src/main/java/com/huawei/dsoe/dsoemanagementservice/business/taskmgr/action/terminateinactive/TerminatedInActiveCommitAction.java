/*
 * Runs the same terminate flow as TerminatedInActiveAction but sends COMMIT instead of DRYRUN. It
 * moves through TERMINATING, TERMINATED and TERMINATEFAILED, with DESIGNED as the rollback state,
 * and logs under its own logger.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminateinactive;

import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.innermodel.enums.DryRunAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("TerminatedInActiveCommitAction")
public class TerminatedInActiveCommitAction extends TerminatedInActiveAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(TerminatedInActiveCommitAction.class);

    public TerminatedInActiveCommitAction() {
        super(ProvisionStateEnum.TERMINATING, ProvisionStateEnum.TERMINATED, ProvisionStateEnum.TERMINATEFAILED,
            ProvisionStateEnum.DESIGNED);
    }

    /**
     * Changing this value changes the mode of every task this action builds, including retry and
     * rollback.
     */
    @Override
    DryRunAction getDryrunAction() {
        return DryRunAction.COMMIT;
    }

    @Override
    Logger log() {
        return LOGGER;
    }
}

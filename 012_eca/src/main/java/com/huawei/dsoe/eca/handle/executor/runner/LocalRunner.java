/*
 * Registers an eagerly created action runner under the type "local-shell-cmd". Its execute method
 * only logs a warning and returns null; nothing is run.
 */
package com.huawei.dsoe.eca.handle.executor.runner;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.handle.executor.ActionRunner;
import com.huawei.dsoe.eca.handle.executor.ActionRunnerType;
import com.huawei.dsoe.ruleengine.rule.Operation;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ActionRunnerType(value = "local-shell-cmd")
public class LocalRunner extends ActionRunner {
    @Override
    public String execute(Operation operation) throws ServiceException {
        // No field of the operation is read, so every caller receives null.
        LOGGER.warn("action runner not support : {}.", getClass().getName());
        return null;
    }
}

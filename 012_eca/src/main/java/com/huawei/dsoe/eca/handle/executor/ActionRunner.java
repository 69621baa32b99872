/*
 * The base class for action runners that register themselves. Constructing a subclass reads the
 * ActionRunnerType annotation from the concrete runtime class and registers the instance with
 * ActionManager under every listed protocol. Without the annotation the instance is not
 * registered, and only a warning is logged.
 */
package com.huawei.dsoe.eca.handle.executor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.ruleengine.rule.Operation;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActionRunner
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(ActionRunner.class);

    public ActionRunner()
    {
        ActionRunnerType annotation = getClass().getAnnotation(ActionRunnerType.class);
        if (Objects.nonNull(annotation))
        {
            // Each protocol maps to this instance, and a later instance registering the same
            // protocol replaces it.
            Arrays.stream(annotation.value()).forEach(type -> ActionManager.register(type, this));
        }
        else
        {
            LOGGER.warn("register action runner failed : {}", getClass().getName());
        }
    }

    /**
     * 执行action operation
     *
     * @param operation ruleengine的operation定义
     */
    public abstract String execute(Operation operation) throws ServiceException;
}

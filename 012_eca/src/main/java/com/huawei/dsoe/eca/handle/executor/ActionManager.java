/*
 * A static registry and dispatcher for action execution. Runners register under protocol keys.
 * Each eval, do or undo call takes several steps. It resolves the action's definition by short
 * package name and action name, then instantiates the matching operation with merged inputs. It
 * picks a runner by the operation's runner name, or by its class name when that is empty. Any
 * runner ServiceException is wrapped in an InnerServiceException with an operation-specific code.
 * executeActions runs do-operations in list order and feeds each result forward under the action's
 * name.
 */
package com.huawei.dsoe.eca.handle.executor;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.DefaultServiceException;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.ruleengine.rule.ActionDef;
import com.huawei.dsoe.ruleengine.rule.ExKnowledgeBase;
import com.huawei.dsoe.ruleengine.rule.Operation;
import com.huawei.dsoe.ruleengine.rule.OperationDef;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActionManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionManager.class);

    /**
     * Shared by all callers; registering again under the same protocol replaces the earlier
     * runner.
     */
    private static final Map<String, ActionRunner> RUNNERS = new ConcurrentHashMap<>();

    private ActionManager()
    {
    }

    /**
     * 注册action执行器
     *
     * @param protocol 协议标志
     * @param runner action执行器
     */
    public static void register(String protocol, ActionRunner runner)
    {
        // An empty protocol or a null runner is ignored silently, with no log.
        if (StringUtils.isNotEmpty(protocol) && Objects.nonNull(runner))
        {
            LOGGER.warn("register action runner {} : {}", protocol, runner.getClass().getName());
            RUNNERS.put(protocol, runner);
        }
    }

    public static ActionRunner getRunner(String protocol) throws ServiceException
    {
        // A null protocol makes ConcurrentHashMap.get throw NullPointerException instead of
        // reaching the not-defined branch.
        ActionRunner runner = RUNNERS.get(protocol);
        if (Objects.isNull(runner))
        {
            LOGGER.warn("{} is not defined", protocol);
            throw new InnerServiceException("closedloop.eca.inner.error", protocol + " is not defined");
        }

        return runner;
    }

    /**
     * 执行Action可行性检查
     */
    public static String checkActionFeasibility(ActionInfo actionInfo, JsonNode reqPara) throws ServiceException
    {
        ActionDef def = getActionDef(actionInfo);
        // Returns null rather than failing when there is no definition or no eval operation, so
        // callers must read null as "nothing to check".
        if (def == null || def.getOperEval() == null)
        {
            return null;
        }

        Object actionInputs = buildActionInputs(actionInfo, reqPara);
        Operation operation = def.getOperEval().instantiate(actionInputs);
        return executeOperation(operation, "closedloop.eca.check_feasibility_failed.error");
    }

    /**
     * 执行Action
     */
    public static String executeAction(ActionInfo actionInfo, JsonNode reqPara) throws ServiceException
    {
        ActionDef def = getActionDef(actionInfo);
        // As with feasibility, a missing definition or do-operation yields null and nothing runs.
        if (def == null || def.getOperDo() == null)
        {
            return null;
        }

        Operation operation = def.getOperDo().instantiate(buildActionInputs(actionInfo, reqPara));
        return executeOperation(operation, "closedloop.eca.execute_action_failed.error");
    }

    /**
     * 执行回滚Action
     */
    public static String rollbackAction(ActionInfo actionInfo, JsonNode reqPara) throws ServiceException
    {
        ActionDef def = getActionDef(actionInfo);
        // A missing definition or undo-operation yields null, so there is nothing to roll back.
        if (def == null || def.getOperUndo() == null)
        {
            return null;
        }

        Object actionInputs = buildActionInputs(actionInfo, reqPara);
        Operation operation = def.getOperUndo().instantiate(actionInputs);
        return executeOperation(operation, "closedloop.eca.execute_rollback_failed.error");
    }

    /**
     * 获取ActionDef
     */
    public static ActionDef getActionDef(ActionInfo actionInfo)
    {
        if (Objects.isNull(actionInfo) || Objects.isNull(actionInfo.getPkg()))
        {
            LOGGER.error("actionInfo is null!");
            return null;
        }

        // The package is reduced by separateType before the lookup, which keys on that short name
        // plus the action name.
        String shortPkgName = PkgNameVer.separateType(actionInfo.getPkg());
        ActionDef def = ExKnowledgeBase.getInstance().getActionDefIgnoreVer(shortPkgName, actionInfo.getName());
        if (def == null)
        {
            LOGGER.error("action definition {}:{} not exist", actionInfo.getPkg(), actionInfo.getName());
        }

        return def;
    }

    private static String executeOperation(Operation operation, String errCode) throws ServiceException
    {
        try
        {
            // Runner key selection works like this. An operation whose runner is "x" goes to the
            // runner registered as "x". An empty runner falls back to the fully qualified class
            // name of the Operation subclass.
            String runner = StringUtils.isNotEmpty(operation.getRunner()) ? operation.getRunner() :
                operation.getClass().getName();
            return getRunner(runner).execute(operation);
        }
        catch (ServiceException exception)
        {
            LOGGER.error("execute action failed", exception);
            // The original exception is logged and attached as the only sub-exception of the new
            // one.
            throw buildExecActionException(errCode, exception);
        }
    }

    private static ServiceException buildExecActionException(String errCode, ServiceException subEx)
    {
        InnerServiceException exception = new InnerServiceException(errCode);
        exception.setSubExceptions(Collections.singletonList(convertBaseException(subEx)));
        return exception;
    }

    /**
     * The conversion tries three cases in order. An AbstractBaseException is reused as is. A
     * CommonServiceException is translated through ExceptionHelper. Anything else is rebuilt.
     */
    private static AbstractBaseException convertBaseException(ServiceException exception)
    {
        if (exception instanceof AbstractBaseException)
        {
            return (AbstractBaseException)exception;
        }

        if (exception instanceof CommonServiceException)
        {
            return ExceptionHelper.transExcpToVersion2((CommonServiceException)exception);
        }

        // The rebuilt exception keeps the id, HTTP code and arguments, and has
        // internationalisation turned off.
        DefaultServiceException baseException = new DefaultServiceException(exception.getId(),
            exception.getHttpCode(), new String[0]);
        baseException.setExceptionArgs(exception.getExceptionArgs());
        baseException.setNeedI18N(false);
        return baseException;
    }

    /**
     * 串行执行actions
     */
    public static String executeActions(List<ActionInfo> actions) throws ServiceException
    {
        // Accumulates across the loop. For each action, its map inputs are merged in, and then its
        // parsed result is stored under the action name. For example, A with inputs {x:1}
        // returning {"ok":true} leaves {x:1, A:{ok:true}}. B is then instantiated with that map
        // plus its own inputs, where B's same-named keys overwrite earlier values.
        Map<String, Object> actionResults = new HashMap<>();
        for (ActionInfo action : actions)
        {
            ActionDef actionDef = getActionDef(action);
            OperationDef operationDef = Optional.ofNullable(actionDef).map(ActionDef::getOperDo).orElse(null);
            if (operationDef == null)
            {
                LOGGER.error("ActionManager, execute action:{} failed, OperationDef is null!", JsonUtil.toJson(action));
                // Stops the whole sequence and returns null. Actions already run stay executed,
                // because nothing is rolled back here.
                return null;
            }

            Object inputs = action.getInputs();
            if (Objects.nonNull(inputs))
            {
                if (!(inputs instanceof Map))
                {
                    // Non-map inputs abort the sequence with a ServiceException.
                    throw new ServiceException("Action inputs must be Map in Sequence type.");
                }
                actionResults.putAll((Map)CastUtil.castModel(inputs));
            }

            LOGGER.warn("ActionManager:executeActions, current action:{}.", JsonUtil.toJson(action));
            Operation operation = operationDef.instantiate(actionResults);
            String result = executeOperation(operation, "closedloop.eca.execute_action_failed.error");
            // Empty results are kept as is, JSON results become a JsonNode, and other text stays a
            // string.
            actionResults.put(action.getName(), parseResult(result));
        }

        // The returned JSON holds every merged input together with every action result.
        return JsonUtil.toJson(actionResults);
    }

    // 用用户的参数覆盖预留的参数
    private static Object buildActionInputs(ActionInfo actionInfo, JsonNode reqPara)
    {
        // Without request params, the predefined inputs are returned unchanged even when they are
        // not a map. Otherwise a new map is built, with request params overriding same-named
        // inputs. For example, inputs {a:1,b:2} with params {"b":3} give {a:1,b:3}.
        Object inputs = actionInfo.getInputs();
        String name = actionInfo.getName();
        if (Objects.isNull(reqPara) || reqPara.isNull())
        {
            LOGGER.info("Action:{} request params is null!", name);
            return inputs;
        }

        Map<String, Object> result = new HashMap<>();
        if (Objects.nonNull(inputs))
        {
            if (inputs instanceof Map)
            {
                Map<String, Object> inputMap = CastUtil.castMap(inputs, String.class, Object.class);
                result.putAll(inputMap);
            }
            else
            {
                // Non-map inputs are dropped here, so only the request params reach the result.
                LOGGER.error("Action:{} inputs is not map, can't merge with request params!", name);
            }
        }

        try
        {
            Map<String, Object> custom = JsonUtil.fromJson(reqPara.toString(), new TypeReference<Map<String, Object>>()
            {
            });
            if (Objects.nonNull(custom))
            {
                result.putAll(custom);
            }
            else
            {
                LOGGER.warn("Action:{} request params:{} is null!", name, reqPara.toString());
            }
        }
        catch (IllegalArgumentException e)
        {
            LOGGER.error("Action:{} request params:{} is not map!", name, reqPara.toString());
        }
        return result;
    }

    private static Object parseResult(String result)
    {
        // Returns the null or empty string unchanged instead of parsing it.
        if (StringUtils.isEmpty(result))
        {
            LOGGER.warn("ActionManager:parseResult, result is empty.");
            return result;
        }

        try
        {
            return JsonUtil.toJsonNode(result);
        }
        catch (IllegalArgumentException e)
        {
            LOGGER.warn("Result convert to JsonNode failed, result:{}.", result);
            return result;
        }

    }
}

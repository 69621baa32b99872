/*
 * Decides whether ECA runs closed-loop actions automatically by reading the "EcaAutoMode"
 * configuration through the ConfigDao bean taken from the Spring context. Every failure path falls
 * back to automatic mode. These include a missing bean, a missing or empty configuration, and a
 * value that is not a string. Only the string "false", in any letter case, turns automatic mode
 * off.
 */
package com.huawei.dsoe.eca.handle.auto;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public final class EcaAutoModeUtil
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EcaAutoModeUtil.class);

    private EcaAutoModeUtil()
    {
    }

    /**
     * 查询eca是否支持自动执行。
     * 免开关默认开启自动执行。
     */
    public static boolean isSupportAutoMode()
    {
        Map<String, Object> config = queryAutoModeConfig();
        // A null map (lookup failed) and an empty map both skip this block and reach the automatic
        // default below.
        if (MapUtils.isNotEmpty(config))
        {
            Object value = config.get("value");
            if (value instanceof String)
            {
                // 自动化模式配置为false,非自动模式，其他设为自动化模式
                LOGGER.warn("<<ECA>> Get eca auto mode:{}.", value);
                // Case-insensitive comparison, so "FALSE" gives false, while "no" or "0" still
                // give true.
                return !"false".equalsIgnoreCase((String)value);
            }
        }
        return true;
    }

    /**
     * Returns null on every failure so that the caller's default of automatic mode applies.
     */
    private static Map<String, Object> queryAutoModeConfig()
    {
        try
        {
            ConfigDao bean = SpringContextUtil.getBean(ConfigDao.class);
            if (Objects.isNull(bean))
            {
                LOGGER.error("<<ECA>> Get eca auto mode failed, because query is not initialized.");
                return null;
            }
            return bean.query("DSOE", "EcaAutoMode");
        }
        catch (NoSuchBeanDefinitionException e)
        {
            LOGGER.warn("EcaAutoModeUtil:queryAutoModeConfig failed. {}.", e.getMessage());
        }
        catch (ServiceException e)
        {
            // 如果发生错误：如工程无此配置文件
            if (404 == e.getHttpCode())
            {
                return null;
            }
            LOGGER.warn("<<ECA>> Get eca auto mode exception.", e);
        }
        return null;
    }
}

/*
 * Loads the Redis Lua scripts for locking, unlocking, lease refresh and failed-acquire cleanup
 * from the classpath once, when the singleton is created. It hands them out as strings for callers
 * to pass to EVAL. Each resource path is /locklua, then /redis, then an optional mode directory,
 * then the file name, for example /locklua/redis/fair/Lock.lua. The strings are never reloaded.
 */
package com.huawei.dsoe.cbb.distributedlock.lua;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装所有的Lua脚本类（单例类）<br/>
 * <p>
 * 该类将所有的加锁/解锁/租期刷新等操作的Lua脚本缓存在类成员中，避免重复读取本地文件带来额外开销 <br/>
 * </p>
 * 
 *
 */
public final class LuaScriptMgr
{

    /**
     * Declared before INSTANCE so that it is already set when the constructor's catch block logs,
     * since static fields initialize in textual order.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LuaScriptMgr.class);

    /**
     * Redis Lua单例实例对象
     */
    private static final LuaScriptMgr INSTANCE = new LuaScriptMgr();

    /**
     * Lua脚本存放的根目录
     */
    private static final String LUA_DIR = "/locklua";

    /**
     * Redis Lua脚本存放的目录
     */
    private static final String REDIS_DIR = "/redis";

    /**
     * Redis 非公平模式Lua脚本存放的目录
     */
    private static final String NON_FAIR_DIR = "/nonfair";

    /**
     * Redis 公平模式Lua脚本存放的目录
     */
    private static final String FAIR_DIR = "/fair";

    private static final String LOCK_FILE = "/Lock.lua";

    private static final String TRY_LOCK_FILE = "/TryLock.lua";

    private static final String UN_LOCK_FILE = "/UnLock.lua";

    private static final String REFRESH_FILE = "/Refresh.lua";

    private static final String FAILED_FILE = "/Failed.lua";

    private String redisFairLock;

    /**
     * Non-fair locking uses this try-lock script: AbstractRedisSync evaluates it for
     * tryLockAcquire, and NonFairRedisSync's lockAcquire delegates to that method.
     */
    private String redisNonFairTryLock;

    private String redisNonFairUnLock;

    private String redisFairUnLock;

    private String redisRefreshLock;

    private String redisFailed;

    private LuaScriptMgr()
    {
        // All reads share one try block, so an IOException logs its message and leaves the failing
        // script and every script after it null.
        try
        {
            redisFairLock = readFile(LuaScriptMgr.REDIS_DIR + LuaScriptMgr.FAIR_DIR
                    + LuaScriptMgr.LOCK_FILE);

            redisNonFairTryLock = readFile(LuaScriptMgr.REDIS_DIR + LuaScriptMgr.NON_FAIR_DIR + LuaScriptMgr.TRY_LOCK_FILE);

            redisNonFairUnLock = readFile(LuaScriptMgr.REDIS_DIR + LuaScriptMgr.NON_FAIR_DIR + LuaScriptMgr.UN_LOCK_FILE);

            redisFairUnLock = readFile(LuaScriptMgr.REDIS_DIR + LuaScriptMgr.FAIR_DIR
                    + LuaScriptMgr.UN_LOCK_FILE);

            // The refresh script sits directly under /redis and serves both lock modes.
            redisRefreshLock = readFile(LuaScriptMgr.REDIS_DIR + LuaScriptMgr.REFRESH_FILE);

            // The failed-acquire script lives only in the fair directory.
            redisFailed = readFile(LuaScriptMgr.REDIS_DIR + LuaScriptMgr.FAIR_DIR + LuaScriptMgr.FAILED_FILE);
        }
        catch (IOException e)
        {
            LOGGER.error(e.getMessage());
        }
    }

    public static LuaScriptMgr getInstance()
    {
        return INSTANCE;
    }

    public String getRedisFairLock()
    {
        return redisFairLock;
    }

    public String getRedisNonFairTryLock()
    {
        return redisNonFairTryLock;
    }

    public String getRedisNonFairUnLock()
    {
        return redisNonFairUnLock;
    }

    public String getRedisFairUnLock()
    {
        return redisFairUnLock;
    }

    public String getRedisRefreshLock()
    {
        return redisRefreshLock;
    }

    public String getRedisFailed()
    {
        return redisFailed;
    }

    private static String readFile(String fileName) throws IOException
    {
        // Paths resolve from the classpath root because they start with a slash, and the stream is
        // closed once its text has been read as UTF-8.
        try (InputStream is = LuaScriptMgr.class.getResourceAsStream(LuaScriptMgr.LUA_DIR
                + fileName))
        {
            return IOUtils.toString(is, StandardCharsets.UTF_8);
        }
    }
}

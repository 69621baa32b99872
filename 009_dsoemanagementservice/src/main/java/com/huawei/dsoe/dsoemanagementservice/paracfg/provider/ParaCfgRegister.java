/*
 * Registers a list of parameter-configuration entries with the remote configuration service and
 * keeps retrying until every entry is in place. callRestfulInterface runs register passes, which
 * ask RegisterURLToConfig for each key's current value and post only those whose value comes back
 * empty; between failed passes it sleeps and gives up once the thread is interrupted.
 */
package com.huawei.dsoe.dsoemanagementservice.paracfg.provider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParaCfgRegister {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParaCfgRegister.class);
    /**
     * Counted in seconds because sleepSomeSec uses TimeUnit.SECONDS, so 300 gives a five-minute
     * wait between passes.
     */
    private static final long SLEEPTIME = 300L;
    private final List<ParaCfgObject> paraCfgObjectList;

    /**
     * Stops at the first key whose lookup returns null or whose registration fails, so the next
     * pass starts again from the first key; a non-empty value is treated as already set and
     * skipped.
     */
    private boolean register() {
        for (ParaCfgObject paraCfg : paraCfgObjectList) {
            String cfgValue = RegisterURLToConfig.getFromParamCfg("DSOE", paraCfg.getKey());
            if (cfgValue == null) {
                return false;
            } else if (!StringUtils.isNotEmpty(cfgValue) && !RegisterURLToConfig.register(paraCfg)) {
                return false;
            }
        }
        return true;
    }

    public void callRestfulInterface() {
        LOGGER.warn("start callRestfulInterface");
        // 尝试注册失败就一直重试，重试间隔为SLEEPTIME：300s
        while (!register()) {
            LOGGER.warn("Register Configuration failed!");
            sleepSomeSec(SLEEPTIME);
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
        }
        LOGGER.warn("Register Configuration Successfully!");
    }

    /**
     * An interrupt is logged and the interrupt status is restored, so the retry loop stops.
     */
    private void sleepSomeSec(long time) {
        try {
            TimeUnit.SECONDS.sleep(time);
        } catch (InterruptedException e) {
            LOGGER.warn("sleep failed !", e);
            Thread.currentThread().interrupt();
        }
    }

    public ParaCfgRegister(List<ParaCfgObject> paraCfgObjectList) {
        this.paraCfgObjectList = paraCfgObjectList;
    }
}

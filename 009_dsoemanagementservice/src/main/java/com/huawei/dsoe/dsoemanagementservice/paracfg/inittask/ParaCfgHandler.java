/*
 * Eagerly created bean that, after construction, registers parameter configurations on a thread
 * pool. The task reads a list of parameter configuration objects from paracfg.json in the
 * resources directory. It puts each object into the DSOE domain and replaces its description,
 * which is read as a message key, with the localized text. ParaCfgRegister then calls the REST
 * interface with the list.
 */
package com.huawei.dsoe.dsoemanagementservice.paracfg.inittask;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.cloudsop.common.tokenhelper.util.env.SysEnvironment;
import com.huawei.cloudsop.sys.util.i18n.MessageUtil;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.ParaCfgObject;
import com.huawei.dsoe.dsoemanagementservice.paracfg.provider.ParaCfgRegister;
import com.huawei.dsoe.dsoemanagementservice.util.FilePathUtils;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.thread.ThreadPool;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component(value = "DSOEParaCfgHandler")
@Lazy(value = false)
public class ParaCfgHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParaCfgHandler.class);
    /**
     * The path is resolved once, when the class loads.
     */
    private static final String PARA_CFG_JSON_PATH =
            FilePathUtils.getResourcesDir() + File.separator + "paracfg.json";

    @PostConstruct
    public void init() {
        LOGGER.warn("start register ParaCfg");
        // The task is built on the init thread, so CusTask captures this thread's tracing context
        // before the pool runs it.
        ThreadPool.execute(new RigstTask());
    }

    @PreDestroy
    public void doStop() {
        LOGGER.warn("destroy register ParaCfg");
    }

    private static List<ParaCfgObject> readParaCfgJson() {
        File file = new File(PARA_CFG_JSON_PATH);
        List<ParaCfgObject> paraCfgObjects = JsonUtil.fromJson(file, new TypeReference<List<ParaCfgObject>>() {});

        LOGGER.warn("paraCfg = {}", JsonUtil.toJson(paraCfgObjects));
        if (CollectionUtils.isNotEmpty(paraCfgObjects)) {
            paraCfgObjects.forEach(cfgObject -> {
                cfgObject.setDomain("DSOE");
                // The description in the JSON is a message key, and the localized text overwrites
                // it.
                String des = MessageUtil.getMessage(cfgObject.getDescription(), SysEnvironment.getLocale());
                cfgObject.setDescription(des);
            });
        }
        // A null parse result becomes an empty list, so ParaCfgRegister never receives null.
        return paraCfgObjects == null ? Collections.emptyList() : paraCfgObjects;
    }

    /**
     * Static nested task with no outer instance, which is why it reads the file through the static
     * readParaCfgJson.
     */
    static class RigstTask extends CusTask{
        @Override
        public void doTask() {
            LOGGER.warn("begin to register ParaCfg ");

            List<ParaCfgObject> paraCfgObjects = ParaCfgHandler.readParaCfgJson();

            ParaCfgRegister paraCfgRegister = new ParaCfgRegister(paraCfgObjects);
            paraCfgRegister.callRestfulInterface();

            LOGGER.warn("register ParaCfg ok");
        }

        @Override
        public String getTaskName() {
            return "ParaCfgHandler";
        }
    }
}

/*
 * Static accessors that fetch the model-schema manager and the two DAOs used during upgrade from
 * the Spring context through SpringContextUtil. Each call delegates to getBean by class and keeps
 * no cached reference.
 */
package com.huawei.dsoe.versionupgrade.spring;

import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;

/**
 * 通过SpringContextUtil获取升级过程所需的bean
 **/
public final class SpringUtilManager {
    private SpringUtilManager() {
    }
    
    public static ModelSchemaMgr getModelSchemaMgr() {
        return SpringContextUtil.getBean(ModelSchemaMgr.class);
    }
    
    public static ServiceUpgradeDao getServiceUpgradeDao() {
        return SpringContextUtil.getBean(ServiceUpgradeDao.class);
    }

    public static ImplDao getImplDao() {
        return SpringContextUtil.getBean(ImplDao.class);
    }
}

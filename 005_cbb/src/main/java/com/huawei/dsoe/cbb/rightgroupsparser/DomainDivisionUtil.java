/*
 * Gives static entry points to the domain-division checks. On every call it looks up the
 * DomainDivisionHandler bean in the Spring context and passes the arguments and the result
 * straight through. Callers therefore depend only on the interface, and the bean supplies the
 * implementation.
 */
package com.huawei.dsoe.cbb.rightgroupsparser;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;

import java.util.Set;

public final class DomainDivisionUtil {
    
    private DomainDivisionUtil() {
        
    }
    
    public static long countValidNEs(Set<String> userGroupIds, Set<String> neIds) throws ServiceException {
        return getDomainDivisionHandler().countValidNEs(userGroupIds, neIds);
    }

    public static boolean validNEPrivileges(Set<String> userGroupIds, Set<String> neIds) throws ServiceException {
        return getDomainDivisionHandler().validNEPrivileges(userGroupIds, neIds);
    }
    
    public static boolean haveFullOwnership(Set<String> userGroupIds, String serviceId) throws ServiceException {
        return getDomainDivisionHandler().haveFullOwnership(userGroupIds, serviceId);
    }
    
    public static boolean havePartOwnership(Set<String> userGroupIds, String serviceId) throws ServiceException {
        return getDomainDivisionHandler().havePartOwnership(userGroupIds, serviceId);
    }
    
    /**
     * The bean is looked up again on each call rather than held in a field, so any of these
     * methods can run only once the Spring context can serve it.
     */
    private static DomainDivisionHandler getDomainDivisionHandler() {
        return SpringContextUtil.getBean(DomainDivisionHandler.class);
        
    }

}

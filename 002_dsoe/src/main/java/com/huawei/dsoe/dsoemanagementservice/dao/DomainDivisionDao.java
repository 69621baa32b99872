package com.huawei.dsoe.dsoemanagementservice.dao;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Set;

/**
 * Get domain information and check permission validity
 *
 */
public interface DomainDivisionDao {
    /**
     * Batch to check neid entity domain, neid entity privilege is valid
     * @param neIds
     * @param showDomains
     * @return
     * @throws ServiceException
     */
    long countValidNEs(Set<String> neIds, Set<String> showDomains) throws ServiceException;
    /**
     * Validity to check ne privileges
     * @param neIds  Validate nes
     * @param domainIds the domainids of predefined domains that the user belongs to
     * @return
     * @throws ServiceException
     */
    boolean validNEPrivileges(Set<String> neIds, Set<String> domainIds) throws ServiceException;

    /**
     * Determine an instance object (service/node/resources, etc.) or belong to all the domains domainsids
     * Collection
     *
     * @param objectDomains User rights preconditions domainids of domains
     *        The domain is the intersection of foreign intersection domains
     *        GET the collection under the domain resources
     * @param userDomainIds The collection of domain ids to which the user is authorized
     * @return
     * @throws ServiceException
     */
    boolean haveFullOwnership(Set<String> objectDomains, String userDomainIds) throws ServiceException;

    /**
     * Determine whether an instance object (service/node/resources, etc.) belongs to or part of the domain
     *
     * @param objectDomains Service instance domain IDs collections
     * @param userDomainIds All domain collections of the current user
     * @return
     * @throws ServiceException
     */
    boolean havePartOwnership(Set<String> objectDomains, String userDomainIds) throws ServiceException;
}

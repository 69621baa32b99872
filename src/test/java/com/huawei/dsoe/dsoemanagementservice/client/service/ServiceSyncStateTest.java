/*
 * Creates a service, runs sync-state on it and checks that the Synchronize request ends well. The
 * service still reports its create request as its request afterwards, so the sync does not take
 * that place. start writes the package and starts the server. stop deletes the created service and
 * restores the system properties.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.assertFinishedWell;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.create;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.deleteCreatedAndStop;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.serviceProperties;
import static com.huawei.dsoe.dsoemanagementservice.client.service.ServiceTestSupport.startWithPackage;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.dsoe.dsoemanagementservice.client.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sync-state over HTTP through the client library of part 011, on a service created from a
 * template package of the local catalog as ServiceLifecycleTest does.
 */
class ServiceSyncStateTest {
    /**
     * Ties the written package to the serviceType of the created service.
     */
    private static final String TYPE = "tcsyncstate";

    @TempDir
    static Path appRoot;

    @BeforeAll
    static void start() throws Exception {
        startWithPackage(appRoot, "tc-syncstate-def", TYPE);
    }

    @AfterAll
    static void stop() throws Exception {
        // Deletes the service created in the test, then stops the server and restores properties.
        deleteCreatedAndStop();
    }

    @Test
    void syncedServiceReadsBackWithItsStoredRequest() throws Exception {
        // create waits for the Create request to end well and tracks the id for cleanup.
        CUDRspID created = create(serviceProperties(TYPE, 5));
        String id = created.getServiceID();
        // An empty request body and a null last argument.
        CUDRspID synced = new ServiceOperationResource().syncServiceState(id, new OperationReqPara(), null);
        // Also waits for the lock release, so the read below sees the finished sync.
        assertFinishedWell(synced.getRequestID(), "Synchronize");

        ServiceInformation service = new ServiceResource().getService(id, null);
        // The stored request is still the create's, not the sync's.
        assertEquals(created.getRequestID(), service.getRequestInfo().getId());
    }
}

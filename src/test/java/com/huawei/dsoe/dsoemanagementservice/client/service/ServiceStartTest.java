/*
 * Starts the server on a free port with no package written, then checks through the client that
 * the health check answers and that an unknown service gets 404. stop stops the server and
 * restores the system properties set while starting.
 */
package com.huawei.dsoe.dsoemanagementservice.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.HealthCheckInfo;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the service as the README's start command does and calls it over HTTP through the client
 * library of part 011.
 */
class ServiceStartTest {
    @BeforeAll
    static void start() throws Exception {
        ServiceTestSupport.startServer();
    }

    @AfterAll
    static void stop() throws IOException {
        // stopServer is enough here, because this class creates no services.
        ServiceTestSupport.stopServer();
    }

    @Test
    void healthCheckAnswersThroughTheClient() throws ServiceException {
        HealthCheckInfo info = new HealthCheckResource().healthCheck(null);
        assertNotNull(info);
        // A fresh server that has run no requests reports zero long-running tasks.
        assertEquals(0, new HealthCheckResource().healthCheck("longrunningtask").getLongRunningTaskNum());
    }

    @Test
    void unknownServiceAnswersTheDelegatesNotFound() {
        // A fixed id that no service here has, because this class creates none.
        ServiceException e = assertThrows(ServiceException.class, () -> new ServiceResource()
            .getService("3c8f2c6a-8a55-4c3e-9a55-0d6f2d7c1b11", null));
        assertEquals(404, e.getHttpCode());
    }
}

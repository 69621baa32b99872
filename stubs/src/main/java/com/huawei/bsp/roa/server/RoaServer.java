/*
 * Stand-in for the outside host: the web container that serves this service in its deployment. It is
 * not the real container, only a short launcher: it loads the settings file into system properties,
 * builds the Spring context from the bean files on the class path and serves every bean annotated
 * com.huawei.bsp.roa.annotation.Path under /rest with embedded Jetty (see RoaDispatcher). The stand-ins
 * of outside servers (stubspring/stubs.xml) are served first, before the service's context is built,
 * since in a deployment those servers answer before the service starts and the service calls them as
 * it starts.
 */
package com.huawei.bsp.roa.server;

import com.huawei.bsp.datasource.impl.DbPoolConfig;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class RoaServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(RoaServer.class);

    /** The settings file on the class path; a system property of the same key wins over it. */
    public static final String SETTINGS_FILE = "dsoe.properties";

    public static final String PORT_KEY = "dsoe.http.port";

    /** The bean file of the stand-ins of outside servers, a context of their own beside the service's. */
    private static final String OUTSIDE_SERVERS = "classpath:stubspring/stubs.xml";

    private final ClassPathXmlApplicationContext outside;

    private final ClassPathXmlApplicationContext context;

    private final Server server;

    private RoaServer(ClassPathXmlApplicationContext outside, ClassPathXmlApplicationContext context,
        Server server) {
        this.outside = outside;
        this.context = context;
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        RoaServer roaServer = start();
        Runtime.getRuntime().addShutdownHook(new Thread(roaServer::stop));
        roaServer.server.join();
    }

    /**
     * Loads the settings, serves the stand-ins of outside servers on the port of the setting dsoe.http.port,
     * then builds the service's context and serves it too
     * (0 takes a free port).
     */
    public static RoaServer start() throws Exception {
        loadSettings();
        ClassPathXmlApplicationContext outside = new ClassPathXmlApplicationContext(OUTSIDE_SERVERS);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(System.getProperty("dsoe.http.host", "127.0.0.1"));
        connector.setPort(Integer.parseInt(System.getProperty(PORT_KEY, "8080")));
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/");
        RoaDispatcher dispatcher = new RoaDispatcher(outside);
        handler.addServlet(new ServletHolder(dispatcher), "/rest/*");
        server.setHandler(handler);
        server.start();
        RoaServer roaServer;
        try {
            roaServer = new RoaServer(outside, new ClassPathXmlApplicationContext("classpath*:spring/*.xml",
                "classpath:customspring/service.xml"), server);
        } catch (RuntimeException e) {
            server.stop();
            outside.close();
            throw e;
        }
        dispatcher.serve(roaServer.context);
        LOGGER.warn("Service listening on http://{}:{}/rest", connector.getHost(), connector.getLocalPort());
        return roaServer;
    }

    /**
     * Copies each key of the settings file into the system properties unless it is set there already, as
     * DbPoolConfig does for the upgrade tool's copy of the same file.
     */
    public static void loadSettings() throws URISyntaxException {
        URL settings = RoaServer.class.getClassLoader().getResource(SETTINGS_FILE);
        if (settings != null) {
            DbPoolConfig.initProperties(new File(settings.toURI()));
        }
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public ClassPathXmlApplicationContext getContext() {
        return context;
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            LOGGER.warn("Stopping the HTTP server failed.", e);
        }
        context.close();
        outside.close();
    }
}

package com.huawei.dsoe.versionupgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.datasource.impl.DbPoolConfig;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.loader.IESCatalogProxy;
import com.huawei.dsoe.versionupgrade.tool.UpgradeTool;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs the upgrade tool as its users do, in a JVM of its own against PostgreSQL alone (nothing
 * listens on the Redis port it is given): a service stored under version 1.0.0 of a small package
 * is upgraded by the package's scripts once version 1.1.0 is installed.
 */
class UpgradeToolTest {
    private static final Path CLASSES = Paths.get("target", "classes").toAbsolutePath();

    /** The check script that asks for an upgrade of the services of every older version. */
    private static final Function<String, List<String>> CHECK_SCRIPT = serviceType -> List.of(
            "import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam",
            "args[0].collectEntries { [(it): new DataUpgradeParam().setServiceOrNodeType('" + serviceType + "')] }");

    /** The ids of the two nodes that a service stored with "nodes" has as fulfilled. */
    private static final String ROOT_NODE = "00000000-0000-0000-0000-000000000001";

    private static final String OLD_NODE = "00000000-0000-0000-0000-000000000002";

    /** The id of the node that the upgrade script of deletesAndAddsTheNodesOfTheScript adds. */
    private static final String NEW_NODE = "00000000-0000-0000-0000-000000000003";

    /** The settings of this JVM that the JVMs of the tool are given too. */
    private static final List<String> SETTINGS = List.of("dsoe.db.url", "dsoe.db.user", "dsoe.db.password",
            "bsp.rest.baseurl");

    @Test
    void upgradesTheStoredDataOfAPackage(@TempDir Path appRoot) throws Exception {
        String serviceType = setUpAppRoot(appRoot);
        String serviceId = UUID.randomUUID().toString();
        writePackage(appRoot, serviceType, "1.0.0");
        assertEquals(0, runJava(appRoot, StoredService.class.getName(), "add", serviceType, serviceId),
                () -> log(appRoot));

        // Version 1.1.0 of the package is installed in place of 1.0.0.
        FileUtils.deleteDirectory(appRoot.resolve("catalog").toFile());
        writePackage(appRoot, serviceType, "1.1.0");
        assertEquals(0, runJava(appRoot, UpgradeTool.class.getName()), () -> log(appRoot));

        assertEquals(0, runJava(appRoot, StoredService.class.getName(), "show", serviceType, serviceId),
                () -> log(appRoot));
        String stored = Files.readAllLines(appRoot.resolve("out.log"), StandardCharsets.UTF_8).stream()
                .filter(line -> line.startsWith("STORED ")).findFirst().orElse(log(appRoot));
        assertTrue(stored.startsWith("STORED 1.1.0 "), stored);
        assertEquals(1500, JsonUtil.toJsonNode(stored.substring("STORED 1.1.0 ".length())).path("mtu").asInt(),
                stored);
    }

    /** The upgrade script of a member service is given its root service as the root, not the member. */
    @Test
    void givesTheScriptOfAMemberItsRootService(@TempDir Path appRoot) throws Exception {
        String serviceType = setUpAppRoot(appRoot);
        String serviceId = UUID.randomUUID().toString();
        String memberId = UUID.randomUUID().toString();
        writePackage(appRoot, serviceType, "1.0.0");
        assertEquals(0, runJava(appRoot, StoredService.class.getName(), "add", serviceType, serviceId),
                () -> log(appRoot));
        assertEquals(0, runJava(appRoot, StoredService.class.getName(), "member", serviceType, serviceId,
                memberId), () -> log(appRoot));

        // The scripts of 1.1.0 upgrade the member too, with its root service, and log what they are given.
        FileUtils.deleteDirectory(appRoot.resolve("catalog").toFile());
        writePackage(appRoot, serviceType, "1.1.0", List.of(
                "import com.huawei.dsoe.plugincbb.upgrade.DataUpgradeParam",
                "args[0].collectEntries { def param = new DataUpgradeParam().setServiceOrNodeType('" + serviceType
                        + "')",
                "    param.memberServiceDataUpgradeParamList << new DataUpgradeParam()",
                "        .setServiceOrNodeType('" + serviceType + "').setNeedToQueryRootServiceInfo(true)",
                "    [(it): param] }"),
                List.of("def context = args[0]",
                        "new File(System.getenv('APP_ROOT'), 'root.log') << context.serviceInfo.id + ' '"
                                + " + context.rootServiceInfo?.id + ' ' + context.rootImplInfo?.id + '\\n'",
                        "return false"));
        assertEquals(0, runJava(appRoot, UpgradeTool.class.getName()), () -> log(appRoot));
        List<String> seen = Files.readAllLines(appRoot.resolve("root.log"), StandardCharsets.UTF_8);
        assertTrue(seen.contains(memberId + " " + serviceId + " null"), seen::toString);
    }

    /**
     * A node that the upgrade script deletes is removed from the stored nodes of the service, and a
     * node that it adds is stored.
     */
    @Test
    void deletesAndAddsTheNodesOfTheScript(@TempDir Path appRoot) throws Exception {
        String serviceType = setUpAppRoot(appRoot);
        String serviceId = UUID.randomUUID().toString();
        writePackage(appRoot, serviceType, "1.0.0");
        assertEquals(0, runJava(appRoot, StoredService.class.getName(), "nodes", serviceType, serviceId),
                () -> log(appRoot));

        FileUtils.deleteDirectory(appRoot.resolve("catalog").toFile());
        writePackage(appRoot, serviceType, "1.1.0", CHECK_SCRIPT.apply(serviceType), List.of(
                "import com.huawei.dsoe.implementation.NodeInstance", "def context = args[0]",
                "context.implInfo.fulfillmentImpl.nodes.remove('" + OLD_NODE + "')",
                "context.dataUpgradeInfo.needToDeleteNodeIds << '" + OLD_NODE + "'",
                "context.implInfo.fulfillmentImpl.nodes['" + NEW_NODE + "'] = new NodeInstance(type: '" + serviceType
                        + "', packageName: '" + serviceType + "-1.1.0', properties: [name: 'new'])",
                "context.dataUpgradeInfo.needToAddNodeIds << '" + NEW_NODE + "'",
                "context.dataUpgradeInfo.nodeInfoHasChange = true", "return true"));
        assertEquals(0, runJava(appRoot, UpgradeTool.class.getName()), () -> log(appRoot));

        assertEquals(0, runJava(appRoot, StoredService.class.getName(), "show", serviceType, serviceId),
                () -> log(appRoot));
        List<String> out = Files.readAllLines(appRoot.resolve("out.log"), StandardCharsets.UTF_8);
        assertTrue(out.contains("NODES [" + ROOT_NODE + ", " + NEW_NODE + "]"), () -> log(appRoot));
    }

    /**
     * The app root of the tool: the data-source settings and bean files are the built ones. Returns a
     * service type of its own, which keeps data of earlier runs out of the upgrade.
     */
    private static String setUpAppRoot(Path appRoot) throws IOException {
        Files.createDirectories(appRoot.resolve("etc/datasource"));
        Files.createSymbolicLink(appRoot.resolve("etc/datasource/datasource_upgrade.cfg"),
                CLASSES.resolve("dsoe.properties"));
        Files.createDirectories(appRoot.resolve("webapps/ROOT/WEB-INF"));
        Files.createSymbolicLink(appRoot.resolve("webapps/ROOT/WEB-INF/classes"), CLASSES);
        Files.copy(Paths.get("approot", "logFilterConf.xml"), appRoot.resolve("logFilterConf.xml"));
        return "upgradetest" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * The package: its description, one node type and the two scripts of the data upgrade. The
     * check script asks for an upgrade of every older version; the upgrade script gives the service
     * the "mtu" property that the package's node type has.
     */
    private static void writePackage(Path appRoot, String serviceType, String version) throws IOException {
        writePackage(appRoot, serviceType, version, CHECK_SCRIPT.apply(serviceType), List.of(
                "import com.huawei.dsoe.dataapi.model.ApiUpgradeCommand",
                "def context = args[0]",
                "context.serviceInfo.properties.mtu = 1500",
                "context.dataUpgradeInfo.addServiceInfoUpgadeCommand(new ApiUpgradeCommand(true, null, 'Put', '$', 'mtu', 1500))",
                "context.dataUpgradeInfo.serviceInfoHasChange = true",
                "return true"));
    }

    private static void writePackage(Path appRoot, String serviceType, String version, List<String> checkScript,
            List<String> upgradeScript) throws IOException {
        Path pkg = Files.createDirectories(appRoot.resolve("catalog/service/" + serviceType + "/script")).getParent();
        write(pkg.resolve("service.desc"),
                "{\"name\": \"" + serviceType + "\", \"version\": \"" + version + "\", \"type\": \"test\"}");
        write(pkg.resolve(serviceType + ".yaml"), "tosca_definitions_version: tosca_simple_yaml_1_0",
                "node_types:", "  " + serviceType + ":", "    metadata:", "      indexStr: name",
                "    properties:", "      name:", "        type: string", "      mtu:", "        type: integer");
        Files.write(pkg.resolve("script/checkDataUpgrade.groovy"), checkScript, StandardCharsets.UTF_8);
        Files.write(pkg.resolve("script/dataUpgrade.groovy"), upgradeScript, StandardCharsets.UTF_8);
    }

    private static void write(Path file, String... lines) throws IOException {
        Files.write(file, List.of(lines), StandardCharsets.UTF_8);
    }

    /**
     * Runs a main class in a new JVM with the test class path, APP_ROOT, the settings of this JVM
     * and a Redis port where nothing listens; its output goes to out.log.
     */
    private static int runJava(Path appRoot, String mainClass, String... args) throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath));
        SETTINGS.stream().filter(key -> System.getProperty(key) != null)
                .forEach(key -> command.add("-D" + key + "=" + System.getProperty(key)));
        try (ServerSocket socket = new ServerSocket(0)) {
            command.add("-Dunicbb.redis.port=" + socket.getLocalPort());
        }
        command.add(mainClass);
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(appRoot.resolve("out.log").toFile());
        builder.environment().put("APP_ROOT", appRoot.toString());
        Process process = builder.start();
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            return -1;
        }
        return process.exitValue();
    }

    private static String log(Path appRoot) {
        try {
            List<String> lines = Files.readAllLines(appRoot.resolve("out.log"), StandardCharsets.UTF_8);
            return String.join("\n", lines.subList(Math.max(0, lines.size() - 60), lines.size()));
        } catch (IOException e) {
            return e.toString();
        }
    }

    /**
     * Stores ("add") or prints ("show") one service of the package through the project's DAOs, in a
     * Spring context built as the tool builds it.
     */
    public static final class StoredService {
        public static void main(String[] args) {
            int status = 1;
            try {
                run(args[0], args[1], args[2], args.length > 3 ? args[3] : null);
                status = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The context leaves worker threads running, as in the tool.
            System.exit(status);
        }

        private static void run(String action, String serviceType, String serviceId, String memberId)
                throws Exception {
            DbPoolConfig.initProperties(new File(DefaultEnvUtil.getAppRoot(), "etc/datasource/datasource_upgrade.cfg"));
            IESCatalogProxy.setCloseRemoteCatalog(true);
            ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] {"file:"
                    + DefaultEnvUtil.getAppRoot() + "/webapps/ROOT/WEB-INF/classes/spring/service_dao.xml",
                    "classpath:spring/*.xml", "classpath:customspring/service.xml"}, false);
            ctx.getEnvironment().setActiveProfiles("upgradetool");
            ctx.refresh();
            SpringContextUtil.setAppContext(ctx);
            com.huawei.dsoe.cbb.util.SpringContextUtil.setAppContext(ctx);
            ServiceDao serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");
            if ("show".equals(action)) {
                ServiceInfo serviceInfo = serviceDao.getMoByIdsWithoutReq(List.of(serviceId)).get(0);
                System.out.println("STORED " + serviceInfo.getServiceTypeVersion() + " " + serviceInfo.getProperties());
                ImplInfo implInfo = ((ImplDao) SpringContextUtil.getBean("implDao")).getMoById(serviceInfo.getImplID());
                System.out.println("NODES " + Optional.ofNullable(implInfo.getFulfillmentImpl())
                        .map(ServiceImplementation::getNodes).map(nodes -> new TreeSet<>(nodes.keySet())).orElse(null));
                serviceDao.deleteService(serviceId);
                return;
            }
            // The service's design: one root node of the package's node type. A member ("member") is
            // stored beside its root service; "nodes" stores the nodes ROOT_NODE and OLD_NODE as fulfilled.
            String id = "member".equals(action) ? memberId : serviceId;
            ServiceImplementation design = new ServiceImplementation();
            design.setRootNode("root");
            design.setNodes(new HashMap<>(Map.of("root", node(serviceType, "root"))));
            ImplInfo implInfo = new ImplInfo();
            implInfo.setId(UUID.randomUUID().toString());
            implInfo.setServiceID(id);
            implInfo.setRootServiceID(serviceId);
            implInfo.setDraftingImpl(design);
            if ("nodes".equals(action)) {
                ServiceImplExt fulfilled = new ServiceImplExt();
                fulfilled.setRootNode(ROOT_NODE);
                fulfilled.setNodes(new HashMap<>(Map.of(ROOT_NODE, node(serviceType, "root"), OLD_NODE,
                        node(serviceType, "old"))));
                implInfo.setFulfillmentImpl(fulfilled);
            }
            ((ImplDao) SpringContextUtil.getBean("implDao")).addMo(implInfo);

            RequestInfo requestInfo = new RequestInfo();
            requestInfo.setId(UUID.randomUUID().toString());
            ServiceInfo serviceInfo = new ServiceInfo();
            serviceInfo.setIntentProvisonState("Checked");
            serviceInfo.setProvisonState("Designed");
            serviceInfo.setConsistentState("true");
            serviceInfo.setCreateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
            serviceInfo.modifyUpdateTime();
            serviceInfo.setRequestInfo(requestInfo);
            serviceInfo.setImplID(implInfo.getId());
            serviceInfo.setRootServiceId(serviceId);
            serviceInfo.setProperties(JsonUtil.toJsonNode("{\"id\": \"" + id + "\", \"name\": \"upgrade-"
                    + id.substring(0, 8) + "\", \"serviceType\": \"" + serviceType
                    + "\", \"serviceTypeVersion\": \"1.0.0\"}"));
            if ("member".equals(action)) {
                ((MemberServiceDao) SpringContextUtil.getBean("memberServiceDao")).addMosToDBNoRequest(
                        List.of(serviceInfo));
            } else {
                serviceDao.addMoNoRequest(serviceInfo);
            }
        }

        private static NodeInstance node(String serviceType, String name) {
            NodeInstance node = new NodeInstance();
            node.setType(serviceType);
            node.setPackageName(serviceType + "-1.0.0");
            node.setProperties(new HashMap<String, Object>(Map.of("name", name)));
            return node;
        }
    }
}

/*
 * Builds a small local catalog on disk and loads template packages from it through the catalog
 * loaders. The tests cover lookup by name-version, the version upgrade, file caching, the checks
 * on folder ids and parse errors. writeCatalog runs once before all tests: it points the app root
 * property at a temp folder, closes the remote catalog, asks a loader where its catalog folder is
 * and writes every package there. restore puts both settings back and deletes everything that was
 * written. Each package holds a service.desc with its name and version, a TOSCA.meta naming the
 * entry file, a main file that imports types.yaml, and a lib jar.
 */
package com.huawei.dsoe.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.dsoe.drafting.DraftingToscaParserContext;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.workflowdrafting.WorkflowToscaParserBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Template packages read from the local catalog, {@code <app root>/catalog/service/<serviceDefId>/},
 * and parsed into the meta model, as the program loads them by "name-version".
 */
class LocalCatalogLoadTest {
    /**
     * The system property that holds the application root; its old value is saved and put back so
     * that other tests in the same JVM see their own value.
     */
    private static final String APP_ROOT_KEY = "bsp.app.root";

    /**
     * Static, so one folder lasts across all tests of the class and matches the once-only setup.
     */
    @TempDir
    static Path appRoot;

    private static String oldAppRoot;

    /** <app root>/catalog/service of the loader */
    private static Path catalog;

    /**
     * Every folder that setup or a test creates, deleted in restore.
     */
    private static final List<Path> WRITTEN = new ArrayList<>();

    @BeforeAll
    static void writeCatalog() throws IOException {
        oldAppRoot = System.getProperty(APP_ROOT_KEY);
        System.setProperty(APP_ROOT_KEY, appRoot.toString());
        // Closed for the whole class here and opened again in restore.
        IESCatalogProxy.setCloseRemoteCatalog(true);
        // The loader fixes its catalog folder when its class is first used; an earlier test in
        // this JVM may have done so with another app root, so the packages go where it reads.
        catalog = Paths.get(new LocalCatalogFileLoader("demo-1.0.0", "x").getPackageLocalRootDir()).getParent();
        Path created = catalog;
        // Climbs to the highest folder that does not exist yet, so that restore deletes only what
        // setup created. For example, if only <app root> exists, created ends at <app
        // root>/catalog.
        while (!Files.exists(created.getParent())) {
            created = created.getParent();
        }
        // If the catalog folder already existed, the loop stops on it and nothing is recorded.
        if (!Files.exists(created)) {
            WRITTEN.add(created);
        }
        // tc-outside sits next to the catalog folder and not inside it, so it is recorded on its
        // own.
        WRITTEN.add(catalog.resolveSibling("tc-outside"));

        // Three demo versions: 1.0.0 and 1.0.2 share 1.0 and differ only in z, and 1.1.0 is a
        // different y, for the upgrade test.
        writePackage("tc-def-100", "demo", "1.0.0");
        writePackage("tc-def-102", "demo", "1.0.2");
        writePackage("tc-def-110", "demo", "1.1.0");
        // broken's types.yaml is overwritten so that it defines demo.Other but not demo.Site,
        // which main.yaml derives from.
        Path broken = writePackage("tc-def-broken", "broken", "1.0.0");
        write(broken, "Definitions/types.yaml", "node_types:\n  demo.Other: {}\n");
        // Written through a relative id into a sibling of the catalog folder, for the check that
        // such an id is refused.
        writePackage("../tc-outside", "demo", "1.0.1");
    }

    @AfterAll
    static void restore() throws IOException {
        IESCatalogProxy.setCloseRemoteCatalog(false);
        if (oldAppRoot == null) {
            System.clearProperty(APP_ROOT_KEY);
        } else {
            System.setProperty(APP_ROOT_KEY, oldAppRoot);
        }
        for (Path path : WRITTEN) {
            FileUtils.deleteDirectory(path.toFile());
        }
    }

    /**
     * service.desc names the package; TOSCA.meta names the entry file, which imports a second file.
     */
    private static Path writePackage(String defId, String name, String version) throws IOException {
        Path dir = catalog.resolve(defId);
        // Added at the front of the list, so it is deleted before the catalog folder and any
        // created parent above it.
        WRITTEN.add(0, dir);
        write(dir, "service.desc", "{\"name\":\"" + name + "\",\"version\":\"" + version + "\"}");
        write(dir, "TOSCA-Metadata/TOSCA.meta", "Entry-Definitions: Definitions/main.yaml\n");
        // The description carries the name and version, so a test can tell which package was
        // loaded. demo.Service derives from demo.Site, which is defined only in the imported file.
        write(dir, "Definitions/main.yaml", "imports:\n  - Definitions/types.yaml\n"
            + "node_types:\n"
            + "  demo.Service:\n"
            + "    description: " + name + " " + version + "\n"
            + "    derived_from: demo.Site\n"
            + "    properties:\n"
            + "      name: {type: string, required: true}\n");
        write(dir, "Definitions/types.yaml", "node_types:\n"
            + "  demo.Site:\n"
            + "    properties:\n"
            + "      vlan: {type: integer}\n");
        // A file under lib, for the check that the file cache leaves it out.
        write(dir, "lib/ext.jar", "not a template");
        return dir;
    }

    private static void write(Path dir, String file, String content) throws IOException {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static CsarModelLoaderUnite newModelLoader() {
        // Built fresh for each call, with a new file loader and new parser contexts.
        return new CsarModelLoaderUnite(new IESFileLoaderUnite(), DraftingToscaParserContext.create(),
            WorkflowToscaParserBuilder.create());
    }

    @Test
    void packageIsLoadedFromTheLocalCatalogByNameAndVersion() throws MetaModelParseException {
        // Loaded by "name-version" with no catalog id, so the folder is found through the
        // service.desc that names demo 1.0.0.
        NodeType service = newModelLoader().loadNodeType("demo-1.0.0", "demo.Service");

        assertEquals("demo 1.0.0", service.getDescription());
        assertTrue(service.getProperties().getProperties().get("name").isRequired());
        // derived_from is resolved to the type of the imported file
        NodeType site = service.getDerivedFromObject();
        assertEquals("demo.Site", site.getName());
        assertEquals("integer", site.getProperties().getProperties().get("vlan").getType());
    }

    @Test
    void catalogLoaderUpgradesToTheHighestZVersion() throws MetaModelParseException {
        IESCatalogLoaderUnite unite = IESCatalogLoaderUnite.getInstance();

        // Asking for 1.0.0 returns the 1.0.2 package: same x.y, and the highest z of 1.0.0 and
        // 1.0.2.
        NodeType service = unite.loadNodeType("demo-1.0.0", "demo.Service");
        assertEquals("demo 1.0.2", service.getDescription());
        // Both names lead to the very same cached loader object.
        assertSame(unite.getOrCreateModelLoader("demo-1.0.2"), unite.getOrCreateModelLoader("demo-1.0.0"));
        // a higher y version is a different package
        assertEquals("demo 1.1.0", unite.loadNodeType("demo-1.1.0", "demo.Service").getDescription());
    }

    @Test
    void cacheHoldsThePackageFilesButNotLibOrClasses() throws IOException {
        // The service id is null, so the folder is found by name and version.
        PackageFileLoader files = new IESFileLoaderUnite().getOrCreateFileLoader("demo-1.0.2", null);

        assertTrue(files.isFileExist("Definitions/types.yaml"));
        assertTrue(files.loadFile("service.desc").contains("1.0.2"));
        // The jar exists on disk but is not held by the file loader.
        assertFalse(files.isFileExist("lib/ext.jar"));
    }

    @Test
    void serviceDefIdMustNameAPackageFolder() {
        // A valid id naming a folder directly under the catalog.
        assertNotNull(LocalCatalogFileLoader.createFileLoader("demo-1.0.0", "tc-def-100"));
        // an id must not leave the catalog folder nor point below a package
        assertNull(LocalCatalogFileLoader.createFileLoader("demo-1.0.0", "../tc-outside"));
        // tc-def-100/Definitions exists, but it lies below a package folder.
        assertNull(LocalCatalogFileLoader.createFileLoader("demo-1.0.0", "tc-def-100/Definitions"));
        // No folder with this id was written.
        assertNull(LocalCatalogFileLoader.createFileLoader("demo-1.0.0", "tc-def-999"));
        // without an id the package is found by name and version
        assertEquals(catalog.resolve("tc-def-110").toString(),
            LocalCatalogFileLoader.createFileLoader("demo-1.1.0", "").getPackageLocalRootDir());
        // No demo 2.0.0 was written, so lookup by name and version finds nothing.
        assertNull(LocalCatalogFileLoader.createFileLoader("demo-2.0.0", null));
        // A name with no version part also gives null.
        assertNull(LocalCatalogFileLoader.createFileLoader("demo", null));
    }

    @Test
    void undefinedParentTypeFailsThePackage() {
        MetaModelParseException e = assertThrows(MetaModelParseException.class,
            () -> newModelLoader().loadNodeType("broken-1.0.0", "demo.Service"));
        // The exception names the package as it was given in the load call.
        assertEquals("broken-1.0.0", e.getPackageName());
        // The missing demo.Site shows up among the collected errors.
        assertTrue(e.getErrors().toString().contains("demo.Site is not defined"), e.toString());
    }

    @Test
    void importWithoutFileOrCsarFailsThePackage() throws IOException {
        // Written by the test itself; writePackage records it in WRITTEN, so restore deletes it.
        Path dir = writePackage("tc-def-badimport", "badimport", "1.0.0");
        // The import entry has a repository but no file, and the error path .imports[0].file
        // points at that entry.
        write(dir, "Definitions/types.yaml", "imports:\n  - {repository: r}\nnode_types:\n  demo.Site: {}\n");
        MetaModelParseException e = assertThrows(MetaModelParseException.class,
            () -> newModelLoader().loadNodeType("badimport-1.0.0", "demo.Service"));
        assertTrue(e.getErrors().toString().contains(".imports[0].file=can't be null"), e.toString());
    }

    @Test
    void missingPackageIsAParseError() {
        // No package named absent exists, so the load throws a parse exception.
        MetaModelParseException e = assertThrows(MetaModelParseException.class,
            () -> newModelLoader().loadNodeType("absent-1.0.0", "demo.Service"));
        assertEquals("absent-1.0.0", e.getPackageName());
    }
}

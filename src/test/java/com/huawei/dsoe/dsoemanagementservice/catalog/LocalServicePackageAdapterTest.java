/*
 * Builds a throwaway catalog of service.desc files under a temporary app root and checks the
 * static version lookups of LocalServicePackageAdapter against it: the highest version of a type,
 * Z upgrades and skipped packages. The app-root system property points at the temporary directory
 * for the whole class and is restored afterwards.
 */
package com.huawei.dsoe.dsoemanagementservice.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Versions of the packages in the local catalog, {@code <app root>/catalog/service/<serviceDefId>/service.desc}.
 */
class LocalServicePackageAdapterTest {
    private static final String APP_ROOT_KEY = "bsp.app.root";

    @TempDir
    static Path appRoot;

    /**
     * Keeps the earlier value so that restore can put back exactly what was there, including its
     * absence.
     */
    private static String oldAppRoot;

    @BeforeAll
    static void writeCatalog() throws IOException {
        oldAppRoot = System.getProperty(APP_ROOT_KEY);
        System.setProperty(APP_ROOT_KEY, appRoot.toString());
        // The four l3vpn versions are chosen so that numeric and text ordering disagree: as text,
        // 1.0.3 sorts after 1.0.10.
        writeDesc("a", "{\"name\":\"l3vpn\",\"version\":\"1.0.0\"}");
        writeDesc("b", "{\"name\":\"l3vpn\",\"version\":\"1.0.3\"}");
        writeDesc("c", "{\"name\":\"l3vpn\",\"version\":\"1.2.0\"}");
        writeDesc("d", "{\"name\":\"l3vpn\",\"version\":\"1.0.10\"}");
        // Both a desc without a version and a directory without a desc are expected to be skipped.
        writeDesc("e", "{\"name\":\"nover\"}");
        Files.createDirectories(appRoot.resolve("catalog/service/no-desc"));
    }

    @AfterAll
    static void restore() {
        if (oldAppRoot == null) {
            System.clearProperty(APP_ROOT_KEY);
        } else {
            System.setProperty(APP_ROOT_KEY, oldAppRoot);
        }
    }

    private static void writeDesc(String defId, String content) throws IOException {
        Path dir = Files.createDirectories(appRoot.resolve("catalog/service").resolve(defId));
        Files.write(dir.resolve("service.desc"), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void maxVersionComparesNumerically() {
        assertEquals("1.2.0", LocalServicePackageAdapter.getMaxVersion("l3vpn"));
        assertNull(LocalServicePackageAdapter.getMaxVersion("absent"));
    }

    @Test
    void zUpgradeStaysWithinTheSameXAndY() {
        // Among 1.0.0, 1.0.3 and 1.0.10, a numeric comparison of Z puts 10 above 3.
        assertEquals("1.0.10", LocalServicePackageAdapter.upgradeZVersion("l3vpn", "1.0.0"));
        // no package of the same X.Y: the highest version of the type
        assertEquals("1.2.0", LocalServicePackageAdapter.upgradeZVersion("l3vpn", "1.1.0"));
    }

    @Test
    void packagesWithoutNameAndVersionAreSkipped() {
        assertNull(LocalServicePackageAdapter.getCurrVersionByServiceType("nover"));
        // The four l3vpn packages give a single entry, and the two skipped ones add none.
        assertEquals(1, LocalServicePackageAdapter.getAllVersionMap().size());
    }
}

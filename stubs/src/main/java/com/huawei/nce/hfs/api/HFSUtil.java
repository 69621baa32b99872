/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the shared file store (HFS). Here the store is one folder on this machine, set by the system property
 * "hfs.root.dir" or the environment variable HFS_ROOT_DIR (default: <app share dir>/hfs, see DefaultEnvUtil). HFS paths are
 * relative to that folder; as the folder is the store itself, syncing to or from the server only checks
 * that the path is there.
 */
package com.huawei.nce.hfs.api;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.Settings;

public final class HFSUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(HFSUtil.class);

    private static final String ROOT_PROPERTY = "hfs.root.dir";

    private static final String ROOT_ENV = "HFS_ROOT_DIR";

    private static final int SYNC_OK = 0;

    private static final int SYNC_FAILED = -1;

    private HFSUtil() {
    }

    /**
     * Brings the file or folder at hfsPath to this machine: 0 when it is there, -1 when not.
     * The second argument (how the copy is made) does not matter for a store on this machine.
     */
    public static int syncFromServer(String hfsPath, boolean flag) {
        return checkPresent(hfsPath, "from");
    }

    /**
     * Sends the file or folder at hfsPath to the store: 0 when it is there, -1 when not.
     * The second argument (how the copy is made) does not matter for a store on this machine.
     */
    public static int syncToServer(String hfsPath, boolean flag) {
        return checkPresent(hfsPath, "to");
    }

    /**
     * The path on this machine of an HFS path.
     */
    public static String getAbsolutePath(String hfsPath) {
        return resolve(hfsPath).toString();
    }

    /**
     * The HFS path of a path on this machine; a path outside the store is returned as it is.
     */
    public static String getHFSPathByAbsPath(String absPath) {
        Path path = Paths.get(absPath).toAbsolutePath().normalize();
        Path root = canonicalRoot();
        return path.startsWith(root) ? root.relativize(path).toString() : absPath;
    }

    static Path resolve(String hfsPath) {
        return root().resolve(hfsPath == null ? "" : hfsPath).normalize();
    }

    private static int checkPresent(String hfsPath, String direction) {
        if (hfsPath != null && resolve(hfsPath).toFile().exists()) {
            return SYNC_OK;
        }
        LOGGER.error("Sync {} hfs failed, path not found: {}", direction, hfsPath);
        return SYNC_FAILED;
    }

    private static Path root() {
        String dir = Settings.get(ROOT_PROPERTY, ROOT_ENV, DefaultEnvUtil.getAppShareDir() + File.separator + "hfs");
        return Paths.get(dir).toAbsolutePath().normalize();
    }

    private static Path canonicalRoot() {
        Path root = root();
        try {
            return root.toFile().getCanonicalFile().toPath();
        } catch (IOException e) {
            return root;
        }
    }
}

/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * a file or folder of the shared file store, given by its HFS path and found in the store's folder on
 * this machine (see HFSUtil).
 */
package com.huawei.nce.hfs.api;

import java.io.File;

public class HFSFile extends File {
    private static final long serialVersionUID = 1L;

    public HFSFile(String hfsPath) {
        super(HFSUtil.resolve(hfsPath).toString());
    }
}

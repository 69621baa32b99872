/*
 * Wraps the HFS client so a caller can pull a server file to the local file system, push a local
 * file to the server, or get its local full path, each keyed by the same HFS path. Only the pull
 * checks that the file exists first; the other methods pass the library's result straight back.
 */
package com.huawei.dsoe.cbb.hfs;

import com.huawei.nce.hfs.api.HFSFile;
import com.huawei.nce.hfs.api.HFSUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HFSPathUtil {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(HFSPathUtil.class);
    
    private HFSPathUtil() {
    }
    
    /**
     * 拉取到本地文件系统,hfsPath为HFS服务器下的文件路径
     */
    public static int rcvHfsFile2Local(String hfsPath) {
        //判断hfs文件是否存在
        HFSFile localHFSfile = new HFSFile(hfsPath);         
        // A missing file ends here with -1 and no sync is attempted.
        if (!localHFSfile.exists()) { // if file not exists, return -1;
            LOGGER.error("hfsPath does not exist!");
            return -1;
        }
        
        // The sync library's status code is returned unchanged, so callers must tell it apart from
        // the -1 above.
        return HFSUtil.syncFromServer(hfsPath, true);
        
    }
    
    /**
     * 本地文件发送HFS服务器上
     */
    public static int sendFileToHfs(String hfsPath) {
        return HFSUtil.syncToServer(hfsPath, true);
    }
    
    /**
     * 获取文件在本地的全路径
     */
    public static String getAbsolutePath(String hfsPath) {
        return HFSUtil.getAbsolutePath(hfsPath);
    }
    
}

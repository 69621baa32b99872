package com.huawei.dsoe.pkgloader;

import com.huawei.dsoe.metamodel.ModelLoaderOption;

import java.io.IOException;
import java.util.Map;

/**
 * file loader接口定义
 */
public interface PackageFileLoader {
    /**
     * 获取目标package名称
     * @return package Name
     */
    String getPackageName();

    /**
     * Returns null unless an implementation overrides it, so callers must handle a loader that has
     * no local root directory.
     */
    default String getPackageLocalRootDir() {
        return null;
    }

    /**
     * Load 文件根目录下所有文件
     */
    void loadFilesToCache() throws IOException;

    /**
     * 判断指定路径的文件是否存在
     * @param fileName 目标文件名称
     * @return 文件是否存在
     */
    boolean isFileExist(String fileName);

    /**
     * 加载指定路径的某个文件为String格式
     * @param fileName 目标文件名称
     * @return 文件内容
     * @throws IOException 文件读取异常
     */
    String loadFile(String fileName) throws IOException;

    /**
     * load指定文件夹下的所有文件
     * @param folderName 文件夹名称
     * @param includeNestedFiles 是否包含子文件夹下的文件
     * @return 返回map : key: 文件名， 文件内容
     */
    Map<String,byte[]> getFolderContents(String folderName, boolean includeNestedFiles);

    /**
     * The interface defines no order between setOption and loadFilesToCache; that is left to
     * implementations.
     */
    void setOption(ModelLoaderOption option);

    boolean checkOption(ModelLoaderOption option);
}

/*
 * Downloads one service definition package from the catalog REST service and unpacks its ZIP
 * entries into the inherited templateFiles cache. loadFilesToCache runs the whole path in a fixed
 * order: clear the cache, resolve serviceDefId from a "name-version" package name when none was
 * given, post the download request, take the base64 string at download[0].content, decode it and
 * unzip it. JSON, HTTP and archive failures all surface as IOException carrying the package name.
 * An entry-count limit and a total-uncompressed-size limit stop the unzip early and then raise an
 * IOException.
 */
package com.huawei.dsoe.loader;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.jwt.SIAInterfaceImpl;
import com.huawei.cloudsop.common.tokenhelper.util.URIPathUtil;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.dsoe.util.ExceptionTranslateHelper;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.log.ExceptionStackLogger;
import com.huawei.netmatrix.unicbb.util.rest.util.ResponseUtils;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IESCatalogFileLoader extends CachedFileLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(IESCatalogFileLoader.class);

    /**
     * The "{}" placeholder is filled with serviceDefId by URIPathUtil.getUrl, while the unfilled
     * template is what the token is requested for.
     */
    private static final String CATALOG_DOWNLOAD_SERVICE_DEF_URL = "/rest/catalog/v1/inner/servicedefs/{}/action/download";

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, summed over all entries and checked after every
     * buffer read as well as after each entry.
     */
    private static final long MAX_UNZIP_SIZE = 100 * 1024 * 1024;
    /**
     * Counts only non-directory entries; the 2025th file pushes fileNum past the limit and
     * triggers the error.
     */
    private static final long MAX_UNZIP_FILE = 2024;

    private static final int BUFF = 2048;

    /**
     * Null when built with the one-argument constructor; loadFilesToCache then looks it up and
     * keeps it in this field, so a later reload skips the catalog lookup.
     */
    private String serviceDefId;

    public IESCatalogFileLoader(String packageName) {
        super(packageName);
    }

    public IESCatalogFileLoader(String packageName, String serviceDefId) {
        super(packageName);
        this.serviceDefId = serviceDefId;
    }

    public void loadFilesToCache() throws IOException {
        // Cleared first so entries from an earlier load cannot mix with the new package; if a
        // later step throws, the cache stays empty or holds only the entries read so far.
        templateFiles.clear();

        if (StringUtils.isBlank(serviceDefId)) {
            int splitLastIndex = IESCatalogClient.separateVersion(packageName);
            validateAndThrowException(splitLastIndex);

            // With a separator index of 3, "xyz-1.0" splits into short name "xyz" and version
            // "1.0"; the separator itself belongs to neither part.
            String packageShortName = packageName.substring(0, splitLastIndex);
            String version = packageName.substring(splitLastIndex + 1);

            serviceDefId = IESCatalogProxy.getServiceDefIdByVersion(packageShortName, version);
        }

        String rspBody = downloadPackageAsZip();
        String base64ZipStr = getContentFromRsp(rspBody);
        byte[] zipBytes = decodeBase64(base64ZipStr);

        decompressZip(zipBytes);
    }

    /**
     * A negative index from separateVersion means the name could not be split, so no catalog
     * lookup is attempted.
     */
    private void validateAndThrowException(int splitLastIndex) throws IOException {
        if (splitLastIndex < 0) {
            throw new IOException("package name should be name-version, for example xyz-1.0 : " + packageName);
        }
    }

    /**
     * Posts {"download":{"serviceDefId":id,"justPackage":true}} as JSON with a token header and
     * returns the raw response body for getContentFromRsp to parse.
     */
    String downloadPackageAsZip() throws IOException {
        Map<String, Map<String, Object>> data = Maps.newHashMap();
        Map<String, Object> subData = Maps.newHashMap();
        subData.put("serviceDefId", serviceDefId);
        subData.put("justPackage", true);

        data.put("download", subData);

        RestfulParametes downLoadParams = new RestfulParametes();
        downLoadParams.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        downLoadParams.putHttpContextHeader("x-auth-token", SIAInterfaceImpl.getToken(CATALOG_DOWNLOAD_SERVICE_DEF_URL));
        downLoadParams.setRawData(JsonUtil.toJson(data));

        try {
            String downloadUrl = URIPathUtil.getUrl(CATALOG_DOWNLOAD_SERVICE_DEF_URL, new String[]{serviceDefId});
            // Only checked when assertions are enabled; the resulting AssertionError is caught
            // below and wrapped into the same IOException as a failed request.
            assert downloadUrl != null;
            RestfulResponse rsp =  getRestAdapter().post(downloadUrl, downLoadParams);
            // A non-success response raises ServiceException here, so only successful bodies are
            // returned.
            ResponseUtils.checkResonseAndThrowException(rsp);
            return rsp.getResponseContent();
        } catch (ServiceException | AssertionError e) {
            LOGGER.error("download package from catalog failed:{}", packageName);
            throw new IOException(String.format(Locale.ENGLISH, "download package %s from catalog failed, %s",
                    packageName, ExceptionTranslateHelper.formatException(new ServiceException(e))));
        }
    }

    /**
     * Walks body.download[0].content; each missing level is signalled internally as an
     * AssertionError and, together with wrong types and an empty list, converted into one
     * IOException naming the package.
     */
    String getContentFromRsp(String rspDownloadPacakgey) throws IOException {
        Object rspBodyObject;
        try {
            rspBodyObject = JsonUtil.objFromString(rspDownloadPacakgey);
        } catch (IOException e) {
            String msg = String.format(Locale.ENGLISH, "download %s from catalog wrong, body is not json string.", packageName);
            LOGGER.error(msg, e);
            throw new IOException(msg, e);
        }
        try {
            if (rspBodyObject == null) {
                throw new AssertionError("body is null");
            }
            Object downloadObject = CastUtil.castMap(rspBodyObject).get("download");
            if (downloadObject == null) {
                throw new AssertionError("download is null");
            }
            // On an empty download list next() throws NoSuchElementException, which the catch
            // below turns into the IOException.
            Object itemObject = CastUtil.castList(downloadObject).iterator().next();
            if (itemObject == null) {
                throw new AssertionError("download[0] is null");
            }
            Object content = CastUtil.castMap(itemObject).get("content");
            // A content value that is not a String fails the cast with ClassCastException, handled
            // the same way as a missing field.
            String contentStr = (String) CastUtil.castModel(content);
            if (contentStr == null) {
                throw new AssertionError("content is null");
            }
            return contentStr;
        } catch (ClassCastException | AssertionError | NoSuchElementException e) {
            String msg = String.format(Locale.ENGLISH, "download %s from catalog wrong, can't find download[0].content from body.", packageName);
            LOGGER.error(msg, e);
            throw new IOException(msg, e);
        }
    }

    byte[] decodeBase64(String base64Str) {
        return Base64.decodeBase64(base64Str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keeps a running byte total and file count across entries and stops reading at the first
     * limit crossed; the limits are checked only after the stream is closed, so entries stored
     * before the stop remain in templateFiles when the exception is thrown.
     */
    void decompressZip(byte[] zipBytes) throws IOException {
        ZipInputStream is = null;
        long realSize = 0;
        int fileNum = 0;
        try {
            is = new ZipInputStream(new ByteArrayInputStream(zipBytes));
            ZipEntry entry;
            // Directory entries are skipped and not counted toward either limit.
            while(null != (entry = is.getNextEntry())) {
                if(!entry.isDirectory()) {
                    realSize = decodeZipEntry(is, entry, realSize);
                    fileNum++;
                    // Breaks instead of throwing so the finally block closes the stream before the
                    // limit errors below are raised.
                    if (fileNum > MAX_UNZIP_FILE || realSize > MAX_UNZIP_SIZE) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException while reading entries, including a malformed archive, is reported as
            // an invalid zip format.
            String msg = String.format(Locale.ENGLISH, "load %s from catalog wrong, invalid zip format.", packageName);
            LOGGER.error(msg, e);
            throw new IOException(msg, e);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOGGER.warn("inputStream close occur IOException. {}", ExceptionStackLogger.getCallStack(e));
                }
            }
        }

        // The file-count limit is tested first, so when both limits are exceeded only the count
        // message is produced.
        if (fileNum > MAX_UNZIP_FILE) {
            String msg = String.format(Locale.ENGLISH, "uncompressed file number of package %s exceed %d.", packageName, MAX_UNZIP_FILE);
            LOGGER.error(msg);
            throw new IOException(msg);
        }

        if (realSize > MAX_UNZIP_SIZE) {
            String msg = String.format(Locale.ENGLISH, "uncompressed size of package %s exceed 100M.", packageName);
            LOGGER.error(msg);
            throw new IOException(msg);
        }
    }

    /**
     * Reads the current entry in 2048-byte chunks, adds each chunk to the running total passed in
     * and returns the new total; the entry is stored under its archive name only when read to its
     * end.
     */
    long decodeZipEntry(ZipInputStream is, ZipEntry entry, long size) throws IOException {
        String name = entry.getName();
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            long realSize = size;
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFF];
            while (true) {
                int length = is.read(buffer, 0, buffer.length);
                // ZipInputStream returns -1 at the end of the current entry, not of the whole
                // archive, which is the point where the finished bytes are stored.
                if (length <= -1) {
                    templateFiles.put(name, byteArrayOutputStream.toByteArray());
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, length);

                realSize += length;
                // With 104,857,000 bytes counted and a 2048-byte read, the total becomes
                // 104,859,048, so reading stops and this entry's partial bytes are not stored.
                if (realSize > MAX_UNZIP_SIZE) {
                    break;
                }
            }
            return realSize;
        } finally {
            if (null != byteArrayOutputStream) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    LOGGER.warn("inputStream close occur IOException. {}", ExceptionStackLogger.getCallStack(e));
                }
            }
        }
    }

    /**
     * Builds a new adapter for each request around the RestfulFactory instance.
     */
    private RestAdapter getRestAdapter() {
        return new RestAdapter(RestfulFactory.getRestInstance());
    }
}

/*
 * Builds one JSON array in a file across several calls: writeFileHeader appends "[" and a line
 * separator, each writeDataToFile appends a batch's elements, and writeFileEnd appends a line
 * separator and "]". Every method opens the file in append mode and closes it before returning, so
 * the calls must come in the order header, data batches, end. The afterFirstWrite flag on the
 * instance decides where commas go between batches. IO errors are logged and not rethrown.
 */
package com.huawei.dsoe.dsoemanagementservice.io;

import com.fasterxml.jackson.core.JsonToken;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonFileWriter<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonFileWriter.class);
    private static final String FILE_CONTENT_SPLIT_MARK = System.lineSeparator();
    private final File jsonFile;
    /**
     * False until the first non-empty batch is written, so the flag belongs to one file and one
     * sequence of writes.
     */
    private boolean afterFirstWrite;

    public JsonFileWriter(File jsonFile) {
        this.jsonFile = jsonFile;
    }

    public void writeFileHeader() {
        try (BufferedWriter bw = new BufferedWriter(
                new OutputStreamWriter(FileUtils.openOutputStream(jsonFile.getCanonicalFile(), true),
                        StandardCharsets.UTF_8))) {
            bw.write(JsonToken.START_ARRAY.asString());
            bw.write(FILE_CONTENT_SPLIT_MARK);
            bw.flush();
        } catch (IOException ioException) {
            LOGGER.error("writeFileHeader occurs exception {}.", ioException.getMessage());
        }
    }

    public void writeDataToFile(List<T> dataList) {
        // A null or empty list returns here before the flag is touched, so it neither writes
        // anything nor counts as the first batch.
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        String dataContent = JsonUtil.toJson(dataList);
        // Cuts the outer brackets off the list's JSON, so "[{"a":1},{"a":2}]" becomes
        // {"a":1},{"a":2} and can be spliced into the array opened by the header.
        String newDataContent = dataContent.substring(1, dataContent.length() - 1);
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                        FileUtils.openOutputStream(jsonFile.getCanonicalFile(), true), StandardCharsets.UTF_8))) {
            // Only batches after the first get a leading comma, so batches [x] and [y] end up as
            // x,y inside the array.
            if (!afterFirstWrite) {
                afterFirstWrite = true;
            } else {
                bw.write(",");
            }
            bw.write(newDataContent);
        } catch (IOException ioException) {
            LOGGER.error("writeFileHeader occurs exception {}.", ioException.getMessage());
        }
    }

    /**
     * After header, two batches and end, the file reads "[", separator, "x,y", separator, "]".
     */
    public void writeFileEnd() {
        try (BufferedWriter bw = new BufferedWriter(
                new OutputStreamWriter(FileUtils.openOutputStream(jsonFile.getCanonicalFile(), true),
                        StandardCharsets.UTF_8))) {
            bw.write(FILE_CONTENT_SPLIT_MARK);
            bw.write(JsonToken.END_ARRAY.asString());
        } catch (IOException ioException) {
            LOGGER.error("writeFileHeader occurs exception {}.", ioException.getMessage());
        }
    }
}

/*
 * Converts identifiers between their text UUID form and a 16-byte binary form. The string path
 * checks the id, trims it, parses it with java.util.UUID and packs it into a new 16-byte array
 * with commons-lang Conversion. The byte path reads the first 16 bytes back into a UUID and
 * returns its canonical text. Malformed input in either direction is logged and reported as
 * BadReqException, which carries the parameter name and the offending value.
 */
package com.huawei.dsoe.eca.dao.utils;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Conversion;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UUIDUtil
 *
 */
public final class UUIDUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(UUIDUtil.class);

    /**
     * Byte length of one packed UUID, which is two 64-bit halves.
     */
    private static final int UUID_BINARY_LENGTH_16 = 16;

    private static final String PARAM_UUID = "uuid";

    private UUIDUtil() {
    }

    /**
     * uuidToByteArray
     *
     * @param id
     *            id
     * @return byte[]
     * @throws BadReqException
     *             BadReqException
     */
    public static byte[] uuidToByteArray(String id) throws ServiceException {
        UUIDUtils.checkUuid(id);

        UUID uuid;
        try {
            // Surrounding whitespace is trimmed before parsing; a string that java.util.UUID
            // rejects becomes BadReqException carrying the untrimmed id.
            uuid = UUID.fromString(id.trim());
        } catch (IllegalArgumentException e) {
            LOGGER.error("Invalid ID string.", e);
            throw new BadReqException("closedloop.eca.inner_param_invalid.error", new String[] {PARAM_UUID, id});
        }
        // Fills all 16 bytes of a new array from offset 0, so the result always has length 16.
        return Conversion.uuidToByteArray(uuid, new byte[UUID_BINARY_LENGTH_16], 0, 16);
    }

    /**
     * uuidToByteArray
     *
     * @param uuids
     *            uuids
     * @return List<byte[]>
     * @throws ServiceException
     *             ServiceException
     */
    public static List<byte[]> uuidToByteArray(List<String> uuids) throws ServiceException {
        // Null or empty input returns an immutable empty list.
        if (CollectionUtils.isEmpty(uuids)) {
            return Collections.emptyList();
        }
        // The HashSet collapses duplicates, so two equal strings yield one array, and the result
        // follows set iteration order rather than input order.
        Set<String> uuidList = new HashSet<>(uuids);
        List<byte[]> byteIds = new ArrayList<>(uuidList.size());
        for (String uuid : uuidList) {
            // Null and empty strings are skipped rather than rejected, so a list holding only an
            // empty string gives an empty result.
            if (StringUtils.isNotEmpty(uuid)) {
                byteIds.add(uuidToByteArray(uuid));
            }
        }
        return byteIds;
    }

    /**
     * byteArrayToUuid
     *
     * @param binary
     *            binary
     * @return String
     * @throws BadReqException
     *             BadReqException
     */
    public static String byteArrayToUuid(byte[] binary) throws ServiceException {
        if (Objects.isNull(binary)) {
            LOGGER.error("ID can't be empty.");
            throw new BadReqException("closedloop.eca.inner_param_invalid.error", new String[] {PARAM_UUID, "NULL"});
        }
        // Arrays shorter than 16 bytes are rejected; longer arrays are accepted and only bytes 0
        // to 15 are read.
        if (binary.length < UUID_BINARY_LENGTH_16) {
            LOGGER.error("The ID binary is invalid.{}", Arrays.toString(binary));
            throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                new String[] {PARAM_UUID, Arrays.toString(binary)});
        }

        UUID uuid;
        try {
            uuid = Conversion.byteArrayToUuid(binary, 0);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Invalid ID.", e);
            throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                new String[] {PARAM_UUID, Arrays.toString(binary)});
        }
        return uuid.toString();
    }
}

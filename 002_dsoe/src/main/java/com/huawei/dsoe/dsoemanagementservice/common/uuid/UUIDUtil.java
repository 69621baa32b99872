/*
 * Converts IDs between the standard UUID string form and a 16-byte binary form, and unboxes Byte
 * arrays. The two conversion methods are inverses because both go through commons-lang3 Conversion
 * with offset 0 and the same byte layout. Invalid input is logged and reported as a
 * BadReqException with the UUID_INVALID code.
 */
package com.huawei.dsoe.dsoemanagementservice.common.uuid;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.Conversion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description ID与 Byte conversion tool class
 */
public final class UUIDUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(UUIDUtil.class);

    private static final int UUID_BINARY_LENGTH_16 = 16;

    /**
     * private的构造函数，保证无法外部直接new一个该类的实例
     */
    private UUIDUtil() {
    }

    /**
     * 标准UUID字符串转换成字节数组
     *
     * @param id 字符串形式id
     * @return 字节数组形式id
     * @throws ServiceException Exception response result
     */
    public static byte[] uuidToByteArray(String id) throws ServiceException {
        if (Objects.isNull(id)) {
            // A null ID maps to an empty array rather than an error; passing that array back to
            // byteArrayToUuid fails the length check.
            return new byte[0];
        }
        UUID uuid = null;
        try {
            UUIDUtils.checkUuid(id);
            uuid = UUID.fromString(id.trim());
        } catch (ServiceException | IllegalArgumentException e) {
            LOGGER.error("Invalid ID string.", e);
            String[] params = {id};
            // Both a failed check and a parse failure become the same bad-request error, with the
            // untrimmed input as its parameter.
            throw new BadReqException(ExceptionErrorCode.UUID_INVALID, params);
        }
        // Fills a new 16-byte buffer from position 0 with all 16 bytes of the UUID.
        return Conversion.uuidToByteArray(uuid, new byte[UUID_BINARY_LENGTH_16], 0, 16);
    }

    /**
     * 将16字节长度的UUID byte数组转成标准UUID字符串
     *
     * @param binary 字节数组形式id
     * @return 字符串形式id
     * @throws ServiceException Bad request exception
     */
    public static String byteArrayToUuid(byte[] binary) throws ServiceException {
        if (Objects.isNull(binary)) {
            LOGGER.error("ID can't be empty.");
            throw new BadReqException(ExceptionErrorCode.UUID_INVALID, new String[]{Arrays.toString(binary)});
        }
        // Longer arrays pass this check; for a 20-byte array only bytes 0 to 15 are decoded.
        if (binary.length < UUID_BINARY_LENGTH_16) {
            LOGGER.error("The ID binary is invalid.{}", Arrays.toString(binary));
            throw new BadReqException(ExceptionErrorCode.UUID_INVALID, new String[]{Arrays.toString(binary)});
        }

        UUID uuid = null;
        try {
            uuid = Conversion.byteArrayToUuid(binary, 0);
        } catch (Exception e) {
            LOGGER.error("Invalid ID.", e);
            throw new BadReqException(ExceptionErrorCode.UUID_INVALID, new String[]{Arrays.toString(binary)});
        }
        return uuid.toString();
    }

    /**
     * Object[]转化为基本类型数组
     *
     * @param oBytes Object[]type
     * @return The basic data type is used for bytes
     */
    public static byte[] toPrimitives(Byte[] oBytes) {
        byte[] bytes = new byte[oBytes.length];
        for (int i = 0; i < oBytes.length; i++) {
            // Auto-unboxing throws a NullPointerException on a null element.
            bytes[i] = oBytes[i];
        }
        return bytes;
    }
}

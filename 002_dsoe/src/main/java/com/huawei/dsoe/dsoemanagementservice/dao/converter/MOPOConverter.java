/*
 * Static helpers shared by the DAO converters. notNull throws BadReqException with
 * REQUESTPARAM_SWAGGER_VALIDATE_ERROR when a value is null. UUID strings are converted to and from
 * byte arrays through UUIDUtil. Several state enums are mapped between their names and their byte
 * codes through each enum's fromName and fromValue. The Nullable variants return null for null
 * input without calling the underlying conversion. The class holds no state, and the private
 * constructor prevents instances.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.PendingStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.common.uuid.UUIDUtil;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

public final class MOPOConverter {
    private MOPOConverter() {

    }

    /**
     * errorMsg becomes the single message argument of the exception; the converters pass texts
     * such as "nodeId is null".
     */
    public static void notNull(Object obj, String errorMsg) throws ServiceException {
        if (Objects.isNull(obj)) {
            throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_SWAGGER_VALIDATE_ERROR,
                    new String[]{errorMsg});
        }
    }

    public static byte[] toByte(String uuid) throws ServiceException {
        return UUIDUtil.uuidToByteArray(uuid);
    }

    /**
     * Null input returns null without reaching UUIDUtil, which lets optional ids such as
     * rootServiceID be stored as null.
     */
    public static byte[] toByteNullable(String uuid) throws ServiceException {
        if (Objects.isNull(uuid)) {
            return null;
        }
        return UUIDUtil.uuidToByteArray(uuid);
    }

    public static String toStr(byte[] uuid) throws ServiceException {
        return UUIDUtil.byteArrayToUuid(uuid);
    }

    /**
     * Null input returns null without reaching UUIDUtil; other arrays are converted as in toStr.
     */
    public static String toStrNullable(byte[] uuid) throws ServiceException {
        if (Objects.isNull(uuid)) {
            return null;
        }
        return UUIDUtil.byteArrayToUuid(uuid);
    }

    /**
     * Both this method and provisionStateToByte resolve through ProvisionStateEnum.fromName, so
     * the same name gives the same byte. The matching pair intentStateToStr and
     * provisionStateToStr likewise share ProvisionStateEnum.fromValue.
     */
    public static byte intentStateToByte(String state) throws ServiceException {
        return ProvisionStateEnum.fromName(state).getValue();
    }

    public static byte versionUpgradeModeToByte(String mode) throws ServiceException {
        return VersionUpgradeMode.fromName(mode).getValue();
    }

    public static String versionUpgradeModeToStr(byte mode) throws ServiceException {
        return VersionUpgradeMode.fromValue(mode).getName();
    }

    public static String intentStateToStr(byte state) throws ServiceException {
        return ProvisionStateEnum.fromValue(state).getName();
    }

    public static byte provisionStateToByte(String state) throws ServiceException {
        return ProvisionStateEnum.fromName(state).getValue();
    }

    public static String consistentStateToStr(byte state) throws ServiceException {
        return ConsistentStateEnum.fromValue(state).getName();
    }

    public static byte consistentStateToByte(String state) throws ServiceException {
        return ConsistentStateEnum.fromName(state).getValue();
    }

    public static String pendingStateToStr(byte state) throws ServiceException {
        return PendingStateEnum.fromValue(state).getName();
    }

    public static byte pendingStateToByte(String state) throws ServiceException {
        return PendingStateEnum.fromName(state).getValue();
    }

    public static String provisionStateToStr(byte state) throws ServiceException {
        return ProvisionStateEnum.fromValue(state).getName();
    }

    /**
     * Null gives null rather than JSON text. Any other object is serialized with
     * JsonUtil.toJsonWithNull.
     */
    public static String jsonStrNullable(Object object) {
        if (Objects.isNull(object)) {
            return null;
        }
        return JsonUtil.toJsonWithNull(object);
    }

    /**
     * ArrayUtils.isEmpty is true for both a null and a zero-length array, so both return null
     * instead of being parsed.
     */
    public static JsonNode toJsonObjectNullable(byte[] jsonBytes) throws ServiceException {
        if (ArrayUtils.isEmpty(jsonBytes)) {
            return null;
        }
        return JsonUtil.jsonNodeFromByte(jsonBytes);
    }

    /**
     * A missing value defaults to IsFinish.FALSE's byte; any other string must be a name that
     * IsFinish.fromName resolves.
     */
    public static byte cvtIsFinishToByte(String finish) throws ServiceException {
        if (Objects.isNull(finish)) {
            return IsFinish.FALSE.getValue();
        }
        return IsFinish.fromName(finish).getValue();
    }

    public static String cvtIsFinishToStr(byte state) throws ServiceException {
        return IsFinish.fromValue(state).getName();
    }

    public static byte actionTypeToByte(String actionType) throws ServiceException {
        return ActionType.fromName(actionType).getValue();
    }
    public static String actionTypeToStr(byte actionType) throws ServiceException {
        return ActionType.fromValue(actionType).getName();
    }
    /**
     * The narrowing cast keeps only the low 8 bits: 100 gives 100, 200 gives -56 and 256 gives 0.
     */
    public static byte progressValueToByte(int progressValue) {
        return (byte) progressValue;
    }
}

/*
 * Kinds of FSM state, each with a text name used for Jackson mapping and lookups and a byte rank
 * from 0 to 5. Both lookups scan all constants. On no match they log an error and throw
 * InnerServiceException with STATUS_TYPE_NOT_EXISTS and the offending input.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum FsmStateTypeEnum {

  @JsonProperty("begin")
  BEGIN("begin", (byte) 0),

  @JsonProperty("ongoing")
  ONGOING("ongoing", (byte) 1),

  @JsonProperty("stage")
  STAGE("stage", (byte) 2),

  @JsonProperty("failed")
  FAILED("failed", (byte) 3),

  @JsonProperty("end")
  END("end", (byte) 4),

  @JsonProperty("None")
  NONE("None", (byte) 5);

  private static final Logger LOGGER = LoggerFactory.getLogger(FsmStateTypeEnum.class);

  private final String name;

  private final byte value;

  private FsmStateTypeEnum(String stateType, byte value) {
    this.name = stateType;
    this.value = value;
  }

  /**
   * A byte outside 0 to 5, for example 7, matches no constant and reaches the throw with "7" as
   * its argument.
   */
  public static FsmStateTypeEnum fromValue(byte value) throws ServiceException {
    for (FsmStateTypeEnum stateType : FsmStateTypeEnum.values()) {
      if (value == stateType.getValue()) {
        return stateType;
      }
    }
    LOGGER.error("Invalid stateType:{}.", value);
    throw new InnerServiceException(ExceptionErrorCode.STATUS_TYPE_NOT_EXISTS,
            new String[]{Byte.toString(value)});
  }

  /**
   * StringUtils.equals is null-safe and case-sensitive, so fromName("ongoing") returns ONGOING,
   * while "Ongoing" or null reaches the throw.
   */
  public static FsmStateTypeEnum fromName(String name) throws ServiceException {
    for (FsmStateTypeEnum stateType : FsmStateTypeEnum.values()) {
      if (StringUtils.equals(stateType.getName(), name)) {
        return stateType;
      }
    }
    LOGGER.error("Invalid stateType:{}", name);
    throw new InnerServiceException(ExceptionErrorCode.STATUS_TYPE_NOT_EXISTS, new String[]{name});
  }

  /**
   * Compares byte ranks: BEGIN (0) lessThan END (4) is true, and NONE (5) is less than no
   * constant.
   */
  public boolean lessThan(FsmStateTypeEnum provisionState) {
    return this.getValue() < provisionState.getValue();
  }

  /**
   * Yields the text name, so logs show "begin" rather than BEGIN.
   */
  @Override
  public String toString() {
    return this.name;
  }

  public String getName() {
    return name;
  }

  public byte getValue() {
    return value;
  }
}

/*
 * Reads, registers, updates and deletes configuration items identified by a domain and a name,
 * through ServiceConfigurationsDao. Every single-item operation first requires a non-empty domain
 * and name. Values are checked against a regular-expression validator before they are written.
 * register fails with 409 when the item already exists. update and get fail with 404 when it does
 * not. getAll decodes a JSON filter list and accepts only field names declared on ConfigInfoPo.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceConfigurationsDao;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ConfigInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ModelFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceConfigurationDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ConfigInfoList;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ServiceConfigurationInterface
 *
 */
@Component
public class ServiceConfigurationDelegateImpl implements ServiceConfigurationDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceConfigurationDelegateImpl.class);

    @Resource
    @Lazy
    private ServiceConfigurationsDao serviceConfigurationsDao;

    /**
     * The "domain.name" string from validateName is used only in the 404 error message; the DAO is
     * queried with the separate parts.
     */
    @Override
    public ConfigInfo get(final HttpContext context, final String domain, final String name) throws ServiceException {
        String domainName = validateName(domain, name);
        ConfigInfo config = serviceConfigurationsDao.queryOneConfig(domain, name);
        if (Objects.isNull(config)) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_NOT_EXIST, 404, domainName);
        }
        return config;
    }

    /**
     * The filters parameter is an encoded JSON array that HttpContextUtil.decode turns back into
     * text. limit and offset go to the DAO unchecked. A decode or parse error raised as
     * IllegalArgumentException becomes a BadReqException carrying its message.
     */
    @Override
    public ConfigInfoList getAll(final HttpContext context,
            final Integer limit,
            final Integer offset,
            final String filters) throws ServiceException {
        List<ModelFilterItemPo> filterItemPos = new ArrayList<>();
        if (StringUtils.isNotEmpty(filters)) {
            try {
                String filterStr = HttpContextUtil.decode(filters, "filters");
                List<ModelFilterItemPo> items = JsonUtil.fromJson(filterStr,
                        new TypeReference<List<ModelFilterItemPo>>() {
                        });
                // A null or empty parsed list keeps the initial empty list, so the DAO never
                // receives null filters.
                if (CollectionUtils.isNotEmpty(items)) {
                    filterItemPos = items;
                }
            } catch (IllegalArgumentException e) {
                throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_SWAGGER_VALIDATE_ERROR,
                        e.getMessage());
            }
        }

        // Filter field names are checked before either query runs, so an unknown field returns an
        // error without touching the database.
        validateFilters(filterItemPos);

        List<ConfigInfo> infoList = serviceConfigurationsDao.queryByFilter(limit, offset, filterItemPos);
        // countByFilter gets only the filters, not limit or offset, so totalNum is the count of
        // all matches rather than the size of this page.
        long count = serviceConfigurationsDao.countByFilter(filterItemPos);

        ConfigInfoList result = new ConfigInfoList();
        result.setTotalNum(count);
        result.setConfigurations(infoList);
        return result;
    }

    /**
     * A null body is ignored without error. Checks run in this order: names, value and default
     * against the request's own validator, then existence, which causes a 409.
     */
    @Override
    public void register(final HttpContext context, final ConfigInfo cfgInfo) throws ServiceException {
        if (Objects.isNull(cfgInfo)) {
            return;
        }
        String name = validateName(cfgInfo.getDomain(), cfgInfo.getName());
        LOGGER.warn("Register one configuration domain.name:{}.", name);
        validateValue(cfgInfo.getValue(), cfgInfo.getDefaultValue(), cfgInfo.getValidator());
        ConfigInfo po = validateConfigInDB(cfgInfo);
        if (Objects.nonNull(po)) {
            String exist = po.getDomain() + "." + po.getName();
            // The conflict message uses the stored record's domain and name, e.g. "net.timeout".
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_CONFLICT, 409, exist);
        }
        serviceConfigurationsDao.insert(Collections.singletonList(cfgInfo));
    }

    /**
     * No existence check is made here; the method returns whatever the DAO's delete returns.
     */
    @Override
    public ConfigInfo delete(final HttpContext context, final String domain, final String name) throws ServiceException {
        String domainName = validateName(domain, name);
        LOGGER.warn("Delete one configuration domain.name:{}.", domainName);
        return serviceConfigurationsDao.delete(domain, name);
    }

    /**
     * A null body returns null. The item must already exist, and the new value and default are
     * checked against the stored validator, so a validator sent in the request body has no effect
     * on this check.
     */
    @Override
    public ConfigInfo update(final HttpContext context, final ConfigInfo cfgInfo) throws ServiceException {
        if (Objects.isNull(cfgInfo)) {
            return null;
        }

        String domainName = validateName(cfgInfo.getDomain(), cfgInfo.getName());
        LOGGER.warn("Update one configuration domain.name:{}.", domainName);
        ConfigInfo po = validateConfigInDB(cfgInfo);
        if (Objects.isNull(po)) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_NOT_EXIST, 404, domainName);
        }
        validateValue(cfgInfo.getValue(), cfgInfo.getDefaultValue(), po.getValidator());
        serviceConfigurationsDao.update(cfgInfo);

        // 重新获取cfgInfo
        return validateConfigInDB(cfgInfo);
    }

    /**
     * Domain is checked before name, so when both are empty the error says "domain null". Domain
     * "net" and name "timeout" return "net.timeout".
     */
    private String validateName(String domain, String name) throws BadReqException {
        if (StringUtils.isEmpty(domain)) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_VALIDATE_ERROR, "domain null");
        }
        if (StringUtils.isEmpty(name)) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_VALIDATE_ERROR, "name null");
        }
        return (domain + "." + name);
    }

    private void validateValue(String value, String defaultValue, String validator) throws BadReqException {
        // An empty validator accepts any value. The pattern must match the whole string:
        // "[0-9]+" accepts "42" but rejects "42a". A null value or null default is not checked.
        if (StringUtils.isEmpty(validator)) {
            return;
        }

        Pattern pattern;
        try {
            // The pattern is compiled on each call; an invalid expression such as "[0-9" is
            // reported as a bad request rather than as an internal error.
            pattern = Pattern.compile(validator);
        } catch (PatternSyntaxException e) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_VALIDATE_ERROR,
                    "validator not valid");
        }

        // The value is checked before the default, so when both fail the error reports the value.
        if ((Objects.nonNull(value) && (!pattern.matcher(value).matches()))) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_VALIDATE_ERROR,
                    "value not match validator");
        }

        if (Objects.nonNull(defaultValue) && (!pattern.matcher(defaultValue).matches())) {
            throw new BadReqException(ExceptionErrorCode.SERVICE_CONFIG_VALIDATE_ERROR,
                    "default value not match validator");
        }
    }

    /**
     * Despite its name this only looks up the stored item by the request's domain and name and
     * returns it, or null when it is absent.
     */
    private ConfigInfo validateConfigInDB(ConfigInfo cfgInfo) throws ServiceException {
        String domain = cfgInfo.getDomain();
        String name = cfgInfo.getName();
        return serviceConfigurationsDao.queryOneConfig(domain, name);
    }

    /**
     * Allowed names are every field declared directly on ConfigInfoPo, including private and
     * static ones but not inherited ones, upper-cased so matching ignores case: "Name" and "NAME"
     * compare the same.
     */
    private void validateFilters(List<ModelFilterItemPo> filters) throws ServiceException {
        if (CollectionUtils.isEmpty(filters)) {
            return;
        }
        List<String> filedNames = Arrays.stream(ConfigInfoPo.class.getDeclaredFields()).map(
                field -> field.getName().toUpperCase(Locale.ENGLISH)).collect(Collectors.toList());
        for (ModelFilterItemPo filter : filters) {
            String name = Optional.ofNullable(filter)
                    .map(ModelFilterItemPo::getField)
                    .map(field -> field.toUpperCase(Locale.ENGLISH)).orElse(null);
            // A null filter entry or one with an empty field passes unchecked; the error reports
            // the field as the caller wrote it.
            if (StringUtils.isNotEmpty(name) && !filedNames.contains(name)) {
                LOGGER.error("{} is not valid config filter parameter!", name);
                throw new BadReqException(ExceptionErrorCode.REQUESTPARAM_SWAGGER_VALIDATE_ERROR,
                        filter.getField());
            }
        }
    }

}

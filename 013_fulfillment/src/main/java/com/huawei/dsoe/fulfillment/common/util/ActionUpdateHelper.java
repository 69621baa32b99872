/*
 * Matches property paths against patterns when update actions are chosen. A pattern either equals
 * a property exactly, or ends in '.*' and then matches its prefix and any deeper path. The helpers
 * apply this match in three ways: removing excluded properties in place, testing whether an
 * action's patterns cover any changed property, and collecting the changed properties that hit
 * unchangeable patterns.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

final class ActionUpdateHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionUpdateHelper.class);

    private ActionUpdateHelper() {

    }

    /**
     * Changes the given list through its iterator, so that list must support removal. Each
     * property is dropped at its first matching exclude.
     */
    static void removeExcludeProperties(List<String> properties, List<String> excludes) {
        if (CollectionUtils.isEmpty(properties) || CollectionUtils.isEmpty(excludes)) {
            return;
        }

        Iterator<String> iterator = properties.iterator();
        while (iterator.hasNext()) {
            String property = iterator.next();
            for (String excludeProperty : excludes) {
                if (matchProperty(excludeProperty, property)) {
                    LOGGER.warn("excluded properties: {}", property);
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Index suffixes such as '[2]' or '[]' are stripped from each changed property first, so
     * 'disks[2].size' matches the pattern 'disks.size'. A '*' pattern returns true once any
     * property is present. An empty list on either side gives false.
     */
    static boolean compareList(List<String> expectedList, List<String> actualList) {
        if (CollectionUtils.isEmpty(expectedList) || CollectionUtils.isEmpty(actualList)) {
            return false;
        }

        for (String actualProperty : actualList) {
            actualProperty = RegExUtils.replacePattern(actualProperty, "\\[[0-9]*\\]", "");
            for (String expectedProperty : expectedList) {
                if (StringUtils.equals(expectedProperty, "*")) {
                    return true;
                }
                boolean result = matchProperty(expectedProperty, actualProperty);
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns a new set, which is empty when either list is empty; a property matching
     * several patterns appears once.
     */
    static Set<String> getUnchangeableProsFromChangedPros(List<String> unchangeablePros,
                                                                  List<String> changedPros) {
        if (CollectionUtils.isEmpty(unchangeablePros) || CollectionUtils.isEmpty(changedPros)) {
            return Sets.newHashSet();
        }

        Set<String> resultSet = Sets.newHashSet();
        changedPros.forEach(property -> unchangeablePros.forEach(unchangeablePro -> {
            if (matchProperty(unchangeablePro, property)) {
                resultSet.add(property);
            }
        }));
        return resultSet;
    }

    /**
     * For 'a.b.*' the prefix is 'a.b.'. Appending '.' to the property lets 'a.b' itself match, as
     * well as 'a.b.c', while 'a.bc' does not. A null pattern matches only a null property.
     */
    private static boolean matchProperty(String expectedProperty, String property) {
        if (StringUtils.endsWith(expectedProperty, ".*")) {
            String startStr = StringUtils.substring(expectedProperty, 0, expectedProperty.length() - 1);
            return StringUtils.startsWith(property + ".", startStr);
        }
        return StringUtils.equals(property, expectedProperty);
    }
}

/*
 * Recursively copies a template, replacing each ${path} occurrence inside strings by the text of
 * the value found at that path in the inputs. Maps become TreeMaps, lists become ArrayLists, and
 * other values pass through. Each placeholder is compiled by VariablePathCompiler and looked up by
 * FindValueByPath, so a string always stays a string, unlike SimpleDataTemplate, which can return
 * the raw value.
 */
package com.huawei.dsoe.ruleengine.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleStringTemplate {
    /**
     * Matches "${", then one or more characters other than '$', '{' and '}', then '}'; in
     * "${a${b}}" only "${b}" matches.
     */
    private static final Pattern PATTERN = Pattern.compile("\\$\\{[^\\$\\{\\}]+\\}");

    private static final int PARAM_POS = 2;

    private final FindValueByPath finder;

    /**
     * <p>Constructor for SimpleStringTemplate.</p>
     *
     * @param inputs a {@link java.lang.Object} object.
     */
    public SimpleStringTemplate(Object inputs) {
        this.finder = new FindValueByPath(inputs);
    }

    /**
     * <p>instantiate.</p>
     *
     * @param tpl a {@link java.lang.Object} object.
     * @return a {@link java.lang.Object} object.
     */
    public Object instantiate(Object tpl) {
        if (tpl instanceof Map) {
            Map<?, ?> mapTpl = (Map<?, ?>) tpl;
            Map<Object, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> item : mapTpl.entrySet()) {
                copy.put(item.getKey(), instantiate(item.getValue()));
            }

            return copy;
        } else if (tpl instanceof List) {
            List<?> listTpl = (List<?>) tpl;
            List<Object> copy = new ArrayList<>(listTpl.size());
            for (Object item : listTpl) {
                copy.add(instantiate(item));
            }

            return copy;
        } else if (tpl instanceof String) {
            return parseVarsInString((String) tpl);
        } else {
            return tpl;
        }
    }

    private String parseVarsInString(String tpl) {
        if (tpl == null || tpl.isEmpty()) {
            return tpl;
        }

        StringBuffer sb = new StringBuffer();
        // NFKC normalization applies to the whole string, so text outside placeholders can change
        // too, e.g. full-width letters become ASCII.
        Matcher matcher = PATTERN.matcher(Normalizer.normalize(tpl, Normalizer.Form.NFKC));
        while (matcher.find()) {
            String group = matcher.group();
            // String.valueOf turns a missing value into "null" and a map or list into its toString
            // text.
            String value = String.valueOf(findValueOfVar(group));
            // quoteReplacement keeps any '$' or '\' in the value literal in the output.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    private Object findValueOfVar(String varPaths) {
        String param = varPaths.substring(PARAM_POS, varPaths.length() - 1);
        VariablePathCompiler spc = new VariablePathCompiler();
        List<Object> path = spc.compile(param);
        if (spc.getError() == null) {
            return finder.find(path);
        } else {
            return varPaths;
        }
    }
}

/*
 * Parses the dry-run result section of an action template into a DryRunResultTemplate. A string
 * becomes one expression; a list or a single map becomes a list of items, each with content,
 * protocol and level expressions. Problems are reported to the error collector instead of being
 * thrown.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.dsoe.fulfillment.respkg.model.DryRunResultItem;
import com.huawei.dsoe.fulfillment.respkg.model.DryRunResultTemplate;
import com.huawei.dsoe.respkg.loader.ExpressionParserWithCfg;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DryRunResultParser
 *
 */
public final class DryRunResultParser {

    private static final String DRY_RUN_LEVEL = "dryrunLevel";

    private static final String DRY_RUN_CONTENT = "content";

    private static final String DRY_RUN_PROTOCOL = "protocol";

    private DryRunResultParser() {
    }

    public static DryRunResultTemplate parseDryRunResult(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
            Object rawTpl) {
        // Null input gives null with no error; any other unsupported type reports an error and
        // also gives null.
        DryRunResultTemplate tpl = null;
        if (rawTpl instanceof String) {
            tpl = new DryRunResultTemplate();
            tpl.setOneDataTpl(parser.parseExpr(error, rawTpl));
        } else if (rawTpl instanceof List) {
            tpl = new DryRunResultTemplate();
            int idx = 0;
            List<DryRunResultItem> lstDryRunData = new ArrayList<>();
            for (Object item : (List<?>) rawTpl) {
                error.pushLocator(idx++);
                // A non-map entry is reported and a null stays at its position in the list, so
                // [map, 5] yields two entries, the second null.
                lstDryRunData.add(pareDryRunData(error, parser, item));
                error.popLocator();
            }
            tpl.setLstDataTpl(lstDryRunData);
        } else if (rawTpl instanceof Map) {
            // A lone map is treated as a one-item list.
            tpl = new DryRunResultTemplate();
            List<DryRunResultItem> lstDryRunData = new ArrayList<>();
            lstDryRunData.add(pareDryRunData(error, parser, rawTpl));
            tpl.setLstDataTpl(lstDryRunData);
        } else if (rawTpl != null) {
            error.reportError("should be string or list.");
        }
        return tpl;
    }

    private static DryRunResultItem pareDryRunData(JsonPathErrorCollector error, ExpressionParserWithCfg parser,
            Object rawTpl) {
        // Each of the three keys is parsed by the expression parser, which receives the collector
        // for any problem with that key.
        if (rawTpl instanceof Map) {
            Map<?, ?> mapTpl = (Map<?, ?>) rawTpl;
            DryRunResultItem dataTpl = new DryRunResultItem();
            dataTpl.setContent(parser.parseExpr(error, mapTpl, DRY_RUN_CONTENT));
            dataTpl.setProtocol(parser.parseExpr(error, mapTpl, DRY_RUN_PROTOCOL));
            dataTpl.setLevel(parser.parseExpr(error, mapTpl, DRY_RUN_LEVEL));
            return dataTpl;
        }
        error.reportError("require object.");
        return null;
    }
}

/*
 * Builds dry-run results and dry-run action templates. genDryRunResult picks a source of
 * DryrunData: raw response JSON, one template that renders a list, or per-item templates. It
 * appends them through fillDryrunResult to the list stored under "dryrunResult" in paras, so
 * repeated calls add to the same list. getDryrunActionTemplates overlays an action's dryrun
 * templates, matched by step number, on copies of its normal templates. isDryrunByResTpl reads a
 * task node's dry-run mode for its current action.
 */
package com.huawei.dsoe.fulfillment.common.util.dryrun;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.util.DeepCopyOper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.DryrunEnum;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.model.DryRunResultItem;
import com.huawei.dsoe.fulfillment.respkg.model.DryRunResultTemplate;
import com.huawei.dsoe.fulfillment.respkg.model.DryrunData;
import com.huawei.dsoe.fulfillment.respkg.restful.RestfulActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DryRunUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(DryRunUtil.class);

    private static final String DRYRUN_RESULT = "dryrunResult";

    private DryRunUtil() {
    }

    /**
     * A null ctrlParam counts as not normal.
     */
    public static boolean isDryRunNormal(MessageCtrlParam ctrlParam) {
        if (ctrlParam == null) {
            return false;
        }
        return ctrlParam.isDryRunNormal();
    }

    /**
     * Precedence: a null template parses responseContent as a JSON list, and oneDataTpl wins over
     * lstDataTpl. When neither is set, an empty list is still passed on, so the "dryrunResult" key
     * exists in paras afterwards.
     */
    public static void genDryRunResult(DryRunResultTemplate retTpl, String responseContent,
        Map<String, Object> paras) throws ServiceException {
        List<DryrunData> dryrunDataList;
        if (retTpl == null) {
            dryrunDataList = JsonUtil.fromJsonList(responseContent, DryrunData.class);
        } else if (retTpl.getOneDataTpl() != null) {
            dryrunDataList = genDryRunData(retTpl.getOneDataTpl(), paras);
        } else if (retTpl.getLstDataTpl() != null) {
            dryrunDataList = new ArrayList<>();
            for (DryRunResultItem item : retTpl.getLstDataTpl()) {
                dryrunDataList.add(genDryRunData(item, paras));
            }
        } else {
            dryrunDataList = new ArrayList<>();
        }
        fillDryrunResult(dryrunDataList, paras);
    }

    /**
     * The rendered template must be a JSON array of DryrunData; each call renders against the same
     * paras.
     */
    private static List<DryrunData> genDryRunData(AbstractExpression dataTpl,
        Map<String, Object> paras) throws ServiceException {
        String result = ParamUtil.parseTemplate(dataTpl, paras);
        LOGGER.info("<dryrunResult>: {}", result);
        return JsonUtil.fromJsonList(result, DryrunData.class);
    }

    /**
     * Renders protocol, content and level separately, giving exactly one DryrunData per list item.
     */
    private static DryrunData genDryRunData(DryRunResultItem dataTpl, Map<String, Object> paras)
        throws ServiceException {
        String protocol = ParamUtil.parseTemplate(dataTpl.getProtocol(), paras);
        String content = ParamUtil.parseTemplate(dataTpl.getContent(), paras);
        String dryrunLevel = ParamUtil.parseTemplate(dataTpl.getLevel(), paras);
        return new DryrunData(protocol, content, dryrunLevel);
    }

    /**
     * computeIfAbsent creates the list on first use, and also when the key maps to null. If the
     * key holds a non-List value, the error is logged and these results are dropped.
     */
    public static void fillDryrunResult(List<DryrunData> dryrunResult, Map<String, Object> paras) {
        Object oldValue = paras.computeIfAbsent(DRYRUN_RESULT, dryRun -> Lists.newArrayList());
        if (oldValue instanceof List) {
            CastUtil.castList(oldValue).addAll(dryrunResult);
        } else {
            LOGGER.error("{} is not List!", DRYRUN_RESULT);
        }
    }

    /**
     * A missing entry for the current action gives null, which fails equals and counts as not
     * resource-template dry run; getDryRunMap() must not be null.
     */
    public static boolean isDryrunByResTpl(TaskNode taskNode) {
        DryrunEnum dryrunVersion = taskNode.getDryRunMap().get(taskNode.getCurActionName());
        return DryrunEnum.RESOURCE_TPL.equals(dryrunVersion);
    }

    /**
     * Works on a new list of DeepCopyOper copies, so replacing entries with set never alters
     * actionImpl's normal list. Dryrun templates whose step has no normal counterpart are ignored.
     */
    public static List<ActionTemplate> getDryrunActionTemplates(ActionImpl actionImpl) throws ServiceException {
        List<ActionTemplate> normalTemplates = copyNormalTemplates(actionImpl.getNormal());
        // Collectors.toMap throws IllegalStateException if two dryrun templates share a step, and
        // getDryrun() must not be null.
        Map<Integer, ActionTemplate> dryrunTemplateMap = actionImpl.getDryrun().stream().collect(Collectors.toMap(ActionTemplate::getStep, template -> template));

        for (int i = 0; i < normalTemplates.size(); i++) {
            ActionTemplate normalTemplate = normalTemplates.get(i);
            if (dryrunTemplateMap.containsKey(normalTemplate.getStep())) {
                ActionTemplate dryrunTemplate = dryrunTemplateMap.get(normalTemplate.getStep());
                // A dryrun template with a non-blank type that differs case-insensitively replaces
                // the normal one outright. With a blank or equal type, the normal template is
                // kept, refreshed from the dryrun one when both are RestfulActionTemplate,
                // otherwise left unchanged.
                if (StringUtils.isNotBlank(dryrunTemplate.getType())
                    && !StringUtils.equalsIgnoreCase(normalTemplate.getType(), dryrunTemplate.getType())) {
                    normalTemplates.set(i, dryrunTemplate);
                } else if (normalTemplate instanceof RestfulActionTemplate
                    && dryrunTemplate instanceof RestfulActionTemplate) {
                    ((RestfulActionTemplate) normalTemplate).refresh((RestfulActionTemplate) dryrunTemplate);
                }
            }
        }
        return normalTemplates;
    }

    /**
     * A null or empty input gives a new empty list, so the caller can mutate the result freely.
     */
    private static List<ActionTemplate> copyNormalTemplates(List<ActionTemplate> normalTemplates) throws ServiceException {
        if (CollectionUtils.isEmpty(normalTemplates)) {
            return Lists.newArrayList();
        }
        List<ActionTemplate> copyTemplates = Lists.newArrayListWithCapacity(normalTemplates.size());
        for (ActionTemplate actionTemplate : normalTemplates) {
            copyTemplates.add(DeepCopyOper.deepCopy(actionTemplate));
        }
        return copyTemplates;
    }


}

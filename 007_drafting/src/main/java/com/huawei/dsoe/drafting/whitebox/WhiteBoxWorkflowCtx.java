/*
 * Resolves child nodes by primary key during a refer workflow. A key under a nickname that the
 * parent node does not declare as a child is treated as a loose member: its id is read from a box
 * store, and its whole implementation tree is merged into this context. Lookups use the old
 * white-box DAO when one is set, and otherwise the inherited box DAO.
 */
package com.huawei.dsoe.drafting.whitebox;

import com.huawei.dsoe.box.BoxForDraftingDao;
import com.huawei.dsoe.box.ReferCount;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.refer.ReferWorkflowCtx;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteBoxWorkflowCtx extends ReferWorkflowCtx {
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxWorkflowCtx.class);

    /**
     * Set only through setOldBoxDao. When non-null, it replaces boxDao for both the member id
     * lookup and the loading of the implementation, so it should be set before any lookups run.
     */
    private WhiteBoxDao oldBoxDao;

    public WhiteBoxWorkflowCtx(MetaModelLoader metaModelLoader, ServiceImplementation tree, BoxForDraftingDao dao) {
        super(metaModelLoader, tree, dao);
    }

    @Override
    protected String getNodeByPrimaryKey(String parentNode, String nickname, Object key) throws ExceptionWithJsonPath {
        if (nickname == null || parentNode == null) {
            return null;
        }
        // A nickname that the parent already declares as a child is resolved by the base class, so
        // only undeclared nicknames are looked up in the box store.
        if (canNotBeLooseMember(parentNode, nickname)) {
            return super.getNodeByPrimaryKey(parentNode, nickname, key);
        }
        // A null id means no member exists for that key, so nothing is merged and null is
        // returned.
        String temp = readMemberId(parentNode, nickname, key);
        if (temp != null) {
            readMemberTreeAndMerge(parentNode, temp);
        }
        return temp;
    }

    @Override
    protected List<String> getNodesByPrimaryKey(String parentNode, String nickname, List<?> keyList) throws ExceptionWithJsonPath {
        if (nickname == null || parentNode == null) {
            return null;
        }
        if (canNotBeLooseMember(parentNode, nickname)) {
            return super.getNodesByPrimaryKey(parentNode, nickname, keyList);
        }
        // Keys with no member are skipped, so the list can be shorter than keyList. For example,
        // three keys with one missing give two ids. keyList must be non-null here.
        List<String> temp = new ArrayList<>(keyList.size());
        for (Object key : keyList) {
            String id = readMemberId(parentNode, nickname, key);
            if (id != null) {
                temp.add(id);
                readMemberTreeAndMerge(parentNode, id);
            }
        }
        return temp;
    }

    private String readMemberId(String parentNode, String nickname, Object key) {
        if (oldBoxDao != null) {
            return oldBoxDao.getMemberByKey(parentNode, nickname, key);
        } else {
            ReferCount rc = boxDao.getMemberByKey(parentNode, nickname, key);
            if (rc != null) {
                return rc.getServiceID();
            }
        }
        return null;
    }

    /**
     * Also returns true when the parent is unknown or has no children map, which sends those cases
     * to the base lookup.
     */
    private boolean canNotBeLooseMember(String parentNode, String nickname) {
        NodeInstance parent = getNodes().get(parentNode);
        if (parent == null || parent.getChildren() == null) {
            return true;
        }
        return parent.getChildren().containsKey(nickname);
    }

    private void readMemberTreeAndMerge(String parentNode, String temp) throws ExceptionWithJsonPath {
        // The parent link is recorded before the implementation is loaded, so it stays in place
        // even when loading fails and this method throws.
        nodeToParent.put(temp, parentNode);
        ServiceImplementation implementation = (oldBoxDao != null) ? oldBoxDao.getImpl(temp) : boxDao.getFulfillImplById(temp);
        if (implementation == null) {
            String errorMsg = String.format(Locale.ENGLISH, "read service implementation failed, id %s, parent %s", temp, parentNode);
            LOGGER.error(errorMsg);
            throw new ExceptionWithJsonPath(errorMsg);
        }
        ++otherTrees;
        // putAll overwrites any existing node that has the same id as a node from the merged tree.
        getNodes().putAll(implementation.getNodes());
        buildNavigation(implementation);
    }

    public void setOldBoxDao(WhiteBoxDao oldBoxDao) {
        this.oldBoxDao = oldBoxDao;
    }
}

/*
 * Reads one value for a rule condition at match time, either through a field accessor applied to
 * the current fact or through a rule variable declaration. For a declaration, the value comes from
 * the handle's own object when there is no tuple, or else from the tuple entry at the declaration
 * pattern's index. A DsoeFactImpl result is then swapped for its values map, and an optional path
 * is followed into it. The setters configure the reader, and getValue is then called per
 * evaluation.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.util.FindValueByPath;

import java.util.List;
import java.util.Map;

import org.drools.core.common.InternalFactHandle;
import org.drools.core.common.InternalWorkingMemory;
import org.drools.core.facttemplates.Fact;
import org.drools.core.rule.Declaration;
import org.drools.core.spi.InternalReadAccessor;
import org.drools.core.spi.Tuple;

public class DsoeVarReader {
    /**
     * Checked first: when this is set, getValue ignores decl and path.
     */
    private InternalReadAccessor fieldReader;

    private Declaration decl;

    /**
     * Steps applied only to a declaration's value, never to the field reader's result.
     */
    private List<Object> path;

    /**
     * Reads the value through the field reader, or else through the bound declaration,
     * optionally following the configured path.
     *
     * @param tuple           tuple
     * @param handle          handle
     * @param internalFactHdl working memory
     * @return Object
     */
    public Object getValue(Tuple tuple, InternalFactHandle handle,
                           InternalWorkingMemory internalFactHdl) {
        Object result = null;
        if (fieldReader != null) {
            result = fieldReader.getValue(handle.getObject());
        } else if (decl != null) {
            if (tuple == null) {
                result = decl.getValue(internalFactHdl, handle.getObject());
            } else {
                result = getDeclValue(tuple, decl, internalFactHdl);
            }
            // A Fact that is not a DsoeFactImpl becomes null here, so any path lookup below then
            // starts from null.
            if (result instanceof Fact) {
                result = getFactValues((Fact) result);
            }
            if (path != null) {
                FindValueByPath finder = new FindValueByPath(result);
                result = finder.find(path);
            }
        }
        return result;
    }

    private static Object getDeclValue(Tuple tuple, Declaration declare,
                                       InternalWorkingMemory wm) {
        // Walks up from the given tuple through its parents to the entry that holds a fact handle
        // at the pattern's tuple index, and returns null if the root is passed without a match.
        int offset = declare.getPattern().getTupleIndex();
        Tuple foundTuple = tuple;
        while (foundTuple != null) {
            if (foundTuple.getFactHandle() != null && foundTuple.getIndex() == offset) {
                InternalFactHandle handle = foundTuple.getOriginalFactHandle();
                Object fact = handle.getObject();
                return declare.getValue(wm, fact);
            }
            foundTuple = foundTuple.getParent();
        }
        return null;
    }

    private static Map<String, Object> getFactValues(Fact fact) {
        if (fact instanceof DsoeFactImpl) {
            return ((DsoeFactImpl) fact).getValuesMap();
        }
        return null;
    }

    public void setFieldReader(InternalReadAccessor field) {
        this.fieldReader = field;
    }

    public void setDecl(Declaration decl) {
        this.decl = decl;
    }

    public void setPath(List<Object> path) {
        this.path = path;
    }

    public Declaration getDecl() {
        return decl;
    }
}

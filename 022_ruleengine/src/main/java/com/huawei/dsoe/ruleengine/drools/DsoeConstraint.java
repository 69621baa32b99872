/*
 * Implements a Drools constraint whose test is a ConstraintJudge applied to two operands,
 * optionally inverted. The network calls isAllowed with a lone fact handle, or the cached-left and
 * cached-right methods with a context entry it first filled through updateFromTuple or
 * updateFromFactHandle; all three routes end in evaluate. The declarations the operands read are
 * exposed so the network can wire them and swap them in place or on clones. Identity for equals
 * and hashCode is the expression text alone.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.constraint.ConstraintJudge;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import org.drools.core.common.InternalFactHandle;
import org.drools.core.common.InternalWorkingMemory;
import org.drools.core.rule.ContextEntry;
import org.drools.core.rule.Declaration;
import org.drools.core.rule.MutableTypeConstraint;
import org.drools.core.spi.Tuple;

/**
 * One relational constraint of a pattern, such as "severity >= 3" or "$alarm.id == resId". Each
 * side is read by a DsoeVarReader or is a literal, and the operator's ConstraintJudge decides. A
 * constraint that reads a declaration bound by an earlier pattern is a beta constraint; otherwise
 * it is an alpha constraint.
 */
public class DsoeConstraint extends MutableTypeConstraint {
    private static final long serialVersionUID = 1L;

    private final String expression;

    private final ConstraintJudge judge;

    private final boolean negated;

    private final Operand left;

    private final Operand right;

    DsoeConstraint(String expression, ConstraintJudge judge, boolean negated, Operand left, Operand right) {
        this.expression = expression;
        this.judge = judge;
        this.negated = negated;
        this.left = left;
        this.right = right;
    }

    @Override
    public Declaration[] getRequiredDeclarations() {
        // Holds at most two declarations, left first; when both sides read the same declaration it
        // is listed once, so "$a.x == $a.y" requires one declaration, not two.
        List<Declaration> decls = new ArrayList<>(2);
        if (left.getDecl() != null) {
            decls.add(left.getDecl());
        }
        if (right.getDecl() != null && !decls.contains(right.getDecl())) {
            decls.add(right.getDecl());
        }
        return decls.toArray(new Declaration[0]);
    }

    @Override
    public void replaceDeclaration(Declaration oldDecl, Declaration newDecl) {
        left.replaceDeclaration(oldDecl, newDecl);
        right.replaceDeclaration(oldDecl, newDecl);
    }

    @Override
    public boolean isTemporal() {
        return false;
    }

    @Override
    public DsoeConstraint clone() {
        // Operands are copied so that a later replaceDeclaration on the clone cannot rewire this
        // instance's declaration readers; the type is set separately because the constructor does
        // not take it.
        DsoeConstraint copy = new DsoeConstraint(expression, judge, negated, left.copy(), right.copy());
        copy.setType(getType());
        return copy;
    }

    @Override
    public boolean isAllowed(InternalFactHandle handle, InternalWorkingMemory workingMemory) {
        // No tuple exists on this path, so readers get a null tuple and can only draw on the fact
        // handle, the working memory or a literal.
        return evaluate(null, handle, workingMemory);
    }

    @Override
    public boolean isAllowedCachedLeft(ContextEntry context, InternalFactHandle handle) {
        // The cast holds because createContextEntry gives the network a DsoeContextEntry; the
        // tuple comes from the entry, stored earlier by updateFromTuple, and the fact is the one
        // under test.
        DsoeContextEntry entry = (DsoeContextEntry) context;
        return evaluate(entry.tuple, handle, entry.workingMemory);
    }

    @Override
    public boolean isAllowedCachedRight(Tuple tuple, ContextEntry context) {
        DsoeContextEntry entry = (DsoeContextEntry) context;
        // Mirror of the left case: the tuple is passed in and the fact handle is the one stored by
        // updateFromFactHandle.
        return evaluate(tuple, entry.handle, entry.workingMemory);
    }

    @Override
    public ContextEntry createContextEntry() {
        return new DsoeContextEntry();
    }

    private boolean evaluate(Tuple tuple, InternalFactHandle handle, InternalWorkingMemory workingMemory) {
        Object leftValue = left.getValue(tuple, handle, workingMemory);
        Object rightValue = right.getValue(tuple, handle, workingMemory);
        // Comparing with negated works as XOR: with negated false the judge's answer is returned
        // unchanged; with negated true it is inverted, so a judge that finds 5 >= 3 true makes the
        // constraint fail.
        return judge.judge(leftValue, rightValue) != negated;
    }

    @Override
    public String toString() {
        return "DsoeConstraint[" + expression + "]";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DsoeConstraint)) {
            return false;
        }
        // Only the expression text counts, so two constraints with the same text are equal even
        // when their judges, operands or negation differ; hashCode uses the same text to stay
        // consistent.
        return expression.equals(((DsoeConstraint) other).expression);
    }

    @Override
    public int hashCode() {
        return expression.hashCode();
    }

    /**
     * One side of the constraint: a literal, or a reader. A reader of a declaration keeps the path
     * it follows, so a copy can be made with another declaration when the network rewires it.
     */
    static final class Operand {
        private final Object literal;

        private final DsoeVarReader reader;

        private final List<Object> declPath;

        private Operand(Object literal, DsoeVarReader reader, List<Object> declPath) {
            this.literal = literal;
            this.reader = reader;
            this.declPath = declPath;
        }

        static Operand ofLiteral(Object literal) {
            return new Operand(literal, null, null);
        }

        static Operand ofReader(DsoeVarReader reader, List<Object> declPath) {
            return new Operand(null, reader, declPath);
        }

        Declaration getDecl() {
            return reader == null ? null : reader.getDecl();
        }

        Object getValue(Tuple tuple, InternalFactHandle handle, InternalWorkingMemory workingMemory) {
            return reader == null ? literal : reader.getValue(tuple, handle, workingMemory);
        }

        void replaceDeclaration(Declaration oldDecl, Declaration newDecl) {
            // Compares declarations by reference and mutates the reader object in place, so every
            // operand holding that same reader sees the new declaration; clone avoids this by
            // rebuilding declaration readers first.
            if (reader != null && reader.getDecl() == oldDecl) {
                reader.setDecl(newDecl);
            }
        }

        /**
         * Field readers hold no declaration and are shared; declaration readers are rebuilt.
         */
        Operand copy() {
            // The rebuilt reader gets the current declaration and the stored declPath, so it reads
            // the same value as the original until replaceDeclaration gives it another
            // declaration.
            if (reader == null || reader.getDecl() == null) {
                return this;
            }
            DsoeVarReader copyReader = new DsoeVarReader();
            copyReader.setDecl(reader.getDecl());
            copyReader.setPath(declPath);
            return new Operand(null, copyReader, declPath);
        }
    }

    /**
     * Holds the left tuple or the right fact handle that the network caches for a beta join.
     */
    private static final class DsoeContextEntry implements ContextEntry {
        private static final long serialVersionUID = 1L;

        private ContextEntry next;

        /**
         * These three fields are transient and writeExternal stores only next, so a deserialized
         * entry holds no cached values until the network calls an update method again.
         */
        private transient Tuple tuple;

        private transient InternalFactHandle handle;

        private transient InternalWorkingMemory workingMemory;

        @Override
        public ContextEntry getNext() {
            return next;
        }

        @Override
        public void setNext(ContextEntry entry) {
            this.next = entry;
        }

        @Override
        public void updateFromTuple(InternalWorkingMemory wm, Tuple leftTuple) {
            this.workingMemory = wm;
            this.tuple = leftTuple;
        }

        @Override
        public void updateFromFactHandle(InternalWorkingMemory wm, InternalFactHandle factHandle) {
            this.workingMemory = wm;
            this.handle = factHandle;
        }

        @Override
        public void resetTuple() {
            // Each reset clears only its own side; workingMemory stays set until the next update
            // overwrites it.
            this.tuple = null;
        }

        @Override
        public void resetFactHandle() {
            this.handle = null;
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(next);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            next = (ContextEntry) in.readObject();
        }
    }
}

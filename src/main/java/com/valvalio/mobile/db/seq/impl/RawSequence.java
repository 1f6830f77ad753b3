/*
 * Supplies sequence values by delegating to the base class's nextval with the connection name.
 */
package com.valvalio.mobile.db.seq.impl;

import com.valvalio.mobile.db.seq.AbstractSequence;

/**
 * raw形式序列
 */
public class RawSequence extends AbstractSequence {

    public RawSequence(String seqName) {
        super(seqName);
    }

    public String getNextval(String connName) throws Exception {
        return super.nextval(connName);
    }

    /**
     * The symbol is ignored, so both overloads return the same kind of value.
     */
    @Override
    public String getNextval(String connName, String symbol) throws Exception {
        return super.nextval(connName);
    }

}

/*
 * Holds the persistent fields of a fire code record and leaves behaviour to HazardFireCode. It has
 * a Long gkey that getPrimaryKey returns, the ImdgClass and UN number that HazardFireCode searches
 * by, and three Strings for the fire code, its class and a description. Each value is stored and
 * returned as given.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of HazardFireCode; behaviour lives in the subclass.
 */
public abstract class HazardFireCodeHbr extends HibernatingEntity implements Serializable {

    /**
     * Null until assigned, and in that case getPrimaryKey also returns null.
     */
    private Long firecodeGkey;
    /**
     * Together with the UN number, this is the lookup pair HazardFireCode queries on. This class
     * does not enforce that the pair is unique.
     */
    private ImdgClass firecodeImdgClass;
    private String firecodeUnNbr;
    private String firecodeFireCode;
    private String firecodeFireCodeClass;
    private String firecodeDescription;

    public Serializable getPrimaryKey() {
        return getFirecodeGkey();
    }

    public Long getFirecodeGkey() {
        return firecodeGkey;
    }

    public void setFirecodeGkey(Long inValue) {
        firecodeGkey = inValue;
    }

    public ImdgClass getFirecodeImdgClass() {
        return firecodeImdgClass;
    }

    public void setFirecodeImdgClass(ImdgClass inValue) {
        firecodeImdgClass = inValue;
    }

    public String getFirecodeUnNbr() {
        return firecodeUnNbr;
    }

    public void setFirecodeUnNbr(String inValue) {
        firecodeUnNbr = inValue;
    }

    public String getFirecodeFireCode() {
        return firecodeFireCode;
    }

    public void setFirecodeFireCode(String inValue) {
        firecodeFireCode = inValue;
    }

    public String getFirecodeFireCodeClass() {
        return firecodeFireCodeClass;
    }

    public void setFirecodeFireCodeClass(String inValue) {
        firecodeFireCodeClass = inValue;
    }

    public String getFirecodeDescription() {
        return firecodeDescription;
    }

    public void setFirecodeDescription(String inValue) {
        firecodeDescription = inValue;
    }
}

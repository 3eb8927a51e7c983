/*
 * Holds the stored fields of a hazards record with plain get/set accessors: its generic key, the
 * owning entity given as a name plus a key, its worst fire code and a raw list of items.
 * getPrimaryKey hands back the generic key.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Persistent fields of Hazards; behaviour lives in the subclass.
 */
public abstract class HazardsHbr extends HibernatingEntity implements Serializable {

    private Long hzrdGkey;
    private String hzrdOwnerEntityName;
    /**
     * Together with hzrdOwnerEntityName, this names the owner by entity name and key rather than
     * by a typed reference.
     */
    private Long hzrdOwnerEntityGkey;
    private HazardFireCode hzrdWorstFireCode;
    /**
     * Raw List, so its elements are untyped here and callers must cast what they take out.
     */
    private List hzrdItems;

    /**
     * Returns whatever hzrdGkey holds, so the key is null until setHzrdGkey has been called.
     */
    public Serializable getPrimaryKey() {
        return getHzrdGkey();
    }

    public Long getHzrdGkey() {
        return hzrdGkey;
    }

    public void setHzrdGkey(Long inValue) {
        hzrdGkey = inValue;
    }

    public String getHzrdOwnerEntityName() {
        return hzrdOwnerEntityName;
    }

    public void setHzrdOwnerEntityName(String inValue) {
        hzrdOwnerEntityName = inValue;
    }

    public Long getHzrdOwnerEntityGkey() {
        return hzrdOwnerEntityGkey;
    }

    public void setHzrdOwnerEntityGkey(Long inValue) {
        hzrdOwnerEntityGkey = inValue;
    }

    public HazardFireCode getHzrdWorstFireCode() {
        return hzrdWorstFireCode;
    }

    public void setHzrdWorstFireCode(HazardFireCode inValue) {
        hzrdWorstFireCode = inValue;
    }

    public List getHzrdItems() {
        return hzrdItems;
    }

    public void setHzrdItems(List inValue) {
        hzrdItems = inValue;
    }
}

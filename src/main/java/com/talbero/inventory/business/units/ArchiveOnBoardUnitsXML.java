/*
 * Converts a list of unit facility visits to XML and back using the shared XStream from
 * ArgoDatabasePurgeBean. toXml copies each visit's gkey and its unit's id into a small holder and
 * serializes the list. fromXml rebuilds those holders. Both register the same "Unit" alias first
 * so the element names match in each direction.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

/**
 * XML form of a list of on-board units. Each entry looks like this:<br/>
 * <Unit><br/>
 *  <_gkey>ufv gkey</_gkey><br/>
 *  <_id>equipment id</_id><br/>
 * </Unit><br/>
 */

public class ArchiveOnBoardUnitsXML {


    /**
     * XStream writes these field names as element names, so renaming them changes the XML and
     * stops older stored XML from reading back.
     */
    private Long _gkey;
    private String _id;

    public static String toXml(List<UnitFacilityVisit> inUFVs) {
        XStream xs = ArgoDatabasePurgeBean.getXStream();
        xs.alias("Unit", ArchiveOnBoardUnitsXML.class);
        List<ArchiveOnBoardUnitsXML> newSet = new ArrayList<ArchiveOnBoardUnitsXML>();
        // Each element must be a UnitFacilityVisit with a non-null unit, or the cast or getUnitId
        // call fails.
        for (Object inUFV : inUFVs) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) inUFV;
            ArchiveOnBoardUnitsXML archive = new ArchiveOnBoardUnitsXML();
            archive.setUFVGkey(ufv.getUfvGkey());
            archive.setEqId(ufv.getUfvUnit().getUnitId());
            newSet.add(archive);
        }
        return xs.toXML(newSet);
    }

    public static List<ArchiveOnBoardUnitsXML> fromXml(String inXml) {
        XStream xs = ArgoDatabasePurgeBean.getXStream();
        xs.alias("Unit", ArchiveOnBoardUnitsXML.class);
        // Unchecked cast: the result is whatever list XStream builds from the text.
        List<ArchiveOnBoardUnitsXML> xmlObject = (List<ArchiveOnBoardUnitsXML>) xs.fromXML(inXml);
        return xmlObject;
    }

    public Long getUFVGkey() {
        return _gkey;
    }

    public void setUFVGkey(Long inGkey) {
        _gkey = inGkey;
    }

    public String getEqId() {
        return _id;
    }

    public void setEqId(String inId) {
        _id = inId;
    }
}

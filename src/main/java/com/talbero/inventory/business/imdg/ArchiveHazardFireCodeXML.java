/*
 * Turns a hazard fire code into a holder of four strings and writes it as XML using the XStream
 * instance from the purge bean. fromXml reads that XML back. toXml copies the code, code class,
 * IMDG class name and UN number into a new holder before serialising. Both methods register the
 * same "HazardFireCode" alias on the shared XStream first, so XML written by one can be parsed by
 * the other.
 */
package com.talbero.inventory.business.imdg;

import com.thoughtworks.xstream.XStream;

/**
 * This is a class used to represent archived fire code entities
 *
 */
public class ArchiveHazardFireCodeXML {

    private String _code;

    private String _codeClass;

    private String _imdgClass;

    private String _unNbr;

    public static String toXml(HazardFireCode inHzrdFireCode) {
        ArchiveHazardFireCodeXML archive = new ArchiveHazardFireCodeXML();
        XStream xs = com.talbero.argo.business.ArgoDatabasePurgeBean.getXStream();
        // The alias names the root element, so changing it here without changing fromXml would
        // stop stored XML from reading back.
        xs.alias("HazardFireCode", com.talbero.inventory.business.imdg.ArchiveHazardFireCodeXML.class);
        archive.setCode(inHzrdFireCode.getFirecodeFireCode());
        archive.setCodeClass(inHzrdFireCode.getFirecodeFireCodeClass());
        // Only the IMDG class name is kept, so the archive holds a string rather than a reference
        // to the class entity.
        archive.setImdgClass(inHzrdFireCode.getFirecodeImdgClass().getName());
        archive.setUnNbr(inHzrdFireCode.getFirecodeUnNbr());
        return xs.toXML(archive);
    }

    public static ArchiveHazardFireCodeXML fromXml(String inXML) {
        XStream xs = com.talbero.argo.business.ArgoDatabasePurgeBean.getXStream();
        xs.alias("HazardFireCode", com.talbero.inventory.business.imdg.ArchiveHazardFireCodeXML.class);
        // If the root element maps to some other type, this cast throws ClassCastException.
        return (ArchiveHazardFireCodeXML) xs.fromXML(inXML);
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String inCode) {
        _code = inCode;
    }

    public String getCodeClass() {
        return _codeClass;
    }

    public void setCodeClass(String inCodeClass) {
        _codeClass = inCodeClass;
    }

    public String getImdgClass() {
        return _imdgClass;
    }

    public void setImdgClass(String inImdgClass) {
        _imdgClass = inImdgClass;
    }

    public String getUnNbr() {
        return _unNbr;
    }

    public void setUnNbr(String inUnNbr) {
        _unNbr = inUnNbr;
    }
}

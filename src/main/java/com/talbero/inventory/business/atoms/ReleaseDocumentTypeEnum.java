/*
 * Declares three fixed ReleaseDocumentTypeEnum instances on top of AtomizedEnum. Each one carries
 * a short key, a description and a code resource key, and empty colour and icon values. The static
 * accessors all pass this class to the inherited helpers of the same name, and getMappingClassName
 * names a class in the persistence atoms package.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReleaseDocumentTypeEnum extends AtomizedEnum {

	/**
	 * The stored key is the first argument, "B" here, not the constant name; resource keys follow
	 * atom.ReleaseDocumentTypeEnum.<constant>.description and .code.
	 */
	public static final ReleaseDocumentTypeEnum BOOK = new ReleaseDocumentTypeEnum("B", "atom." + "ReleaseDocumentTypeEnum.BOOK.description", "atom." + "ReleaseDocumentTypeEnum.BOOK.code", "", "", "");

	public static final ReleaseDocumentTypeEnum GROUP = new ReleaseDocumentTypeEnum("G", "atom." + "ReleaseDocumentTypeEnum.GROUP.description", "atom." + "ReleaseDocumentTypeEnum.GROUP.code", "", "", "");

	public static final ReleaseDocumentTypeEnum BL = new ReleaseDocumentTypeEnum("L", "atom." + "ReleaseDocumentTypeEnum.BL.description", "atom." + "ReleaseDocumentTypeEnum.BL.code", "", "", "");


    public static ReleaseDocumentTypeEnum getEnum(String inName) {
        return (ReleaseDocumentTypeEnum) getEnum(ReleaseDocumentTypeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(ReleaseDocumentTypeEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(ReleaseDocumentTypeEnum.class);
    }

    /**
     * Gives the same result as getEnumList, only typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(ReleaseDocumentTypeEnum.class);
    }

    public static Iterator iterator() {
        return iterator(ReleaseDocumentTypeEnum.class);
    }

    protected ReleaseDocumentTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

	public String getMappingClassName() {
		return "com.talbero.inventory.persistence.atoms.UserTypeReleaseDocumentTypeEnum";
	}
}

/*
 * Holds the three deck requirement values EITHER, ABOVE and BELOW as AtomizedEnum instances. Each
 * has resource keys for its description and code text and no colours or icon. The static accessors
 * delegate to AtomizedEnum with this class literal, and getMappingClassName names the
 * persistence-side type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VslDeckRqmntEnum extends AtomizedEnum
{
	/**
	 * Each key is spelled exactly like its field name, so "ABOVE" is the key text for ABOVE.
	 */
	public static final VslDeckRqmntEnum EITHER  = new 	VslDeckRqmntEnum			("EITHER", 		"atom.VslDeckRqmntEnum.EITHER.description", "atom.VslDeckRqmntEnum.EITHER.code", 	"",	"",	 "");
	public static final VslDeckRqmntEnum ABOVE  = new 	VslDeckRqmntEnum			("ABOVE", 		"atom.VslDeckRqmntEnum.ABOVE.description", 	"atom.VslDeckRqmntEnum.ABOVE.code", 	"",	"",	 "");
	public static final VslDeckRqmntEnum BELOW  = new 	VslDeckRqmntEnum			("BELOW", 		"atom.VslDeckRqmntEnum.BELOW.description", 	"atom.VslDeckRqmntEnum.BELOW.code", 	"",	"",	 "");

    public static VslDeckRqmntEnum getEnum(String inName)
    {
		return (VslDeckRqmntEnum) getEnum(VslDeckRqmntEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return AtomizedEnum.getEnumMap(VslDeckRqmntEnum.class);
	}

	public static List getEnumList()
	{
		return AtomizedEnum.getEnumList(VslDeckRqmntEnum.class);
	}


	/**
	 * Returns the same getEnumList result as the method above, typed as a Collection.
	 */
	public static Collection getList() {
	    return AtomizedEnum.getEnumList(VslDeckRqmntEnum.class);
	}

    public static Iterator iterator() {
    	return AtomizedEnum.iterator(VslDeckRqmntEnum.class);
    }

    protected VslDeckRqmntEnum(String inKey, 
    						   String inDescriptionResKey, 
    						   String inCodeResKey, 
    						   String inBackgroundColor, 
    						   String inForegroundColor, 
    						   String inIconIdPath) 
    {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * The persistence class name is held as a string, so the compiler does not check it. It must
     * be kept in step with that class by hand.
     */
    public String getMappingClassName() {
        return "com.talbero.inventory.persistence.atoms.UserTypeVslDeckRqmntEnum";
    }
}

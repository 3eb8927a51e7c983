/*
 * Models a two-valued visibility flag as AtomizedEnum instances whose stored keys are the single
 * letters "T" and "F". Each has resource keys for its description and code. Lookups, lists, the
 * map and the iterator delegate to AtomizedEnum with this class literal, and getMappingClassName
 * names the persistence-side type.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XpsVisibilityEnum extends AtomizedEnum
{
	/**
	 * The key for VISIBLE is "T" and for NOT_VISIBLE is "F", not the field names. So the text held
	 * in the key is a single letter, while the resource keys use the full names.
	 */
	public static final XpsVisibilityEnum VISIBLE 		= new XpsVisibilityEnum("T", "atom.XpsVisibilityEnum.VISIBLE.description",     "atom.XpsVisibilityEnum.VISIBLE.code",     "", "", "");
	public static final XpsVisibilityEnum NOT_VISIBLE 	= new XpsVisibilityEnum("F", "atom.XpsVisibilityEnum.NOT_VISIBLE.description", "atom.XpsVisibilityEnum.NOT_VISIBLE.code", "", "", "");

   /**
    * get enum from given string
    *
    * @param inName
    */
   public static XpsVisibilityEnum getEnum(String inName)
   {
       return (XpsVisibilityEnum) getEnum(XpsVisibilityEnum.class, inName);
   }

   /**
    * get enums map
    */
   public static Map getEnumMap()
   {
       return AtomizedEnum.getEnumMap(XpsVisibilityEnum.class);
   }

   /**
    * get enum list
    */
   public static List getEnumList()
   {
       return AtomizedEnum.getEnumList(XpsVisibilityEnum.class);
   }

   /**
    * Returns the same getEnumList result as getEnumList, typed as a Collection.
    */
   public static Collection getList()
   {
       return AtomizedEnum.getEnumList(XpsVisibilityEnum.class);
   }

   /**
    * get enum iterator
    */
   public static Iterator iterator() {

       return AtomizedEnum.iterator(XpsVisibilityEnum.class);
   }

   /**
    * constructor
    */
   protected XpsVisibilityEnum(String inKey,
                               String inDescriptionResKey,
                               String inCodeResKey,
                               String inBackgroundColor,
                               String inForegroundColor,
                               String inIconIdPath) {

       super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
   }

   /**
    * The persistence class is named by a string the compiler cannot check, so it must be kept in
    * step with that class by hand.
    */
   public String getMappingClassName() {
       return "com.talbero.inventory.persistence.atoms.UserTypeXpsVisibilityEnum";
   }
}

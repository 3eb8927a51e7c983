/*
 * Declares two constants, EDI and USER, as instances of an AtomizedEnum subclass, and sends every
 * static lookup through the superclass by passing GrossWeightSourceEnum.class. Each constant
 * carries its key, description and code resource keys of the form
 * atom.GrossWeightSourceEnum.<KEY>.description and .code, and empty strings for the colour and
 * icon arguments.
 */
package com.talbero.inventory.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GrossWeightSourceEnum extends AtomizedEnum {

  public static final GrossWeightSourceEnum EDI = new GrossWeightSourceEnum("EDI", "atom.GrossWeightSourceEnum.EDI.description", "atom.GrossWeightSourceEnum.EDI.code", "", "", "");
  public static final GrossWeightSourceEnum USER = new GrossWeightSourceEnum("USER", "atom.GrossWeightSourceEnum.USER.description", "atom.GrossWeightSourceEnum.USER.code", "", "", "");

  public static GrossWeightSourceEnum getEnum(String inName) {
    // The cast holds only when the superclass lookup returns an instance of this class for this
    // Class argument.
    return (GrossWeightSourceEnum) getEnum(GrossWeightSourceEnum.class, inName);
  }

  public static Map getEnumMap() {
    return getEnumMap(GrossWeightSourceEnum.class);
  }

  public static List getEnumList() {
    return getEnumList(GrossWeightSourceEnum.class);
  }

  public static Collection getList() {
    // Calls the same helper as getEnumList, so both return the same result, typed here as
    // Collection.
    return getEnumList(GrossWeightSourceEnum.class);
  }

  public static Iterator iterator() {
    return iterator(GrossWeightSourceEnum.class);
  }

  protected GrossWeightSourceEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
               String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
    super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  @Override
  public String getMappingClassName() {
    // The value is a plain string literal, so renaming or moving the named persistence class is
    // not caught at compile time.
    return "com.talbero.inventory.persistence.atoms.UserTypeGrossWeightSourceEnum";
  }
}

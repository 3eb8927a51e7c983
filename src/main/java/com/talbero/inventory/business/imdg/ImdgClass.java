/*
 * Enumerates IMDG hazard classes, their divisions and three risk codes as atomized-enum constants,
 * each keyed by a short string. The static lookups all delegate to AtomizedEnum, passing this
 * class so that only these constants are searched. getBaseClass derives a division's parent by
 * looking up the text before the key's first dot. getMappingClassName names the persistence user
 * type for this enum.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * IMDG hazard classes (key "1.1", "4.1", ...) and the subsidiary risk codes CMPL, MPL and SMPL.
 */
public class ImdgClass extends AtomizedEnum {
  /**
   * Each constant passes its key, resource keys for its description and code, and empty strings
   * for background colour, foreground colour and icon path. Whole-class constants such as "1" and
   * "2" are what getBaseClass finds when it strips a division's suffix.
   */
  public static final ImdgClass IMDG_1 = new ImdgClass("1", "atom.ImdgClass.IMDG_1.description", "atom.ImdgClass.IMDG_1.code", "", "", "");
  public static final ImdgClass IMDG_11 = new ImdgClass("1.1", "atom.ImdgClass.IMDG_11.description", "atom.ImdgClass.IMDG_11.code", "", "", "");
  public static final ImdgClass IMDG_12 = new ImdgClass("1.2", "atom.ImdgClass.IMDG_12.description", "atom.ImdgClass.IMDG_12.code", "", "", "");
  public static final ImdgClass IMDG_13 = new ImdgClass("1.3", "atom.ImdgClass.IMDG_13.description", "atom.ImdgClass.IMDG_13.code", "", "", "");
  public static final ImdgClass IMDG_14 = new ImdgClass("1.4", "atom.ImdgClass.IMDG_14.description", "atom.ImdgClass.IMDG_14.code", "", "", "");
  public static final ImdgClass IMDG_15 = new ImdgClass("1.5", "atom.ImdgClass.IMDG_15.description", "atom.ImdgClass.IMDG_15.code", "", "", "");
  public static final ImdgClass IMDG_16 = new ImdgClass("1.6", "atom.ImdgClass.IMDG_16.description", "atom.ImdgClass.IMDG_16.code", "", "", "");
  public static final ImdgClass IMDG_2 = new ImdgClass("2", "atom.ImdgClass.IMDG_2.description", "atom.ImdgClass.IMDG_2.code", "", "", "");
  public static final ImdgClass IMDG_21 = new ImdgClass("2.1", "atom.ImdgClass.IMDG_21.description", "atom.ImdgClass.IMDG_21.code", "", "", "");
  public static final ImdgClass IMDG_22 = new ImdgClass("2.2", "atom.ImdgClass.IMDG_22.description", "atom.ImdgClass.IMDG_22.code", "", "", "");
  public static final ImdgClass IMDG_23 = new ImdgClass("2.3", "atom.ImdgClass.IMDG_23.description", "atom.ImdgClass.IMDG_23.code", "", "", "");
  public static final ImdgClass IMDG_3 = new ImdgClass("3", "atom.ImdgClass.IMDG_3.description", "atom.ImdgClass.IMDG_3.code", "", "", "");
  public static final ImdgClass IMDG_31 = new ImdgClass("3.1", "atom.ImdgClass.IMDG_31.description", "atom.ImdgClass.IMDG_31.code", "", "", "");
  public static final ImdgClass IMDG_32 = new ImdgClass("3.2", "atom.ImdgClass.IMDG_32.description", "atom.ImdgClass.IMDG_32.code", "", "", "");
  public static final ImdgClass IMDG_33 = new ImdgClass("3.3", "atom.ImdgClass.IMDG_33.description", "atom.ImdgClass.IMDG_33.code", "", "", "");
  public static final ImdgClass IMDG_41 = new ImdgClass("4.1", "atom.ImdgClass.IMDG_41.description", "atom.ImdgClass.IMDG_41.code", "", "", "");
  public static final ImdgClass IMDG_42 = new ImdgClass("4.2", "atom.ImdgClass.IMDG_42.description", "atom.ImdgClass.IMDG_42.code", "", "", "");
  public static final ImdgClass IMDG_43 = new ImdgClass("4.3", "atom.ImdgClass.IMDG_43.description", "atom.ImdgClass.IMDG_43.code", "", "", "");
  public static final ImdgClass IMDG_51 = new ImdgClass("5.1", "atom.ImdgClass.IMDG_51.description", "atom.ImdgClass.IMDG_51.code", "", "", "");
  public static final ImdgClass IMDG_52 = new ImdgClass("5.2", "atom.ImdgClass.IMDG_52.description", "atom.ImdgClass.IMDG_52.code", "", "", "");
  public static final ImdgClass IMDG_61 = new ImdgClass("6.1", "atom.ImdgClass.IMDG_61.description", "atom.ImdgClass.IMDG_61.code", "", "", "");
  public static final ImdgClass IMDG_62 = new ImdgClass("6.2", "atom.ImdgClass.IMDG_62.description", "atom.ImdgClass.IMDG_62.code", "", "", "");
  public static final ImdgClass IMDG_7 = new ImdgClass("7", "atom.ImdgClass.IMDG_7.description", "atom.ImdgClass.IMDG_7.code", "", "", "");
  public static final ImdgClass IMDG_8 = new ImdgClass("8", "atom.ImdgClass.IMDG_8.description", "atom.ImdgClass.IMDG_8.code", "", "", "");
  public static final ImdgClass IMDG_9 = new ImdgClass("9", "atom.ImdgClass.IMDG_9.description", "atom.ImdgClass.IMDG_9.code", "", "", "");
  /**
   * The risk code keys contain no dot, so getBaseClass returns each of them unchanged.
   */
  public static final ImdgClass RISK_CMPL = new ImdgClass("CMPL", "atom.ImdgClass.RISK_CMPL.description", "atom.ImdgClass.RISK_CMPL.code", "", "", "");
  public static final ImdgClass RISK_MPL = new ImdgClass("MPL", "atom.ImdgClass.RISK_MPL.description", "atom.ImdgClass.RISK_MPL.code", "", "", "");
  public static final ImdgClass RISK_SMPL = new ImdgClass("SMPL", "atom.ImdgClass.RISK_SMPL.description", "atom.ImdgClass.RISK_SMPL.code", "", "", "");

  /**
   * Looks the key up among this class's constants through AtomizedEnum and casts the untyped
   * result back to ImdgClass.
   */
  public static ImdgClass getEnum(String inName) {
      return (ImdgClass)getEnum(ImdgClass.class, inName);
  }

  public static Map getEnumMap() {
      return getEnumMap(ImdgClass.class);
  }

  public static List getEnumList() {
      return getEnumList(ImdgClass.class);
  }

  /**
   * Gives the same list as getEnumList, typed only as a Collection.
   */
  public static Collection getList() {
      return getEnumList(ImdgClass.class);
  }

  public static Iterator iterator() {
      return iterator(ImdgClass.class);
  }

  /**
   * Protected, so new instances come only from the constants above or from a subclass.
   */
  protected ImdgClass(String inKey, String inDescriptionResKey, String inCodeResKey,
                      String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
      super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
  }

  /**
   * The class a division belongs to ("1.1" gives "1"); a class with no such parent constant is its own base.
   */
  public ImdgClass getBaseClass() {
      // Uses the first dot only, so for a key with two dots the parent would be taken from the
      // text before the first one.
      int dot = getKey().indexOf('.');
      // Example: "1.4" has its dot at index 1, so "1" is looked up and IMDG_1 is returned. "3" has
      // no dot, so no lookup is made and IMDG_3 returns itself. For "4.1" there is no "4"
      // constant, so when the lookup yields null the division itself is returned.
      ImdgClass base = dot < 0 ? null : getEnum(getKey().substring(0, dot));
      return base == null ? this : base;
  }

  @Override
  public String getMappingClassName() {
      // Because the name is given as a string, it has to be kept in step by hand if that user type
      // class is renamed or moved.
      return "com.talbero.inventory.persistence.atoms.UserTypeImdgClass";
  }
}

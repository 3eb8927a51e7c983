/*
 * Builds the hazard placard icons for an archived unit facility visit row. getIcons reads the key
 * of the visit's archived hazards record through the goods link. getHazardPlacardIcons then
 * queries every archive hazard item under that key for its primary class and two secondary
 * classes. The classes are pooled into one set, and each is mapped to a 24x24 placard icon through
 * a static table filled once when the class loads. Classes without an entry are dropped, and the
 * result is sorted by icon name.
 */
package com.talbero.inventory.presentation.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.IIconGenerator;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.business.imdg.ImdgClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class ArchiveUnitHazardsIconGenerator implements IIconGenerator {

  /*
   * (non-Javadoc)
   * @see com.talbero.framework.presentation.view.IIconGenerator#getIcons(com.talbero.framework.metafields.MetafieldId,
   * com.talbero.framework.util.ValueHolder)
   */
  @NotNull
  @Override
  public List<IconId> getIcons(@NotNull MetafieldId inMetafieldId, @Nullable ValueHolder inValue) {
    // With no row value there is no entity to look up, so an empty, modifiable list is returned
    // instead of null, as the NotNull contract requires.
    if (inValue == null) {
      return new ArrayList<IconId>();
    }
    // The hazards key is not held in the row itself; it is read from the stored visit entity
    // through the compound path goods then archive hazards, using the row's primary key.
    Serializable hazGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(
            "ArchiveUnitFacilityVisit",
            inValue.getEntityPrimaryKey(),
            MetafieldIdFactory.getCompoundMetafieldId(ArchiveUnitField.AR_UFV_GOODS, InventoryArchiveField.AR_GDS_ARCHIVE_HAZARDS));
    return getHazardPlacardIcons(hazGkey);
  }

  /**
   * Returns one icon per distinct class found on the hazard items of the given hazards record,
   * sorted by icon name.
   */
  private List<IconId> getHazardPlacardIcons(final Serializable inHazardsGkey) {
    final List<IconId> iconList = new ArrayList<IconId>();

    // Only the three class fields are fetched, and only for items that belong to this hazards
    // record.
    final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveHazardItem")
                                     .addDqField(InventoryArchiveField.AR_HZRDI_IMDG_CLASS)
                                     .addDqField(InventoryArchiveField.AR_HZRDI_SECONDARY_I_M_O1)
                                     .addDqField(InventoryArchiveField.AR_HZRDI_SECONDARY_I_M_O2)
                                     .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_HZRDI_HAZARDS, inHazardsGkey));

    // Distinct fields collapse items that share the same primary and secondary classes into one
    // row, so fewer rows come back; the set below still removes repeats across rows.
    dq.setDqFieldsDistinct();

    final UserContext uc = FrameworkPresentationUtils.getUserContext();
    final BizResponse br = CrudDelegate.doDomainQuery(uc, dq);
    final QueryResult queryResult = br.getQueryResult();

    final Set<ImdgClass> imdgClasses = new HashSet<ImdgClass>(5);
    // Both bounds are inclusive, so every row from the first result to the last result is visited.
    for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
      final ImdgClass imdgClass = (ImdgClass) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_IMDG_CLASS);
      final ImdgClass secondaryClass1 = (ImdgClass) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_SECONDARY_I_M_O1);
      final ImdgClass secondaryClass2 = (ImdgClass) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_SECONDARY_I_M_O2);
      if (imdgClass != null) {
        // Each class is collected as it is, so every division keeps its own placard. A set keeps
        // one entry per class, so each placard appears at most once however many items share it.
        imdgClasses.add(imdgClass);
      }
      // Secondary classes are optional; a null value means the item has none and adds no placard.
      if (secondaryClass1 != null) {
        imdgClasses.add(secondaryClass1);
      }
      if (secondaryClass2 != null) {
        imdgClasses.add(secondaryClass2);
      }
    }

    // A class with no entry in the table gives null and is left out, rather than adding an empty
    // icon.
    for (ImdgClass imdgClass : imdgClasses) {
      final IconId icon = getImdgClassIcon(imdgClass);
      if (icon != null) {
        iconList.add(icon);
      }
    }
    // A HashSet has no stable iteration order, so sorting by icon name makes the same set of
    // classes always come out in the same order.
    iconList.sort((inFirst, inSecond) -> Comparator.<String>naturalOrder().compare(inFirst.getName(), inSecond.getName()));
    return iconList;
  }

  @Nullable
  private IconId getImdgClassIcon(final ImdgClass inClass) {
    return IMDG_CLASS_ICON_ID_MAP.get(inClass);
  }

  /**
   * Return an IconId based on the placard icon name.
   *
   * @param inIconName - The icon name of the placard.
   * @return IconId - The Iconid.
   */
  private static IconId getIconId(String inIconName) {
    // A null name gives a null icon, and a map entry holding null is then skipped in the same way
    // as a missing entry.
    if (inIconName == null) {
      return null;
    }
    // Builds the path under the placard image folder with a fixed size suffix: for example, the
    // name "2-1" gives "/images/placard/2-1-24x24.png".
    StringBuffer basePath = new StringBuffer();
    basePath.append("/images");
    basePath.append("/placard");
    basePath.append("/").append(inIconName);
    return IconId.getInstance(basePath + "-24x24.png");
  }


  /**
   * Filled once in the static block below and only read afterwards; keys are IMDG classes and
   * divisions, and values are their placard icons, with division icons named class-division.
   */
  private final static Map<ImdgClass, IconId> IMDG_CLASS_ICON_ID_MAP = new HashMap<ImdgClass, IconId>();
  static {
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_1, getIconId("1"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_11, getIconId("1-1"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_12, getIconId("1-2"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_13, getIconId("1-3"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_14, getIconId("1-4"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_15, getIconId("1-5"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_16, getIconId("1-6"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_2, getIconId("2"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_21, getIconId("2-1"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_22, getIconId("2-2"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_23, getIconId("2-3"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_3, getIconId("3"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_31, getIconId("3-1"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_32, getIconId("3-2"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_33, getIconId("3-3"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_41, getIconId("4-1"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_42, getIconId("4-2"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_43, getIconId("4-3"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_51, getIconId("5-1"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_52, getIconId("5-2"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_61, getIconId("6-1"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_62, getIconId("6-2"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_7, getIconId("7"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_8, getIconId("8"));
    IMDG_CLASS_ICON_ID_MAP.put(ImdgClass.IMDG_9, getIconId("9"));
  }
}

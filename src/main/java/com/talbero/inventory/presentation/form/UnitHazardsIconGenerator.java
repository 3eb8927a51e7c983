/*
 * Turns the hazards attached to a unit facility visit into a sorted list of 24x24 placard icons.
 * getIcons reads the visit's hazards key through the row's primary key. getHazardPlacardIcons then
 * queries the distinct primary and two secondary IMDG classes of the matching hazard items,
 * gathers them into one set, maps each class to an icon through the static table and sorts the
 * result. A class that the table lacks adds no icon, and a null row returns an empty list before
 * any lookup or query runs.
 */
package com.talbero.inventory.presentation.form;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbero.framework.metafields.MetafieldId;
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
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.imdg.ImdgClass;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitHazardsIconGenerator implements IIconGenerator {

	@NotNull
	public List<IconId> getIcons(@NotNull final MetafieldId inMetafieldId, @Nullable final ValueHolder inValue) {

		if (inValue == null) {
			return Lists.newArrayList();
		}
		// The hazards key is loaded from the stored entity by primary key, not taken from the
		// row's own values, and it is passed on unchanged as the query's match value.
		Serializable hazGkey = (Serializable)FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", inValue.getEntityPrimaryKey(), UnitField.UFV_HAZARDS);
		return getHazardPlacardIcons(hazGkey);
	}

	private List<IconId> getHazardPlacardIcons(final Serializable inHazardsGkey) {
		List<IconId> iconList = Lists.newArrayList();
		//First Query the hazard items unique classes
		DomainQuery dq = QueryUtils.createDomainQuery("HazardItem")
				.addDqField(InventoryField.HZRDI_IMDG_CLASS)
				.addDqField(InventoryField.HZRDI_SECONDARY_I_M_O1)
				.addDqField(InventoryField.HZRDI_SECONDARY_I_M_O2)
				.addDqPredicate(PredicateFactory.eq(InventoryField.HZRDI_HAZARDS, inHazardsGkey));
		// Distinct rows remove repeated (class, secondary, secondary) triples in the query. The
		// set below is still needed because one class can recur in different columns and rows.
		dq.setDqFieldsDistinct();
		UserContext uc = FrameworkPresentationUtils.getUserContext();
		BizResponse br = CrudDelegate.doDomainQuery(uc, dq);
		QueryResult queryResult = br.getQueryResult();
		// The expected size of 5 is only a capacity hint. The set grows if more classes appear.
		Set<ImdgClass> imdgClasses = Sets.newHashSetWithExpectedSize(5);
		ImdgClass imdgClass;
		ImdgClass secondaryClass1;
		ImdgClass secondaryClass2;
		// Result rows are addressed from the first index to the last index inclusive.
		for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
			imdgClass = (ImdgClass)queryResult.getValue(row, InventoryField.HZRDI_IMDG_CLASS);
			secondaryClass1 = (ImdgClass)queryResult.getValue(row, InventoryField.HZRDI_SECONDARY_I_M_O1);
			secondaryClass2 = (ImdgClass)queryResult.getValue(row, InventoryField.HZRDI_SECONDARY_I_M_O2);
			if (imdgClass != null) {
				// Each class is added as it is, so every division keeps its own icon. The set also
				// merges duplicates across the primary and both secondary columns.
				imdgClasses.add(imdgClass);
			}
			if (secondaryClass1 != null) {
				imdgClasses.add(secondaryClass1);
			}
			if (secondaryClass2 != null) {
				imdgClasses.add(secondaryClass2);
			}
		}
		//Now get the icons in order of alphanumeric imdg classes
		for (ImdgClass imdgClass1 : imdgClasses) {
			IconId icon = getImdgClassIcon(imdgClass1);
			if (icon != null) iconList.add(icon);
		}
		// HashSet iteration order is unspecified, so this sort by icon name keeps the output order
		// the same from call to call. Names compare as plain strings, character by character.
		iconList.sort((inFirst, inSecond) -> Comparator.<String>naturalOrder().compare(inFirst.getName(), inSecond.getName()));
		return iconList;
	}

	@Nullable
	private IconId getImdgClassIcon(final ImdgClass inClass) {
		// This is a plain table lookup with no fallback icon. A class without an entry returns
		// null, which the caller drops, so an unmapped class adds nothing.
		IconId iconId = IMDG_CLASS_ICON_ID_MAP.get(inClass);
		return iconId;
	}

	/**
	 * Builds the 24x24 placard icon for the given placard name.
	 * @param inIconName placard name, e.g. "2-1"
	 * @return the placard icon id, or null if no name is given
	 */
	private static IconId getIconId(final String inIconName) {

		if (inIconName == null) {
			return null;
		}
		//Find the path
		StringBuffer basePath = new StringBuffer();
		basePath.append("/images");
		basePath.append("/placard");
		basePath.append("/").append(inIconName);
		// Concatenating the buffer calls its toString, so "2-1" becomes
		// "/images/placard/2-1-24x24.png".
		return IconId.getInstance(basePath + "-24x24.png");
	}

	/**
	 * Filled once by the static block below. That block must stay after this declaration, because
	 * static initializers run in textual order. Keys are IMDG classes and divisions, and values
	 * are their placard icons.
	 */
	private static final Map<ImdgClass, IconId> IMDG_CLASS_ICON_ID_MAP = new HashMap<ImdgClass, IconId>();

	static {
		// Each division has its own placard name, for example IMDG_21 maps to "2-1". Whole classes
		// such as IMDG_2 map to the bare class number.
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

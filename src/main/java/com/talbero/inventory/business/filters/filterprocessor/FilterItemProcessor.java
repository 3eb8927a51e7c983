package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.portal.query.SearchUtils;
import com.talbero.inventory.business.filters.ISavedFilter;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.filterutils.FilterBitmap;
import com.talbero.inventory.business.filters.filterutils.FilterErrorType;
import com.talbero.inventory.business.filters.filterutils.FilterFields;
import com.talbero.inventory.business.filters.filterutils.SavedFilterUtils;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.filters.model.PositionableFilterItem;
import com.talbero.inventory.business.imdg.HazardItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * FilterItemProcessor
 *
 * Single-responsibility class to check whether a unit fits a given PositionableFilterItem.
 *
 */

@SuppressWarnings("unchecked")
public class FilterItemProcessor
{
	private final FilteredUnit _unit;

	FilterItemProcessor(@NotNull FilteredUnit inUnit)
	{
		_unit = inUnit;
	}


	/**
	 * Returns eNoError when the unit fits the item, otherwise the error type for that item's
	 * field. The predicate and '%' checks come first, so those fields never reach the switches
	 * below.
	 */
	public FilterErrorType unitFitsFilterItem(@NotNull PositionableFilter inFilter,
											  @NotNull PositionableFilterItem inItem)
	{
		// Fields with predicates can't be evaluated using the regular approach, so they are treated as fitting here.
		if (FilterFields.FIELDS_WITH_PREDICATES.contains(inItem.getField()))
		{
			return FilterErrorType.eNoError;
		}

		boolean itemIncluded = false;

		// A field that is absent from the filter, or only set to the '%' wildcard, automatically fits.
		boolean checkField = isFieldPresentAndCare(inFilter, inItem.getField());
		if (!checkField)
		{
			return FilterErrorType.eNoError;
		}

		// OK, weed out and handle the Boolean Item types first
		switch (inItem.getField())
		{
			case "ISPL":
			case "ISMN":
			case "VORC":
			case "TLVS":
			case "TLYD":
				// Only these boolean fields carry a FilterBitmap value. Other fields hold pattern
				// lists, so parsing their values as integers here would only log errors.
				itemIncluded = isFilterBitmapItemIncluded(inItem);
				break;

			default:
				break;
		}

		// handle each field
		switch (inItem.getField())
		{
			case "ISPL":
				//filter says, only show planned units. Need to handle both the true and false case
				if (itemIncluded)
				{
					// An unchecked box (itemIncluded false) puts no limit on the unit. It does not
					// mean "only unplanned". The same holds for the four cases below.
					return _unit.isPlanned() ? FilterErrorType.eNoError : FilterErrorType.ePlannedError;
				}
				else
				{
					return FilterErrorType.eNoError;
				}
			case "ISMN":
				if (itemIncluded)
				{
					return _unit.isMounted() ? FilterErrorType.eNoError : FilterErrorType.eMountedError;
				}
				else
				{
					return FilterErrorType.eNoError;
				}
			case "VORC":
				if (itemIncluded)
				{
					return _unit.isVisitOpenForReceival() ? FilterErrorType.eNoError : FilterErrorType.eOpenForReceivalError;
				}
				else
				{
					return FilterErrorType.eNoError;
				}
			case "TLVS":
				if (itemIncluded)
				{
					return _unit.isTwinLiftForVessel() ? FilterErrorType.eNoError : FilterErrorType.eTwinLiftVesselError;
				}
				else
				{
					return FilterErrorType.eNoError;
				}
			case "TLYD":
				if (itemIncluded)
				{
					return _unit.isTwinLiftForYard() ? FilterErrorType.eNoError : FilterErrorType.eTwinLiftYardError;
				}
				else
				{
					return FilterErrorType.eNoError;
				}

			// Multi-Tests follow, after the Boolean-type tests.

			case "DKND":
				//queried Multiple checkbox items: verify each one is true
				return fitsDKND(inFilter) ? FilterErrorType.eNoError : FilterErrorType.eDepartKindError;

			// DKND carries no depart values of its own. fitsDKND reads the separate *_DEPART items
			// from the whole filter.
			case "IMOC":
				return fitsIMOC(inItem) ? FilterErrorType.eNoError : FilterErrorType.eHazardsError;

			case "COMD":
				return fitsCOMD(inItem) ? FilterErrorType.eNoError : FilterErrorType.eCommodityError;

			case "YBLK":
				return fitsBlockSectionStackOrTier(inItem) ? FilterErrorType.eNoError : FilterErrorType.eYardBlockError;

			case "YROW":
				return fitsBlockSectionStackOrTier(inItem) ? FilterErrorType.eNoError : FilterErrorType.eYardRowError;

			case "YSTK":
				return fitsBlockSectionStackOrTier(inItem) ? FilterErrorType.eNoError : FilterErrorType.eYardStackError;

			case "YTIR":
				return fitsBlockSectionStackOrTier(inItem) ? FilterErrorType.eNoError : FilterErrorType.eYardTierError;

			case "VBAY":
				return fitsVBAY(inItem) ? FilterErrorType.eNoError : FilterErrorType.eVesselBayError;

			case "FMTO":
				return fitsFMTO(inItem) ? FilterErrorType.eNoError : FilterErrorType.eFromToError;

			case "MVKD":
				return fitsMVKD(inItem) ? FilterErrorType.eNoError : FilterErrorType.eMoveKindError;

			case "CLCQ":
				return fitsCLCQ(inItem) ? FilterErrorType.eNoError : FilterErrorType.eCurLocQualError;

			case "FLCQ":
				return fitsFLCQ(inItem) ? FilterErrorType.eNoError : FilterErrorType.eFutureLocQualError;

			case "QPOW":
				//Only planned units can fit a POW filter.
				if (!_unit.isPlanned())
				{
					// The planned check runs before the POW name is compared, so an unplanned unit
					// fails even when its POW name would match.
					return FilterErrorType.ePowError;
				}
				else
				{
					return fitsQPOW(inItem) ? FilterErrorType.eNoError : FilterErrorType.ePowError;
				}

			case "LTPE":
				return fitsLTPE(inItem) ? FilterErrorType.eNoError : FilterErrorType.eLiftTypeError;

			// All depart fields are evaluated together under DKND
			case "VESSEL_DEPART":
			case "DEEPSEA_DEPART":
			case "BARGE_DEPART":
			case "FEEDER_DEPART":
			case "RAIL_DEPART":
			case "TRUCK_DEPART":
			case "STORAGE_DEPART":
			default:
				// Depart items alone always pass here, because fitsDKND already checks them when
				// the DKND item is evaluated.
				return FilterErrorType.eNoError;
		}
	}
	// //////////////// Multi-Check Box Fields /////////////////////////////

	private boolean fitsDKND(@NotNull PositionableFilter inFilter)
	{
		// AND semantics: every depart box that is included must hold for the unit, and one failing
		// box rejects it. Boxes that are not included, and other fields, are ignored.
		List<PositionableFilterItem> itemList = inFilter.getFilterItemList();
		for (PositionableFilterItem item : itemList)
		{
			if ("VESSEL_DEPART".equals(item.getField()))
			{
				if (isFilterBitmapItemIncluded(item) && !_unit.isVesselDepart())
				{
					return false;
				}
			}
			else if ("DEEPSEA_DEPART".equals(item.getField()))
			{
				if (isFilterBitmapItemIncluded(item) && !_unit.isDeepSeaDepart())
				{
					return false;
				}
			}
			else if ("BARGE_DEPART".equals(item.getField()))
			{
				if (isFilterBitmapItemIncluded(item) && !_unit.isBargeDepart())
				{
					return false;
				}
			}
			else if ("FEEDER_DEPART".equals(item.getField()))
			{
				if (isFilterBitmapItemIncluded(item) && !_unit.isFeederDepart())
				{
					return false;
				}
			}
			else if ("RAIL_DEPART".equals(item.getField()))
			{
				if (isFilterBitmapItemIncluded(item) && !_unit.isRailDepart())
				{
					return false;
				}
			}
			else if ("TRUCK_DEPART".equals(item.getField()))
			{
				if (isFilterBitmapItemIncluded(item) && !_unit.isTruckDepart())
				{
					return false;
				}
			}
			else if ("STORAGE_DEPART".equals(item.getField()))
			{
				if (isFilterBitmapItemIncluded(item) && !_unit.isStorageDepart())
				{
					return false;
				}
			}
		}
		return true;
	}

	private boolean fitsIMOC(@NotNull PositionableFilterItem inItem)
	{
		// The unit fits if any one of its hazard classes matches any one of the filter values.
		List<HazardItem> hazardItems = _unit.getHazardItems();
		// If the unit has no hazard items, see if the Filter item has " " specified.
		if (hazardItems.isEmpty())
		{
			// A unit with no hazards is tested as " ", so a filter value that matches a blank can
			// select non-hazardous units. The empty string would never fit.
			return stringFitsMultipleChoiceFilterValue(" ", inItem);
		}
		// hasn't hit so far.  Let's go looking for a match.
		for (HazardItem hazItem : hazardItems)
		{
			String imdgClass = hazItem.getHzrdiImdgClass().getKey();
			boolean fits = stringFitsMultipleChoiceFilterValue(imdgClass, inItem);
			if (fits)
			{
				return true;
			}
		}
		return false;
	}


	private boolean fitsCOMD(@NotNull PositionableFilterItem inItem)
	{
		Commodity commodity = _unit.getCommodity();
		if (commodity == null)
		{
			// A unit without a commodity never fits a COMD filter. This includes a negated value
			// such as "!X".
			return false;
		}
		boolean fits = stringFitsMultipleChoiceFilterValue(commodity.getCmdyId(), inItem);
		if (fits)
		{
			return true;
		}
		return false;
	}


	private boolean fitsBlockSectionStackOrTier(@NotNull PositionableFilterItem inItem)
	{
		String theName = "";

		switch (inItem.getField())
		{
			case "YBLK":
				theName = _unit.getUnitBinName(2);
				break;
			case "YROW":
				theName = _unit.getUnitBinName(3);
				break;
			case "YSTK":
				theName = _unit.getUnitBinName(4);
				break;
			case "YTIR":
				theName = _unit.getUnitBinName(-1);
				break;
			default:
				// Any other field keeps the empty name, and an empty name never fits.
				break;
		}

		return stringFitsMultipleChoiceFilterValue(theName, inItem);
	}


	private boolean fitsVBAY(@NotNull PositionableFilterItem inItem)
	{
		String bayName = _unit.getVesselBay();
		return stringFitsMultipleChoiceFilterValue(bayName, inItem);
	}

	private boolean fitsFMTO(@NotNull PositionableFilterItem inItem)
	{
		String fromTo = _unit.getFromToString();
		return stringFitsMultipleChoiceFilterValue(fromTo, inItem);
	}

	private boolean fitsMVKD(@NotNull PositionableFilterItem inItem)
	{
		String moveKind = _unit.getMoveKindString();
		return stringFitsMultipleChoiceFilterValue(moveKind, inItem);
	}

	private boolean fitsCLCQ(@NotNull PositionableFilterItem inItem)
	{
		String clcq = _unit.getCurPosLocQualifier();
		return stringFitsMultipleChoiceFilterValue(clcq, inItem);
	}

	private boolean fitsFLCQ(@NotNull PositionableFilterItem inItem)
	{
		String flcq = _unit.getFuturePosLocQualifier();
		return stringFitsMultipleChoiceFilterValue(flcq, inItem);
	}

	private boolean fitsLTPE(@NotNull PositionableFilterItem inItem)
	{
		String liftType = _unit.getLiftTypeName();
		return stringFitsMultipleChoiceFilterValue(liftType, inItem);
	}

	private boolean fitsQPOW(@NotNull PositionableFilterItem inItem)
	{
		String powName = _unit.getPowName();
		return stringFitsMultipleChoiceFilterValue(powName, inItem);
	}

	// ///////////////// STATIC-GROUP METHODS ///////////////////////////


	// Determine whether the filter has an item for the field with a value other than the '%' wildcard.
	private static boolean isFieldPresentAndCare(@NotNull PositionableFilter inFilter, @NotNull String inField)
	{
		boolean presentAndCare = false;

		List<PositionableFilterItem> itemList = inFilter.getFilterItemList();
		for (PositionableFilterItem item : itemList)
		{
			// Any item for the field counts as long as its value is not exactly "%". A value such
			// as "%,A" still counts as a value the filter cares about.
			if (inField.equals(item.getField()) && !"%".equals(item.getValue()))
			{
				presentAndCare = true;
				break;
			}
		}
		return presentAndCare;
	}

	// Returns the split values of the first item for the given field, or an empty array if there is none.

	@NotNull
	private static String[] getFilterValues(@NotNull ISavedFilter inFilter, @NotNull String inField)
	{
		String theValue = null;

		for (Object itemObj : inFilter.getFilterItems())
		{
			ISavedFilterItem item = (ISavedFilterItem) itemObj;
			if (inField.equals(item.getField()))
			{
				theValue = item.getValue();
				break;
			}
		}
		if (theValue == null)
		{
			return new String[0];
		}
		return SavedFilterUtils.splitRegexString(theValue);
	}

	private static boolean valueMatchesFilterValue(@NotNull String inUnitValue, @NotNull String inFilterValue)
	{

		boolean negate = false;
		String value = inFilterValue;
		// A leading '!' inverts the result for this one value. For example, "!20" rejects a unit
		// value of "20" and accepts "40".
		if (value.charAt(0) == '!')
		{
			//The filter value has an exclamation meant to negate. Remove it, set the flag.
			value = value.substring(1);
			negate = true;
		}
		// A value of just "!" is empty after stripping, so it matches nothing, not everything.
		if (StringUtils.isNotEmpty(value))
		{
			// '*' and '?' are turned into the SQL wildcards '%' and '_' before the SQL-to-regex
			// conversion.
			value = value.replace('*', '%');
			value = value.replace('?', '_');

			String regex = SearchUtils.convertSQLToRegExPattern(value);

			if (regex == null)
			{
				LOGGER.error("Wrong Filter field: " + inFilterValue);
				return false;
			}

			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(inUnitValue);

			// A match counts only when the value is not negated, and vice versa
			return (matcher.find() == !negate);
		}
		else
		{
			return false;
		}
	}

	// ////////////// Static utilities, to help with Filter Field ///////////////////

	private static boolean isFilterBitmapItemIncluded(@NotNull PositionableFilterItem inItem)
	{
		Integer includedObj = null;
		try
		{
			includedObj = Integer.valueOf(inItem.getValue());
		}
		catch (NumberFormatException inE)
		{
			//Something went very wrong when the filter was created
			LOGGER.error("Invalid filter item value for " + inItem.getField() + ": " + inItem.getValue());
			// An unparsable value, including a null one, counts as not included. For the boolean
			// fields this makes the item always fit.
			return false;
		}

		return FilterBitmap.isItemIncluded(includedObj);
	}

	private static boolean stringFitsMultipleChoiceFilterValue(@NotNull String inTestValue, @NotNull PositionableFilterItem inItem)
	{
		if (inTestValue.isEmpty())
		{
			// An empty unit value fails every value, even a negated one.
			return false;
		}
		// The user may have selected multiple values for each filter item, so we check each of them.

		String[] values = SavedFilterUtils.splitRegexString(inItem.getValue());

		// OR semantics across the selected values: the first value that matches is enough. With a
		// negated value such as "!A", any unit value the pattern does not find counts as a match.
		for (String value : values)
		{
			if (valueMatchesFilterValue(inTestValue, value))
			{
				return true;
			}
		}

		// We failed to match
		return false;
	}

	// ///////////// Members /////////////////////////////////

	private static final Logger LOGGER = Logger.getLogger(FilterItemProcessor.class);
}

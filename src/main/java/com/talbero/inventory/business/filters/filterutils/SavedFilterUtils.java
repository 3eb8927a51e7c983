package com.talbero.inventory.business.filters.filterutils;

import com.talbero.community.bento.BentoInstant;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.filters.ISavedFilter;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.IXpsTableFilter;
import com.talbero.inventory.business.filters.IXpsTableFilterTextFields;
import com.talbero.inventory.business.filters.IXpsTableFilterWeightArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class contains static utility methods
 * that help us convert back and forth between XPS filters
 * and the new saved filters
 */
public class SavedFilterUtils {
  // Constants for weight ranges
  private static final String GREATER_EQ = ">=";
  private static final String LESS_EQ = "<=";

  /**
   * Static helpers only; never instantiated.
   */
  private SavedFilterUtils() {
  }

  /**
   * Populates a saved filter from the XPS table's filter info
   * @param inFilter     - saved filter to populate
   * @param inXpsFilter  - XPS filter to convert from
   */
  public static void populateFromXpsFilter(@NotNull ISavedFilter inFilter, @NotNull IXpsTableFilter inXpsFilter) {
    populateFromXpsFilter(inFilter, inXpsFilter, null);
  }

  /**
   * Populates a saved filter from the XPS table's filter info and sets up the saved filter's factor field from one
   * of the values in the XPS filter.
   * @param inFilter       - saved filter to populate
   * @param inXpsFilter    - XPS filter to convert from
   * @param inFactorField  - The code of the XPS field that is to go to the factor of the saved filter.  May be null
   *                         if there is no factor for the converted XPS table.
   */
  public static void populateFromXpsFilter(@NotNull ISavedFilter inFilter, @NotNull IXpsTableFilter inXpsFilter,
                                           @Nullable String inFactorField) {
    inFilter.setFilterName(inXpsFilter.getName());
    inFilter.setYard(inXpsFilter.getYard());
    inFilter.setPkey(inXpsFilter.getPkey());

    Set<ISavedFilterItem> items = new HashSet<>();

    // Regular items
    items.addAll(getRegularItems(inFilter, inXpsFilter));

    // A null bitmap is treated as 0, with no bits set.
    Integer careBooleans = (inXpsFilter.getCareBooleans() != null) ? inXpsFilter.getCareBooleans().intValue() : 0;  // HIB
    Integer inclBooleans = (inXpsFilter.getInclBooleans() != null) ? inXpsFilter.getInclBooleans().intValue() : 0;  // HIB
    Integer careBooleans2 = (inXpsFilter.getCareBooleans2() != null) ? inXpsFilter.getCareBooleans2().intValue() : 0; // LOB
    Integer inclBooleans2 = (inXpsFilter.getInclBooleans2() != null) ? inXpsFilter.getInclBooleans2().intValue() : 0; // LOB
    // HIB, LOB items
    items.addAll(bitmapsToFilterItems(inFilter, careBooleans, careBooleans2, inclBooleans, inclBooleans2));


    // Weight items
    items.addAll(getWeightItems(inFilter, inXpsFilter));

    // Text fields.  Most items from the text fields become saved filter items, but some get stored as metafield values and
    // some get processed into predicates only.
    items.addAll(getTextItems(inFilter, inXpsFilter));


    // An explicit iterator lets the factor item be removed during the loop without a
    // ConcurrentModificationException.
    Iterator<ISavedFilterItem> iter = items.iterator();
    while (iter.hasNext()) {
      ISavedFilterItem item = iter.next();
      // When inFactorField is null, equals never matches and every item is kept. The factor item
      // is removed before setFilterItems, so its predicate never joins the base predicate.
      if (item.getField().equals(inFactorField)) {
        // We actually don't add the factor item to the saved filter, but put its value in the saved filter's factor field
        // and remove it.
        inFilter.setFactor(item.getValue());
        iter.remove();
      }
      else {
        item.setItemOwner(inFilter);
        item.setYard(inXpsFilter.getYard());
        item.setFilterName(inXpsFilter.getName());
      }
    }
    // Items must be on the filter before createBasePredicate, which reads them back to build its
    // child list.
    inFilter.setFilterItems(items);

    // Add base predicate and child predicates
    SavedPredicate basePredicate = createBasePredicate(inFilter);
    inFilter.setBasePredicate(basePredicate);

  }

  /**
   * Returns a List of SavedFilterItems that represent the values of all BooleanX fields
   *
   * @param inFilter
   * @param inCareBooleans  integer value for BooleanA through BooleanH
   * @param inCareBooleans2 integer value for BooleanI through BooleanP
   * @param inInclBooleans  integer value for BooleanA through BooleanH
   * @param inInclBooleans2 integer value for BooleanI through BooleanP
   * @return
   */
  public static List<ISavedFilterItem> bitmapsToFilterItems(@NotNull ISavedFilter inFilter, @NotNull Integer inCareBooleans,
                                                            @NotNull Integer inCareBooleans2, @NotNull Integer inInclBooleans,
                                                            @NotNull Integer inInclBooleans2) {
    List<ISavedFilterItem> bitmapItems = new ArrayList<>();
    FilterBitmap bitmapUtils = new FilterBitmap(inCareBooleans, inCareBooleans2, inInclBooleans,
        inInclBooleans2);
    bitmapUtils.populateFilterItemList(inFilter, bitmapItems);
    for (ISavedFilterItem anItem : bitmapItems) {
      String theField = anItem.getField();
      MetafieldId mfId = FilterFields.stringToMetafieldId(anItem.getField());
      if (mfId != null) {
        anItem.setMetafieldId(mfId.toString());

        // continue skips only the predicate step; the ISMN item already has its metafield id.
        if ("ISMN".equals(theField)) {
          // ISMN settings get no predicate
          continue;
        }

        // Add a predicate
        ValueHolder entryPredicate = FilterFields.getValueHolderForField(theField, anItem.getValue());
        if (entryPredicate != null) {
          SavedPredicate predicate = new SavedPredicate(entryPredicate);
          anItem.setPredicate(predicate);
        }
      }
    }
    return bitmapItems;
  }

  /**
   * Takes weight array elements and creates a tuple of ISavedFilterItem items - first element is the
   * "lower" wt. limit item and second is the "upper" wt. item
   * @param inFilter
   * @param inWeightField
   * @param inWeightLower
   * @param inWeightUpper
   * @return
   */
  public static Tuple<ISavedFilterItem, ISavedFilterItem> createLowerAndUpperItems(@NotNull ISavedFilter inFilter,
                                                                                  @NotNull String inWeightField, long inWeightLower, long inWeightUpper) {
    // A negative bound on either side drops both items, and the caller then adds nothing for this
    // weight field.
    if (inWeightLower < 0 || inWeightUpper < 0) {
      return null;
    }
    // Item values keep the XPS number behind an operator prefix, e.g. ">=25" and "<=40", while the
    // predicates below carry the converted value.
    ISavedFilterItem filterItemLower = inFilter.createFilterItem(FilterItemXpsTypeEnum.WEIGHT_ARRAY, inWeightField,
        GREATER_EQ + String.valueOf(inWeightLower));
    ISavedFilterItem filterItemUpper = inFilter.createFilterItem(FilterItemXpsTypeEnum.WEIGHT_ARRAY, inWeightField,
        LESS_EQ + String.valueOf(inWeightUpper));

    MetafieldId mfId = FilterFields.stringToMetafieldId(inWeightField);
    if (mfId != null) {
      filterItemLower.setMetafieldId(mfId.toString());
      filterItemUpper.setMetafieldId(mfId.toString());

      // Create predicate
      ValueHolder entryPredicateLower = createVaoEntry(0L, mfId, PredicateVerbEnum.GE,
          convertFromXpsWeightLimit(inWeightField, inWeightLower));
      ValueHolder entryPredicateUpper = createVaoEntry(0L, mfId, PredicateVerbEnum.LE,
          convertFromXpsWeightLimit(inWeightField, inWeightUpper));

      SavedPredicate wtPredicateLower = new SavedPredicate(entryPredicateLower);
      SavedPredicate wtPredicateUpper = new SavedPredicate(entryPredicateUpper);

      filterItemLower.setPredicate(wtPredicateLower);
      filterItemUpper.setPredicate(wtPredicateUpper);
    }

    Tuple<ISavedFilterItem, ISavedFilterItem> wtItems = Tuple.create(filterItemLower, filterItemUpper);
    return wtItems;
  }

  /**
   * Converts a filter field into an XPS weight limit - this means that for QWGT, the number
   * is divided by 100
   * @param inFilterField
   * @param inXpsLimit
   * @return
   */
  public static long convertToXpsWeightLimit(String inFilterField, long inXpsLimit) {
    // Inverse of convertFromXpsWeightLimit for QWGT. Integer division truncates, so 2599 gives 25,
    // and 2500 gives back 25.
    if ("QWGT".equals(inFilterField)) {
      return inXpsLimit / 100;
    }
    return inXpsLimit;
  }

  /**
   * Creates a predicate with a given order and metafield, verb and value.
   *
   * @param inOrder
   * @param inMetafieldId
   * @param inVerbEnum
   * @param inValue
   * @return
   */
  public static ValueObject createVaoEntry(long inOrder, MetafieldId inMetafieldId, PredicateVerbEnum inVerbEnum, Object inValue) {
    ValueObject vao = new ValueObject("SavedPredicate");
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, inMetafieldId);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, inVerbEnum);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_VALUE, inValue);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_UI_VALUE, null);
    // Callers in this class always pass 0. Sibling numbering comes later from
    // ensureParentRelationsAndOrder.
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_ORDER, new Long(inOrder));
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
    vao.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);

    return vao;
  }

  /**
   * Adds a predicate based on the string field name and string field value.
   * Text field items that are mapped to predicates are combined with AND verb.
   * Item field values that are mapped to multiple predicates are combined with OR verb.
   *
   * @param inField - text field name e.g. AREA
   * @param inValue - string value e.g. CC
   * @param inItem  - item that will get the new predicates or predicate combination
   */
  public static void addPredicateForTextItem(@NotNull String inField, @NotNull String inValue, @NotNull ISavedFilterItem inItem) {
    MetafieldId mfId = FilterFields.stringToMetafieldId(inField);

    // A value of exactly "%" gets no predicate, but getTextItems still keeps the item. Other
    // values containing '%' take the normal lookup.
    if ("%".equals(inValue)) {
      // A lone wildcard yields no predicate
      return;
    }

    // The metafield id is set before any predicate is tried, so a mapped field keeps it even when
    // no value holder is found.
    if (mfId != null) {
      inItem.setMetafieldId(mfId.toString());

      ValueHolder vh = FilterFields.getValueHolderForField(inField, inValue);
      if (vh != null) {
        // We have a predicate!
        SavedPredicate predicate = new SavedPredicate(vh);
        inItem.setPredicate(predicate);
      } else if ("SPCD".equals(inField) || "TEMP".equals(inField) || "TMPF".equals(inField) || "TRNO".equals(inField)) {
        populatePredicateForFilterItemSpecialCase(inField, inValue, inItem);
      } else {
        List<ValueHolder> vhs = FilterFields.getValueHolderListForField(inField, inValue);
        if (vhs != null) {
          // We have one, or in some cases more than one, predicate!
          populatePredicateForFilterItem(inItem, vhs);
        }
      }
    } else if ("CCON".equals(inField)) {
      populatePredicateForFilterItemSpecialCase(inField, inValue, inItem);
    }
  }

  /**
   * Creates an "AND" base predicate for all other predicates.
   * Then collects the predicates of the filter items into a list.
   * Adds that list to the parent(base) predicate.
   *
   * @param inFilter - filter for which the base predicate will be created
   * @return
   */
  public static SavedPredicate createBasePredicate(ISavedFilter inFilter) {
    // A null metafield and value make this a pure grouping node.
    ValueObject vao = createVaoEntry(0L, null, PredicateVerbEnum.AND, null);
    SavedPredicate basePredicate = new SavedPredicate(vao);
    inFilter.setBasePredicate(basePredicate);

    Set<ISavedFilterItem> items = inFilter.getFilterItems();
    List<SavedPredicate> childPredicateList = new ArrayList<>();

    basePredicate.setPrdctChildPrdctList(childPredicateList);

    // Items without a predicate, such as ISMN or "%" text values, stay on the filter but add
    // nothing to the base AND.
    for (ISavedFilterItem anItem : items) {
      // Only add item if the predicate is not null
      if (anItem.getPredicate() != null) {
        basePredicate.getPrdctChildPrdctList().add(anItem.getPredicate());
      }
    }

    // Runs after all children are attached, so the whole tree gets parents and orders.
    ensureParentRelationsAndOrder(basePredicate);
    return basePredicate;
  }

  /**
   * Creates filterItems from inXpsFilter's RegularItems
   *
   * @param inFilter    - filter that is being converted
   * @param inXpsFilter - xpsFilter
   * @return
   */
  private static Set<ISavedFilterItem> getRegularItems(@NotNull ISavedFilter inFilter, @NotNull IXpsTableFilter inXpsFilter) {
    Set<ISavedFilterItem> regularItems = new HashSet<>();

    addRegularItemToSet(inFilter, regularItems, "USER_GROUP", inXpsFilter.getUserGroup());
    addRegularItemToSet(inFilter, regularItems, "RECT_LEFT", inXpsFilter.getRectLeft());
    addRegularItemToSet(inFilter, regularItems, "RECT_TOP", inXpsFilter.getRectTop());
    addRegularItemToSet(inFilter, regularItems, "RECT_RIGHT", inXpsFilter.getRectRight());
    addRegularItemToSet(inFilter, regularItems, "RECT_BOTTOM", inXpsFilter.getRectBottom());

    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET1", inXpsFilter.getCategorySet1());
    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET2", inXpsFilter.getCategorySet2());
    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET3", inXpsFilter.getCategorySet3());
    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET4", inXpsFilter.getCategorySet4());
    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET5", inXpsFilter.getCategorySet5());
    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET6", inXpsFilter.getCategorySet6());
    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET7", inXpsFilter.getCategorySet7());
    addRegularItemToSet(inFilter, regularItems, "CATEGORY_SET8", inXpsFilter.getCategorySet8());

    addRegularItemToSet(inFilter, regularItems, "REALPOS_SET", inXpsFilter.getRealPosSet());
    addRegularItemToSet(inFilter, regularItems, "SEQPOS_SET", inXpsFilter.getSeqPosSet());
    addRegularItemToSet(inFilter, regularItems, "ONLY_40", inXpsFilter.getOnly40());
    addRegularItemToSet(inFilter, regularItems, "FLWA", inXpsFilter.getFullWarn());
    addRegularItemToSet(inFilter, regularItems, "MXTR", inXpsFilter.getTierLimit());
    addRegularItemToSet(inFilter, regularItems, "SORT_CRITERIA", inXpsFilter.getSortCriteria());
    addRegularItemToSet(inFilter, regularItems, "DIRECT", inXpsFilter.getDirect());
    addRegularItemToSet(inFilter, regularItems, "IGNORE_WEIGHTGROUPS", inXpsFilter.getIgnoreWeightGroups());
    addRegularItemToSet(inFilter, regularItems, "SUPER", inXpsFilter.getSuper());
    addRegularItemToSet(inFilter, regularItems, "VERSION", inXpsFilter.getVersion());
    addRegularItemToSet(inFilter, regularItems, "WMVW", inXpsFilter.getWheeledEmpty());
    addRegularItemToSet(inFilter, regularItems, "QUOTA", inXpsFilter.getQuota());
    addRegularItemToSet(inFilter, regularItems, "WQ", inXpsFilter.getWQ());
    addRegularItemToSet(inFilter, regularItems, "IS_ACTIVE", inXpsFilter.getIsActive());
    addRegularItemToSet(inFilter, regularItems, "NUMBER_PLANNED", inXpsFilter.getLimitNumberPlanned());
    addRegularItemToSet(inFilter, regularItems, "NUM_PLANS_GENERATED", inXpsFilter.getNumOfPlansGenerated());
    addRegularItemToSet(inFilter, regularItems, "CHASSIS_TYPE", inXpsFilter.getChassisType());
    addRegularItemToSet(inFilter, regularItems, "PRIORITY", inXpsFilter.getPriority());
    addRegularItemToSet(inFilter, regularItems, "LAST_RUN_HAD_ERRORS", inXpsFilter.getLastRunHadErrors());

    // The last run time is stored as milliseconds, so the item value is a number string. A null
    // result skips the item.
    Long lastRunTimeMillis = BentoInstant.convertDateToMillis(inXpsFilter.getLastRunTime());
    addRegularItemToSet(inFilter, regularItems, "LAST_RUN_TIME",
        lastRunTimeMillis);
    addRegularItemToSet(inFilter, regularItems, "TURNOVER_TIME", inXpsFilter.getTurnOverTime());
    addRegularItemToSet(inFilter, regularItems, "IS_TWINUP", inXpsFilter.getIsTwinUp());
    addRegularItemToSet(inFilter, regularItems, "EMT_TIME_HORIZ_MIN", inXpsFilter.getEmtTimeHorizonMin());

    addRegularItemToSet(inFilter, regularItems, "OD_LEFT_CM", inXpsFilter.getODLeftCm());
    addRegularItemToSet(inFilter, regularItems, "OD_RIGHT_CM", inXpsFilter.getODRightCm());
    addRegularItemToSet(inFilter, regularItems, "OD_FWD_CM", inXpsFilter.getODFwdCm());
    addRegularItemToSet(inFilter, regularItems, "OD_AFT_CM", inXpsFilter.getODAftCm());
    addRegularItemToSet(inFilter, regularItems, "OD_HIGH_CM", inXpsFilter.getODHighCm());

    return regularItems;
  }

  /**
   * This method retrieves weight items.
   *
   * @param inFilter    -filter that is being converted
   * @param inXpsFilter -xpsFilter
   * @return
   */
  private static Set<ISavedFilterItem> getWeightItems(@NotNull ISavedFilter inFilter, @NotNull IXpsTableFilter inXpsFilter) {
    Set<ISavedFilterItem> weightItems = new HashSet<>();

    if (inXpsFilter.getWeightArray() != null) {

      for (Object wtElementObj : inXpsFilter.getWeightArray()) {
        IXpsTableFilterWeightArray wtElement = (IXpsTableFilterWeightArray) wtElementObj;
        String weightField = wtElement.getWeightArrayWeightField();
        Long weightLower = wtElement.getWeightArrayWeightLower();
        Long weightUpper = wtElement.getWeightArrayWeightUpper();

        // Both bounds are required; an element with either one null yields no items.
        if (weightUpper != null && weightLower != null) {
          Tuple<ISavedFilterItem, ISavedFilterItem> lowerAndUpperItems =
              createLowerAndUpperItems(inFilter, weightField, weightLower, weightUpper);
          if (lowerAndUpperItems != null) {
            // The two items share the field name and differ only in their value prefix.
            weightItems.add(lowerAndUpperItems.getFirst());
            weightItems.add(lowerAndUpperItems.getSecond());
          }
        }
      }
    }
    return weightItems;
  }

  /**
   * Retrieves text items.
   *
   * @param inFilter    - filter being converted
   * @param inXpsFilter - xpsFilter
   * @return - a set of text items
   */
  private static Set<ISavedFilterItem> getTextItems(@NotNull ISavedFilter inFilter, @NotNull IXpsTableFilter inXpsFilter) {
    Set<ISavedFilterItem> textItems = new HashSet<>();

    if (inXpsFilter.getTextFields() != null) {

      // Go through the text fields and see what we have
      for (Object textFieldObj : inXpsFilter.getTextFields()) {
        IXpsTableFilterTextFields textField = (IXpsTableFilterTextFields) textFieldObj;
        String theField = textField.getTextfieldsAttributeName();
        String theValue = textField.getTextfieldsValue();

        // All text fields are automatically converted to items, even if they have no direct usage in saved filters
        ISavedFilterItem theItem = inFilter.createFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS, theField, theValue);

        // Some text fields yield predicates; some of these become trickier than others.  These tricky cases include:
        // SPCD - can have '!'s or '-'s or both in the special code, which means we have to create a different set of predicates
        //        compared with a normal processing of a predicate
        // CCON - is mapped to an ISRF or ISFL predicate instead of the CCON metafield
        // TEMP
        // TMPF
        // TRNO
        // The predicate is attached to the item passed in.
        addPredicateForTextItem(theField, theValue, theItem);

        // Having the predicate attached, we now add the item to the set of items
        textItems.add(theItem);
      }
    }
    return textItems;
  }

  private static long convertFromXpsWeightLimit(String inFilterField, long inXpsLimit) {
    if ("QWGT".equals(inFilterField)) {
      return inXpsLimit * 100;
    }
    return inXpsLimit;
  }

  /**
   * This method will handle fields that return multiple predicates:
   * CCON - converts to an ISRF or ISFL predicate, depending on the first character of the value
   * SPCD - tests the value against all three special code fields (SPCD, SPC2, SPC3)
   * TEMP - converts into a "range"
   * TMPF - converts into a "range"
   * TRNO - converts into a "range"
   *
   * @param inField
   * @param inValue
   * @param inItem
   */
  private static void populatePredicateForFilterItemSpecialCase(@NotNull String inField, @NotNull String inValue, ISavedFilterItem inItem) {
    List<SavedPredicate> innerPredicateList = new ArrayList<>();
    SavedPredicate innerPredicate1 = null;
    SavedPredicate innerPredicate2 = null;

    switch (inField) {
      // SPC2 and SPC3 share the SPCD handling, so all three fields are tested whichever one is
      // named.
      case "SPCD":
      case "SPC2":
      case "SPC3":
        // The regular value
        boolean valueContainsExclamationOrDash = inValue.indexOf('!') >= 0 || inValue.indexOf('-') >= 0;
        boolean valueContainsPairExcamationDash = inValue.contains("!-");
        if (valueContainsExclamationOrDash && !valueContainsPairExcamationDash) {
          // We need an ANDed set of values, where all 3 fields are tested against the same value
          List<ValueHolder> vhs = FilterFields.getValueHolderListForField(inField, inValue);
          if (!vhs.isEmpty()) {
            SavedPredicate innerPredicate = createPredicateForValueHolders(vhs);
            innerPredicateList.add(innerPredicate);
          }
          // The special code 2
          vhs = FilterFields.getValueHolderListForField("SPC2", inValue);
          if (!vhs.isEmpty()) {
            SavedPredicate innerPredicate = createPredicateForValueHolders(vhs);
            innerPredicateList.add(innerPredicate);
          }
          // The special code 3
          vhs = FilterFields.getValueHolderListForField("SPC3", inValue);
          if (!vhs.isEmpty()) {
            SavedPredicate innerPredicate = createPredicateForValueHolders(vhs);
            innerPredicateList.add(innerPredicate);
          }
          if (!innerPredicateList.isEmpty()) {
            ValueObject vao = createVaoEntry(0L, null, PredicateVerbEnum.AND, null);
            SavedPredicate itemPredicate = new SavedPredicate(vao);
            itemPredicate.setPrdctChildPrdctList(innerPredicateList);
            inItem.setPredicate(itemPredicate);
          }
        } else {
          // We need an OR-ed set of values, where each of 3 fields gets tested for an inValue value
          List<ValueHolder> vhs = FilterFields.getValueHolderListForField(inField, inValue);
          if (!vhs.isEmpty()) {
            SavedPredicate innerPredicate = createPredicateForValueHolders(vhs);
            innerPredicateList.add(innerPredicate);
          }
          // The special code 2
          vhs = FilterFields.getValueHolderListForField("SPC2", inValue);
          if (!vhs.isEmpty()) {
            SavedPredicate innerPredicate = createPredicateForValueHolders(vhs);
            innerPredicateList.add(innerPredicate);
          }
          // The special code 3
          vhs = FilterFields.getValueHolderListForField("SPC3", inValue);
          if (!vhs.isEmpty()) {
            SavedPredicate innerPredicate = createPredicateForValueHolders(vhs);
            innerPredicateList.add(innerPredicate);
          }
          if (!innerPredicateList.isEmpty()) {
            ValueObject vao = createVaoEntry(0L, null, PredicateVerbEnum.OR, null);
            SavedPredicate itemPredicate = new SavedPredicate(vao);
            itemPredicate.setPrdctChildPrdctList(innerPredicateList);
            inItem.setPredicate(itemPredicate);
          }
        }
        break;
      case "CCON":
        // vh is declared here and reused by the TEMP, TMPF and TRNO cases, since all cases of a
        // switch share one scope. Each case assigns it before use.
        ValueHolder vh = null;
        // Only the first character decides the mapping, case-insensitively. R gives ISRF, F gives
        // ISFL with the default modifier, and E gives ISFL with the first-pass modifier.
        // An empty value has no first character, so it leaves the item without a predicate.
        String valueCode = StringUtils.left(inValue, 1); // first character
        if ("R".equalsIgnoreCase(valueCode)) {
          vh = FilterFields.getValueHolderForField("ISRF", "7");
        } else if ("F".equalsIgnoreCase(valueCode)) {
          vh = FilterFields.getValueHolderForField("ISFL", "7", FilterFields.PredicateModifier.pmDefault);
        } else if ("E".equalsIgnoreCase(valueCode)) {
          vh = FilterFields.getValueHolderForField("ISFL", "7", FilterFields.PredicateModifier.pmFirstPass);
        }
        // Any other leading character leaves the item without a predicate.
        if (vh != null) {
          SavedPredicate predicate = new SavedPredicate(vh);
          inItem.setPredicate(predicate);
        }
        // The metafield id is cleared in every case, because the predicate, when there is one,
        // tests ISRF or ISFL rather than a CCON field.
        inItem.setMetafieldId("");
        break;
      case "TEMP":
      case "TMPF":
        vh = FilterFields.getValueHolderForField(inField, inValue, FilterFields.PredicateModifier.pmFirstPass);
        if (vh != null) {
          innerPredicate1 = new SavedPredicate(vh);
          innerPredicateList.add(innerPredicate1);
        }
        vh = FilterFields.getValueHolderForField(inField, inValue, FilterFields.PredicateModifier.pmSecondPass);
        if (vh != null) {
          innerPredicate2 = new SavedPredicate(vh);
          innerPredicateList.add(innerPredicate2);
        }
        // The range predicate is set only when both the first and the second pass produced a value
        // holder. With only one, the item gets no predicate from this branch.
        if (innerPredicateList.size() == 2) {
          populateAndPredicate(inItem, innerPredicateList);
        }
        break;
      case "TRNO":
        vh = FilterFields.getValueHolderForField(inField, inValue, FilterFields.PredicateModifier.pmFirstPass);
        if (vh != null) {
          innerPredicate1 = new SavedPredicate(vh);
          innerPredicateList.add(innerPredicate1);
        }
        vh = FilterFields.getValueHolderForField(inField, inValue, FilterFields.PredicateModifier.pmSecondPass);
        if (vh != null) {
          innerPredicate2 = new SavedPredicate(vh);
          innerPredicateList.add(innerPredicate2);
        }
        if (innerPredicateList.size() == 2) {
          populateAndPredicate(inItem, innerPredicateList);
        }
        break;
    }
  }

  /**
   * Takes a string like "TEST,TEST3,[TEST,2]" and returns an array after splitting by the commas
   * that lie outside of brackets
   *
   * @param inSourceString
   * @return
   */
  public static String[] splitRegexString(@NotNull String inSourceString) {
    // Commas inside brackets are masked with '@' before splitting and restored after. For example,
    // "TEST,TEST3,[TEST,2]" becomes "TEST,TEST3,[TEST@2]", splits into three parts and yields
    // "TEST", "TEST3", "[TEST,2]". Any '@' already in the input also comes back as ','.
    char replacementChar = '@';
    int lastIndex = -1;
    List<Integer> commaIndices = new ArrayList<>();

    while(true) {
      // Look for the open bracket.  If not there, there are no more elements
      int openBracketIndex = inSourceString.indexOf('[', lastIndex + 1);
      if (openBracketIndex < 0) {
        break;
      }
      int closeBracketIndex = inSourceString.indexOf(']', openBracketIndex);
      // Only the first comma after each '[' is recorded, and only when it lies before the next
      // ']'. A bracket holding two commas is therefore still split at the second one.
      int commaIndex = inSourceString.indexOf(',', openBracketIndex);

      // After an unclosed '[' the scan stops, and any later commas split as ordinary separators.
      if (closeBracketIndex < 0) {
        // Unclosed bracket; stop scanning
        break;
      }
      if (commaIndex >= 0 && commaIndex < closeBracketIndex) {
        commaIndices.add(commaIndex);
      }

      lastIndex = closeBracketIndex;
    }

    StringBuilder sb = new StringBuilder(inSourceString);
    // Go through the indices.  For each bracketed set, replace the comma (all commas we gathered lie inside brackets)
    for (Integer index : commaIndices) {
      sb.setCharAt(index, replacementChar);
    }
    String stringWithReplacedCommas = sb.toString();

    // String.split drops trailing empty strings, so "A,B," gives two elements. Leading or inner
    // empty parts remain and are trimmed to "".
    String[] splitStrings = stringWithReplacedCommas.split(",");
    List<String> resultStrings = new ArrayList<>();
    for (String aStr: splitStrings) {
      resultStrings.add(StringUtils.replaceChars(aStr, replacementChar, ',').trim());
    }

    return resultStrings.toArray(new String[0]);
  }

  /**
   * Wraps the given inner predicates into a single AND predicate and sets it as the item's predicate.
   * Maximum one predicate per item.
   *
   * @param inItem                 -item that the new inner predicates will be added to.
   * @param inInnerValuePredicates
   */
  private static void populateAndPredicate(@NotNull ISavedFilterItem inItem, @NotNull List<SavedPredicate> inInnerValuePredicates) {
    // The children are attached without parent links; ensureParentRelationsAndOrder sets those.
    ValueObject vao = createVaoEntry(0L, null, PredicateVerbEnum.AND, null);
    SavedPredicate itemPredicate = new SavedPredicate(vao);
    itemPredicate.setPrdctChildPrdctList(inInnerValuePredicates);
    inItem.setPredicate(itemPredicate);
  }


  /**
   * Builds one predicate from the given value holders and sets it as the item's predicate.
   * Maximum one predicate per item.
   *
   * @param inItem
   */
  private static void populatePredicateForFilterItem(@NotNull ISavedFilterItem inItem, @NotNull List<ValueHolder> inVhs) {
    // An empty list leaves the item's predicate as it was.
    if (!inVhs.isEmpty()) {
      SavedPredicate itemPredicate = createPredicateForValueHolders(inVhs);
      inItem.setPredicate(itemPredicate);
    }
  }

  /**
   * Splits the value holders by their negated flag. With none negated the result is one OR. With
   * both kinds, for example A, B and not C, it is AND(OR(A, B), AND(not C)). With all negated it
   * is a plain AND. An empty list yields an OR with no children.
   */
  private static SavedPredicate createPredicateForValueHolders(@NotNull List<ValueHolder> inVhs) {
    List<ValueHolder> positiveValueHolders = new ArrayList<>();
    List<ValueHolder> negatedValueHolders = new ArrayList<>();

    // First we split the predicates into a set of positive predicates vs. negative predicates
    for (ValueHolder vh : inVhs) {
      if (Boolean.TRUE.equals(vh.getFieldValue(SimpleSavedQueryField.PRDCT_NEGATED))) {
        negatedValueHolders.add(vh);
      } else {
        positiveValueHolders.add(vh);
      }
    }
    if (negatedValueHolders.isEmpty()) {
      // We don't have any negated predicates, just convert the list into one giant OR predicate and be done
      return createPredicateForValueHolders(inVhs, PredicateVerbEnum.OR);
    } else {
      if (!positiveValueHolders.isEmpty()) {
        // We have a mix - both negated and non-negated predicates.  The positive ones are ORed, the negated ones
        // are ANDed, and both are put into an AND predicate.
        SavedPredicate positivePredicate = createPredicateForValueHolders(positiveValueHolders, PredicateVerbEnum.OR);
        SavedPredicate negatedPredicate = createPredicateForValueHolders(negatedValueHolders, PredicateVerbEnum.AND);
        // Now link them as children in an AND predicate
        ValueObject vao = createVaoEntry(0L, null, PredicateVerbEnum.AND, null);
        SavedPredicate itemPredicate = new SavedPredicate(vao);
        List<SavedPredicate> childPredicateList = Stream.of(positivePredicate, negatedPredicate).collect(Collectors.toList());
        itemPredicate.setPrdctChildPrdctList(childPredicateList);
        // Don't forget to set the parent predicate field for our two new predicates
        positivePredicate.setPrdctParentPredicate(itemPredicate);
        negatedPredicate.setPrdctParentPredicate(itemPredicate);

        return itemPredicate;
      } else {
        // All predicates are negated, so there's no need for an extra parent AND predicate; the negated
        // predicates are simply ANDed together.
        SavedPredicate negatedPredicate = createPredicateForValueHolders(negatedValueHolders, PredicateVerbEnum.AND);
        return negatedPredicate;
      }
    }
  }

  private static SavedPredicate createPredicateForValueHolders(@NotNull List<ValueHolder> inVhs, @NotNull PredicateVerbEnum inVerbEnum) {
    ValueObject vao = createVaoEntry(0L, null, inVerbEnum, null);
    SavedPredicate itemPredicate = new SavedPredicate(vao);
    List<SavedPredicate> childPredicateList = new ArrayList<>();
    itemPredicate.setPrdctChildPrdctList(childPredicateList);
    for (ValueHolder vhChild : inVhs) {
      SavedPredicate childPredicate = new SavedPredicate(vhChild);
      // Parent links are set here, but sibling order is numbered only by
      // ensureParentRelationsAndOrder.
      childPredicate.setPrdctParentPredicate(itemPredicate);
      itemPredicate.getPrdctChildPrdctList().add(childPredicate);
    }
    return itemPredicate;
  }

  /**
   * Walks the tree below the given predicate and gives every child its parent link and a
   * zero-based order among its siblings, replacing the 0 placeholder from createVaoEntry. Wrappers
   * built here without parent links on their children (populateAndPredicate, the SPCD AND/OR
   * wrapper) get those links only when the tree passes through this method via
   * createBasePredicate.
   */
  private static void ensureParentRelationsAndOrder(SavedPredicate inPredicate) {
    if (inPredicate == null) {
      return;
    }
    if (inPredicate.getPrdctChildPrdctList() == null || inPredicate.getPrdctChildPrdctList().isEmpty()) {
      return;
    }
    long i = 0;
    // Orders follow list order. For the base predicate that list is filled from a HashSet, so
    // sibling order is the set's unspecified iteration order.
    for (Object predicateObj : inPredicate.getPrdctChildPrdctList()) {
      SavedPredicate predicate = (SavedPredicate)predicateObj;
      predicate.setPrdctParentPredicate(inPredicate);
      predicate.setPrdctOrder(i++);
      ensureParentRelationsAndOrder(predicate);
    }
  }


  /**
   * Utility method - create a saved filter item for the supplied parameters (if the value is not null)
   * Don't create and add if the value is null
   * @param inFilter
   * @param inRegularItems      - set of regular items that the item will be added to
   * @param inField             - field name
   * @param inAfTextValue       - either a string or a number
   */
  private static void addRegularItemToSet(@NotNull ISavedFilter inFilter, @NotNull Set<ISavedFilterItem> inRegularItems, @NotNull String inField, @Nullable Object inAfTextValue) {
    // Null values produce no item; anything else is stored through toString().
    if (inAfTextValue != null) {
      inRegularItems.add(inFilter.createFilterItem(FilterItemXpsTypeEnum.REGULAR, inField, inAfTextValue.toString()));
    }
  }

  private static final Logger LOGGER = Logger.getLogger(SavedFilterUtils.class);
}

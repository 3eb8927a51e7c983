/*
 * Translates between packed filter bitmaps and per-field saved filter items. Two BitSets, care and
 * include, are the only instance state: the constructor fills them from four ints,
 * populateFilterItemList reads them to build one item per BITSET_ITEMS row, and getBitmapsMap ORs
 * the flags of given bitmap items into them and packs them back into four ints. Each item value
 * packs three flags (use care, care, include), which the static helpers encode and decode. Because
 * getBitmapsMap only ever sets bits, calls on one instance accumulate.
 */
package com.talbero.inventory.business.filters.filterutils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.filters.ISavedFilter;
import com.talbero.inventory.business.filters.ISavedFilterItem;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Contains bitsets internally.  Convert to the equivalent bitmap values to store in SavedFilterItems.
 */
public class FilterBitmap {
  /**
   * Starts with every care and include bit clear.
   */
  public FilterBitmap() {
    this(0, 0, 0, 0);
  }

  /**
   * Each int pair is packed big-endian into one long with the "2" argument in the high half, so
   * bits 0-31 of a BitSet come from inInclBooleans or inCareBooleans and bits 32-63 from the "2"
   * argument; e.g. inInclBooleans = 1 and inInclBooleans2 = 1 set include bits 0 and 32.
   */
  public FilterBitmap(int inCareBooleans, int inCareBooleans2, int inInclBooleans, int inInclBooleans2) {
    int[] includeArray = new int[2];
    includeArray[0] = inInclBooleans2;
    includeArray[1] = inInclBooleans;

    // The 16-byte buffer gives two longs, the second always zero; only the first carries data.
    ByteBuffer bb = ByteBuffer.allocate(16);
    bb.asIntBuffer().put(includeArray);
    _bsInclude = BitSet.valueOf(bb.asLongBuffer());

    int[] careArray = new int[2];
    careArray[0] = inCareBooleans2;
    careArray[1] = inCareBooleans;

    // Eight bytes give a single long for the care bits, in the same layout as the include bits.
    bb = ByteBuffer.allocate(8);
    bb.asIntBuffer().put(careArray);
    _bsCare = BitSet.valueOf(bb.asLongBuffer());
  }

  /**
   * Appends without clearing: one item per BITSET_ITEMS row in table order, each value encoded
   * from the current bits.
   */
  public void populateFilterItemList(@NotNull ISavedFilter inFilter, @NotNull List<ISavedFilterItem> inOutItemList) {
    for (BitSetItem bitsetItem : BITSET_ITEMS) {
      ISavedFilterItem item = createFilterItem(inFilter, bitsetItem);
      inOutItemList.add(item);
    }
  }

  /**
   * Get a two bitmap values to represent this filter.
   */
  public Map<String, Integer> getBitmapsMap(@NotNull Set<ISavedFilterItem> inItemSet) {
    // Items whose type is neither bitmap, or whose field has no table row, are skipped; the rest
    // are merged into the current bits, so the result also reflects the constructor's values and
    // earlier calls.
    for (ISavedFilterItem filterItem : inItemSet) {
      if (FilterItemXpsTypeEnum.BITMAP_1.equals(filterItem.getXpsType()) || FilterItemXpsTypeEnum.BITMAP_2.equals(filterItem.getXpsType())) {
        // The value is parsed as an integer holding three flags, 1 = use care, 2 = care, 4 =
        // include; e.g. "6" has care and include but no use care, so only the include bit is
        // touched below.
        boolean useCare = itemValueToUseCare(Integer.valueOf(filterItem.getValue()));
        boolean care = itemValueToCare(Integer.valueOf(filterItem.getValue()));
        boolean include = itemValueToInclude(Integer.valueOf(filterItem.getValue()));

        BitSetItem bitsetItem = BITSET_NAME_MAP.get(filterItem.getField());

        if (bitsetItem != null && filterItem.getField().equals(bitsetItem.getField())) {
          // The bit comes from the table row, not from the item's xps type.
          int bit = bitsetItem.getBit();
          // Care is merged only for values flagged use care; the OR keeps a set bit, so a later
          // item with care cleared cannot unset it.
          if (useCare) {
            boolean hasCare = _bsCare.get(bit);
            _bsCare.set(bit, hasCare || care); // If bit already set, keep it.  Else just set to care.
          }

          // Include is merged for every matching item, whatever its use care flag.
          boolean hasInclude = _bsInclude.get(bit);
          _bsInclude.set(bitsetItem.getBit(), hasInclude || include);
        }
      }
    }

    // toLongArray drops trailing zero words, so it returns zero or one long here because no bit
    // above 63 can be set; the fixed 16 bytes keep both int reads valid and give zeros for an
    // empty set.
    ByteBuffer bb = ByteBuffer.allocate(16); // For implicit padding by long buffer

    bb.asLongBuffer().put(_bsCare.toLongArray());
    IntBuffer intBuffer = bb.asIntBuffer();

    // Reverse to keep bits in order
    int bitmapCare2 = intBuffer.get();
    int bitmapCare1 = intBuffer.get();

    bb = ByteBuffer.allocate(16); // For implicit padding by long buffer

    bb.asLongBuffer().put(_bsInclude.toLongArray());
    intBuffer = bb.asIntBuffer();

    // Reverse to keep bits in order
    int bitmapInclude2 = intBuffer.get();
    int bitmapInclude1 = intBuffer.get();

    // All four keys are always present, with 0 when no bit in that half is set.
    Map<String, Integer> resultMap = new HashMap<>();
    resultMap.put(CARE1, bitmapCare1);
    resultMap.put(CARE2, bitmapCare2);
    resultMap.put(INCL1, bitmapInclude1);
    resultMap.put(INCL2, bitmapInclude2);

    return resultMap;
  }

  /**
   * Without the use care flag an item counts as cared, and a cared item is included only if its
   * include flag is set; e.g. 4 gives true, 5 (use care but no care) false, 7 true, 3 false.
   */
  public static boolean isItemIncluded(int inItemValue) {
    boolean care = itemValueToUseCare(inItemValue) ? itemValueToCare(inItemValue) : true;

    return care ? itemValueToInclude(inItemValue) : false;
  }

  /**
   * Same care rule on its own: 0 and 4 count as cared, 1 and 5 do not, 3 does.
   */
  public static boolean isItemCared(int inItemValue) {
    return itemValueToUseCare(inItemValue) ? itemValueToCare(inItemValue) : true;
  }

  @Override
  public String toString() {
    return "FilterBitmap{" +
        "_bsInclude=" + _bsInclude +
        ", _bsCare=" + _bsCare +
        '}';
  }

  private ISavedFilterItem createFilterItem(@NotNull ISavedFilter inFilter, BitSetItem inBitSetItem) {
    // Use care comes from the table row, care and include from the current bits; e.g. ISPL with
    // its care bit set and include clear gives 1 + 2 = 3, and CONTAINER with include set gives 4,
    // since its row has no use care.
    boolean caresCondition = _bsCare.get(inBitSetItem.getBit());
    boolean fitsCondition = _bsInclude.get(inBitSetItem.getBit());
    Integer intValue = careIncludeToItemValue(inBitSetItem.isUseCare(), caresCondition, fitsCondition);

    return inFilter.createFilterItem(inBitSetItem.getXpsType(), inBitSetItem.getField(), intValue.toString());
  }

  private static boolean itemValueToUseCare(int inItemValue) {
    return (inItemValue & 1) != 0;
  }

  private static boolean itemValueToCare(int inItemValue) {
    return (inItemValue & 2) != 0;
  }

  private static boolean itemValueToInclude(int inItemValue) {
    return (inItemValue & 4) != 0;
  }

  /**
   * Inverse of the three itemValueTo decoders: each flag adds its own power of two, so results
   * range from 0 to 7.
   */
  private static int careIncludeToItemValue(boolean inUseCare, boolean inCare, boolean inInclude) {
    int result = 0;

    if (inUseCare) {
      result++;
    }

    if (inCare) {
      result += 2;
    }

    if (inInclude) {
      result += 4;
    }

    return result;
  }

  /**
   * One table row: the field name, the bit index used in both BitSets, the xps type given to
   * created items, and whether the value carries the use care flag.
   */
  private static class BitSetItem {

    BitSetItem(String inField, int inBit, FilterItemXpsTypeEnum inXpsType, boolean inUseCare) {
      _field = inField;
      _bit = inBit;
      _xpsType = inXpsType;
      _useCare = inUseCare;
    }

    String getField() {
      return _field;
    }

    int getBit() {
      return _bit;
    }

    FilterItemXpsTypeEnum getXpsType() {
      return _xpsType;
    }

    boolean isUseBitmap1() {
      return FilterItemXpsTypeEnum.BITMAP_1.equals(_xpsType);
    }

    boolean isUseCare() {
      return _useCare;
    }

    private final String _field;
    private final int _bit;
    private final FilterItemXpsTypeEnum _xpsType;
    private final boolean _useCare;
  }

  /**
   * Bit indices into both BitSets, grouped by byte and listed highest bit first; indices 0-31 end
   * up in CARE1/INCL1 and 32-63 in CARE2/INCL2.
   */
  static final int FILTER_BIT_PLANNED = 7;
  static final int FILTER_BIT_VERIFIED = 6;
  static final int FILTER_BIT_HAZARD = 5;
  static final int FILTER_BIT_STOW = 4;
  static final int FILTER_BIT_FULL = 3;
  static final int FILTER_BIT_REEFER = 2;
  static final int FILTER_BIT_RELEASE = 1;
  static final int FILTER_BIT_DIMENSION = 0;

  static final int FILTER_BIT_DAMAGE = 15;
  static final int FILTER_BIT_IS_CLONE = 14;
  static final int FILTER_BIT_HI_CUBE = 13;
  static final int FILTER_BIT_PROJECTIONS = 12;
  static final int FILTER_VISIT_OPEN_RECV = 11;
  static final int FILTER_BIT_EQUIP_ID = 10;
  static final int FILTER_BIT_BOOKING = 9;
  static final int FILTER_BIT_DEST = 8;

  static final int FILTER_BIT_BARE_CHASSIS = 23;
  static final int FILTER_BIT_TBD = 22;
  static final int FILTER_BIT_BUNDLES = 21;
  static final int FILTER_BIT_CONTAINERS = 20;
  static final int FILTER_BIT_ON_POWER = 19;
  static final int FILTER_BIT_IN_SLOT = 18;
  static final int FILTER_BIT_DELIVERED = 17;
  static final int FILTER_BIT_TWIN_LIFT_YARD = 16;

  static final int FILTER_BIT_TWIN_LIFT_VESSEL = 31;
  static final int FILTER_BIT_ASSIGNED_CHASSIS =30;
  static final int FILTER_BIT_IN_ALLOC_RANGE = 29;
  static final int FILTER_BIT_MISMATCHED_CHASSIS = 28;
  static final int FILTER_BIT_SINGLE_LIFT_TYPE = 27;
  static final int FILTER_BIT_TWIN_LIFT_TYPE = 26;
  static final int FILTER_BIT_TANDEM_LIFT_TYPE = 25;
  static final int FILTER_BIT_QUAD_LIFT_TYPE = 24;

  static final int FILTER_BIT_NON_VESSEL_LIFT_TYPE = 39;
  static final int FILTER_BIT_IN_TRANSFER_AREA = 38;
  static final int FILTER_BIT_VESSEL_DEPART = 37;
  static final int FILTER_BIT_RAIL_DEPART = 36;
  static final int FILTER_BIT_TRUCK_DEPART = 35;
  static final int FILTER_BIT_STORAGE_DEPART = 34;
  static final int FILTER_BIT_DEEP_SEA_DEPART = 33;
  static final int FILTER_BIT_BARGE_DEPART = 32;

  static final int FILTER_BIT_FEEDER_DEPART = 47;
  static final int FILTER_BIT_CONFLICT_2 = 46;
  static final int FILTER_BIT_VERIFIED_LOAD_LIST = 45;
  static final int FILTER_BIT_IN_POWERED_SLOT = 44;
  static final int FILTER_BIT_MOUNTED_CHASSIS = 43;
  static final int FILTER_BIT_CNTR_MOUNTED = 42;


  /**
   * Keys of the map returned by getBitmapsMap.
   */
  public static final String CARE1 = "CARE1";
  public static final String CARE2 = "CARE2";
  public static final String INCL1 = "INCL1";
  public static final String INCL2 = "INCL2";

  private static final Logger LOGGER = Logger.getLogger(FilterBitmap.class);

  /**
   * Set in the constructor and afterwards changed only by getBitmapsMap; createFilterItem only
   * reads them.
   */
  private BitSet _bsInclude;
  private BitSet _bsCare;

  /**
   * Every BITMAP_1 row uses a bit below 32 and every BITMAP_2 row a bit of 32 or more, so an
   * item's type matches the int pair its bit is packed into; row order is the order in which
   * populateFilterItemList emits items.
   */
  private static final List<BitSetItem> BITSET_ITEMS = ImmutableList.<BitSetItem>builder()
      .add(new BitSetItem("CONTAINER", FILTER_BIT_CONTAINERS, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("TBD", FILTER_BIT_TBD, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("BARE_CHASSIS", FILTER_BIT_BARE_CHASSIS, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("ASSIGNED_CHASSIS", FILTER_BIT_ASSIGNED_CHASSIS, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("MOUNTED_CHASSIS", FILTER_BIT_MOUNTED_CHASSIS, FilterItemXpsTypeEnum.BITMAP_2, false))

      .add(new BitSetItem("LIFT_SINGLE", FILTER_BIT_SINGLE_LIFT_TYPE, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("LIFT_TWIN", FILTER_BIT_TWIN_LIFT_TYPE, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("LIFT_TANDEM", FILTER_BIT_TANDEM_LIFT_TYPE, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("LIFT_QUAD", FILTER_BIT_QUAD_LIFT_TYPE, FilterItemXpsTypeEnum.BITMAP_1, false))
      .add(new BitSetItem("LIFT_NONVESSEL", FILTER_BIT_NON_VESSEL_LIFT_TYPE, FilterItemXpsTypeEnum.BITMAP_2, false))

      .add(new BitSetItem("VESSEL_DEPART", FILTER_BIT_VESSEL_DEPART, FilterItemXpsTypeEnum.BITMAP_2, false))
      .add(new BitSetItem("RAIL_DEPART", FILTER_BIT_RAIL_DEPART, FilterItemXpsTypeEnum.BITMAP_2, false))
      .add(new BitSetItem("TRUCK_DEPART", FILTER_BIT_TRUCK_DEPART, FilterItemXpsTypeEnum.BITMAP_2, false))
      .add(new BitSetItem("DEEPSEA_DEPART", FILTER_BIT_DEEP_SEA_DEPART, FilterItemXpsTypeEnum.BITMAP_2, false))
      .add(new BitSetItem("BARGE_DEPART", FILTER_BIT_BARGE_DEPART, FilterItemXpsTypeEnum.BITMAP_2, false))
      .add(new BitSetItem("FEEDER_DEPART", FILTER_BIT_FEEDER_DEPART, FilterItemXpsTypeEnum.BITMAP_2, false))
      .add(new BitSetItem("STORAGE_DEPART", FILTER_BIT_STORAGE_DEPART, FilterItemXpsTypeEnum.BITMAP_2, false))

      .add(new BitSetItem("ISPL", FILTER_BIT_PLANNED, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISVR", FILTER_BIT_VERIFIED, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISNS", FILTER_BIT_STOW, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISFL", FILTER_BIT_FULL, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISRF", FILTER_BIT_REEFER, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("RPWR", FILTER_BIT_ON_POWER, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISRL", FILTER_BIT_RELEASE, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISOG", FILTER_BIT_DIMENSION, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISDM", FILTER_BIT_DAMAGE, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("VORC", FILTER_VISIT_OPEN_RECV, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISHC", FILTER_BIT_HI_CUBE, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISHZ", FILTER_BIT_HAZARD, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISPR", FILTER_BIT_PROJECTIONS, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISBD", FILTER_BIT_BUNDLES, FilterItemXpsTypeEnum.BITMAP_1, true))

      .add(new BitSetItem("CDLV", FILTER_BIT_DELIVERED, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("TLYD", FILTER_BIT_TWIN_LIFT_YARD, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("TLVS", FILTER_BIT_TWIN_LIFT_VESSEL, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("INAR", FILTER_BIT_IN_ALLOC_RANGE, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISMN", FILTER_BIT_CNTR_MOUNTED, FilterItemXpsTypeEnum.BITMAP_2, true))
      .add(new BitSetItem("HZYC", FILTER_BIT_CONFLICT_2, FilterItemXpsTypeEnum.BITMAP_2, true))
      .add(new BitSetItem("INPS", FILTER_BIT_IN_POWERED_SLOT, FilterItemXpsTypeEnum.BITMAP_2, true))
      .add(new BitSetItem("INTA", FILTER_BIT_IN_TRANSFER_AREA, FilterItemXpsTypeEnum.BITMAP_2, true))
      .add(new BitSetItem("VFYL", FILTER_BIT_VERIFIED_LOAD_LIST, FilterItemXpsTypeEnum.BITMAP_2, true))

      .add(new BitSetItem("EQUIP_ID", FILTER_BIT_EQUIP_ID, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("BOOKING", FILTER_BIT_BOOKING, FilterItemXpsTypeEnum.BITMAP_1, true))
      .add(new BitSetItem("ISIS", FILTER_BIT_IN_SLOT, FilterItemXpsTypeEnum.BITMAP_1, true))
      .build();

  /**
   * Guava's uniqueIndex throws on a duplicate key, so a new row that repeats a field name makes
   * class initialisation fail.
   */
  private static final Map<String, BitSetItem> BITSET_NAME_MAP = Maps.uniqueIndex(BITSET_ITEMS, BitSetItem::getField);
}

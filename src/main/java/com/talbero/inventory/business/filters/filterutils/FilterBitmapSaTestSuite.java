/*
 * Tests the conversion between saved filter items and four packed int bitmaps, along with the bit
 * numbering those ints rely on. testIsBitOn checks how java.util.BitSet numbers bits when ints are
 * written through a ByteBuffer. testItemsToBitmaps encodes a set of items with
 * FilterBitmap.getBitmapsMap. testBitmapsToItems feeds the same four resulting ints back into
 * FilterBitmap and checks each decoded item. testBitConversion checks the nested helper, which
 * numbers bits from 1 starting at the most significant bit of each byte, against a table of
 * expected positions in the packed int.
 */
package com.talbero.inventory.business.filters.filterutils;

import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Under JUnit 3 each public test method runs on its own instance, so the tests share no instance
 * state, only the static LOGGER.
 */
public class FilterBitmapSaTestSuite extends TestCase {

  /**
   * TestCase keeps this name and uses it to find, by reflection, the test method this instance
   * runs.
   */
  public FilterBitmapSaTestSuite(@NotNull String inTestName) {
    super(inTestName);
  }

  /**
   * Runs before every test method, so LOGGER.debug calls are never filtered out by level in any
   * test.
   */
  protected void setUp() throws Exception {
    super.setUp();
    LOGGER.setLevel(Level.DEBUG);
  }

  /**
   * Checks which BitSet indexes are set when two ints are written big-endian into a buffer and
   * read back as longs.
   */
  public void testIsBitOn() {
    // ByteBuffer is big-endian by default, so the two ints fill bytes 0 to 7 and the long view
    // reads them as one long, 0x00001400A01D88DE, with the second long left zero. BitSet counts
    // from the lowest bit of the first long, so indexes 0 to 31 come from the second int and 32 to
    // 63 from the first.
    int[] xpsValues = { 0x00001400, 0xA01D88DE };
    ByteBuffer bb = ByteBuffer.allocate(16);
    bb.asIntBuffer().put(xpsValues);
    BitSet bitSet = BitSet.valueOf(bb.asLongBuffer());

    // The low byte 0xDE is binary 11011110, which sets bits 1 to 4, 6 and 7 and leaves 0 and 5
    // clear. The next byte, 0x88, sets bits 11 and 15 but not 13.
    assertTrue(bitSet.get(3));
    assertTrue(bitSet.get(15));
    assertTrue(bitSet.get(2));

    assertFalse(bitSet.get(5));
    assertFalse(bitSet.get(0));
    assertFalse(bitSet.get(13));

    // Only the first 8 of the 16 bytes are ever written, and the second long stays zero
    // throughout.
    xpsValues = new int[]{0x00001400, 0x0002902C};
    // Each asIntBuffer call makes a new view starting at position 0, so this put overwrites the
    // first 8 bytes instead of appending after them.
    bb.asIntBuffer().put(xpsValues);
    bitSet = BitSet.valueOf(bb.asLongBuffer());
    // The low byte 0x2C is binary 00101100, setting bits 2, 3 and 5. The next byte, 0x90, sets
    // bits 12 and 15, so bit 5 is now on while 0 and 13 stay off.
    assertTrue(bitSet.get(3));
    assertTrue(bitSet.get(15));
    assertTrue(bitSet.get(2));
    assertTrue(bitSet.get(5));

    assertFalse(bitSet.get(0));
    assertFalse(bitSet.get(13));
  }

  /**
   * Encodes a fixed set of items into the four named ints and compares each with its expected
   * value.
   */
  public void testItemsToBitmaps() {
    // HashSet has no defined iteration order, so the expected ints below hold only while
    // getBitmapsMap gives the same result whatever order it reads the items in.
    Set<ISavedFilterItem> listItems = new HashSet<>();
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISIS", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "DEST", "1", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "BOOKING", "1", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "EQUIP_ID", "3", null));

    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "VFYL", "1", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "INTA", "1", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "INPS", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "HZYC", "1", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "ISMN", "5", null));

    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "INAR", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "TLVS", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "TLYD", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "CDLV", "3", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISBD", "1", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISPR", "3", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISHZ", "7", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISHC", "1", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "VORC", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISDM", "3", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISOG", "7", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISRL", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "RPWR", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISRF", "3", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISFL", "3", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISNS", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISVR", "5", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ISPL", "5", null));

    // The items with value "0" are expected back, with type and value unchanged, when
    // testBitmapsToItems decodes the same ints.
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "STORAGE_DEPART", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "FEEDER_DEPART", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "BARGE_DEPART", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "DEEPSEA_DEPART", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "RAIL_DEPART", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "TRUCK_DEPART", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "VESSEL_DEPART", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "LIFT_NONVESSEL", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "LIFT_QUAD", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "LIFT_TANDEM", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "LIFT_TWIN", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "LIFT_SINGLE", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_2, "MOUNTED_CHASSIS", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "ASSIGNED_CHASSIS", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "BARE_CHASSIS", "0", null));
    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "TBD", "0", null));

    listItems.add(new AllocationFilterItem(FilterItemXpsTypeEnum.BITMAP_1, "CONTAINER", "4", null));

    FilterBitmap bitsetUtils = new FilterBitmap();
    // The map is keyed by the names read below; a missing key makes intValue() throw, so the test
    // errors instead of failing an assertion.
    Map<String, Integer> bitmaps = bitsetUtils.getBitmapsMap(listItems);
    // The four expected values are the ones passed to the FilterBitmap constructor in
    // testBitmapsToItems, in the same order, so the two tests together check that encoding and
    // decoding agree. INCL1 is negative because its bit 31 is set.
    assertEquals(169005, bitmaps.get("CARE1").intValue());
    assertEquals(0, bitmaps.get("CARE2").intValue());
    assertEquals(-1608709901, bitmaps.get("INCL1").intValue());
    assertEquals(5120, bitmaps.get("INCL2").intValue());
  }

  /**
   * Decodes the four ints produced by testItemsToBitmaps and checks the type and value of the
   * items that come back.
   */
  public void testBitmapsToItems() {
    FilterBitmap bitsetUtils = new FilterBitmap(169005, 0, -1608709901, 5120);
    List<ISavedFilterItem> filterItemList = new ArrayList<>();
    AllocationFilter filter = new AllocationFilter();
    // Appends the decoded items to filterItemList, which must start empty for the lookups below to
    // see only these items.
    bitsetUtils.populateFilterItemList(filter, filterItemList);

    Map<String, ISavedFilterItem> mapItems = new HashMap<>();
    // Items are keyed by field name, so a repeated field keeps only the last item. A field that
    // was not decoded yields null, and the getXpsType call after that lookup throws.
    for (ISavedFilterItem filterItem : filterItemList) {
      mapItems.put(filterItem.getField(), filterItem);
    }
    ISavedFilterItem item = mapItems.get("ISIS");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("BOOKING");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("1", item.getValue());

    item = mapItems.get("EQUIP_ID");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("3", item.getValue());

    item = mapItems.get("VFYL");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("1", item.getValue());

    item = mapItems.get("INTA");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("1", item.getValue());

    item = mapItems.get("INPS");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("HZYC");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("1", item.getValue());

    item = mapItems.get("ISMN");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("INAR");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("TLVS");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("TLYD");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("CDLV");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("3", item.getValue());

    item = mapItems.get("ISBD");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("1", item.getValue());

    item = mapItems.get("ISPR");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("3", item.getValue());

    item = mapItems.get("ISHZ");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("7", item.getValue());

    item = mapItems.get("ISHC");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("1", item.getValue());

    item = mapItems.get("VORC");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("ISDM");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("3", item.getValue());

    item = mapItems.get("ISOG");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("7", item.getValue());

    item = mapItems.get("ISRL");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("RPWR");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("ISRF");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("3", item.getValue());

    item = mapItems.get("ISFL");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("3", item.getValue());

    item = mapItems.get("ISNS");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("ISVR");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("ISPL");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("5", item.getValue());

    item = mapItems.get("STORAGE_DEPART");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("FEEDER_DEPART");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("BARGE_DEPART");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("DEEPSEA_DEPART");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("RAIL_DEPART");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("TRUCK_DEPART");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("VESSEL_DEPART");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("LIFT_NONVESSEL");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("LIFT_QUAD");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("LIFT_TANDEM");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("LIFT_TWIN");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("LIFT_SINGLE");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("MOUNTED_CHASSIS");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_2, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("ASSIGNED_CHASSIS");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("BARE_CHASSIS");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("TBD");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("0", item.getValue());

    item = mapItems.get("CONTAINER");
    assertEquals(FilterItemXpsTypeEnum.BITMAP_1, item.getXpsType());
    assertEquals("4", item.getValue());
  }

  /**
   * Holds a bitmap as four Integer elements with one byte each, sets bits in it by 1-based number,
   * and packs it into an int; only testBitConversion uses it.
   */
  private static class XpsBitmapConversion {
    /**
     * Sets or clears a bit of the 4-byte bitmap; bit numbers start at 1 and run from the
     * most significant bit of each byte.
     */
    static void setBitOn(@NotNull Integer[] inOutBitmapArray, int inBitNumber, boolean inValue) {
      int byteArraySize = 4; //Bitmap has 4 bytes
      // Bit 10, for example, gives byte index 1 and position 2 in that byte, so the mask is 1 << 6
      // = 0x40. Bit 1 gives mask 0x80 in element 0, and bit 8 gives mask 0x01.
      int byteIndexForBitNumber = (inBitNumber - 1)/8;
      int bitNumberInByte = 1 + (inBitNumber - 1) % 8;
      int bitMaskInByte = 1 << (8 - bitNumberInByte);

      /*The array is 4 element long as the bitmap is already 4 bytes long*/
      if (inOutBitmapArray.length > byteIndexForBitNumber) {
        if (inValue) {
          // OR sets only the masked bit. The Integer element is unboxed here, so a null element
          // throws.
          inOutBitmapArray[byteIndexForBitNumber] = inOutBitmapArray[byteIndexForBitNumber] | bitMaskInByte;
        }
        else {
          // AND with the complement clears just this bit and keeps the element's other bits.
          inOutBitmapArray[byteIndexForBitNumber] = inOutBitmapArray[byteIndexForBitNumber] & (~bitMaskInByte); //making the bit 0
        }
      }
      else {
        LOGGER.error("Value of byteIndexForBitNumber :" + byteIndexForBitNumber + " exceeds array length " + inOutBitmapArray.length);
      }
    }

    /**
     * Packs the byte array into an int, the first element being the lowest byte.
     */
    static int arrayToRawBitmap(@NotNull Integer[] inOutBitmapArray) {
      // Element i is shifted to bits 8i to 8i+7. While every element stays within 0 to 255 these
      // ranges never overlap, so adding them gives the same result as OR. For example, {0x80, 0,
      // 0, 0} packs to 128 and {0, 0, 0, 0x80} packs to 0x80 << 24, which is Integer.MIN_VALUE.
      int result = 0;
      for (int i = 0; i < inOutBitmapArray.length; i++) {
        int arrVal = inOutBitmapArray[i];
        arrVal = arrVal << (i * 8);
        result += arrVal;
      }
      return result;
    }
  }

  /**
   * Sets each of the 32 bit numbers alone in turn and checks that the packed int has exactly the
   * expected single bit.
   */
  public void testBitConversion() {
    // Maps each bit number to its expected 1-based position in the packed int, reversed within
    // each byte because setBitOn counts from the top of a byte while the packed int counts from
    // the bottom. So 1 maps to 8 (value 128), 9 to 16 (1 << 15), 25 to 32 (1 << 31, negative) and
    // 32 to 25 (1 << 24).
    Map<Integer, Integer> conversionMap = new HashMap<>();
    conversionMap.put(1, 8);
    conversionMap.put(2, 7);
    conversionMap.put(3, 6);
    conversionMap.put(4, 5);
    conversionMap.put(5, 4);
    conversionMap.put(6, 3);
    conversionMap.put(7, 2);
    conversionMap.put(8, 1);
    conversionMap.put(9, 16);
    conversionMap.put(10, 15);
    conversionMap.put(11, 14);
    conversionMap.put(12, 13);
    conversionMap.put(13, 12);
    conversionMap.put(14, 11);
    conversionMap.put(15, 10);
    conversionMap.put(16, 9);
    conversionMap.put(17,24);
    conversionMap.put(18,23);
    conversionMap.put(19,22);
    conversionMap.put(20,21);
    conversionMap.put(21,20);
    conversionMap.put(22,19);
    conversionMap.put(23,18);
    conversionMap.put(24,17);
    conversionMap.put(25,32);
    conversionMap.put(26,31);
    conversionMap.put(27,30);
    conversionMap.put(28,29);
    conversionMap.put(29,28);
    conversionMap.put(30,27);
    conversionMap.put(31,26);
    conversionMap.put(32,25);

    LOGGER.setLevel(Level.DEBUG);
    // All elements start at zero, and the assertion below confirms that an empty bitmap packs to
    // 0.
    Integer[] byteArray = new Integer[]{ 0, 0, 0, 0 };
    Integer bitmap = XpsBitmapConversion.arrayToRawBitmap(byteArray);
    assertEquals(Integer.valueOf(0), bitmap);
    LOGGER.debug("0 " + bitmap);
    for (int i = 1; i <= 32; i++) {
      // Clearing the previous bit leaves exactly one bit set at each step; without it, bits would
      // pile up and the comparison with a single power of two would fail from i = 2. The step is
      // skipped for i = 1 because 0 is not a bit number here.
      if (i > 1) {
        XpsBitmapConversion.setBitOn(byteArray, i - 1, false);
      }
      XpsBitmapConversion.setBitOn(byteArray, i, true);
      bitmap = XpsBitmapConversion.arrayToRawBitmap(byteArray);
      // Turns the 1-based position into a shift. For i = 17 the table gives 24, so the shift is
      // 23: setBitOn puts 0x80 in element 2, and packing gives 0x80 << 16, which equals 1 << 23.
      int bitShift = conversionMap.get(i) - 1;
      assertEquals(Integer.valueOf(bitmap), Integer.valueOf(1 << bitShift));
      LOGGER.debug(i + " " + bitmap);
    }
  }

  /**
   * log4j returns the same logger for the same class name, so the level set in setUp and in
   * testBitConversion applies to every test in this JVM.
   */
  private static final Logger LOGGER = Logger.getLogger(FilterBitmapSaTestSuite.class);
}

package com.talbero.inventory.web;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The mobile yard inventory (InventoryMobileYardInventory) driven by its entry points as the host's mobile framework
 * drives it, its buttons and forms reaching their actions through the workflow bean invYardInventoryWorkFlow: a yard
 * unit found by container id and by stack, updated from the unit page; a stack paged through its tiers, to the stacks
 * beside it and in the next row and back, with men working set and removed there (an unknown bin refused, by XPS too),
 * and the unit typed over bumped to its row; container ids that find no yard unit.
 */
public class MobileYardInventoryTest {

  private static final String SEND = FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId();
  private final InventoryMobileYardInventory _program = new InventoryMobileYardInventory();
  private MobilePageDriver _page;

  @Before
  public void start() throws Exception {
    _page = new MobilePageDriver();
    assertNull(_program.initAction(_page._rc, "one", _page._data));
  }

  @After
  public void stop() {
    _page.stop();
  }

  @Test
  public void findsAYardUnitByContainerIdAndByStackAndUpdatesIt() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[2];
    _page.run(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("MYVU2210011", UfvTransitStateEnum.S40_YARD, null, null, "MYV22S1.1");
      ufvs[1] = InventoryTestUtils.makeUfv("MYVU2210027", UfvTransitStateEnum.S40_YARD, null, null, "MYV22S1.2");
      AbstractBin block = save(new AbstractBlock(), "MYV22B", save(new AbstractBin(), "MYV22", null, null), "ABM_BLOCK_GROUNDED");
      AbstractSection row = new AbstractSection();
      row.setAsnRowIndex(1L);
      save(row, "MYV22R", block, "ABM_SECTION");
      AbstractStack stack = new AbstractStack();
      stack.setAstColIndex(1L);
      stack.setAbnZIndexMin(1L);
      stack.setAbnZIndexMax(4L);
      save(stack, "MYV22S1", row, "ABM_STACK");
    });

    click("one", "YINVOpSelection", "yinvQueryButton");
    _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "MYVU2210027");
    assertNull(click("one", "YINVContainerPrompt", SEND));
    assertEquals("MYVU2210027", _page.value("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_I_D));

    click("two", "YINVUnit", "yinvHomeButton");
    click("one", "YINVOpSelection", "yinvGroundedButton");
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "MYV22S1");
    assertNull(click("one", "YINVGroundedPosition", SEND));
    assertEquals("MYV22S1", _page.value("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME));
    Object tier1 = _page.value("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
    assertEquals(new HashSet<Object>(Arrays.asList("MYVU2210011", "MYVU2210027")),
        new HashSet<Object>(Arrays.asList(tier1, _page.value("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2))));

    String row = "MYVU2210027".equals(tier1) ? "1" : "2";
    assertFalse(click("two", "YINVGroundedPos", "yinvQueryButton" + row).hasError());
    assertEquals("MYVU2210027", _page.value("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_I_D));
    _page.set("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES, "counted by mobile 22");
    _page.set("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, null);
    assertFalse(_program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data).hasError());
    assertEquals("counted by mobile 22", ufvs[1].getUfvUnit().getUnitRemark());
    assertNull(ufvs[0].getUfvUnit().getUnitRemark());
  }

  @Test
  public void pagesTheTiersOfAStackAndTheStacksBesideItAndBumpsTheUnitTypedOver() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[1];
    _page.run(() -> {
      AbstractBin block = save(new AbstractBlock(), "YIG", save(new AbstractBin(), "YIGM", null, null), "ABM_BLOCK_GROUNDED");
      for (long r = 1; r <= 2; r++) {
        AbstractSection row = new AbstractSection();
        row.setAsnRowIndex(r);
        save(row, "YIG" + r, block, "ABM_SECTION");
        for (long c = 1; c <= 2; c++) {
          AbstractStack stack = new AbstractStack();
          stack.setAstColIndex(c);
          stack.setAbnZIndexMin(1L);
          stack.setAbnZIndexMax(6L);
          save(stack, "YIG" + r + "." + c, row, "ABM_STACK");
        }
      }
      ufvs[0] = InventoryTestUtils.makeUfv("YIGU1000011", UfvTransitStateEnum.S40_YARD, null, null, "YIG1.1.1");
      InventoryTestUtils.makeUfv("YIGU1000022", UfvTransitStateEnum.S40_YARD, null, null, "YIG1.2.6");
    });
    click("one", "YINVOpSelection", "yinvGroundedButton");
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "YIG1.9");
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING, Boolean.TRUE);
    assertTrue(click("one", "YINVGroundedPosition", SEND).containsMessage(InventoryPropertyKeys.MEN_WORKING_UPDATE_FAILEDT));
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING, Boolean.FALSE);
    assertTrue(click("one", "YINVGroundedPosition", SEND).containsMessage(ArgoPropertyKeys.INVALID_YARD_BIN));
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, "YIG1.1");
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING, Boolean.TRUE);
    assertNull(click("one", "YINVGroundedPosition", SEND));
    assertPage("YIG1.1", 6, null);
    assertFalse(click("two", "YINVGroundedPos", "yinvRemoveMenWorkingStatusButton").hasError());
    assertNotNull(_page.value("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_MEN_WORKING_LABEL));
    page("yinvNextButton", "YIG1.1", 1, "YIGU1000011");
    page("yinvNextButton", "YIG1.2", 6, "YIGU1000022");
    page("yinvPrevButton", "YIG1.1", 1, "YIGU1000011");
    page("yinvNextRowButton", "YIG2.1", 6, null);
    page("yinvPrevRowButton", "YIG1.1", 1, "YIGU1000011");

    _page._data.get("YINVGroundedPos").setFieldChange(MetafieldIdFactory.valueOf("yinvCtrNbr1"), "YIGU1000011", "YIGU1000022");
    assertFalse(_program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data).hasError());
    assertEquals("YIG1", ufvs[0].getUfvLastKnownPosition().getPosSlot());
  }

  /** The button pages to the stack; its tier shows with the container there (none: the tier empty). */
  private void page(String inButton, String inStack, int inTier, String inCtr) {
    assertFalse(click("two", "YINVGroundedPos", inButton).hasError());
    assertPage(inStack, inTier, inCtr);
  }

  private void assertPage(String inStack, int inTier, String inCtr) {
    assertEquals(inStack, _page.value("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME));
    assertEquals(String.valueOf(inTier), _page.value("YINVGroundedPos", MetafieldIdFactory.valueOf("yinvTierNbr" + inTier)));
    assertEquals(inCtr, _page.value("YINVGroundedPos", MetafieldIdFactory.valueOf("yinvCtrNbr" + inTier)));
  }

  @Test
  public void aShortContainerIdAndOneNotInTheYardFindNoUnit() {
    click("one", "YINVOpSelection", "yinvQueryButton");
    _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "MYV");
    assertTrue(click("one", "YINVContainerPrompt", SEND).containsMessage(InventoryPropertyKeys.YARD_INV_INVALID_UNIT_NBR));
    _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "MYVU2219999");
    assertTrue(click("one", "YINVContainerPrompt", SEND).containsMessage(InventoryPropertyKeys.UNIT_NOT_IN_YARD));
  }

  private MessageCollector click(String inPage, String inForm, String inButton) {
    return _program.executeAction(_page._rc, inPage, Collections.singletonList(inForm), _page._data, inButton);
  }

  /** Saves the bin with the name, under the parent, of the kind (found or made). */
  private static AbstractBin save(AbstractBin inBin, String inName, AbstractBin inParent, String inBinType) {
    BinType type = inBinType == null ? null : BinType.findBinType(inBinType);
    if (inBinType != null && type == null) {
      type = new BinType();
      type.setBtpId(inBinType);
      HibernateApi.getInstance().save(type);
    }
    inBin.setAbnName(inName);
    inBin.setAbnParentBin(inParent);
    inBin.setAbnBinType(type);
    HibernateApi.getInstance().save(inBin);
    return inBin;
  }
}

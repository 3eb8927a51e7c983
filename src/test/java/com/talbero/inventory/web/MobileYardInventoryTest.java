package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.controller.UnitStorageTabsTest;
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
 * and the unit typed over bumped to its row; container ids that find no yard unit; a unit typed into an empty tier of a
 * stack's page; a bundle edited from the page of its master; the payloads of a bundle that SNX placed (at a bin of the
 * yard; one it has not refused) taken out of it from that page, and so bumped to their block; the unit page's age, its dwell
 * days as the setting counts them; the unit page of a container on a chassis, and that chassis typed over or emptied there.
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
      saveStack("MYV22");
    });

    click("one", "YINVOpSelection", "yinvQueryButton");
    _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "MYVU2210027");
    assertNull(click("one", "YINVContainerPrompt", SEND));
    assertEquals("MYVU2210027", _page.value("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_I_D));

    click("two", "YINVUnit", "yinvHomeButton");
    openStack("MYV22S1");
    assertPage("MYV22S1", 1, "MYVU2210011");
    assertPage("MYV22S1", 2, "MYVU2210027");
    assertFalse(click("two", "YINVGroundedPos", "yinvQueryButton2").hasError());
    assertEquals("MYVU2210027", _page.value("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_I_D));
    _page.set("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES, "counted by mobile 22");
    _page.set("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, null);
    assertFalse(_program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data).hasError());
    assertEquals("counted by mobile 22", ufvs[1].getUfvUnit().getUnitRemark());
    assertNull(ufvs[0].getUfvUnit().getUnitRemark());
  }

  /** The unit page's age is the visit's dwell days as the user's DWELL_DAYS_CALC counts them: a unit arrived now is 1 day old with it on. */
  @Test
  public void theUnitPageShowsTheDwellDaysOfTheSetting() throws Exception {
    _page.run(() -> InventoryTestUtils.makeUfv("MYVU2260011", UfvTransitStateEnum.S40_YARD, null, null, "MYV26S1.1"));
    UnitStorageTabsTest.dwellDaysCalc(_page._user, Boolean.TRUE);
    try {
      click("one", "YINVOpSelection", "yinvQueryButton");
      _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "MYVU2260011");
      assertNull(click("one", "YINVContainerPrompt", SEND));
      assertEquals("1", _page.value("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_AGE));
    } finally {
      UnitStorageTabsTest.dwellDaysCalc(_page._user, null);
    }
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

  /** Back from a grounded stack's page leaves the position of its first tier shown on the position prompt. */
  @Test
  public void backFromTheGroundedStackPageKeepsItsPositionOnThePrompt() throws Exception {
    _page.run(() -> saveStack("MYV27"));
    openStack("MYV27S1");
    assertNull(click("two", "YINVGroundedPos", FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId()));
    assertEquals("MYV27S1.4", _page.value("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS));
  }

  /** Reversed, Prev on the last page of a stack of twelve tiers shows the one page of five before it, not all the tiers below. */
  @Test
  public void reversedPrevShowsOnePageOfTheTiersBelow() throws Exception {
    _page.run(() -> saveStack("YIR", "ABM_BLOCK_GROUNDED", 12L));
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED, Boolean.TRUE);
    openStack("YIRS1.12");
    assertPage("YIRS1", 12, null);
    page("yinvPrevButton", "YIRS1", 7, null);
    assertNull(_page.value("YINVGroundedPos", MetafieldIdFactory.valueOf("yinvTierNbr6")));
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

  @Test
  public void aUnitTypedIntoAnEmptyTierOfTheStackIsMovedThereAndAnUnknownOneIsRefused() throws Exception {
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[3];
    _page.run(() -> {
      ufvs[0] = InventoryTestUtils.makeUfv("MYVU2240018", UfvTransitStateEnum.S40_YARD, null, null, "MYV24S1.1");
      ufvs[1] = InventoryTestUtils.makeUfv("MYVU2240023", UfvTransitStateEnum.S40_YARD, null, null, "MYV24S1.2");
      ufvs[2] = InventoryTestUtils.makeUfv("MYVU2240039", UfvTransitStateEnum.S40_YARD, null, null, "MYV24X9.1");
      saveStack("MYV24");
    });
    openStack("MYV24S1");
    MetafieldId tier3 = MetafieldIdFactory.valueOf("yinvCtrNbr3");
    assertNull(_page.value("YINVGroundedPos", tier3));
    _page.set("YINVGroundedPos", tier3, "MYVU2240039");
    assertFalse(commit().hasError());
    assertEquals("MYV24S1.3", ufvs[2].getUfvLastKnownPosition().getPosSlot());
    assertTrue(ufvs[2].getUfvVerifiedYardPosition());
    assertTrue(ufvs[0].getUfvVerifiedYardPosition());

    click("two", "YINVGroundedPos", "yinvHomeButton");
    openStack("MYV24S1");
    _page.set("YINVGroundedPos", MetafieldIdFactory.valueOf("yinvCtrNbr4"), "MYVU2249999");
    assertTrue(commit().containsMessage(InventoryPropertyKeys.UNIT_NOT_IN_YARD));
  }

  /** A wildcard typed into an empty tier, below a tier that holds a unit, is refused as naming no unit; the unit above is not queried for it. */
  @Test
  public void aWildcardInAnEmptyTierIsRefusedAfterATierWithAUnit() throws Exception {
    _page.run(() -> {
      InventoryTestUtils.makeUfv("MYVU2270016", UfvTransitStateEnum.S40_YARD, null, null, "MYV27S1.1");
      InventoryTestUtils.makeUfv("MYVU2270021", UfvTransitStateEnum.S40_YARD, null, null, "MYV27S1.2");
      saveStack("MYV27");
    });
    openStack("MYV27S1");
    _page.set("YINVGroundedPos", MetafieldIdFactory.valueOf("yinvCtrNbr3"), "?");
    assertTrue(commit().containsMessage(InventoryPropertyKeys.UNIT_NOT_SAVED_OR_NULL));
  }

  /** Digits typed as the second container of a wheeled row find their yard unit, which is moved to the row's slot. */
  @Test
  public void theDigitsOfASecondContainerOfAWheeledRowFindTheirUnit() throws Exception {
    final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
    _page.run(() -> {
      saveStack("MYW28", "ABM_BLOCK_WHEELED", 1L);
      InventoryTestUtils.makeUfv("MYWU2280014", UfvTransitStateEnum.S40_YARD, null, null, "MYW28S1.1");
      ufv[0] = InventoryTestUtils.makeUfv("MYWU2280020", UfvTransitStateEnum.S40_YARD, null, null, "MYW28X9.1");
    });
    click("one", "YINVOpSelection", "yinvWheeledButton");
    _page.set("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "MYW28S1");
    assertNull(click("one", "YINVWheeledPosition", SEND));
    _page.set("YINVWheeledPos", MetafieldIdFactory.valueOf("yinvCtrNbr1b"), "2280020");
    MessageCollector mc = commit();
    assertFalse(String.valueOf(mc), mc != null && mc.hasError());
    assertEquals("MYW28S1.1", ufv[0].getUfvLastKnownPosition().getPosSlot());
  }

  @Test
  public void aBundleEditedTwiceIsThenUnbundled() throws Exception {
    final Unit[] units = new Unit[3];
    _page.run(() -> {
      units[0] = InventoryTestUtils.makeUfv("MYVU2250013", UfvTransitStateEnum.S40_YARD, null, null, "MYV25S1.1").getUfvUnit();
      units[1] = InventoryTestUtils.makeUfv("MYVU2250029", UfvTransitStateEnum.S40_YARD, null, null, "MYV25X9.1").getUfvUnit();
      units[2] = InventoryTestUtils.makeUfv("MYVU2250034", UfvTransitStateEnum.S40_YARD, null, null, "MYV25X9.2").getUfvUnit();
      saveStack("MYV25");
    });
    editBundle("MYVU2250029", "");
    editBundle("MYVU2250029", "MYVU2250034");
    assertEquals(new HashSet<Object>(Arrays.asList(units[1], units[2])), new HashSet<Object>(units[0].getPayloadUnits()));

    openBundle();
    _program.clearAction(_page._rc, "two", Collections.singletonList("YINVBundles"), _page._data);
    editBundle("", "");
    assertTrue(units[0].getPayloadUnits().isEmpty());
    assertEquals(EqUnitRoleEnum.PRIMARY, units[1].getUnitEqRole());
    assertEquals(EqUnitRoleEnum.PRIMARY, units[2].getUnitEqRole());
  }

  @Test
  public void aPayloadThatSnxPlacedTakenOutOfItsBundleGoesToItsBlock() throws Exception {
    _page.run(() -> {
      AbstractSection row = new AbstractSection();
      row.setAsnRowIndex(1L);
      save(row, "SXB1", save(new AbstractBlock(), "SXB", save(new AbstractBin(), "SXBM", null, null), "ABM_BLOCK_GROUNDED"), "ABM_SECTION");
      for (long c = 1; c <= 2; c++) {
        AbstractStack stack = new AbstractStack();
        stack.setAstColIndex(c);
        stack.setAbnZIndexMin(1L);
        stack.setAbnZIndexMax(4L);
        save(stack, "SXB1." + c, row, "ABM_STACK");
      }
    });
    String scope = InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings());
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"MAT\"/>";
    for (String[] unit : new String[][]{{"SXBU3900014", "SXB1.1.1"}, {"SXBU3900023", "SXB1.2.1"}, {"SXBU3900039", "SXB1.2.2"}}) {
      snx += "<unit id=\"" + unit[0] + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"MAT\"><equipment eqid=\"" + unit[0]
          + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><position loc-type=\"YARD\" slot=\"" + unit[1] + "\"/></unit>";
    }
    assertTrue(InventoryLauncher.invoke(_page._user, scope, snx.replace("SXB1.2.2", "SXB1.9.1") + "</argo:snx>").contains("INVALID_YARD_SLOT"));
    assertTrue(InventoryLauncher.invoke(_page._user, scope, snx + "<unit-bundle><unit-identity id=\"SXBU3900014\"/><bundle><equipment id=\"SXBU3900023\"/>"
        + "<equipment id=\"SXBU3900039\"/></bundle></unit-bundle></argo:snx>").contains("status=\"0\""));
    openStack("SXB1.1");
    assertFalse(click("two", "YINVGroundedPos", "yinvBundleButton1").hasError());
    editBundle("", "");
    for (String payload : new String[]{"SXBU3900023", "SXBU3900039"}) {
      UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
          QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ufvUnit.unitId"), payload)));
      assertEquals("SXB", ufv.getUfvLastKnownPosition().getPosSlot());
    }
  }

  /** The unit page of each of two containers that SNX set on a chassis, opened by its digits or picked from the units of shorter ones, shows its chassis. */
  @Test
  public void theUnitPageOfAContainerOnAChassisShowsTheChassis() throws Exception {
    onChassis(278);
    openUnit("2780011");
    assertEquals("MCHC278001", _page.value("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S));
    _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "278001");
    assertTrue(click("one", "YINVContainerPrompt", SEND).hasError());
    assertEquals(2, _program.getQueryResult(_page._rc, "YINVContainerMatches", null, _page._data).size());
    assertNull(_program.selectedEntry(1, null, Collections.singletonList("YINVContainerMatches"), _page._data));
    assertEquals("MCHC278002", _page.value("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S));
  }

  /**
   * A chassis typed over on the unit page takes the container to it, one emptied takes the container off, the old chassis staying
   * active each time (the one unit of its id); an unknown chassis is refused and changes nothing.
   */
  @Test
  public void aChassisTypedOverOrEmptiedOnTheUnitPageLeavesTheOldOneActive() throws Exception {
    final Unit[] ctrs = onChassis(279);
    Unit[] old = {ctrs[0].getUnitCarriageUnit(), ctrs[1].getUnitCarriageUnit()};
    _page.run(() -> Chassis.findOrCreateChassis("MCHC279009", "CH40", DataSourceEnum.TESTING));
    assertNull(typeChassis("MCHU2790011", "MCHC279009"));
    assertNull(typeChassis("MCHU2790012", ""));
    assertTrue(typeChassis("MCHU2790011", "NOSUCH79").containsMessage(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS));
    assertEquals("MCHC279009", ctrs[0].getUnitCarriageUnit().getUnitId());
    assertNull(ctrs[1].getUnitCarriageUnit());
    for (Unit chs : old) {
      assertEquals(UnitVisitStateEnum.ACTIVE, chs.getUnitActiveUfv().getUfvVisitState());
      assertEquals(1, HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Unit")
          .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, chs.getUnitId()))).size());
    }
  }

  /**
   * A slot typed on the unit page of a container on a chassis puts the chassis there with it, its equipment state's last
   * position too, and records no move.
   */
  @Test
  public void aSlotTypedOnTheUnitPageTakesTheChassisAlong() throws Exception {
    final Unit[] ctrs = onChassis(280);
    openUnit("MCHU2800011");
    _page.set("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "MCH280S1.3");
    assertNull(commit());
    _page.run(() -> {
      for (Unit unit : new Unit[]{ctrs[0], ctrs[0].getUnitCarriageUnit()}) {
        LocPosition pos = unit.getUnitActiveUfv().getUfvLastKnownPosition();
        assertEquals(unit.getUnitId(), "MCH280S1.3", pos.getPosSlot());
        assertEquals(unit.getUnitId(), unit == ctrs[0] ? "1" : null, pos.getPosSlotOnCarriage());
        assertEquals(pos.getPosName(), unit.getUnitEquipmentState().getEqsLastPosName());
        assertNull(unit.getUnitActiveUfv().getUfvMoveCount());
      }
    });
  }

  /**
   * A container typed over the one on a chassis in the wheeled inventory, the chassis kept and no slot on the carriage
   * typed, takes the chassis; the container it replaces is taken off it.
   */
  @Test
  public void aContainerTypedOverTheOneOnAChassisTakesTheChassisWithNoSlotTyped() throws Exception {
    final Unit[] ctrs = onChassis(281);
    final Unit[] typed = new Unit[1];
    _page.run(() -> typed[0] = InventoryTestUtils.makeUfv("MCHU2810039", UfvTransitStateEnum.S40_YARD).getUfvUnit());
    BizRequest request = new BizRequest(_page._user);
    request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), new Object[]{"MCHU2810039"});
    request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), new Object[]{"MCHU2810011"});
    request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), new Object[]{"MCHC281001"});
    request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), new Object[]{"MCHC281001"});
    request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), new Object[]{"MCH281S1.1"});
    MessageCollector mc = CrudDelegate.executeBizRequest(request, "invUpdateWheeledInventory");
    assertFalse(mc.toString(), mc.hasError());
    _page.run(() -> {
      assertEquals("MCHC281001", typed[0].getUnitCarriageUnit().getUnitId());
      assertNull(ctrs[0].getUnitCarriageUnit());
    });
  }

  /** Two containers, MCHU N001 1 and 2, that SNX sets on a chassis each (at its slot 1), MCHC N00 1 and 2, in the stack MCH N S1. */
  private Unit[] onChassis(int inNbr) throws Exception {
    _page.run(() -> saveStack("MCH" + inNbr));
    String snx = "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><line-operator id=\"MAT\"/>";
    for (int i = 1; i <= 2; i++) {
      snx += "<unit id=\"MCHU" + inNbr + "001" + i + "\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"MAT\"><equipment eqid=\"MCHU"
          + inNbr + "001" + i + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><equipment eqid=\"MCHC" + inNbr + "00" + i
          + "\" type=\"CH40\" class=\"CHS\" role=\"CARRIAGE\"/><position loc-type=\"YARD\" slot=\"MCH" + inNbr + "S1." + i
          + "\" slot-on-carriage=\"1\"/></unit>";
    }
    assertTrue(InventoryLauncher.invoke(_page._user, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), snx + "</argo:snx>").contains("OK"));
    Unit[] ctrs = new Unit[2];
    _page.run(() -> {
      for (int i = 0; i < ctrs.length; i++) {
        ctrs[i] = ((UnitFinder) Roastery.getBean("unitFinder")).findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("MCHU" + inNbr + "001" + (i + 1)));
      }
    });
    return ctrs;
  }

  /** Opens the unit page of the container. */
  private void openUnit(String inCtr) {
    click("one", "YINVOpSelection", "yinvQueryButton");
    _page.set("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, inCtr);
    assertNull(click("one", "YINVContainerPrompt", SEND));
  }

  /** Types the chassis over the one the container's unit page shows and commits. */
  private MessageCollector typeChassis(String inCtr, String inChs) {
    openUnit(inCtr);
    FieldChanges page = _page._data.get("YINVUnit");
    page.setFieldChange(InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, page.getFieldChange(InventoryMobileGuiMetafield.YINV_UNIT_C_H_S).getPriorValue(), inChs);
    return commit();
  }

  /** Opens the grounded stack's page. */
  private void openStack(String inStack) {
    click("one", "YINVOpSelection", "yinvGroundedButton");
    _page.set("YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS, inStack);
    assertNull(click("one", "YINVGroundedPosition", SEND));
  }

  /** Opens the bundle page of the unit in the first tier of the stack MYV25S1. */
  private void openBundle() {
    click("two", "YINVGroundedPos", "yinvHomeButton");
    openStack("MYV25S1");
    assertFalse(click("two", "YINVGroundedPos", "yinvBundleButton1").hasError());
  }

  /** Gives the first two bundle ids of the page (the page opened unless it is already), its other ids empty, and commits. */
  private void editBundle(String inFirst, String inSecond) {
    if (!_page._data.containsKey("YINVBundles")) {
      openBundle();
    }
    MetafieldId[] ids = {InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2,
        InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3, InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4, InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5,
        InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6, InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7};
    FieldChanges page = _page._data.get("YINVBundles");
    for (int i = 0; i < ids.length; i++) {
      FieldChange shown = page.getFieldChange(ids[i]);
      page.setFieldChange(ids[i], shown == null ? null : shown.getPriorValue(), i == 0 ? inFirst : i == 1 ? inSecond : "");
    }
    assertFalse(commit().hasError());
  }

  private MessageCollector commit() {
    return _program.commitAction(_page._rc, "two", FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT.getFieldId(), _page._data);
  }

  /** A grounded block (NAME B) with a row and a stack NAMES1 of four tiers. */
  static void saveStack(String inName) {
    saveStack(inName, "ABM_BLOCK_GROUNDED", 4L);
  }

  /** A block of the kind (NAME B) with a row and a stack NAMES1 of the tiers. */
  private static void saveStack(String inName, String inBlockType, long inTiers) {
    AbstractBin block = save(new AbstractBlock(), inName + "B", save(new AbstractBin(), inName, null, null), inBlockType);
    AbstractSection row = new AbstractSection();
    row.setAsnRowIndex(1L);
    save(row, inName + "R", block, "ABM_SECTION");
    AbstractStack stack = new AbstractStack();
    stack.setAstColIndex(1L);
    stack.setAbnZIndexMin(1L);
    stack.setAbnZIndexMax(inTiers);
    save(stack, inName + "S1", row, "ABM_STACK");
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

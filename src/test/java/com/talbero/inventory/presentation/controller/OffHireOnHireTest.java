package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.external.inventory.AbstractOffhireOnhireValidation;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;

import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.collectLogged;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.desktopContext;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.lov;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.open;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.pick;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.save;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.showOrderItemWidget;
import static com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest.unit;
import static org.junit.Assert.*;

/**
 * Off-hire/on-hire (INV112, as the unit menu opens it) of two import yard units of line MAT to MSK, applied two hours ago, with an
 * off-hire/on-hire validation extension deployed: the extension is handed each unit, the units are retired with their time out at
 * the applied date and active storage empties of MSK take their place, arriving by the ERO picked or departing against the EDO
 * picked; a unit on hold is refused by the extension, the refusal shown, and both units are left as they were.
 */
public class OffHireOnHireTest {

  private static final String EXTENSION = "OffhireOnhireValidation";
  private final PresentationContextUtils.RequestContextManager _contexts = new PresentationContextUtils.RequestContextManager();
  private final BeanDefinitionRegistry _wiring = (BeanDefinitionRegistry) ((ConfigurableApplicationContext) Roastery.getBeanFactory()).getBeanFactory();
  private final List<Object> _shown = new ArrayList<Object>();
  private AppenderSkeleton _dialogs;
  private UserContext _uc;

  /** The deployed extension: the module's holds check, noting each visit it is handed. */
  public static class NotingValidation extends AbstractOffhireOnhireValidation {
    static final List<Serializable> HANDED = new ArrayList<Serializable>();

    @Override
    public void validateAll(Map inParametersMap) {
      super.validateAll(inParametersMap);
      HANDED.add(getValidator().getUfv().getUfvGkey());
    }
  }

  @Before
  public void setUp() throws Exception {
    _uc = desktopContext(_contexts);
    _wiring.registerBeanDefinition(EXTENSION, new RootBeanDefinition(NotingValidation.class));
    new PersistenceTemplate(_uc).invokeRunnable(() -> Extension.createOrUpdate(EXTENSION, ExtensionLanguageEnum.GROOVY,
        "INV_OFF_HIRE_ON_HIRE_VALIDATION", new byte[0], ScopeCoordinates.GLOBAL_SCOPE)).throwIfError();
    _dialogs = collectLogged(MessageDialog.class, _shown);
  }

  @After
  public void tearDown() {
    Logger.getLogger(MessageDialog.class).removeAppender(_dialogs);
    new PersistenceTemplate(_uc).invokeRunnable(() -> Extension.findExtension(EXTENSION, null).purge());
    _wiring.removeBeanDefinition(EXTENSION);
    _contexts.clearContext();
  }

  /**
   * With the order item widget shown and MSK's items not unique, the ERO's item is picked from its list too (the facade reads a Long);
   * the ERO list offers MSK's, not the units' line MAT's.
   */
  @Test
  public void eroPickedMakesTheNewUnitsArriveByIt() throws Exception {
    Serializable[] ufvs = importUnits("OFHU5400014", "OFHU5400020", snxUnit("OFHU5400035", "STORAGE", "MTY", "MSK", "<ero id=\"ERO-54\"/>")
        + snxUnit("OFHU5400093", "STORAGE", "MTY", "MAT", "<ero id=\"ERO-54MAT\"/>"));
    EqBaseOrderItem ero = unit("OFHU5400035").getUnitArrivalOrderItem();
    showOrderItemWidget(_uc, true);
    new PersistenceTemplate(_uc).invokeRunnable(() -> LineOperator.findLineOperatorById("MSK").setLineopOrderItemNotUnique(true)).throwIfError();
    try {
      Date applied = offHireOnHire(ufvs, InventoryBizMetafield.ERO_NBR, "ERO-54");
      for (Unit unit : onHired(ufvs, applied)) {
        assertEquals(ero, unit.getUnitArrivalOrderItem());
      }
    } finally {
      showOrderItemWidget(_uc, false);
      new PersistenceTemplate(_uc).invokeRunnable(() -> LineOperator.findLineOperatorById("MSK").setLineopOrderItemNotUnique(false)).throwIfError();
    }
  }

  /**
   * The line changed after an ERO and its item picked (the order item widget shown, MAT's items not unique): the ERO of the line
   * before is dropped and not offered, so the new units arrive by none; re-picked, the line keeps it; the EDO then picked is their
   * departure order by its own item, not the ERO's.
   */
  @Test
  public void eroOfTheLineBeforeIsDroppedWhenTheLineChanges() throws Exception {
    Serializable[] ufvs = importUnits("LOVU6500011", "LOVU6500026", snxUnit("LOVU6500032", "STORAGE", "MTY", "MAT", "<ero id=\"ERO-65MAT\"/>")
        + snxUnit("LOVU6500047", "STORAGE", "MTY", "MAT", "<edo id=\"EDO-65\"/>"));
    EqBaseOrderItem edo = unit("LOVU6500047").getUnitDepartureOrderItem();
    showOrderItemWidget(_uc, true);
    new PersistenceTemplate(_uc).invokeRunnable(() -> LineOperator.findLineOperatorById("MAT").setLineopOrderItemNotUnique(true)).throwIfError();
    try {
      FormController form = open(ArgoUserActions.INV_OFF_HIRE_ON_HIRE, ufvs);
      String line = UnitField.UFV_LINE_OPERATOR.getFieldId();
      pick(form, line, "MAT", InventoryBizMetafield.ERO_NBR.getFieldId(), "ERO-65MAT", InventoryBizMetafield.EQO_ITEM.getFieldId(), "2200", line, "MAT");
      assertEquals("ERO-65MAT", form.getFormWidget(InventoryBizMetafield.ERO_NBR).getUiValue());
      pick(form, line, "MSK");
      assertNull(form.getFormWidget(InventoryBizMetafield.ERO_NBR).getValue());
      assertFalse(lov(form.getFormWidget(InventoryBizMetafield.ERO_NBR)).containsKey("ERO-65MAT"));
      pick(form, InventoryBizMetafield.EDO_NBR.getFieldId(), "EDO-65");
      Date applied = new Date(System.currentTimeMillis() - 60 * 60 * 1000L);
      form.getFormWidget(ServicesField.EVNT_APPLIED_DATE).setValue(applied, true);
      save(form);
      for (Unit unit : onHired(ufvs, applied)) {
        assertNull(unit.getUnitArrivalOrderItem());
        assertEquals(edo, unit.getUnitDepartureOrderItem());
      }
    } finally {
      showOrderItemWidget(_uc, false);
      new PersistenceTemplate(_uc).invokeRunnable(() -> LineOperator.findLineOperatorById("MAT").setLineopOrderItemNotUnique(false)).throwIfError();
    }
  }

  @Test
  public void edoPickedIsTheNewUnitsDepartureOrder() throws Exception {
    Serializable[] ufvs = importUnits("OFHU5400041", "OFHU5400056", snxUnit("OFHU5400061", "STORAGE", "MTY", "MAT", "<edo id=\"EDO-54\"/>"));
    EqBaseOrderItem edo = unit("OFHU5400061").getUnitDepartureOrderItem();
    Date applied = offHireOnHire(ufvs, InventoryBizMetafield.EDO_NBR, "EDO-54");
    for (Unit unit : onHired(ufvs, applied)) {
      assertEquals(edo, unit.getUnitDepartureOrderItem());
    }
  }

  @Test
  public void unitOnHoldIsRefusedByTheExtensionAndBothStay() throws Exception {
    final Serializable[] ufvs = importUnits("OFHU5400077", "OFHU5400082", "");
    new PersistenceTemplate(_uc).invokeRunnable(() -> {
      ServiceTestUtils.findOrCreateServiceRule("OFH54_NO_DELIVERY", ServiceRuleTypeEnum.SIMPLE_HOLD, null, null,
          ServiceTestUtils.findOrCreateEventType(EventEnum.UNIT_DELIVER.getKey(), "deliver", LogicalEntityEnum.UNIT, null),
          ServiceTestUtils.findOrCreateFlagType("OFH54_HOLD", "customs", true, LogicalEntityEnum.UNIT));
      ((ServicesManager) Roastery.getBean("servicesManager")).applyHold("OFH54_HOLD", unit("OFHU5400082"), null, "OFH54", "customs");
    }).throwIfError();
    offHireOnHire(ufvs, InventoryBizMetafield.ERO_NBR, null);
    assertTrue(NotingValidation.HANDED.contains(ufvs[1]));
    assertTrue(_shown.toString(), _shown.toString().contains(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_ON_HOLD, "OFHU5400082")));
    for (Serializable ufv : ufvs) {
      Unit unit = UnitFacilityVisit.hydrate(ufv).getUfvUnit();
      assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
      assertNull(UnitFacilityVisit.hydrate(ufv).getUfvTimeOut());
      assertEquals("MAT", unit.getUnitLineOperator().getBzuId());
      assertSame(unit, unit(unit.getUnitId()));
    }
  }

  /**
   * Each new unit has one UNIT_CREATE, noted On-Hire, at which its storage charge starts (BILLING_CREATE_STORAGE lists PRIMARY by
   * default); the units made by SNX have one each too.
   */
  @Test
  public void onHiredUnitsAreCreatedOnceWithTheirStorageChargeStartingThen() throws Exception {
    Serializable[] ufvs = importUnits("OFHU7200018", "OFHU7200023", "");
    EventType create = EventType.resolveIEventType(EventEnum.UNIT_CREATE);
    EventManager em = (EventManager) Roastery.getBean("eventManager");
    for (Unit unit : onHired(ufvs, offHireOnHire(ufvs, InventoryBizMetafield.ERO_NBR, null))) {
      List<?> created = em.getEventHistory(create, unit);
      assertEquals(1, created.size());
      assertEquals("On-Hire", ((Event) created.get(0)).getEvntNote());
      UnitFacilityVisit ufv = unit.getUnitActiveUfv();
      assertEquals(((Event) created.get(0)).getEvntAppliedDate(), UnitEventExtractManager.findExistingChargeableUnitStorageEvent(
          ufv.getUfvFacility(), ufv, ChargeableUnitEventTypeEnum.STORAGE).getBexuEventStartTime());
    }
    for (Serializable ufv : ufvs) {
      assertEquals(1, em.getEventHistory(create, UnitFacilityVisit.hydrate(ufv).getUfvUnit()).size());
    }
  }

  /** Two import FCL units of MAT in the yard, with the other SNX units given; answers their visits. */
  private Serializable[] importUnits(String inId1, String inId2, String inOtherUnits) throws Exception {
    String answer = InventoryLauncher.invoke(_uc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()), "<argo:snx xmlns:argo="
        + "\"http://www.talbero.com/argo\"><line-operator id=\"MAT\"/><line-operator id=\"MSK\"/>" + snxUnit(inId1, "IMPORT", "FCL", "MAT", "")
        + snxUnit(inId2, "IMPORT", "FCL", "MAT", "") + inOtherUnits + "</argo:snx>");
    assertTrue(answer, answer.contains("OK"));
    return new Serializable[]{unit(inId1).getUnitActiveUfvNowActive().getUfvGkey(), unit(inId2).getUnitActiveUfvNowActive().getUfvGkey()};
  }

  /** An SNX unit of the container of that id in the yard (its slot from the id), with the order element given. */
  private static String snxUnit(String inId, String inCategory, String inFreightKind, String inLine, String inOrder) {
    return "<unit id=\"" + inId + "\" category=\"" + inCategory + "\" transit-state=\"YARD\" freight-kind=\"" + inFreightKind + "\" line=\"" + inLine
        + "\"><equipment eqid=\"" + inId + "\" type=\"2200\" class=\"CTR\" role=\"PRIMARY\"/><position loc-type=\"YARD\" location=\"YRD1111\" slot=\"O"
        + inId.substring(8) + "\"/>" + inOrder + "</unit>";
  }

  /**
   * INV112 from the unit query on the visits: MSK, applied two hours ago and the order of that number (and its item where the
   * form offers one) picked from their lists; answers the applied date.
   */
  private Date offHireOnHire(Serializable[] inUfvs, MetafieldId inOrderField, String inOrderNbr) throws Exception {
    FormController form = open(ArgoUserActions.INV_OFF_HIRE_ON_HIRE, inUfvs);
    Date applied = new Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
    pick(form, UnitField.UFV_LINE_OPERATOR.getFieldId(), "MSK");
    form.getFormWidget(ServicesField.EVNT_APPLIED_DATE).setValue(applied, true);
    if (inOrderNbr != null) {
      assertFalse(lov(form.getFormWidget(inOrderField)).containsKey("ERO-54MAT"));
      pick(form.getFormWidget(inOrderField), inOrderNbr);
      if (form.getFormWidget(InventoryBizMetafield.EQO_ITEM) != null) {
        pick(form.getFormWidget(InventoryBizMetafield.EQO_ITEM), "2200");
      }
    }
    save(form);
    return applied;
  }

  /** The units of the visits, retired at the date, and the active storage empties of MSK now standing for their containers. */
  private List<Unit> onHired(Serializable[] inUfvs, Date inApplied) throws Exception {
    List<Unit> made = new ArrayList<Unit>();
    for (Serializable ufv : inUfvs) {
      assertTrue(NotingValidation.HANDED.contains(ufv));
      UnitFacilityVisit old = UnitFacilityVisit.hydrate(ufv);
      assertEquals(UnitVisitStateEnum.RETIRED, old.getUfvUnit().getUnitVisitState());
      assertEquals(inApplied, old.getUfvTimeOut());
      Unit unit = unit(old.getUfvUnit().getUnitId());
      assertNotSame(old.getUfvUnit(), unit);
      assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
      assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
      assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind());
      assertEquals("MSK", unit.getUnitLineOperator().getBzuId());
      made.add(unit);
    }
    return made;
  }
}

package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.application.navigation.NavigationDefinitions;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.external.inventory.AbstractOffhireOnhireValidation;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;
import com.talbero.inventory.ulc.server.application.navigation.DesktopNavigationTest;
import com.talbero.inventory.ulc.server.application.navigation.InventoryNavigationNodes;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;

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
  private final AppenderSkeleton _dialogs = new AppenderSkeleton() {
    protected void append(LoggingEvent inEvent) {
      _shown.add(inEvent.getMessage());
    }

    public void close() {
    }

    public boolean requiresLayout() {
      return false;
    }
  };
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
    _uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    UlcRequestContext context = new UlcRequestContext();
    context.setUserContext(_uc);
    _contexts.setContext(context);
    _wiring.registerBeanDefinition(EXTENSION, new RootBeanDefinition(NotingValidation.class));
    new PersistenceTemplate(_uc).invokeRunnable(() -> Extension.createOrUpdate(EXTENSION, ExtensionLanguageEnum.GROOVY,
        "INV_OFF_HIRE_ON_HIRE_VALIDATION", new byte[0], ScopeCoordinates.GLOBAL_SCOPE)).throwIfError();
    Logger.getLogger(MessageDialog.class).addAppender(_dialogs);
  }

  @After
  public void tearDown() {
    Logger.getLogger(MessageDialog.class).removeAppender(_dialogs);
    new PersistenceTemplate(_uc).invokeRunnable(() -> Extension.findExtension(EXTENSION, null).purge());
    _wiring.removeBeanDefinition(EXTENSION);
    _contexts.clearContext();
  }

  /** With the order item widget shown and MSK's items not unique, the ERO's item is picked from its list too (the facade reads a Long). */
  @Test
  public void eroPickedMakesTheNewUnitsArriveByIt() throws Exception {
    Serializable[] ufvs = importUnits("OFHU5400014", "OFHU5400020", snxUnit("OFHU5400035", "STORAGE", "MTY", "MSK", "<ero id=\"ERO-54\"/>"));
    EqBaseOrderItem ero = unit("OFHU5400035").getUnitArrivalOrderItem();
    ScopeCoordinates scope = _uc.getScopeCoordinate();
    ConfigProvider config = (ConfigProvider) Roastery.getBean("configProvider");
    config.persistConfigSetting(ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET, "true", scope.getDepth(), scope.getScopeLevelCoord(scope.getDepth()));
    new PersistenceTemplate(_uc).invokeRunnable(() -> LineOperator.findLineOperatorById("MSK").setLineopOrderItemNotUnique(true)).throwIfError();
    try {
      Date applied = offHireOnHire(ufvs, InventoryBizMetafield.ERO_NBR, "ERO-54");
      for (Unit unit : onHired(ufvs, applied)) {
        assertEquals(ero, unit.getUnitArrivalOrderItem());
      }
    } finally {
      config.persistConfigSetting(ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET, null, scope.getDepth(), scope.getScopeLevelCoord(scope.getDepth()));
      new PersistenceTemplate(_uc).invokeRunnable(() -> LineOperator.findLineOperatorById("MSK").setLineopOrderItemNotUnique(false)).throwIfError();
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
    UnitQueryTableViewController units = (UnitQueryTableViewController) NavigationDefinitions.open(InventoryNavigationNodes.UnitQuery).getController();
    units.getCommand(ArgoUserActions.INV_OFF_HIRE_ON_HIRE).execute("UnitFacilityVisit", inUfvs);
    FormController form = (FormController) VariformUiCommand.getOpenedDialogs().get(VariformUiCommand.getOpenedDialogs().size() - 1);
    Date applied = new Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
    form.getFormWidget(UnitField.UFV_LINE_OPERATOR).setValue(DesktopNavigationTest.lov(form.getFormWidget(UnitField.UFV_LINE_OPERATOR)).get("MSK"), true);
    form.getFormWidget(ServicesField.EVNT_APPLIED_DATE).setValue(applied, true);
    form.getFormWidget(inOrderField).setValue(inOrderNbr == null ? null : DesktopNavigationTest.lov(form.getFormWidget(inOrderField)).get(inOrderNbr), true);
    ICarinaWidget item = form.getFormWidget(InventoryBizMetafield.EQO_ITEM);
    if (item != null && inOrderNbr != null) {
      item.setValue(DesktopNavigationTest.lov(item).get("2200"), true);
    }
    DesktopNavigationTest.save(form);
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

  private static Unit unit(String inUnitId) throws BizViolation {
    return ((UnitManager) Roastery.getBean("unitManager")).findActiveUfvForUnitDigits(inUnitId).getUfvUnit();
  }
}

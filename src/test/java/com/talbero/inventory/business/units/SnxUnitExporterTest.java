/*
 * Checks what the SNX exporters produce for units: element names, attributes and the keys behind
 * them. Most tests build their data and run the exporter inside one UnitLifecycleTest.run
 * callback, wrapping any exception in AssertionError so it fails the test. An exporter is used by
 * giving it primary keys with setPrimaryKeys and then walking getElementIterator, one element per
 * exported visit. The Export SNX action test builds its units first and runs the command
 * afterwards through a stand-alone presentation request context, reading the XML string the
 * command returns. The STOWPLAN test reads back which keys the EDI exporter put into its DAO.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEdiExporter;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.presentation.api.IUfvUnitActionHelper;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.services.business.rules.FlagType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * SNX export through the snxUnitExporter bean: a unit's gkey gives its visit's element with id, category, position; a visit's
 * element carries the unit's holds with their reference and note; the tables' Export SNX action answers the SNX of the
 * selected units; the STOWPLAN EDI export (bean ediExporterSTOWPLAN) lists the units on board.
 */
public class SnxUnitExporterTest {

  @Test
  public void exportedUnitElementCarriesIdCategoryAndPosition() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container ctr = Container.findOrCreateContainer("SNXU1000010", "2200", DataSourceEnum.TESTING);
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "B07", "snx");
          // The category is changed after creation; the exported attribute must show the new
          // value.
          ufv.getUfvUnit().setUnitCategory(UnitCategoryEnum.EXPORT);
          AbstractSnxXmlExporter exp = (AbstractSnxXmlExporter) Roastery.getBean("snxUnitExporter");
          // The exporter is keyed by the unit's gkey, while the keys it reports as exported are
          // those of the unit's visit.
          exp.setPrimaryKeys(new Serializable[]{ufv.getUfvUnit().getUnitGkey()});
          Iterator it = exp.getElementIterator();
          Element unit = (Element) it.next();
          // One key gives exactly one element.
          assertFalse(it.hasNext());
          assertEquals("unit", unit.getName());
          assertEquals("SNXU1000010", unit.getAttributeValue("id"));
          assertEquals("EXPORT", unit.getAttributeValue("category"));
          Element pos = unit.getChild("position");
          // A yard-born unit at B07 is placed as loc-type YARD, slot B07.
          assertEquals("YARD", pos.getAttributeValue("loc-type"));
          assertEquals("B07", pos.getAttributeValue("slot"));
          assertArrayEquals(new Serializable[]{ufv.getUfvGkey()}, exp.getPrimaryKeysOfExportedEntities());
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** The routing of an exported unit names its port of loading by the place of the port's UN location. */
  @Test
  public void exportedRoutingNamesThePortOfLoadingByItsPlace() throws Exception {
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // The country is saved first so the port's UN location can refer to it; only the place
          // name is checked in the export.
          RefCountry country = new RefCountry();
          country.setCntryCode("XQ");
          country.setCntryName("Quarterland");
          HibernateApi.getInstance().save(country);
          RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("SNXPL", "XQSNX");
          pol.getPointUnLoc().setUnlocCntry(country);
          pol.getPointUnLoc().setUnlocPlaceName("Snxport");
          UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("SNXU3100014", UfvTransitStateEnum.S40_YARD);
          ufv.getUfvUnit().ensureUnitRouting().setRtgPOL(pol);
          AbstractSnxXmlExporter exp = (AbstractSnxXmlExporter) Roastery.getBean("snxUnitExporter");
          exp.setPrimaryKeys(new Serializable[]{ufv.getUfvUnit().getUnitGkey()});
          Element routing = ((Element) exp.getElementIterator().next()).getChild("routing");
          // pol carries the routing point's id, and pol-name carries the place name of its UN
          // location rather than the point or country name.
          assertEquals("SNXPL", routing.getAttributeValue("pol"));
          assertEquals("Snxport", routing.getAttributeValue("pol-name"));
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  @Test
  public void unknownUnitKeyIsSkippedAndTheOthersExported() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Unit first = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("SNXU1700018", "2200", DataSourceEnum.TESTING), "B17", "snx").getUfvUnit();
          Unit second = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("SNXU1700023", "2200", DataSourceEnum.TESTING), "B18", "snx").getUfvUnit();
          AbstractSnxXmlExporter exp = (AbstractSnxXmlExporter) Roastery.getBean("snxUnitExporter");
          // An unknown gkey sits between two real ones; the iterator gives the two units in the
          // order of their keys and no element for it.
          exp.setPrimaryKeys(new Serializable[]{first.getUnitGkey(), Long.valueOf(-17), second.getUnitGkey()});
          Iterator it = exp.getElementIterator();
          assertEquals("SNXU1700018", ((Element) it.next()).getAttributeValue("id"));
          assertEquals("SNXU1700023", ((Element) it.next()).getAttributeValue("id"));
          // No third element and no exception: the unknown key is passed over.
          assertFalse(it.hasNext());
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  @Test
  public void exportedHoldCarriesItsReferenceAndNote() throws Exception {
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("SNXU2400018", UfvTransitStateEnum.S40_YARD);
          // A hold-purpose flag type for units must exist before applyHold can name it.
          FlagType.findOrCreateFlagType("SNX24_CUSTOMS", "customs", FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
          ((ServicesManager) Roastery.getBean("servicesManager")).applyHold("SNX24_CUSTOMS", ufv.getUfvUnit(), null, "C-24", "x-ray");
          // The visit exporter is looked up by entity name and keyed by the visit's gkey, not the
          // unit's.
          IEntityXmlExporter exp = SnxUtil.getSnxExporterForEntity("UnitFacilityVisit");
          exp.setPrimaryKeys(new Serializable[]{ufv.getUfvGkey()});
          // The hold is read from the first element's flags child.
          Element hold = ((Element) exp.getElementIterator().next()).getChild("flags").getChild("hold");
          assertEquals("SNX24_CUSTOMS", hold.getAttributeValue("id"));
          // The reference and note passed to applyHold come out as reference-id and note.
          assertEquals("C-24", hold.getAttributeValue("reference-id"));
          assertEquals("x-ray", hold.getAttributeValue("note"));
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** The unit tables' Export SNX action, as the terminal's command provider resolves it, on two selected visits. */
  @Test
  public void exportSnxActionAnswersTheSnxOfTheSelectedUnits() throws Exception {
    // The gkeys of two yard visits, made in a transaction and only used after it ends.
    final Serializable[] selected = new Serializable[2];
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          selected[0] = InventoryTestUtils.makeUfv("SNXU2900017", UfvTransitStateEnum.S40_YARD).getUfvGkey();
          selected[1] = InventoryTestUtils.makeUfv("SNXU2900022", UfvTransitStateEnum.S40_YARD).getUfvGkey();
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
    // A stand-alone request context with the launcher's user context lets the command run outside
    // any screen.
    RequestContext rc = new StandAloneTestPresentationRequestContext(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings()));
    // The command is the one the terminal's command provider derives for ARG_EXPORT_SNX.
    IBaseCommand export = ((IUfvUnitActionHelper) rc.getBean("argoUiEntityCommandProvider"))
        .deriveBaseCommandByUserAction(ArgoUserActions.ARG_EXPORT_SNX.getName(), rc);
    export.setAttribute("entityname", "UnitFacilityVisit");
    // The selection is given as the command's source, and the entity name tells it the keys are
    // visit gkeys.
    export.setSource(Arrays.asList(selected));
    // The command answers a string of XML; its root's unit children are the exported units.
    List units = XmlUtil.parse((String) export.execute(export.getAttributes())).getRootElement().getChildren("unit");
    assertEquals(2, units.size());
    // Units come back in the order of the selection.
    assertEquals("SNXU2900017", ((Element) units.get(0)).getAttributeValue("id"));
    assertEquals("SNXU2900022", ((Element) units.get(1)).getAttributeValue("id"));
  }

  @Test
  public void stowplanExportListsTheUnitsOnBoard() throws Exception {
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // A vessel visit found or made by its id at the thread's facility.
          CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "STW24V");
          Serializable[] onBoard = new Serializable[2];
          for (int i = 0; i < onBoard.length; i++) {
            // i is 0 or 1, so the ids are STWU2400013 and STWU2400018; both are made in the loaded
            // state with the visit as their fourth makeUfv argument.
            onBoard[i] = InventoryTestUtils.makeUfv("STWU240001" + (3 + 5 * i), UfvTransitStateEnum.S60_LOADED, null, cv, null).getUfvGkey();
          }
          // The DAO names the visit by gkey and carries the interchange and batch numbers for the
          // export.
          EdiExtractDao dao = new EdiExtractDao();
          dao.setCvGkey(cv.getCvGkey());
          dao.setInterchangeNbr("24");
          dao.setBatchNbr("2401");
          ((IEdiExporter) Roastery.getBean("ediExporterSTOWPLAN")).produceXml(dao);
          // produceXml leaves the exported keys on the DAO; containsAll lets it list other units
          // as long as both visits are there.
          assertTrue(Arrays.asList(dao.getPrimaryKeys()).containsAll(Arrays.asList(onBoard)));
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
  }
}

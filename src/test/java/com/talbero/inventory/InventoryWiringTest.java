/*
 * Checks the inventory module's bean wiring and a full SNX import. The first two tests compare
 * classes only: beans are fetched by id from Roastery, and the entries of the wiring file are
 * parsed with JDOM and checked against the Spring bean factory's types. The third test loads the
 * launcher settings, makes sure the line operator exists in one transaction, sends a two-unit SNX
 * document through InventoryLauncher.invoke, checks that the answer's status is OK, and then finds
 * each unit in a second transaction.
 */
package com.talbero.inventory;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.InventoryFacadeImpl;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.CarrierManagerPea;
import com.talbero.inventory.business.units.CarrierVisibilityManagerPea;
import com.talbero.inventory.business.units.SnxUnitImporter;
import com.talbero.inventory.business.units.TransloadManagerPea;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFinderPea;
import com.talbero.inventory.business.units.UnitManagerPea;
import com.talbero.inventory.business.units.UnitStorageManagerPea;
import com.talbero.inventory.webservice.SNXWebServiceHandler;

import java.util.Properties;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.springframework.beans.factory.ListableBeanFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The module's wiring and the stand-in start: the beans the module looks up by id are the module's classes (and each
 * module bean of the wiring is of the class it names), and an SNX request with two units, answered as the launcher
 * answers a request, imports both units.
 */
public class InventoryWiringTest {

  /**
   * Used both for the line operator created before the request and as the line attribute of each
   * unit, so the import can resolve the line.
   */
  private static final String LINE = "MAT";
  /**
   * Each id serves as the unit id, its unique key and its equipment eqid; the last assertions
   * compare getUnitId against it.
   */
  private static final String[] UNIT_IDS = {"TSTU1000019", "TSTU1000024"};

  @Test
  public void beansLookedUpByIdAreTheModulesClasses() {
    // Compares with getClass(), so only the exact class passes: a subclass or a proxy class of the
    // bean fails. Some beans are fetched by a literal id and others by a BEAN_ID constant.
    assertEquals(UnitManagerPea.class, Roastery.getBean("unitManager").getClass());
    assertEquals(UnitFinderPea.class, Roastery.getBean("unitFinder").getClass());
    assertEquals(CarrierManagerPea.class, Roastery.getBean("carrierManager").getClass());
    assertEquals(CarrierVisibilityManagerPea.class, Roastery.getBean(CarrierVisibilityManager.BEAN_ID).getClass());
    assertEquals(TransloadManagerPea.class, Roastery.getBean(TransloadManager.BEAN_ID).getClass());
    assertEquals(UnitStorageManagerPea.class, Roastery.getBean("unitStorageManager").getClass());
    assertEquals(InventoryFacadeImpl.class, Roastery.getBean(InventoryFacade.BEAN_ID).getClass());
    assertEquals(SNXWebServiceHandler.class, Roastery.getBean("snxWebServiceHandler").getClass());
    assertEquals(SnxUnitImporter.class, Roastery.getBean("snxUnitImporter").getClass());
  }

  @Test
  public void everyModuleBeanOfTheWiringIsOfItsClass() throws Exception {
    // The factory is cast because getType is called on it below.
    ListableBeanFactory beanFactory = (ListableBeanFactory) Roastery.getBeanFactory();
    // The wiring file is read from the root of the classpath as a JDOM document.
    Element beans = new SAXBuilder().build(getClass().getResource("/inventory-beans.xml")).getRootElement();
    int count = 0;
    // getChildren returns only direct bean children of the root, in the root's namespace, so
    // nested beans are not checked.
    for (Object o : beans.getChildren("bean", beans.getNamespace())) {
      Element bean = (Element) o;
      String className = bean.getAttributeValue("class");
      // Only beans whose class lies in the module's package are checked; all other entries are
      // skipped without counting.
      if (className.startsWith("com.talbero.inventory.")) {
        // The bean id is the failure message; the declared class name has to equal the type the
        // factory resolves for that id.
        assertEquals(bean.getAttributeValue("id"), className, beanFactory.getType(bean.getAttributeValue("id")).getName());
        count++;
      }
    }
    // Stops the test from passing vacuously when the package filter matches no entry.
    assertFalse("no module bean in the wiring", count == 0);
  }

  @Test
  public void snxRequestWithTwoUnitsImportsBoth() throws Exception {
    Properties settings = InventoryLauncher.loadSettings();
    UserContext userContext = InventoryLauncher.createUserContext(settings);
    // Runs and finishes in its own transaction before the request is sent, so the line the units
    // reference already exists when they are imported.
    new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        LineOperator.findOrCreateLineOperator(LINE);
      }
    });

    // The root carries the argo prefix, while the unit elements appended below have no prefix and
    // so no namespace.
    StringBuilder request = new StringBuilder("<argo:snx xmlns:argo=\"http://www.talbero.com/argo\">");
    for (String id : UNIT_IDS) {
      // Each unit is an empty 40-foot container of category STORAGE in the yard, at slot A15 of
      // the configured yard, with all four inbound and outbound carriers and a weight of 3084 kg.
      request.append("<unit id=\"").append(id).append("\" category=\"STORAGE\" transit-state=\"YARD\" freight-kind=\"MTY\" line=\"")
          .append(LINE).append("\" unique-key=\"").append(id).append("\"><equipment eqid=\"").append(id)
          .append("\" type=\"D40\" class=\"CTR\" role=\"PRIMARY\"/><position loc-type=\"YARD\" location=\"")
          .append(settings.getProperty("yard")).append("\" slot=\"A15\"/><routing>")
          .append("<carrier direction=\"IB\" qualifier=\"DECLARED\" mode=\"TRUCK\"/><carrier direction=\"IB\" qualifier=\"ACTUAL\" mode=\"TRUCK\"/>")
          .append("<carrier direction=\"OB\" qualifier=\"DECLARED\" mode=\"UNKNOWN\"/><carrier direction=\"OB\" qualifier=\"ACTUAL\" mode=\"UNKNOWN\"/>")
          .append("</routing><contents weight-kg=\"3084\"/></unit>");
    }
    request.append("</argo:snx>");

    // The request goes through the same invoke path the launcher uses, and the answer comes back
    // as a string.
    String answer = InventoryLauncher.invoke(userContext, InventoryLauncher.getScopeIds(settings), request.toString());
    // The snx-response element is looked up in the argo namespace directly under the answer's
    // root.
    Element snxResponse = XmlUtil.parse(answer).getRootElement().getChild("snx-response", XmlUtil.ARGO_NAMESPACE);
    // The full answer text is the failure message, so a bad response shows in the test output.
    assertNotNull(answer, snxResponse);
    // The status text has to be exactly OK.
    assertEquals(answer, "OK", snxResponse.getChildText("status"));

    // Declared final so the anonymous callback below can use it.
    final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    // The anonymous callback cannot assign local variables, so it writes into this array, which
    // has one slot per id.
    final Unit[] units = new Unit[UNIT_IDS.length];
    // The lookups run in a transaction, and the MessageCollector it returns is checked before the
    // units are.
    MessageCollector mc = new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        for (int i = 0; i < UNIT_IDS.length; i++) {
          // Finds each unit as the active unit in the thread's complex for the equipment with that
          // id.
          units[i] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(UNIT_IDS[i]));
        }
      }
    });
    // The collected messages form the failure text if any error was recorded.
    assertFalse(String.valueOf(mc.getMessages()), mc.hasError());
    for (int i = 0; i < UNIT_IDS.length; i++) {
      // A null slot means the import did not create the unit; the message includes the SNX answer.
      assertNotNull(UNIT_IDS[i] + " not found after the import: " + answer, units[i]);
      assertEquals(UNIT_IDS[i], units[i].getUnitId());
    }
  }
}

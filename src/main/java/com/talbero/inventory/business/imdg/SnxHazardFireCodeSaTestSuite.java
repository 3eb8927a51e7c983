/*
 * Checks hazard fire code import and export against the database at yard 1111. One test imports a
 * fixture file, looks the record up by IMDG class 1 and UN number UNN1, logs its export and checks
 * every field. The other two build a random record with the most or the fewest fields set and pass
 * it to the base class to verify an import found by IMDG class and UN number. Framework logging is
 * set to WARN during each test and to ERROR afterward.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.test.RandomEntity;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SnxHazardFireCodeSaTestSuite extends BaseArgoTestCase {

    public SnxHazardFireCodeSaTestSuite(String inS) {
        super(inS);
    }

    public SnxHazardFireCodeSaTestSuite() {
        super("HazardFireCodeSaTestSuite");
    }

    public static Test suite() {
        return new TestSuite(SnxHazardFireCodeSaTestSuite.class);
    }

    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }

    public void testSnxHazardFireCodeImport1() {
	    // The import is called before the session used for the lookup is started.
	    importSnxFromFile("snxTestHazardFireCode01.xml", getTestUserContextAtYrd1111());

      startHibernateAtYard1111();

      ImdgClass imdgClass = ImdgClass.getEnum("1");
      HazardFireCode hfc = HazardFireCode.findByImdgClassAndUnNbr(imdgClass, "UNN1");
      // Exports before the asserts, so the XML is logged even when a check fails.
      exportHazardFireCode(hfc);

      assertEquals("wrong value for ImdgClass", imdgClass, hfc.getFirecodeImdgClass());
      assertEquals("wrong value for UN Number", "UNN1", hfc.getFirecodeUnNbr());
      assertEquals("wrong value for Fire Code", "FIRE_CODE_1", hfc.getFirecodeFireCode());
      assertEquals("wrong value for Fire Code Class", "FCC1", hfc.getFirecodeFireCodeClass());
      assertEquals("wrong value for Description", "Desc1", hfc.getFirecodeDescription());

      endHibernate();
    }
   public void testSnxHazFireCodeAllProperties() {
        startHibernateAtYard1111();

        RandomEntity re = new RandomEntity() {
            protected void moreChanges(FieldChanges inChanges){
                // Pins the IMDG class to IMDG_1 so the random record has a known class for the
                // lookup predicate.
                inChanges.setFieldChange(InventoryField.FIRECODE_IMDG_CLASS, ImdgClass.IMDG_1);
            }
        };

		Entity entity = re.getEntityWithMaxChanges("HazardFireCode");

       HazardFireCode hfc = (HazardFireCode) entity;
       assertNotNull(hfc);
       // Class and UN number together are the same pair the importer uses to find an existing
       // record.
       PredicateIntf predicate = PredicateFactory.conjunction()
               .add(PredicateFactory.eq(InventoryField.FIRECODE_IMDG_CLASS, hfc.getFirecodeImdgClass()))
               .add(PredicateFactory.eq(InventoryField.FIRECODE_UN_NBR, hfc.getFirecodeUnNbr()));
       verifySnxImportWithAllProperties(hfc, predicate);
       endHibernate();
    }
   public void testSnxHazFireCodeWithMinProperties() {
        startHibernateAtYard1111();

        RandomEntity re = new RandomEntity() {
            protected void moreChanges(FieldChanges inChanges){
                inChanges.setFieldChange(InventoryField.FIRECODE_IMDG_CLASS, ImdgClass.IMDG_1);
            }
        };

		// Same setup as the all-properties test, but the random record gets the fewest fields set.
		Entity entity = re.getEntityWithMinChanges("HazardFireCode");

       HazardFireCode hfc = (HazardFireCode) entity;
       assertNotNull(hfc);
       PredicateIntf predicate = PredicateFactory.conjunction()
               .add(PredicateFactory.eq(InventoryField.FIRECODE_IMDG_CLASS, hfc.getFirecodeImdgClass()))
               .add(PredicateFactory.eq(InventoryField.FIRECODE_UN_NBR, hfc.getFirecodeUnNbr()));
       verifySnxImportWithMinProperties(entity, predicate);
       endHibernate();
    }


	private void exportHazardFireCode(HazardFireCode inHfc) {
    	// Exports the single record by its gkey and forces the resulting XML into the log at info
    	// level.
    	Element e = exportEntityViaSnx("HazardFireCode", new Serializable[]{inHfc.getFirecodeGkey()});
    	LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e, true));
	}

	private static final Logger LOGGER = Logger.getLogger(SnxHazardFireCodeSaTestSuite.class);

}

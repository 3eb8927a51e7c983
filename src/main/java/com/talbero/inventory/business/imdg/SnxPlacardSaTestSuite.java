/*
 * JUnit tests for SNX import and export of Placard entities. One test first deletes any leftover
 * PLACARD1 in its own transaction, then imports snxTestPlacard01.xml, finds the placard, logs its
 * export and checks its values. The other two tests build random placards with minimal or full
 * properties and pass them to the base class's import verifiers, matched by placard text.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.test.RandomEntity;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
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

/**
 * Test suite for Placards exports and imports via SNX.
 *
 */
public class SnxPlacardSaTestSuite extends BaseArgoTestCase {
    public SnxPlacardSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Names the test after the suite.
     */
    public SnxPlacardSaTestSuite() {
        this("SnxPlacardSaTestSuite");
    }

    public static Test suite()
    {
        return new TestSuite(SnxPlacardSaTestSuite.class);
    }

    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Covers placard import from snxTestPlacard01.xml, followed by an export of the imported
     * placard.
     */
    public void testSnxEqTypeGroupImport()
    {
        final String ID = "PLACARD1";
        //Clean-up data in case this is second run of test suite
        sessionForYard1111().invoke(new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {
                Placard placard = Placard.findPlacard(ID);
                // carefulDelete receives the lookup result, which is null when no earlier run left
                // PLACARD1 behind.
                ArgoUtils.carefulDelete(placard); 
            }
        });
        importSnxFromFile("snxTestPlacard01.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        // The placard is looked up in a new session opened after the import.
        Placard placard = Placard.findPlacard(ID);
        assertNotNull("Cannot find Placard", placard);
        exportPlacard(placard);
        // The file must set the explanation to EXPLANATION1 and the minimum weight to 50.5 kg.
        verifyPlacardValues(placard);

        endHibernate();
    }

    public void testSnxPlacardWithMinProperties()
    {
        startHibernateAtYard1111();

        RandomEntity randomEntity = new RandomEntity();
        Entity entity = randomEntity.getEntityWithMinChanges(Placard.class.getSimpleName());
        Placard placard = (Placard) entity;
        assertNotNull(placard);

        // The predicate matches on placard text, the same key SnxPlacardImporter uses to find an
        // existing placard.
        PredicateIntf predicate = PredicateFactory.conjunction().
                add(PredicateFactory.eq(InventoryField.PLACARD_TEXT, placard.getPlacardText()));


        verifySnxImportWithMinProperties(placard, predicate);
        endHibernate();
    }

    public void testSnxPlacardWithAllProperties()
    {
        startHibernateAtYard1111();

        RandomEntity randomEntity = new RandomEntity();
        Entity entity = randomEntity.getEntityWithMaxChanges(Placard.class.getSimpleName());
        Placard placard = (Placard) entity;
        assertNotNull(placard);

        PredicateIntf predicate = PredicateFactory.conjunction().
        add(PredicateFactory.eq(InventoryField.PLACARD_TEXT, placard.getPlacardText()));


        verifySnxImportWithAllProperties(placard, predicate);
        endHibernate();
    }

    private void verifyPlacardValues(Placard placard)
    {
        assertEquals("wrong value for explanation" ,
                     "EXPLANATION1", placard.getPlacardFurtherExplanation());

        // The values are compared as Double objects, so the stored weight must be exactly 50.5.
        assertEquals("wrong value for Placard minimum weight in kg" , Double.valueOf("50.5"), placard.getPlacardMinWtKg());

    }

    private void exportPlacard(Placard placard)
    {
        // Exports only this placard, by its gkey; the result is logged and not asserted.
        Element e = exportEntityViaSnx("Placard", new Serializable[]{placard.getPlacardGkey()});
        LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e, true));
    }

    private static final Logger LOGGER = Logger.getLogger(SnxPlacardSaTestSuite.class);
}

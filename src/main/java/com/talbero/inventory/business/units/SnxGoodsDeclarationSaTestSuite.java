/*
 * JUnit test that imports a goods declaration from snxTestGoodsDeclaration01.xml and checks the
 * stored values. It first purges the container's documents and units in separate transactions. It
 * then sets up the container, a vessel visit, a yard-state unit visit and a stowplan unit, and
 * ends the session so the import runs under a facility user context. Afterwards it reopens the
 * session, reloads the visit, asserts every declaration and document field, and finally exports
 * the declaration through SNX and logs the XML. setUp and tearDown switch the framework log level
 * between WARN and ERROR.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SnxGoodsDeclarationSaTestSuite extends AbstractInventoryTestCase {
    public SnxGoodsDeclarationSaTestSuite(String inS) {
        super(inS);
    }

    public SnxGoodsDeclarationSaTestSuite() {
        super("SnxGoodsDeclarationSaTestSuite");
    }

    public static Test suite() {
        return new TestSuite(SnxGoodsDeclarationSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }

    public void testGoodsDeclarationImport() {
        final String CTR_ID = "TUSU876548";

        // Documents are purged in their own transaction before units are purged, while the active
        // unit still exists to lead to them.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeDocs(CTR_ID);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
            }
        });
        startHibernateAtYard1111();
        Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
        ScopedBizUnit lineOpr = getTestLineOp1();
        CarrierVisit cv = createTestVesselVisit("TESTV1", "POPEYE");
        // A BizViolation in any setup step ends the remaining steps without failing the test; the
        // assertions after the import are what detect a missing unit.
        try {
            makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            getMngr().findOrCreateStowplanUnit(ctr, cv, lineOpr, null);
            cv.arriveToFacility(null);
        } catch (BizViolation bv) {

            // ignore
        }

        // The session is ended so the import runs separately, and results are read after a fresh
        // start with reloaded entities.
        endHibernate();

        importSnxFromFile("snxTestGoodsDeclaration01.xml", getTestUserContextAtFcy111());

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
        assertNotNull(ufv);
        Unit unit = ufv.getUfvUnit();
        assertNotNull("Unit <" + CTR_ID + "> not found", unit);
        GoodsBase gds = unit.getUnitGoods();
        assertNotNull("Goods not found", gds);
        Set declarations = gds.getGdsDeclaration();
        assertNotNull("Declarations not found", declarations);
        LOGGER.info("size of declarations" + declarations.size());
        // Exactly one declaration is expected; the values checked below, such as sequence 9898 and
        // document id "M", must match the XML file.
        assertTrue("More than one declarations found ", declarations.size() == 1);
        GoodsDeclaration decl = (GoodsDeclaration) declarations.iterator().next();
        assertNotNull("Goods Declaration <> not found", decl);

        assertEquals("wrong value for description", "TEST GOODS", decl.getGdsdeclDescription());
        assertEquals("wrong value for quantity", "7 pallets", decl.getGdsdeclQuantityType());
        assertEquals("wrong value for sequence", 9898L, decl.getGdsdeclSeq().longValue());
        // Doc details

        Set docs = decl.getGdsdeclDocuments();
        assertNotNull("Declarations not found", docs);
        assertTrue("More than one declarations found ", docs.size() == 1);
        GoodsDocuments doc = (GoodsDocuments) docs.iterator().next();
        assertNotNull("Goods Documents not found", doc);
        assertEquals("wrong value for doc id", "M", doc.getGdsdocId());
        assertEquals("wrong value for doc type", "AGD", doc.getGdsdocType());
        assertEquals("wrong value for doc desc1", "MAIN DOCUM", doc.getGdsdocDesc1());
        assertEquals("wrong value for doc desc2", "MAIN DOCUM", doc.getGdsdocDesc2());
        assertEquals("wrong value for doc category", "AD", doc.getGdsdocCategory());
        assertEquals("wrong value for doc remarks", "CUSTOMS TEST", doc.getGdsdocRemarks());
        assertEquals("wrong value for doc stamp code", "CCD", doc.getGdsdocStampcode());
        assertEquals("wrong value for doc validation office", "CUSTOMS", doc.getGdsdocValidationOffice());
        TimeZone tz = ContextHelper.getThreadUserTimezone();
        // The validation date is checked as 2008, 8, 18 in the thread user's time zone, since the
        // stored Date depends on the zone it was parsed in.
        assertDate("wrong value for doc validation date", 2008, 8, 18, tz, doc.getGdsdocValidationDate());
        // The export is a round trip that is only logged; no assertion checks its content.
        exportGoodsDeclaration(decl);
        endHibernate();
    }

    /**
     * The document set is copied before being cleared so its members can be deleted after the
     * declaration is saved without them. If the equipment exists but has no active unit,
     * assertNotNull fails the purge.
     */
    private void purgeDocs(String inEqId) {
        Equipment eq = Equipment.findEquipment(inEqId);
        if (eq != null) {
            Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq);
            assertNotNull(unit);
            for (Object o : unit.getUnitGoods().getGdsDeclaration()) {
                GoodsDeclaration gdec = (GoodsDeclaration) o;
                Set docsSet = new HashSet(gdec.getGdsdeclDocuments());
                gdec.getGdsdeclDocuments().clear();
                _hibernateApi.update(gdec);
                for (Object o1 : docsSet) {
                    GoodsDocuments gdocs = (GoodsDocuments) o1;
                    _hibernateApi.delete(gdocs, true);
                }
            }
        }
    }

    private void exportGoodsDeclaration(GoodsDeclaration inDecl) {
        // Exports the single declaration by its gkey and logs the resulting element
        // pretty-printed.
        Element e = exportEntityViaSnx("GoodsDeclaration", new Serializable[]{inDecl.getGdsdeclGkey()});
        LOGGER.info(XmlUtil.toString(e, true));
    }

    private static final Logger LOGGER = Logger.getLogger(SnxGoodsDeclarationSaTestSuite.class);

}

/*
 * Standalone tests for SNX import of storage rules, run in a yard 1111 context. setUp creates the
 * default power and storage calendars and the named calendars CALID, TEST and PWDCALID, which the
 * imported rules refer to by id. Each import test first deletes any rule with its id in its own
 * transaction, so the importer takes its creation path. It then imports an XML file, reopens a
 * session, reloads the rule, checks its fields and exports it back through SNX. The line operator
 * test instead builds a container unit, moves it into the yard, and checks the storage free days
 * it receives through the line's rule. Every startHibernateAtYard1111 is paired with an
 * endHibernate before the next session-based step.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.extension.ExtensionTestUtils;
import com.talbero.extension.business.Extension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.business.atoms.StorageStartEndDayRuleTypeEnum;
import com.talbero.inventory.extension.InventoryExtensionTypes;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SnxStorageRuleSaTestSuite extends AbstractInventoryTestCase {
    /**
     * Key passed to getUfvFreeDays to read the unit's storage free days rather than another charge
     * type.
     */
    private static final String STORAGE = "STORAGE";
    public SnxStorageRuleSaTestSuite(String inS) {
        super(inS);
    }

    public SnxStorageRuleSaTestSuite() {
        super("StorageRuleSaTestSuite");
    }

    public static Test suite() {
        return new TestSuite(SnxStorageRuleSaTestSuite.class);
    }

    /**
     * Calendar creation needs an open session, so it is wrapped between startHibernateAtYard1111
     * and endHibernate. The tests then open their own sessions.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        startHibernateAtYard1111();
        // Create standard calendars.
        ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.POWER);
        ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.STORAGE);
        ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "CALID", "CALID", false);
        ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, "TEST", "TEST", false);
        ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, "PWDCALID", "PWDCALID", false);
        endHibernate();
        // Framework logging is raised to WARN while a test runs; tearDown sets it to ERROR
        // afterwards.
        LogUtils.setFrameworkLogLevel(Level.WARN);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }

    public void testSnxStorageRuleImport() {
        final String STORAGE_RULE_ID = "RULE_ID1";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Removes a rule left over from an earlier run, so the import below creates the
                // rule rather than updating it.
                StorageRule storage = StorageRule.findStorageRule(STORAGE_RULE_ID);
                ArgoUtils.carefulDelete(storage);
            }
        });

        // The import runs through its own context, so a session is opened afterwards only to
        // reload and check the stored rule.
        importSnxFromFile("snxTestStorageRule01.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        StorageRule srule = StorageRule.findStorageRule(STORAGE_RULE_ID);

        // The exported element is only logged here; field values are checked on the entity itself.
        exportStorageRule(srule);
        verifyStorageRuleValues(srule);
        endHibernate();


    }

    public void testSnxStorageRuleImportExtensions() {
        final String storageRuleId = "STORAGERULE";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                StorageRule storage = StorageRule.findStorageRule(storageRuleId);
                ArgoUtils.carefulDelete(storage);
            }
        });
        // Creates a Groovy extension named "Test" at the operator context's scope, although the
        // import runs with the yard context. The XML must therefore name both the extension and
        // that scope for the importer's lookup to succeed.
        IExtensionTypeId extTypeId = InventoryExtensionTypes.STORAGE_RULE;
        String groovyPluginName = "testdata/Test.groovy";
        String groovy = TestFileUtils.getFileContentsAsString(groovyPluginName);
        ExtensionTestUtils.createOrUpdateExtension(getTestUserContextAtYrd1111(), extTypeId.getTypeId(), ExtensionLanguageEnum.GROOVY, "Test", groovy, getTestUserContextAtOpr1().getScopeCoordinate());
        importSnxFromFile("snxStorageRule.xml", getTestUserContextAtYrd1111());
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                StorageRule srule = StorageRule.findStorageRule(storageRuleId);
                // Looks up the extension with the same name and scope used to create it, so both
                // day extensions must resolve to that one instance.
                Extension ext = Extension.findExtension("Test", getTestUserContextAtOpr1().getScopeCoordinate());
                TestCase.assertEquals(srule.getSruleStartDayExtension(), ext);
                TestCase.assertEquals(srule.getSruleEndDayExtension(), ext);
                // Exports the rule again so the check below confirms that the extension name and
                // scope survive a round trip.
                Element e = exportStorageRule(srule);
                verifyStorageRuleValuesForExtensions(e);
            }
        });


    }

    /**
     * Expects both day extensions to export as name "Test" with scope "OPR1", the scope of the
     * operator context used at creation.
     */
    private void verifyStorageRuleValuesForExtensions(Element inE) {
        assertEquals(inE.getAttributeValue("start-day-extension"), "Test");
        assertEquals(inE.getAttributeValue("start-day-extension-scope"), "OPR1");
        assertEquals(inE.getAttributeValue("end-day-extension"), "Test");
        assertEquals(inE.getAttributeValue("end-day-extension-scope"), "OPR1");
    }

    /**
     * Imports a power rule. The expected values match verifyStorageRuleValues except for a TRUE
     * power flag and the PWDCALID calendar, a POWER calendar created in setUp.
     */
    public void testSnxPowerStorageRuleImport() {
        final String STORAGE_RULE_ID = "PWD_RULE_ID1";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                StorageRule storage = StorageRule.findStorageRule(STORAGE_RULE_ID);
                ArgoUtils.carefulDelete(storage);
            }
        });
        importSnxFromFile("snxTestStorageRule02.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        StorageRule srule = StorageRule.findStorageRule(STORAGE_RULE_ID);

        assertEquals("wrong value for Is Rule For Power", Boolean.TRUE, srule.getSruleIsRuleForPower());
        assertEquals("wrong value for Start Day Rule", "YARD_IN", srule.getSruleStartDay());
        assertEquals("wrong value for Is Include Start Day", Boolean.TRUE, srule.getSruleIsStartDayIncluded());

        assertEquals("wrong value for End Day Rule", "YARD_OUT", srule.getSruleEndDay());
        assertEquals("wrong value for Is Include End Day", Boolean.TRUE, srule.getSruleIsEndDayIncluded());

        assertEquals("wrong value for Is Include Exempt Days", Boolean.TRUE, srule.getSruleIsFreedaysIncluded());
        assertEquals("wrong value for Is Include Gratis Days", Boolean.TRUE, srule.getSruleIsGratisIncluded());

        assertEquals("wrong value for Start Day Cut Off Hours", new Long(1L), srule.getSruleStartDayCuttOffHours());
        assertEquals("wrong value for End Day Cut Off Hours", new Long(2L), srule.getSruleEndDayCuttOffHours());

        assertEquals("wrong value for Power Charge By", PowerChargeEnum.HOUR, srule.getSrulePowerChargeBy());
        assertEquals("wrong value for Power First Tier Rounding", new Long(3L), srule.getSrulePowerFirstTierRounding());

        assertEquals("wrong value for Power Other Tier Rounding", new Long(4L), srule.getSrulePowerOtherTierRounding());

        assertEquals("wrong value for PWDCALID", "PWDCALID", srule.getSruleCalendar().getArgocalId());
        assertEquals("wrong value for RoundUpHours", new Long(18L), srule.getSruleRoundUpHours());
        assertEquals("wrong value for RoundUpMinutes", new Long(19L), srule.getSruleRoundUpMinutes());
        exportStorageRule(srule);
        endHibernate();


    }

    /**
     * Runs the same check twice. The first import links the line operator to a rule created
     * beforehand. Then the units are purged and the line's rule is cleared, and a second import
     * must restore the link for the unit to get the same 3 free days again.
     */
    public void testLineOpStorageRuleImport() {
        final String CTR_ID = "LSRU1112222";
        final String STORAGE_RULE_ID = "IB STORAGE RULE 1";
        final String LINE_ID = "HJ42";


        //Purge the units from DB
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Removes units left by earlier runs, so the create helper later builds a fresh
                // unit for this container id.
                purgeUnitsByEqId(CTR_ID);
            }
        });

        //Create Storage Rule
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Creates the rule the imported line operator refers to by id, with start day
                // YARD_IN, end day YARD_OUT and a null calendar.
                StorageRule.findOrCreateStorageRule(STORAGE_RULE_ID,
                        Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(false),
                        Boolean.valueOf(false), StorageStartEndDayRuleTypeEnum.YARD_IN.getKey(),
                        StorageStartEndDayRuleTypeEnum.YARD_OUT.getKey(), null);
            }
        });

        importSnxFromFile("snxTestLineOperator02.xml", getTestUserContextAtYrd1111());

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findLineOperatorById(LINE_ID);
        final Unit unit = createUnitForTestingStorageRule(CTR_ID, line);
        // The free days are read from the unit's live facility visit in the thread facility, for
        // the STORAGE key.
        assertEquals("Free days allowed matches ", 3L, unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()).getUfvFreeDays(STORAGE).longValue());
        endHibernate();

        //Clear Units
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Purges the unit before the second pass, so the unit created afterwards cannot
                // reuse the first one's free days.
                purgeUnitsByEqId(CTR_ID);
            }
        });


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findLineOperatorById(LINE_ID);
                // Clears the line's storage rule, so the 3 free days asserted after the reimport
                // can only come from what that import sets.
                line.setLineStorageRuleDto(null);
            }
        });

        importSnxFromFile("snxTestLineOperator02.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        LineOperator line1 = LineOperator.findLineOperatorById(LINE_ID);
        Unit unit1 = createUnitForTestingStorageRule(CTR_ID, line1);
        assertEquals("Free days allowed matches ", 3L, unit1.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()).getUfvFreeDays(STORAGE).longValue());
        endHibernate();
    }

    /**
     * Builds an inbound unit for the container on vessel visit VES007 and assigns it to the given
     * line operator. It then arrives the vessel, receives the unit at a vessel position and moves
     * it to yard position "DC". Each BizViolation is turned into a test failure through
     * failOnException. The caller must have a session open.
     */
    private Unit createUnitForTestingStorageRule(String inCtrId, LineOperator inLine) {
        final String VV_ID = "VES007";
        CarrierVisit inVv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), VV_ID);
        LocPosition vesPos = LocPosition.createVesselPosition(inVv, "1", null);

        Container ctr = null;

        try {
            ctr = findOrCreateTestContainer(inCtrId, "2200");
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        Unit unit = null;
        try {
            // The unit comes from the incoming unit facility visit, and the line operator is
            // assigned before the unit is received.
            UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, inVv, "ABC", "F");
            unit = ufv.getUfvUnit();
            unit.updateLineOperator(inLine);

           } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The vessel is arrived before the unit is received into the facility from its vessel
        // position.
        arriveCarrierToFacility(inVv, null);

        try {
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), vesPos);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            // The yard position uses the unit's own basic length.
            unit.move(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "DC", "F", unit.getBasicLength(), false));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return unit;
    }

    /**
     * Expected values for the rule imported from snxTestStorageRule01.xml: not a power rule,
     * YARD_IN to YARD_OUT with both days included, cut-offs 1 and 2, power rounding 3 and 4,
     * round-up 18 hours and 19 minutes, calendar CALID.
     */
    private void verifyStorageRuleValues(StorageRule inSrule) {
        assertEquals("wrong value for Is Rule For Power", Boolean.FALSE, inSrule.getSruleIsRuleForPower());
        assertEquals("wrong value for Start Day Rule", "YARD_IN", inSrule.getSruleStartDay());
        assertEquals("wrong value for Is Include Start Day", Boolean.TRUE, inSrule.getSruleIsStartDayIncluded());

        assertEquals("wrong value for End Day Rule", "YARD_OUT", inSrule.getSruleEndDay());
        assertEquals("wrong value for Is Include End Day", Boolean.TRUE, inSrule.getSruleIsEndDayIncluded());

        assertEquals("wrong value for Is Include Exempt Days", Boolean.TRUE, inSrule.getSruleIsFreedaysIncluded());
        assertEquals("wrong value for Is Include Gratis Days", Boolean.TRUE, inSrule.getSruleIsGratisIncluded());

        assertEquals("wrong value for Start Day Cut Off Hours", new Long(1L), inSrule.getSruleStartDayCuttOffHours());
        assertEquals("wrong value for End Day Cut Off Hours", new Long(2L), inSrule.getSruleEndDayCuttOffHours());

        assertEquals("wrong value for Power Charge By", PowerChargeEnum.HOUR, inSrule.getSrulePowerChargeBy());
        assertEquals("wrong value for Power First Tier Rounding", new Long(3L), inSrule.getSrulePowerFirstTierRounding());

        assertEquals("wrong value for Power Other Tier Rounding", new Long(4L), inSrule.getSrulePowerOtherTierRounding());

        assertEquals("wrong value for CALID", "CALID", inSrule.getSruleCalendar().getArgocalId());
        assertEquals("wrong value for RoundUpHours", new Long(18L), inSrule.getSruleRoundUpHours());
        assertEquals("wrong value for RoundUpMinutes", new Long(19L), inSrule.getSruleRoundUpMinutes());
    }

    private Element exportStorageRule(StorageRule inStRul) {
        // The rule is exported by its gkey as an SNX "StorageRule" entity. The element is logged
        // at forced info level and returned for attribute checks.
        Element e = exportEntityViaSnx("StorageRule", new Serializable[]{inStRul.getSruleGkey()});
        LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e, true));
        return e;
    }

    private static final Logger LOGGER =
            Logger.getLogger(SnxStorageRuleSaTestSuite.class);
}

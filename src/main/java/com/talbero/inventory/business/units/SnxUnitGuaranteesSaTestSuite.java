/*
 * JUnit 3 tests that import unit XML through SNX with embedded guarantees and check that those
 * guarantees are attached to the CUE rows created for the unit's discharge and power-connect
 * events. Each test first purges earlier units, CUEs and guarantees for its container. It then
 * changes billing settings and customer credit status in separate transactions and imports the
 * file. Finally it walks the unit's event history, finds each event's CUEs through
 * findCuesPrimaryKeysForEvent and inspects their guarantees. setUp creates the reference data the
 * files name, the second test attaches predicate trees built by createRule and createSubRule to a
 * line operator, and both tests restore their settings in finally blocks.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.reference.business.locale.RefState;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The unchecked warnings silenced here come from the raw collections returned by the framework
 * finders used below.
 */
@SuppressWarnings({"unchecked"})
public class SnxUnitGuaranteesSaTestSuite extends AbstractInventoryTestCase {


    // JUnit 3 passes the test method name here, and the superclass uses it to pick which test*
    // method to run.
    public SnxUnitGuaranteesSaTestSuite(String inS) {
        super(inS);
    }


    // JUnit 3 builds the suite by reflection from every public no-argument method whose name
    // starts with test.
    public static Test suite() {
        return new TestSuite(SnxUnitGuaranteesSaTestSuite.class);
    }

    // setUp runs before each test, so the findOrCreate calls keep repeated runs from adding
    // duplicates of the reference rows.
    protected void setUp() throws Exception {
        super.setUp();
        // WARN cuts framework logging during the tests; tearDown sets it to ERROR afterwards
        // rather than back to any earlier level.
        LogUtils.setFrameworkLogLevel(Level.WARN);
        // Generate the Argo data that is expected to already be in the database.  This consists of the following:
        //   * LINEOP (LineOperator)
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // One transaction creates every record the imported files refer to, so the imports can
            // resolve line operators, the shipper, calendars and the routing point by id.
            protected void doInTransaction() {
                LineOperator.findOrCreateLineOperator("MAT");
                LineOperator.findOrCreateLineOperator("MSK");
                // AHL is created as a SHIPPER business unit rather than a line operator, because
                // the tests later look it up through Shipper.findShipper and
                // Shipper.findOrCreateShipper.
                findOrCreateTestScopedBizUnit("AHL", BizRoleEnum.SHIPPER);
                LineOperator.findOrCreateLineOperator("RGG");
                //  * STORAGE CALENDARS (ArgoCalendar)
                ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.STORAGE);
                // * POWER CALENDARS (ArgoCalendar)
                ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.POWER);
                // * Routing Point (NWK)
                RoutingPoint.findOrCreateRoutingPoint("NWK", "USNWK");
            }
        });
        // The assertion checks the MessageCollector from the transaction, so setup errors are
        // reported here instead of as confusing failures in the tests.
        assertTrueResponseSuccess("Test data creation failed...", mc);
    }


    // super.tearDown runs first, and the log level change is the last step.
    protected void tearDown() throws Exception {
        super.tearDown();
        // The level is set after the superclass cleanup, so any logging from that cleanup still
        // uses WARN.
        LogUtils.setFrameworkLogLevel(Level.ERROR);
    }


    // Imports a unit whose file carries guarantees for two events, then checks the discharge CUE
    // guarantees field by field and the power-connect CUE guarantees by id and type.
    public void testUnitGuarantees() {
        // The container id must match the unit in the snxTestUnitGuarantees01.xml resource,
        // because reloadUfvById looks the unit up by this value after the import.
        final String ctr1 = "MUUU1234987";
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Equipment eq = Equipment.findEquipment(ctr1);
                // Deletes leftovers from earlier runs so the event history and CUE lookups below
                // only see rows from this import. A missing equipment record gives null, and the
                // helper then does nothing.
                purgeAllUnitsWithCuesAndGuaranteesForEq(eq);
            }
        });
        // Only the purge result is checked here; the billing setting transaction below is not
        // asserted.
        assertTrueResponseSuccess(mc);
        try {
            // Everything after this call runs inside try, so the finally block always calls
            // nullifyStorageCueCpx and clears the billing setting, even when an assertion fails.
            setStorageCueCpx();
            // Set the billing settings that will be needed for the rest of the script.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // With BILLING_CREATE_REEFER true, the power-connect event in the file is
                    // expected to get CUEs, which the UNIT_POWER_CONNECT branch below needs.
                    setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
                }
            });

            // The shipper change runs under an authenticated admin context at the yard's scope
            // coordinate rather than the default test session.
            PersistenceTemplate pt = new PersistenceTemplate(getAuthenticatedUserContext("admin", "admin", getTestUserContextAtYrd1111().getScopeCoordinate()));
            mc = pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // The TESTING data source is set on the thread before the entity change, so
                    // the change is made under that data source.
                    ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
                    final Shipper shipper = Shipper.findOrCreateShipper("AHL", "AHL");
                    // The shipper AHL is given credit status OAC before the import.
                    shipper.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
                }
            });
            assertTrueResponseSuccess(mc);

            // Replace the voided-expired date in the snx file with a date two days after the current system date.
            String pattern = "yyyy-MM-dd HH:mm:ss";
            // Because the pattern has no zone, the date is formatted in the JVM default time zone.
            // The assertions later compare it in the thread user's time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            // Example: a run at 14:30 on day N gives 14:30 on day N+2, which keeps the voided or
            // expired date in the future whenever the test runs.
            Date date = DateUtils.addDays(ArgoUtils.timeNow(), 2);
            String warrantyVoidDate = simpleDateFormat.format(date);

            String unitGuarantee = loadFileAsStringFromClasspath("snxTestUnitGuarantees01.xml");
            // replaceAll treats its first argument as a regular expression; here it is matched
            // literally because it has no special characters. Only an attribute exactly matching
            // the fixed value in the resource is replaced, so editing that value in the file
            // silently turns this into a no-op.
            unitGuarantee = unitGuarantee.replaceAll("voided-expired-date=\"2020-01-27T07:00:00\"", "voided-expired-date=\"" + warrantyVoidDate + "\"");
            // The whole edited document is imported as a string, so the file on the classpath
            // itself is never changed.
            mc = importCompleteSnxAsString(unitGuarantee);
            assertTrueResponseSuccess(mc);
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // The unit is reloaded in a new transaction, so the checks read what the
                    // import committed.
                    UnitFacilityVisit ufv = reloadUfvById(ctr1);
                    assertNotNull("Unit was not imported", ufv);
                    final Unit unit = ufv.getUfvUnit();
                    assertNotNull(unit);
                    // Each event in the history is matched to the CUE rows created from it, using
                    // the event gkey as the CUE source gkey.
                    List<Event> eventHistory = _serviceManager.getEventHistory(unit);
                    // These flags record which expected guarantees were seen. They are asserted
                    // only after the loop, so a guarantee that is never found fails there rather
                    // than inside it.
                    boolean isDischargeGuaranteeExist = false;
                    boolean isCreditPreautherizeGuaranteeExist = false;
                    boolean isGnte1 = false;
                    boolean isGnte2 = false;
                    for (Event event : eventHistory) {
                        Serializable inEventGkey = event.getEvntGkey();
                        final Serializable inUfvGkey = ufv.getUfvGkey();
                        // Discharge events are matched with getKey, while the power-connect branch
                        // below compares getId with the event type id.
                        if (EventEnum.UNIT_DISCH.getKey().equals(event.getEventTypeId())) {
                            // CUEs are filtered by both the event and the current ufv, so CUEs of
                            // other visits of the same unit are not counted.
                            Serializable[] cues = findCuesPrimaryKeysForEvent(inEventGkey, inUfvGkey);
                            assertNotNull(cues);
                            List<Serializable> cuePrimaryKeys = Arrays.asList(cues);
                            List<Guarantee> gntes = Guarantee.getGuaranteeListForCUEs(cuePrimaryKeys, BillingExtractEntityEnum.INV);
                            assertNotNull(gntes);
                            // At least two guarantees are required, and more are allowed. Extra
                            // guarantees with ids other than the two checked below are ignored.
                            assertTrue("Guarantees were not imported properly ", 2 <= gntes.size());
                            for (Guarantee gnte : gntes) {
                                // Guarantee 1131 must be a waiver for line operator MSK with a
                                // fixed-price override of amount 100.0.
                                if ("1131".equals(gnte.getGnteGuaranteeId())) {
                                    ScopedBizUnit customer = gnte.getGnteGuaranteeCustomer();
                                    assertNotNull(customer);
                                    assertEquals("Wrong value for customer", "MSK", customer.getBzuId());
                                    assertEquals("Wrong value for customer biz role", BizRoleEnum.LINEOP, customer.getBzuRole());
                                    assertEquals("Wrong value for guarantee type", GuaranteeTypeEnum.WAIVER, gnte.getGnteGuaranteeType());
                                    assertEquals("Wrong value for guarantee amount", Double.valueOf(100.0), gnte.getGnteGuaranteeAmount());
                                    assertEquals("Wrong value for guarantee notes", "Guarantees created through Snx", gnte.getGnteNotes());
                                    assertEquals("Wrong value for guarantee customer reference Id", "CUST REF1", gnte.getGnteCustomerReferenceId());
                                    assertEquals("Wrong value for guarantee overrideType", GuaranteeOverrideTypeEnum.FIXED_PRICE, gnte.getGnteOverrideValueType());
                                    final TimeZone tz = ContextHelper.getThreadUserTimezone();
                                    // The month arguments to assertDate are zero-based, like
                                    // Date.getMonth, so 0 means January and 1 means February.
                                    assertDate("wrong value for authorization expiration", 2010, 0, 27, tz, gnte.getGnteAuthorizationExpiration());
                                    // Date.getYear counts years from 1900, so 1900 is added back.
                                    // Only year, month and day are passed, so the time part of the
                                    // replaced date is not compared.
                                    assertDate("wrong value for voided expired date", date.getYear() + 1900, date.getMonth(), date.getDate(), tz, gnte.getGnteVoidedOrExpiredDate());
                                    assertDate("wrong value for voided expired date", 2010, 1, 27, tz, gnte.getGnteWaiverExpirationDate());
                                    isDischargeGuaranteeExist = true;
                                } else if ("31123456".equals(gnte.getGnteGuaranteeId())) {
                                    // Guarantee 31123456 carries the external user contact and
                                    // address fields, each of which is compared with the text in
                                    // the file. The country and state are checked by code after
                                    // null checks on the linked reference records.
                                    ScopedBizUnit customer = gnte.getGnteGuaranteeCustomer();
                                    assertNotNull(customer);
                                    assertEquals("Wrong value for customer", "MSK", customer.getBzuId());
                                    assertEquals("Wrong value for customer biz role", BizRoleEnum.LINEOP, customer.getBzuRole());
                                    assertEquals("Wrong value for n4 user id", "jdoe", gnte.getGnteN4UserId());
                                    assertEquals("Wrong value for external user id", "ABCD", gnte.getGnteExternalUserId());
                                    assertEquals("Wrong value for guarantee type", GuaranteeTypeEnum.WAIVER, gnte.getGnteGuaranteeType());
                                    final TimeZone tz = ContextHelper.getThreadUserTimezone();
                                    // Start and end days are also compared by calendar day in the
                                    // thread user's time zone.
                                    assertDate("wrong value for gnte start date", 2009, 0, 27, tz, gnte.getGnteGuaranteeStartDay());
                                    assertDate("wrong value for gnte start date", 2009, 0, 30, tz, gnte.getGnteGuaranteeEndDay());
                                    assertEquals("Wrong value for external user address1", "100 Example Street", gnte.getGnteExternalAddress1());
                                    assertEquals("Wrong value for external user address2", "Suite 100", gnte.getGnteExternalAddress2());
                                    assertEquals("Wrong value for external user city", "Springfield", gnte.getGnteExternalCity());
                                    assertEquals("Wrong value for external user contact name", "ACD customer", gnte.getGnteExternalContactName());
                                    RefCountry refCountry = gnte.getGnteExternalCountry();
                                    assertNotNull(refCountry);
                                    assertEquals("Wrong value for external user country", "US", refCountry.getCntryCode());
                                    RefState state = gnte.getGnteExternalState();
                                    assertNotNull(state);
                                    assertEquals("Wrong value for external user country", "CA", state.getStateCode());
                                    assertEquals("Wrong value for external user email address", "jdoe@mail.example", gnte.getGnteExternalEmailAddress());
                                    assertEquals("Wrong value for external user fax", "555-010-1111", gnte.getGnteExternalFax());
                                    assertEquals("Wrong value for external user telephone", "555-010-5000", gnte.getGnteExternalTelephone());
                                    assertEquals("Wrong value for guarantee notes", "FIXED_PRICE WAIVER Guarantees created through Snx", gnte.getGnteNotes());
                                    assertEquals("Wrong value for guarantee customer reference Id", "CUST REF2", gnte.getGnteCustomerReferenceId());
                                    assertEquals("Wrong value for guarantee overrideType", GuaranteeOverrideTypeEnum.FREE_NOCHARGE, gnte.getGnteOverrideValueType());
                                    assertDate("wrong value for voided expired date", date.getYear() + 1900, date.getMonth(), date.getDate(), tz, gnte.getGnteVoidedOrExpiredDate());
                                    isGnte1 = true;
                                }
                            }
                        } else if (EventEnum.UNIT_POWER_CONNECT.getId().equals(event.getEventTypeId())) {
                            // The power-connect CUEs exist only because BILLING_CREATE_REEFER was
                            // set to true earlier in this test.
                            Serializable[] cues = findCuesPrimaryKeysForEvent(inEventGkey, inUfvGkey);
                            assertNotNull(cues);
                            List<Serializable> cuePrimaryKeys = Arrays.asList(cues);
                            List<Guarantee> gntes = Guarantee.getGuaranteeListForCUEs(cuePrimaryKeys, BillingExtractEntityEnum.INV);
                            assertNotNull(gntes);
                            // As in the discharge branch, at least two guarantees must be present
                            // before they are matched by id or type.
                            assertTrue("Guarantees were not imported properly ", 2 <= gntes.size());
                            for (Guarantee gnte : gntes) {
                                // The guarantee with id 1234578910 is matched first, so it counts
                                // as the id match even if its type is CREDIT_PREAUTHORIZE.
                                if ("1234578910".equals(gnte.getGnteGuaranteeId())) {
                                    isGnte2 = true;
                                    assertEquals("Wrong value for guarantee customer reference Id", "CUST REF4", gnte.getGnteCustomerReferenceId());
                                } else if (GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.getKey().equals(gnte.getGnteGuaranteeType().getKey())) {
                                    // Any other guarantee whose type key equals
                                    // CREDIT_PREAUTHORIZE sets this flag and must carry reference
                                    // CUST REF3.
                                    isCreditPreautherizeGuaranteeExist = true;
                                    assertEquals("Wrong value for guarantee customer reference Id", "CUST REF3", gnte.getGnteCustomerReferenceId());
                                }
                            }
                        }
                    }
                    // The unit is exported and logged before the final assertions, so its XML
                    // appears in the log even when one of the flags is still false.
                    exportUnit(unit);
                    assertTrue(isDischargeGuaranteeExist);
                    assertTrue(isGnte1);
                    assertTrue(isGnte2);
                    assertTrue(isCreditPreautherizeGuaranteeExist);
                }
            });
            assertTrueResponseSuccess(mc);
        } finally {
            // Undoes the storage CUE complex setting and clears BILLING_CREATE_REEFER, so later
            // tests start from the default configuration.
            nullifyStorageCueCpx();
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    setSetting(InventoryConfig.BILLING_CREATE_REEFER, null);
                }
            });
        }
    }

    // Imports a unit whose line operator has both an import storage rule and a power rule. The
    // test expects no CUE on discharge and exactly two guarantees, 786 and 787, on the
    // power-connect CUEs.
    public void testUnitGuaranteesWhenLineOpHasStorageRuleAndPowerRule() {
        final String LINE_OP = "RGG";
        final String storageRuleId = "RGG IN/OUT";
        final String powerRuleId = "RGG REEFER IN/OUT";
        final String CTR_ID = "RGGU894444";

        // Purges container RGGU894444 from earlier runs, in the same way as the first test.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Equipment eq = Equipment.findEquipment(CTR_ID);
                purgeAllUnitsWithCuesAndGuaranteesForEq(eq);
            }
        });
        assertTrueResponseSuccess(mc);
        // A one-element array lets the anonymous callback pass the rule gkey back, because Java
        // only lets inner classes capture effectively final locals.
        final Serializable[] srulePowerGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The power rule is created in its own transaction, so its gkey exists before the
                // line operator's rule tree refers to it below.
                srulePowerGkey[0] = findOrCreatePowerRule(powerRuleId);
            }
        });
        try {
            // Unlike the first test, the storage CUE complex is cleared before the import.
            nullifyStorageCueCpx();
            // These settings are written through the facility session, while the import and the
            // checks run in the yard session.
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
                    // The two extra settings are also set back to null in the finally block.
                    setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, Boolean.TRUE);
                    setSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS, Boolean.TRUE);
                }
            });
            // As in the first test, the credit status changes run as an authenticated admin at the
            // yard scope.
            PersistenceTemplate pt = new PersistenceTemplate(getAuthenticatedUserContext("admin", "admin", getTestUserContextAtYrd1111().getScopeCoordinate()));
            mc = pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
                    Shipper shipper = Shipper.findShipper("AHL");
                    assertNotNull(shipper);
                    shipper.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
                    LineOperator line = LineOperator.findLineOperatorById(LINE_OP);
                    assertNotNull(line);
                    line.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
                    // The storage rule spans YARD_IN to YARD_OUT, while the power rule created in
                    // findOrCreatePowerRule spans POWER_CONNECT to POWER_DISCONNECT.
                    StorageRule storageRule = StorageRule.findOrCreateStorageRule(storageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, "YARD_IN", "YARD_OUT", null);
                    assertNotNull(storageRule);
                    // Both rule predicates test this path on the ufv for UnitCategoryEnum.IMPORT,
                    // so they apply only to import units.
                    String metaFieldStr = "ufvUnit.unitCategory";
                    // Zero free days and no sibling predicate; STORAGE_RULE_TABLE_KEY is the key
                    // under which the storage rule gkey is stored in the sub-predicate's mapped
                    // values.
                    ValueHolder storageRuleDto = createRule(metaFieldStr, UnitCategoryEnum.IMPORT, storageRuleId, storageRule.getSruleGkey(), 0, null, InventoryBizMetafield.STORAGE_RULE_TABLE_KEY);
                    assertNotNull(storageRuleDto);
                    // The predicate tree is stored on the line operator, so units of RGG that
                    // match it are meant to use this rule.
                    line.setLineStorageRuleDto(storageRuleDto);

                    // The same category test, built again with the power rule gkey from the
                    // earlier transaction under POWER_RULE_TABLE_KEY.
                    ValueHolder powerRuleDto = createRule(metaFieldStr, UnitCategoryEnum.IMPORT, powerRuleId, srulePowerGkey[0], 0, null, InventoryBizMetafield.POWER_RULE_TABLE_KEY);
                    line.setLinePowerRuleDto(powerRuleDto);
                }
            });
            assertTrueResponseSuccess(mc);

            // This import returns no MessageCollector, so any import problem shows up only through
            // the checks below.
            importSnxFromFile("snxTestUnitGuarantees02.xml", getTestUserContextAtYrd1111());

            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    UnitFacilityVisit ufv = reloadUfvById("RGGU894444");
                    assertNotNull("Unit was not imported", ufv);
                    final Unit unit = ufv.getUfvUnit();
                    assertNotNull(unit);
                    List<Event> eventHistory = _serviceManager.getEventHistory(unit);
                    boolean is786GuranteeImported = false;
                    boolean is787GuranteeImported = false;
                    boolean isUnitDischEventImported = false;
                    boolean isUnitPowerConnectEventImported = false;
                    boolean isUnitWantsPowerYesEventImported = false;
                    // At least three events are needed: discharge, power connect and wants power
                    // yes, each of which must be seen below.
                    assertTrue("unExpected event imported", eventHistory.size() >= 3);
                    for (Event event : eventHistory) {
                        Serializable inEventGkey = event.getEvntGkey();
                        final Serializable ufvGkey = ufv.getUfvGkey();
                        if (EventEnum.UNIT_DISCH.getKey().equals(event.getEventTypeId())) {
                            Serializable[] cues = findCuesPrimaryKeysForEvent(inEventGkey, ufvGkey);
                            // The discharge event must have no CUEs for this ufv. A null array
                            // here would throw instead of failing the assertion.
                            assertTrue(cues.length == 0);
                            isUnitDischEventImported = true;
                        } else if (EventEnum.UNIT_POWER_CONNECT.getId().equals(event.getEventTypeId())) {
                            // The setting is read back rather than assumed. A null value counts as
                            // false.
                            Boolean canCreatePowerCue = (Boolean) getSetting(InventoryConfig.BILLING_CREATE_REEFER);
                            // If this is false, the guarantee checks are skipped, the 786 and 787
                            // flags stay false and the assertions after the loop fail.
                            canCreatePowerCue = canCreatePowerCue != null && canCreatePowerCue;
                            if (canCreatePowerCue) {
                                // The ufv is hydrated again by gkey so the text built for failure
                                // messages reflects its stored state.
                                ufv = UnitFacilityVisit.hydrate(ufvGkey);
                                String ufvToString = constructStorageUfv(ufv);
                                Serializable[] cues = findCuesPrimaryKeysForEvent(inEventGkey, ufvGkey);
                                // The ufv text is included in the message to help identify which
                                // visit had no CUEs.
                                assertTrue("No valid cue found for ufv " + ufvToString, cues != null && cues.length > 0);
                                List<Guarantee> gntes = Guarantee.getGuaranteeListForCUEs(cues, BillingExtractEntityEnum.INV);
                                assertNotNull(gntes);
                                // Exactly two guarantees are allowed here. The loop then fails on
                                // any id other than 786 or 787, so a duplicate of one id leaves
                                // the other flag false.
                                assertEquals("Unknow guarante is imported for ufv " + ufvToString, 2, gntes.size());
                                for (Guarantee gnte : gntes) {
                                    if ("786".equals(gnte.getGnteGuaranteeId())) {
                                        is786GuranteeImported = true;
                                        assertEquals("Wrong value for guarantee customer reference Id", "CUST REF5", gnte.getGnteCustomerReferenceId());
                                    } else if ("787".equals(gnte.getGnteGuaranteeId())) {
                                        is787GuranteeImported = true;
                                        assertEquals("Wrong value for guarantee customer reference Id", "CUST REF6", gnte.getGnteCustomerReferenceId());
                                    } else {
                                        // fail ends the test at once with the unexpected guarantee
                                        // id.
                                        fail("Unknown Guarantee is imported: " + gnte.getGnteGuaranteeId());
                                    }
                                }
                            }
                            isUnitPowerConnectEventImported = true;
                        } else if (EventEnum.UNIT_WANTS_POWER_YES.getId().equals(event.getEventTypeId())) {
                            // The wants power yes event is only checked for presence, with no CUE
                            // or guarantee checks.
                            isUnitWantsPowerYesEventImported = true;
                        }
                    }
                    // Each flag set in the loop is asserted here, so a missing event type or
                    // guarantee fails the test.
                    assertTrue(is786GuranteeImported);
                    assertTrue(is787GuranteeImported);
                    assertTrue(isUnitDischEventImported);
                    assertTrue(isUnitPowerConnectEventImported);
                    assertTrue(isUnitWantsPowerYesEventImported);
                    // Here the export runs only after all assertions pass, unlike in the first
                    // test.
                    exportUnit(unit);
                }
            });
            assertTrueResponseSuccess(mc);
        } catch (Exception e) {
            // Checked exceptions are logged and rethrown unchecked. JUnit assertion failures are
            // Errors, not Exceptions, so they pass through this catch unchanged.
            LOGGER.error(e);
            throw new RuntimeException(e);
        } finally {
            // The storage CUE complex is cleared again and the three settings are set back to
            // null, whatever happened in the try block.
            nullifyStorageCueCpx();
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    setSetting(InventoryConfig.BILLING_CREATE_REEFER, null);
                    setSetting(InventoryConfig.BILLING_EXCLUDE_WAIVED_DAYS_FOR_TIER_CALCULATION, null);
                    setSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS, null);
                }
            });
        }
    }


    // Must run inside a transaction, because it loads and deletes entities through the thread's
    // session and complex. It deletes things in this order: guarantees, then CUEs, then the unit,
    // then the equipment.
    private void purgeAllUnitsWithCuesAndGuaranteesForEq(Equipment inEq) {
        // A null equipment means nothing was imported before, so nothing is deleted.
        if (inEq != null) {
            Complex cpx = ContextHelper.getThreadComplex();
            // Finds every unit that uses this equipment in the thread's complex, not only the
            // active one.
            Collection<Unit> units = getFndr().findAllUnitsUsingEq(cpx, inEq);
            for (Unit unit : units) {
                List<Event> eventsHistory = _serviceManager.getEventHistory(unit);
                for (Event event : eventsHistory) {
                    // The active ufv is read again on each event. A unit with no active ufv keeps
                    // its CUEs and guarantees and is still purged below.
                    UnitFacilityVisit ufv = unit.getUnitActiveUfv();
                    if (ufv != null) {
                        Serializable ufvGkey = ufv.getUfvGkey();
                        Serializable[] cueKeys = findCuesPrimaryKeysForEvent(event.getEvntGkey(), ufvGkey);
                        // A null or empty array means the event produced no CUEs, so it has no
                        // guarantees either.
                        if (cueKeys != null && cueKeys.length > 0) {
                            List<Serializable> extractGkeys = Arrays.asList(cueKeys);
                            if (!extractGkeys.isEmpty()) {
                                // Guarantees are found through the CUE keys and deleted before
                                // those CUEs are loaded and deleted.
                                List<Guarantee> gntes = Guarantee.getGuaranteeListForCUEs(extractGkeys, BillingExtractEntityEnum.INV);
                                for (Guarantee gnte : gntes) {
                                    ArgoUtils.carefulDelete(gnte);
                                }
                                // clear empties only the list returned by the query; the rows were
                                // deleted in the loop above.
                                gntes.clear();
                                for (Serializable cueKey : extractGkeys) {
                                    // Each CUE is loaded by primary key through the instance's
                                    // Hibernate API and then deleted.
                                    final ChargeableUnitEvent cue = (ChargeableUnitEvent) _hibernateApi.load(ChargeableUnitEvent.class, cueKey);
                                    ArgoUtils.carefulDelete(cue);
                                }
                            }
                        }
                    }
                }
                // The unit is purged only after all of its events have been processed.
                getMngr().purgeUnit(unit);
            }
            // The equipment is deleted last, after every unit that used it has been purged.
            ArgoUtils.carefulDelete(inEq);
        }
    }

    // Must run inside a transaction. It returns the gkey that createRule stores in the power rule
    // predicate's mapped values.
    private Long findOrCreatePowerRule(String inSruleId) {
        // An existing rule with this id is reused, and the power settings below are applied to it
        // each time.
        StorageRule rule = StorageRule.findOrCreateStorageRule(inSruleId, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, "POWER_CONNECT", "POWER_DISCONNECT", null);
        // Marking the rule as a power rule, counting both end days and charging by DAY makes it a
        // per-day power rule from connect to disconnect.
        rule.setSruleIsRuleForPower(Boolean.TRUE);
        rule.setSruleIsStartDayIncluded(Boolean.TRUE);
        rule.setSruleIsEndDayIncluded(Boolean.TRUE);
        rule.setSrulePowerChargeBy(PowerChargeEnum.DAY);
        // update saves the changed flags for both a newly created rule and one found from an
        // earlier run.
        HibernateApi.getInstance().update(rule);
        return rule.getSruleGkey();
    }

    // Builds the top predicate of an entity mapping tree: metafield EQ value, not negated, with
    // createSubRule as its child. Example: ufvUnit.unitCategory EQ IMPORT, with a child holding
    // the rule gkey and 0 free days.
    @SuppressWarnings({"unchecked"})
    private ValueHolder createRule(String inMetafieldId, UnitCategoryEnum inValue, String inSruleId, Serializable inSruleGkey, int inAmountOfFreeDays, ValueHolder inSibling, MetafieldId inMetaFeild) {
        // The entity name EntityMappingPredicate marks this ValueObject as a mapping predicate
        // node.
        ValueObject vao = new ValueObject("EntityMappingPredicate");
        vao.setFieldValue(ArgoField.EMAPP_METAFIELD, MetafieldIdFactory.valueOf(inMetafieldId));
        vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
        vao.setFieldValue(ArgoField.EMAPP_VALUE, inValue);
        vao.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.FALSE);

        // The UI value is the value's description translated for the thread user, so the stored
        // text depends on that user's locale.
        String message = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().
                getMessage(inValue.getDescriptionPropertyKey());

        vao.setFieldValue(ArgoField.EMAPP_UI_VALUE, message);

        // inSibling becomes the next predicate at this level, and createSubRule receives the same
        // object. Both calls here pass null, so there is no sibling.
        vao.setFieldValue(ArgoField.EMAPP_NEXT_PREDICATE, inSibling);
        // The child repeats the same criterion and carries the mapped values that select the rule.
        vao.setFieldValue(ArgoField.EMAPP_SUB_PREDICATE, createSubRule(inMetafieldId, inValue, inSruleId, inSruleGkey, inAmountOfFreeDays, inSibling, inMetaFeild));
        return vao;
    }

    // Builds the leaf predicate. It has the same metafield, verb and value as its parent, no
    // sub-predicate, and two mapped values: the rule gkey under inFieldId and the free days count.
    @SuppressWarnings({"unchecked"})
    private ValueHolder createSubRule(String inMetafieldId, UnitCategoryEnum inValue, String inSruleId, Serializable inSruleGkey, int inAmountOfFreeDays, ValueHolder inSibling, MetafieldId inFieldId) {
        ValueObject vao = new ValueObject("EntityMappingPredicate");
        // The FieldValue pairs the rule gkey with the rule id as its display text, for example the
        // power rule gkey with RGG REEFER IN/OUT.
        FieldValue fv1 = new FieldValue(inFieldId, inSruleGkey, inSruleId);
        // Free days are stored both as the int and as its text, so 0 becomes the value 0 with
        // display text "0".
        FieldValue fv2 = new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, inAmountOfFreeDays, String.valueOf(inAmountOfFreeDays));
        FieldValue fv[] = {fv1, fv2};
        vao.setFieldValue(ArgoField.EMAPP_METAFIELD, MetafieldIdFactory.valueOf(inMetafieldId));
        vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
        vao.setFieldValue(ArgoField.EMAPP_VALUE, inValue);
        vao.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.FALSE);

        String message = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().
                getMessage(inValue.getDescriptionPropertyKey());

        vao.setFieldValue(ArgoField.EMAPP_UI_VALUE, message);

        vao.setFieldValue(ArgoField.EMAPP_NEXT_PREDICATE, inSibling);
        // A null sub-predicate makes this node the leaf of the tree.
        vao.setFieldValue(ArgoField.EMAPP_SUB_PREDICATE, null);
        // The two mapped values are stored as an array, in the order rule key then free days.
        vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, fv);
        return vao;
    }

    // Exports the unit through SNX by its gkey and logs the resulting XML.
    private void exportUnit(Unit inUnit) {
        Element e = exportEntityViaSnx("Unit", new Serializable[]{inUnit.getUnitGkey()});
        // forceLogAtInfo is used because setUp lowered the framework log level to WARN; the XML is
        // pretty-printed.
        LogUtils.forceLogAtInfo(LOGGER, XmlUtil.toString(e, true));
    }

    // Returns the primary keys of ChargeableUnitEvent rows whose source gkey is the event and
    // whose ufv gkey is the given visit.
    private static Serializable[] findCuesPrimaryKeysForEvent(Serializable inEventGkey, Serializable inUfvGkey) {
        // Both predicates are added to one query, so a CUE is returned only when it matches both
        // the event gkey and the ufv gkey.
        final DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent").addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, inEventGkey)).
                addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey));
        // Only primary keys are fetched; callers load entities or query guarantees from them as
        // needed.
        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    }

    // Each test instance looks this bean up when it is constructed, and it serves the event
    // history lookups in the tests and the purge helper.
    private final ServicesManager _serviceManager = (ServicesManager) Roastery.getBean("servicesManager");
    // Shared by all instances; used for the SNX export log output and the exceptions caught in the
    // second test.
    private static final Logger LOGGER = Logger.getLogger(SnxUnitGuaranteesSaTestSuite.class);
}

/*
 * JUnit 3 tests for storage rules, run against yard 1111, that go through the CRUD delegate. One
 * test creates a rule and deletes it with no SEVERE messages. Three tests each build a rule, a
 * calendar and a line operator in one transaction, and attach the rule to the operator as a
 * storage, power or line storage rule DTO. Each then expects a delete of that rule to fail with
 * STORAGE_RULE_ID_REFERENCED. Rule gkeys leave the transaction callback through a one-element
 * array.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.text.ParseException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class StorageRuleSaTestSuite extends AbstractInventoryTestCase {

    public StorageRuleSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Lets a JUnit 3 runner collect every public test method of this class by reflection.
     */
    public static Test suite() {
        return new TestSuite(StorageRuleSaTestSuite.class);
    }

    @Override
     protected void setUp() throws Exception {
        super.setUp();
        // Framework logging is cut to WARN while this class stays at INFO, so the suite's own
        // messages are not buried.
        LogUtils.setFrameworkLogLevel(Level.WARN);
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // JUnit 3 runs tearDown even after a failed test, so endHibernate here still runs when a
        // test stops before its own endHibernate call.
        endHibernate();
    }


    /**
     * Creates a rule with all four include flags false, spanning _startDay to _endDay, then
     * deletes it by the key that create returned; both responses must carry zero SEVERE messages.
     */
    public void testCreateStorageRule() {
        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(UnitField.SRULE_ID, _sruleId);
        fields.setFieldChange(UnitField.SRULE_IS_START_DAY_INCLUDED, Boolean.FALSE);
        fields.setFieldChange(UnitField.SRULE_IS_END_DAY_INCLUDED, Boolean.FALSE);
        fields.setFieldChange(UnitField.SRULE_IS_FREEDAYS_INCLUDED, Boolean.FALSE);
        fields.setFieldChange(UnitField.SRULE_IS_GRATIS_INCLUDED, Boolean.FALSE);
        fields.setFieldChange(UnitField.SRULE_START_DAY,_startDay);
        fields.setFieldChange(UnitField.SRULE_END_DAY,_endDay);
        // The user context is fetched inside a yard 1111 session, and that session is ended before
        // the CRUD requests; endHibernate is called again after each request.
        startHibernateAtYard1111();
        _user = getTestUserContextAtYrd1111();
        endHibernate();
        BizRequest req = new BizRequest(_user);
        BizResponse response = CrudDelegate.requestCreate(_user, "StorageRule", null,fields);
        Serializable pk1 = response.getCreatedPrimaryKey();
        endHibernate();
        // The whole response goes into the failure text, so the messages that caused a failure
        // show in the test output.
        assertEquals("testCreateStorageRule failed \n " + response, 0, response.getMessageCount(MessageLevel.SEVERE));
        // Deletes by the created primary key; if create had failed, the assertion above would
        // already have stopped the test.
        BizResponse delresponse = CrudDelegate.requestDelete(_user, "StorageRule", response.getCreatedPrimaryKey());
        int delstatus = delresponse.getStatus();
        endHibernate();
        assertEquals("testDeleteStorageRule failed \n " + delresponse, 0, delresponse.getMessageCount(MessageLevel.SEVERE));
    }

    public void testStorageRuleDeletion() throws BizViolation, ParseException {
        // Unique ids with these prefixes stop findOrCreate from picking up a rule, container or
        // line left by another run.
        final String CTR_ID = ArgoTestUtil.getUniqueId("STTU", 7);
        final String STORAGE_RULE_ID = ArgoTestUtil.getUniqueId("STRG", 4);
        final String LINE_ID = ArgoTestUtil.getUniqueId("STVD", 4);
        // An anonymous class can only read final locals, so this one-element array carries the new
        // rule's gkey out of the transaction callback.
        final Serializable[] storageRruleGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StorageRule storageRule = StorageRule.findOrCreateStorageRule(STORAGE_RULE_ID, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, _startDay, _endDay, getStorageCalendar());
                // The rule is saved before its gkey is read on the next step.
                _hibernateApi.save(storageRule);

                storageRruleGkey[0] = storageRule.getSruleGkey();

                LineOperator lineOperator = LineOperator.findOrCreateLineOperator(LINE_ID);
                lineOperator.setFieldValue(ArgoRefField.BZU_NAME, LINE_ID);
                lineOperator.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.0d);
                lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

                // createRule builds a DTO that ties container CTR_ID to this rule's id and gkey;
                // setting it on the line operator is what makes the rule referenced.
                ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(), CTR_ID, STORAGE_RULE_ID, storageRule.getSruleGkey(), 1, null);
                lineOperator.setLineStorageRuleDto(storageRuleDto);
            }
        });

        // The delete runs after invoke has returned, outside the callback's transaction, so it
        // sees the operator's reference and must fail with the referenced-rule key.
        BizResponse response = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "StorageRule", storageRruleGkey[0]);
        assertResponseFailed(response, InventoryPropertyKeys.STORAGE_RULE_ID_REFERENCED);
    }

    /**
     * Same flow as the storage case, but with a power rule on a POWER calendar attached through
     * setLinePowerRuleDto; it is still deleted as entity "StorageRule" and must fail with the same
     * key.
     */
    public void testPowerRuleDeletion() throws BizViolation, ParseException {
        final String CTR_ID = ArgoTestUtil.getUniqueId("PWTU", 7);
        final String POWER_RULE_ID = ArgoTestUtil.getUniqueId("PWER", 4);
        final String LINE_ID = ArgoTestUtil.getUniqueId("PWVD", 4);
        final Serializable[] storageRruleGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StorageRule storageRule = StorageRule.findOrCreatePowerRule(POWER_RULE_ID, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, _startDay, _endDay, getPowerCalendar());
                _hibernateApi.save(storageRule);

                storageRruleGkey[0] = storageRule.getSruleGkey();

                LineOperator lineOperator = LineOperator.findOrCreateLineOperator(LINE_ID);
                lineOperator.setFieldValue(ArgoRefField.BZU_NAME, LINE_ID);
                lineOperator.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.0d);
                lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

                ValueHolder powerRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(), CTR_ID, POWER_RULE_ID, storageRule.getSruleGkey(), 1, null);
                lineOperator.setLinePowerRuleDto(powerRuleDto);
            }
        });

        BizResponse response = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "StorageRule", storageRruleGkey[0]);
        assertResponseFailed(response, InventoryPropertyKeys.STORAGE_RULE_ID_REFERENCED);
    }

    /**
     * Same flow as the storage case, but the DTO is attached through setLineLineStorageRuleDto.
     */
    public void testLineStorageRuleDeletion() throws BizViolation, ParseException {
        final String CTR_ID = ArgoTestUtil.getUniqueId("STTU", 7);
        final String STORAGE_RULE_ID = ArgoTestUtil.getUniqueId("STRG", 4);
        final String LINE_ID = ArgoTestUtil.getUniqueId("STVD", 4);
        final Serializable[] storageRruleGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                StorageRule storageRule = StorageRule.findOrCreateStorageRule(STORAGE_RULE_ID, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, _startDay, _endDay, getStorageCalendar());
                _hibernateApi.save(storageRule);

                storageRruleGkey[0] = storageRule.getSruleGkey();

                LineOperator lineOperator = LineOperator.findOrCreateLineOperator(LINE_ID);
                lineOperator.setFieldValue(ArgoRefField.BZU_NAME, LINE_ID);
                lineOperator.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT, 12000.0d);
                lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);

                ValueHolder storageRuleDto = createRule(UnitField.UFV_UNIT_ID.getFieldId(), CTR_ID, STORAGE_RULE_ID, storageRule.getSruleGkey(), 1, null);
                lineOperator.setLineLineStorageRuleDto(storageRuleDto);
            }
        });

        BizResponse response = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "StorageRule", storageRruleGkey[0]);
        assertResponseFailed(response, InventoryPropertyKeys.STORAGE_RULE_ID_REFERENCED);
    }

    private ArgoCalendar getStorageCalendar() {

        // Each call makes a new STORAGE calendar under a fresh unique id, so no test shares a
        // calendar.
        return ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, ArgoTestUtil.getUniqueId("STCL", 4), "Test Storage Calendar", false);
    }

    private ArgoCalendar getPowerCalendar() {

        return ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, ArgoTestUtil.getUniqueId("PWCL", 4), "Test Power Calendar", false);
    }

    private UserContext _user;
    /**
     * Fixed rule id used only by testCreateStorageRule; unlike the other tests it is not made
     * unique per run.
     */
    private String _sruleId = "UNIT TEST YARD_IN";
    /**
     * Start and end day values shared by every rule these tests create.
     */
    private String _startDay = "YARD_IN";
    private String _endDay = "YARD_OUT";

    private static final Logger LOGGER = Logger.getLogger(StorageRuleSaTestSuite.class);

}

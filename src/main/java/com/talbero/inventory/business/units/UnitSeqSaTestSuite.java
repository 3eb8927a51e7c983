/*
 * Checks that InventorySequenceProvider hands out increasing values within one Hibernate session
 * and across separate sessions, and that its within-year test sequence restarts at 1 when its
 * stored previous date falls in an earlier year. Each session is opened with the same user
 * context, set up in setUp, and the provider is then read several times in each one.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.ArgoSequence;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.LogUtils;

import java.util.Calendar;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Test case for inventory sequence values
 */
public class UnitSeqSaTestSuite extends BaseArgoTestCase {

    public UnitSeqSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(UnitSeqSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // This class logs at DEBUG while Hibernate is held at INFO, so the logged sequence values
        // are not buried in SQL output.
        LogUtils.setLogLevel(getClass(), Level.DEBUG);
        LogUtils.setLogLevel("org.hibernate", Level.INFO);
        // Every startHibernateWithUser call in the test reuses this context, so all sessions draw
        // from the same sequence scope.
        _testUser = getTestUserContextAtYrd1111();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testSequence() {

        // Get two sequence values from session one.

        startHibernateWithUser(_testUser);
        startTransaction();

        InventorySequenceProvider provider = new InventorySequenceProvider();
        Long tranSeq1 = provider.getPinNbrNextSeqValue();
        Long tranSeq2 = provider.getPinNbrNextSeqValue();
        LOGGER.info("Sequence 1 = " + tranSeq1);
        LOGGER.info("Sequence 2 = " + tranSeq2);
        assertNotNull("Sequence 1 was null ", tranSeq1);
        assertNotNull("Sequence 2 was null ", tranSeq2);
        // A strict less-than is required, so two calls that return the same value also fail.
        assertTrue("Sequence 1 not less than sequence 2", tranSeq1 < tranSeq2);


        // End the session and get further sequence values from a new one.
        endTransactionAndSession(false);
        endHibernate();

        startHibernateWithUser(_testUser);
        startTransaction();
        provider = new InventorySequenceProvider();

        Long tranSeq3 = provider.getPinNbrNextSeqValue();
        Long tranSeq4 = provider.getPinNbrNextSeqValue();
        LOGGER.info("Sequence 3 = " + tranSeq3.toString());
        LOGGER.info("Sequence 4 = " + tranSeq4.toString());
        assertNotNull("Sequence 3 was null ", tranSeq3);
        assertNotNull("Sequence 4 was null ", tranSeq4);
        // This comparison crosses the session boundary: values from a fresh session must continue
        // past those already handed out, not restart.
        assertTrue("Sequence 2 not less than sequence 3", tranSeq2 < tranSeq3);
        assertTrue("Sequence 3 not less than sequence 4", tranSeq3 < tranSeq4);

        // reset the session
        endTransactionAndSession(false);
        endHibernate();

        // No transaction is started for this session, unlike the two before it.
        startHibernateWithUser(_testUser);
        provider = new InventorySequenceProvider();

        Long tranSeq5 = provider.getTestNextSeqValueWithinYear();
        Long tranSeq6 = provider.getTestNextSeqValueWithinYear();
        LOGGER.info("Sequence 5 = " + tranSeq5.toString());
        LOGGER.info("Sequence 6 = " + tranSeq6.toString());
        assertNotNull("Sequence 5 was null ", tranSeq5);
        assertNotNull("Sequence 6 was null ", tranSeq6);
        assertTrue("Sequence 5 not less than sequence 6", tranSeq5 < tranSeq6);

        // Now test for reset
        // Manually force some attributes, so that reset is triggered
        ArgoSequence testSeq = provider.findTestSequence();
        // Calendar.set keeps the current time of day and changes only year, month and day, so the
        // result is the same moment one year earlier.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR) - 1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); // one year ago
        assertNotNull("testSeq was null", testSeq);
        // An earlier-year previous date is what the next getTestNextSeqValueWithinYear call is
        // expected to read as a year change and reset on.
        testSeq.setFieldValue(ArgoField.SEQ_PREVIOUS_DATE, c.getTime()); // set previous date
        endHibernate();

        // Will start a new session with same user
        startHibernateWithUser(_testUser);

        // The provider created before the previous session ended is reused here, so the reset has
        // to come from the sequence row written earlier, not from any new provider.
        Long tranSeq7 = provider.getTestNextSeqValueWithinYear();
        LOGGER.info("Sequence 7 = " + tranSeq7.toString());
        assertNotNull("Sequence 7 was null ", tranSeq7);
        // assertEquals compares the two Long objects by value, so the separately boxed 1 still
        // matches.
        assertEquals("Sequence within year should now be 1", new Long(1L), tranSeq7);

    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    private static final Logger LOGGER = Logger.getLogger(UnitSeqSaTestSuite.class.getName());
    private UserContext _testUser;


}

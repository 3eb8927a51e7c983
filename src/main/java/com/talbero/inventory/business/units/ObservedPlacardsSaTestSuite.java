/*
 * Checks that an observed placard can be attached to a unit and read back. A yard unit is created
 * in one session and its gkey kept. A second session rehydrates the unit by that gkey and adds an
 * observed placard tied to the ObsPlacardUnitTest placard. A third session reloads the unit and
 * asserts that its observed-placard set is non-null and non-empty, and purges before and after
 * keep the container free of other runs' units.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;

import java.io.Serializable;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class ObservedPlacardsSaTestSuite extends AbstractInventoryTestCase {

	public ObservedPlacardsSaTestSuite(String s) {
		super(s);
	}
	
	public static Test suite() {
		return new TestSuite(ObservedPlacardsSaTestSuite.class);
	}

	protected void setUp()
		throws Exception
	{
		super.setUp();
	}

	public void testObservedPlacards() {
		final String CTR_ID_IN_YARD1 = "OBSU2234001";

		Serializable unit1Gkey = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});

		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit1Gkey = unit.getUnitGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		endHibernate();

        startHibernateAtYard1111();
        // Hydrating by the saved gkey gives a unit loaded in this session; the object from the
        // earlier, closed session is not reused.
        Unit unitTemp = Unit.hydrate(unit1Gkey);
        updateObservedPlacards(unitTemp);
        endHibernate();

        startHibernateAtYard1111();

        // Reloads the unit in this session and reads its placards.
        unitTemp = Unit.hydrate(unit1Gkey);
        Set unitObsPlacards = unitTemp.getUnitObservedPlacards();
        assertNotNull("Unit should have had non-null observed placards", unitObsPlacards);
        assertTrue("Unit should have had atleast one observed placard", unitObsPlacards.size() >= 1);
        endHibernate();

        // Purges again so the next run starts without this container's units.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});
	}

    /**
     * Finds or creates the shared test placard, then records an observed placard on the unit and
     * checks that its remark reads back. Exceptions are logged rather than rethrown, so such a
     * failure surfaces only through the caller's size check; JUnit assertion failures are Errors
     * and still propagate.
     */
    private void updateObservedPlacards(Unit inUnit){
      try{

		Placard placard = Placard.findPlacard("ObsPlacardUnitTest");

		if(placard == null)
		{
			Placard.createPlacard("ObsPlacardUnitTest","testing observed placard can link to placard",400.00);
		}

		// Looked up again because the value returned by createPlacard is not kept, so this line
		// yields the placard whether it was found or just created.
		placard = Placard.findPlacard("ObsPlacardUnitTest");

		assertNotNull("Placard just creted should not be null", placard);

        ObservedPlacard observedPlacard = ObservedPlacard.createObservedPlacard(inUnit, "ObsPlacardUnitTest");

        observedPlacard.setObsplacardRemark("ObsPlacardRemark");

        assertEquals("GetFieldValue failed for LastReeferRecordRemark","ObsPlacardRemark", observedPlacard.getObsplacardRemark() );

      } catch (Exception e) {

    	  LOGGER.error("updateObservedPlacards: failure during test" , e);

      }

    }

    private static final Logger LOGGER = Logger.getLogger(ObservedPlacardsSaTestSuite.class);

}

/*
 * Checks that a Positionable built from a new yard unit visit returns that unit's ID from
 * getValueObject in two settings: with no Hibernate session but a request context for the yard
 * user, and again in a fresh Hibernate session after that context is cleared. The visit is created
 * and its key and slot read in a first session, which ends before either query.
 */
package com.talbero.inventory.util.position;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.TestRequestContext;
import com.talbero.framework.presentation.context.IRequestContextManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

public class PositionableSaTestSuite extends BaseArgoTestCase {
	
	/**
	 * Unit ID given to the visit the test creates and expected back in the UNIT_ID field; the
	 * purge before makeUfv receives the same ID.
	 */
	private static final String EXPECTED = "PSTS0000001";
	
	public PositionableSaTestSuite(String inS){
		super(inS);
	}
	
	public void testGetValueObject() throws Exception {
		startHibernateAtYard1111();
		InventoryTestUtils.purgeUnitsByEqId(EXPECTED);
		UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EXPECTED, UfvTransitStateEnum.S40_YARD);
		
		IPositionable p = new Positionable(IPositionable.PositionType.UNIT_FACILITY_VISIT, ufv.getPrimaryKey(),ufv.getUfvLastKnownPosition().getPosSlot());
    	endHibernate();
    	
    	initRequestContext( getTestUserContextAtYrd1111() );
    	
    	// Runs with no Hibernate session open; only the request context set on the line above is
    	// in place.
    	ValueSource v = p.getValueObject(new MetafieldIdList(new MetafieldId[]{UnitField.UNIT_ID}));
    	assertNotNull(v);
    	assertEquals(EXPECTED, v.getFieldValue(UnitField.UNIT_ID));
    	
    	// Clearing first means the repeat query below runs inside Hibernate without a request
    	// context, the reverse of the first query.
    	clearRequestContext();
    	startHibernateAtYard1111();
    	// Re-evaluate this
    	v = p.getValueObject(new MetafieldIdList(new MetafieldId[]{UnitField.UNIT_ID}));
    	assertNotNull(v);
    	assertEquals(EXPECTED, v.getFieldValue(UnitField.UNIT_ID));
    	endHibernate();
	}
	
	/**
	 * Installs a TestRequestContext for the given user through the requestContextManager bean;
	 * clearRequestContext later removes it through the same bean.
	 */
	private void initRequestContext(UserContext inUserContext){
        TestRequestContext rc = new TestRequestContext();
		rc.setUserContext(inUserContext);

        IRequestContextManager rcMgr =
                (IRequestContextManager)
                PortalApplicationContext.getBean("requestContextManager");
        rcMgr.setContext(rc);
	}

    private void clearRequestContext(){
        IRequestContextManager rcMgr =
                (IRequestContextManager)
                PortalApplicationContext.getBean("requestContextManager");
        rcMgr.clearContext();  
    }

}

/*
 * Drives the mobile JSF yard inventory screen end to end. The test first builds its data in yard
 * 1121 through a private AbstractInventoryTestCase subclass held in _helper, creating a container
 * unit, a chassis carried by it, and an accessory on each. It then logs in for a scope, opens the
 * yard inventory app, runs a query for the container and checks the chassis field on the unit
 * page. Each data step runs in its own sessionForYard1121 callback, and a BizViolation is turned
 * into a test failure carrying its text.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.web.InventoryMobileGuiMetafield;

import junit.framework.TestCase;

import org.apache.log4j.Level;

public class UnitRelationModelYardInventoryMobileWebTestSuite extends ArgoJSFWebTestCase {
	
	// ----------------------------------------------------
    //  ArgoJSFWebTestCase overrides
    // ----------------------------------------------------
	@Override
    public void setUp() throws Exception {
        super.setUp();
        // The helper's test scopes are prepared before any test calls sessionForYard1121 through
        // it.
        _helper.initializeTestScopes();
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }

	
	// ----------------------------------------------------
	//  Test Cases
	// ----------------------------------------------------
    public void testQueryFlow() {
    	final String CTR_ID = "TQFU1234001";
    	final String CHS_ID = "TQFCZ01";
    	final String CHS_ACRY_ID = "TQFCZAC01";
    	final String CTR_ACRY_ID = "TQFCZAC02";
    	createUnit( CTR_ID );
    	attachChassis( CTR_ID, CHS_ID );
    	attachChassisAccessory( CHS_ID, CHS_ACRY_ID );
    	attachContainerAccessory( CTR_ID, CTR_ACRY_ID );
    	login();
    	clickGrounded();
    	queryUnit( CTR_ID );
    	// Passes only when the unit page shows the attached chassis id in the C_H_S field.
    	assertField( InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHS_ID );
    }
    
    
    // ----------------------------------------------------
    //  Navigation helper methods
    // ----------------------------------------------------
    private void queryUnit( String inUnitId ) {
    	clickQuery();
    	submitUnitId( inUnitId );
    }
    
    
    private void login() {
        // Logs in as admin for the OPR1, CPX11, FCY112, YRD1121 scope; the yard matches the one
        // used to build the test data.
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");
    }
    
    
    private void assertField( MetafieldId inFieldId, String inValue ) {
    	// Reads the field from the "YINVUnit" page, so it only works after a query has reached
    	// that page.
    	assertEquals( inValue, getMetafieldValue( "YINVUnit", inFieldId ) );
    }
    
    
    private void submitUnitId( String inCtrId ) {
    	// The container id is typed into the YINV_CONTAINER field of the "YINVContainerPrompt"
    	// page and then submitted with the menu-bar send button.
    	setMetafieldValue( "YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, inCtrId  );
    	send();
    }
    
    
    private void clickGrounded() {
    	jsfSubmitButtonWithLabel( YARD_INVENTORY_APP_BUTTON_LABEL );
    }


    private void clickQuery() {
    	jsfSubmitButtonWithLabel( QUERY_BUTTON_LABEL );
    }


    private void send() {
    	jsfSubmitMenuBarButton( FrameworkGuiMetafield.MOBILE_BUTTON_SEND );
    }

    
    // ----------------------------------------------------
    //  Test data helper methods
    // ----------------------------------------------------
    private void createUnit( final String inCtrId ) {
    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			_helper.purgeUnitsByEqId( inCtrId );
    		}
    	} );

    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			try {
					_helper.makeUfv( inCtrId, UfvTransitStateEnum.S40_YARD );
				} catch( BizViolation inBizViolation) {
					TestCase.fail( inBizViolation.toString() );
				}
    		}
    	} );
    }
    
    
    /**
     * Clears units left for the chassis id, then reloads the container unit by id, finds or
     * creates the chassis and attaches it as the unit's carriage.
     */
    private void attachChassis( final String inCtrId, final String inChsId ) {
    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			_helper.purgeUnitsByEqId( inChsId );
    		}
    	} );

    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			Unit ctrUnit = _helper.reloadUnitById( inCtrId );
				Chassis chs = _helper.findOrCreateTestChs( inChsId );
				
				try {
					ctrUnit.attachCarriage( chs );
				} catch (BizViolation inBizViolation) {
					TestCase.fail(inBizViolation.toString());
				}
    		}
    	} );
    }
    
    
    /**
     * The accessory is created in one transaction and then looked up with Equipment.findEquipment
     * in the next, where it is attached to the chassis unit.
     */
    private void attachChassisAccessory( final String inChsId, final String inAcryId ) {
    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			_helper.findOrCreateTestAcry( inAcryId );
    		}
    	} );

    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			Unit chsUnit = _helper.reloadUnitById( inChsId );
				TestCase.assertNotNull( chsUnit );
				
				try {
					chsUnit.attachAccessory( Equipment.findEquipment( inAcryId ) );
				} catch( BizViolation inBizViolation ) {
					TestCase.fail( inBizViolation.toString() );
				}
    		}
    	} );
    }
    
    
    /**
     * Same two-step pattern as the chassis accessory, but the accessory is attached to the
     * container unit.
     */
    private void attachContainerAccessory( final String inCtrId, final String inAcryId ) {
    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			_helper.findOrCreateTestAcry( inAcryId );
    		}
    	} );

    	_helper.sessionForYard1121().invoke( new CarinaPersistenceCallback() {
    		protected void doInTransaction() {    	
    			Unit ctrUnit = _helper.reloadUnitById( inCtrId );
    			TestCase.assertNotNull( ctrUnit );
				
				try {
					ctrUnit.attachAccessory( Equipment.findEquipment( inAcryId ) );
				} catch( BizViolation inBizViolation ) {
					TestCase.fail( inBizViolation.toString() );
				}
    		}
    	} );
    }
    
    
    // ----------------------------------------------------
    //  Inner Classes
    // ----------------------------------------------------
    private class InventoryTestCaseHelper extends AbstractInventoryTestCase {
    	/**
    	 * Gives this web test, which extends ArgoJSFWebTestCase, access to the
    	 * AbstractInventoryTestCase data helpers through the _helper field.
    	 */
    	public InventoryTestCaseHelper(String inS) {
            super( inS );
        }
    }
    
    
    // ----------------------------------------------------
    //  Button and Link Labels
    // ----------------------------------------------------
    private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
    private static String QUERY_BUTTON_LABEL = "Query";
    
    
    // ----------------------------------------------------
    //  Member Variables
    // ----------------------------------------------------
    private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("UnitRelationModelYardInventoryMobileWebTestSuite");
}

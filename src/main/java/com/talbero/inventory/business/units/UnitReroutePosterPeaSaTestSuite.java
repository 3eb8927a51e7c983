/*
 * Tests the unit reroute poster's updateRouting and updateDetails operations against a yard
 * session. Each test builds a unit facility visit for a test container and puts a set of field
 * changes into a BizRequest that targets that visit's key. It then runs the poster inside a yard
 * transaction callback and checks the response. Many tests also check an event, the hazards, the
 * reefer limits or the property sources in a second, separate callback. setUp stores reference
 * keys in static fields that buildFieldChanges reads, and CHANGED_FIELDS is shared static state
 * that each test rebuilds before making its request. getTestUvfGkey and tearDown both purge the
 * fixed container ids, so a test always starts without leftover units for those ids.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.testng.Assert;

public class UnitReroutePosterPeaSaTestSuite extends AbstractInventoryTestCase {
	/**
	 * Fixed equipment ids used by most tests. cleanUp purges all four of them, so each run can
	 * recreate units with the same ids.
	 */
	protected static final String CONTAINER_ID = "SRG0000001";
	protected static final String CONTAINER_ID2 = "SRG0000002";
	protected static final String CONTAINER_ID3 = "DOB0000001";
	protected static final String CONTAINER_ID4 = "AAP0000001";
	protected static final String EQUIP_TYPE_ID = "4200";
	protected static final String LINE_OP_ID = "MAT";
	protected static final String LINE_OP_ID2 = "APL";
	protected static final String VESSEL_VISIT_ID = "SRG001";
	protected static final String POL_ID = "LAX";
	protected static final String POL_UNLOC = "USLAX";
	protected static final String POD_ID = "VAN";
	protected static final String POD_UNLOC = "CAVAN";
	/**
	 * Keys of the line operator, discharge point and load point. setUp fills them before every
	 * test, and the static buildFieldChanges reads them, which is why they are static too.
	 */
	protected static Serializable _lineGkey;
	protected static Serializable _podGkey;
	protected static Serializable _polGkey;
	/**
	 * Shared by several tests and rebuilt by each one before it is wrapped in a request.
	 * cookUpTestBizRequest takes whatever instance it holds at the moment of the call.
	 */
	protected static FieldChanges CHANGED_FIELDS;

	public UnitReroutePosterPeaSaTestSuite(String inS) {
		super(inS);
	}


	/**
	 * JUnit 3 builds the suite by reflection from every public void method whose name starts with
	 * "test".
	 */
	public static Test suite() {
		return(new TestSuite(UnitReroutePosterPeaSaTestSuite.class));
	}

	protected void setUp() throws Exception {
		super.setUp();

		// Opens a yard session of its own to find or create the reference data. It is ended before
		// any test opens further sessions.
		startHibernateAtYard1111();
		LineOperator line = LineOperator.findOrCreateLineOperator(LINE_OP_ID);
		_lineGkey = line.getBzuGkey();
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint(POD_ID, POD_UNLOC);
		_podGkey = pod.getPointGkey();
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint(POL_ID, POL_UNLOC);
		_polGkey = pol.getPointGkey();


		endHibernate();

		// Logging is raised here for the test run and turned back down to ERROR in tearDown.
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(this.getClass(), Level.INFO);

	}

	protected void tearDown() throws Exception {
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
		LogUtils.setLogLevel(this.getClass(), Level.ERROR);

		// The purge runs after the superclass teardown, in its own invoke, so the fixed-id units
		// are removed even when a test left them behind.
		cleanUp();
	}

	/**
	 * Sends the full routing change set (category, destination, POD, POL and line operator)
	 * through updateRouting and expects a response with no errors.
	 */
	public void testUpdateRouting() {
			Serializable ufvGkey = getTestUvfGkey(CONTAINER_ID, EQUIP_TYPE_ID, LINE_OP_ID);
			buildFieldChanges();

			// The request is built outside the transaction, because the callback below can only
			// read final or effectively final locals.
			final BizRequest request = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {

				protected void doInTransaction() {
					BizResponse response = new BizResponse();
					UnitReroutePosterPea testee = new UnitReroutePosterPea();
					try {
						testee.updateRouting(request, response);
					} catch (BizViolation bv) {
						// A BizViolation is turned into a test failure rather than an expected
						// outcome.
						failOnException("", bv);
					}

					assertFalse("response has errors", response.hasError());
				}
			});
		}


	/**
	 * Uses updateDetails with the routing change set, then checks in a second invoke that the unit
	 * now has a UNIT_REROUTE event.
	 */
	public void testUpdateRoutingEvent() {
		Serializable ufvGkey = getTestUvfGkey(CONTAINER_ID3, EQUIP_TYPE_ID, LINE_OP_ID);
		buildFieldChanges();

		final BizRequest request = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				BizResponse response = new BizResponse();
				UnitReroutePosterPea testee = new UnitReroutePosterPea();
				try {
					testee.updateDetails(request, response);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertFalse("response has errors", response.hasError());
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// hydrate reloads the visit by key inside the new session, instead of reusing an
				// entity from the session that posted the change.
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				Unit unit = ufv.getUfvUnit();
				EventManager em = (EventManager)Roastery.getBean("eventManager");
				EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_REROUTE);
				// getMostRecentEventByType returns null when the unit has no event of that type,
				// and that null is what the assertion catches.
				Event event = em.getMostRecentEventByType(resolvedEventType, unit);
				assertNotNull("Expecting UNIT_REROUTE event", event);

			}
		});
	}

	/**
	 * Changes only the combined goods and container weight (19000 kg) and the goods destination.
	 * It still expects a UNIT_REROUTE event to be recorded.
	 */
	public void testUpdateRoutingGrossWeight() {
		Serializable ufvGkey = getTestUvfGkey(CONTAINER_ID, EQUIP_TYPE_ID, LINE_OP_ID);
		FieldChanges fc = new FieldChanges();
		fc.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG, (Double)19000.0);
		fc.setFieldChange(UnitField.UFV_GDS_DESTINATION, "Dest");

		final BizRequest request = cookUpTestBizRequest(ufvGkey, fc);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				BizResponse response = new BizResponse();
				UnitReroutePosterPea poster = new UnitReroutePosterPea();
				try {
					poster.updateDetails(request, response);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertFalse("response has errors", response.hasError());
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				Unit unit = ufv.getUfvUnit();
				EventManager em = (EventManager)Roastery.getBean("eventManager");
				EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_REROUTE);
				Event event = em.getMostRecentEventByType(resolvedEventType, unit);
				assertNotNull("Expecting UNIT_REROUTE event", event);

			}
		});
	}

	/**
	 * Gives the unit the line operator MAT and an outbound vessel visit run by APL. updateRouting
	 * must then reject the change with ROUTING__LINE_NOT_IN_SHARED_LINES.
	 */
	public void testUpdateRoutingWithLineValidation() {
			Serializable ufvGkey = getTestUvfGkey(CONTAINER_ID2 , EQUIP_TYPE_ID, LINE_OP_ID);

			//updating unit line operator as MAT
    		startHibernateAtYard1111();
    		// Removes any earlier visit with the same id so that createTestVesselVisit starts
    		// fresh on a rerun.
    		purgeAllVisits(getCpx11(), VESSEL_VISIT_ID);
    		endHibernate();
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
			Unit unit = ufv.getUfvUnit();
			// The unit's line is set directly through Hibernate and saved, so the poster call
			// below is the only step that goes through validation.
			unit.setUnitLineOperator(ScopedBizUnit.findScopedBizUnit(LINE_OP_ID, BizRoleEnum.LINEOP));
			ufv.setUfvUnit(unit);
			HibernateApi.getInstance().save(ufv);
			endHibernate();

			//visit a carrier and set its shared line to APL
    		startHibernateAtYard1111();
    		CarrierVisit cv = createTestVesselVisit(VESSEL_VISIT_ID, LINE_OP_ID2);
    		// The visit is arrived and moved to WORKING so that it is an active outbound carrier
    		// when the routing is checked.
    		cv.arriveToFacility(null);
    		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			endHibernate();

			FieldChanges fcs = new FieldChanges();
			// The only change requested is the intended outbound carrier. The test relies on it
			// alone to trigger the shared-line check.
			fcs.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, cv.getCvGkey());

			final BizRequest request = cookUpTestBizRequest(ufvGkey, fcs);
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {

				protected void doInTransaction() {
					BizResponse response = new BizResponse();
					UnitReroutePosterPea testee = new UnitReroutePosterPea();
					try {
						testee.updateRouting(request, response);
					} catch (BizViolation bv) {
                        assertEquals("Error: Right line validation not called", InventoryPropertyKeys.ROUTING__LINE_NOT_IN_SHARED_LINES, bv.getMessageKey());
						// Returning here skips the fail call below. Reaching that call means
						// updateRouting finished without any violation.
						return;
					}
					Assert.fail("Error: Line validation not called.");
				}
			});

		}

	/**
	 * Runs the routing change set through updateDetails instead of updateRouting and expects a
	 * response with no errors.
	 */
	public void testUpdateDetails() {
		Serializable ufvGkey = getTestUvfGkey(CONTAINER_ID, EQUIP_TYPE_ID, LINE_OP_ID);
		buildFieldChanges();

		final BizRequest request = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				BizResponse response = new BizResponse();
				UnitReroutePosterPea testee = new UnitReroutePosterPea();
				try {
					testee.updateDetails(request, response);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertFalse("response has errors", response.hasError());
			}
		});

	}

	
	//Hazards must stay on the unit after a hazard-only update and after a later update without hazards
		public void testUpdateHazardDetails() {
			Serializable ufvGkey = getTestUvfGkey(CONTAINER_ID2, EQUIP_TYPE_ID, LINE_OP_ID);
			
			// The first request carries only the hazard item array built by createHazardsVao: one
			// item.
			CHANGED_FIELDS = new FieldChanges();
			CHANGED_FIELDS.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, createHazardsVao());

			final BizRequest request = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {

				protected void doInTransaction() {
					BizResponse response = new BizResponse();
					UnitReroutePosterPea testee = new UnitReroutePosterPea();
					try {
						testee.updateDetails(request, response);
					} catch (BizViolation bv) {
						failOnException("", bv);
					}

					assertFalse("response has errors", response.hasError());
				}
			});
			
			// The check runs between the two updates, so a failure shows which of the two requests
			// lost or never saved the hazard.
			checkHazardsAfterUpdate(ufvGkey);
			
			CHANGED_FIELDS = new FieldChanges();
			// The second request changes only the note field and carries no hazard key at all.
			CHANGED_FIELDS.setFieldChange(InventoryField.UFV_SPARCS_NOTE, "TEST");

			final BizRequest requestWithOutHazards = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {

				protected void doInTransaction() {
					BizResponse response = new BizResponse();
					UnitReroutePosterPea testee = new UnitReroutePosterPea();
					try {
						testee.updateDetails(requestWithOutHazards, response);
					} catch (BizViolation bv) {
						failOnException("", bv);
					}

					assertFalse("response has errors", response.hasError());
				}
			});
			
			checkHazardsAfterUpdate(ufvGkey);
			
	
		}

	/**
	 * Gives a unit a group, then posts an empty string as the group. The unit's group must then be
	 * null.
	 */
	public void testUpdateRoutingWithNullGroupCode() {
		// Unique generated ids are used because cleanUp only purges the four fixed container ids.
		final String cntrId = ArgoTestUtil.getUniqueId("SMAR", 6);
		final String grpId = ArgoTestUtil.getUniqueId("GRP", 3);
		// A one-element array lets the callback hand the new visit key back to the outer method.
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				try {
					LineOperator mat = LineOperator.findOrCreateLineOperator("MAT");
					UnitFacilityVisit ufv = makeUfv(cntrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(mat);
					Group grp = Group.findOrCreateGroup(grpId);
					// The group is set directly on the routing inside setup, so the request below
					// has an existing group to clear.
					unit.getUnitRouting().setRtgGroup(grp);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		FieldChanges fieldChanges = new FieldChanges();
		// The empty string is the input under test. The final assertion expects it to end up as a
		// null group, not as a group with an empty code.
		fieldChanges.setFieldChange(UnitField.UFV_GROUP, "");

		final BizRequest request = cookUpTestBizRequest(ufvGkey[0], fieldChanges);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				BizResponse response = new BizResponse();
				UnitReroutePosterPea testee = new UnitReroutePosterPea();
				try {
					testee.updateRouting(request, response);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertFalse("response has errors", response.hasError());
			}
		});
		startHibernateAtYard1111();
		// The visit is loaded by the key captured in the first callback, so this check reads the
		// state left after updateRouting.
		UnitFacilityVisit ufv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);
		Unit unit = ufv.getUfvUnit();
		assertEquals(unit.getUnitRouting().getRtgGroup(), null);
	}

	/**
	 * Assigns a commodity that has temperature limits of 10 and 20 to the goods of a unit with
	 * equipment type 22R0. The unit's reefer requirements must then show those same limits.
	 */
	public void testUpdateCommodity() {
		final String eqId = "UCMD1234001";
		final String rfrEqTyp = "22R0";
		final String reeferCmdy = "TEMP_CMDY";

		// Array holder for the commodity key created in the callback, for the same reason as the
		// visit key array above.
		final Long[] cmdGkey = new Long[1];

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Purges any unit with this equipment id first, since cleanUp does not cover it.
				purgeUnitsByEqId(eqId);
				Commodity cmdy = Commodity.findOrCreateCommodity(reeferCmdy);
				cmdy.updateCmdyTempMin(10d);
				cmdy.updateCmdyTempMax(20d);

				cmdGkey[0] = cmdy.getCmdyGkey();
			}
		});
		// invoke returns a MessageCollector, and each step checks that no SEVERE message was
		// raised during that transaction.
		assertFalse(mc.containsMessageLevel(MessageLevel.SEVERE));

		final Serializable ufvGkey = getTestUvfGkey(eqId, rfrEqTyp, LINE_OP_ID);
		CHANGED_FIELDS = new FieldChanges();
		// The compound metafield id addresses the commodity field nested inside the visit's goods,
		// and the value passed is the commodity's key.
		CHANGED_FIELDS.setFieldChange(
				MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_GOODS, UnitField.GDS_COMMODITY),
				cmdGkey[0]);
		final BizRequest request = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				BizResponse response = new BizResponse();
				UnitReroutePosterPea updateUnitDetail = new UnitReroutePosterPea();
				try {
					updateUnitDetail.updateDetails(request, response);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertFalse("response has errors", response.hasError());
			}
		});
		assertFalse(mc.containsMessageLevel(MessageLevel.SEVERE));

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
				Unit unit = ufv.getUfvUnit();
				GoodsBase unitGoods = unit.getUnitGoods();
				assertNotNull(unitGoods);
				ReeferRqmnts reeferRqmnts = unitGoods.getGdsReeferRqmnts();
				// A non-null reefer requirement shows that the update created or filled one from
				// the commodity.
				assertNotNull(reeferRqmnts);

				assertEquals(Double.valueOf(10d), reeferRqmnts.getRfreqTempLimitMinC());
				assertEquals(Double.valueOf(20d), reeferRqmnts.getRfreqTempLimitMaxC());
				// Writes a required temperature of 15, which lies between the 10 and 20 limits,
				// after the assertions have passed. Nothing in this test checks it afterwards.
				reeferRqmnts.setRfreqTempRequiredC(15d);
			}
		});
		assertFalse(mc.containsMessageLevel(MessageLevel.SEVERE));
	}

	/**
	 * Changes only the combined weight, to 3200 kg, through updateDetails. It expects a
	 * UNIT_PROPERTY_UPDATE event rather than a reroute event.
	 */
	public void testUpdateCtrWeightEvent() {
		Serializable ufvGkey = getTestUvfGkey(CONTAINER_ID4, EQUIP_TYPE_ID, LINE_OP_ID);
		buildFieldChanges();
		FieldChanges ctrWeightChanges = new FieldChanges();
		// Only this single-field change set is sent. The CHANGED_FIELDS set built just above is
		// not used in the request.
		ctrWeightChanges.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG, new Double(3200.0));
		final BizRequest request = cookUpTestBizRequest(ufvGkey, ctrWeightChanges);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				BizResponse response = new BizResponse();
				UnitReroutePosterPea testee = new UnitReroutePosterPea();
				try {
					testee.updateDetails(request, response);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertFalse("response has errors", response.hasError());

			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				Unit unit = ufv.getUfvUnit();
				EventManager em = (EventManager)Roastery.getBean("eventManager");
				EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_PROPERTY_UPDATE);
				Event event = em.getMostRecentEventByType(resolvedEventType, unit);
				assertNotNull("Expecting UNIT_PROPERTY_UPDATE event", event);

			}
		});
	}

	/*
	* Verifies that after updating weight and reefer temperatures the reefer property groups
	* are part of the unit goods data sources.
	*/
	public void testDataSourceByUpdatingRoutingReeferRqrCtrWeight() {
		// A generated unique id with an 8-digit suffix keeps this unit apart from other runs. That
		// matters because cleanUp does not purge it.
		String containerId = ArgoTestUtil.getUniqueId("DATAU",8);
		Serializable ufvGkey = getTestUvfGkey(containerId, "4230", LINE_OP_ID);
		buildFieldChanges();

		FieldChanges fc = new FieldChanges();
		// Gross weight 19000 and verified gross 19001, with a required temperature of 10 that lies
		// within the 5 to 15 min/max limits set below.
		fc.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG, (Double) 19000.0);
		fc.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, (Double) 19001.0);
		fc.setFieldChange(UnitField.UFV_GDS_RFREQ_TEMP_REQUIRED_C, (Double) 10.0);
		fc.setFieldChange(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MIN_C, (Double) 5.0);
		fc.setFieldChange(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, (Double) 15.0);

		final BizRequest request = cookUpTestBizRequest(ufvGkey, fc);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				BizResponse response = new BizResponse();
				UnitReroutePosterPea reroutePoster = new UnitReroutePosterPea();
				try {
					reroutePoster.updateDetails(request, response);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertFalse("response has errors", response.hasError());
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// The unit is found again through its equipment and the active-unit finder, which
				// confirms it is still active after the update.
				Equipment eq = Equipment.findEquipment(containerId);
				assertNotNull(eq);
				UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
				Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
				assertNotNull(unit);
				// The property sources are looked up by entity name "GoodsBase" and the goods key.
				// Each one records a property group.
				List<PropertySource> goodsBasePropertySources = new ArrayList<>(PropertySource.findPropertySources("GoodsBase", unit.getUnitGoods().getGdsGkey()));
				assertNotNull(goodsBasePropertySources);

				List<PropertyGroupEnum> actualReeferPropertySource = new ArrayList<>();
				for(PropertySource propertySource : goodsBasePropertySources){
					actualReeferPropertySource.add(propertySource.getPrpsrcPropertyGroup());
				}

				List<PropertyGroupEnum> expectedReeferPropertySource = new ArrayList<>();

				expectedReeferPropertySource.add(PropertyGroupEnum.REEFER);
				expectedReeferPropertySource.add(PropertyGroupEnum.REEFER_TEMP_MAX);
				expectedReeferPropertySource.add(PropertyGroupEnum.REEFER_TEMP_MIN);
				expectedReeferPropertySource.add(PropertyGroupEnum.REEFER_TEMP_REQ);

				// containsAll ignores order and extra groups. The test passes if all four reefer
				// groups are present, even when the weight groups are also listed.
				assertTrue("Reefer components are not part of the Unit Data Source",actualReeferPropertySource.containsAll(expectedReeferPropertySource));
			}
		});
	}

	//A hazard-only update must not record a UNIT_PROPERTY_UPDATE event
	public void testRecordedEventsOfUpdateHazardDetails() {
		// A fixed id outside cleanUp's list, so it is purged explicitly before the unit is
		// created.
		final String unitId = "LGKU0239563";
		// throwIfError makes a failure inside the runnable fail the test instead of being lost in
		// the returned collector.
		sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(unitId)).throwIfError();

		Serializable ufvGkey = getTestUvfGkey(unitId, EQUIP_TYPE_ID, LINE_OP_ID);

		CHANGED_FIELDS = new FieldChanges();
		CHANGED_FIELDS.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, createHazardsVao());

		final BizRequest request = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

		sessionForYard1111().invokeRunnable(() -> {
			BizResponse response = new BizResponse();
			UnitReroutePosterPea testee = new UnitReroutePosterPea();
			try
			{
				testee.updateDetails(request, response);
			}
			catch(BizViolation bv)
			{
				failOnException("", bv);
			}
			assertFalse("response has errors", response.hasError());
		})
				.throwIfError();

		// Confirms that the hazard item was stored before checking that the update recorded no
		// property-update event.
		checkHazardsAfterUpdate(ufvGkey);

		sessionForYard1111().invokeRunnable(() -> {
							UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
							Unit unit = ufv.getUfvUnit();
							EventManager em = (EventManager)Roastery.getBean("eventManager");
							EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_PROPERTY_UPDATE);
							Event event = em.getMostRecentEventByType(resolvedEventType, unit);
							// assertNull passes only if the unit has no UNIT_PROPERTY_UPDATE event
							// at all. A hazard-only update must not record one.
							assertNull("UNIT_PROPERTY_UPDATE event is recorded unwantedly ", event);
						})
				.throwIfError();
	}
	
	/**
	 * Purges the fixed ids, creates or finds the container, and makes an in-yard visit with the
	 * unit's category set to STORAGE. It returns the visit key after ending the session, so
	 * callers must hydrate or load the visit again in a session of their own.
	 */
	private Serializable getTestUvfGkey(String inContainerId, String inEquipType, String inLineOpId) {
		cleanUp();
		
		startHibernateAtYard1111();
		
		Container container = findOrCreateTestCtr(inContainerId, inEquipType, inLineOpId);
		UnitFacilityVisit ufv = createInYardUfv(container);
		assert(ufv != null);
		// The category is set to STORAGE here, while buildFieldChanges requests DOMESTIC. The
		// routing tests therefore send a real category change.
		ufv.getUfvUnit().setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
		Serializable ufvGkey = ufv.getPrimaryKey();

		endHibernate();
		
		return ufvGkey;
	}

	/**
	 * Wraps the changes in a request with a yard user context, holding one CrudOperation on the
	 * "UnitFacilityVisit" entity whose key array contains just the given visit key.
	 */
	private BizRequest cookUpTestBizRequest(Serializable inUfvGkey, FieldChanges inChanges) {
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(
			null, 2, "UnitFacilityVisit", inChanges, new Serializable[] { inUfvGkey });
		request.addCrudOperation(crud);
		return request;
	}

	/**
	 * Only the four fixed ids are purged. Units made with generated or other explicit ids stay
	 * unless a test removes them itself.
	 */
	private void cleanUp() {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CONTAINER_ID);
				purgeUnitsByEqId(CONTAINER_ID2);
				purgeUnitsByEqId(CONTAINER_ID3);
				purgeUnitsByEqId(CONTAINER_ID4);
			}
		});
	}

	/**
	 * Reads the static keys, so setUp must have run first. Before that the POD, POL and line
	 * values would all be null.
	 */
	private static void buildFieldChanges() {
		CHANGED_FIELDS = new FieldChanges();
		CHANGED_FIELDS.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.DOMESTIC);
		CHANGED_FIELDS.setFieldChange(UnitField.UFV_DESTIN, "AKL");
		CHANGED_FIELDS.setFieldChange(UnitField.UFV_POD2, _podGkey);
		CHANGED_FIELDS.setFieldChange(UnitField.UFV_POL, _polGkey);
		CHANGED_FIELDS.setFieldChange(UnitField.UFV_LINE_OPERATOR, _lineGkey);
	}

	/**
	 * Builds one hazard item holding class IMDG_11 and UN number "1231". checkHazardsAfterUpdate
	 * expects exactly these two values.
	 */
	private  ValueHolder[] createHazardsVao(){
		ValueObject vao = new ValueObject(null);
		vao.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, ImdgClass.IMDG_11);
		vao.setFieldValue(InventoryField.HZRDI_U_NNUM, "1231");
		ValueHolder[] hazardsVaoArray = new ValueHolder[1];
		hazardsVaoArray[0] = vao;
		return hazardsVaoArray;
	}

	/**
	 * Opens its own session and asserts that the unit's goods hold exactly one hazard item, with
	 * the class and UN number that createHazardsVao set.
	 */
	private void checkHazardsAfterUpdate(Serializable inUfvGkey)
	{
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class,
				inUfvGkey);
		Unit unit = ufv.getUfvUnit();
		GoodsBase unitGoods = unit.ensureGoods();
		Hazards hazards = unitGoods.getGdsHazards();
		ValueHolder[] valueHolder = hazards.getHazardsHazItemsVao();
		// These are TestNG assertions, whose argument order is actual, expected, message, unlike
		// the JUnit calls used elsewhere in the suite.
		Assert.assertNotNull(valueHolder, "Hazards has not been saved to Unit " + CONTAINER_ID2);
		Assert.assertEquals(valueHolder.length, 1, "Hazards has not been saved to Unit " + CONTAINER_ID2);
		ImdgClass imdgClass = (ImdgClass) ((ValueObject)valueHolder[0]).getFieldValue(InventoryField.HZRDI_IMDG_CLASS);
		Assert.assertEquals(imdgClass, ImdgClass.IMDG_11,
				"Invalid IMDG class for hazard item in Unit " + CONTAINER_ID2);
		String unNumber = (String) ((ValueObject)valueHolder[0]).getFieldValue(InventoryField.HZRDI_U_NNUM);
		Assert.assertEquals(unNumber, "1231", "Invalid UN number for hazard item in Unit " + CONTAINER_ID2);
		endHibernate();
	}
}

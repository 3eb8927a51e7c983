/*
 * Checks that changing a unit's line operator, or its equipment's operator or owner, stores the
 * new value and records the expected events. The changes go through several routes: direct domain
 * calls, CrudDelegate.requestUpdate, the inherited updateLineOperator and updateDetails helpers,
 * and the ICU web-service handler reading an XML message. Each test sets up its units in one
 * Hibernate session and checks results in a later one. It uses either sessionForYard1111().invoke
 * callbacks or paired startHibernateAtYard1111/endHibernate calls, so each change is committed
 * before it is read back. Event counts come from the event manager bean, and event presence comes
 * from the services manager bean.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.webservice.ICUWebServiceHandlerImpl;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Test for update Line Operator for a unit
 *
 */
public class UnitUpdateLineOperatorSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Short codes passed to findOrCreateTestScopedBizUnit with the LINEOP role: NYK is the target
	 * line in two updateDetails tests, and MAT is used through getMatBizUnit.
	 */
	private static final String NYK = "NYK";
	private static final String MAT = "MAT";

	/**
	 * ICU update message that names the unit by the equipment id created in
	 * testVerifyProcessUpdateLineOperator and sets LineOperatorRef to TSTLNE02, the line that test
	 * later expects on the unit; the id here and eqId there must stay equal.
	 */
	private static final String UPDATE_LINE_OPERATOR =
			"<icu>\n" +
					"         <units>\n" +
					"             <unit-identity id=\"TESTU11200921\" type=\"CONTAINERIZED\">\n" +
					"             </unit-identity>\n" +
					"         </units>\n" +
					"         <properties>\n" +
					"             <property tag=\"LineOperatorRef\" value=\"TSTLNE02\"/>\n" +
					"         </properties>\n" +
					"</icu>";

	/**
	 * Passes the test name straight to the base test case.
	 */
	public UnitUpdateLineOperatorSaTestSuite(String inS) {
		super(inS);
	}

	public void testOperatorChangeEvent() {
		final String ctrId = "TOEU1234001";
		// Removes units and the equipment state left by earlier runs of this fixed container id,
		// so the counts start at zero and the operator check starts from a new state.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				Container ctr = Container.findContainer(ctrId);
				if (ctr != null) {
					EquipmentState eqs = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
					ArgoUtils.carefulDelete(eqs);
				}
			}
		});
		// One-element arrays let the anonymous callbacks hand gkeys to later transactions, because
		// captured locals must be final.
		final Serializable[] ueGkey = new Serializable[1];
		final Serializable[] opr1Gkey = new Serializable[1];
		final Serializable[] opr2Gkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = null;
				try {
					ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("makeUfv failed!", inBizViolation);
				}
				assert (ufv != null);
				Unit unit = ufv.getUfvUnit();
				Container ctr = Container.findContainer(ctrId);
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), unit);
				assertEquals(0, eventHistory.size());

				EquipmentState eqs = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
				// The newly made equipment state starts with the unknown line operator, which is
				// what makes the next upgrade a change away from unknown.
				assertEquals(LineOperator.getUnknownLineOperator(), eqs.getEqsEqOperator());
				EquipmentState.upgradeEqOperator(ctr, getTestLineOp1(), DataSourceEnum.USER_LCL);
				// The same eqs instance shows the new operator, so upgradeEqOperator updated it in
				// place within this transaction.
				assertEquals(getTestLineOp1(), eqs.getEqsEqOperator());

				eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), unit);
				assertEquals(0, eventHistory.size());
				ScopedBizUnit testLine1 = getTestLineOp1();
				assert (testLine1 != null);
				opr1Gkey[0] = testLine1.getBzuGkey();
				ScopedBizUnit testLine2 = getTestLineOp2();
				assert (testLine2 != null);
				opr2Gkey[0] = testLine2.getBzuGkey();
				// This primary unit-equipment gkey is the key for the "Unit" CRUD updates below,
				// and later sessions load it and cast it to UnitEquipment.
				ueGkey[0] = unit.getUnitPrimaryUe().getUeGkey();
			}
		});
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UE_EQ_OPERATOR, opr2Gkey[0]);
		// Runs outside any callback session, so the change is committed before the next
		// transaction counts events.
		BizResponse response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "Unit", ueGkey[0], changes);
		assertTrueResponseSuccess("Equipment Use Update failed!", response);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitEquipment ue = (UnitEquipment) _hibernateApi.load(Unit.class, ueGkey[0]);
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), ue.getUeUnit());
				assertEquals(1, eventHistory.size());
			}
		});
		changes = new FieldChanges();
		changes.setFieldChange(UnitField.UE_EQ_OPERATOR, opr1Gkey[0]);
		response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "Unit", ueGkey[0], changes);
		assertTrueResponseSuccess("Equipment Use Update failed!", response);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitEquipment ue = (UnitEquipment) _hibernateApi.load(Unit.class, ueGkey[0]);
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), ue.getUeUnit());
				assertEquals(2, eventHistory.size());
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Container ctr = Container.findContainer(ctrId);
				Unit unit = Unit.hydrate(ueGkey[0]);
				EquipmentState.upgradeEqOperator(ctr, getTestLineOp2(), DataSourceEnum.USER_LCL);
				// Pending writes from the upgrade are flushed before the history query, so the
				// query runs against the updated database state.
				flushHibernate();
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), unit);
				assertEquals(3, eventHistory.size());
			}
		});
	}

	/**
	 * Same steps and expected counts (0, 0, 1, 2, 3) as testOperatorChangeEvent, but for the owner
	 * field through upgradeEqOwner and UE_EQ_OWNER; both tests count the same event type.
	 */
	public void testOwnerChangeEvent() {
		final String ctrId = "ROEU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				Container ctr = Container.findContainer(ctrId);
				if (ctr != null) {
					EquipmentState eqs = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
					ArgoUtils.carefulDelete(eqs);
				}
			}
		});
		final Serializable[] ueGkey = new Serializable[1];
		final Serializable[] opr1Gkey = new Serializable[1];
		final Serializable[] opr2Gkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = null;
				try {
					ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("makeUfv failed!", inBizViolation);
				}
				assert (ufv != null);
				Unit unit = ufv.getUfvUnit();
				Container ctr = Container.findContainer(ctrId);
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), unit);
				assertEquals(0, eventHistory.size());

				EquipmentState eqs = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
				// The owner also starts as the unknown line operator on a new equipment state.
				assertEquals(LineOperator.getUnknownLineOperator(), eqs.getEqsEqOwner());
				EquipmentState.upgradeEqOwner(ctr, getTestLineOp1(), DataSourceEnum.USER_LCL);
				assertEquals(getTestLineOp1(), eqs.getEqsEqOwner());

				eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), unit);
				assertEquals(0, eventHistory.size());
				ScopedBizUnit testLine1 = getTestLineOp1();
				assert (testLine1 != null);
				opr1Gkey[0] = testLine1.getBzuGkey();
				ScopedBizUnit testLine2 = getTestLineOp2();
				assert (testLine2 != null);
				opr2Gkey[0] = testLine2.getBzuGkey();
				ueGkey[0] = unit.getUnitPrimaryUe().getUeGkey();
			}
		});
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UE_EQ_OWNER, opr2Gkey[0]);
		BizResponse response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "Unit", ueGkey[0], changes);
		assertTrueResponseSuccess("Equipment Use Update failed!", response);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitEquipment ue = (UnitEquipment) _hibernateApi.load(Unit.class, ueGkey[0]);
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), ue.getUeUnit());
				assertEquals(1, eventHistory.size());
			}
		});
		changes = new FieldChanges();
		changes.setFieldChange(UnitField.UE_EQ_OWNER, opr1Gkey[0]);
		response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "Unit", ueGkey[0], changes);
		assertTrueResponseSuccess("Equipment Use Update failed!", response);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitEquipment ue = (UnitEquipment) _hibernateApi.load(Unit.class, ueGkey[0]);
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), ue.getUeUnit());
				assertEquals(2, eventHistory.size());
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Container ctr = Container.findContainer(ctrId);
				Unit unit = Unit.hydrate(ueGkey[0]);
				EquipmentState.upgradeEqOwner(ctr, getTestLineOp2(), DataSourceEnum.USER_LCL);
				flushHibernate();
				List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_EQ_OWNER_OPERATOR_CHANGE), unit);
				assertEquals(3, eventHistory.size());
			}
		});
	}

	public void testBulkUpdateLineOperatorForUnits() {
		final String ctr1Id = "UPLU1606111";
		final String ctr2Id = "UPLU1606122";
		// Slot 0 holds the first container's visit and slot 1 the second's; the check loop reads
		// both.
		final Serializable[] ufvGkey = new Serializable[2];
		// delete units
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctr1Id);
				purgeUnitsByEqId(ctr2Id);
			}
		});
		// create two units with line operators
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv1 = makeUfv(ctr1Id, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv1.getUfvGkey();
					UnitFacilityVisit ufv2 = makeUfv(ctr2Id, UfvTransitStateEnum.S40_YARD);
					ufvGkey[1] = ufv2.getUfvGkey();

					ufv1.getUfvUnit().updateLineOperator(getTestLineOp1());
					ufv2.getUfvUnit().updateLineOperator(getTestLineOp1());
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		// bulk update line operator to line 2
		startHibernateAtYard1111();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UFV_LINE_OPERATOR, getTestLineOp2().getBzuGkey());
		endHibernate();
		BizResponse response = updateLineOperator(changes, ufvGkey);
		assertTrueResponseSuccess("Update Line Operator failed!", response);
		// assert line operator changed
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Each visit is reloaded in a new session, so the check reads committed data for
				// both units.
				for (Serializable gkey : ufvGkey) {
					UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, gkey);
					assertEquals("Line Operator updated", getTestLineOp2(), ufv.getUfvUnit().getUnitLineOperator());
				}
			}
		});
	}

	/**
	 * Builds a yard unit whose line is TESTLINE, runs UPDATE_LINE_OPERATOR through
	 * ICUWebServiceHandlerImpl.processUpdate, and expects the unit's line to be TSTLNE02
	 * afterwards.
	 */
	public void testVerifyProcessUpdateLineOperator() {
		final String eqId = "TESTU11200921";
		// delete units
		startHibernateAtYard1111();
		// The purge is scoped to complex getCpx11, so the fixed equipment id can be created again
		// on each run.
		purgeUnitsByEqId(eqId, getCpx11());
		endHibernate();

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		// A unique vessel visit id per run keeps this visit apart from visits made by earlier
		// runs.
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, ArgoTestUtil.getUniqueId("RMKV", 4));
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

		// Makes sure TSTLNE02 exists before the message refers to it; the same object is the
		// expected value at the end.
		LineOperator line = LineOperator.findOrCreateLineOperator("TSTLNE02");

		Serializable unitGkey = null;
		try {
			Container ctr = findOrCreateTestContainer(eqId, "4231");

			Unit unit = createYardUnit(ctr, yard, "B12898", vesselVisit, truckVisit);
			// Set Line Operator
			unit.setUnitLineOperator(findOrCreateTestScopedBizUnit("TESTLINE", BizRoleEnum.LINEOP));
			unitGkey = unit.getUnitGkey();
		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		// Commits the new unit before the handler runs in a later session.
		endHibernate();

		final Serializable gKey = unitGkey;
		startHibernateAtYard1111();
		Unit unit = Unit.hydrate(gKey);
		assertNotNull(unit);

		final Document xmlDocument = XmlUtil.parse(UPDATE_LINE_OPERATOR);
		assertNotNull(xmlDocument);
		MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
		EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
		Element element = xmlDocument.getRootElement();

		try {
			ICUWebServiceHandlerImpl icuWebServiceHandler = new ICUWebServiceHandlerImpl();
			// The collector and message are in-out arguments, but the test never reads them; only
			// the unit's resulting line operator is checked.
			icuWebServiceHandler.processUpdate(inOutMessageCollector, inOutMessage, getTestUserContextAtYrd1111(), element, null);

		} catch (Exception inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Rehydrated after processing so the check reads the unit's current state.
		unit = Unit.hydrate(gKey);
		assertNotNull(unit);
		// Assert results
		assertEquals(line, unit.getUnitLineOperator());
		endHibernate();
	}

	public void testLineOperatorChangeEvntForAdvisedUnits() {
		String ctrId = ArgoTestUtil.getUniqueId("LOCU", 7);

		Serializable ufvGkey = makeAdvisedUfv(ctrId);

		//Set Line Operator
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		Unit unit = ufv.getUfvUnit();
		unit.updateLineOperator(getTestLineOp1());
		endHibernate();

		assertLineOperatorChangeEvent(ufvGkey, false);

		startHibernateAtYard1111();
		// The unit from the previous session is not reused; it is hydrated again by gkey in the
		// new session.
		unit = Unit.hydrate(unit.getUnitGkey());
		unit.updateLineOperator(getTestLineOp2());
		endHibernate();

		assertLineOperatorChangeEvent(ufvGkey);
	}

	public void testLineOperatorChangeEvntForAdvisedUnitsApi() {
		String ctrId = ArgoTestUtil.getUniqueId("LOCU", 7);
		Serializable ufvGkey = makeAdvisedUfv(ctrId);

		//Set Line Operator
		BizResponse response = updateLineOperator(new Serializable[]{ufvGkey});
		assertTrueResponseSuccess("Update Line Operator failed!", response);
		assertLineOperatorChangeEvent(ufvGkey, false);


		//Update line operator to test line 1
		startHibernateAtYard1111();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UFV_LINE_OPERATOR, getTestLineOp1().getBzuGkey());
		endHibernate();
		// This response is not asserted; the event check that follows stands in for it.
		response = updateLineOperator(changes, new Serializable[]{ufvGkey});
		assertLineOperatorChangeEvent(ufvGkey);
	}

	public void testNullLineOperatorChangeForUnits() {
		String ctrId = ArgoTestUtil.getUniqueId("LOCU", 7);
		Serializable ufvGkey = makeAdvisedUfv(ctrId);
		startHibernateAtYard1111();
		Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
		Serializable unitGkey = unit.getUnitGkey();
		//Line Operator null for advised unit
		assertNull(unit.getUnitLineOperator());
		//Set Line Operator
		unit.updateLineOperator(getTestLineOp1());
		endHibernate();


		//Line Operator must not be null
		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertEquals(getTestLineOp1(), unit.getUnitLineOperator());
		//Null Line Operator
		unit.updateLineOperator(null);
		endHibernate();

		//Line Operator must be null
		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertNull(unit.getUnitLineOperator());
		endHibernate();
	}

	public void testNullLineOperatorChangeForUnitsViaApi() {
		String ctrId = ArgoTestUtil.getUniqueId("LOCU", 7);

		Serializable ufvGkey = makeAdvisedUfv(ctrId);

		startHibernateAtYard1111();
		Unit unit = UnitFacilityVisit.hydrate(ufvGkey).getUfvUnit();
		Serializable unitGkey = unit.getUnitGkey();
		//Line Operator null for advised unit
		assertNull(unit.getUnitLineOperator());
		endHibernate();

		FieldChanges updateLopFcs = getDefaultLineOperatorChanges();

		BizResponse response = updateLineOperator(updateLopFcs, new Serializable[]{ufvGkey});
		assertTrueResponseSuccess("Update Line Operator failed!", response);
		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		assertEquals(getTestLineOp2(), unit.getUnitLineOperator());
		endHibernate();

		// Overwrites only the line-operator entry; any other entries from the default changes are
		// sent again unchanged.
		updateLopFcs.setFieldChange(UnitField.UFV_LINE_OPERATOR, null);

		// The response is not asserted; reading the unit afterwards is the only check.
		response = updateLineOperator(updateLopFcs, new Serializable[]{ufvGkey});

		startHibernateAtYard1111();
		unit = Unit.hydrate(unitGkey);
		//Line Operator must be null
		assertNull(unit.getUnitLineOperator());
		endHibernate();

	}

	public void donottestOneLineOperatorChangeEvntForActiveUnits() {

		String ctrId = ArgoTestUtil.getUniqueId("LOCU", 7);

		Serializable ufvGkey = null;

		startHibernateAtYard1111();

		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			//Set Line Operator
			ufvGkey = ufv.getUfvGkey();
			ufv.getUfvUnit().updateLineOperator(getTestLineOp1());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			// The finally block closes the session even if makeUfv fails; ufvGkey then stays null.
			endHibernate();
		}

		//Api update Line Operator
		BizResponse response = updateLineOperator(new Serializable[]{ufvGkey});
		assertTrueResponseSuccess("Update Line Operator failed!", response);

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(ctrId);
		assertTrue("UNIT_OPERATOR_CHANGE Event is not recorded against unit " + unit,
				serviceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OPERATOR_CHANGE, unit));
		List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_OPERATOR_CHANGE), unit);
		assertEquals(1, eventHistory.size());
		endHibernate();
	}

	/**
	 * The container's equipment operator and the unit's line both start as MAT. After
	 * updateDetails moves the unit to NYK, the unit's line must not be the same object as the
	 * container's or the equipment state's operator and owner.
	 */
	public void testUnitUpdateDetailsForLineOp() {

		final String ctrId = ArgoTestUtil.getUniqueId("AUDU", 7);

		startHibernateAtYard1111();
		Container ctr = findOrCreateTestCtr(ctrId, "2200");
		assert (ctr != null);

		// Can be null if the MAT business unit cannot be resolved.
		Serializable gkey = getMatBizUnitGkey();
		// set equipment operator of the container
		ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, gkey);
		final Long ctrGkey = ctr.getEqGkey();
		endHibernate();

		final Long[] ufvGkey = new Long[1];
		// Update line operator
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatBizUnit());
					unit.updateCategory(UnitCategoryEnum.IMPORT);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();

		//Line Operator of the unit
		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit(NYK, BizRoleEnum.LINEOP);
		assert (lineBizUnit != null);
		endHibernate();

		// FieldChanges is built outside a session and holds only NYK's gkey, so it can be passed
		// across the session boundary.
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UFV_LINE_OPERATOR, lineBizUnit.getBzuGkey());

		// Update details
		updateDetails(ufvGkey, changes);

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(ctrId);
		ctr = (Container) _hibernateApi.load(Container.class, ctrGkey);

		// assertNotSame compares references, not equals, so these checks fail only if the very
		// same instance is returned.
		assertNotSame(unit.getUnitLineOperator(), ctr.getEquipmentOperator());
		assertNotSame(unit.getUnitLineOperator(), ctr.getEquipmentOwner());
		EquipmentState eqs = EquipmentState.findEquipmentState(ctr, ContextHelper.getThreadOperator());
		assertNotSame(unit.getUnitLineOperator(), eqs.getEqsEqOperator());
		assertNotSame(unit.getUnitLineOperator(), eqs.getEqsEqOwner());
		endHibernate();
	}

	/**
	 * A yard unit starts with the UNK line and is moved to NYK through updateDetails. Exactly one
	 * UNIT_OPERATOR_CHANGE event must be in its history afterwards.
	 */
	public void testRecordEventIfLineOperatorChange() {

		final String ctrId = ArgoTestUtil.getUniqueId("AUDY", 7);
		startHibernateAtYard1111();
		Container ctr;
		// The container id is unique per run, so this purge is only a guard before the container
		// is created.
		purgeUnitsByEqId(ctrId, getCpx11());
		endHibernate();

		startHibernateAtYard1111();
		ctr = findOrCreateTestCtr(ctrId, "2200");

		// Line Operator of the unit
		ScopedBizUnit unkLine = findOrCreateTestScopedBizUnit("UNK", BizRoleEnum.LINEOP);
		assert (ctr != null);

		final Long[] ufvGkey = new Long[1];
		Serializable unitGkey = null;
		try {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			ufvGkey[0] = ufv.getUfvGkey();
			Unit unit = ufv.getUfvUnit();
			// The starting line is set directly in the creating session and committed at
			// endHibernate, before the updateDetails change.
			unit.updateLineOperator(unkLine);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unitGkey = unit.getUnitGkey();
		} catch (BizViolation e) {
			fail(e.getMessage());
		}
		endHibernate();

		final Serializable gKey = unitGkey;
		startHibernateAtYard1111();
		//Line Operator of the unit
		ScopedBizUnit lineBizUnit = findOrCreateTestScopedBizUnit(NYK, BizRoleEnum.LINEOP);
		assert (lineBizUnit != null);
		endHibernate();

		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UFV_LINE_OPERATOR, lineBizUnit.getBzuGkey());

		//Update line operator
		updateDetails(ufvGkey, changes);

		startHibernateAtYard1111();
		Unit unit = Unit.hydrate(gKey);
		assertNotNull(unit);
		List eventHistory = eventManager().getEventHistory(evntType(EventEnum.UNIT_OPERATOR_CHANGE), unit);
		assertEquals(1, eventHistory.size());
		endHibernate();
	}

	/**
	 * Runs in a session it opens and closes itself. When inIsNull is true, inUnitLineOperator is
	 * ignored and the line must be null.
	 */
	private void assertUnitLineOperator(Serializable inUnitGkey, ScopedBizUnit inUnitLineOperator, boolean inIsNull) {
		startHibernateAtYard1111();
		Unit unit = Unit.hydrate(inUnitGkey);
		if (inIsNull) {
			assertNull(unit.getUnitLineOperator());
		} else {
			assertEquals(inUnitLineOperator, unit.getUnitLineOperator());
		}
		endHibernate();
	}

	/**
	 * Plain equality check in its own session; passing null as the expected value also passes when
	 * the unit has no line.
	 */
	private void assertUnitLineOperator(Serializable inUnitGkey, ScopedBizUnit inUnitLineOperator) {
		startHibernateAtYard1111();
		Unit unit = Unit.hydrate(inUnitGkey);
		assertEquals(inUnitLineOperator, unit.getUnitLineOperator());
		endHibernate();
	}

	/**
	 * Creates an advised storage unit in its own session and returns the visit gkey. The finally
	 * block closes the session even on failure, and assertNotNull stops the caller if no gkey was
	 * made.
	 */
	private Serializable makeAdvisedUfv(String inCtrId) {
		Serializable ufvGkey = null;
		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.STORAGE);
			ufvGkey = ufv.getUfvGkey();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}
		assertNotNull(ufvGkey);
		return ufvGkey;
	}

	/**
	 * Shorthand for the case where the line was changed, so the event must be present.
	 */
	public void assertLineOperatorChangeEvent(Serializable inUfvGkey) {
		assertLineOperatorChangeEvent(inUfvGkey, true);
	}

	/**
	 * Checks only whether any UNIT_OPERATOR_CHANGE event exists for the unit, not how many, in a
	 * session it opens and closes.
	 */
	public void assertLineOperatorChangeEvent(Serializable inUfvGkey, boolean inIsLineUpdated) {
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		Unit unit = ufv.getUfvUnit();
		boolean hasEvntRecorded = serviceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OPERATOR_CHANGE, unit);
		if (inIsLineUpdated) {
			assertTrue("UNIT_OPERATOR_CHANGE Event is not recorded against unit " + unit, hasEvntRecorded);
		} else {
			assertFalse("UNIT_OPERATOR_CHANGE Event is recorded eventhough unit is not updated " + unit, hasEvntRecorded);
		}
		endHibernate();
	}


	/**
	 * The bean is looked up by name on each call instead of being cached.
	 */
	private static ServicesManager serviceManager() {
		return (ServicesManager) Roastery.getBean("servicesManager");
	}

	private static EventManager eventManager() {
		return (EventManager) Roastery.getBean("eventManager");
	}

	/**
	 * Turns the enum constant into the EventType that the event-history queries take.
	 */
	@Nullable
	private static EventType evntType(IEventType inEventType) {
		return EventType.resolveIEventType(inEventType);
	}

	@Nullable
	private ScopedBizUnit getMatBizUnit() {
		return findOrCreateTestScopedBizUnit(MAT, BizRoleEnum.LINEOP);
	}

	/**
	 * Returns null when getMatBizUnit returns null, so the caller may set the container's operator
	 * field to null.
	 */
	@Nullable
	private Serializable getMatBizUnitGkey() {
		ScopedBizUnit matBizUnit = getMatBizUnit();
		return matBizUnit != null ? matBizUnit.getBzuGkey() : null;
	}
}

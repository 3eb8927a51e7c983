package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Inventory tests for units and their facility visits. Each scenario purges its equipment first so
 * leftovers from earlier runs do not change the outcome.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

	public void testLastKnownPosLengthValidation(){

		final String ctrId1 = "TAPU1234005";
		final String cvId = "1232TA0OEOEOLME0LDDDFF";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// remove the unit entity , if present in  database
				purgeUnitsByEqId(ctrId1);
			}
		});

		UserContext userContext = getTestUserContextAtYrd1111();
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					Yard yard = ContextHelper.getThreadYard();
					Facility facility = yard.getYrdFacility();
					Complex complex = facility.getFcyComplex();
					CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, cvId);
					vesselVisit.arriveToFacility(new Date());
					vesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

					//Create a unit in a yard
					Container ctr = findOrCreateTestContainer(ctrId1, "2200");
					Unit unit = createYardUnit(ctr, yard, "B121.2", truckVisit, vesselVisit);

					assertNotNull(unit);

					// The move is expected to fail a length validation. The catch below accepts a
					// BizFailure only when its cause carries the string-too-long key; a BizFailure
					// with no cause passes without any assertion.
					LocPosition pos = LocPosition.createVesselPosition(vesselVisit, "391266", null);
					unit.move(pos);

				} catch (BizFailure inBizFailure) {
					// The cause is cast to BizViolation, so any other cause type raises
					// ClassCastException instead of a test assertion.
					BizViolation bizViolation = (BizViolation) inBizFailure.getCause();
					if (bizViolation != null)
						assertTrue( FrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG.equals(bizViolation.getMessageKey()));
				} catch (BizViolation inBizViolation) {
					failOnException("testviolation", inBizViolation);
				}
			}
		});
	}

	public void testCancelPreadvisedUnitNotRetire() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String eqtypId = "2000";
        String eqId = "PAOS1234001";
        purgeUnitsByEqId(eqId);

        EquipType.findOrCreateEquipType(eqtypId);
        Unit unit = null;
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The setting is switched on in its own transaction before the unit exists. The
				// finally block switches it off again so later tests do not inherit it.
				setSetting(ArgoConfig.CANCEL_PREADVISE_NOT_RETIRE_UNIT, Boolean.TRUE);
			}
		});

        try {
            Container ctr = findOrCreateTestContainer(eqId, eqtypId);
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
            unit = createYardUnit(ctr, yard, "C123.1", truckVisit, generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		} catch(BizViolation bv) {
            failOnException("", bv);
        }
        try {
            assertNotNull(unit);
            // The unit is already in the yard, so cancelling the preadvise must throw
            // UNIT_NOT_PREADVISED_COMPLEX even with the setting on. The fail call below runs only
            // if no exception is thrown.
            unit.cancelPreadvise();
            fail("unit is in the yard and cancelPreadvised should not be able to cancel it");
            assertNotSame("Unit is Retired", unit.getUnitActiveUfv().getUfvTransitState(), UfvTransitStateEnum.S99_RETIRED);
        } catch(BizViolation bv) {
            assertException(bv, InventoryPropertyKeys.UNIT_NOT_PREADVISED_COMPLEX);
        } finally {
			// This runs even when the assertions fail, so the setting is always restored.
			pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
			pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					setSetting(ArgoConfig.CANCEL_PREADVISE_NOT_RETIRE_UNIT, Boolean.FALSE);
				}
			});
		}
		endHibernate();
    }

	/**
	 * test case is validating:
	 * 1. Groovy plugin is called and event is recorded
	 * 2. Newly recorded event is updated as billable event
	 */
	public void testRecordBillableEventViaGroovyPlugin() {

		final String ctrId = "KIRU1110066";
		final String lineId = "EL5";
		final String vesselId = "EL5_V";
		// Single-element arrays let the anonymous callbacks hand keys back to the method, because
		// captured locals cannot be reassigned.
		final Serializable[] unitKey = new Serializable[1];
		final Serializable[] billEventKey = new Serializable[1];
		final Serializable[] noticeEventKey = new Serializable[1];
		final String groovyName = "RecordEventInGenNotice.groovy";
		final String groovyPlugin = "RecordEventInGenNotice";


		try {
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {

					// remove the unit entity , if present in  database
					purgeUnitsByEqId(ctrId);
					// Stale notice requests on this container would also fire when the notice
					// event is recorded, so they are removed first.
					purgeCarrierVisit(vesselId);
					purgeNoticeRequestWithId(ctrId);
				}
			});

			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {

					NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");

					EventType billEventType = EventType.findOrCreateBillableEventType("TEST_BILL_EVENT", "", LogicalEntityEnum.UNIT, null);
					assertNotNull("Event type (TEST_BILL_EVENT) not found", billEventType);
					billEventKey[0] = billEventType.getPrimaryKey();

					EventType noticeEvent = EventType.findOrCreateEventType("TEST_NOTICE_EVENT", "", LogicalEntityEnum.UNIT, null);
					assertNotNull("Event type (TEST_NOTICE_EVENT) not found", noticeEvent);
					// The notice event is marked notifiable so that the container notice request
					// created below can act on it.
					noticeEvent.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
					noticeEventKey[0] = noticeEvent.getPrimaryKey();

					NoticeRequest nr = noticeManager.createContainerNoticeRequest(noticeEvent, ctrId, "notice.user@mail.example");
					// With the GROOVY action, the request runs the message template set below as
					// Groovy code.
					nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
					nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test record billable event via Groovy");

					String groovy = loadFileAsStringFromClasspath(groovyName);

					DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyPlugin);
					// An existing plugin is reused, and its code is overwritten with the classpath
					// script, so a rerun always runs the current script.
					boolean isCreating = (digitalAsset == null);
					if(isCreating) {
						//Create the Digital Asset - Groovy plugin.
						digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY,
								groovyPlugin, groovyPlugin, groovy.getBytes());
						HibernateApi.getInstance().save(digitalAsset);
					} else if (groovy != null) {
						FieldChanges newChanges = new FieldChanges();
						newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovy);
						digitalAsset.applyFieldChanges(newChanges);
					}
					// The template passes the recorded event to the plugin's execute method. The
					// plugin is expected to record TEST_BILL_EVENT, which the assertions check
					// later.
					String groovyCode = "api.getGroovyClassInstance(\"" + groovyPlugin + "\").execute(event, \"\");\n";
					nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
				}
			});

			assertTrueResponseSuccess(mc);

			//create equip, vessel and vesselvisit at yard complex
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						LineOperator.findOrCreateLineOperator(lineId);
						CarrierVisit cv = createTestVesselVisit(vesselId, lineId);
						cv.arriveToFacility(null);

						CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
						Container ctr = createContainer(ctrId, "2200");
						Unit yardUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, cv);
						assertNotNull("unit not found", yardUnit);
						unitKey[0] = yardUnit.getPrimaryKey();
					} catch (BizViolation bv) {
						failOnException("Failed to create test data: ", bv);
					}
				}
			});

			startHibernateAtYard1111();
			Unit unit = (Unit) _hibernateApi.load(Unit.class, unitKey[0]);
			assertNotNull("unit not found", unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("UnitFacilityVisit", ufv);

			EventType eventType = (EventType) _hibernateApi.load(EventType.class, noticeEventKey[0]);
			assertNotNull("Event type (TEST_NOTICE_EVENT) not found", eventType);

			ServicesManager srvMgr = (ServicesManager) Roastery.getBean("servicesManager");
			// Recording the notice event on the unit is what triggers the notice request and,
			// through it, the plugin.
			srvMgr.recordEvent(eventType, "test-user", null, null, ufv.getUfvUnit(), null, ArgoUtils.timeNow());
			// The session that recorded the event ends here, and the billable event is looked up
			// in a new session.
			endHibernate();

			startHibernateAtYard1111();
			sleep(10);
			Unit unit1 = (Unit) _hibernateApi.load(Unit.class, unitKey[0]);
			assertNotNull("unit not found", unit1);

			EventType eventType1 = (EventType) _hibernateApi.load(EventType.class, billEventKey[0]);
			assertNotNull("Event type (TEST_BILL_EVENT) not found", eventType1);
			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

			// Both the existence and the billable flag of the most recent TEST_BILL_EVENT are
			// checked. A plugin that records the event as non-billable fails at the second
			// assertion.
			assertTrue("Event 'TEST_BILL_EVENT' is not recorded", sm.hasEventTypeBeenRecorded(eventType1, unit1));

			Event ee = (Event) sm.getMostRecentEvent(eventType1, unit1);

			assertTrue("Event 'TEST_BILL_EVENT' recorded is not updated as billable", ee.isEventTypeBillable());
			endHibernate();
		} catch (BizViolation bv) {
			failOnException("Test case failed because of - ", bv);
		}finally{
			// Cleanup runs even after a failure. The plugin is deleted so the next run takes the
			// create path again.
			startHibernateAtYard1111();
			purgeUnitsByEqId(ctrId);
			purgeCarrierVisit(vesselId);
			purgeNoticeRequestWithId(ctrId);
			DigitalAsset plugin = DigitalAsset.findGroovyClass(groovyPlugin);
			_hibernateApi.delete(plugin, true);
			endHibernate();
		}

	}

	/**
	 * Strip the unit, then validate that the chassis is detached from the old unit
	 * and attached to the newly created storage unit.
	 */
	public void testCarriageDetachAttachOnStripping() {
		final String ctrId = "MMUN429471";
		final String chsId = "MMCH429471";
		// Slot 0 holds the original visit, and slot 1 holds the visit returned by the strip.
		final Long[] ufvGkey = new Long[2];
		final Long[] unitGkey = new Long[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// first setup = create line operator and container
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// and a line op too
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				Container ctr = findOrCreateTestCtr(ctrId, "2000", line.getBzuId());
				assert(ctr != null);
				// The operator is set by gkey on the container, after lookup by id, so the unit
				// built from it has an operator.
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,line.getBzuGkey() );
			}
		});

		// now make the ufv and unit
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Chassis chs = findOrCreateTestChs(chsId);
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					com.talbero.inventory.business.units.Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);
					// The chassis is attached before stripping so the test can check that it moves
					// to the new unit.
					unit.attachCarriage(chs);
					unitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation e) {
					failOnException("Chassis is not attached", e);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				final com.talbero.inventory.business.units.Unit unit = reloadUnit(unitGkey[0]);
				TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
				UnitFacilityVisit strippedUfv = null;
				try {
					strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
					ufvGkey[1] = strippedUfv.getUfvGkey();
				} catch (BizViolation bv) {
					failOnException("Unit Strip failed...", bv);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				final com.talbero.inventory.business.units.Unit stripedUnit = reloadUnit(unitGkey[0]);
				// After the strip, the original unit must no longer carry the chassis.
				assertNull("Chassis is not detached from the retired Unit", stripedUnit.getUnitCarriageUe());
				ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
				List srvList = srvcMgr.getEventHistory(stripedUnit);
				ArrayList<String> events = new ArrayList<String>();
				for (Iterator itr = srvList.iterator(); itr.hasNext();) {
					events.add(((IEvent) itr.next()).getEventTypeId());
				}

				// Detaching must not record a yard move or a dismount on the original unit.
				assertFalse("Wrong yard move event is recorded ", events.contains(EventEnum.UNIT_YARD_MOVE.getKey()));
				assertFalse("Unit dismount event should not be recorded", events.contains(EventEnum.UNIT_DISMOUNT.getKey()));

				//Now it should be in storage state
				com.talbero.inventory.business.units.Unit newCtrunit = reloadUfv(ufvGkey[1]).getUfvUnit();

				// The new unit is expected to be an empty storage unit that now carries the
				// chassis. No mount event may be recorded for this transfer.
				assertEquals(UnitCategoryEnum.STORAGE, newCtrunit.getUnitCategory());
				assertEquals(FreightKindEnum.MTY, newCtrunit.getUnitFreightKind());
				assertNotNull("Chassis is not attached to storageEmpty Unit", newCtrunit.getUnitCarriageUe());


				List srvList1 =  srvcMgr.getEventHistory(newCtrunit);
				ArrayList<String> events1 = new ArrayList<String>();
				for(Iterator itr = srvList1.iterator(); itr.hasNext();) {
					events1.add(((IEvent)itr.next()).getEventTypeId());
				}

				assertFalse("Unit mount event should not be recorded", events1.contains(EventEnum.UNIT_MOUNT.getKey()));
			}
		});


	}

	public void testLoadWithMultipleOpenStorageEvents() {

		final String ctr1 = "TSTU4207110";
		final String chs1 = "NYKZ634543";
		final String lineId = "APL";
		final String vvId = "APL01";
		final Serializable[] ctrGkey = new Serializable[1];
		final Serializable[] ufv1Gkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// remove the unit entity , if present in  database
				purgeUnitsByEqId(ctr1);
				purgeUnitsByEqId(chs1);
			}
		});

		startHibernateAtYard1111();

		LineOperator.findOrCreateLineOperator(lineId);
		RoutingPoint.resolveRoutingPointFromPortCode("KAH");
		CarrierVisit cv = createTestVesselVisit(vvId, lineId);
		// The gkey is kept so the vessel visit can be reloaded in the later transaction.
		Serializable vvGkey = cv.getCvGkey();
		endHibernate();

		startHibernateAtYard1111();
		createUnitInYard(ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		UnitFacilityVisit ufv = reloadUfvById(ctr1);

		// Two STORAGE chargeable events are opened on the same visit. The load below must still
		// succeed with more than one open storage event.
		ChargeableUnitEvent cue = ChargeableUnitEvent.create(ufv.getUfvGkey(), ContextHelper.getThreadOperator());
		cue.setBexuEventType("STORAGE");
		cue.setBexuFacility(ContextHelper.getThreadFacility());
		ChargeableUnitEvent cue1 = ChargeableUnitEvent.create(ufv.getUfvGkey(), ContextHelper.getThreadOperator());
		cue1.setBexuEventType("STORAGE");
		cue1.setBexuFacility(ContextHelper.getThreadFacility());


		assert(ufv != null);
		Unit unit = ufv.getUfvUnit();
		assertTrue("UFV should be active", ufv.isActive());
		assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

		assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
		assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());
		endHibernate();

		MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = reloadUfvById(ctr1);
					assert(ufv != null);
					Unit unit = ufv.getUfvUnit();
					// The vessel visit must arrive at the facility before the unit can be moved to
					// a stow position on it.
					CarrierVisit vesselVisit = reloadCv(vvGkey);
					arriveCarrierToFacility(vesselVisit, null);
					LocPosition stowPosition = LocPosition.createVesselPosition(vesselVisit, "030402", null);
					unit.move(stowPosition);
				} catch (BizViolation bv) {
					// doInTransaction declares no checked exceptions, so the violation is rethrown
					// wrapped as a BizFailure.
					throw BizFailure.wrap(bv);
				}
			}
		});
		// The load passes only if the transaction's message collector holds no error.
		assertFalse(msgs.toString(), msgs.hasError());
	}
}

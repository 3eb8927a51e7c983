package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.event.Event;

import java.io.Serializable;

/**
 * Each test purges and recreates its own units by equipment id before acting, so a run does not
 * depend on data left behind by an earlier one.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {
	public void testAttachChsToBareChassisFails() {
		final String bareChsId = "ACBZ01";
		final String chsId = "ACBZ02";

		// Purging is committed in its own transaction before any equipment or visit is made under
		// the same ids.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {purgeUnitsByEqId(chsId); purgeUnitsByEqId(bareChsId);}});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {findOrCreateTestChs(bareChsId);findOrCreateTestChs(chsId);}});

		// A one-slot array lets the anonymous callback hand the visit key back out of its
		// transaction. The entity itself is hydrated again by that key once the new session
		// starts.
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {
			UnitFacilityVisit ufv = createInYardUfv(Chassis.findChassis(bareChsId));
            ufvGkey[0] = ufv.getUfvGkey();
		}});
		
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		try {
			// A unit whose primary equipment is a bare chassis must reject another chassis as
			// carriage, with BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS.
			ufv.getUfvUnit().attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false);
            fail("allows attaching chassis to a bare chassis");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS);
        }		
		endHibernate();
	}

	public void testStuffToAnExistingUnit() {
        final String ctrId = "STAU1234001";
        final String bbkId = "STABBK01";
        final String cvId = "STAV01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {purgeUnitById(bbkId); purgeUnitsByEqId(ctrId);}});

        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {
            try {
                ufvGkey[0] = makeUfvBreakbulkInYard(bbkId, cvId).getUfvGkey();
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }});
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {protected void doInTransaction() {
            try {
                // The container starts empty, so the FCL check after stuffing shows the freight
                // kind changed.
                makeUfv(ctrId, UfvTransitStateEnum.S40_YARD).getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }});

        startHibernateAtYard1111();

        Unit bbkUnit = UnitFacilityVisit.hydrate(ufvGkey[0]).getUfvUnit();
        TransloadManager tlm = (TransloadManager) Roastery.getBean("transloadManager");

        try {
            UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
            UnitFacilityVisit bbkUfv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            // After stuffing, the container's own unit is retired. The breakbulk visit is returned
            // and stays active, now FCL, with the container as its primary equipment.
            UnitFacilityVisit newUfv = tlm.coreStuffUfv(ctrUfv, bbkUfv);
            assertEquals(UnitVisitStateEnum.RETIRED, ctrUfv.getUfvUnit().getUnitVisitState());
            assertEquals(bbkUfv, newUfv);
            assertEquals(UnitVisitStateEnum.ACTIVE, newUfv.getUfvUnit().getUnitVisitState());
            assertEquals(FreightKindEnum.FCL, bbkUnit.getUnitFreightKind());
            assertEquals(ctrUfv.getUfvUnit().getUnitEquipment(), bbkUnit.getPrimaryEq());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    public void testAttachChsToCtrAlreadyMounted() {
		final String ctrId = "CAMU1234001";
		final String chsId1 = "CAMZ01";
		final String chsId2 = "CAMZ02";
		final String acryId1 = "CAMACRY01";
		final String acryId2 = "CAMACRY02";
		final String acryId3 = "CAMACRY03";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);				
				purgeUnitsByEqId(chsId1); purgeUnitsByEqId(chsId2);
				purgeUnitsByEqId(acryId1); purgeUnitsByEqId(acryId2); purgeUnitsByEqId(acryId3);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1); findOrCreateTestChs(chsId2);
				findOrCreateTestAcry(acryId1);findOrCreateTestAcry(acryId2);findOrCreateTestAcry(acryId3);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId1));
				createInYardUfv(Chassis.findChassis(chsId2));
			}
		});
		
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		
		Unit chsUnit = null;
		// The thread data source decides how a second carriage or accessory is handled. USER_LCL
		// and IN_GATE succeed, while TESTING is refused with UNITS__ROLE_IN_USE.
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
			chsUnit = ctrUnit.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(chsUnit, ctrUnit.getCarriageUnit());
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
			ctrUnit.attachCarriage(Chassis.findChassis(chsId2));
			fail("allows to attach chassis, ctr is already on a carriage");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__ROLE_IN_USE);
        }
		// Under IN_GATE the occupied carriage role does not block the attach. The second chassis
		// becomes the carriage.
		try{
			ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
			ctrUnit.attachCarriage(Chassis.findChassis(chsId2));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(getFndr().findActiveUnit(ContextHelper.getThreadComplex(),Chassis.findChassis(chsId2)), ctrUnit.getCarriageUnit());
		Unit acryUnit1 = null;
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
			acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(1, ctrUnit.getAccessoryCount());
		
		Unit acryUnit2 = null;
		try{
			// Through attachMultipleEq the second accessory is added beside the first, so the
			// count goes from 1 to 2.
			acryUnit2 = attachMultipleEq(ctrUnit, acryId2, EqUnitRoleEnum.ACCESSORY);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(2, ctrUnit.getAccessoryCount());

		Unit acryUnit3 = null;
		try{
			// Under IN_GATE, attachAccessory leaves one accessory, 1 rather than 3. The two
			// earlier accessory units are left with no related unit.
			ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
			acryUnit3 = ctrUnit.attachAccessory(Accessory.findAccessory(acryId3));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertEquals(1, ctrUnit.getAccessoryCount());
		
		assertNull(acryUnit1.getUnitRelatedUnit());
		assertNull(acryUnit2.getUnitRelatedUnit());
		// Reattaching the first accessory under USER_LCL brings the count back to 2 and links it
		// to the container again.
		try{
			ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
			attachMultipleEq(ctrUnit, acryId1, EqUnitRoleEnum.ACCESSORY);
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		
		assertEquals(2, ctrUnit.getAccessoryCount());
		assertNotNull(acryUnit1.getUnitRelatedUnit());
		
		try {
			ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
			ctrUnit.attachAccessory(Accessory.findAccessory(acryId2));
            fail("allows attaching accessory but its role is already in use");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__ROLE_IN_USE);
        }
		endHibernate();
	}


	public void testChsSwipeInWheeledInventory(){
		final String ctrId1 = "CSWU1234001";
		final String ctrId2 = "CSWU2234001";
		final String chsId1 = "CSWZ01";
		final String chsId2 = "CSWZ02";
		
		sessionForYard1131().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1); purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId1); purgeUnitsByEqId(chsId2);
			}
		});		
		startHibernateAtYard1131();
		Unit ctrUnit1 = null;		
		Unit ctrUnit2 = null;
		try{
			Container ctr = findOrCreateTestContainer(ctrId1, "2200");
			UnitFacilityVisit ufv = createInYardUfv(ctr);
			ctrUnit1 = ufv.getUfvUnit();
			Chassis chs1 = findOrCreateTestChs(chsId1);
			// The slot label is set on the first chassis's type before it carries anything.
			chs1.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
			ctrUnit1.attachCarriage(chs1);
			
			ctr = findOrCreateTestContainer(ctrId2, "2200");
			ufv = createInYardUfv(ctr);
			ctrUnit2 = ufv.getUfvUnit();
			ctrUnit2.attachCarriage(findOrCreateTestChs(chsId2));
			
		} catch (BizViolation e) {
            fail(e.getMessage());
		}
		// Setup is ended before the request, which runs in its own context. The units are hydrated
		// again by gkey afterwards.
		endHibernate();

		BizRequest request = new BizRequest(getTestUserContextAtYrd1131());
		// The container, chassis and old lists are read by index. Entry 0 of each list goes
		// together and entry 1 of each list goes together. The new list reverses the old pairing:
		// ctrId2 goes on chsId1 and ctrId1 goes on chsId2, as the assertions below check.
		request.setParameter(InventoryBizMetafield.NEW_CTR_LIST.getFieldId(), new String[] { ctrId2 + "/1",ctrId1 + "/3"});
		request.setParameter(InventoryBizMetafield.OLD_CTR_LIST.getFieldId(), new String[] { ctrId1 + "/3",ctrId2 + "/1"});
		request.setParameter(InventoryBizMetafield.NEW_CHS_LIST.getFieldId(), new String[] { chsId1,chsId2});
		request.setParameter(InventoryBizMetafield.OLD_CHS_LIST.getFieldId(), new String[] { chsId1,chsId2});
		request.setParameter(InventoryBizMetafield.POS_LIST.getFieldId(), new String[] { "R01001.001", "R01002.001", "R01003.001", "R01004.001", "R01005.001", "R01006.001" });
		BizResponse response = CrudDelegate.executeBizRequest(request,"invUpdateWheeledInventory");
		assertTrueResponseSuccess(response);

		startHibernateAtYard1131();
		ctrUnit1 = Unit.hydrate(ctrUnit1.getUnitGkey());
		ctrUnit2 = Unit.hydrate(ctrUnit2.getUnitGkey());
		Unit chsUnit1 = reloadUnitById(chsId1);
		Unit chsUnit2 = reloadUnitById(chsId2);
		assertEquals(chsUnit2,ctrUnit1.getCarriageUnit());
		assertEquals(chsUnit1,ctrUnit2.getCarriageUnit());
		endHibernate();
	}
	
	
	public void testAttachEqEvent() {
		final String ctrId = "AEEU1234001";
		final String chsId = "AEECHS1";
		final String slaveId1 = "AEEU2234001";
		final String slaveId2 = "AEEU3234001";
		final String acryId1 = "AEEACRY1";
		final String acryId2 = "AEEACRY2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId); purgeUnitsByEqId(chsId);
                purgeUnitsByEqId(slaveId1); purgeUnitsByEqId(slaveId2);
                purgeUnitsByEqId(acryId1); purgeUnitsByEqId(acryId2);
			}
		});		
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
					findOrCreateTestChs(chsId);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
					findOrCreateTestAcry(acryId1); findOrCreateTestAcry(acryId2);
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
					findOrCreateTestCtr(slaveId1, "4200"); findOrCreateTestCtr(slaveId2, "4200");
			}
		});		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		
		
		startHibernateAtYard1111();
		// Every attach below runs under IN_GATE, and the events checked are the most recent of
		// their type on the unit.
		ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
		Unit ctrUnit = reloadUnitById(ctrId);
		
		//CarriageChassis Mount test
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_MOUNT, ctrUnit));
		
		//Accessory and Accessory on Chassis test.
		Unit acryCtrUnit = null;
		Unit acryChsUnit = null;
		try {
			acryCtrUnit = ctrUnit.attachAccessory(Equipment.findEquipment(acryId1));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		// The expected note is built from the same translator as the role description, so the
		// check does not depend on the locale of the test user.
		String roleDesc =  TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext())
				.getMessageTranslator().getMessage(EqUnitRoleEnum.ACCESSORY.getDescriptionPropertyKey());
		assertEquals("Related entity [" + acryId1 + "] role is " + roleDesc, getServiceManager().getMostRecentEvent(EventEnum.UNIT_MOUNT,ctrUnit).getEventNote());
		
		try {
			// An accessory put on the chassis records its mount event on the chassis unit, not on
			// the container unit.
			acryChsUnit = chsUnit.attachAccessoryOnChassis(Equipment.findEquipment(acryId2));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		IEvent acryChsMountEvent = getServiceManager().getMostRecentEvent(EventEnum.UNIT_MOUNT,chsUnit);
		assertNotNull(acryChsMountEvent);
		roleDesc =  TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext())
				.getMessageTranslator().getMessage(EqUnitRoleEnum.ACCESSORY_ON_CHS.getDescriptionPropertyKey());
		assertEquals("Related entity [" + acryId2 + "] role is " + roleDesc, acryChsMountEvent.getEventNote());
		
		//Payload test.
		Unit slaveUnit1 = null;
		Unit slaveUnit2 = null;
		try {
			slaveUnit1 = ctrUnit.attachPayload(Container.findContainer(slaveId1));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		// The first payload records UNIT_BUNDLE. Its related entity gkey points at the payload
		// unit.
		IEvent slaveEvent1 = getServiceManager().getMostRecentEvent(EventEnum.UNIT_BUNDLE,ctrUnit);
		assertNotNull(slaveEvent1);
		assertEquals(slaveUnit1.getEventNotes(), slaveEvent1.getEventNote());
		assertEquals(slaveUnit1,Unit.hydrate(((Event)slaveEvent1).getEvntRelatedEntityGkey()));
		try {
			slaveUnit2 = ctrUnit.attachPayload(Container.findContainer(slaveId2));
		} catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
		// A second payload on the same unit records UNIT_BUNDLE_ADD instead of UNIT_BUNDLE.
		IEvent slaveEvent2 = getServiceManager().getMostRecentEvent(EventEnum.UNIT_BUNDLE_ADD,ctrUnit);
		assertNotNull(slaveEvent2);
		assertEquals(slaveUnit2.getEventNotes(), slaveEvent2.getEventNote());
		assertEquals(slaveUnit2,Unit.hydrate(((Event)slaveEvent2).getEvntRelatedEntityGkey()));
		endHibernate();
	}
	
}

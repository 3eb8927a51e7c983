package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Facade-level tests for attaching and detaching related units (carriage, accessory, accessory on
 * chassis, payload). Each test first purges its own equipment ids, so a rerun does not start from
 * rows left by an earlier run.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

  public void testInvFacadeAttach() {
    final String ctrId1 = "IFAU1234001";
    final String ctrId2 = "IFAU2234001";
    final String chsId1 = "IFACZ01";
    final String chsId2 = "IFACZ02";
    // Each setup step runs in its own callback, so purge, visit creation, equipment creation and
    // in-yard visits happen in that order in separate transactions.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(chsId1);
        purgeUnitsByEqId(chsId2);
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        // The chassis must exist before Chassis.findChassis can return it for its yard visit in
        // the next transaction.
        findOrCreateTestChs(chsId1);
        findOrCreateTestChs(chsId2);
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId1));
        createInYardUfv(Chassis.findChassis(chsId2));
      }
    });

    // Units are read in a short session and used after endHibernate only for their gkeys, which
    // the facade calls take as plain values.
    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    Unit ctrUnit2 = reloadUnitById(ctrId2);
    Unit chsUnit1 = reloadUnitById(chsId1);
    Unit chsUnit2 = reloadUnitById(chsId2);
    endHibernate();

    //test attaching units
    assertTrueResponseSuccess(invokeAttachEquipment(chsId1, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    // The attach runs through the facade outside this session, so the units are reloaded in a
    // fresh session to see the committed relation.
    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    chsUnit1 = reloadUnitById(chsId1);

    assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());
    endHibernate();

    //Test swapping unit
    assertTrueResponseSuccess(invokeAttachEquipment(chsId2, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    chsUnit2 = reloadUnitById(chsId2);

    assertEquals(chsUnit2, ctrUnit1.getCarriageUnit());
    endHibernate();

    //do swap test with a smaller attach list
    assertTrueResponseSuccess(invokeAttachEquipment(chsId1, ctrUnit2.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    //Now updating both equip at the same time:
    assertTrueResponseSuccess(invokeAttachEquipment(ctrUnit1.getUnitGkey(), chsId1, EqUnitRoleEnum.CARRIAGE, Boolean.TRUE, true));

    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    ctrUnit2 = reloadUnitById(ctrId2);
    chsUnit1 = reloadUnitById(chsId1);
    chsUnit2 = reloadUnitById(chsId2);

    // chsUnit1 is expected as carriage of both containers after the second overload call.
    assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());
    assertEquals(chsUnit1, ctrUnit2.getCarriageUnit());

    // chsId2 was the carriage of ctrUnit1 before the last call; an empty list shows nothing still
    // refers to it.
    assertEquals(0, chsUnit2.getUnitsToDetachFrom().size());


    endHibernate();
  }

  public void testInvFacadeAccessoryAttach() {
    final String ctrId1 = "DOBC1234001";
    final String accId1 = "DOBACC10";
    final String accTypeId = "MG01";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(accId1);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          // The equipment type must exist before the accessory that refers to it can be created.
          EquipType.findOrCreateEquipType(accTypeId);
          Accessory.findOrCreateAccessory(accId1, accTypeId, DataSourceEnum.TESTING);
        } catch (BizViolation bv) {
          failOnException("could not create accessory equipment", bv);
        }
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Accessory.findAccessory(accId1));
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          // The container first gets a departed visit and then, in a later transaction, a yard
          // visit, so the attach runs on a container that already has a departed visit.
          makeUfv(ctrId1, UfvTransitStateEnum.S70_DEPARTED);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });


    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });


    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    Unit accUnit1 = reloadUnitById(accId1);
    endHibernate();

    //attach the accessory to the container
    assertTrueResponseSuccess(invokeAttachEquipment(ctrId1, accUnit1.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY));
    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    accUnit1 = reloadUnitById(accId1);

    // The relation is read from the accessory side: the accessory's related unit is the container.
    assertEquals(accUnit1.getUnitRelatedUnit(), ctrUnit1);


    endHibernate();
  }

  public void testInvFacadeDetach() {
    final String ctrId = "IFDU1234001";
    final String chsId = "IFDCZ01";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId));
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit = reloadUnitById(ctrId);
    UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
    UnitFacilityVisit chsUfv = reloadUfvById(chsId);
    endHibernate();

    //Attach unit and then detach it
    assertTrueResponseSuccess(invokeAttachEquipment(chsId, ctrUnit.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    // Here the detach passes the chassis gkey first and the container gkey second;
    // testSwapCtrChsDetachCall passes them the other way round.
    assertTrueResponseSuccess(invokeDetachEquipment(chsUfv.getUfvUnit().getUnitGkey(),
        ctrUfv.getUfvUnit().getUnitGkey()));

    startHibernateAtYard1111();
    ctrUnit = reloadUnitById(ctrId);
    reloadUnitById(chsId);

    assertNull(ctrUnit.getCarriageUnit());

    endHibernate();
  }

  public void testSwapCtrChsDetachCall() {
    final String ctrId1 = "DSUU1234001";
    final String ctrId2 = "DSUU2234001";
    final String chsId = "DSUCZ01";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId));
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    Unit ctrUnit2 = reloadUnitById(ctrId2);
    Unit chsUnit = reloadUnitById(chsId);
    UnitFacilityVisit chsUfv = reloadUfvById(chsId);
    UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1);
    endHibernate();

    //Attach one unit on the chassis and check swapping
    assertTrueResponseSuccess(invokeAttachEquipment(chsId, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.CARRIAGE));

    // The chassis is still under ctrUnit1 when it is attached to ctrUnit2.
    assertTrueResponseSuccess(invokeAttachEquipment(ctrUnit2.getUnitGkey(), chsId,
        EqUnitRoleEnum.CARRIAGE, false, true));
    // ctrUnit1 is then detached, so the chassis should stay with ctrUnit2 only.
    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv1.getUfvUnit().getUnitGkey(),
        chsUfv.getUfvUnit().getUnitGkey()));

    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);
    ctrUnit2 = reloadUnitById(ctrId2);
    chsUnit = reloadUnitById(chsId);
    assertEquals(chsUnit, ctrUnit2.getCarriageUnit());
    assertNull(ctrUnit1.getCarriageUnit());
    // Losing its carriage should record a UNIT_DISMOUNT event against ctrUnit1.
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit1));
    endHibernate();
  }

  public void testSwapCtrAcryDetachCall() {
    final String ctrId = "SCAU1234001";
    final String acryId = "SCACRY01";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(acryId);
        purgeUnitsByEqId(ctrId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The accessory gets no yard visit during setup; its visit is read only after the attach
        // succeeds.
        findOrCreateTestAcry(acryId);
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit = reloadUnitById(ctrId);
    UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
    endHibernate();

    assertTrueResponseSuccess(invokeAttachEquipment(acryId, ctrUnit.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY));
    startHibernateAtYard1111();
    UnitFacilityVisit acryUfv = reloadUfvById(acryId);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv.getUfvUnit().getUnitGkey(),
        acryUfv.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    ctrUnit = reloadUnitById(ctrId);

    assertEquals(0, ctrUnit.getAccessoryCount());
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));

    endHibernate();
  }

  public void testSwapChsAcryDetachCall() {
    final String chsId = "SCACZ05";
    final String acryId = "SCACRY3";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(acryId);
        purgeUnitsByEqId(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        findOrCreateTestAcry(acryId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        createInYardUfv(Chassis.findChassis(chsId));
      }
    });

    startHibernateAtYard1111();
    Unit chsUnit = reloadUnitById(chsId);
    UnitFacilityVisit chsUfv = reloadUfvById(chsId);
    endHibernate();

    // The role is ACCESSORY_ON_CHS rather than ACCESSORY, so the check below uses
    // getAccessoryOnChsCount.
    assertTrueResponseSuccess(invokeAttachEquipment(acryId, chsUnit.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY_ON_CHS));
    startHibernateAtYard1111();
    UnitFacilityVisit acryUfv = reloadUfvById(acryId);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(chsUfv.getUfvUnit().getUnitGkey(),
        acryUfv.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    chsUnit = reloadUnitById(chsId);

    assertEquals(0, chsUnit.getAccessoryOnChsCount());
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, chsUnit));
    endHibernate();
  }

  public void testSwapCtrPayloadDetachCall() {
    final String ctrId1 = "MSPU1234001";
    final String ctrId2 = "SLVU1234001";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    endHibernate();

    // ctrId2 is attached as payload of ctrUnit1.
    assertTrueResponseSuccess(invokeAttachEquipment(ctrId2, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.PAYLOAD));

    startHibernateAtYard1111();
    UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2);
    UnitFacilityVisit ctrUfv1 = reloadUfvById(ctrId1);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv1.getUfvUnit().getUnitGkey(),
        ctrUfv2.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    ctrUnit1 = reloadUnitById(ctrId1);

    assertEquals(0, ctrUnit1.getPayloadCount());
    // Detaching a payload is expected to record UNIT_UNBUNDLE, not the UNIT_DISMOUNT seen for
    // carriage and accessory detaches.
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_UNBUNDLE, ctrUnit1));
    endHibernate();
  }

  public void testSwapPayloadAcryDetachCall() {
    final String ctrId1 = "MSPU2234001";
    final String ctrId2 = "SLVU2234001";
    final String acryId = "SPACRY4";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId1);
        purgeUnitsByEqId(ctrId2);
        purgeUnitsByEqId(acryId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        try {
          makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

      @Override
      protected void doInTransaction() {
        findOrCreateTestAcry(acryId);
      }
    });

    startHibernateAtYard1111();
    Unit ctrUnit1 = reloadUnitById(ctrId1);
    endHibernate();

    assertTrueResponseSuccess(invokeAttachEquipment(ctrId2, ctrUnit1.getUnitGkey(),
        EqUnitRoleEnum.PAYLOAD));

    startHibernateAtYard1111();
    Unit ctrUnit2 = reloadUnitById(ctrId2);
    endHibernate();

    // The accessory goes on ctrUnit2 while ctrUnit2 is itself the payload of ctrUnit1.
    assertTrueResponseSuccess(invokeAttachEquipment(acryId, ctrUnit2.getUnitGkey(),
        EqUnitRoleEnum.ACCESSORY));

    startHibernateAtYard1111();
    ctrUnit2 = reloadUnitById(ctrId2);
    // A count of 1 before the detach shows that the drop to 0 below comes from the detach call.
    assertEquals(1, ctrUnit2.getAccessoryCount());
    endHibernate();

    startHibernateAtYard1111();
    UnitFacilityVisit ctrUfv2 = reloadUfvById(ctrId2);
    UnitFacilityVisit acryUfv = reloadUfvById(acryId);
    endHibernate();

    assertTrueResponseSuccess(invokeDetachEquipment(ctrUfv2.getUfvUnit().getUnitGkey(),
        acryUfv.getUfvUnit().getUnitGkey()));
    startHibernateAtYard1111();
    ctrUnit2 = reloadUnitById(ctrId2);

    assertEquals(0, ctrUnit2.getAccessoryCount());
    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit2));
    endHibernate();
  }

}

/*
 * Archives a yard container unit that carries a chassis, and checks the archived carriage and
 * combo links. The test creates an import container visit in the yard and a yard-born chassis
 * unit, then attaches the chassis as the container's carriage. It then moves the visit and unit
 * back to advised states. doCustomValidation loads the archived visit it is given and checks the
 * container id, the carriage unit and a combo of two units. tearDown purges the archive record
 * keyed by the original visit gkey that the test recorded.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

@PurgeEntity(value = "ARGOARCHIVE001")
public class ArchiveUnitCarriageComboSaTestSuite extends AbstractInventoryArchiveBaseTestCase
        implements IArchiveTestCase {
    private String _ctrId;

    private String _chsId;

    /**
     * The test sets this to the visit gkey, and tearDown purges by it; it stays null if the test
     * stops before that assignment.
     */
    public Long _originalEntityGkey;

    public ArchiveUnitCarriageComboSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(ArchiveUnitCarriageComboSaTestSuite.class);
    }

    public void tearDown() throws Exception {
        // The archived visit is removed by its original gkey before the base class's teardown
        // runs.
        invokePurgeBean(getTestUserContextAtCpx11(), UnitFacilityVisit.class, InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, new
                Serializable[]{_originalEntityGkey});
        super.tearDown();
    }

    public void testArchiveUnitVerifyPrimaryCarriageUe() {
        _ctrId = getUniqueId("APDU", 7);
        _chsId = getUniqueId("APDZ", 7);
        _ufvGkey = createUfv(_ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.IMPORT);
        _originalEntityGkey = _ufvGkey;
        // A one-element array keeps the unit gkey available after the session ends at the
        // endHibernate call.
        Serializable[] unitGkey = new Serializable[1];
        startHibernateAtYard1111();
        Container ctr = Container.findContainer(_ctrId);
        assertNotNull(ctr);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvGkey);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);
        unitGkey[0] = unit.getUnitGkey();

        // The chassis first becomes its own yard-born unit at the thread's facility, so there is a
        // unit to attach as carriage.
        UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
        try {
            Chassis chs = Chassis.findOrCreateChassis(_chsId, "CH20", DataSourceEnum.TESTING);
            unitManager.createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14138");
        } catch (BizViolation inBizViolation) {
            // A business rule violation while creating the chassis fails the test immediately.
            failOnException("", inBizViolation);
        }

        endHibernate();

        // The attachment goes through a biz request outside any open session and links the chassis
        // to the container unit in the CARRIAGE role.
        BizResponse response = invokeAttachEquipment(_chsId, unitGkey[0], EqUnitRoleEnum.CARRIAGE);
        assertTrueResponseSuccess("Attach chassis failed", response);

        // After the attachment, the visit's transit and visit states and the unit's visit state
        // are set back to advised in one transaction.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit facilityVisit = UnitFacilityVisit.hydrate(_ufvGkey);
                facilityVisit.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S10_ADVISED);
                facilityVisit.setFieldValue(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED);

                Unit visitUnit = facilityVisit.getUfvUnit();
                visitUnit.setFieldValue(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ADVISED);
            }
        });
    }

    /**
     * The archived visit is loaded by the primary key of the entity passed in, and its archived
     * unit must carry the container id and equipment.
     */
    public void doCustomValidation(HibernatingEntity inEntity) {
        super.doCustomValidation(inEntity);
        startHibernateAtYard1111();
        ArchiveUnitFacilityVisit arUfv = (ArchiveUnitFacilityVisit) Roastery.getHibernateApi().load(ArchiveUnitFacilityVisit.class
                , inEntity.getPrimaryKey());
        assertNotNull(arUfv);
        ArchiveUnit arUnit = arUfv.getArUfvUnit();
        assertEquals(_ctrId, arUnit.getArUnitId());

        Equipment eq = arUnit.getArEquipment();
        assertNotNull(eq);

        // Check Unit carriage
        ArchiveUnit arUnitCarriageUnit = arUnit.getArUnitArchiveCarriageUnit();
        assertNotNull(arUnitCarriageUnit);
        assertEquals(_chsId, arUnitCarriageUnit.getArUnitId());

        // Check for Unit combo
        assertNotNull(arUnit.getArUnitArchiveCombo());
        // Two archived units are expected in the combo: the container unit and the chassis unit.
        assertEquals(2, arUnit.getArUnitArchiveCombo().getArUcArchiveUnits().size());
        endHibernate();
    }
}

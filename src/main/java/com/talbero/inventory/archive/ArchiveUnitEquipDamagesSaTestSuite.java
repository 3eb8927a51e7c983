/*
 * Archives the damage record of a container unit and checks that the archived copy keeps its
 * owner. The test creates an advised import container visit, records a major door crack on the
 * container, and stores the gkey of the resulting damage record. It then reloads the unit in a new
 * session to confirm that the unit reports damage. tearDown purges the archived damages by that
 * gkey. doCustomValidation checks that the archived record names the unit as its owner.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ArchiveUnitEquipDamages;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

@PurgeEntity(value = "ARGOARCHIVE001")
public class ArchiveUnitEquipDamagesSaTestSuite extends AbstractInventoryArchiveBaseTestCase implements IArchiveTestCase {
    private Long _unitGkey;
    /**
     * This holds the gkey of the parent damages record, not of the individual damage item.
     */
    private Long _originalEntityGkey;

    public ArchiveUnitEquipDamagesSaTestSuite(String inS) {
        super(inS);
    }

    public void tearDown() throws Exception {
        invokePurgeBean(getTestUserContextAtCpx11(), UnitEquipDamages.class, InventoryArchiveField.AR_DMGS_ORIGINAL_GKEY, new
                Serializable[]{_originalEntityGkey});
        super.tearDown();
    }

    public void testArchiveUnitWithDamages() {
        String ctrId = getUniqueId("APDU", 7);
        _ufvGkey = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);
        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);
        assertNotNull(ctr);
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvGkey);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);
        // The unit gkey is kept so that doCustomValidation can compare it with the archived owner
        // gkey.
        _unitGkey = unit.getUnitGkey();
        addDamage(unit, ctr, "DOOR", "CRACK");
        endHibernate();

        // A fresh session reloads the unit, so the check sees the damage as it was persisted
        // rather than the in-memory state.
        startHibernateAtYard1111();
        unit = Unit.hydrate(_unitGkey);
        assertTrue("Damages recorded against the container but container is still not damaged!", unit.isDamaged(ctr));
        endHibernate();
    }

    public void doCustomValidation(HibernatingEntity inEntity) {
        super.doCustomValidation(inEntity);
        startHibernateAtYard1111();
        // The archived damages are loaded by the primary key of the entity passed in.
        ArchiveUnitEquipDamages damages = (ArchiveUnitEquipDamages) _hibernateApi.load(ArchiveUnitEquipDamages.class, inEntity.getPrimaryKey());
        assertEquals("Unit", damages.getArDmgsOwnerEntityName());
        assertEquals(_unitGkey, damages.getArDmgsOwnerEntityGkey());
        endHibernate();
    }

    /**
     * The damage type and component are found or created using the given code as both id and
     * description, scoped to the equipment's class. A MAJOR item is then added to the unit; a
     * BizViolation fails the test with its message.
     */
    private void addDamage(Unit inUnit, Equipment inEq, String inComponent, String inDmgType) {
        EquipDamageType holeDmgTyp = EquipDamageType.findOrCreateEquipDamageType(inDmgType, inDmgType, inEq.getEqClass());
        EqComponent doorComponent = EqComponent.findOrCreateEqComponent(inComponent, inComponent, inEq.getEqClass());
        try {
            UnitEquipDamageItem unitEquipDamageItem = inUnit.addDamageItem(inEq, holeDmgTyp, doorComponent,
                    EqDamageSeverityEnum.MAJOR, null, null);
            // The item's parent damages record is the entity that gets archived, so its gkey
            // becomes the original gkey used by tearDown.
            _originalEntityGkey = unitEquipDamageItem.getDmgitemDmgs().getDmgsGkey();
        } catch (BizViolation inBizViolation) {
            fail(inBizViolation.getMessage());
        }

    }
}

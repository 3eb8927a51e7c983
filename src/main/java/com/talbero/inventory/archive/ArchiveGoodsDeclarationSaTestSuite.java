/*
 * Archive tests for goods declarations, marked with a purge entity annotation and as an
 * IArchiveTestCase. Each test creates an advised import visit, then finds or creates a goods
 * declaration for its unit's goods, passing 12L. It records that declaration's key. Tear-down then
 * invokes the purge bean at complex 11 for that key before the base tear-down.
 */
package com.talbero.inventory.archive;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.GoodsDeclaration;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

@PurgeEntity("ARGOARCHIVE001")
public class ArchiveGoodsDeclarationSaTestSuite extends AbstractInventoryArchiveBaseTestCase
        implements IArchiveTestCase {

    public ArchiveGoodsDeclarationSaTestSuite(String inName) {
        super(inName);
    }

    public static Test suite() {
        return new TestSuite(ArchiveGoodsDeclarationSaTestSuite.class);
    }

    /**
     * Set by whichever test ran; tear-down passes it to the purge bean.
     */
    private Long _originalEntityGkey; // To assist with cleanup

    @Override
    public void tearDown() throws Exception {
        // The purge runs before super.tearDown(), matching on the archive field that holds the
        // declaration's original key.
        invokePurgeBean(getTestUserContextAtCpx11(), GoodsDeclaration.class, InventoryArchiveField.AR_GDSDECL_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});

        super.tearDown();
    }


    public void testArchiveUnitGdsDeclaration() {
        String CTR_ID = getUniqueId("AUNG", 7);

        // This sets the inherited field, so the base prepareForPurge overloads can find this
        // visit.
        _ufvGkey = createUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);

        startHibernateAtYard1111();

        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvGkey);
        Unit unit = ufv.getUfvUnit();
        GoodsDeclaration gds = GoodsDeclaration.findOrCreateGoodsDeclaration(unit.ensureGoods(), 12L);

        assertNotNull(gds);

        _originalEntityGkey = gds.getGdsdeclGkey();

        endHibernate();
    }

    public void testArchiveUnitWithDeclaredGoods() {
        String CTR_ID = getUniqueId("GDSU", 7);
        _ufvGkey = createUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);

        startHibernateAtYard1111();

        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_ufvGkey);
        Unit unit = ufv.getUfvUnit();

        assertNotNull(unit);

        GoodsDeclaration gds = GoodsDeclaration.findOrCreateGoodsDeclaration(unit.ensureGoods(), 12L);
        assertNotNull(gds);

        _originalEntityGkey = gds.getGdsdeclGkey();

        endHibernate();
    }


}

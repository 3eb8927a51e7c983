package com.talbero.inventory.archive;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The archive copy the purge makes of a unit (ArchiveUnitSaTestSuite.testArchiveUnitWithSparcsDamageCode): the
 * archived unit keeps its equipment id and damage code and gets its archive date.
 */
public class ArchiveUnitTest {

  @Test
  public void purgedUnitIsArchivedWithItsEquipmentAndDamageCode() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("ARCU1000015", UfvTransitStateEnum.S10_ADVISED);
      ufv.getUfvUnit().getUnitPrimaryUe().updateSparcsDamageCode("B1");

      ArchiveUnit arUnit = (ArchiveUnit) ArgoDatabasePurgeBean.cloneArchiveObject(ufv.getUfvUnit());
      assertEquals("ARCU1000015", arUnit.getArUnitEquipmentId());
      assertEquals("B1", arUnit.getArUnitSparcsDamageCode());
      assertNotNull(arUnit.getArUnitArchiveDate());
    }).throwIfError();
  }
}

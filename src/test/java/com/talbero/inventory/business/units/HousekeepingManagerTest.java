/*
 * Builds a small yard tree, places yard visits in it with planned housekeeping moves, and checks
 * which visits the housekeeping manager lists for the block. The tree is block HK54 under bin
 * HK54M, section HK541 under the block, and two stacks HK541.1 and HK541.2 under the section. One
 * visit sits in each stack, and both are planned to move to HK541.3. The scores give one visit a
 * gain of 200 and the other 190, so only the first should be listed.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.api.IHousekeepingManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The housekeeping manager (bean housekeepingManager) lists the visits of a block whose planned move gains 200 or more. */
public class HousekeepingManagerTest {

  @Test
  public void housekeepingListOfABlockHoldsTheVisitsGainingTheThreshold() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      // The inner call runs first, so the parent bin HK54M is saved before the block that refers
      // to it.
      AbstractBlock block = (AbstractBlock) bin(new AbstractBlock(), "HK54", bin(new AbstractBin(), "HK54M", null));
      AbstractBin section = bin(new AbstractSection(), "HK541", block);
      // Each row holds a current score and a future score. 450 − 250 = 200 reaches the threshold,
      // while 450 − 260 = 190 does not.
      long[][] scores = {{450, 250}, {450, 260}};
      for (int i = 0; i < scores.length; i++) {
        // The stack names are HK541.1 and HK541.2; the saved stack's name serves as the visit's
        // slot.
        String slot = bin(new AbstractStack(), "HK541." + (i + 1), section).getAbnName();
        // Appending the index gives unit ids HKPU5400010 and HKPU5400011.
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("HKPU540001" + i, UfvTransitStateEnum.S40_YARD);
        // The visit is placed at its stack, so it is physically inside the block under test.
        ufv.updateLastKnownPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), slot, null, ufv.getBasicLength(), false), null);
        ufv.setUfvHousekeepingCurrentSlot(slot);
        ufv.setUfvHousekeepingFutureSlot("HK541.3");
        ufv.setUfvHousekeepingCurrentScore(scores[i][0]);
        ufv.setUfvHousekeepingFutureScore(scores[i][1]);
      }
      List<String> listed = new ArrayList<String>();
      for (UnitFacilityVisit ufv : ((IHousekeepingManager) Roastery.getBean("housekeepingManager")).getHousekeepingListForBlock(block)) {
        listed.add(ufv.getUfvUnit().getUnitId());
      }
      // Only the first visit, whose gain reaches 200, is listed.
      assertEquals(Arrays.asList("HKPU5400010"), listed);
    }).throwIfError();
  }

  /**
   * Names and parents the bin, saves it, and returns the same object, so calls can be nested to
   * build the tree bottom-up.
   */
  private static AbstractBin bin(AbstractBin inBin, String inName, AbstractBin inParent) {
    inBin.setAbnName(inName);
    inBin.setAbnParentBin(inParent);
    HibernateApi.getInstance().save(inBin);
    return inBin;
  }
}

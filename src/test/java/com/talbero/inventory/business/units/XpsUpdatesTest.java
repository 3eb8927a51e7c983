package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;

import org.junit.Test;

import static org.junit.Assert.*;

/** What XPS writes back as the host hands it over: a container's new position. */
public class XpsUpdatesTest {

  @Test
  public void containerPositionUpdateIsStoredWithItsMoveEvent() throws Exception {
    new PersistenceTemplate(InventoryLauncher.createUserContext(InventoryLauncher.loadSettings())).invokeRunnable(() -> {
      try {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv("XPCU2300015", UfvTransitStateEnum.S40_YARD);
        ufv.updateLastKnownPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "A23", null, ufv.getBasicLength(), false), null);
        XpwContainer xpw = new XpwContainer(ufv.getUyvForYard(ContextHelper.getThreadYard()));
        xpw.setContainersparcsLocType('Y');
        xpw.setContainersparcsLocId(ContextHelper.getThreadYard().getYrdId());
        xpw.setContainersparcsLocSlot("C23");
        xpw.setContainersparcsHasMoveInfo(true);
        xpw.setContainersparcsMoveKind("YARD");
        xpw.finishUpdate();
        assertEquals("C23", ufv.getUfvLastKnownPosition().getPosSlot());
        MoveEvent mve = MoveEvent.getLastMoveEvent(ufv);
        assertEquals(WiMoveKindEnum.YardMove, mve.getMveMoveKind());
        assertEquals("C23", mve.getMveToPosition().getPosSlot());
        assertEquals(Long.valueOf(1), ufv.getUfvMoveCount());
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }).throwIfError();
  }
}

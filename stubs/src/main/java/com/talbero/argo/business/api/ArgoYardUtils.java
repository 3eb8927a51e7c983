package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the yard utilities (bean "argoYardUtils") over the blocks in the stand-in store and
 * yard slot names "BLOCKROW[.STACK...].TIER" (block: the leading letters, stack: the slot without its tier): a section is
 * named by its block's name and its row, a stack by its section's name, "." and its column (block "A", row "A01", stack
 * "A01.02", slot "A01.02.1"); bins are looked up as LocPosition.createYardPosition resolves a slot. A block's
 * kind (heap, rail, wheeled, grounded, straddle, logical, truck) is the word its bin type id contains; the fail-to-deck
 * and apron blocks are the ones named FTD... and APRON....
 */
public class ArgoYardUtils implements IArgoYardUtils {

  private static final BooleanConfig ADDITIONAL_DECKING_DIAGNOSTIC = new BooleanConfig("YARD_ADDITIONAL_DECKING_DIAGNOSTIC", false);

  private static List<AbstractBlock> blocks() {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AbstractBlock"));
  }

  /** The block of the yard whose name starts with the prefix. */
  private static Serializable findBlockNamed(Serializable inYardGkey, String inPrefix) {
    Yard yard = inYardGkey == null ? null : HibernateApi.getInstance().get(Yard.class, inYardGkey);
    AbstractBin model = yard == null ? null : yard.getYrdBinModel();
    for (AbstractBlock block : blocks()) {
      String name = block.getAbnName();
      if (name != null && name.toUpperCase().startsWith(inPrefix)
          && (model == null || block.getAbnParentBin() == null || model.equals(block.findAncestorBinAtLevel(model.getBinLevel())))) {
        return block.getAbnGkey();
      }
    }
    return null;
  }

  private static boolean isKind(AbstractBin inBin, String inKind) {
    return inBin != null && inBin.getAbnBinType() != null && inBin.getAbnBinType().getBtpId() != null
        && inBin.getAbnBinType().getBtpId().toUpperCase().contains(inKind);
  }

  private static String stackOf(String inSlot) {
    return inSlot != null && inSlot.matches(".*\\.\\d+$") ? LocPosition.getBinNameFromSlotName(inSlot) : inSlot;
  }

  public boolean arePositionsInDifferentBlocks(LocPosition inPos1, LocPosition inPos2) {
    String b1 = getBlockNameFromPosition(inPos1);
    return b1 == null ? getBlockNameFromPosition(inPos2) != null : !b1.equals(getBlockNameFromPosition(inPos2));
  }

  /** Whether the lane names a bin of the yard, as a yard slot does. */
  public boolean canResolveDischargeLaneToYardBin(Yard inYard, String inLane) {
    try {
      return LocPosition.createYardPosition(inYard, inLane, null, null, false).getPosBin() != null;
    } catch (BizViolation e) {
      return false;
    }
  }

  public Serializable findApronBlock(Serializable inYardGkey) {
    return findBlockNamed(inYardGkey, "APRON");
  }

  public AbstractBlock findBlockByBlockCode(String inCode) {
    for (AbstractBlock block : blocks()) {
      if (inCode != null && inCode.equalsIgnoreCase(block.getAbnName())) {
        return block;
      }
    }
    return null;
  }

  public Serializable findFTDBlock(Long inYardGkey) {
    return findBlockNamed(inYardGkey, "FTD");
  }

  public Serializable findFTDBlock(Serializable inYardGkey) {
    return findBlockNamed(inYardGkey, "FTD");
  }

  /**
   * The gkeys of the visits grounded in the yard, by slot, at the 20', 40' and previous 40' slots given (none given: any); as the
   * unit finder's visits by position, only those of units in the primary role (not a carriage, payload or accessory at its unit's slot).
   */
  public Map<String, List<Serializable>> findUfvsByPositionForGroundedYardInv(UserContext inUserContext, List<String> inSlots20,
                                                                               List<String> inSlots40, List<String> inPrevSlots40) throws BizViolation {
    Map<String, List<Serializable>> found = new LinkedHashMap<String, List<Serializable>>();
    List<UnitFacilityVisit> ufvs = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitFacilityVisit"));
    for (UnitFacilityVisit ufv : ufvs) {
      LocPosition pos = ufv.getUfvLastKnownPosition();
      if (pos == null || !pos.isYardPosition() || pos.getPosSlot() == null
          || !EqUnitRoleEnum.PRIMARY.equals(ufv.getUfvUnit().getUnitEqRole())) {
        continue;
      }
      String slot = pos.getPosSlot();
      if (inSlots20 == null && inSlots40 == null && inPrevSlots40 == null || inSlots20 != null && inSlots20.contains(slot)
          || inSlots40 != null && inSlots40.contains(slot) || inPrevSlots40 != null && inPrevSlots40.contains(slot)) {
        List<Serializable> keys = found.get(pos.getPosSlot());
        if (keys == null) {
          keys = new ArrayList<Serializable>();
          found.put(pos.getPosSlot(), keys);
        }
        keys.add(ufv.getUfvGkey());
      }
    }
    return found;
  }

  public BooleanConfig getAdditionalDeckingDiagnosticSetting() {
    return ADDITIONAL_DECKING_DIAGNOSTIC;
  }

  public String getBlockNameFromPosition(LocPosition inPos) {
    return inPos == null ? null : inPos.getBlockName();
  }

  /** The name of the block's stack in that row and column: "BLOCKROW.COLUMN", as the stand-in bins are named. */
  public String getFormattedInternalYardPosition(AbstractBlock inBlock, String inRow, String inStack) {
    return (inBlock == null ? "" : inBlock.getAbnName()) + (inRow == null ? "" : inRow) + (inStack == null ? "" : "." + inStack);
  }

  /** The slot of the same stack, one tier above the lowest. */
  public LocPosition getLocPositionNextSlotAboveTheLowestTier(LocPosition inPos, String inOrientation, EquipBasicLengthEnum inBasicLength)
      throws BizViolation {
    String stack = getStackNameFromPosition(inPos);
    return stack == null ? null : LocPosition.createYardPosition(inPos.resolveYard(), stack + ".2", inOrientation, inBasicLength, false);
  }

  /** The bin of the user's yard that the slot names (a stack for a slot with its tier); a slot naming none is refused. */
  public AbstractBin getPersistentYardBin(UserContext inUserContext, String inSlot, EquipBasicLengthEnum inBasicLength) throws BizViolation {
    return LocPosition.createYardPosition(Yard.loadByGkey(ContextHelper.getYardKey(inUserContext)), inSlot, null, inBasicLength, true).getPosBin();
  }

  /** The part of the stack after the block, up to the first dot. */
  public String getRowNameFromPosition(LocPosition inPos) {
    String block = getBlockNameFromPosition(inPos);
    String stack = getStackNameFromPosition(inPos);
    if (block == null || stack == null || !stack.startsWith(block)) {
      return null;
    }
    String rest = stack.substring(block.length());
    int dot = rest.indexOf('.');
    return dot < 0 ? rest : rest.substring(0, dot);
  }

  public String getStackNameFromPosition(LocPosition inPos) {
    return inPos == null || !inPos.isYardPosition() ? null : stackOf(inPos.getPosSlot());
  }

  public String getTierNameFromPosition(LocPosition inPos) {
    String slot = inPos == null ? null : inPos.getPosSlot();
    return slot == null || slot.equals(stackOf(slot)) ? null : slot.substring(slot.lastIndexOf('.') + 1);
  }

  /** The work instruction planned to the lowest tier of the stack of the position, 0 when there is none. */
  public Long getYardStackLowestOccupantToReplanWiGKey(UserContext inUserContext, LocPosition inPos) {
    String stack = getStackNameFromPosition(inPos);
    Long found = Long.valueOf(0L);
    long lowest = Long.MAX_VALUE;
    List<WorkInstruction> wis = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction"));
    for (WorkInstruction wi : wis) {
      LocPosition to = wi.getWiToPosition();
      String tier = getTierNameFromPosition(to);
      if (stack != null && to != null && stack.equals(getStackNameFromPosition(to)) && tier != null && tier.matches("\\d+")
          && Long.parseLong(tier) < lowest) {
        lowest = Long.parseLong(tier);
        found = wi.getWiGkey();
      }
    }
    return found;
  }

  /**
   * Every tier's slot of the stack the position names (of a section: its first stack), lowest tier first, by its name
   * for the length (alternate for 40').
   */
  public List<String> getYardStackPositions(UserContext inUserContext, String inStack, EquipBasicLengthEnum inBasicLength, boolean inSort)
      throws BizViolation {
    AbstractBin bin = getPersistentYardBin(inUserContext, inStack, inBasicLength);
    if (bin instanceof AbstractSection) {
      bin = ((AbstractSection) bin).findStackFromColIndex(((AbstractSection) bin).getMinColumn());
    }
    List<String> slots = new ArrayList<String>();
    for (long tier = bin.getAbnZIndexMin(); tier <= bin.getAbnZIndexMax(); tier++) {
      slots.add(bin.getBinNameWithTier(LocPosition.getBinNameTypeEnumFromEquipBasicLengthEnum(inBasicLength), bin.getTierName(tier)));
    }
    return slots;
  }

  public boolean is40ExtendsAscending(AbstractBlock inBlock) {
    return true;
  }

  public boolean isBinProtected(AbstractBin inBin) {
    return inBin != null && inBin.getAbnName() != null && inBin.getAbnName().toUpperCase().startsWith("PROT");
  }

  public boolean isBlockGroundedBlock(AbstractBlock inBlock) {
    return isKind(inBlock, "GROUNDED");
  }

  public boolean isBlockHeap(AbstractBlock inBlock) {
    return isKind(inBlock, "HEAP");
  }

  public boolean isBlockLogicalBlock(AbstractBin inBin) {
    return isKind(inBin, "LOGICAL");
  }

  public boolean isBlockPurposeTruckOrRelated(AbstractBin inBin) {
    return isKind(inBin, "TRUCK");
  }

  public boolean isBlockRail(AbstractBlock inBlock) {
    return isKind(inBlock, "RAIL");
  }

  public boolean isBlockStraddleBlock(AbstractBlock inBlock) {
    return isKind(inBlock, "STRADDLE");
  }

  public boolean isBlockWheeledBlock(AbstractBlock inBlock) {
    return isKind(inBlock, "WHEELED");
  }
}

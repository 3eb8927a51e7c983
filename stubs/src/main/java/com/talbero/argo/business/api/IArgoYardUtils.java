package com.talbero.argo.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the yard utilities (blocks, bins, stacks; bean "argoYardUtils"). */
public interface IArgoYardUtils {

  boolean arePositionsInDifferentBlocks(LocPosition inLocPosition0, LocPosition inLocPosition1);

  boolean canResolveDischargeLaneToYardBin(Yard inYard0, String inString1);

  Serializable findApronBlock(Serializable inSerializable);

  AbstractBlock findBlockByBlockCode(String inString);

  Serializable findFTDBlock(Long inLong);

  Serializable findFTDBlock(Serializable inSerializable);

  Map<String, List<Serializable>> findUfvsByPositionForGroundedYardInv(UserContext inUserContext0, List<String> inList1, List<String> inList2, List<String> inList3) throws BizViolation;

  BooleanConfig getAdditionalDeckingDiagnosticSetting();

  String getBlockNameFromPosition(LocPosition inLocPosition);

  String getFormattedInternalYardPosition(AbstractBlock inAbstractBlock0, String inString1, String inString2);

  LocPosition getLocPositionNextSlotAboveTheLowestTier(LocPosition inLocPosition0, String inString1, EquipBasicLengthEnum inEquipBasicLengthEnum2) throws BizViolation;

  AbstractBin getPersistentYardBin(UserContext inUserContext0, String inString1, EquipBasicLengthEnum inEquipBasicLengthEnum2) throws BizViolation;

  String getRowNameFromPosition(LocPosition inLocPosition);

  String getStackNameFromPosition(LocPosition inLocPosition);

  String getTierNameFromPosition(LocPosition inLocPosition);

  Long getYardStackLowestOccupantToReplanWiGKey(UserContext inUserContext0, LocPosition inLocPosition1);

  List<String> getYardStackPositions(UserContext inUserContext0, String inString1, EquipBasicLengthEnum inEquipBasicLengthEnum2, boolean inboolean3) throws BizViolation;

  boolean is40ExtendsAscending(AbstractBlock inAbstractBlock);

  boolean isBinProtected(AbstractBin inAbstractBin);

  boolean isBlockGroundedBlock(AbstractBlock inAbstractBlock);

  boolean isBlockHeap(AbstractBlock inAbstractBlock);

  boolean isBlockLogicalBlock(AbstractBin inAbstractBin);

  boolean isBlockPurposeTruckOrRelated(AbstractBin inAbstractBin);

  boolean isBlockRail(AbstractBlock inAbstractBlock);

  boolean isBlockStraddleBlock(AbstractBlock inAbstractBlock);

  boolean isBlockWheeledBlock(AbstractBlock inAbstractBlock);
}

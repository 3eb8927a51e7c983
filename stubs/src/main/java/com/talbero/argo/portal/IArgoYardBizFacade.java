package com.talbero.argo.portal;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the yard business facade (bean "argoYardBizFacade") as the module's mobile screens use it. */
public interface IArgoYardBizFacade {

    boolean isValidYardBin(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition);

    Map<Long, String> getTierNameMapFromStackName(UserContext inUserContext, MessageCollector inMessageCollector, String inStackName);

    boolean isSlotInGroundedBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition);

    boolean isSlotInWheeledBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition);

    boolean isSlotInTransferZoneBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition);

    boolean isSlotInGridBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition);

    List<String> getWheeledYardSectionPositions(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition,
                                                EquipBasicLengthEnum inEqLength, boolean inIsPosName, boolean inIncludeTier);

    long getStackColIndex(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition);

    Map<String, Map<Serializable, String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                             List<String> inPosSlots);
}

package com.talbero.argo.portal;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the yard business facade (bean "argoYardBizFacade") over the stand-in bins of the
 * user's yard. A position names a bin as a yard slot does (LocPosition.createYardPosition); the kind of a block
 * comes from the yard utilities (bean "argoYardUtils"); the stand-in model has no grid blocks.
 */
public class ArgoYardBizFacade implements IArgoYardBizFacade {

    private static final MetafieldId UFV_POSITION = MetafieldIdFactory.valueOf("ufvLastKnownPosition");
    private static final MetafieldId UFV_POS_SLOT = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posSlot");
    private static final MetafieldId UFV_POS_LOC_GKEY = MetafieldIdFactory.valueOf("ufvLastKnownPosition.posLocGkey");
    private static final MetafieldId UFV_TRANSIT_STATE = MetafieldIdFactory.valueOf("ufvTransitState");

    public boolean isValidYardBin(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition) {
        return findBin(inUserContext, inPosition) != null;
    }

    public Map<Long, String> getTierNameMapFromStackName(UserContext inUserContext, MessageCollector inMessageCollector, String inStackName) {
        Map<Long, String> tiers = new LinkedHashMap<Long, String>();
        AbstractBin bin = findBin(inUserContext, inStackName);
        if (bin != null && bin.getAbnZIndexMin() != null && bin.getAbnZIndexMax() != null) {
            for (long tier = bin.getAbnZIndexMin(); tier <= bin.getAbnZIndexMax(); tier++) {
                tiers.put(tier, bin.getTierName(tier));
            }
        }
        return tiers;
    }

    public boolean isSlotInGroundedBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition) {
        AbstractBlock block = BinModelHelper.getBlockFromModelBin(findBin(inUserContext, inPosition));
        return block != null && yardUtils().isBlockGroundedBlock(block);
    }

    public boolean isSlotInWheeledBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition) {
        AbstractBlock block = BinModelHelper.getBlockFromModelBin(findBin(inUserContext, inPosition));
        return block != null && yardUtils().isBlockWheeledBlock(block);
    }

    public boolean isSlotInTransferZoneBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition) {
        return LocPosition.createLocPosition(findYard(inUserContext), inPosition, null).isTransferZone();
    }

    public boolean isSlotInGridBlock(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition) {
        return false;
    }

    /** The stacks of the section of the position (a section or one of its stacks) by column: names for 20', else alternate names. */
    public List<String> getWheeledYardSectionPositions(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition,
                                                       EquipBasicLengthEnum inEqLength, boolean inIsPosName, boolean inIncludeTier) {
        List<String> positions = new ArrayList<String>();
        AbstractBin bin = findBin(inUserContext, inPosition);
        AbstractBin section = bin instanceof AbstractStack ? bin.getAbnParentBin() : bin;
        if (section instanceof AbstractSection) {
            List<AbstractBin> stacks = section.findOwnedBins(null);
            Collections.sort(stacks, new AbstractStack.ColIndexComparator());
            for (AbstractBin stack : stacks) {
                String name = EquipBasicLengthEnum.BASIC20.equals(inEqLength) ? stack.getAbnName() : stack.getAbnNameAlt();
                if (name != null && name.length() > 0) {
                    String slot = inIncludeTier ? name + "." + stack.getTierName(1L) : name;
                    positions.add(inIsPosName ? LocPosition.createLocPosition(findYard(inUserContext), slot, null).getPosName() : slot);
                }
            }
        }
        return positions;
    }

    public long getStackColIndex(UserContext inUserContext, MessageCollector inMessageCollector, String inPosition) {
        AbstractBin bin = findBin(inUserContext, inPosition);
        Long index = bin instanceof AbstractStack ? ((AbstractStack) bin).getAstColIndex() : null;
        return index == null ? 0 : index;
    }

    /** The unit facility visits in the yard at those slots: by slot, each visit's gkey with its slot on the carriage ("" for none). */
    public Map<String, Map<Serializable, String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                                    List<String> inPosSlots) {
        Map<String, Map<Serializable, String>> result = new HashMap<String, Map<Serializable, String>>();
        Yard yard = findYard(inUserContext);
        if (yard == null || inPosSlots.isEmpty()) {
            return result;
        }
        List ufvs = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqPredicate(PredicateFactory.in(UFV_POS_SLOT, inPosSlots))
                .addDqPredicate(PredicateFactory.eq(UFV_POS_LOC_GKEY, yard.getYrdGkey())));
        for (Object o : ufvs) {
            HibernatingEntity ufv = (HibernatingEntity) o;
            AtomizedEnum state = (AtomizedEnum) ufv.getFieldValue(UFV_TRANSIT_STATE);
            if (state != null && "S40_YARD".equals(state.getKey())) {
                LocPosition pos = (LocPosition) ufv.getFieldValue(UFV_POSITION);
                Map<Serializable, String> atSlot = result.get(pos.getPosSlot());
                if (atSlot == null) {
                    atSlot = new LinkedHashMap<Serializable, String>();
                    result.put(pos.getPosSlot(), atSlot);
                }
                atSlot.put(ufv.getPrimaryKey(), pos.getPosSlotOnCarriage() == null ? "" : pos.getPosSlotOnCarriage());
            }
        }
        return result;
    }

    private static IArgoYardUtils yardUtils() {
        return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    }

    private static Yard findYard(UserContext inUserContext) {
        Serializable key = ContextHelper.getYardKey(inUserContext);
        return key == null ? null : HibernateApi.getInstance().get(Yard.class, key);
    }

    /** The bin of the user's yard that the position names, as a yard slot names it (a stack with its tier too). */
    private static AbstractBin findBin(UserContext inUserContext, String inPosition) {
        try {
            return LocPosition.createYardPosition(findYard(inUserContext), inPosition, null, null, false).getPosBin();
        } catch (BizViolation e) {
            return null;
        }
    }
}

/*
 * Handles a mobile yard inventory request by showing a page of slots around an entered grounded or
 * wheeled yard position. executeAction reads the location type and rows-per-page from the user
 * session, takes the position and flags from the matching variform, and dispatches to
 * showGroundedPositions or showWheeledPositions. Each of those validates the position through the
 * yard facade, builds the ordered slot list, picks a start and end index for the page window, and
 * looks up units by position. Both then store the window and slot lists in the session and fill
 * the page variform. The grounded path reads the bin model inside a persistence callback and
 * passes its results out through a VarValuesHolder.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.portal.IYardInventoryConstants;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Yard Inventory Stack Finder page action.
 * Shows the grounded or wheeled positions around the entered yard position.
 */
public class YardInvStackFinderAction implements IMobileAction, IYardInventoryConstants {

    public static final String BEAN_ID = "yardInvStackFinderAction";


    /**
     * The session must hold an Integer under GROUNDED_ROWS_PER_PAGE, because the cast unboxes it
     * into an int before the location type is even checked.
     */
    @Override
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        // Only a case-insensitive GROUNDED selects the grounded branch; any other value, including
        // null, falls through to the wheeled branch.
        String currYardLoc = (String) N4MobileUtil.getLocalMapInUserSession("CURRENT_YARD_LOCATION");
        int numRows = (Integer)N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");

        WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
        UserContext userContext = webRequestContext.getUserContext();
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        String loggedInYard = invBizFacade.getLoggedInYardId(userContext);
        MessageCollector msgCollector = new BizResponse();

        // Wheeled locations use their own page size, which replaces the grounded value read above
        // and is then passed to showWheeledPositions.
        if ("WHEELED".equalsIgnoreCase(currYardLoc)) {
            numRows = (Integer)N4MobileUtil.getLocalMapInUserSession("WHEELED_ROWS_PER_PAGE");
        }

        if ("GROUNDED".equalsIgnoreCase(currYardLoc)) {
            String pos = (String)N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);
            // When the grounded variform yields no position, an invalid-bin violation is returned
            // with a null position argument and the logged-in yard.
            if(pos == null) {
                msgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, (BizViolation)null, pos, loggedInYard));
                return msgCollector;
            }

            // Set men working in AB
            Boolean isMenWorkingSet = (Boolean)N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_MEN_WORKING);
            // Only an explicit true marks men working; null or false skips the update. If the
            // update records an error, the method stops before any positions are shown.
            if (isMenWorkingSet != null && isMenWorkingSet) {
                invBizFacade.updateMenWorkingInXPS(inContext.getUserContext(), msgCollector, pos, "setMen");
                if (msgCollector.hasError()) {
                    return msgCollector;
                }
            }

            Boolean isReversed = (Boolean)N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
            // A missing reversed flag is treated as a regular, non-reversed listing.
            if (isReversed == null) {
                isReversed = false;
            }
            return showGroundedPositions(inProgramData, inPageId, pos, isReversed, numRows);
        } else {
            // The wheeled branch reads the same metafields from the YINVWheeledPosition variform
            // and applies the same null handling as the grounded one.
            String pos = (String)N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS);
            if(pos == null) {
                msgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, (BizViolation)null, pos, loggedInYard));
                return msgCollector;
            }

            Boolean isReversed = (Boolean)N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
            if (isReversed == null) {
                isReversed = false;
            }
            return showWheeledPositions(inProgramData, inPageId, pos, isReversed, numRows);
        }
    }


    /**
     * Returns an empty BizResponse when inPageId is "two". Otherwise it returns the collected
     * errors, or null when there are none. Validation failures return early, before any session
     * value is written.
     */
    @Nullable
    public MessageCollector showGroundedPositions(final Map<String, FieldChanges> inProgramData, final String inPageId, final String inPos, final Boolean inIsReversed, final int inNumRowsPerPage) {
        WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
        final UserContext userContext = webRequestContext.getUserContext();
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        final String loggedInYard = invBizFacade.getLoggedInYardId(userContext);
        final MessageCollector msgCollector = new BizResponse();
        // Java only lets the anonymous callback capture effectively final locals, so results
        // computed inside it are written into this holder instead. If the callback exits early,
        // its lists stay null and its indexes stay zero.
        final VarValuesHolder vvh = new VarValuesHolder();

        IArgoYardBizFacade argoYardBizFacade = (IArgoYardBizFacade) PortalApplicationContext.getBean("argoYardBizFacade");
        // Up-front validation errors go into this collector and are returned at once. Errors
        // raised inside the transaction go into msgCollector instead.
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // The checks run in order: first that the position names a yard bin at all, then that the
        // slot belongs to a grounded block.
        if (!argoYardBizFacade.isValidYardBin(webRequestContext.getUserContext(), messageCollector, inPos)) {
            messageCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, (BizViolation)null, inPos, loggedInYard));
            return messageCollector;
        }
        if (!argoYardBizFacade.isSlotInGroundedBlock(webRequestContext.getUserContext(), messageCollector, inPos)) {
            messageCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_GROUNDED_POS, (BizViolation)null, inPos));
            return messageCollector;
        }

        PersistenceTemplate pt = new PersistenceTemplate(userContext);
        // Every bin model read, downcast and slot lookup below happens inside this callback's
        // doInTransaction body.
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                AbstractBin bin = null;
                IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
                try {
                    // The bin is resolved for a 20-foot basic length. A BizViolation is only
                    // logged and leaves bin null, so it is reported the same way as an unknown
                    // position.
                    bin = yardUtils.getPersistentYardBin(userContext, inPos, EquipBasicLengthEnum.BASIC20);
                }
                catch (BizViolation bz) {
                    LOGGER.error("Invalid yard location " + inPos);
                }
                if(bin == null) {
                    msgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, (BizViolation)null, inPos, loggedInYard));
                    return;
                }
                AbstractSection section = null;
                AbstractStack stack = null;
                // The entered position may name a section (row) or a stack. For a stack, its
                // parent bin becomes the section. Any other bin type leaves section null, which
                // the final else reports as an invalid grounded position.
                if (AbstractBin.isBinInstanceOf(bin, AbstractSection.class)) {
                    section = (AbstractSection)HibernateApi.getInstance().downcast(bin, AbstractSection.class);
                }
                else if (AbstractBin.isBinInstanceOf(bin, AbstractStack.class)) {
                    stack = (AbstractStack)HibernateApi.getInstance().downcast(bin, AbstractStack.class);
                    section = (AbstractSection)HibernateApi.getInstance().downcast(stack.getAbnParentBin(), AbstractSection.class);
                }

                if (section != null) {
                    final AbstractBlock blk = BinModelHelper.getBlockFromModelBin(section);
                    // The owning block must exist and must be a grounded block; either failure
                    // returns an invalid grounded position error.
                    if (blk != null && true != yardUtils.isBlockGroundedBlock(blk)) {
                        msgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_GROUNDED_POS, (BizViolation)null, inPos));
                        return;
                    }
                    else if (blk == null) {
                        msgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_GROUNDED_POS, (BizViolation)null, inPos));
                        return;
                    }

                    String prevBinName = null;
                    List<AbstractBin> sections = blk.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));
                    // Make sure the original order of the sections are intact before making "rowIndex" value change
                    // As the new rowIndex changes the sections order
                    try {
                        Collections.sort(sections, new BinModelHelper.ExtendedRowIndexComparator());
                    } catch (IllegalArgumentException e) {
                        // If the comparator makes the sort throw IllegalArgumentException, the
                        // error is logged and processing continues with the list as it stands.
                        LOGGER.error("To resolve, add this property to your Java VM option -Djava.util.Arrays.useLegacyMergeSort=true");
                    }
                    long sectionIndex = section.getAsnRowIndex();
                    // Logic needed to handle sections with negative index
                    int sectionIndexActual = InventoryMobileUtil.findSectionIndexGivenSectionRowIndex(sections, sectionIndex);

                    List<AbstractBin> stacks = section.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
                    if (stacks != null && !stacks.isEmpty()) {
                        // Stacks are ordered by column index. When a section rather than a stack
                        // was entered, the lowest-column stack becomes the current stack.
                        Collections.sort(stacks, new BinModelHelper.ColIndexComparator());
                        // Put the first stack in case a section was entered
                        if (stack == null) {
                            stack = ((AbstractStack)HibernateApi.getInstance().downcast(stacks.get(0), AbstractStack.class));
                        }
                    }
                    // If the section has no stacks and a section was entered, stack stays null,
                    // this block is skipped and prevBinName remains null.
                    if (stack != null && stacks != null) {
                        long stackIndex = stack.getAstColIndex();
                        AbstractStack lastStack = ((AbstractStack)HibernateApi.getInstance().downcast(stacks.get(stacks.size()-1), AbstractStack.class));
                        long stackIndexActual = 0;

                        // Avoid ArrayIndexOutOfBoundsException - bin with negative index
                        if(stacks.size() != section.getMaxColumn() && yardUtils.isBlockStraddleBlock(blk)) {
                            AbstractStack currStack = null;
                            for (int i = 0; i < stacks.size(); i++) {
                                currStack = (AbstractStack)stacks.get(i);
                                if (stack.equals(currStack) ) {
                                    i++; // Actual stack index starts with 1, not 0
                                    stackIndexActual = i;
                                    break;
                                }
                            }
                        }
                        else {
                            stackIndexActual = stackIndex;
                        }

                        // Count the stack index from the last stack
                        if (lastStack.getAstColIndex() >= stackIndex) {
                            stackIndex = (lastStack.getAstColIndex() - stackIndex) + 1;
                        }

                        Boolean is40ExtendsAscending = null;
                        // Straddle Block
                        if (yardUtils.isBlockStraddleBlock(blk)) {
                            // Get the previous stack40 for display
                            if (stackIndexActual > 1) {
                                List<AbstractBin> prevStacks = section.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
                                Collections.sort(prevStacks, new BinModelHelper.ColIndexComparator());
                                // When the list has no more entries than stackIndexActual, the
                                // stack just before the current one is found by scanning. For
                                // stacks [A, B, C] with C current, count ends at 1 and B is
                                // chosen. If the current stack is absent, count ends at the last
                                // index.
                                if (prevStacks.size() <= stackIndexActual) {
                                    int count = -1;
                                    for (AbstractBin abstractBin : prevStacks) {
                                        if (abstractBin.equals(stack)) {
                                            break;
                                        }
                                        count++;
                                    }
                                    if (count >= 0) {
                                        AbstractStack prevStack = ((AbstractStack)HibernateApi.getInstance().downcast(prevStacks.get(count), AbstractStack.class));
                                        prevBinName = prevStack.getAbnName();
                                    }
                                }
                                else {
                                    AbstractStack prevStack = null;
                                    // Otherwise the block's 40-foot direction decides: ascending
                                    // takes list index stackIndexActual-2, the entry before the
                                    // 1-based position, and descending takes index
                                    // stackIndexActual, the entry after it. With stackIndexActual
                                    // 3, that is index 1 or index 3.
                                    if (yardUtils.is40ExtendsAscending(blk)) {
                                        prevStack = ((AbstractStack)HibernateApi.getInstance().downcast(prevStacks.get((int)stackIndexActual - 2), AbstractStack.class));
                                    }
                                    else {
                                        prevStack = ((AbstractStack)HibernateApi.getInstance().downcast(prevStacks.get((int)stackIndexActual), AbstractStack.class));
                                    }
                                    prevBinName = prevStack.getAbnName();
                                }
                            }

                        } else {
                            // In a non-straddle block, the previous stack sits in the preceding
                            // row: sections.get(sectionIndexActual-1), searched for the stack
                            // matching stackIndexActual. A negative result means no match, and
                            // prevBinName stays null.
                            if (sectionIndexActual >= 1) {
                                AbstractSection prevSection = ((AbstractSection)HibernateApi.getInstance().downcast(sections.get(sectionIndexActual-1), AbstractSection.class));
                                List<AbstractBin> prevStacks = prevSection.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
                                Collections.sort(prevStacks, new BinModelHelper.ColIndexComparator());
                                if(prevStacks.size() > (int)stackIndex -1) {
                                    long prevStackIndex = InventoryMobileUtil.findStackIndexGivenStackColIndex(prevStacks, stackIndexActual);
                                    if (prevStackIndex >= 0) {
                                        AbstractStack prevStack = ((AbstractStack)HibernateApi.getInstance().downcast(prevStacks.get((int)prevStackIndex), AbstractStack.class));
                                        prevBinName = prevStack.getAbnName();
                                    }
                                }
                            }
                        }
                    }

                    List<String> stack20Slots;
                    List<String> stack40Slots;
                    List<String> prevStack40Slots = null;
                    try {
                        // Any BizViolation while building the 20-foot, 40-foot or previous 40-foot
                        // slot lists aborts with that error and leaves the holder empty.
                        stack20Slots = yardUtils.getYardStackPositions(userContext, inPos, EquipBasicLengthEnum.BASIC20, false);
                        // For curr stack, no filter needed
                        stack40Slots = yardUtils.getYardStackPositions(userContext, inPos, EquipBasicLengthEnum.BASIC40, false);

                        if (prevBinName != null) {
                            prevStack40Slots = yardUtils.getYardStackPositions(userContext, prevBinName, EquipBasicLengthEnum.BASIC40, false);
                        }
                    }
                    catch (BizViolation bz) {
                        msgCollector.registerExceptions(bz);
                        return;
                    }

                    int numRowsPerPage = inNumRowsPerPage;
                    // The page size is capped at the slot count, and the cap is written back to
                    // the session so later pages use it. For example, 10 requested rows with 6
                    // slots gives 6.
                    if(inNumRowsPerPage > stack20Slots.size()) {
                        N4MobileUtil.setLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE", stack20Slots.size());
                        numRowsPerPage = stack20Slots.size();
                    }

                    // First time, default this to end of stack
                    int startPos = 0;
                    // A position containing a dot after its first character is looked up in the
                    // slot list, and startPos counts the slots before the match. For slots [A.1,
                    // A.2, A.3] and A.2, startPos is 1.
                    int lastDot = inPos.lastIndexOf('.');
                    boolean isStackMatch = false;
                    if (lastDot > 0) {
                        for (String s : stack20Slots) {
                            if (s.equalsIgnoreCase(inPos)) {
                                isStackMatch = true;
                                break;
                            }
                            startPos++;
                        }
                    }
                    // A non-reversed request without a dot, or any dotted position with no
                    // matching slot, starts at the last slot. A reversed request without a dot
                    // keeps startPos 0.
                    if(!inIsReversed && lastDot < 0 || (lastDot > 0 && !isStackMatch)) {
                        startPos = stack20Slots.size()-1;
                    }
                    // Find end position
                    int endPos;
                    // Reversed pages run upward from startPos and are capped at the last index.
                    // With 8 slots and 5 rows, start 0 gives end 4, and start 5 gives end 7.
                    if(inIsReversed) {
                        if(startPos + numRowsPerPage < stack20Slots.size()) {
                            endPos = startPos + numRowsPerPage - 1;
                        }
                        else {
                            endPos = stack20Slots.size() -1;
                        }

                    } else { // Regular (non reversed)
                        // Regular pages run downward and are floored at 0. With 5 rows, start 7
                        // gives end 3, and start 2 gives end 0.
                        if(startPos - numRowsPerPage >= 0) {
                            endPos = startPos - numRowsPerPage + 1;
                        }
                        else {
                            endPos = 0;
                        }
                    }

                    // Start and end are stored before the swap below, so the session keeps the
                    // paging direction.
                    N4MobileUtil.setLocalMapInUserSession("STACK_END_POS", endPos);
                    N4MobileUtil.setLocalMapInUserSession("STACK_START_POS", startPos);

                    List<String> posSlots = new ArrayList<String>();
                    // Swapping guarantees startPos <= endPos for the unit lookup and the variform
                    // helper.
                    if(startPos > endPos) {
                        int temp = startPos;
                        startPos = endPos;
                        endPos = temp;
                    }

                    Map<String, List<Serializable>> ufvPosMap = null;
                    try {
                        // A BizViolation here is recorded, but the holder is still filled, with a
                        // null unit map.
                        ufvPosMap = yardUtils.findUfvsByPositionForGroundedYardInv(userContext, stack20Slots, stack40Slots, prevStack40Slots);
                    }
                    catch (BizViolation bz) {
                        msgCollector.registerExceptions(bz);
                    }
                    vvh.setAllValues(ufvPosMap, startPos, endPos, stack20Slots, prevStack40Slots);
                    return;
                }
                else {
                    // Reached when the entered bin was neither a section nor a stack.
                    msgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_GROUNDED_POS, (BizViolation)null, inPos));
                    return;
                }
            }
        });

        // After an early exit, the holder's slot list is null and is stored as such. PREV_STACK_40
        // is only overwritten when a non-empty previous stack exists, so an older value otherwise
        // remains.
        N4MobileUtil.setLocalMapInUserSession("CURRENT_STACK", vvh.getStack20Slots());
        if(vvh.getPrevStack40Slots() != null && !vvh.getPrevStack40Slots().isEmpty()) {
            N4MobileUtil.setLocalMapInUserSession("PREV_STACK_40", vvh.getPrevStack40Slots());
        }
        N4MobileUtil.setLocalMapInUserSession("IS_REVERSED", inIsReversed);

        // The variform is filled only when the transaction reported no error.
        if(!msgCollector.hasError()) {
            InventoryMobileYardInventoryHelper.setGroundedPosVariformValues(inProgramData, vvh.getStack20Slots(),
                    vvh.getPrevStack40Slots(), vvh.getUfvPosMap(), vvh.getStartPos(), vvh.getEndPos(), inIsReversed);
        }

        // Whatever the outcome, the grounded position form is registered as the variform displayed
        // under "two".
        N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "YINVGroundedPos");

        if("two".equals(inPageId)) {
            return new BizResponse();
        } else if (msgCollector.hasError()) {
            return msgCollector;
        }
        return null;
    }

    /**
     * A mutable carrier for the callback's results, set once through setAllValues and read after
     * pt.invoke returns; its fields default to null and zero until then.
     */
    private static class VarValuesHolder {
        private Map<String, List<Serializable>> _ufvPosMap;
        private int _startPos;
        private int _endPos;
        private List<String> _stack20Slots;
        private List<String> _prevStack40Slots;

        private VarValuesHolder() {
        }

        private void setAllValues(Map<String, List<Serializable>> inUfvPosMap,
                                  int inStartPos,
                                  int inEndPos,
                                  List<String> inStack20Slots,
                                  List<String> inPrevStack40Slots) {
            _ufvPosMap = inUfvPosMap;
            _startPos = inStartPos;
            _endPos = inEndPos;
            _stack20Slots = inStack20Slots;
            _prevStack40Slots = inPrevStack40Slots;
        }

        public Map<String, List<Serializable>> getUfvPosMap() {
            return _ufvPosMap;
        }

        public int getStartPos() {
            return _startPos;
        }

        public int getEndPos() {
            return _endPos;
        }

        public List<String> getStack20Slots() {
            return _stack20Slots;
        }

        public List<String> getPrevStack40Slots() {
            return _prevStack40Slots;
        }
    }

    /**
     * Works only through facade calls, without a persistence callback. Validation errors go into
     * resultMsgCollector, while errors from later facade calls are returned through
     * messageCollector. The return rule on inPageId matches the grounded method.
     */
    @Nullable
    public MessageCollector showWheeledPositions(Map<String, FieldChanges> inProgramData, String inPageId, String inPos, Boolean inIsReversed, int inNumRowsPerPage) {
        WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
        UserContext userContext = webRequestContext.getUserContext();

        MessageCollector resultMsgCollector = new BizResponse();

        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        String loggedInYard = invBizFacade.getLoggedInYardId(userContext);

        IArgoYardBizFacade argoYardBizFacade = (IArgoYardBizFacade) PortalApplicationContext.getBean("argoYardBizFacade");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        if (!argoYardBizFacade.isValidYardBin(webRequestContext.getUserContext(), messageCollector, inPos)) {
            resultMsgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_YARD_BIN, (BizViolation)null, inPos, loggedInYard));
            return resultMsgCollector;
        }
        // A position is accepted if its slot lies in a wheeled, transfer zone or grid block; the
        // checks short-circuit in that order.
        if (!argoYardBizFacade.isSlotInWheeledBlock(webRequestContext.getUserContext(), messageCollector, inPos)
                && !argoYardBizFacade.isSlotInTransferZoneBlock(webRequestContext.getUserContext(), messageCollector, inPos)
                && !argoYardBizFacade.isSlotInGridBlock(webRequestContext.getUserContext(), messageCollector, inPos)) {
            resultMsgCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.INVALID_WHEELED_POS, (BizViolation)null, inPos));
            return resultMsgCollector;
        }

        // Both lists are read at the same index in the page loop below, so they must line up entry
        // for entry and the no-tier list must be at least as long as the other.
        List<String> wheeled20Slots = argoYardBizFacade.getWheeledYardSectionPositions(webRequestContext.getUserContext(), messageCollector, inPos, EquipBasicLengthEnum.BASIC20, false, true);
        List<String> wheeled20SlotsNoTier = argoYardBizFacade.getWheeledYardSectionPositions(webRequestContext.getUserContext(), messageCollector, inPos, EquipBasicLengthEnum.BASIC20, false, false);
        if (messageCollector.hasError()) {
            return messageCollector;
        }

        int wheeled20SlotsSize = wheeled20Slots.size();
        int wheeled20SlotsNoTierSize = wheeled20SlotsNoTier.size();

        int numRowsPerPage = inNumRowsPerPage;
        // The page size is capped at the slot count and written back to the session, as in the
        // grounded path.
        if (inNumRowsPerPage > wheeled20Slots.size()) {
            N4MobileUtil.setLocalMapInUserSession("WHEELED_ROWS_PER_PAGE", wheeled20SlotsSize);
            numRowsPerPage = wheeled20Slots.size();
        }

        int startPos = 0;
        long stackObjColIndex = argoYardBizFacade.getStackColIndex(webRequestContext.getUserContext(), messageCollector, inPos);
        if (messageCollector.hasError()) {
            return messageCollector;
        }
        // Only for a positive column index is the text before the first dot looked up in the
        // no-tier list. A miss, or a non-positive column index, starts the page at 0.
        if (stackObjColIndex > 0) {
            startPos = wheeled20SlotsNoTier.indexOf(StringUtils.substringBefore(inPos, "."));
            startPos = startPos < 0 ? 0 : startPos;
        }

        // Find end position
        int endPos;
        // Unlike the grounded path, regular wheeled pages run upward. With 10 slots and 4 rows,
        // start 3 gives end 6, and start 8 gives end 9.
        if (!inIsReversed) { // Regular (non reversed)
            if (startPos + numRowsPerPage < wheeled20Slots.size()) {
                endPos = startPos + numRowsPerPage - 1;
            } else {
                endPos = wheeled20SlotsSize - 1;
            }
        } else { // Reverse
            // A reversed page from 0 restarts at the last slot. With 10 slots and 4 rows, start
            // becomes 9 and end 6. The earlier cap keeps end from going below 0.
            if (startPos == 0) {
                startPos = wheeled20SlotsSize - 1;
                endPos = startPos - numRowsPerPage + 1;
            } else if (startPos - numRowsPerPage >= 0) {
                endPos = startPos - numRowsPerPage + 1;
            } else {
                endPos = 0;
            }
        }
        N4MobileUtil.setLocalMapInUserSession("STACK_END_POS", endPos);
        N4MobileUtil.setLocalMapInUserSession("STACK_START_POS", startPos);

        // Collect the slots of the page range, with and without tier
        List<String> posSlots = new ArrayList<String>();
        if (startPos > endPos) {
            int temp = startPos;
            startPos = endPos;
            endPos = temp;
        }

        // Each index adds both the tiered and the untiered slot name, so posSlots has two entries
        // per page row.
        for (int i = startPos; i <= endPos; i++) {
            posSlots.add(wheeled20Slots.get(i));
            posSlots.add(wheeled20SlotsNoTier.get(i));
        }

        // Assuming 20 foot positions only
        Map<String, Map<Serializable, String>> ufvPosMap = argoYardBizFacade.findUfvsByPositionForWheeledYardInv(webRequestContext.getUserContext(), messageCollector, posSlots);
        if (messageCollector.hasError()) {
            return messageCollector;
        }

        // The whole wheeled slot list is stored, not just the current page, together with the
        // direction used.
        N4MobileUtil.setLocalMapInUserSession("CURRENT_STACK", wheeled20Slots);
        N4MobileUtil.setLocalMapInUserSession("IS_REVERSED", inIsReversed);

        InventoryMobileYardInventoryHelper.setWheeledPosVariformValues(inProgramData, wheeled20Slots, ufvPosMap, startPos, endPos, inIsReversed);

        N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "YINVWheeledPos");

        if ("two".equals(inPageId)) {
            return new BizResponse();
        } else if (resultMsgCollector.hasError()) {
            return resultMsgCollector;
        }
        return null;
    }

    /**
     * Used by the grounded callback to log lookup and sort failures.
     */
    private static final Logger LOGGER = Logger.getLogger(YardInvStackFinderAction.class);
}

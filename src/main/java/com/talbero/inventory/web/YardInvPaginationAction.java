package com.talbero.inventory.web;

import com.talbero.argo.business.api.IArgoYardUtils;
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
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.portal.IYardInventoryConstants;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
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

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class YardInvPaginationAction implements IMobileAction, IYardInventoryConstants {

   public static final String BEAN_ID = "yardInvPaginationAction";

//-----> PUBLIC METHODS <-----//

   public YardInvPaginationAction() {
   }

   /**
    * Picks a paging routine from the current yard location type and the pressed button. The
    * wheeled routines return their own collector. The grounded routines write into inProgramData,
    * and a new BizResponse is returned for them. An unmatched button changes nothing.
    */
   @Override
   @Nullable
   public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList,
                                         Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

      // Paging state lives in the user session. CURRENT_STACK is the position list, and
      // STACK_START_POS and STACK_END_POS are inclusive indexes into it.
      List<String> stackList = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
      // IS_REVERSED and the rows-per-page values are unboxed later, so the session must already
      // hold them. A missing value fails with a NullPointerException.
      Boolean isReversed = (Boolean) N4MobileUtil.getLocalMapInUserSession("IS_REVERSED");
      int rowsPerPage = (Integer) N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");
      String currYardLoc = (String) N4MobileUtil.getLocalMapInUserSession("CURRENT_YARD_LOCATION");
      // Compared without regard to case. Any other value, including null, takes the grounded path.
      if("WHEELED".equalsIgnoreCase(currYardLoc))
      {
         // Wheeled pages use their own page size instead of the grounded one read above.
         rowsPerPage = (Integer) N4MobileUtil.getLocalMapInUserSession("WHEELED_ROWS_PER_PAGE");
         if (InventoryMobileGuiMetafield.YINV_NEXT_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId) ||
               InventoryMobileGuiMetafield.YINV_NEXT_ROW_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))
         {
            return gotoNextWheeledLoc(inProgramData, inVariformList, isReversed, rowsPerPage);
         }
         else if(InventoryMobileGuiMetafield.YINV_PREV_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId) ||
              InventoryMobileGuiMetafield.YINV_PREV_ROW_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))
         {
             return gotoPreviousWheeledLoc(inProgramData, stackList, isReversed, rowsPerPage);
         }
         
      }
      else {
         // User hit the next stack button
         if (InventoryMobileGuiMetafield.YINV_NEXT_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))
         {
            return gotoNextStackGroundedLoc(inProgramData, inVariformList, stackList, isReversed, rowsPerPage);
         } // YINV_NEXT_BUTTON
         else if (InventoryMobileGuiMetafield.YINV_PREV_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId) ||
               InventoryMobileGuiMetafield.YINV_PREV_ROW_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))
         {
            return gotoPreviousStackGroundedLoc(inProgramData, inVariformList, stackList, isReversed, rowsPerPage, inSrcButtonId);
         } // YINV_PREV_BUTTON
         else if (InventoryMobileGuiMetafield.YINV_NEXT_ROW_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId))
         {
            return gotoNextRowGroundedLoc(inProgramData, inVariformList, stackList, isReversed, rowsPerPage);
         } // YINV_NEXT_ROW_BUTTON
      }
      return new BizResponse();
   }

   /**
    * Moves the wheeled window forward by one page and reloads the units for the current location.
    * Reversed mode moves it toward lower indexes.
    */
   @Nullable
   private MessageCollector gotoNextWheeledLoc(Map<String, FieldChanges> inProgramData, List inVariformList,
                                         Boolean inIsReversed, int inRowsPerPage){

      int startPos;
      int endPos;
      List<String> stackList = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
      WebRequestContext context = N4Mobile.getInstance().getRequestContext();
      IInventoryBizFacade invBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean("inventoryBizFacade");
       Map<String, Map<Serializable, String>> ufvPosMap = null;

      MessageCollector msgCollector = new BizResponse();
      endPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_END_POS");

      // Decide whether to add or subtract from the current position based on presence of forward or reverse
      if(!inIsReversed)
      {
         // If next row exists
         if((endPos + inRowsPerPage) < stackList.size())
         {
            startPos = endPos + 1;  // Start from one higher than previous end
            endPos = startPos + inRowsPerPage - 1;
         }
         // At the last row, wrap around to the first one
         else if (endPos == stackList.size() - 1)
         {
            startPos = 0;
            endPos = startPos + inRowsPerPage - 1;
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            startPos = endPos + 1;
            endPos = stackList.size() - 1;
         }
      }
      else
      {
         // If previous row exists
         if((endPos - inRowsPerPage) >= 0)
         {
            startPos = endPos - 1;
            endPos = startPos - inRowsPerPage + 1;
         }

         // At the first row, wrap around to the last one
         else if (endPos == 0)
         {
            startPos = stackList.size() - 1;
            endPos = startPos - inRowsPerPage + 1;
         }

         // No full page left so get remainder of rows that exists with current stack
         else
         {
            startPos = endPos - 1;
            endPos = 0;
         }
      }

      // Set new positions and get new set of ufvs
      N4MobileUtil.setLocalMapInUserSession("STACK_START_POS", startPos);
      N4MobileUtil.setLocalMapInUserSession("STACK_END_POS", endPos);

      List<String> posSlots = InventoryMobileYardInventoryHelper.getPositionSlotsBasedOnCurrentLocation(true);
      List<String> posSlotsNoTier = InventoryMobileYardInventoryHelper.getPositionSlotsBasedOnCurrentLocation(false);

      // The helper and the sublists expect ascending bounds, so a reversed window is turned around
      // here. The session keeps the unswapped values.
      if (startPos > endPos)
      {
         int temp = startPos;
         startPos = endPos;
         endPos = temp;
      }
      // The merged list holds both variants of the slot names so one query covers both. posSlots
      // must be a modifiable list.
      posSlots.addAll(posSlotsNoTier);
      // Get the ufvs at the given position slots
      try
      {
         ufvPosMap = invBizFacade.findUfvsByPositionForWheeledYardInv(context.getUserContext(), posSlots);
      }
      catch (BizViolation bz)
      {
         msgCollector.registerExceptions(bz);
         return msgCollector;
      }
      List<String> clrVariformList = new ArrayList<String>();
      clrVariformList.add("YINVWheeledPos");
      // The wheeled variform is cleared first so that positions from the previous page do not
      // remain next to the new ones.
      InventoryMobileYardInventoryHelper.clearVariforms(inProgramData, clrVariformList);
      InventoryMobileYardInventoryHelper.setWheeledPosVariformValues(inProgramData, stackList,
            ufvPosMap, startPos, endPos, inIsReversed);
      return msgCollector;
   }

   /**
    * Moves the wheeled window back by one page, starting from STACK_START_POS rather than
    * STACK_END_POS.
    */
   @Nullable
   private MessageCollector gotoPreviousWheeledLoc(Map<String, FieldChanges> inProgramData, List inVariformList,
                                         Boolean inIsReversed, int inRowsPerPage){

      int startPos;
      int endPos;
      List<String> stackList = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
      WebRequestContext context = N4Mobile.getInstance().getRequestContext();
      IInventoryBizFacade invBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean("inventoryBizFacade");
       Map<String, Map<Serializable, String>> ufvPosMap = null;

      MessageCollector msgCollector = new BizResponse();

      startPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");

      // Decide whether to add or subtract from the current position based on presence of forward or reverse
      if(!inIsReversed)
      {
         // If Previous row exists
         if((startPos - inRowsPerPage) >= 0)
         {
            endPos = startPos - 1;
            startPos = endPos - inRowsPerPage + 1;
         }
         // At the first row, wrap around to the last one
         else if (startPos == 0)
         {
            endPos = stackList.size() - 1;
            startPos = endPos - inRowsPerPage + 1;
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            endPos = startPos - 1;
            startPos = 0;
         }
      }
      else
      {
         // If next row exists
         if((startPos + inRowsPerPage) <= (stackList.size() - 1))
         {
            endPos = startPos + 1;
            startPos = endPos + inRowsPerPage - 1;
         }
         // At the last row, wrap around to the first one
         else if (startPos == (stackList.size() - 1))
         {
            // Wrapping from the last position in reversed mode restarts at the first page, stored
            // as start rowsPerPage - 1 and end 0.
            startPos = inRowsPerPage - 1;
            endPos = 0;
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            endPos = startPos + 1;
            startPos = stackList.size() - 1;
         }
      }

      // Set new positions and get new set of ufvs
      N4MobileUtil.setLocalMapInUserSession("STACK_START_POS", startPos);
      N4MobileUtil.setLocalMapInUserSession("STACK_END_POS", endPos);

      List<String> posSlots = InventoryMobileYardInventoryHelper.getPositionSlotsBasedOnCurrentLocation(true);
      List<String> posSlotsNoTier = InventoryMobileYardInventoryHelper.getPositionSlotsBasedOnCurrentLocation(false);

      if (startPos > endPos)
      {
         int temp = startPos;
         startPos = endPos;
         endPos = temp;
      }
      posSlots.addAll(posSlotsNoTier);
      // Get the ufvs at the given position slots
      try
      {
         ufvPosMap = invBizFacade.findUfvsByPositionForWheeledYardInv(context.getUserContext(), posSlots);
      }
      catch (BizViolation bz)
      {
         msgCollector.registerExceptions(bz);
         return msgCollector;
      }
      List<String> clrVariformList = new ArrayList<String>();
      clrVariformList.add("YINVWheeledPos");
      InventoryMobileYardInventoryHelper.clearVariforms(inProgramData, clrVariformList);
      InventoryMobileYardInventoryHelper.setWheeledPosVariformValues(inProgramData, stackList,
            ufvPosMap, startPos, endPos, inIsReversed);
      return msgCollector;
   }


   /**
    * Grounded paging runs the opposite way to wheeled: when not reversed the window moves down the
    * list. Example with 6 positions, 3 rows and STACK_END_POS 5: start 4 and end 2, shown as 2..4.
    * Then STACK_END_POS 2 gives 1..0. Then STACK_END_POS 0 jumps to the next stack.
    */
   @Nullable
   private MessageCollector gotoNextStackGroundedLoc(Map<String, FieldChanges> inProgramData,
                                                   List inVariformList, List<String> inStackList,
                                                   Boolean inIsReversed, int inRowsPerPage)
   {
      IInventoryBizFacade invBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean("inventoryBizFacade");
      List<String> stackListPrev40 = (List<String>) N4MobileUtil.getLocalMapInUserSession("PREV_STACK_40");
      List<String> stack40Slots =  null;
      // This is read from the session again; executeAction passes the same value as inRowsPerPage
      // on the grounded path.
      int numRows = (Integer) N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");
      int currPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_END_POS");
      WebRequestContext context = N4Mobile.getInstance().getRequestContext();
      Map<String, List<Serializable>> ufvPosMap = null;
      MessageCollector msgCollector = new BizResponse();
      // This is the first position with the text after its last '.' cut off, e.g. "A.B.C.1"
      // becomes "A.B.C". The list must not be empty. An entry without a '.' makes lastIndexOf
      // return -1, and substring then throws StringIndexOutOfBoundsException.
      String currStack = inStackList.get(0);
      int lastDot = currStack.lastIndexOf('.');
      currStack = currStack.substring(0, lastDot);
      int startPos = 0;
      int endPos = 0;
      boolean gotoNextStack = false;

      // Decide whether to add or subtract from the current position based on presence of forward or reverse
      if(inIsReversed)
      {
         // If next row exists
         if((currPos + numRows) < inStackList.size())
         {
            startPos = currPos + 1;  // Start from one higher than previous end
            endPos = startPos + numRows - 1;
         }
         // At the end of the current stack, move on to the next stack
         else if (currPos == inStackList.size() - 1)
         {
            gotoNextStack = true;
            startPos = 0;
            endPos = startPos + numRows - 1;
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            startPos = currPos + 1;
            endPos = inStackList.size() - 1;
         }
      }
      else
      {
         // If previous row exists
         if((currPos - numRows) >= 0)
         {
            startPos = currPos - 1;
            endPos = startPos - numRows + 1;
         }
         // At the start of the current stack, move on to the next stack
         else if (currPos == 0)
         {
            gotoNextStack = true;
            startPos = inStackList.size() - 1;
            endPos = startPos - numRows + 1;
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            startPos = currPos - 1;
            endPos = 0;
         }
      }

      // The session is updated before the jump to the next stack so that gotoNextStack reads the
      // new STACK_START_POS for its tier. Reversed, that is 0; otherwise it is the last index of
      // the list. Moving this below the jump would carry the old tier over to the new stack.
      N4MobileUtil.setLocalMapInUserSession("STACK_START_POS", startPos);
      N4MobileUtil.setLocalMapInUserSession("STACK_END_POS", endPos);

      if (startPos > endPos)
      {
         int temp = startPos;
         startPos = endPos;
         endPos = temp;
      }
      if( gotoNextStack )
      {
         // Go to next stack
         return gotoNextStack(currStack, inVariformList, inProgramData, inIsReversed);
      }
      // Given current position boundaries (startPos, endPos), get a List of Strings that represent
      // the positions for the 40" basic lengths of the current stack
      try {
         // The 40 slots are fetched from the page's first position and then cut with the same
         // indexes as inStackList. The returned list must therefore have at least endPos + 1
         // entries. The three sublists passed on are index-aligned; PREV_STACK_40 is optional and
         // passes null when absent.
         stack40Slots = invBizFacade.getYardStackPositions(context.getUserContext(),
               inStackList.get(startPos), EquipBasicLengthEnum.BASIC40, false);
         ufvPosMap = invBizFacade.findUfvsByPositionForGroundedYardInv(context.getUserContext(),
               inStackList.subList(startPos, endPos + 1), stack40Slots.subList(startPos, endPos + 1),
               stackListPrev40 != null ? stackListPrev40.subList(startPos, endPos + 1) : null);
      }
      catch (BizViolation bz) {
         msgCollector.registerExceptions(bz);
         return msgCollector;
      }
      // Set position and UFV data
      InventoryMobileYardInventoryHelper.setGroundedPosVariformValues(inProgramData,
            inStackList, stackListPrev40, ufvPosMap, startPos, endPos, inIsReversed);  
      return msgCollector;
   }

   /**
    * Moves the grounded window back by one page, starting from STACK_START_POS. When the stack is
    * used up it jumps according to the button that was pressed.
    */
   @Nullable
   private MessageCollector gotoPreviousStackGroundedLoc(Map<String, FieldChanges> inProgramData,
                                                   List inVariformList, List<String> inStackList,
                                                   Boolean inIsReversed, int inRowsPerPage, String inSrcButtonId)
   {
      IInventoryBizFacade invBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean("inventoryBizFacade");
      List<String> stackListPrev40 = (List<String>) N4MobileUtil.getLocalMapInUserSession("PREV_STACK_40");
      List<String> stack40Slots =  null;
      int numRows = (Integer) N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");
      int currPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");
      int currEndPos = ((Integer) N4MobileUtil.getLocalMapInUserSession("STACK_END_POS")).intValue();
      WebRequestContext context = N4Mobile.getInstance().getRequestContext();
      Map<String, List<Serializable>> ufvPosMap = null;
      MessageCollector msgCollector = new BizResponse();
      String currStack = inStackList.get(0);
      int lastDot = currStack.lastIndexOf('.');
      currStack = currStack.substring(0, lastDot);
      int startPos = 0;
      int endPos = 0;
      Boolean gotoPrevStack = false;

      // Decide whether to add or subtract from the current position based on presence of forward or reverse
      if(inIsReversed)
      {
         // If Previous row exists
         if((currPos - numRows) >= 0)
         {
            endPos = currPos - 1;
            startPos = currPos - numRows;
         }
         // At the start of the current stack, move on to the previous stack
         else if (currPos == 0)
         {
            gotoPrevStack = true;
            if(inStackList.size() <= numRows){
               endPos = inStackList.size() - 1 ;
               startPos = 0;               
            }
            else {
               endPos = inStackList.size() - 1;
               startPos = numRows ;
            }
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            startPos = 0;
            endPos = numRows - 1;
         }
      }
      else
      {
         // If next row exists
         if((currPos + numRows) < inStackList.size())
         {
            startPos = currPos + numRows;
            endPos = currPos + 1;
         }
         // At the end of the current stack, move on to the previous stack
         else if (currPos == inStackList.size() - 1)
         {
            gotoPrevStack = true;
            if(inStackList.size() <= numRows){
               startPos = inStackList.size() - 1;
               endPos = 0;
            }
            else {
               startPos = inStackList.size() - 1 - numRows;
               endPos = 0;
            }            
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            startPos = currPos;
            endPos = inStackList.size() -1;
         }
      }

      // This is written before the jump for the same reason as in gotoNextStackGroundedLoc:
      // gotoPreviousStack and gotoPreviousRowStack take the tier from STACK_START_POS. Example,
      // reversed with 6 entries and 3 rows at currPos 0: STACK_END_POS 5 and STACK_START_POS 3 are
      // stored.
      N4MobileUtil.setLocalMapInUserSession("STACK_START_POS", startPos);
      N4MobileUtil.setLocalMapInUserSession("STACK_END_POS", endPos);

      if (startPos > endPos)
      {
         int temp = startPos;
         startPos = endPos;
         endPos = temp;
      }
      // When the stack is used up, the previous-row button moves to the same column in the
      // previous section. The previous-stack button moves to the previous column in the same
      // section.
      if(gotoPrevStack)
      {
         // If the Prev row is clicked, goto the same stack in the previous row.
         if(InventoryMobileGuiMetafield.YINV_PREV_ROW_BUTTON.getFieldId().equalsIgnoreCase(inSrcButtonId)){
            return gotoPreviousRowStack(currStack, inVariformList, inProgramData, inIsReversed);
         }
         // Else, goto the previous stack of the current row.
         else
         {
            return gotoPreviousStack(currStack, inVariformList, inProgramData, inIsReversed);
         }
      }
      // Given current position boundaries (startPos, endPos), get a List of Strings that represent
      // the positions for the 40" basic lengths of the current stack
      try {
         stack40Slots = invBizFacade.getYardStackPositions(context.getUserContext(),
               inStackList.get(startPos), EquipBasicLengthEnum.BASIC40, false);
         ufvPosMap = invBizFacade.findUfvsByPositionForGroundedYardInv(context.getUserContext(),
               inStackList.subList(startPos, endPos + 1), stack40Slots.subList(startPos, endPos + 1),
               stackListPrev40 != null ? stackListPrev40.subList(startPos, endPos + 1) : null);
      }
      catch (BizViolation bz) {
         msgCollector.registerExceptions(bz);
         return msgCollector;
      }

      // Set position and UFV data
      InventoryMobileYardInventoryHelper.setGroundedPosVariformValues(inProgramData,
            inStackList, stackListPrev40, ufvPosMap, startPos, endPos, inIsReversed);
      return msgCollector;
   }

   /**
    * Only decides whether the current stack is used up in the paging direction, with the same
    * tests as gotoNextStackGroundedLoc. At that boundary it moves to the next section; otherwise
    * gotoNextStackGroundedLoc advances the page.
    */
   @Nullable
   private MessageCollector gotoNextRowGroundedLoc(Map<String, FieldChanges> inProgramData,
                                                   List inVariformList, List<String> inStackList,
                                                   Boolean inIsReversed, int inRowsPerPage)
   {
      MessageCollector msgCollector = new BizResponse();
      int numRows = (Integer) N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");
      int currPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_END_POS");
      String currStack = inStackList.get(0);
      int lastDot = currStack.lastIndexOf('.');
      currStack = currStack.substring(0, lastDot);
      boolean gotoNextStack = false;

      // Decide whether to add or subtract from the current position based on presence of forward or reverse
      if(inIsReversed)
      {
         // If next row exists
         if((currPos + numRows) < inStackList.size())
         {
            int startPos = currPos + 1;  // Start from one higher than previous end
            int endPos = startPos + numRows - 1;
         }
         // At the end of the current stack, move on to the next row
         else if (currPos == inStackList.size() - 1)
         {
            gotoNextStack = true;
            int startPos = 0;
            int endPos = startPos + numRows - 1;
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            int startPos = currPos + 1;
            int endPos = inStackList.size() - 1;
         }
      }
      else
      {
         // If previous row exists
         if((currPos - numRows) >= 0)
         {
            int startPos = currPos - 1;
            int endPos = startPos - numRows + 1;
         }
         // At the start of the current stack, move on to the next row
         else if (currPos == 0)
         {
            gotoNextStack = true;
            int startPos = inStackList.size() - 1;
            int endPos = startPos - numRows + 1;
         }
         // No full page left so get remainder of rows that exists with current stack
         else
         {
            int startPos = currPos - 1;
            int endPos = 0;
         }
      }

      // gotoNextStackGroundedLoc repeats the same boundary test with the same session values, so
      // in this branch it pages within the stack rather than jumping.
      if(gotoNextStack)
      {
         // Next Row Stack.
         msgCollector = gotoNextRowStack(currStack, inVariformList, inProgramData, inIsReversed);
      }
      else
      {
        msgCollector = gotoNextStackGroundedLoc(inProgramData, inVariformList, inStackList, inIsReversed, inRowsPerPage);
      }
      return msgCollector;
   }

   //Go to the previous Stack
   @Nullable
   private MessageCollector gotoPreviousStack( final String inCurrStack, final List inVariformList,
                                              final Map<String, FieldChanges> inProgramData,
                                              final Boolean inIsReversed)
   {
      final MessageCollector msgCollector = new BizResponse();
      WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
      final UserContext userContext = webRequestContext.getUserContext();
      final PersistenceTemplate pt = new PersistenceTemplate(userContext);
      pt.invoke(new CarinaPersistenceCallback() {
         protected void doInTransaction() {
            AbstractBin bin = null;
            final IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
            try {
               // The current stack is looked up by name as a 20 bin. If that fails, the errors are
               // returned and no jump is made.
               bin = yardUtils.getPersistentYardBin(userContext, inCurrStack, EquipBasicLengthEnum.BASIC20);
            } catch (BizViolation bz) {
               msgCollector.registerExceptions(bz);
               return;
            }
            AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);
            AbstractSection parentSection = (AbstractSection) HibernateApi.getInstance().downcast(
                  stack.getAbnParentBin(), AbstractSection.class);
            String parentSectionName = parentSection.getRowName(BinNameTypeEnum.STANDARD);
            AbstractBlock block = BinModelHelper.getBlockFromModelBin(stack);

            // Get the stacks of the current section
            // Previous stack should be within same section
            List<AbstractBin> stacks = parentSection.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));


            // Order the stacks by the column index to make it easier to go to the next screen
            // or previous screen
            Collections.sort(stacks, new BinModelHelper.ColIndexComparator());


            // Get column index based on actual index, not the index that denotes in the adjusted column index
            long currStackIndexActual = 0;
            long lastStackIndexActual;
            // A section whose stack count differs from its maximum column is located by searching
            // the sorted list. Otherwise the 1-based column index is used, so column index 3 maps
            // to list index 2.
            if (stacks.size() != parentSection.getMaxColumn()) {
               for (int i = 0; i < stacks.size(); i++) {
                  AbstractStack currStack = (AbstractStack) stacks.get(i);
                  if (stack.equals(currStack)) {
                     currStackIndexActual = i;
                     break;
                  }
               }
               lastStackIndexActual = stacks.size() - 1;
            } else {
               currStackIndexActual = stack.getAstColIndex() - 1;
               lastStackIndexActual = parentSection.getMaxColumn() - 1;
            }

            // Get the index of the previous stack relative to the current stack,
            // wrapping around to the last stack
            long prevStackIndex = (0 <= currStackIndexActual - 1 ? currStackIndexActual - 1 : lastStackIndexActual);

            // Get Tier/Position
            int currPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");

            // Try stacks until a valid bin at the same tier is found
            boolean foundValidPosition = false;
            // Candidate names are "<formatted position>.<tier>". A BizViolation is logged as a
            // warning and moves to the stack before it, wrapping to the last. The variform fields
            // are rewritten on each pass, so they end up holding the name that was found.
            while (!foundValidPosition) {
               AbstractStack prevStack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get((int) prevStackIndex), AbstractStack.class);
               String colName = prevStack.getColumnName(BinNameTypeEnum.STANDARD);

               StringBuilder prevBinName = new StringBuilder(yardUtils.getFormattedInternalYardPosition(block, parentSectionName, colName));
               // Session positions are zero-based and the tier argument is one higher, so
               // STACK_START_POS 0 asks for tier 1. The new position keeps the tier the user was
               // paging at.
               String tierName = prevStack.getTierName(currPos + 1);
               prevBinName = prevBinName.append(".").append(tierName);
               AbstractBin tryBin = null;
               try {
                  tryBin = yardUtils.getPersistentYardBin(userContext, prevBinName.toString(), EquipBasicLengthEnum.BASIC20);
                  if (tryBin != null) {
                     foundValidPosition = true;
                  }
                  else
                  {
                     foundValidPosition = false;
                  }
               } catch (BizViolation bz) {
                  foundValidPosition = false;
                  // Try the stack before it
                  prevStackIndex = (0 <= prevStackIndex - 1 ? prevStackIndex - 1 : lastStackIndexActual);
                  LOGGER.warn(bz);
               }
               N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                     InventoryMobileGuiMetafield.YINV_POS, prevBinName.toString());
               N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                     InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED, inIsReversed);
            }
         }

      });
      // Errors here come only from looking up the current stack. In that case the stack finder is
      // not run.
      if(msgCollector.hasError())
      {
         return msgCollector;
      }
      // The stack finder loads the page for the position just written to YINV_POS, with the same
      // fixed page and button ids used by every jump.
      YardInvStackFinderAction yardInvStackFinderAction = (YardInvStackFinderAction) webRequestContext.getBean("yardInvStackFinderAction");
      return yardInvStackFinderAction.executeAction(webRequestContext, "two", inVariformList, inProgramData, "SEND");
   }

   //Goto the Previous Row Stack
   @Nullable
   private MessageCollector gotoPreviousRowStack( final String inCurrStack, final List inVariformList,
                                              final Map<String, FieldChanges> inProgramData,
                                              final Boolean inIsReversed)
   {
      final MessageCollector msgCollector = new BizResponse();
      WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
      final UserContext userContext = webRequestContext.getUserContext();
      final PersistenceTemplate pt = new PersistenceTemplate(userContext);
      pt.invoke(new CarinaPersistenceCallback() {
         protected void doInTransaction() {
            AbstractBin bin = null;
            final IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
            try {
               bin = yardUtils.getPersistentYardBin(userContext, inCurrStack, EquipBasicLengthEnum.BASIC20);
            } catch (BizViolation bz) {
               msgCollector.registerExceptions(bz);
               return;
            }
            AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);
            AbstractSection parentSection = (AbstractSection) HibernateApi.getInstance().downcast(
                  stack.getAbnParentBin(), AbstractSection.class);
            AbstractBlock block = BinModelHelper.getBlockFromModelBin(stack);

            // Get all the sections on the current block
            List<AbstractBin> sections = block.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));

            // Order the sections based on the section index
            Collections.sort(sections, new BinModelHelper.RowIndexComparator());


            // Get the stacks of the current section
            List<AbstractBin> stacks = parentSection.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));


            // Order the stacks by the column index to make it easier to go to the next screen
            // or previous screen
            Collections.sort(stacks, new BinModelHelper.ColIndexComparator());


            // Get column index based on actual index, not the index that denotes in the adjusted column index
            long currStackIndexActual = 0;

            if (stacks.size() != parentSection.getMaxColumn()) {
               for (int i = 0; i < stacks.size(); i++) {
                  AbstractStack currStack = (AbstractStack) stacks.get(i);
                  if (stack.equals(currStack)) {
                     currStackIndexActual = i;
                     break;
                  }
               }
            } else {
               currStackIndexActual = stack.getAstColIndex() - 1;
            }


            // Get the index of the previous section relative to the current section,
            // wrapping around to the last section of the block
            long sectionIndex = parentSection.getAsnRowIndex();
            // The section's row index is turned into its position in the sorted list before
            // stepping.
            int sectionIndexActual = InventoryMobileUtil.findSectionIndexGivenSectionRowIndex(sections, sectionIndex);

            // The previous section wraps to the last one. Example: sectionIndexActual 2 gives 1,
            // and 0 gives sections.size() - 1.
            int prevSectionIndexActual = (0 <= sectionIndexActual - 1 ? sectionIndexActual : sections.size()) - 1;

            // Try sections until a valid bin at the same stack and tier is found
            StringBuilder prevBinName = new StringBuilder("");
            boolean foundValidPosition = false;
            while (!foundValidPosition) {
               AbstractSection prevSection = (AbstractSection) HibernateApi.getInstance().downcast(
                  sections.get(prevSectionIndexActual), AbstractSection.class);

               String prevSectionName = prevSection.getRowName(BinNameTypeEnum.STANDARD);

               // Get Tier/Position
               int currPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");

               // The column is taken from the current section's stack list at the same index, and
               // its name is combined with the other section's name.
               stack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get((int) currStackIndexActual), AbstractStack.class);
               String colName = stack.getColumnName(BinNameTypeEnum.STANDARD);

               prevBinName = new StringBuilder(yardUtils.getFormattedInternalYardPosition(block, prevSectionName, colName));
               String tierName = stack.getTierName(currPos + 1);
               prevBinName = prevBinName.append(".").append(tierName);
               AbstractBin tryBin = null;
               try {
                  tryBin = yardUtils.getPersistentYardBin(userContext, prevBinName.toString(), EquipBasicLengthEnum.BASIC20);
                  if (tryBin != null) {
                     foundValidPosition = true;
                  }
                  else
                  {
                     foundValidPosition = false;
                  }
               } catch (BizViolation bz) {
                  foundValidPosition = false;
                  // Try the section before it
                  prevSectionIndexActual = (0 <= prevSectionIndexActual - 1 ? prevSectionIndexActual : sections.size()) - 1;
                  LOGGER.warn(bz);
               }
            }
            // Here the fields are written once, after a bin has been found.
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                  InventoryMobileGuiMetafield.YINV_POS, prevBinName.toString());
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                  InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED, inIsReversed);
         }

      });
      if(msgCollector.hasError())
      {
         return msgCollector;
      }
      YardInvStackFinderAction yardInvStackFinderAction = (YardInvStackFinderAction) webRequestContext.getBean("yardInvStackFinderAction");
      return yardInvStackFinderAction.executeAction(webRequestContext, "two", inVariformList, inProgramData, "SEND");
   }


   //Goto the Next Stack
   @Nullable
   private MessageCollector gotoNextStack(final String inCurrStack, final List inVariformList,
                                          final Map<String, FieldChanges> inProgramData,
                                          final Boolean inIsReversed) {
      final MessageCollector msgCollector = new BizResponse();
      WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
      final UserContext userContext = webRequestContext.getUserContext();
      final PersistenceTemplate pt = new PersistenceTemplate(userContext);
      pt.invoke(new CarinaPersistenceCallback() {
         protected void doInTransaction() {
            AbstractBin bin = null;
            final IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
            try {
               bin = yardUtils.getPersistentYardBin(userContext, inCurrStack, EquipBasicLengthEnum.BASIC20);
            } catch (BizViolation bz) {
               msgCollector.registerExceptions(bz);
               return;
            }
            AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);
            AbstractSection parentSection = (AbstractSection) HibernateApi.getInstance().downcast(
                  stack.getAbnParentBin(), AbstractSection.class);
            String parentSectionName = parentSection.getRowName(BinNameTypeEnum.STANDARD);
            AbstractBlock block = BinModelHelper.getBlockFromModelBin(stack);

             // Get the stacks of the current section
             //   Next stack should be within same section
             List<AbstractBin> stacks = parentSection.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));

             // Order the stacks by the column index to make it easier to go to the next screen
             // or previous screen
             Collections.sort(stacks, new BinModelHelper.ColIndexComparator());

             long currStackIndexActual = 0;
             long lastStackIndexActual;
             if (stacks.size() != parentSection.getMaxColumn()) {
                for (int i = 0; i < stacks.size(); i++) {
                   AbstractStack currStack = (AbstractStack) stacks.get(i);
                   if (stack.equals(currStack)) {
                      currStackIndexActual = i;
                      break;
                   }
                }
                lastStackIndexActual = stacks.size() - 1;
             } else {
                currStackIndexActual = stack.getAstColIndex() - 1;
                lastStackIndexActual = parentSection.getMaxColumn() - 1;
             }

            // Get the index of the next stack relative to the current stack,
            // wrapping around to 0 after the last stack
            long nextStackIndex = (currStackIndexActual + 1 < stacks.size()) ? currStackIndexActual + 1 : 0;

            // Get Tier/Position
            int currPos = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");

            // Try stacks until a valid bin at the same tier is found
            boolean foundValidPosition = false;
            while (!foundValidPosition) {
               AbstractStack nextStack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get((int) nextStackIndex), AbstractStack.class);
               String colName = nextStack.getColumnName(BinNameTypeEnum.STANDARD);
               
               StringBuilder nextBinName = new StringBuilder(yardUtils.getFormattedInternalYardPosition(block, parentSectionName, colName));
               String tierName = nextStack.getTierName(currPos + 1);
               nextBinName = nextBinName.append(".").append(tierName);
               AbstractBin tryBin = null;
               try {
                  tryBin = yardUtils.getPersistentYardBin(userContext, nextBinName.toString(), EquipBasicLengthEnum.BASIC20);
                  if (tryBin != null) {
                     foundValidPosition = true;
                  }
                  else
                  {
                     foundValidPosition = false;
                  }
               } catch (BizViolation bz) {
                  foundValidPosition = false;
                  // Lets go to next stack
                  nextStackIndex = (nextStackIndex + 1 < stacks.size()) ? nextStackIndex + 1 : 0;
                  LOGGER.warn(bz);
               }
               N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                  InventoryMobileGuiMetafield.YINV_POS, nextBinName.toString());
               N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                  InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED, inIsReversed);
            }
         }

      });
      if(msgCollector.hasError())
      {
         return msgCollector;
      }
      YardInvStackFinderAction yardInvStackFinderAction = (YardInvStackFinderAction) webRequestContext.getBean("yardInvStackFinderAction");
      return yardInvStackFinderAction.executeAction(webRequestContext, "two", inVariformList, inProgramData, "SEND");
   }


   //Goto the Next Row Stack.
   @Nullable
   private MessageCollector gotoNextRowStack(final String inCurrStack, final List inVariformList,
                                          final Map<String, FieldChanges> inProgramData,
                                          final Boolean inIsReversed) {
      final MessageCollector msgCollector = new BizResponse();
      WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();
      final UserContext userContext = webRequestContext.getUserContext();
      final PersistenceTemplate pt = new PersistenceTemplate(userContext);
      pt.invoke(new CarinaPersistenceCallback() {
         protected void doInTransaction() {
            AbstractBin bin = null;
            final IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
            try {
               bin = yardUtils.getPersistentYardBin(userContext, inCurrStack, EquipBasicLengthEnum.BASIC20);
            } catch (BizViolation bz) {
               msgCollector.registerExceptions(bz);
               return;
            }
            AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(bin, AbstractStack.class);
            AbstractSection parentSection = (AbstractSection) HibernateApi.getInstance().downcast(
                  stack.getAbnParentBin(), AbstractSection.class);
            AbstractBlock block = BinModelHelper.getBlockFromModelBin(stack);

            // Get all the sections on the current block
            List<AbstractBin> sections = block.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));

            // Order the sections based on the section index
            Collections.sort(sections, new BinModelHelper.RowIndexComparator());


            // Get the stacks of the current section
            List<AbstractBin> stacks = parentSection.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));


            // Order the stacks by the column index to make it easier to go to the next screen
            // or previous screen
            Collections.sort(stacks, new BinModelHelper.ColIndexComparator());


            // Get column index based on actual index, not the index that denotes in the adjusted column index
            long currStackIndexActual = 0;

            if (stacks.size() != parentSection.getMaxColumn()) {
               AbstractStack currStack = null;
               for (int i = 0; i < stacks.size(); i++) {
                  currStack = (AbstractStack) stacks.get(i);
                  if (stack.equals(currStack)) {
                     currStackIndexActual = i;
                     break;
                  }
               }
            } else {
               currStackIndexActual = stack.getAstColIndex() - 1;
            }


            // Get the index of the section relative to the current section
            // That is, the actual index should be 0 if the stacks go back to the first section of the block
            // from the last section of a block
            long sectionIndex = parentSection.getAsnRowIndex();
            int sectionIndexActual = InventoryMobileUtil.findSectionIndexGivenSectionRowIndex(sections, sectionIndex);

            // The last section wraps to the first section of the block.
            int nextSectionIndexActual = sectionIndexActual + 1 < sections.size() ? sectionIndexActual + 1 : 0;

            // Try sections until a valid bin at the same stack is found
            String nextBinName = "";
            boolean foundValidPosition = false;
            while (!foundValidPosition) {
               AbstractSection nextSection = (AbstractSection) HibernateApi.getInstance().downcast(
                  sections.get(nextSectionIndexActual), AbstractSection.class);

               String nextSectionName = nextSection.getRowName(BinNameTypeEnum.STANDARD);

               stack = (AbstractStack) HibernateApi.getInstance().downcast(stacks.get((int) currStackIndexActual), AbstractStack.class);
               String colName = stack.getColumnName(BinNameTypeEnum.STANDARD);

               nextBinName = yardUtils.getFormattedInternalYardPosition(block, nextSectionName, colName);

               AbstractBin tryBin = null;
               try {
                  tryBin = yardUtils.getPersistentYardBin(userContext, nextBinName, EquipBasicLengthEnum.BASIC20);
                  if (tryBin != null) {
                     foundValidPosition = true;
                  }
                  else
                  {
                     foundValidPosition = false;
                  }
               } catch (BizViolation bz) {
                  foundValidPosition = false;
                  // Try the next section
                  nextSectionIndexActual = nextSectionIndexActual + 1 < sections.size() ? nextSectionIndexActual + 1 : 0;
                  LOGGER.warn(bz);
               }
            }
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                  InventoryMobileGuiMetafield.YINV_POS, nextBinName);
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPosition",
                  InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED, inIsReversed);
         }

      });
      if(msgCollector.hasError())
      {
         return msgCollector;
      }
      YardInvStackFinderAction yardInvStackFinderAction = (YardInvStackFinderAction) webRequestContext.getBean("yardInvStackFinderAction");
      return yardInvStackFinderAction.executeAction(webRequestContext, "two", inVariformList, inProgramData, "SEND");
   }

   /**
    * Failed candidate lookups during the stack and section searches are logged here as warnings.
    */
   private static final Logger LOGGER = Logger.getLogger(YardInvPaginationAction.class);
}

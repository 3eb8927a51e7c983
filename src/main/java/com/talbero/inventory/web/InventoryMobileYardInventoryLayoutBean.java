/*
 * Builds the mobile yard-inventory form panels, choosing a field arrangement by the variform id of
 * the grid being rendered. Each recognised form gets its own branch, which queues groups of
 * metafield ids, in screen order, into one multi-column layout strategy. The branch then calls
 * layout once with the caller's value map and grid to produce the panel. The grounded stack form
 * reads its start, end and reversed values from the user session, so those must be stored before
 * that form is drawn. Any form this code does not recognise is passed to another layout bean
 * looked up by name from the request context.
 */
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Stateless layout bean with no fields. Every call builds its own strategy object, so calls share
 * nothing except the session values read by the grounded stack branch.
 */
public class InventoryMobileYardInventoryLayoutBean implements IMobileLayoutBean {

  /**
   * Compares the grid's variform id against each known form name in turn, using exact,
   * case-sensitive equals, and returns the panel from the first match. The id must be non-null,
   * because equals is called on it directly. The field map is passed through to layout unchanged.
   * Only the unit detail branch reads it, to decide which fields to show. A name that matches no
   * branch falls through to the delegate bean in the final else.
   */
  @Override
  @Nullable
  public MobilePanel getFormLayoutStrategy(Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, UIFieldGrid inUIFieldGrid) {

    // A new strategy on each call, so groups added for one form never leak into another. Every
    // branch must add all of its groups before its single layout call, because groups render in
    // the order they were added.
    MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();    
    
    // Operation selection screen: the query, wheeled and grounded buttons form the first group, so
    // they always render above the optional navigation group.
    if (inUIFieldGrid.getVariformId().equals("YINVOpSelection")) {
      MetafieldId[] fields0 = {InventoryMobileGuiMetafield.YINV_QUERY_BUTTON, InventoryMobileGuiMetafield.YINV_WHEELED_BUTTON, InventoryMobileGuiMetafield.YINV_GROUNDED_BUTTON};
      multiColumn.addLayoutStrategy(1, fields0);
      
      // The navigation keys and the previous and next labels are added only when the browser user
      // agent contains this marker string. Any other device sees just the three buttons. The same
      // check is repeated in the two stack-view branches for their navigation buttons.
      if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
        MetafieldId[] fields2 = {InventoryMobileGuiMetafield.YINV_NAVIGATION_KEYS, InventoryMobileGuiMetafield.YINV_PREV_NAV_LABEL, InventoryMobileGuiMetafield.YINV_NEXT_NAV_LABEL}; 
        multiColumn.addLayoutStrategy(1, fields2);
      }
      
      // Every branch ends in its own return, so no later branch is ever evaluated once a variform
      // id has matched.
      return multiColumn.layout(inMetafieldMap, inUIFieldGrid);      
    } else if(inUIFieldGrid.getVariformId().equals("YINVGroundedPosition")) {
      // Grounded position prompt: position, dash, reversed flag and men-working field share one
      // group. The home button is added afterwards as its own group, so it renders below them.
      MetafieldId[] fields0 = {InventoryMobileGuiMetafield.YINV_POS, InventoryMobileGuiMetafield.YINV_DASH1, InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED, InventoryMobileGuiMetafield.YINV_MEN_WORKING};
      multiColumn.addLayoutStrategy(1, fields0);
      
      MetafieldId[] fields1 = {InventoryMobileGuiMetafield.YINV_HOME_BUTTON}; 
      multiColumn.addLayoutStrategy(1, fields1);
      
      return multiColumn.layout(inMetafieldMap, inUIFieldGrid);      
    } else if(inUIFieldGrid.getVariformId().equals("YINVWheeledPosition")) {
      // Wheeled position prompt: same first group as the grounded prompt, but without the
      // men-working field. The home button again follows as a separate group.
      MetafieldId[] fields0 = {InventoryMobileGuiMetafield.YINV_POS, InventoryMobileGuiMetafield.YINV_DASH1, InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED};
      multiColumn.addLayoutStrategy(1, fields0);
      
      MetafieldId[] fields1 = {InventoryMobileGuiMetafield.YINV_HOME_BUTTON};
      multiColumn.addLayoutStrategy(1, fields1);
      
      return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
    }
    else if(inUIFieldGrid.getVariformId().equals("YINVGroundedPos")) {
      // Grounded stack view header: the stack name and the men-working label each take a one-field
      // group. The set and remove men-working buttons then share one group, passed the integer 2
      // to match its two fields. All three groups render above the tier rows.
      MetafieldId[] fields12 = {InventoryMobileGuiMetafield.YINV_STACK_NAME}; 
      multiColumn.addLayoutStrategy(1, fields12);
      
      MetafieldId[] fields13 = {InventoryMobileGuiMetafield.YINV_MEN_WORKING_LABEL};
      multiColumn.addLayoutStrategy(1, fields13);
      
      MetafieldId[] fields14 = {InventoryMobileGuiMetafield.YINV_SET_MEN_WORKING_STATUS_BUTTON, InventoryMobileGuiMetafield.YINV_REMOVE_MEN_WORKING_STATUS_BUTTON};
      multiColumn.addLayoutStrategy(2, fields14);
      
      // Holds the twelve tier rows, indexed 0 to 11, where index n carries the fields numbered
      // n+1. Because each add uses the next sequential index, the explicit indexes behave like
      // plain appends. The list only supplies rows to the loops below and is never handed to the
      // strategy itself.
      List<MetafieldId[]> fields = new ArrayList<MetafieldId[]>(); 
      
      // Each tier row has five fields: tier number, container number, query button, config label
      // and bundle button. That is why the loops below add each row with the integer 5.
      MetafieldId[] fields0 = {InventoryMobileGuiMetafield.YINV_TIER_NBR1, InventoryMobileGuiMetafield.YINV_CTR_NBR1,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL1, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1};
      fields.add(0, fields0);
      MetafieldId[] fields1 = {InventoryMobileGuiMetafield.YINV_TIER_NBR2, InventoryMobileGuiMetafield.YINV_CTR_NBR2,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON2, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL2, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON2};
      fields.add(1, fields1);
      MetafieldId[] fields2 = {InventoryMobileGuiMetafield.YINV_TIER_NBR3, InventoryMobileGuiMetafield.YINV_CTR_NBR3,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON3, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL3, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON3};
      fields.add(2, fields2);
      MetafieldId[] fields3 = {InventoryMobileGuiMetafield.YINV_TIER_NBR4, InventoryMobileGuiMetafield.YINV_CTR_NBR4,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON4, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL4, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON4};
      fields.add(3, fields3);
      MetafieldId[] fields4 = {InventoryMobileGuiMetafield.YINV_TIER_NBR5, InventoryMobileGuiMetafield.YINV_CTR_NBR5,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON5, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL5, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON5};
      fields.add(4, fields4);
      MetafieldId[] fields5 = {InventoryMobileGuiMetafield.YINV_TIER_NBR6, InventoryMobileGuiMetafield.YINV_CTR_NBR6,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON6, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL6, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON6};
      fields.add(5, fields5);
      MetafieldId[] fields6 = {InventoryMobileGuiMetafield.YINV_TIER_NBR7, InventoryMobileGuiMetafield.YINV_CTR_NBR7,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON7, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL7, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON7};
      fields.add(6, fields6);
      MetafieldId[] fields7 = {InventoryMobileGuiMetafield.YINV_TIER_NBR8, InventoryMobileGuiMetafield.YINV_CTR_NBR8,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON8, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL8, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON8};
      fields.add(7, fields7);
      MetafieldId[] fields8 = {InventoryMobileGuiMetafield.YINV_TIER_NBR9, InventoryMobileGuiMetafield.YINV_CTR_NBR9,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON9, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL9, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON9};
      fields.add(8, fields8);
      MetafieldId[] fields9 = {InventoryMobileGuiMetafield.YINV_TIER_NBR10, InventoryMobileGuiMetafield.YINV_CTR_NBR10,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON10, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL10, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON10};
      fields.add(9, fields9);
      MetafieldId[] fields10 = {InventoryMobileGuiMetafield.YINV_TIER_NBR11, InventoryMobileGuiMetafield.YINV_CTR_NBR11,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON11, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL11, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON11};
      fields.add(10, fields10);
      MetafieldId[] fields11 = {InventoryMobileGuiMetafield.YINV_TIER_NBR12, InventoryMobileGuiMetafield.YINV_CTR_NBR12,  InventoryMobileGuiMetafield.YINV_QUERY_BUTTON12, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL12, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON12};
      fields.add(11, fields11);
      
      // Only the tier rows of the current stack range are laid out, start before end
      int endPos = (Integer)N4MobileUtil.getLocalMapInUserSession("STACK_END_POS");
      // Both stack bounds are cast from session objects to Integer and unboxed to int. Each must
      // already be stored as an Integer, and used as a list index it must lie in 0 to 11, because
      // fields.get below reads the twelve-row list directly.
      int startPos = (Integer)N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");
      // Normalises the bounds so that startPos is never greater than endPos, letting both loops
      // step across the same inclusive range. Example: start 7, end 2 becomes start 2, end 7,
      // covering rows 2 through 7, which are tiers 3 to 8.
      if(startPos > endPos) {
    	  int temp = startPos;
    	  startPos = endPos;
    	  endPos = temp;
      }

      // The reversed flag may be absent from the session. A null is treated the same as false, so
      // only an explicit true selects the ascending order.
      java.lang.Boolean isReversed = (java.lang.Boolean)N4MobileUtil.getLocalMapInUserSession("IS_REVERSED");
      if (isReversed != null && isReversed) {
    	  // Reversed order adds rows from the lowest index up, so the lowest tier renders at the
    	  // top. Example: bounds 0 and 3 add fields0, fields1, fields2 and fields3, showing tier 1
    	  // first and tier 4 last.
    	  for (int i = startPos; i <= endPos; i++) {
    		  multiColumn.addLayoutStrategy(5, fields.get(i));
    	  }
      } else {
    	  // Default order walks from endPos down to startPos, so the highest tier renders at the
    	  // top of the screen. Example: bounds 0 and 3 add fields3, fields2, fields1 and fields0,
    	  // showing tier 4 above tier 1. Rows outside the range are not added, so they do not
    	  // appear on screen.
    	  for (int i = endPos; i >= startPos; i--) {
    		  multiColumn.addLayoutStrategy(5, fields.get(i));
    	  }
      }

      
      // The four navigation buttons (previous, next, previous row, next row) are added after the
      // tier rows, so they render at the bottom. They appear only for the marker user agent, with
      // the integer 4 matching their four fields.
      if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
        MetafieldId[] fields15 = {InventoryMobileGuiMetafield.YINV_PREV_BUTTON, InventoryMobileGuiMetafield.YINV_NEXT_BUTTON, InventoryMobileGuiMetafield.YINV_PREV_ROW_BUTTON, InventoryMobileGuiMetafield.YINV_NEXT_ROW_BUTTON};
        multiColumn.addLayoutStrategy(4, fields15);
      }
      
      return multiColumn.layout(inMetafieldMap, inUIFieldGrid);      
    }
    else if(inUIFieldGrid.getVariformId().equals("YINVWheeledPos")) {
      // Wheeled stack view: the stack name and wheeled header come first as one-field groups.
      // Twelve fixed positions follow, and none of them depends on session bounds, so this form
      // always lists all twelve.
      MetafieldId[] fields0 = {InventoryMobileGuiMetafield.YINV_STACK_NAME};
      multiColumn.addLayoutStrategy(1, fields0);
      
      MetafieldId[] fields0b = {InventoryMobileGuiMetafield.YINV_WHEELED_HEADER};
      multiColumn.addLayoutStrategy(1, fields0b);
      
      // Each position adds three groups in order. First a six-field row of column number,
      // container, slot on carriage, query button, config label and bundle button. Then a
      // five-field B row with the same fields except the column number. Last, a one-field chassis
      // group. Twelve positions times three groups gives 36 groups below the two header groups.
      MetafieldId[] fields1 = {InventoryMobileGuiMetafield.YINV_COL_NBR1,InventoryMobileGuiMetafield.YINV_CTR_NBR1, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE1, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL1, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1};
      multiColumn.addLayoutStrategy(6, fields1);
      
      // The B row passes 5 rather than 6 because it lacks the column number field. It renders
      // directly beneath the position's first row.
      MetafieldId[] fields1b = {InventoryMobileGuiMetafield.YINV_CTR_NBR1B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE1B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON1B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL1B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON1B};
      multiColumn.addLayoutStrategy(5, fields1b);
      
      // The chassis field closes position 1. Positions 2 to 12 repeat the same three-group pattern
      // with their own numbered metafields, so changing one position's layout means changing all
      // twelve to keep the screen uniform.
      MetafieldId[] fields2 = {InventoryMobileGuiMetafield.YINV_CHS1};
      multiColumn.addLayoutStrategy(1, fields2);
      
      MetafieldId[] fields3 = {InventoryMobileGuiMetafield.YINV_COL_NBR2,InventoryMobileGuiMetafield.YINV_CTR_NBR2, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE2, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON2, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL2, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON2};
      multiColumn.addLayoutStrategy(6, fields3);
      
      MetafieldId[] fields3b = {InventoryMobileGuiMetafield.YINV_CTR_NBR2B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE2B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON2B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL2B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON2B};
      multiColumn.addLayoutStrategy(5, fields3b);

      MetafieldId[] fields4 = {InventoryMobileGuiMetafield.YINV_CHS2};
      multiColumn.addLayoutStrategy(1, fields4);

      MetafieldId[] fields5 = {InventoryMobileGuiMetafield.YINV_COL_NBR3,InventoryMobileGuiMetafield.YINV_CTR_NBR3, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE3, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON3, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL3, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON3};
      multiColumn.addLayoutStrategy(6, fields5);

      MetafieldId[] fields5b = {InventoryMobileGuiMetafield.YINV_CTR_NBR3B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE3B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON3B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL3B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON3B};
      multiColumn.addLayoutStrategy(5, fields5b);

      MetafieldId[] fields6 = {InventoryMobileGuiMetafield.YINV_CHS3};
      multiColumn.addLayoutStrategy(1, fields6);

      MetafieldId[] fields7 = {InventoryMobileGuiMetafield.YINV_COL_NBR4,InventoryMobileGuiMetafield.YINV_CTR_NBR4, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE4, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON4, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL4, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON4};
      multiColumn.addLayoutStrategy(6, fields7);

      MetafieldId[] fields7b = {InventoryMobileGuiMetafield.YINV_CTR_NBR4B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE4B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON4B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL4B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON4B};
      multiColumn.addLayoutStrategy(5, fields7b);

      MetafieldId[] fields8 = {InventoryMobileGuiMetafield.YINV_CHS4};
      multiColumn.addLayoutStrategy(1, fields8);

      MetafieldId[] fields9 = {InventoryMobileGuiMetafield.YINV_COL_NBR5,InventoryMobileGuiMetafield.YINV_CTR_NBR5, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE5, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON5, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL5, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON5};
      multiColumn.addLayoutStrategy(6, fields9);

      MetafieldId[] fields9b = {InventoryMobileGuiMetafield.YINV_CTR_NBR5B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE5B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON5B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL5B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON5B};
      multiColumn.addLayoutStrategy(5, fields9b);

      MetafieldId[] fields10 = {InventoryMobileGuiMetafield.YINV_CHS5};
      multiColumn.addLayoutStrategy(1, fields10);
      
      MetafieldId[] fields11 = {InventoryMobileGuiMetafield.YINV_COL_NBR6,InventoryMobileGuiMetafield.YINV_CTR_NBR6, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE6, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON6, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL6, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON6};
      multiColumn.addLayoutStrategy(6, fields11);

      MetafieldId[] fields11b = {InventoryMobileGuiMetafield.YINV_CTR_NBR6B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE6B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON6B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL6B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON6B};
      multiColumn.addLayoutStrategy(5, fields11b);

      MetafieldId[] fields12 = {InventoryMobileGuiMetafield.YINV_CHS6};
      multiColumn.addLayoutStrategy(1, fields12);
      
      MetafieldId[] fields13 = {InventoryMobileGuiMetafield.YINV_COL_NBR7,InventoryMobileGuiMetafield.YINV_CTR_NBR7, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE7, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON7, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL7, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON7};
      multiColumn.addLayoutStrategy(6, fields13);

      MetafieldId[] fields13b = {InventoryMobileGuiMetafield.YINV_CTR_NBR7B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE7B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON7B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL7B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON7B};
      multiColumn.addLayoutStrategy(5, fields13b);

      MetafieldId[] fields14 = {InventoryMobileGuiMetafield.YINV_CHS7};
      multiColumn.addLayoutStrategy(1, fields14);
      
      MetafieldId[] fields15 = {InventoryMobileGuiMetafield.YINV_COL_NBR8,InventoryMobileGuiMetafield.YINV_CTR_NBR8, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE8, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON8, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL8, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON8};
      multiColumn.addLayoutStrategy(6, fields15);

      MetafieldId[] fields15b = {InventoryMobileGuiMetafield.YINV_CTR_NBR8B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE8B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON8B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL8B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON8B};
      multiColumn.addLayoutStrategy(5, fields15b);

      MetafieldId[] fields16 = {InventoryMobileGuiMetafield.YINV_CHS8};
      multiColumn.addLayoutStrategy(1, fields16);
      
      MetafieldId[] fields17 = {InventoryMobileGuiMetafield.YINV_COL_NBR9,InventoryMobileGuiMetafield.YINV_CTR_NBR9, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE9, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON9, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL9, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON9};
      multiColumn.addLayoutStrategy(6, fields17);

      MetafieldId[] fields17b = {InventoryMobileGuiMetafield.YINV_CTR_NBR9B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE9B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON9B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL9B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON9B};
      multiColumn.addLayoutStrategy(5, fields17b);

      MetafieldId[] fields18 = {InventoryMobileGuiMetafield.YINV_CHS9};
      multiColumn.addLayoutStrategy(1, fields18);
      
      MetafieldId[] fields19 = {InventoryMobileGuiMetafield.YINV_COL_NBR10,InventoryMobileGuiMetafield.YINV_CTR_NBR10, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE10, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON10, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL10, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON10};
      multiColumn.addLayoutStrategy(6, fields19);

      MetafieldId[] fields19b = {InventoryMobileGuiMetafield.YINV_CTR_NBR10B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE10B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON10B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL10B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON10B};
      multiColumn.addLayoutStrategy(5, fields19b);

      MetafieldId[] fields20 = {InventoryMobileGuiMetafield.YINV_CHS10};
      multiColumn.addLayoutStrategy(1, fields20);
      
      MetafieldId[] fields21 = {InventoryMobileGuiMetafield.YINV_COL_NBR11,InventoryMobileGuiMetafield.YINV_CTR_NBR11, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE11, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON11, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL11, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON11};
      multiColumn.addLayoutStrategy(6, fields21);

      MetafieldId[] fields21b = {InventoryMobileGuiMetafield.YINV_CTR_NBR11B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE11B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON11B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL11B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON11B};
      multiColumn.addLayoutStrategy(5, fields21b);

      MetafieldId[] fields22 = {InventoryMobileGuiMetafield.YINV_CHS11};
      multiColumn.addLayoutStrategy(1, fields22);
      
      MetafieldId[] fields23 = {InventoryMobileGuiMetafield.YINV_COL_NBR12,InventoryMobileGuiMetafield.YINV_CTR_NBR12, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE12, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON12, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL12, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON12};
      multiColumn.addLayoutStrategy(6, fields23);

      MetafieldId[] fields23b = {InventoryMobileGuiMetafield.YINV_CTR_NBR12B, InventoryMobileGuiMetafield.YINV_SLOT_ON_CARRIAGE12B, InventoryMobileGuiMetafield.YINV_QUERY_BUTTON12B, InventoryMobileGuiMetafield.YINV_CONFIG_LABEL12B, InventoryMobileGuiMetafield.YINV_BUNDLE_BUTTON12B};
      multiColumn.addLayoutStrategy(5, fields23b);

      MetafieldId[] fields24 = {InventoryMobileGuiMetafield.YINV_CHS12};
      multiColumn.addLayoutStrategy(1, fields24);
      
      // Same navigation group and user-agent check as the grounded stack view. It is appended
      // after the twelfth chassis field, so it renders at the bottom of the screen.
      if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
        MetafieldId[] fields25 = {InventoryMobileGuiMetafield.YINV_PREV_BUTTON, InventoryMobileGuiMetafield.YINV_NEXT_BUTTON, InventoryMobileGuiMetafield.YINV_PREV_ROW_BUTTON, InventoryMobileGuiMetafield.YINV_NEXT_ROW_BUTTON};
        multiColumn.addLayoutStrategy(4, fields25);
      }
      
      return multiColumn.layout(inMetafieldMap, inUIFieldGrid);     
    } else if(inUIFieldGrid.getVariformId().equals("YINVContainerPrompt")) {
        // Container prompt: a single container field, with the home button in its own group below
        // it.
        MetafieldId[] fields1 = {InventoryMobileGuiMetafield.YINV_CONTAINER};  
        multiColumn.addLayoutStrategy(1, fields1);

        MetafieldId[] fields2 = {InventoryMobileGuiMetafield.YINV_HOME_BUTTON};
        multiColumn.addLayoutStrategy(1, fields2);

        return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
    } else if(inUIFieldGrid.getVariformId().equals("YINVUnit")) {

        // Unit detail screen: each field is added only when the caller's map contains its key, so
        // fields the caller did not supply leave no empty row. The order of the checks below fixes
        // the on-screen order of whichever fields are present. With an empty map, no groups are
        // added before layout is called.
        MetafieldId[] fieldsId = { InventoryMobileGuiMetafield.YINV_UNIT_I_D};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_I_D)) {
          multiColumn.addLayoutStrategy(1, fieldsId);
        }

      // Location and position share one group passed the integer 2, and are added only when both
      // keys are present. If either key is missing, both fields are left out, even the one that is
      // present.
      MetafieldId[] fieldsLoc = {InventoryMobileGuiMetafield.YINV_UNIT_L_O_C, InventoryMobileGuiMetafield.YINV_UNIT_POS};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_L_O_C)
                && inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_POS)) {
          multiColumn.addLayoutStrategy(2, fieldsLoc);
        }

        // From here to the end of the branch, each present field takes its own one-field group.
        // They are stacked in the written order, starting with position orientation.
        MetafieldId[] yinvLocOrient = {InventoryMobileGuiMetafield.YINV_UNIT_POS_ORIENT};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_POS_ORIENT)) {
          multiColumn.addLayoutStrategy(1, yinvLocOrient);
        }
        
        MetafieldId[] yinvUnitNotes = {InventoryMobileGuiMetafield.YINV_UNIT_NOTES};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_NOTES)) {
          multiColumn.addLayoutStrategy(1, yinvUnitNotes);
        }
        
        MetafieldId[] yinvUnitCHS = {InventoryMobileGuiMetafield.YINV_UNIT_C_H_S};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_C_H_S)) {
          multiColumn.addLayoutStrategy(1, yinvUnitCHS);
        }
        
        MetafieldId[] yinvUnitGenset = {InventoryMobileGuiMetafield.YINV_UNIT_GENSET};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_GENSET)) {
          multiColumn.addLayoutStrategy(1, yinvUnitGenset);
        }
        
        MetafieldId[] yinvUnitGensetType = {InventoryMobileGuiMetafield.YINV_UNIT_GENSET_TYPE};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_GENSET_TYPE)) {
          multiColumn.addLayoutStrategy(1, yinvUnitGensetType);
        }
        
        MetafieldId[] yinvUnitPlan = {InventoryMobileGuiMetafield.YINV_UNIT_PLAN};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_PLAN)) {
          multiColumn.addLayoutStrategy(1, yinvUnitPlan);
        }
        
        MetafieldId[] yinvUnitDep = {InventoryMobileGuiMetafield.YINV_UNIT_DEP};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_DEP)) {
          multiColumn.addLayoutStrategy(1, yinvUnitDep);
        }
        
        MetafieldId[] yinvUnitClass = {InventoryMobileGuiMetafield.YINV_UNIT_CLASS};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_CLASS)) {
          multiColumn.addLayoutStrategy(1, yinvUnitClass);
        }
        
        MetafieldId[] yinvLineOperator = {InventoryMobileGuiMetafield.YINV_LINE_OPERATOR};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_LINE_OPERATOR)) {
          multiColumn.addLayoutStrategy(1, yinvLineOperator);
        }
        
        MetafieldId[] yinvUnitISO = {InventoryMobileGuiMetafield.YINV_UNIT_I_S_O};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_I_S_O)) {
          multiColumn.addLayoutStrategy(1, yinvUnitISO);
        }
        
        MetafieldId[] yinvUnitArchTypeISO = {InventoryMobileGuiMetafield.YINV_UNIT_ARCH_TYPE_I_S_O};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_ARCH_TYPE_I_S_O)) {
          multiColumn.addLayoutStrategy(1, yinvUnitArchTypeISO);
        }
        
        MetafieldId[] yinvPortOfDischarge = {InventoryMobileGuiMetafield.YINV_PORT_OF_DISCHARGE};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_PORT_OF_DISCHARGE)) {
          multiColumn.addLayoutStrategy(1, yinvPortOfDischarge);
        }
        
        MetafieldId[] yinvUnitStatus = {InventoryMobileGuiMetafield.YINV_UNIT_STATUS};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_STATUS)) {
          multiColumn.addLayoutStrategy(1, yinvUnitStatus);
        } 
        
        MetafieldId[] yinvUnitRtgGroupId = {InventoryMobileGuiMetafield.YINV_UNIT_RTG_GROUP_ID};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_RTG_GROUP_ID)) {
          multiColumn.addLayoutStrategy(1, yinvUnitRtgGroupId);
        }
        
        MetafieldId[] yinvUnitAge = {InventoryMobileGuiMetafield.YINV_UNIT_AGE};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_AGE)) {
          multiColumn.addLayoutStrategy(1, yinvUnitAge);
        }
        
        MetafieldId[] yinvUnitHaz = {InventoryMobileGuiMetafield.YINV_UNIT_HAZ};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_HAZ)) {
          multiColumn.addLayoutStrategy(1, yinvUnitHaz);
        }
        
        MetafieldId[] yinvUnitPlac = {InventoryMobileGuiMetafield.YINV_UNIT_PLAC};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_PLAC)) {
          multiColumn.addLayoutStrategy(1, yinvUnitPlac);
        }
        
        MetafieldId[] yinvUnitObsPlac = {InventoryMobileGuiMetafield.YINV_UNIT_OBS_PLAC};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_OBS_PLAC)) {
          multiColumn.addLayoutStrategy(1, yinvUnitObsPlac);
        }
        
        MetafieldId[] yinvUnitTmp = {InventoryMobileGuiMetafield.YINV_UNIT_TMP};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_TMP)) {
          multiColumn.addLayoutStrategy(1, yinvUnitTmp);
        }
        
        MetafieldId[] yinvUnitHolds = {InventoryMobileGuiMetafield.YINV_UNIT_HOLDS};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_HOLDS)) {
          multiColumn.addLayoutStrategy(1, yinvUnitHolds);
        }
        
        MetafieldId[] yinvUnitGrade = {InventoryMobileGuiMetafield.YINV_UNIT_GRADE};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_GRADE)) {
          multiColumn.addLayoutStrategy(1, yinvUnitGrade);
        }
        
        MetafieldId[] yinvGrossWeight = {InventoryMobileGuiMetafield.YINV_GROSS_WEIGHT};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_GROSS_WEIGHT)) {
          multiColumn.addLayoutStrategy(1, yinvGrossWeight);
        }
        
        MetafieldId[] yinvUnitStpRoad = {InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_RAIL};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_RAIL)) {
          multiColumn.addLayoutStrategy(1, yinvUnitStpRoad);
        }
        
        MetafieldId[] yinvUnitStpRail = {InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_ROAD};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_ROAD)) {
          multiColumn.addLayoutStrategy(1, yinvUnitStpRail);
        }
        
        MetafieldId[] yinvUnitStpVessel = {InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_VESSEL};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_VESSEL)) {
          multiColumn.addLayoutStrategy(1, yinvUnitStpVessel);
        }
        
        // The flex string fields use metafield ids from InventoryGuiMetafield rather than the
        // mobile class. The same containsKey check applies, listing strings 01 to 10 in numeric
        // order.
        MetafieldId[] yinvUnitFlxStr01 = {InventoryGuiMetafield.UFV_FLEX_STRING01};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING01)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr01);
        }
        
        MetafieldId[] yinvUnitFlxStr02 = {InventoryGuiMetafield.UFV_FLEX_STRING02};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING02)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr02);
        }
        
        MetafieldId[] yinvUnitFlxStr03 = {InventoryGuiMetafield.UFV_FLEX_STRING03};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING03)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr03);
        }
        
        MetafieldId[] yinvUnitFlxStr04 = {InventoryGuiMetafield.UFV_FLEX_STRING04};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING04)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr04);
        }
        
        MetafieldId[] yinvUnitFlxStr05 = {InventoryGuiMetafield.UFV_FLEX_STRING05};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING05)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr05);
        }
        MetafieldId[] yinvUnitFlxStr06 = {InventoryGuiMetafield.UFV_FLEX_STRING06};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING06)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr06);
        }
        
        MetafieldId[] yinvUnitFlxStr07 = {InventoryGuiMetafield.UFV_FLEX_STRING07};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING07)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr07);
        }
        
        MetafieldId[] yinvUnitFlxStr08 = {InventoryGuiMetafield.UFV_FLEX_STRING08};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING08)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr08);
        }
        
        MetafieldId[] yinvUnitFlxStr09 = {InventoryGuiMetafield.UFV_FLEX_STRING09};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING09)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr09);
        }
        
        MetafieldId[] yinvUnitFlxStr10 = {InventoryGuiMetafield.UFV_FLEX_STRING10};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_STRING10)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxStr10);
        }
        
        // Flex dates 01 to 08 follow the flex strings, each shown only when present in the map.
        MetafieldId[] yinvUnitFlxDate01 = {InventoryGuiMetafield.UFV_FLEX_DATE01};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE01)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate01);
        }
        
        MetafieldId[] yinvUnitFlxDate02 = {InventoryGuiMetafield.UFV_FLEX_DATE02};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE02)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate02);
        }
        
        MetafieldId[] yinvUnitFlxDate03 = {InventoryGuiMetafield.UFV_FLEX_DATE03};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE03)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate03);
        }
        
        MetafieldId[] yinvUnitFlxDate04 = {InventoryGuiMetafield.UFV_FLEX_DATE04};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE04)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate04);
        }
        
        MetafieldId[] yinvUnitFlxDate05 = {InventoryGuiMetafield.UFV_FLEX_DATE05};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE05)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate05);
        }
        
        MetafieldId[] yinvUnitFlxDate06 = {InventoryGuiMetafield.UFV_FLEX_DATE06};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE06)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate06);
        }
        
        MetafieldId[] yinvUnitFlxDate07 = {InventoryGuiMetafield.UFV_FLEX_DATE07};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE07)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate07);
        }
        
        MetafieldId[] yinvUnitFlxDate08 = {InventoryGuiMetafield.UFV_FLEX_DATE08};
        if (inMetafieldMap.containsKey(InventoryGuiMetafield.UFV_FLEX_DATE08)) {
          multiColumn.addLayoutStrategy(1, yinvUnitFlxDate08);
        }
        
        // The inspection button is checked last, so when present it always renders below every
        // other unit field.
        MetafieldId[] yinvUnitInspectionButton = {InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON};
        if (inMetafieldMap.containsKey(InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON)) {
          multiColumn.addLayoutStrategy(1, yinvUnitInspectionButton);
        }

        return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
    } else if(inUIFieldGrid.getVariformId().equals("YINVBundles")) {
        // Bundle screen: the bundle master field sits alone in the first group. All seven bundle
        // id fields follow together in one group passed the integer 1.
        MetafieldId[] fields1 = {InventoryMobileGuiMetafield.YINV_BUNDLE_MASTER};
        multiColumn.addLayoutStrategy(1, fields1);
        
        MetafieldId[] fields4 = {InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1, InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2, 
            InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3, InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4, 
            InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5, InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6, 
            InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7}; 
        multiColumn.addLayoutStrategy(1, fields4);
        
        return multiColumn.layout(inMetafieldMap, inUIFieldGrid);
    }
    else {
      // Other variforms are laid out by the gate inspection layout bean
      WebRequestContext context = N4Mobile.getInstance().getRequestContext();
      // Looks up the delegate by bean name on each call and casts it to IMobileLayoutBean, so the
      // registered bean must implement that interface. Its result is returned unchanged, including
      // null. On this path the local strategy receives no groups and is not used.
      IMobileLayoutBean layout = (IMobileLayoutBean)context.getBean("inventoryMobileGateInspectionLayoutBean");  
      return layout.getFormLayoutStrategy(inMetafieldMap, inUIFieldGrid);       
    }
  }
 
  @Nullable
  public List getPageLayoutStrategy(String inPageId, List inVariformNames) {
    return null;
  }
}

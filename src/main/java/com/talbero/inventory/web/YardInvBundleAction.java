/*
 * Handles a row's bundle button on the yard inventory page: it reads that row's container number,
 * checks it, and confirms the unit is in the yard. It then lists the unit's bundle ids on the
 * YINVBundles form and shows that form. The unit's slave values are also stored in the user
 * session under "unitSlaveValues", where YardInspectionBundleDamagesAction later reads them.
 * Errors come back as violations in the returned collector, and success returns an empty one.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This class handles Bundle(select bundled units button ) action in the Yard Inventory Manager.
 *
 */
public class YardInvBundleAction implements IMobileAction, IYardInventoryConstants {

  public static final String BEAN_ID = "yardInvBundleAction";

   @Override
   @Nullable
   public MessageCollector executeAction(WebRequestContext inContext,
                                         String inPageId,
                                         List inVariformList,
                                         Map<String, FieldChanges> inProgramData,
                                         String inSrcButtonId) {
     YardUnitsFinderAction yrdUnitsFinderAction = (YardUnitsFinderAction) inContext.getBean("yardUnitsFinderAction");
     MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");

     // The row number is whatever follows the 16-character prefix "yinvBundleButton", so
     // "yinvBundleButton3" reads field yinvCtrNbr3; this runs before the prefix check, so the
     // button id must have at least 16 characters.
     String num = inSrcButtonId.substring(16);
     MetafieldId ctrMfldId =  MetafieldIdFactory.valueOf("yinvCtrNbr" + num);

     String bdlCtrId = null;
     MessageCollector msgCollector = new BizResponse();
     if (inSrcButtonId.contains("yinvBundleButton")) {
       // If both position forms are displayed, the wheeled one wins.
       if (inSrcButtonId.contains("yinvBundleButton") && inVariformList.contains("YINVWheeledPos")) {
         bdlCtrId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVWheeledPos", ctrMfldId);
       } else if (inVariformList.contains("YINVGroundedPos")) {
         bdlCtrId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVGroundedPos", ctrMfldId);
       }

       // Ids that are null or shorter than 11 characters after trimming are rejected, e.g. "
       // ABCU123 " trims to 7 characters.
       if (bdlCtrId == null || bdlCtrId.trim().length() < 11) {
         msgCollector.registerExceptions(
                 BizViolation.create(InventoryPropertyKeys.CONTAINER_ID_INVALID_LENGTH, null, bdlCtrId));
         return msgCollector;
       }

       //Find the unit is in the yard
       QueryResult queryResult = yrdUnitsFinderAction.findUnitsInYard(bdlCtrId, inContext);

       Object value = queryResult.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
       // The count is read from the first row of the query result; a missing value counts as zero,
       // and a present one must be a Long.
       int unitIdCount = (value == null ? 0 : ((Long) value).intValue());
       if (unitIdCount == 0) {
         msgCollector.registerExceptions(
                 BizViolation.create(InventoryPropertyKeys.UNIT_NOT_IN_YARD, null, bdlCtrId));
         return msgCollector;
       }

       //Get the gkey of the bundle master unit
       Serializable unitGkey = yardInspMngr.getUnitGkey(inContext.getUserContext(), bdlCtrId);
       //Update the form YINVBundle with the fetched slaves
       FieldChanges bundleFc = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, "YINVBundles", true);

       //Obtained the unitSlaves and add them to the map
       ValueHolder unitSlaveValues = InventoryMobileUtil.getUnitSlavesVao(unitGkey, inContext);

       //Store the unitSlaveValues in the userSession
       N4MobileUtil.setLocalMapInUserSession("unitSlaveValues", unitSlaveValues);

       // Maps each bundle id to its damage holders; a missing map leaves the form without bundle
       // ids or a master.
       Map map = (HashMap<String, ValueHolder[]>)unitSlaveValues.getFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES);
       Set<String> bundleIds = null;
       if(map != null){
         bundleIds = map.keySet();
       }


       if (bundleFc != null && bundleIds != null) {
         Iterator ite = bundleIds.iterator();
         int i = 0;
         while (ite.hasNext()) {
           //set the bundleIDs to the View
           Object obj = ite.next();
           // Bundle ids fill the slots in the map's key-set order, one slot per id, so at most
           // seven ids fit BUNDLE_ID_LIST.
           bundleFc.setFieldChange(BUNDLE_ID_LIST.get(i).getQualifiedMetafieldId(), obj, obj);
           i++;
         }
         //set the bundle master unit
         bundleFc.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_MASTER, bdlCtrId);
       }
       inProgramData.put("YINVBundles", bundleFc);
       // Places YINVBundles in the displayed-variforms slot named "two".
       N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "YINVBundles");
     }
     // A button id without the bundle prefix reaches here with an empty collector and no changes.
     return msgCollector;
   }
  /**
   * The seven bundle id fields in slot order, where index 0 holds the first id.
   */
  private static final List<MetafieldId> BUNDLE_ID_LIST = new ArrayList<MetafieldId>();
  static {
    BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1);
    BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2);
    BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3);
    BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4);
    BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5);
    BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6);
    BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7);
  }




}

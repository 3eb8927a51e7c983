/*
 * Drives the bundle damage pages of the yard inspection by dispatching on the triggering button.
 * The damage button validates the bundle id on MYI009, then builds and fills MYI021 when damage
 * codes are configured, or MYI020 otherwise. The two "more" buttons pass MYI020 or MYI021 to
 * InventoryMobileUtil.exchangeDamages. The send button merges the entered damages into the session
 * map BUNDLE_DAMAGE_MAP and shows MYI009 again. Filling a form from the session relies on the
 * "unitSlaveValues" entry that YardInvBundleAction stores there.
 */
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YardInspectionBundleDamagesAction extends AbstractMobileBundleDamagesAction {


  public static final String BEAN_ID = "bundleDamagesAction";



  @Override
  public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {


    // The helper is used only by the send branch, to validate MYI020's damage rows.
    MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");
    // Uses contains rather than equals, so button ids that extend the damage button id also match.
    if (inSrcButtonId.contains(InventoryMobileGuiMetafield.MY_D_M_G_BUTTON.getFieldId())) {
      //Verify that a variform containing a bundleId exists and that the bundleId is valid
      MessageCollector msg = validateBundleId(inProgramData, _bundleStr, inSrcButtonId, "MYI009");
      // A non-null collector from validateBundleId carries the error and is returned unchanged.
      if (msg != null) {
        return msg;
      } else {
        if (InventoryMobileUtil.damageCodesConfigured(inContext)){
          //create new variform called MYI021
          createNewVariformForBundleDamages("MYI021", inSrcButtonId ) ;
          populateBundleDamageValues(inContext, inProgramData, "MYI021");
        }else {
          //create new variform called MYI020
          createNewVariformForBundleDamages("MYI020", inSrcButtonId);
          populateBundleDamageValues(inContext, inProgramData, "MYI020");
        }
        msg = new BizResponse();
      }

      return msg;
    } else if (InventoryMobileGuiMetafield.MY_BUNDLE_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
      InventoryMobileUtil.exchangeDamages("MYI020", inProgramData);
      return  new BizResponse();
    } else if (InventoryMobileGuiMetafield.MY_BNDL_DMG_CODE_MORE.getFieldId().equals(inSrcButtonId)) {
      InventoryMobileUtil.exchangeDamages("MYI021", inProgramData);
      return  new BizResponse();
    } else if (FrameworkGuiMetafield.MOBILE_BUTTON_SEND.getFieldId().equals(inSrcButtonId)) {
      // MYI020 must pass validateDamageSet against DAMAGE_FIELDS; any error stops the send before
      // anything is stored in the session.
      if (inVariformList.contains("MYI020")) {
        MessageCollector msg = new BizResponse();
        //Validate the panel field entry
        yardInspMngr.validateDamageSet(inProgramData, "MYI020", DAMAGE_FIELDS, msg);
        if (msg.hasError()) {
          return msg;
        } else {
          //Transform the data from this variform into a map data containing the ValueHolders
          Map<String, String> bndlDmgMap = createBundleDamageVariformData("MYI020", inProgramData);
          //Store the data in the userSession
          keepInSession(bndlDmgMap);
          //Return to the 'BundleDmgId' view
          setVariformsOnPage("optional", "MYI009");
        }
      }
      // MYI021 is not validated. Its entry is merged into the session map as MYI020's is.
      if (inVariformList.contains("MYI021")) {
        keepInSession(createBundleDamageVariformData("MYI021", inProgramData));
        //Return to the 'BundleDmgId' view
        setVariformsOnPage("optional", "MYI009");
      }
      // Also reached when neither bundle form is displayed, giving an empty response with no
      // change to the session.
      return new BizResponse();
    } else {
      // Any other button gets null rather than a response.
      return null;
    }
  }

  /** Merges a bundle page's entry into the session's BUNDLE_DAMAGE_MAP. */
  private static void keepInSession(Map<String, String> inBndlDmgMap) {
    // A missing or empty session map is replaced by a new HashMap, and putAll lets new keys
    // overwrite old ones: stored {a=1} merged with {a=2, b=3} gives {a=2, b=3}. The map is written
    // back so that a newly created one reaches the session.
    Map bundleDamages = (HashMap<String, String>)N4MobileUtil.getLocalMapInUserSession("BUNDLE_DAMAGE_MAP");
    if(bundleDamages == null || bundleDamages.isEmpty()) {
      bundleDamages = new HashMap<String, String>();
    }
    bundleDamages.putAll(inBndlDmgMap);
    N4MobileUtil.setLocalMapInUserSession("BUNDLE_DAMAGE_MAP", bundleDamages);
  }

  /**
   * Reuses earlier entries when the inherited new damage form or its more form already has data,
   * copying them under the given form id and that id plus "-1". Only when both are absent are the
   * damages loaded from the session's unit slave values.
   */
  @Override
  protected void populateBundleDamageValues(WebRequestContext inContext,Map<String, FieldChanges> inProgramData, String inBundleDmgVariformId) {

        FieldChanges dmgFieldChanges = inProgramData.get(_newDmgVariformId);
        FieldChanges moreDmgFieldChanges = inProgramData.get(_newMoreDmgVariformId);
        if (dmgFieldChanges == null && moreDmgFieldChanges == null) {
          ValueHolder unitSlaveValues = (ValueHolder)N4MobileUtil.getLocalMapInUserSession("unitSlaveValues");
          Map map = (HashMap<String, ValueHolder[]>)unitSlaveValues.getFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES);
          ValueObject dupUnitValues = new ValueObject(null);
          Set<String> bundleIds = null;
          if(map != null){
            bundleIds = map.keySet();
          }
          if (bundleIds != null) {
            for (String bundleId : bundleIds) {
              // Only the bundle whose id equals _bundleIdValue is used, and all of its damages
              // fill the form first.
              if (bundleId.equals(_bundleIdValue)) {
                ValueHolder[] bundleDmags = (ValueHolder[])map.get(bundleId);
                dupUnitValues.setFieldValue(UnitField.MOBILE_DAMAGES_VAO, bundleDmags);
                InventoryMobileUtil.populateFormFields(inContext, inBundleDmgVariformId, inProgramData, dupUnitValues, InventoryMobileFormPopulator.MOBILE_FIELDS_MAP);
                // Damages beyond the fifth are passed on for the more-damages form: with 8 damages
                // len is 3 and indices 5, 6 and 7 are copied; with 5 or fewer the value keeps the
                // full array.
                if (bundleDmags != null && bundleDmags.length > 5) {
                  int len = bundleDmags.length - 5;
                  ValueHolder[] newValHolder = new ValueHolder[len];
                  System.arraycopy(bundleDmags, 5, newValHolder, 0, len);
                  dupUnitValues.setFieldValue(UnitField.MOBILE_DAMAGES_VAO, newValHolder);
                }
                //set more damages in the view
                InventoryMobileUtil.setMoreDamagesFormFields(inContext, inProgramData, inBundleDmgVariformId, dupUnitValues, bundleDmags, InventoryMobileFormPopulator.MOBILE_FIELDS_MAP);
              }
            }
          }
          // Runs whenever the session path is taken, even when no bundle id matched.
          InventoryMobileYardInspection.keepFilledDamageCodes(inProgramData, inBundleDmgVariformId, _newDmgVariformId);
        }else{
          inProgramData.put(inBundleDmgVariformId, dmgFieldChanges);
          inProgramData.put(inBundleDmgVariformId + "-1", moreDmgFieldChanges);
        }
  }


  /**
   * Five damage rows of three fields each, the S, T and L fields numbered 1 to 5, which
   * validateDamageSet checks for MYI020.
   */
  private static final MetafieldId[][] DAMAGE_FIELDS = new MetafieldId[][]{
          {
                  InventoryMobileGuiMetafield.MY_DAMAGE_S1,
                  InventoryMobileGuiMetafield.MY_DAMAGE_T1,
                  InventoryMobileGuiMetafield.MY_DAMAGE_L1
          },
          {
                  InventoryMobileGuiMetafield.MY_DAMAGE_S2,
                  InventoryMobileGuiMetafield.MY_DAMAGE_T2,
                  InventoryMobileGuiMetafield.MY_DAMAGE_L2
          },
          {
                  InventoryMobileGuiMetafield.MY_DAMAGE_S3,
                  InventoryMobileGuiMetafield.MY_DAMAGE_T3,
                  InventoryMobileGuiMetafield.MY_DAMAGE_L3
          },
          {
                  InventoryMobileGuiMetafield.MY_DAMAGE_S4,
                  InventoryMobileGuiMetafield.MY_DAMAGE_T4,
                  InventoryMobileGuiMetafield.MY_DAMAGE_L4
          },
          {
                  InventoryMobileGuiMetafield.MY_DAMAGE_S5,
                  InventoryMobileGuiMetafield.MY_DAMAGE_T5,
                  InventoryMobileGuiMetafield.MY_DAMAGE_L5
          }
  };


  /**
   * Field name handed to validateBundleId when locating the bundle id on MYI009.
   */
  private String _bundleStr = "myBundleID";



}

/*
 * Runs a mobile yard-inventory screen flow whose hooks the framework calls: initAction prepares
 * paging values and field visibility, executeAction and customAction pick an IMobileAction from a
 * workflow bean and run it, and commitAction saves unit, bundle or position edits through
 * InventoryMobileYardInventoryHelper and then chooses the next page. State is shared in two
 * places: N4MobileUtil's per-user session local map (keys such as CURRENT_STACK, STACK_START_POS,
 * queryButtonInvoker and MULTIPLE_KEYS) and inProgramData, which is keyed by variform id. Methods
 * prune or clear inProgramData to control what is reloaded on the next render. The rows-per-page
 * values that initAction stores are read later by the position refresh helpers. Exceptions in the
 * main hooks are logged and returned as a BizResponse carrying UNEXPECTED_MOBILE_ERROR.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.web.IMobileAction;
import com.talbero.argo.web.IMobleActionsWorkFlow;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.bean.UserEntryModel;
import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.portal.IYardInventoryConstants;
import com.talbero.inventory.security.InventoryMobilePrivs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Framework-facing program class that also takes on the IYardInventoryConstants interface. It
 * holds no instance fields, so all state between calls lives in the session local map, the user
 * model and inProgramData.
 */
public class InventoryMobileYardInventory extends AbstractMobileProgram implements IYardInventoryConstants {

    /**
     * Session key for the Boolean flag that clearAction sets once a bundle has been cleared down
     * to its master. While the flag is TRUE, a second clear is skipped. The yard inspection commit
     * path removes it.
     */
    public static final String UNBUNDLE_ALL = "unBundleAll";
    /**
     * Session key under which clearAction keeps the bundle's slave field changes from just before
     * they were cleared. The yard inspection commit path removes it.
     */
    public static final String OLD_BUNDLE = "oldBundle";
    /**
     * Used as both the session key and its stored value. When the key is present,
     * customizeMenuBarAction does not add its extra cancel item.
     */
    private static final String CANCEL_FLAG = "cancel";

    /**
     * Initialize the workflow. Perform necessary actions which need to happen before the first page.
     */
    @Override
    @Nullable
    public MessageCollector initAction(WebRequestContext inContext, String inPageId, Map<String, FieldChanges> inProgramData) {
        //Add grounded tiers per page details into local map
        int groundTierPerPage = (int) ArgoConfig.GROUNDED_TIERS_PER_PAGE.getValue(inContext.getUserContext());
        // The config values are cast to int and stored boxed. showUpdatedWheeledPositions and
        // showUpdatedGroundedPositions later unbox them with an Integer cast.
        int wheeledTierPerPage = (int) ArgoConfig.WHEELED_TIERS_PER_PAGE.getValue(inContext.getUserContext());
        // The keys say rows, but they hold the tiers-per-page settings. The position refresh
        // helpers read the values back under these exact names.
        N4MobileUtil.setLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE",groundTierPerPage);
        N4MobileUtil.setLocalMapInUserSession("WHEELED_ROWS_PER_PAGE",wheeledTierPerPage);
        // Paging starts at page 1 each time the program is initialised.
        N4MobileUtil.setLocalMapInUserSession("CURRENT_PAGE_NBR",1);

        // Hide all bundle buttons on the position screens
        InventoryMobileYardInventoryHelper.hideAllBundledButtons("YINVWheeledPos");
        // Both position variforms start with their bundle buttons hidden, before anything is
        // rendered.
        InventoryMobileYardInventoryHelper.hideAllBundledButtons("YINVGroundedPos");

        //Render the flex fields related to the Unit Facility Visit (i.e. Unit Variform, and run-time
        // fields associated with the Unit Facility Flex Field entity)
        renderUfvFlexFields(inContext);
        // Flex fields are first shown or hidden according to whether each is defined. They are
        // then locked, so any that are visible on the unit screen can only be read.
        setFlexFieldsReadOnly();
        setStopFieldsReadOnly();

        // Genset and chassis fields on the unit screen are shown or hidden by the user's mobile
        // privileges.
        renderGensetFields(inContext.getUserContext());
        renderChassisField(inContext.getUserContext());

        // Only the label of the unit position field is hidden. The field itself stays rendered.
        N4MobileUtil.setLabelHidden("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, true);


        // Page "one" is the entry page. The home and back paths in executeAction return to it.
        setDefaultFirstPageId("one");
        // Hides the labels of all twelve container number fields on the grounded position
        // variform.
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR7, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR8, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR9, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR10, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR11, true);
        N4MobileUtil.setLabelHidden("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_CTR_NBR12, true);


        // The stack name is display-only on both position variforms, and so is the wheeled header.
        N4MobileUtil.setReadOnly("YINVGroundedPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, true);
        N4MobileUtil.setReadOnly("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, true);
        N4MobileUtil.setReadOnly("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_WHEELED_HEADER, true);


        // Returning null reports no messages from initialisation.
        return null;
    }

    /**
     * Execute the action associated with the current page we're on. On failure it returns a BizResponse
     * object with exceptions that indicate what the failure is.
     */
    @Nullable
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId,
                                          List inVariformList, Map<String, FieldChanges> inProgramData,
                                          String inSrcButtonId) {
        // The user model serves two purposes here: its displayed-variforms map is read for the
        // goToBackPage marker, and it is written when the home button resets page one.
        UserEntryModel model = N4MobileUtil.getUserModel();
        try {

            //Execute the requested action
            IMobleActionsWorkFlow workFlow;
            // The inspection workflow is used in two cases: inspection data (MYI002) is in program
            // data and the displayed-variforms map holds "TRUE" (in any case) under goToBackPage,
            // or Back was pressed while MYI002 is on screen. For example, Back with MYI002 visible
            // goes to the inspection workflow even if goToBackPage is unset. Every other case uses
            // the inventory workflow.
            if (
                    (
                            (inProgramData.containsKey("MYI002"))
                                    && "TRUE".equalsIgnoreCase((String) model.getDisplayedVariforms().get("goToBackPage"))
                    ) ||
                    (
                            (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId))
                                    && (inVariformList.contains("MYI002"))
                    )
                    ) {
                // Both workflows are looked up by bean name from the request context.
                workFlow = (IMobleActionsWorkFlow) inContext.getBean("invYardInspectionWorkFlow");
            } else {
                workFlow = (IMobleActionsWorkFlow) inContext.getBean("invYardInventoryWorkFlow");
            }
            // The action lookup runs before the home button check, so any exception from the
            // lookup is reported through the catch block even when home was pressed.
            IMobileAction ma = workFlow.getAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);

            // The home button ignores any action found. Page one goes back to the operation
            // selection variform, all program data is dropped, and an empty BizResponse is
            // returned.
            if ("yinvHomeButton".equalsIgnoreCase(inSrcButtonId)){
                setDefaultFirstPageId("one");
                model.getDisplayedVariforms().put("one","YINVOpSelection");
                inProgramData.clear();
                return new BizResponse();
            }

            // An action supplied by the workflow takes precedence. The built-in Back handling
            // below runs only when the workflow returns no action.
            if (ma != null) {
                return ma.executeAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
            } else if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)) {

                //Add grounded tiers per page details into local map
                int groundTierPerPage = (int) ArgoConfig.GROUNDED_TIERS_PER_PAGE.getValue(inContext.getUserContext());
                // The rows-per-page values are stored again so the position screens reached
                // through Back page with the current config.
                int wheeledTierPerPage = (int) ArgoConfig.WHEELED_TIERS_PER_PAGE.getValue(inContext.getUserContext());
                N4MobileUtil.setLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE",groundTierPerPage);
                N4MobileUtil.setLocalMapInUserSession("WHEELED_ROWS_PER_PAGE",wheeledTierPerPage);
                //If we are on unit page & the unit page has gotten here via the stack page, we want to
                // go back to the stack page, so here we will render the right pages & variforms
                String invokingVariform = (String) N4MobileUtil.getLocalMapInUserSession("queryButtonInvoker");
                // The session key queryButtonInvoker holds the variform the unit page was opened
                // from. When it is null, the unit page was not opened that way, and the
                // stack/position branch below handles Back.
                if (invokingVariform != null) {
                    //Render the appropriate variforms based on where we came from
                    if("YINVContainerPrompt".equalsIgnoreCase(invokingVariform)) {
                        // Returning to the container prompt resets the flow to page one, clears
                        // all variform data and returns at once. The invoker key is left in
                        // session on this path.
                        setDefaultFirstPageId("one");
                        setVariformsOnPage("one", "YINVContainerPrompt");
                        //Remove any variforms that have been populated
                        inProgramData.clear();
                        return null;
                    }else if ("YINVWheeledPos".equalsIgnoreCase(invokingVariform)) {
                        // For the wheeled and grounded invokers, page two is switched to that
                        // variform. Control then falls through to drop YINVUnit, remove the
                        // invoker key and return an empty BizResponse.
                        setVariformsOnPage("two", "YINVWheeledPos");
                    }else if ("YINVGroundedPos".equalsIgnoreCase(invokingVariform)) {
                        setVariformsOnPage("two", "YINVGroundedPos");
                    } else {
                        // An unrecognised invoker returns null and leaves both program data and
                        // the invoker key unchanged.
                        return null; //Shouldn't ever reach here
                    }
                } else {
                    // If any updates to positions were made on the Unit page, we want to move these across onto the stack page now
                    List<String> currStack = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
                    // CURRENT_STACK is the list of stack positions and STACK_START_POS is the
                    // index of the first one shown. Both are kept in the session local map.
                    Integer currPosNbr = (Integer) N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");
                    String currPos = "";
                    if (currStack != null) {
                        // The current position is the entry at the start index. For example, a
                        // stack [A01, A02, A03] with start index 1 gives "A02". Without a stack,
                        // the position stays "".
                        currPos = currStack.get(currPosNbr);
                    }

                    // Grounded position data is dropped for every variform set, so it is not
                    // redisplayed from stale field changes.
                    inProgramData.remove("YINVGroundedPos");
                    if (inVariformList.contains("YINVWheeledPos")) {
                        // The position is written into the separate "YINVWheeledPosition" entry so
                        // that prompt comes back filled in. Other program data is kept on this
                        // path.
                        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData,
                                "YINVWheeledPosition",
                                InventoryMobileGuiMetafield.YINV_POS,
                                currPos);
                        return null;
                    } else if (inVariformList.contains("YINVGroundedPos")) {
                        // Unlike the wheeled path, everything is cleared first, so the grounded
                        // prompt entry is the only data left.
                        inProgramData.clear();//Remove these from program data, so when we see next time we will not load data
                        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData,
                                "YINVGroundedPosition",
                                InventoryMobileGuiMetafield.YINV_POS,
                                currPos);
                        return null;
                    }
                }

                //If the set of visible variforms includes a unit... we should remove our Unit Data, so it will be populated
                // from the database next time
                if (inProgramData.containsKey("YINVUnit")) {
                    inProgramData.remove("YINVUnit");
                }
                // The invoker key is removed so the next Back does not route through the unit-page
                // branch again.
                N4MobileUtil.removeLocalMapInUserSession("queryButtonInvoker");
                return new BizResponse();
            }
            // Reached when no action was found and the button was not Back.
            return null;

        }
        catch(Exception yiEx) {
            // Any exception is caught, including a ClassCastException from the session casts. It
            // is logged and replaced by a single UNEXPECTED_MOBILE_ERROR violation, so the caller
            // gets a message collector instead of a thrown error.
            LOGGER.error("Unknow runtime exception in Yard Inventory program " + yiEx.getMessage(), yiEx);
            MessageCollector msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR, null));
            return msgCollector;
        }
    }

    /**
     * Execute the action associated with the current page we're on. On failure it returns a BizResponse
     * object with exceptions that indicate what the failure is.
     */
    @SuppressWarnings("unused")
    public MessageCollector customAction(WebRequestContext inContext, String inPageId, List<String> inVariformList,
                                         Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        // Simpler than executeAction: this path always uses the inventory workflow, has no home or
        // Back handling, and returns an empty BizResponse when the workflow offers no action.
        try
        {

            //Execute the requested action
            IMobleActionsWorkFlow workFlow = (IMobleActionsWorkFlow) inContext.getBean("invYardInventoryWorkFlow");
            IMobileAction ma = workFlow.getAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
            if (ma != null) {
                return ma.executeAction(inContext, inPageId, inVariformList, inProgramData, inSrcButtonId);
            }
            return new BizResponse();
        }
        catch(Exception yiEx) {
            LOGGER.error("Unknow runtime exception in Yard Inventory  " + yiEx.getMessage(), yiEx);
            MessageCollector msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR, null));
            return msgCollector;
        }
    }

    /**
     * Commit the data in the specified variforms to the data layer.  The Map containing the variform data
     * is keyed by variform IDs.
     *
     * @return BizResponse object with error messages if the commit failed, otherwise null or an empty response
     */
    @Nullable
    public MessageCollector commitAction(WebRequestContext inContext, String inPageId, String inButtonId,
                                         Map<String, FieldChanges> inProgramData) {
        // The branch is chosen by which variform data is present, checked in this order:
        // inspection (MYI002), then the unit (YINVUnit), then bundles or position screens. If both
        // MYI002 and YINVUnit are present, only the inspection commit runs.
        try {
            //If we are on the Yard Inspection page, use the parent GateInspection action
            if(inProgramData.containsKey("MYI002")) {

                //Execute the commit
                InventoryMobileYardInspection yardInspectionApp = (InventoryMobileYardInspection) inContext.getBean("inventoryMobileGateInspection");
                MessageCollector mc = yardInspectionApp.commitContainerInformation(inContext, inProgramData);
                // On error the collector is returned with program data untouched, so the
                // inspection screens keep what the user entered.
                if ((mc != null) && mc.hasError()) return mc;

                //Set the correct variforms on screen
                setDefaultFirstPageId("one");
                // After a successful inspection commit, page two shows the unit variform.
                setVariformsOnPage("two", "YINVUnit");

                //Call the populateUnitScreen action (which will populate our Unit screen with data from the database)
                IMobileAction populateUnitAction = (IMobileAction) inContext.getBean("yardInvPopulateUnitScreenAction");
                // Page, variform list and button are passed as null. The collector returned by the
                // populate action is not checked.
                populateUnitAction.executeAction(inContext, null, null, inProgramData, null);

                //Clean up the Yard Inspection screens from program data... we don't need them anymore
                cleanupInspectionVariforms(inProgramData);
                // Both bundle-clearing session keys set by clearAction are removed so a later
                // bundle clear starts fresh.
                N4MobileUtil.removeLocalMapInUserSession(UNBUNDLE_ALL);
                N4MobileUtil.removeLocalMapInUserSession(OLD_BUNDLE);


                return new BizResponse();
            } else if (inProgramData.containsKey("YINVUnit")) {

                // Unit edits are saved first. On error the method returns before any navigation
                // state or program data changes.
                MessageCollector mc = InventoryMobileYardInventoryHelper.commitUnitChanges(inProgramData);
                if ((mc != null) && mc.hasError()) {
                    return mc;
                }

                //Set the correct variforms on screen
                String invokingVariform = (String) N4MobileUtil.getLocalMapInUserSession("queryButtonInvoker");
                // queryInvkMfld is the metafield id on the invoking variform that started the unit
                // lookup. The unit id is written back into it below.
                MetafieldId invokingMfld = (MetafieldId) N4MobileUtil.getLocalMapInUserSession("queryInvkMfld");

                // Both field changes are read now, because the YINVUnit entry they come from is
                // removed on the next statement.
                FieldChange unitIdFc =  N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "YINVUnit",InventoryMobileGuiMetafield.YINV_UNIT_I_D );
                FieldChange posFc =  N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "YINVUnit",InventoryMobileGuiMetafield.YINV_UNIT_POS );

                //Remove any Unit information out of session data
                inProgramData.remove("YINVUnit");
                //If the unit page was reached from another page, we want to
                // go back to that page, so here we will render the right pages & variforms
                if ("YINVContainerPrompt".equalsIgnoreCase(invokingVariform)) {
                    setDefaultFirstPageId("one");
                    setVariformsOnPage("one", "YINVContainerPrompt");
                    inProgramData.clear();
                } else if ("YINVWheeledPos".equalsIgnoreCase(invokingVariform)) {
                    setVariformsOnPage("two", "YINVWheeledPos");

                    //If we have come back to the Wheeled Pos screen from the Unit screen, make sure we retain the
                    // info for the slaves we were looking at before
                    if(unitIdFc != null) {
                        // Puts the committed unit id back into the field that launched the lookup,
                        // so the position screen still shows that unit in its slot.
                        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData,
                                "YINVWheeledPos",
                                invokingMfld,
                                unitIdFc.getNewValue());

                    }

                    // When the unit's position changed, the whole wheeled entry is dropped,
                    // including the unit id written above. It is then rebuilt from the session
                    // stack by showUpdatedWheeledPositions.
                    if(posFc.getNewValue() != null){
                        inProgramData.remove("YINVWheeledPos");
                        showUpdatedWheeledPositions(inContext, inProgramData);
                    }

                    // The wheeled and grounded branches return here without removing the invoker
                    // key.
                    return new BizResponse();

                } else if ("YINVGroundedPos".equalsIgnoreCase(invokingVariform)) {
                    setVariformsOnPage("two", "YINVGroundedPos");

                    //If we have come back to the Grounded Pos screen from the Unit screen, make sure we retain the
                    // info for the slaves we were looking at before
                    if(unitIdFc != null) {
                        // Same as the wheeled case: the unit id is written back into the grounded
                        // variform's invoking field.
                        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData,
                                "YINVGroundedPos",
                                invokingMfld,
                                unitIdFc.getNewValue());

                    }

                    // A changed position causes the grounded data to be rebuilt from the grounded
                    // position prompt's values instead of kept.
                    if(posFc.getNewValue() != null){
                        inProgramData.remove("YINVGroundedPos");
                        showUpdatedGroundedPositions(inContext, inProgramData);
                    }

                    return new BizResponse();
                }
                // Reached only when the invoker is null or unrecognised. The invoker key is
                // cleared here and the method returns null.
                inProgramData.remove("YINVUnit");
                N4MobileUtil.removeLocalMapInUserSession("queryButtonInvoker");
                return null;

            } else {
                
                //Call the stack finder, if data is needed
                YardInvStackFinderAction yardInvStackFinderAction =
                        (YardInvStackFinderAction) inContext.getBean("yardInvStackFinderAction");

                // A bundle edit takes precedence over position edits when both entries are
                // present.
                if(inProgramData.containsKey("YINVBundles")){
                    FieldChanges fcs = inProgramData.get("YINVBundles");

                    // The bundle's field changes are passed to the helper to save. Its errors are
                    // returned without changing pages.
                    MessageCollector msgCollector = InventoryMobileYardInventoryHelper.saveBundle(fcs);
                    if((msgCollector != null) && msgCollector.hasError()){
                        return msgCollector;
                    } else {
                        // After a successful bundle save, the bundle entry is removed and page two
                        // shows whichever position variform is still in program data. The stack
                        // finder is then run as if "SEND" were pressed on page two to rebuild the
                        // positions.
                        setDefaultFirstPageId("two");
                        inProgramData.remove("YINVBundles");
                        if (inProgramData.containsKey("YINVWheeledPos")) {
                            N4MobileUtil.getUserModel().getDisplayedVariforms().put("two","YINVWheeledPos");
                        } else if (inProgramData.containsKey("YINVGroundedPos")) {
                            N4MobileUtil.getUserModel().getDisplayedVariforms().put("two","YINVGroundedPos");
                        }
                        return yardInvStackFinderAction.executeAction(inContext,"two", null,
                                inProgramData,"SEND");
                    }

                } else if ((inProgramData.containsKey("YINVWheeledPos"))) {

                    //Pull position data out of FCs, and save it to the database
                    FieldChanges fcs = inProgramData.get("YINVWheeledPos");
                    // The helper receives both the wheeled field changes and the whole program
                    // data map.
                    MessageCollector msgCollector = InventoryMobileYardInventoryHelper.savedWheeledPositions(fcs,
                            inProgramData);
                    if ((msgCollector != null) && msgCollector.hasError()) {
                        //Remove validation messages
                        msgCollector = removeMessageFromMessageCollector(msgCollector,
                                FrameworkPropertyKeys.VALIDATION__ERROR);
                        // The queried container id is cleared from session whenever the save
                        // reports errors.
                        N4MobileUtil.removeLocalMapInUserSession("QUERY_CONTAINER_ID");
                        return msgCollector;
                    }


                    //Add the updated information into the screen
                    if (InventoryConfig.INVENTORY_PAGE_FLOW.isSetTo("RETURN_TO_PREVIOUS_PAGE", 
                            inContext.getUserContext())){
                        setDefaultFirstPageId("one");
                        N4MobileUtil.getUserModel().getDisplayedVariforms().put("one","YINVWheeledPosition");
                        inProgramData.clear();
                        return null;
                    } else {
                        setVariformsOnPage("two", "YINVWheeledPos");
                        // Redraws the wheeled positions from the session stack so the screen
                        // reflects what was just saved.
                        showUpdatedWheeledPositions(inContext,inProgramData);

                        return new BizResponse();

                    }


                } else if ((inProgramData.containsKey("YINVGroundedPos"))) {
                    //Pull position data out of FCs, and save it to the database
                    FieldChanges fcs = inProgramData.get("YINVGroundedPos");

                    // The grounded save follows the same pattern as the wheeled one: save, strip
                    // validation errors, then return to the prompt or redraw depending on config.
                    MessageCollector msgCollector = InventoryMobileYardInventoryHelper.savedGroundedPositions(fcs,
                            inProgramData);
                    if((msgCollector != null) && msgCollector.hasError()){
                        //Remove validation messages
                        msgCollector = removeMessageFromMessageCollector(msgCollector,
                                FrameworkPropertyKeys.VALIDATION__ERROR);
                        N4MobileUtil.removeLocalMapInUserSession("QUERY_CONTAINER_ID");
                        return msgCollector;
                    }
                    if(InventoryConfig.INVENTORY_PAGE_FLOW.isSetTo("RETURN_TO_PREVIOUS_PAGE", inContext.getUserContext())){
                        setDefaultFirstPageId("one");
                        N4MobileUtil.getUserModel().getDisplayedVariforms().put("one","YINVGroundedPosition");
                        inProgramData.clear();
                        return null;
                    }

                    setVariformsOnPage("two", "YINVGroundedPos");
                    // The grounded redraw reads its position and reversed flag from the grounded
                    // position prompt entry, which must still be in program data at this point.
                    showUpdatedGroundedPositions(inContext,inProgramData);

                    return new BizResponse();
                } else {
                    // If no recognised variform data is present, everything is dropped and null is
                    // returned.
                    inProgramData.clear();
                    return null;

                }
            }
        }

        catch(Exception yiEx) {
            // Failures in any commit branch end up here and are reported as the same generic
            // mobile error.
            LOGGER.error("Unknown runtime exception in Yard Inventory program " + yiEx.getMessage(), yiEx);
            MessageCollector msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR, null));
            return msgCollector;
        }

    }

    /**
     * Rebuilds the wheeled position data in place. It reads from session the stack list, the start
     * index, the reversed flag and the wheeled rows per page, and shows the stack entry at the
     * start index. For example, start index 2 on [W1, W2, W3] shows from "W3".
     */
    private void showUpdatedWheeledPositions(WebRequestContext inContext, Map<String, FieldChanges> inProgramData){
        YardInvStackFinderAction yardInvStackFinderAction =
                (YardInvStackFinderAction) inContext.getBean("yardInvStackFinderAction");
        int startPos = (Integer)N4MobileUtil.getLocalMapInUserSession("STACK_START_POS");
        List<String> stackList = (List<String>) N4MobileUtil.getLocalMapInUserSession("CURRENT_STACK");
        String pos = stackList.get(startPos);
        Boolean isReversed = (Boolean) N4MobileUtil.getLocalMapInUserSession("IS_REVERSED");
        int numRows = (Integer)N4MobileUtil.getLocalMapInUserSession("WHEELED_ROWS_PER_PAGE");

        // A missing reversed flag is treated as not reversed.
        if(isReversed == null) isReversed = false;
        yardInvStackFinderAction.showWheeledPositions(inProgramData, null, pos, isReversed,numRows);
    }

    /**
     * Unlike the wheeled refresh, the position and reversed flag come from the
     * YINVGroundedPosition entry in program data rather than the session stack. Only the rows per
     * page comes from session.
     */
    private void showUpdatedGroundedPositions(WebRequestContext inContext, Map<String, FieldChanges> inProgramData){
        YardInvStackFinderAction yardInvStackFinderAction =
                (YardInvStackFinderAction) inContext.getBean("yardInvStackFinderAction");
        String pos = (String)N4MobileUtil.getNewValueFromVarifom(
                inProgramData,
                "YINVGroundedPosition",
                InventoryMobileGuiMetafield.YINV_POS);

        Boolean isReversed = (Boolean)N4MobileUtil.getNewValueFromVarifom(
                inProgramData,
                "YINVGroundedPosition",
                InventoryMobileGuiMetafield.YINV_IS_POS_REVERSED);
        int numRows = (Integer)N4MobileUtil.getLocalMapInUserSession("GROUNDED_ROWS_PER_PAGE");

        // A null reversed value from the prompt is treated as false before it is unboxed for the
        // call.
        if(isReversed == null) isReversed = false;
        yardInvStackFinderAction.showGroundedPositions(inProgramData,null,pos,isReversed,numRows);
    }

    /**
     * Remnants of Yard Inspection data should be removed as soon as we are finished with them, so this
     * method will make sure none are hanging around.
     */
    private void cleanupInspectionVariforms(final Map<String, FieldChanges> inProgramData) {
        // Removes the twelve fixed inspection variform ids. Ids that are absent are simply skipped
        // by Map.remove.
        inProgramData.remove("MYI002");
        inProgramData.remove("MYI015");
        inProgramData.remove("MYI012");
        inProgramData.remove("MYI011");
        inProgramData.remove("MYI006");
        inProgramData.remove("MYI010");
        inProgramData.remove("MYI004");
        inProgramData.remove("MYIFlexfields");
        inProgramData.remove("MYInspButtons");
        inProgramData.remove("MYI003");
        inProgramData.remove("MYI008");
        inProgramData.remove("MYI009");
    }

    /**
     * Get a list of results that match the given query parameters.
     *
     * @param inVariTableId id of the filed variformTable that will display the results
     * @param inQueryFields all the fields to be used for querying the data to populate the filedVariformTable.
     * @return the results of the query
     */
    @SuppressWarnings({"unchecked", "unused"})
    public List getQueryResult(WebRequestContext inContext, String inVariTableId, Set inQueryFields, Map<String,
            FieldChanges> inProgramData) {

        // Each result row is itself a list. Unknown table ids get this empty list back.
        List arrayList = new ArrayList<List>();


        // For the container matches table, each row holds one column, the unit's full primary
        // equipment id. Rows are in the same order as MULTIPLE_KEYS, and selectedEntry relies on
        // that order to map a row index back to a key.
        if (inVariTableId.equals("YINVContainerMatches")) {
            //We want to get the matching unit Ids, and any information worth displaying

            //Get the UFV gkeys out of the data model so we can query for the needed information
            List<ValueObject> multipleKeys = (List<ValueObject>) N4MobileUtil.getLocalMapInUserSession("MULTIPLE_KEYS");

            //Create a list of fields we want to return
            MetafieldIdList unitFields = new MetafieldIdList();
            unitFields.add(UnitField.UFV_PRIMARY_EQ_ID_FULL);

            //For each gkey, return the fields specified in unitFields
            for (ValueObject vo : multipleKeys) {
                Serializable ufvGkey = vo.getEntityPrimaryKey();
                // Loads only the requested field for the unit facility visit with the given gkey.
                ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", ufvGkey, unitFields, true);
                Object unitId = values.getFieldValue(UnitField.UFV_PRIMARY_EQ_ID_FULL);
                List<Object> row = new ArrayList<Object>();
                row.add(unitId);
                arrayList.add(row);
            }

        } else if (inVariTableId.equals("MYI017")) {

            // For MYI017, the list stored in session under MULTIPLE_KEYS is returned directly as
            // the table rows.
            arrayList  = (List<List>) N4MobileUtil.getLocalMapInUserSession("MULTIPLE_KEYS");
        }
        return arrayList;
    }

    /**
     * This method will navigate to the unit screen and populate that with information about
     * the container which was selected in the scrollable pane. It does this by executing the
     * yardInvPopulateUnitScreenAction.
     *
     * @param inSelectedRowIndex - the index of the selected row in the data table
     */
    @SuppressWarnings("unused")
    public MessageCollector selectedEntry(int inSelectedRowIndex, List inSelectedEntryKey,
                                          List<String> inVariformList, Map<String, FieldChanges> inProgramData) {

        //Pull the correct gkey out of the selected row, and put this in session data

        List keys = (List) N4MobileUtil.getLocalMapInUserSession("MULTIPLE_KEYS");

        // The row index selects the ValueObject at the same position in MULTIPLE_KEYS. This works
        // because getQueryResult builds its rows in that order. For example, selecting row 1 takes
        // the second stored key.
        Serializable gKey = (Serializable) ((ValueObject) keys.toArray()[inSelectedRowIndex]).
                getFieldValue(UnitField.UFV_GKEY);
        N4MobileUtil.setLocalMapInUserSession("SELECTED_CONTAINER_GKEY", gKey);
        // The gkey is stored under two session keys: the selection key and the UFV gkey field id.
        // This covers readers that use either key.
        N4MobileUtil.setLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId(), gKey);

        // This hook receives no context, so the current request context is taken from the N4Mobile
        // singleton.
        WebRequestContext context = N4Mobile.getInstance().getRequestContext();
        IMobileAction populateUnitScreenAction = (IMobileAction)context.getBean("yardInvPopulateUnitScreenAction");
        // The populate action's result is ignored. The method reports no messages itself.
        populateUnitScreenAction.executeAction(context, null, inVariformList, inProgramData, null);

        return null;
    }


    @Override
    public String customizeMenuBarAction(WebRequestContext inContext, String inPageId, String inTitle, List inVariformIDs, List<MenuBarValueObject> inOutTitleBarItems, List<MenuBarValueObject> inOutMenuBarItems) {
        // On page two with a position variform, COMMIT and SHORTCUT are first moved to the front
        // of the same list. Unless the user agent contains "tek_html", four paging buttons are
        // inserted ahead of them. Back-without-validation is then put first. The resulting order
        // is [BACK_AND_NO_VALIDATE, prev, next, prev row, next row, SHORTCUT, COMMIT, ...].
        if (("two".equals(inPageId)) && (inVariformIDs.contains("YINVGroundedPos") || inVariformIDs.contains("YINVWheeledPos"))) {
            List<MenuBarValueObject> menuBarItems = customizeMenuBarItems(inOutMenuBarItems);

            String tek_flag = N4MobileUtil.getBrowserUserAgent();
            if (!tek_flag.contains("tek_html")) {

                // The string and image arguments are passed through unchanged to the framework
                // factory.
                MenuBarValueObject prevButton = MenuBarValueObject.createCustomMenuBarValueObject(InventoryMobileGuiMetafield.YINV_PREV_BUTTON, "7", true, "common/images/mobile/move_down.png");
                MenuBarValueObject nextButton = MenuBarValueObject.createCustomMenuBarValueObject(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON, "8", true, "common/images/mobile/move_up.png");
                menuBarItems.add(0, prevButton);
                menuBarItems.add(1, nextButton);

                MenuBarValueObject upButton = MenuBarValueObject.createCustomMenuBarValueObject(InventoryMobileGuiMetafield.YINV_PREV_ROW_BUTTON, "9", true, "common/images/mobile/move_left.png");
                MenuBarValueObject downButton = MenuBarValueObject.createCustomMenuBarValueObject(InventoryMobileGuiMetafield.YINV_NEXT_ROW_BUTTON, "0", true, "common/images/mobile/move_right.png");
                menuBarItems.add(2, upButton);
                menuBarItems.add(3, downButton);
            }
            menuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE"));
        }

        // On the unit page, the menu becomes [BACK, SHORTCUT, COMMIT, ...] after reordering.
        if (("two".equals(inPageId)) && (inVariformIDs.contains("YINVUnit"))){
            MenuBarValueObject back = MenuBarValueObject.createMenuBarValueObject("BACK");
            List<MenuBarValueObject> menuBarItems = customizeMenuBarItems(inOutMenuBarItems);
            menuBarItems.add(0, back);
        }
        if (("two".equals(inPageId)) && (inVariformIDs.contains("YINVBundles"))){
            // The bundle screen gets CLEAR as its first item, with no reordering of the other
            // items.
            inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("CLEAR"));
        }
        // Applies to the optional page or the inspection page. If the menu already has SHOW_ERROR
        // or CLEAR_ERROR, the cancel flag is stored in session and stays there until a call for
        // some other page removes it. While the flag is set, no extra cancel item is added.
        if("optional".equals(inPageId) || ("two".equals(inPageId) && inVariformIDs.contains("MYI002"))) {
            for (MenuBarValueObject mbarv : inOutMenuBarItems) {
                if ("SHOW_ERROR".equals(mbarv.getId()) || "CLEAR_ERROR".equals(mbarv.getId())) {
                    N4MobileUtil.setLocalMapInUserSession(CANCEL_FLAG, CANCEL_FLAG);
                    break;
                }
            }
            if(N4MobileUtil.getLocalMapInUserSession(CANCEL_FLAG) == null){
            String mobileConst = "BACK_AND_NO_VALIDATE";
            // The cancel item is a plain BACK on page two and BACK_AND_NO_VALIDATE on the optional
            // page. Either way it is relabelled "CNL" and appended at the end.
            if("two".equals(inPageId)) mobileConst = "BACK";
                MenuBarValueObject cancel = MenuBarValueObject.createMenuBarValueObject(mobileConst);
                // A null from the factory is skipped, so nothing is added.
                if (cancel != null) {
                    cancel.setLabel("CNL");
                    inOutMenuBarItems.add(cancel);
                }
            }

            // The inspection bundle variform gets CLEAR at the front of the menu.
            if (inVariformIDs.contains("MYI009")){
                inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("CLEAR"));
            }

        } else {
            // On any other page the cancel flag is dropped, so a later visit to the inspection
            // pages starts without it.
            N4MobileUtil.removeLocalMapInUserSession(CANCEL_FLAG);
        }

        // Only the menu lists are changed. The title is returned as received.
        return inTitle;

    }

    @SuppressWarnings("unused")
    public void clearAction(WebRequestContext inContext, String inPageId, List<String> inVariformList, Map<String, FieldChanges> inProgramData) {
        // Clearing bundles replaces the bundle entry with one that holds only the master value. It
        // sets UNBUNDLE_ALL and keeps the previous slave changes under OLD_BUNDLE. While
        // UNBUNDLE_ALL is TRUE, further clears do nothing.
        if (inVariformList.contains("YINVBundles")){
            Boolean unBundleAllFlag= (Boolean)N4MobileUtil.getLocalMapInUserSession(UNBUNDLE_ALL );
            if(unBundleAllFlag==null || !(unBundleAllFlag)) {
                FieldChanges slaveFcs = inProgramData.get("YINVBundles");
                if(slaveFcs != null && slaveFcs.getFieldChangeCount() > 0) {

                    // Each slave field from 1 to 6 is set to its own new value, or "" when no
                    // change exists. For example, ID1 "X" stays "X", and a missing ID2 becomes "".
                    // This makes the fields exist in the changes saved as OLD_BUNDLE.
                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1,
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1) != null ?
                                    slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D1).getNewValue() : "");

                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2,
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2) != null ?
                                    slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D2).getNewValue() : "");

                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3,
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3) != null ?
                                    slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D3).getNewValue() : "");

                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4,
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4) != null ?
                                    slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D4).getNewValue() : "");

                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5,
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5) != null ?
                                    slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D5).getNewValue() : "");

                    slaveFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6,
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6) != null ?
                                    slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D6).getNewValue() : "");

                    // The seventh slave field is touched only if it is already present, so a
                    // bundle without a seventh slot does not gain one.
                    if (slaveFcs.getFieldIds().contains(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7)) {
                        slaveFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7,
                                slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7) != null ?
                                        slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_I_D7).getNewValue() : "");
                    }
                }
                // The replacement entry holds only the bundle master, so the cleared screen shows
                // no slaves.
                FieldChanges newFcs = new FieldChanges();
                if(slaveFcs != null) {
                    newFcs.setFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_MASTER,
                            slaveFcs.getFieldChange(InventoryMobileGuiMetafield.YINV_BUNDLE_MASTER).getNewValue());
                }

                N4MobileUtil.setLocalMapInUserSession(UNBUNDLE_ALL,Boolean.TRUE);
                // The slave changes are stored as they are after the rewrite above, and this may
                // be null when the entry was missing.
                N4MobileUtil.setLocalMapInUserSession(OLD_BUNDLE,slaveFcs);
                inProgramData.put("YINVBundles", newFcs);
            }
        }  else if (inVariformList.contains("MYI009")) {
            // The inspection bundle screen is cleared by a shared utility instead.
            InventoryMobileUtil.clearBundlesScreen(inVariformList, inProgramData);
        }
    }

    /**
     * Moves COMMIT and then SHORTCUT to the front, giving [SHORTCUT, COMMIT, ...]. If either id
     * occurs more than once, the last match is the one moved. An item that is not found is not
     * added. The list passed in is changed in place and returned.
     */
    private List<MenuBarValueObject> customizeMenuBarItems(List<MenuBarValueObject> inOutMenuBarItems) {
        MenuBarValueObject shortCut = null;
        MenuBarValueObject commit = null;
        Iterator<MenuBarValueObject> menuItr = inOutMenuBarItems.iterator();
        while (menuItr.hasNext()) {
            MenuBarValueObject obj = menuItr.next();

            if ("SHORTCUT".equals((obj).getId())) {
                shortCut = obj;

            }
            if ("COMMIT".equals(obj.getId())) {
                commit = obj;

            }
        }
        inOutMenuBarItems.remove(shortCut);
        inOutMenuBarItems.remove(commit);
        if(commit != null) inOutMenuBarItems.add(0, commit);
        if(shortCut != null) inOutMenuBarItems.add(0, shortCut);
        return inOutMenuBarItems;

    }

    /**
     * Locks all ten string and eight date UFV flex fields on the unit variform.
     */
    private void setFlexFieldsReadOnly() {
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING01, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING02, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING03, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING04, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING05, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING06, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING07, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING08, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING09, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING10, true);

        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE01, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE02, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE03, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE04, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE05, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE06, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE07, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE08, true);

    }

    /**
     * The three stop indicators (road, rail, vessel) on the unit screen are display-only.
     */
    private void setStopFieldsReadOnly() {
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UNIT_STOPPED_ROAD, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UNIT_STOPPED_RAIL, true);
        N4MobileUtil.setReadOnly("YINVUnit", InventoryGuiMetafield.UNIT_STOPPED_VESSEL, true);

    }

    /**
     * Each of the eighteen UFV flex fields is rendered only when the inspection helper bean
     * reports that its field id is defined. Setting true explicitly also restores any field hidden
     * earlier in the session.
     */
    private void renderUfvFlexFields(WebRequestContext inContext) {
        MobileYardAndRailInspectionHelper yardInspMngr = (MobileYardAndRailInspectionHelper)inContext.getBean("mobileYardAndRailInspectionHelper");
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING01.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING01, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING01, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING02.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING02, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING02, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING03.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING03, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING03, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING04.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING04, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING04, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING05.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING05, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING05, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING06.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING06, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING06, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING07.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING07, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING07, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING08.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING08, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING08, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING09.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING09, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING09, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_STRING10.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING10, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_STRING10, true);
        }

        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE01.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE01, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE01, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE02.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE02, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE02, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE03.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE03, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE03, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE04.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE04, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE04, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE05.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE05, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE05, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE06.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE06, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE06, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE07.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE07, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE07, true);
        }
        if (!yardInspMngr.isFlexFieldDefined(InventoryGuiMetafield.UFV_FLEX_DATE08.getFieldId())) {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE08, false);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryGuiMetafield.UFV_FLEX_DATE08, true);
        }



    }

    /**
     * Both genset fields are shown or hidden together by the genset privilege.
     */
    private void renderGensetFields(UserContext inContext) {
        if (InventoryMobilePrivs.MOBILE_YARD_INVENTORY_GENSET.isAllowed(inContext)) {
            N4MobileUtil.setRendered("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET, true);
            N4MobileUtil.setRendered("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET_TYPE, true);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET, false);
            N4MobileUtil.setRendered("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET_TYPE, false);
        }
    }

    /**
     * The chassis field follows its own privilege, independent of the genset privilege.
     */
    private void renderChassisField(UserContext inContext) {
        if (InventoryMobilePrivs.MOBILE_YARD_INVENTORY_CHASSIS.isAllowed(inContext)) {
            N4MobileUtil.setRendered("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, true);
        } else {
            N4MobileUtil.setRendered("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, false);
        }
    }

    /**
     * Removes messages of supplied property key from supplied message collector.
     * @return a message collector without supplied property key
     */
    private MessageCollector removeMessageFromMessageCollector(MessageCollector inOutCollector, PropertyKey inPropertyKey) {
        // Builds a new collector with every message whose key differs from the given one. The
        // input collector is only read. Each message that is dropped also switches page two to the
        // unit variform. For example, [validation, other] returns [other] and sets page two to
        // YINVUnit.
        MessageCollector br = MessageCollectorFactory.createMessageCollector();
        List<UserMessage> msgs = inOutCollector.getMessages();
        for (UserMessage msg : msgs) {
            if (!inPropertyKey.equals(msg.getMessageKey())) {
                br.appendMessage(msg);
            } else {
                setVariformsOnPage("two", "YINVUnit");
            }
        }
        return br;
    }

    /**
     * A single static log4j logger is used by all the catch blocks in this class.
     */
    private static final Logger LOGGER = Logger.getLogger(InventoryMobileYardInventory.class);
}

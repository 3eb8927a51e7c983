package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for MX Action classes related to creating a set of damages for a container bundle.  If you are creating customizations for these Actions,
 * you should only modify (or even derive from) the method AbstractMobileBundleDamagesAction#populateBundleDamageValues.
 *
 */

public abstract class AbstractMobileBundleDamagesAction implements IMobileAction {
    /**
     * Set by createNewVariformForBundleDamages and read by createBundleDamageVariformData, so that
     * method must run first.
     */
    protected String _newDmgVariformId;
    protected String _newMoreDmgVariformId;
    /**
     * Set as a side effect of validateBundleId, including to null when the field is absent;
     * createBundleDamageVariformData uses it as the map key.
     */
    protected String _bundleIdValue;

    /**
     * @see com.talbero.argo.web.IMobileAction#executeAction(com.talbero.framework.web.context.WebRequestContext, String, java.util.List,
     * java.util.Map, String) .. 
     */
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList,
                                          Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        return null;
    }



    /**
     * Creates an MX error message and returns it, if there is an error regarding the bundle id.  Returns null if no error.  This method should be
     * called in the populateBundleDamageValues method.
     *
     * @param inProgramData The form data sent from the MX client
     * @param inBundleStr   The bundle field id prefix; the last character of the source button ID is appended to it
     * @param inSrcButtonId The source MX button ID
     * @param inVariformId  The current variform the data came from.
     * @return The MX error message (or null if no problem)
     */
    @Nullable
    protected MessageCollector validateBundleId(Map<String, FieldChanges> inProgramData, String inBundleStr,
                                                String inSrcButtonId, String inVariformId) {
        // Only the last character of the button ID is used. For example, prefix "BND" with button
        // "BTN3" gives "BND3", so buttons ending in the same character share one field. An empty
        // button ID throws StringIndexOutOfBoundsException.
        String bundleId = inBundleStr + inSrcButtonId.charAt(inSrcButtonId.length() - 1);
        MetafieldId bundleMfId = MetafieldIdFactory.valueOf(bundleId);
        return validateBundleId(inProgramData, bundleMfId, inVariformId);
    }


    /**
     * Similar to AbstractMobileBundleDamagesAction#validateBundleId(Map, String, String, String), but the MetafieldId you provide should be the exact ID
     * for the bundle-related field.
     */
    @Nullable
    protected MessageCollector validateBundleId(Map<String, FieldChanges> inProgramData, MetafieldId inBundleId,
                                                String inVariformId) {
        // The value is looked up by the right-most node of the metafield ID only, within the given
        // variform.
        _bundleIdValue = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inBundleId.getMfidRightMostNode());
        if (_bundleIdValue == null) {   //MX is supposed to return an error on this already.  But let's be on the safe side.
            MessageCollector msg = new BizResponse();
            // The violation names inBundleId, so the required-field error is tied to the bundle
            // field.
            msg.registerExceptions(BizViolation.create(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null, inBundleId));
            return msg;
        }
        return null;
    }


    /**
     * Creates the new variform IDs (one for creating damages, the other for adding additional damages, if needed) and configures the bundle damage
     * variform on the page ("optional" is the ID for "variform on page")
     *
     * @param inBundleDmgVariformId The bundle damage variform base ID
     * @param inSrcButtonId         The source MX button ID
     */
    protected void createNewVariformForBundleDamages(String inBundleDmgVariformId, String inSrcButtonId) {
        // For example, base "MYI010" with button "BTN2" gives "MYI010BTN2" and "MYI010BTN2-1". The
        // "-1" suffix must match the one createBundleDamageVariformData adds to the old ID.
        _newDmgVariformId = inBundleDmgVariformId + inSrcButtonId;
        _newMoreDmgVariformId = inBundleDmgVariformId + inSrcButtonId + CONTAINER_COPY;
        // The page shows the base variform ID, not the generated IDs.
        setVariformsOnPage("optional", inBundleDmgVariformId);
    }


    /**
     * Creates the new variform data for creating new bundle damages.  This method will not have to be modified in customizing the Action classes.
     *
     * @param inVariformId  The current variform (either the for creating damages or for adding damages to a bundle)
     * @param inProgramData Form data from the MX client
     * @return A HashMap of a bundle id and its corresponding damage variform (used for copying that newly created variform data into a new set of variform data)
     */
    protected Map<String, String> createBundleDamageVariformData(String inVariformId, Map<String, FieldChanges> inProgramData) {
        String dmgVariformId = _newDmgVariformId;
        String moreDmgVariformId = _newMoreDmgVariformId;
        //move the page's program data (or empty data if the page was not touched) to the new variform id
        //and clear the old entry
        FieldChanges damagesData = inProgramData.get(inVariformId);
        // An untouched page has no entry, so an empty FieldChanges is used. The new ID then always
        // has a value.
        if (damagesData == null) {
            damagesData = new FieldChanges();
        }
        inProgramData.put(dmgVariformId, damagesData);
        // The old key is mapped to null rather than removed.
        inProgramData.put(inVariformId, null);

        // The add-more-damages variform is found by the same "-1" suffix convention.
        String oldMoreDmgVariformId = inVariformId + CONTAINER_COPY;
        damagesData = inProgramData.get(oldMoreDmgVariformId);
        if (damagesData == null) {
            damagesData = new FieldChanges();
        }
        inProgramData.put(moreDmgVariformId, damagesData);
        inProgramData.put(oldMoreDmgVariformId, null);

        // Keyed by bundle ID, so a later call for the same bundle replaces the earlier variform
        // ID. validateBundleId must have set _bundleIdValue first.
        _bundleDamageMap.put(_bundleIdValue, _newDmgVariformId);
        // The returned map holds only this bundle, while _bundleDamageMap keeps every bundle
        // handled by this instance.
        Map<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put(_bundleIdValue, _newDmgVariformId);
        return hashMap;
    }


    /**
     * Adds or replaces the variforms on the page (by variform ID).
     *
     * @param inPageId      The page to which the variform will be attached
     * @param inVariformIds A list of the IDs of the variforms using, ex. "MYI001, MYI002, MYI003"
     */
    protected void setVariformsOnPage(String inPageId, String inVariformIds) {
        if (inVariformIds != null) {
            N4MobileUtil.getUserModel().getDisplayedVariforms().put(inPageId, inVariformIds);
        } else { //handling the case in case the static strings are accidentally mistyped incorrectly
            // A null list still registers the page key, with an empty string.
            N4MobileUtil.getUserModel().getDisplayedVariforms().put(inPageId, "");
        }
    }


    /**
     * Creates the bundle damages for the given bundle.
     *
     * @param inContext     The web request context
     * @param inProgramData Form data from the MX client
     * @param inSrcButtonId The source MX button ID
     */
    protected abstract void populateBundleDamageValues(WebRequestContext inContext,
                                                       Map<String, FieldChanges> inProgramData, String inSrcButtonId);


    /**
     * Bundle ID to damage variform ID. This accumulates across calls for the life of the instance.
     */
    protected Map<String, String> _bundleDamageMap = new HashMap<String, String>();
    /**
     * Suffix that names the add-more-damages copy of a variform.
     */
    protected static final String CONTAINER_COPY = "-1";
}

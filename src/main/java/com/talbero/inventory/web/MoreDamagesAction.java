/*
 * Handles the three damage "more" buttons by swapping a damage form's entries with those of its
 * companion form, whose id is the form id plus "-1". Each button maps to one form: container
 * damage to MYI003, new-container damage to MYI016 and genset damage to MYI019. Any other or null
 * button id leaves the program data untouched, and a new empty BizResponse is returned in every
 * case.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.List;
import java.util.Map;

public class MoreDamagesAction implements IMobileAction {

    public static final String BEAN_ID = "moreDamagesAction";
    private static final String MORE_PAGE_ID_SUFFIX = "-1";

    @Override
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

        if (inSrcButtonId != null && InventoryMobileGuiMetafield.MY_CONTAINER_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
            exchangeDamages("MYI003", inProgramData);
        } else if (inSrcButtonId != null && InventoryMobileGuiMetafield.MY_NEW_CONTAINER_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
            exchangeDamages("MYI016", inProgramData);
        } else  if (inSrcButtonId != null && InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE.getFieldId().equals(inSrcButtonId)) {
            exchangeDamages("MYI019", inProgramData);
        }

        return new BizResponse();
    }

    /**
     * Swaps the two entries, e.g. for MYI003: MYI003 gets what MYI003-1 held, or a new empty
     * FieldChanges if it held nothing, and MYI003-1 gets a new FieldChanges built from MYI003's
     * former entry.
     */
    private void exchangeDamages(String inVariformId, Map<String, FieldChanges> inProgramData) {

        String copy = getMoreDamagesVariformId(inVariformId)  ;
        FieldChanges previousData = inProgramData.get(copy);
        if(previousData == null){
            previousData = new FieldChanges();
        }
        FieldChanges activeData = inProgramData.get(inVariformId);
        inProgramData.put(inVariformId, previousData);
        FieldChanges copyActiveDta = new FieldChanges(activeData);
        inProgramData.put(copy, copyActiveDta);
    }

    protected static String getMoreDamagesVariformId(String inDamageDetailsFormId) {
        return inDamageDetailsFormId + MORE_PAGE_ID_SUFFIX;
    }
}

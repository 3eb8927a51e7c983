/*
 * Declares filling an in-out map of FieldChanges for a unit facility visit gkey, setting a mobile
 * value convertor, and mapping a mobile field id to a unit field id.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileValueConvertor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.web.context.WebRequestContext;

import java.io.Serializable;
import java.util.Map;

public interface IInventoryMobileFormPopulator {

    void populateProgramDataFromDB(WebRequestContext inContext, Serializable inUfvGkey, Map<String, FieldChanges> inOutProgramData);

    void setValueConvertor(IMobileValueConvertor inMobileValueConvertor);

    MetafieldId getUnitMetafieldId(MetafieldId inMobileFieldId);
}

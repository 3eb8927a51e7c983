package com.talbero.argo;

import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer;

import java.io.Serializable;

/**
 * Stand-in for the host framework: the argo field synthesizer (bean "argoSynthesizer"): a guarantee's applied-to event id is
 * the event type of the chargeable unit event it applies to; other fields have no synthesized value here.
 */
public class ArgoSynthesizer extends AbstractFieldSynthesizer {

    public Object synthesizeFieldValue(MetafieldId inField, MetafieldIdList inDependentFields, ValueSource inValues) {
        if (ArgoBizMetafield.GNTE_APPLIED_TO_EVENT_ID.equals(inField)
                && BillingExtractEntityEnum.INV.equals(inValues.getFieldValue(ArgoExtractField.GNTE_APPLIED_TO_CLASS))) {
            Serializable cueGkey = (Serializable) inValues.getFieldValue(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY);
            ChargeableUnitEvent cue = cueGkey == null ? null : HibernateApi.getInstance().get(ChargeableUnitEvent.class, cueGkey);
            return cue == null ? null : cue.getBexuEventType();
        }
        return null;
    }
}

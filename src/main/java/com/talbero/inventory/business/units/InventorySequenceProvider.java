/*
 * Hands out inventory sequence values scoped to the thread's complex key. The two getters draw
 * yearly values for the test and PIN sequences through the inherited getNextSeqValueWithinYear.
 * findTestSequence loads the test sequence row with a select-for-update query.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ArgoSequence;
import com.talbero.argo.business.model.ArgoSequenceProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

public class InventorySequenceProvider extends ArgoSequenceProvider {

    public Long getTestNextSeqValueWithinYear() {
    	return super.getNextSeqValueWithinYear(TEST, (Long) ContextHelper.getThreadComplexKey());
    }
	
    public Long getPinNbrNextSeqValue() {
    	return super.getNextSeqValueWithinYear(PIN_NBR, (Long) ContextHelper.getThreadComplexKey());
    }
    
    /**
     * Select-for-update locks the matching row for the current transaction; the unique-entity
     * lookup expects at most one row per sequence id and complex.
     */
    public ArgoSequence findTestSequence () {
		DomainQuery dq = QueryUtils.createDomainQuery("ArgoSequence")
			.addDqPredicate(PredicateFactory.eq(ArgoField.SEQ_ID, TEST))
			.addDqPredicate(PredicateFactory.eq(ArgoField.SEQ_TOPOLOGY_GKEY, ContextHelper.getThreadComplexKey()))
			.setSelectForUpdate(true);
		return (ArgoSequence) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

	/**
	 * Sequence ids passed to the inherited sequence methods.
	 */
	private static final String PIN_NBR = "PN";
	private static final String TEST = "INVTESTSEQ";
}

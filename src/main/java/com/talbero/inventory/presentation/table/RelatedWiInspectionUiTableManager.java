package com.talbero.inventory.presentation.table;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * Manager for all the WorkInstructions that have the same {@link com.talbero.inventory.business.units.UnitFacilityVisit ufv} as the source WorkInstruction,
 * plus its companion WorkInstructions.
 * </p>
 *
 */
public class RelatedWiInspectionUiTableManager extends DefaultSharedUiTableManager {

	@Override
	public DataQuery createQuery() {
        // The "source" attribute must be a non-empty List whose first entry is the source WI gkey.
        // Further entries are ignored.
        Serializable wiGkey = (Serializable) ((List)getAttribute("source")).get(0);
		// The source WI itself is left out of the same-ufv list.
		Serializable ufvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(WorkInstruction.class
				.getSimpleName(), wiGkey, MovesCompoundField.WI_UYV_UFV);
		// Build the listed Work Instructions predicate
		PredicateIntf otherWisForSameUfvPredicate = PredicateFactory.conjunction()
				.add(PredicateFactory.eq(MovesCompoundField.WI_UYV_UFV, ufvGkey))
				.add(PredicateFactory.ne(MovesCompoundField.WI_GKEY, wiGkey));
		// Build Companion Work Instructions predicate
		Collection<Serializable> companionWiGkeys = getCompanionWiGkeys(wiGkey);

        DomainQuery dq = (DomainQuery) super.createQuery();
		// With companions, a WI matches if it shares the ufv or is a companion, so companions on
		// another ufv are included too. Without companions, only the ufv predicate is added, which
		// avoids an empty IN list.
		if (!companionWiGkeys.isEmpty()) {
			dq.addDqPredicate(PredicateFactory.disjunction()
					//Establish the predicates as "Explicit ORs"
					.add(otherWisForSameUfvPredicate)
					.add(PredicateFactory.in(MovesCompoundField.WI_GKEY, companionWiGkeys)));
		} else
			dq.addDqPredicate(otherWisForSameUfvPredicate);
        return dq;
	}
	/**
	 * Gathers the twin companion and the other WIs in the tandem set.
	 * @param inWikey Gkey of the WI being worked on.
	 * @return Collection of the gkeys of the twin and tandem WIs.
	 */
	private static Collection<Serializable>getCompanionWiGkeys(Serializable inWikey) {
		// Filled inside the callback and read after invoke returns.
		final List<Serializable> companionWiGkeys = new ArrayList<Serializable>();
		final PersistenceTemplate pt = new PersistenceTemplate(FrameworkPresentationUtils.getUserContext());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Any failure while loading is logged. The gkeys gathered so far are still
				// returned, so the table still shows the WIs for the same ufv.
				try {
					WorkInstruction workInstruction = WorkInstruction.hydrate(inWikey);
					if (workInstruction != null) {
						WorkInstruction twin = workInstruction.getTwinCompanion();
						if (twin != null) {
							companionWiGkeys.add(twin.getWiGkey());
						}
						Set<WorkInstruction> otherWorkInstructionsInTandemSet = workInstruction.getOtherWorkInstructionsInTandemSet();
						otherWorkInstructionsInTandemSet.stream().forEach(inWorkInstruction -> companionWiGkeys.add(inWorkInstruction.getWiGkey()));
					}
				} catch (Exception e) {
					final TransactionParms parms = TransactionParms.getBoundParms();
					MessageCollector msgCollector = parms.getMessageCollector();
					msgCollector.registerExceptions(e);
					LOGGER.error("doInTransaction: " + msgCollector.toLoggableString(FrameworkPresentationUtils.getUserContext()));
				}
			}
		});
		return companionWiGkeys;
	}

	private static final Logger LOGGER = Logger.getLogger(RelatedWiInspectionUiTableManager.class);

}

/*
 * Shared fixtures for guarantee tests. One helper builds an entity-mapping predicate that maps an
 * agent onto a storage rule with a free-day count. Two helpers find or create an agent, storage
 * calendar, storage rule and line operator in one yard-scoped transaction, then attach that
 * predicate to the operator as its line storage rule. Another drives a container through stow-plan
 * and vessel discharge and returns the key of the STORAGE chargeable unit event found for the
 * resulting visit.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.FieldValue;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.StorageRule;

import java.io.Serializable;

import junit.framework.TestCase;

public abstract class GuaranteeBaseTestCase extends AbstractInventoryTestCase {

	public GuaranteeBaseTestCase(String inS) {
		super(inS);
	}

	 protected ValueHolder createRule(MetafieldId inMetafieldId, Agent inAgent, String inSruleId, Long inSruleGkey , int inAmountOfFreeDays, ValueHolder inSibling) {
		 // The result is a single non-negated EQ predicate on inMetafieldId whose value is the
		 // agent's gkey and whose UI value is the agent's id, so inAgent must not be null.
		 ValueObject vao = new ValueObject("EntityMappingPredicate");
		 // The storage rule key carries the gkey as value and the rule id as display text.
		 FieldValue fv1 = new FieldValue(InventoryBizMetafield.STORAGE_RULE_TABLE_KEY, inSruleGkey, inSruleId);
		 // The free-day count is stored both as the int and as its string, e.g. 5 gives value 5
		 // displayed as "5".
		 FieldValue fv2 = new FieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, inAmountOfFreeDays, String.valueOf(inAmountOfFreeDays));
		 FieldValue[] fv = {fv1, fv2};
		 vao.setFieldValue(ArgoField.EMAPP_METAFIELD, inMetafieldId);
		 vao.setFieldValue(ArgoField.EMAPP_VERB, PredicateVerbEnum.EQ);
		 vao.setFieldValue(ArgoField.EMAPP_VALUE,inAgent.getBzuGkey());
		 vao.setFieldValue(ArgoField.EMAPP_NEGATED, Boolean.FALSE);
		 vao.setFieldValue(ArgoField.EMAPP_UI_VALUE, inAgent.getBzuId());
		 // inSibling chains this predicate to a following one; passing null ends the chain here.
		 vao.setFieldValue(ArgoField.EMAPP_NEXT_PREDICATE, inSibling);
		 vao.setFieldValue(ArgoField.EMAPP_SUB_PREDICATE, null);
		 // The mapped values are what a match on this predicate yields: the storage rule and its
		 // free days.
		 vao.setFieldValue(ArgoBizMetafield.EMAPP_MAPPED_VALUES, fv);
		 return vao;
	 }


	/**
	 * Returns the bexu gkey of the STORAGE event created for inCtrId after a stow plan and
	 * discharge on vessel visit inCvId. Any failed response or a missing event fails the test by
	 * assertion rather than returning null.
	 */
	protected Long createCueByStowDischarge (String inCtrId,
											 String inCvId,
											 String inLineId) {
		Long extractGkey = null;
		try {
			// The storage CUE setting is switched on only for the length of this call; the finally
			// block switches it off again even when an assertion throws.
			setStorageCueCpx();
			FieldChanges stowChanges = getDefaultVesselStowplanFieldChanges(inCtrId, inCvId, inLineId);
			// On top of the default stow changes, the unit's line operator is set explicitly to
			// inLineId.
			stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineId);
			BizResponse response = stowPlanContainer(stowChanges);
			assertTrueResponseSuccess(response);

			// The visit gkey is taken from the stow response because the event lookup below is
			// keyed by it.
			Serializable ufvGkey = extractUfvGkeyFromResponse(response);

			BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(inCvId, inCtrId));

			assertTrueResponseSuccess(dischResponse);

			startHibernateAtYard1111();

			// The event is matched by visit gkey, container id and the STORAGE event type key
			// together.
			ChargeableUnitEvent cue = findByUfvGkeyAndEventType(ufvGkey, inCtrId, ChargeableUnitEventTypeEnum.STORAGE.getKey());

			assertNotNull("unfortunately CUE with id " + inCtrId + " not found", cue);
			extractGkey = cue.getBexuGkey();

			endHibernate();
		} finally {
			nullifyStorageCueCpx();
		}
		return extractGkey;
	}

	/**
	 * Creates a line operator with details of guarantee limit per unit and sets the created Line Operator into a SRUL DTO
	 * into Ufv free Days Allowed attribute
	 * @param inMappingBizUnitId maps into Agent1
	 * @param inLineId the created Line Operator biz unit Id
	 * @param inFreeDaysAllowed Ufv Free days to depict amount of free days
	 */
	protected Serializable createLineOperatorAndSetRuleDto(final String inMappingBizUnitId, final String inStorageRuleId, final String inLineId,
													  final int inFreeDaysAllowed) {
		// One-element arrays let the anonymous callback pass values back out, since locals
		// captured by an inner class must be final.
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] agentGkey = new Serializable[1];
		// All lookups and changes below run in one transaction; the find-or-create calls reuse
		// existing rows when the same ids are passed again.
		sessionForYard1111().invoke(new CarinaPersistenceCallback()
		{
			protected void doInTransaction()
			{
				Agent agent = Agent.findOrCreateAgent(inMappingBizUnitId, inMappingBizUnitId);
				agentGkey[0] = agent.getBzuGkey();
				// The storage calendar is created under the storage rule's own id and then passed
				// to the storage rule.
				ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, inStorageRuleId, "Test Storage Calendar", false);
				StorageRule storageRule = StorageRule.findOrCreateStorageRule(inStorageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, "YARD_IN", "YARD_OUT", calendar);
				TestCase.assertNotNull(storageRule);
				LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(inLineId);
				lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, inLineId);
				// Every operator set up here gets a per-unit guarantee limit of 12000.
				lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT,12000d);
				lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS,CreditStatusEnum.OAC);
				lineGkey[0] = lineOperator1.getBzuGkey();

				// Maps UFV_AGENT1 equal to the agent onto this storage rule with inFreeDaysAllowed
				// free days, as a single predicate with no sibling.
				ValueHolder storageRuleDto = createRule(UnitField.UFV_AGENT1, agent, inStorageRuleId, storageRule.getSruleGkey(), inFreeDaysAllowed, null);
				lineOperator1.setLineStorageRuleDto(storageRuleDto);
			}
		});
		// Only the line operator's gkey is returned to the caller.
		return lineGkey[0];
	}

	/**
	 * Creates a line operator with details of guarantee limit per unit and sets the created Line Operator into a SRUL DTO
	 * into Ufv free Days Allowed attribute
	 * @param inMappingBizUnitId maps into Agent1
	 * @param inLineId the created Line Operator biz unit Id
	 * @param inFreeDaysAllowed Ufv Free days to depict amount of free days
	 */
	protected Serializable createLineOperatorWithCreditStatusCashAndSetRuleDto(final String inMappingBizUnitId, final String inStorageRuleId, final String inLineId,
															   final int inFreeDaysAllowed) {
		final Serializable[] lineGkey = new Serializable[1];
		final Serializable[] agentGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Agent agent = Agent.findOrCreateAgent(inMappingBizUnitId, inMappingBizUnitId);
				agentGkey[0] = agent.getBzuGkey();
				ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.STORAGE, inStorageRuleId, "Test Storage Calendar", false);
				StorageRule storageRule = StorageRule.findOrCreateStorageRule(inStorageRuleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, "YARD_IN", "YARD_OUT", calendar);
				TestCase.assertNotNull(storageRule);
				LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(inLineId);
				lineOperator1.setFieldValue(ArgoRefField.BZU_NAME, inLineId);
				lineOperator1.setFieldValue(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT,12000d);
				// Apart from this CASH credit status, the setup matches
				// createLineOperatorAndSetRuleDto, which sets OAC.
				lineOperator1.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS,CreditStatusEnum.CASH);
				lineGkey[0] = lineOperator1.getBzuGkey();

				ValueHolder storageRuleDto = createRule(UnitField.UFV_AGENT1, agent, inStorageRuleId, storageRule.getSruleGkey(), inFreeDaysAllowed, null);
				lineOperator1.setLineStorageRuleDto(storageRuleDto);
			}
		});
		return lineGkey[0];
	}
}

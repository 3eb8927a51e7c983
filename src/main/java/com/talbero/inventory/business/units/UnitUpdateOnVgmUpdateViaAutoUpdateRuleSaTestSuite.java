/*
 * Tests auto-update rules that either copy a weight field into a unit's verified gross mass (VGM)
 * or copy the VGM back into the gross weight. Each test first creates or reuses an active rule
 * through a helper that runs in its own yard session. It stores the rule key in the shared field,
 * builds a yard unit and changes a weight in one session. It then rehydrates the unit in a later
 * session to check what the rule wrote. The tearDown method removes the rule through that shared
 * key, and some tests also remove it in their own finally blocks.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.AutoUpdateField;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.services.util.EventTestUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class UnitUpdateOnVgmUpdateViaAutoUpdateRuleSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Key of the rule made by the running test; deleteAutoUpdateRule reads it and does nothing
	 * while it is null.
	 */
	private Serializable _autoUpdateRuleGKey;

	public UnitUpdateOnVgmUpdateViaAutoUpdateRuleSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Runs after super.tearDown(), and opens its own yard session through sessionForYard1111
		// rather than reusing a test session.
		deleteAutoUpdateRule();
	}

	/**
	 * The rule copies the gate-measured weight into the VGM values field, so saving that weight on
	 * a sealed yard unit should leave the VGM equal to it.
	 */
	public void testUpdateVgmWithGateScaleWtViaAur() {

		String fieldFromWhichValueHasToUpdate = InvField.UNIT_GOODS_AND_CTR_WT_KG_GATE_MEASURED.getFieldId();
		
		_autoUpdateRuleGKey = createOrUpdateAutoUpdateRule(fieldFromWhichValueHasToUpdate);
		
		try {

			// A unique container id per run keeps the unit from clashing with units left by
			// earlier runs.
			String ctrId = ArgoTestUtil.getUniqueId("VGSU");
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			// The third seal value is UNIQUE_SEAL_VALUE, the value the rule's saved predicate
			// compares against seal number 3; without it the rule would not match this unit.
			unit.updateSeals("S01", null, UNIQUE_SEAL_VALUE, null);
			// Ending the session here and hydrating in a fresh one makes the following checks read
			// persisted state, not the in-memory object.
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			// The VGM must start null, so the later equality can only come from the rule.
			assertNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			
			unit.setFieldValue(fieldFromWhichValueHasToUpdate, CONTAINER_WEIGHT_KG);
			
			this._hibernateApi.save(unit);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			assertEquals(CONTAINER_WEIGHT_KG, unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			endHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

	}

	/**
	 * Same flow as the gate test, but the rule's source is the yard-measured weight.
	 */
	public void testUpdateVgmWithYardMeasuredWtViaAur() {

		String fieldFromWhichValueHasToUpdate = InvField.UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED.getFieldId();
		
		_autoUpdateRuleGKey = createOrUpdateAutoUpdateRule(fieldFromWhichValueHasToUpdate);
		
		try {

			String ctrId = ArgoTestUtil.getUniqueId("VYMU");
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			unit.updateSeals("S01", null, UNIQUE_SEAL_VALUE, null);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			assertNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			
			unit.setFieldValue(fieldFromWhichValueHasToUpdate, CONTAINER_WEIGHT_KG);
			
			this._hibernateApi.save(unit);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			assertEquals(CONTAINER_WEIGHT_KG, unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			endHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

	}
	
	/**
	 * The rule's source is the unit gross weight; besides saving the unit, the test also sends the
	 * same weight through updatePhysicalStatus on the facility visit.
	 */
	public void testUpdateVgmWithContainerGrossWtViaAur() {

		String fieldFromWhichValueHasToUpdate = InvField.UNIT_GOODS_AND_CTR_WT_KG.getFieldId();
		
		_autoUpdateRuleGKey = createOrUpdateAutoUpdateRule(fieldFromWhichValueHasToUpdate);
		
		try {

			String ctrId = ArgoTestUtil.getUniqueId("VYMU");
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			// The visit key is kept because updatePhysicalStatus runs outside this session and
			// needs keys, not entities.
			Serializable ufvGkey = ufv.getUfvGkey();
			Unit unit = ufv.getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			unit.updateSeals("S01", null, UNIQUE_SEAL_VALUE, null);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			assertNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			
			unit.setFieldValue(fieldFromWhichValueHasToUpdate, CONTAINER_WEIGHT_KG);
			
			this._hibernateApi.save(unit);
			endHibernate();
			
			FieldChanges changes = new FieldChanges();
			changes.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG, CONTAINER_WEIGHT_KG);
			BizResponse updateResponse = updatePhysicalStatus(new Serializable[] { ufvGkey }, changes);
			assertTrueResponseSuccess(updateResponse);
			
			startHibernateAtYard1111();
			// Looks for the AutoUpdateField that links the VGM values field, this source field and
			// this rule key; the VGM is only asserted when that link row exists.
			DomainQuery dq = QueryUtils.createDomainQuery("AutoUpdateField")
					.addDqPredicate(PredicateFactory.eq(ServicesField.AUTOFIELD_FIELD_NAME,
							InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_VGM_VALUES.getFieldId()))
					.addDqPredicate(PredicateFactory.eq(ServicesField.AUTOFIELD_UPDATE_VALUE,
							fieldFromWhichValueHasToUpdate))
					.addDqPredicate(
							PredicateFactory.eq(ServicesField.AUTOFIELD_AUTO_UPDATE_RULE, this._autoUpdateRuleGKey));
			boolean ruleExists = this._hibernateApi.existsByDomainQuery(dq);
			if(ruleExists){
				unit = Unit.hydrate(unitGkey);
				assertEquals(CONTAINER_WEIGHT_KG, unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			}
			endHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

	}	

	/**
	 * Reverse direction: a rule on UNIT_VGM_UPDATED copies the VGM into the gross weight. Trace:
	 * gross 13000 and VGM 14000 are saved, then the VGM becomes 15000, so the gross should end
	 * equal to the VGM, and the event should record a gross-weight change whose old and new values
	 * differ.
	 */
	public void testUpdateGrossWtWithVgmHasFieldChangesViaAur() {

		_autoUpdateRuleGKey = createOrUpdateAutoUpdateRuleForGrossWeight();

			String prevValue = null;
			String newValue = null;

			try{
				// The second argument limits the generated id, keeping the container id short.
				String ctrId = ArgoTestUtil.getUniqueId("GANU", 7);
				startHibernateAtYard1111();
				UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				Unit unit = ufv.getUfvUnit();
				Serializable unitGkey = unit.getUnitGkey();
				assertNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
				assertNotNull(unit.getUnitGoodsAndCtrWtKg());
				// Gross and VGM get different values so that a later match between them shows the
				// rule copied one into the other.
				unit.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, 13000.00d);
				unit.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, 14000.00d);
				this._hibernateApi.save(unit);
				endHibernate();
				
				startHibernateAtYard1111();
				unit = Unit.hydrate(unitGkey);
				assertNotSame(unit.getUnitGoodsAndCtrWtKg(), unit.getUnitGoodsAndCtrWtKgVerfiedGross());
				unit.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, 15000.00d);
				this._hibernateApi.save(unit);
				endHibernate();
				
				// The checks below use the unit object left over from the previous session, not a
				// newly hydrated one.
				startHibernateAtYard1111();

				assertTrue(EventTestUtils.sm().hasEventTypeBeenRecorded(EventEnum.UNIT_VGM_UPDATED, unit));
				assertNotNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
				assertEquals(unit.getUnitGoodsAndCtrWtKg(), unit.getUnitGoodsAndCtrWtKgVerfiedGross());
				
				Event event = EventTestUtils.em().getMostRecentEventByType(evnttyp(EventEnum.UNIT_VGM_UPDATED), unit);
				assertNotNull(event);

				Set<EventFieldChange> vgmFcs = event.getFieldChanges();
				assertTrue("Gross wt field change does not exist",
						isFieldChangeRecorded(vgmFcs, InventoryField.UNIT_GOODS_AND_CTR_WT_KG));
				// If several changes name the gross weight, the last one found in the set supplies
				// prevValue and newValue.
				for (EventFieldChange evntFc : vgmFcs) {
					if (InventoryField.UNIT_GOODS_AND_CTR_WT_KG.getFieldId().equals(evntFc.getEvntfcMetafieldId())) {
						prevValue = evntFc.getPrevVal();
						newValue = evntFc.getNewVal();
					}
				}
				assertNotNull("prevValue should not be null" + prevValue, prevValue);
				assertNotNull("newValue should not be null" + newValue, newValue);
				assertFalse("Recorded FieldChanges should not be same ", prevValue.equals(newValue));
				
			}catch(BizViolation inBizViolation){
				failOnException("testUpdateGrossWtWithVgmHasFieldChangesViaAur has Failed",
					inBizViolation);
			}
	}
	
	public void testUpdateVgmWithConstantValueWtViaAur() {

		// Same digits as CONTAINER_WEIGHT_KG, given as text because the rule stores a literal
		// value.
		final String vgmValueViaAur = "2.536363656988788E15";
		// This rule writes the literal straight into the VGM field whenever the unit property
		// update event fires for a unit carrying the unique seal.
		_autoUpdateRuleGKey = createOrUpdateAutoUpdateRuleForDbField(InvField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.getFieldId(),vgmValueViaAur);
		
		try {

			String ctrId = ArgoTestUtil.getUniqueId("VYMU");
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			unit.updateSeals("S01", null, UNIQUE_SEAL_VALUE, null);
			// The unit is made empty (MTY) before the weight change that triggers the rule.
			unit.updateFreightKind(FreightKindEnum.MTY);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			assertNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			
			unit.setFieldValue(InvField.UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED, CONTAINER_WEIGHT_KG);
			
			this._hibernateApi.save(unit);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			// The rule fires on the yard weight save, yet the VGM must still be null; the message
			// calls a written value an invalid gross mass.
			assertNull("Unfortunately unit got updated with invalid gross mass " + unit.getUnitGoodsAndCtrWtKgVerfiedGross(), unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			endHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

	}
	
	/**
	 * The rule writes the literal 25000 into the gross weight field, and the test expects the
	 * gross weight not to become 25000 on this empty unit.
	 */
	public void testUpdateGdsCtrGrossWithConstantValueWtViaAur() {

		final String vgmValueViaAur = "25000";
		_autoUpdateRuleGKey = createOrUpdateAutoUpdateRuleForDbField(InvField.UNIT_GOODS_AND_CTR_WT_KG.getFieldId(),vgmValueViaAur);
		
		try {

			String ctrId = ArgoTestUtil.getUniqueId("VYMU");
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufv.getUfvUnit();
			Serializable unitGkey = unit.getUnitGkey();
			unit.updateSeals("S01", null, UNIQUE_SEAL_VALUE, null);
			unit.updateFreightKind(FreightKindEnum.MTY);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			assertNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
			
			unit.setFieldValue(InvField.UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED, CONTAINER_WEIGHT_KG);
			
			this._hibernateApi.save(unit);
			endHibernate();
			
			startHibernateAtYard1111();
			unit = Unit.hydrate(unitGkey);
			assertFalse(Double.valueOf(vgmValueViaAur).equals(unit.getUnitGoodsAndCtrWtKg()));
			endHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally{
			startHibernateAtYard1111();
			// Purges the rule's AutoUpdateField rows matching the gross field, the literal and
			// this rule, and only then deletes the rule itself.
			DomainQuery dq = QueryUtils.createDomainQuery("AutoUpdateField")
					.addDqPredicate(PredicateFactory.eq(ServicesField.AUTOFIELD_FIELD_NAME,
							InvField.UNIT_GOODS_AND_CTR_WT_KG
							.getFieldId()))
					.addDqPredicate(PredicateFactory.eq(ServicesField.AUTOFIELD_UPDATE_VALUE,
							vgmValueViaAur))
					.addDqPredicate(
							PredicateFactory.eq(ServicesField.AUTOFIELD_AUTO_UPDATE_RULE, this._autoUpdateRuleGKey));
			ServiceTestUtils.purgeEntitiesByDomainQuery(dq);
			endHibernate();
			deleteAutoUpdateRule();
		}
	}

	/**
	 * The VGM (555) is set below the tare, then a VGM update is requested; the request must fail
	 * with the gross-less-or-equal-to-tare key, and no UNIT_VGM_UPDATED event may exist.
	 */
	public void testUpdateGrossWtWithVgmLessThanTareWtHasFieldChangesViaAur() {

		// One-element arrays let the lambdas below hand keys and the old data source back out,
		// since lambdas can only capture effectively final locals.
		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] ufvGkey = new Serializable[1];
		Double grossWt = 13000.00d;
		Double vgmWt = 555.00d;
		final DataSourceEnum[] oldDS = new DataSourceEnum[1];

		_autoUpdateRuleGKey = createOrUpdateAutoUpdateRuleForGrossWeight();

		String prevValue = null;
		String newValue = null;

		try {
			String ctrId = ArgoTestUtil.getUniqueId("LGKU", 7);

			// Setup DataSource
			sessionForYard1111().invokeRunnable(() -> {

				// The thread's current data source is saved so the next session can restore it
				// after setup runs as EDI_DCLT.
				oldDS[0] = ContextHelper.getThreadDataSource();
				ContextHelper.setThreadDataSource(DataSourceEnum.EDI_DCLT);

				UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				ufvGkey[0] = ufv.getUfvGkey();
				final Unit unit = ufv.getUfvUnit();
				unitGkey[0] = unit.getUnitGkey();
				assertNull(unit.getUnitGoodsAndCtrWtKgVerfiedGross());
				assertNotNull(unit.getUnitGoodsAndCtrWtKg());
				unit.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG, grossWt);
				unit.setFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, vgmWt);
				this._hibernateApi.save(unit);
			}).throwIfError();


			sessionForYard1111().invokeRunnable(() -> {
				ContextHelper.setThreadDataSource(oldDS[0]);
				Unit unit = Unit.hydrate(unitGkey[0]);
				// Confirms both weights were stored as given: gross 13000 and VGM 555.
				assertNotSame(unit.getUnitGoodsAndCtrWtKg(), unit.getUnitGoodsAndCtrWtKgVerfiedGross());
				assertEquals(grossWt,(unit.getUnitGoodsAndCtrWtKg()));
				assertEquals(vgmWt,(unit.getUnitGoodsAndCtrWtKgVerfiedGross()));
			}).throwIfError();

			BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
			FieldChanges changes = new FieldChanges();
			// Sets the VGM entity on the facility visit; the request runs through the invUpdateVGM
			// operation with the visit key.
			changes.setFieldChange(UnitField.UFV_UNIT_VGM_ENTITY, "LGKVERIFIED");
			CrudOperation crudOperation = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
			request.addCrudOperation(crudOperation);
			BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateVGM");
			assertResponseFailed(response, InventoryPropertyKeys.UNITS__GROSSWT_CANT_BE_LESS_OR_EQUAL_TO_TAREWT);

			sessionForYard1111().invokeRunnable(() -> {
				Unit unit = Unit.hydrate(unitGkey[0]);
				// Checks both the most recent event lookup and the full event history, so neither
				// path may show a UNIT_VGM_UPDATED event.
				Event event = EventTestUtils.em().getMostRecentEventByType(evnttyp(EventEnum.UNIT_VGM_UPDATED), unit);
				assertNull(event);

				EventManager sem = (EventManager) Roastery.getBean("eventManager");
				EventType eventType = EventType.findEventType(EventEnum.UNIT_VGM_UPDATED.getId());
				List<Event> eventList = sem.getEventHistory(eventType, unit);
				assertTrue("UNIT_VGM_UPDATED is wrongly recorded ",eventList.isEmpty());

			}).throwIfError();

		} finally {
			// Runs even when an assertion fails, so the rule does not leak into later tests;
			// tearDown then calls the delete again with the same key.
			deleteAutoUpdateRule();
		}
	}
	
	/**
	 * Deletes the rule in its own transaction and asserts that the collected messages report
	 * success.
	 */
	private void deleteAutoUpdateRule(){
		if(_autoUpdateRuleGKey != null){
			PersistenceTemplate persistenceTemplate = sessionForYard1111();
			MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					ServiceTestUtils.deleteAutoUpdateRule(_autoUpdateRuleGKey);
				}
			});
			TestUtils.assertTrueResponseSuccess(messageCollector);
		}
	}
	
	/**
	 * Builds, in one transaction, a rule on UNIT_PROPERTY_UPDATE limited by a saved predicate
	 * "seal number 3 equals UNIQUE_SEAL_VALUE". It maps the VGM values field to the given source
	 * field id and activates the rule. The rule goes out through setResult and comes back through
	 * getResult, and its key is returned. Because lookup is by the fixed name, later calls reuse
	 * and update the same rule.
	 */
	private Serializable createOrUpdateAutoUpdateRule(final String inAurValueField) {

		PersistenceTemplate persistenceTemplate = sessionForYard1111();
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				ValueHolder predicateVao = SavedPredicate.createPredicateValueHolder(InventoryField.UNIT_SEAL_NBR3,
						PredicateVerbEnum.EQ, UNIQUE_SEAL_VALUE, UNIQUE_SEAL_VALUE, 0, false, PredicateParmEnum.NO_PARM,
						null, null);
				SavedPredicate savedPredicate = new SavedPredicate(predicateVao);
				EventType eventType = evnttyp(EventEnum.UNIT_PROPERTY_UPDATE);

				AutoUpdateRule aur = ServiceTestUtils.findOrCreateAutoUpdateRule(UNIQUE_ARULE_NAME, eventType,
						savedPredicate, null, null);

				aur.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				AutoUpdateField autoUpdateField = ServiceTestUtils.createOrUpdateAutoUpdateField(aur,
						InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_VGM_VALUES.getFieldId(), inAurValueField);
				assertNotNull(autoUpdateField);
				setResult(aur);
			}
		});
		TestUtils.assertTrueResponseSuccess(messageCollector);
		AutoUpdateRule autoUpdateRule = (AutoUpdateRule) persistenceTemplate.getResult();

		return autoUpdateRule.getAutorlGkey();
	}

	/**
	 * Like createOrUpdateAutoUpdateRule, but the rule sets the given field to a literal value
	 * instead of the VGM values field from a source field.
	 */
	private Serializable createOrUpdateAutoUpdateRuleForDbField(final String inAurValueField, final String inAurValue) {

		PersistenceTemplate persistenceTemplate = sessionForYard1111();
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				ValueHolder predicateVao = SavedPredicate.createPredicateValueHolder(InventoryField.UNIT_SEAL_NBR3,
						PredicateVerbEnum.EQ, UNIQUE_SEAL_VALUE, UNIQUE_SEAL_VALUE, 0, false, PredicateParmEnum.NO_PARM,
						null, null);
				SavedPredicate savedPredicate = new SavedPredicate(predicateVao);
				EventType eventType = evnttyp(EventEnum.UNIT_PROPERTY_UPDATE);

				AutoUpdateRule aur = ServiceTestUtils.findOrCreateAutoUpdateRule(UNIQUE_ARULE_NAME, eventType,
						savedPredicate, null, null);

				aur.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				AutoUpdateField autoUpdateField = ServiceTestUtils.createOrUpdateAutoUpdateField(aur, inAurValueField, inAurValue);
				assertNotNull(autoUpdateField);
				setResult(aur);
			}
		});
		TestUtils.assertTrueResponseSuccess(messageCollector);
		AutoUpdateRule autoUpdateRule = (AutoUpdateRule) persistenceTemplate.getResult();

		return autoUpdateRule.getAutorlGkey();
	}

	
	/**
	 * Makes sure the UNIT_VGM_UPDATED event type exists, then finds or creates an active rule with
	 * no predicate. The rule maps the VGM values metafield to the unit VGM field by qualified id,
	 * so any unit raising that event matches.
	 */
	private Serializable createOrUpdateAutoUpdateRuleForGrossWeight() {

		PersistenceTemplate persistenceTemplate = sessionForYard1111();
		MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				EventType eventType = EventType.updateOrCreateEventType(EventEnum.UNIT_VGM_UPDATED.getId(),
						EventEnum.UNIT_VGM_UPDATED.getDescription(), LogicalEntityEnum.UNIT, null);
				
				AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule(
						UNIQUE_GROSSWT_ARULE_NAME, eventType,
						null, null, null);
				assertNotNull(autoUpdateRule);
				autoUpdateRule.setLifeCycleState(LifeCycleStateEnum.ACTIVE);

				AutoUpdateField autoUpdateField = ServiceTestUtils.createOrUpdateAutoUpdateField(autoUpdateRule,
						InventoryBizMetafield.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS_VALUES.getQualifiedId(), 
						UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.getQualifiedId());
				assertNotNull(autoUpdateField);
				setResult(autoUpdateRule);
			}
		});
		TestUtils.assertTrueResponseSuccess(messageCollector);
		AutoUpdateRule autoUpdateRule = (AutoUpdateRule) persistenceTemplate.getResult();

		return autoUpdateRule.getAutorlGkey();
	}

	/**
	 * Linear scan by field id; returns false for an empty set.
	 */
	private boolean isFieldChangeRecorded(Set<EventFieldChange> inFcs, @NotNull MetafieldId inFieldId) {

		for (EventFieldChange efc : inFcs) {
			if (inFieldId.getFieldId().equals(efc.getEvntfcMetafieldId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static finals are computed once per class load, so every test shares the same seal value and
	 * rule names, and the two predicate-based helpers therefore find and update one rule record.
	 */
	private static final String UNIQUE_SEAL_VALUE = ArgoTestUtil.getUniqueId("UNIQUE");
	private static final Double CONTAINER_WEIGHT_KG = 2.536363656988788E15;
	private static final String UNIQUE_ARULE_NAME = ArgoTestUtil.getUniqueId("UNIQUE_ARULE", 5);
	private static final String UNIQUE_GROSSWT_ARULE_NAME = ArgoTestUtil.getUniqueId("GROSSWT_ARULE", 2);

}

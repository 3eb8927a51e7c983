/*
 * Creates a unit facility visit as a Callable, running the creation through a PersistenceTemplate
 * so it happens within a session and transaction, and returns the created visit. The constructors
 * only store the arguments; call() does the work through InventoryTestUtils.makeUfv and then sets
 * the unit's category.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.util.concurrent.Callable;

/**
 * MakeUnitFacilityVisit
 * This is similar to {@link InventoryTestUtils#makeUfv(String, UfvTransitStateEnum, UnitCategoryEnum, String, CarrierVisit, CarrierVisit)}
 * but knows how to call itself in a persistence context (session is surrounded in txn) and return the created 'ufv'.
 *
 */
public class MakeUnitFacilityVisit implements Callable<UnitFacilityVisit> {

	public MakeUnitFacilityVisit(UserContext inUserContext, String inEqId, UfvTransitStateEnum inStage,
	                             UnitCategoryEnum inCategory, String inEqTypId, CarrierVisit inIbCv, CarrierVisit inObCv) {
		// Builds its own PersistenceTemplate from the user context; the other constructor lets the
		// caller supply one.
		this(new PersistenceTemplate<UnitFacilityVisit>(inUserContext), inEqId, inStage, inCategory, inEqTypId, inIbCv, inObCv);
	}

	public MakeUnitFacilityVisit(PersistenceTemplate<UnitFacilityVisit> inPt, String inEqId, UfvTransitStateEnum inStage,
	                             UnitCategoryEnum inCategory, String inEqTypId, CarrierVisit inIbCv, CarrierVisit inObCv) {
		this._template = inPt;
		this._ctrId = inEqId;
		this._transitState = inStage;
		this._unitCategory = inCategory;
		this._eqTypeId = inEqTypId;
		this._ibCv = inIbCv;
		this._obCv = inObCv;
	}

	@Override
	public UnitFacilityVisit call() throws Exception {
		// The template runs this inner callable in its persistence context. The visit is not taken
		// from invokeCallable but read through getResult afterwards, so getResult must come after
		// invokeCallable.
		_template.invokeCallable(new Callable<UnitFacilityVisit>() {
			public UnitFacilityVisit call() throws Exception {
				UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(_ctrId, _transitState, _unitCategory, _eqTypeId, _ibCv, _obCv);
				Unit unit = ufv.getUfvUnit();
				// The category is set on the unit again after makeUfv, although it was also passed
				// to makeUfv.
				unit.updateCategory(_unitCategory);
				return ufv;
			}
		});
		UnitFacilityVisit result = _template.getResult();
		return result;
	}

	/**
	 * Params
	 */
	private MessageCollector _messageCollector;
	/**
	 * Holds whatever equipment id was passed as inEqId.
	 */
	private String _ctrId;
	private String _eqTypeId;
	private UfvTransitStateEnum _transitState;
	private UnitCategoryEnum _unitCategory;
	private CarrierVisit _ibCv;
	private CarrierVisit _obCv;
	private PersistenceTemplate<UnitFacilityVisit> _template;
}

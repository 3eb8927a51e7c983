/*
 * Collects the inspection data entered on mobile yard and rail screens and commits it to one unit.
 * Both commit methods read the unit facility visit gkey from the user's session map and resolve it
 * to a unit gkey with a domain query. They then copy the incoming value object's fields into a
 * FieldChanges set and send one CrudOperation, together with the variform data and the current
 * operation, through InventoryMobileUtil. The damage helpers turn variform entries into damage
 * value objects, reading each variform id and then its "-1" copy, and resolve type and component
 * ids to LOV gkeys. The remaining helpers collect placards, check damage rows, parse manufacture
 * dates and look up gkeys for the screens.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.JSFManager;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.RailInspectionOperationsEnum;
import com.talbero.xpscache.ContainerArgoBizMetafield;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Has no instance fields. Everything its methods read comes from their arguments, the static
 * constants below, the user-session local map, JSFManager shared data, or queries made through the
 * static helper classes.
 */
public class MobileYardAndRailInspectionHelper  {
	/**
	 * Used by convertManufactureDate for any input whose trimmed length is not exactly four
	 * characters.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Used when the trimmed input has exactly four characters: two-digit month, then two-digit
	 * year, with the day defaulting to the first of the month.
	 */
	private static final String DATE_FORMAT_MMYY = "MMyy";
		
	/**
	 * Suffix for the second variform pass in the damage collectors. A variform id "X" is read once
	 * as "X" and once as "X-1", and the results are appended in that order.
	 */
	private static final String CONTAINER_COPY = "-1";
	
	/**
	 * Key into JSFManager shared data. It holds a map from a damage type id to a String array
	 * whose [0] is the severity and [1] is the component id, as the callers index it.
	 */
	private static final String CUSTOM_DAMAGE_CODE = "cDamageCodes";
	
	/**
	 * Session local-map key holding the current operation name. Both commit methods and
	 * isRailDischargeOperation read it.
	 */
	private static final String CURRENT_OPERATION = "operation";
	
	/**
	 * Session operation value that the commit methods rewrite to the DISCHARGE key before the enum
	 * lookup, so it is sent as the same operation as a plain discharge.
	 */
	private static final String DISCH_LOC_OPERATION = "DISCHLOC";
	
	/**
	 * Fifteen unit flex string fields. applyUnitFlexFields copies each one only when the incoming
	 * value object holds it.
	 */
	static final MetafieldId[] UNIT_FLEX_FIELDS = { InventoryGuiMetafield.UNIT_FLEX_STRING01,
			InventoryGuiMetafield.UNIT_FLEX_STRING02, InventoryGuiMetafield.UNIT_FLEX_STRING03,
			InventoryGuiMetafield.UNIT_FLEX_STRING04, InventoryGuiMetafield.UNIT_FLEX_STRING05,
			InventoryGuiMetafield.UNIT_FLEX_STRING06, InventoryGuiMetafield.UNIT_FLEX_STRING07,
			InventoryGuiMetafield.UNIT_FLEX_STRING08, InventoryGuiMetafield.UNIT_FLEX_STRING09,
			InventoryGuiMetafield.UNIT_FLEX_STRING10, InventoryGuiMetafield.UNIT_FLEX_STRING11,
			InventoryGuiMetafield.UNIT_FLEX_STRING12, InventoryGuiMetafield.UNIT_FLEX_STRING13,
			InventoryGuiMetafield.UNIT_FLEX_STRING14, InventoryGuiMetafield.UNIT_FLEX_STRING15
	};

	/**
	 * Ten unit-side UFV flex targets, paired by index with UFV_FLEX_FIELDS. The value read from
	 * UFV_FLEX_FIELDS[i] is written to UNIT_UFV_FLEX_FIELDS[i], so both arrays must keep the same
	 * order and this one must be at least as long.
	 */
	static final MetafieldId[] UNIT_UFV_FLEX_FIELDS = { UnitField.UNIT_UFV_FLEX_STRING01, UnitField.UNIT_UFV_FLEX_STRING02,
			UnitField.UNIT_UFV_FLEX_STRING03, UnitField.UNIT_UFV_FLEX_STRING04, UnitField.UNIT_UFV_FLEX_STRING05,
			UnitField.UNIT_UFV_FLEX_STRING06, UnitField.UNIT_UFV_FLEX_STRING07, UnitField.UNIT_UFV_FLEX_STRING08,
			UnitField.UNIT_UFV_FLEX_STRING09, UnitField.UNIT_UFV_FLEX_STRING10 };
	
	/**
	 * Ten source fields read by applyUfvFlexFields; the index i here determines the target slot i
	 * in UNIT_UFV_FLEX_FIELDS.
	 */
	static final MetafieldId[] UFV_FLEX_FIELDS = { InventoryGuiMetafield.UFV_FLEX_STRING01,
			InventoryGuiMetafield.UFV_FLEX_STRING02, InventoryGuiMetafield.UFV_FLEX_STRING03,
			InventoryGuiMetafield.UFV_FLEX_STRING04, InventoryGuiMetafield.UFV_FLEX_STRING05,
			InventoryGuiMetafield.UFV_FLEX_STRING06, InventoryGuiMetafield.UFV_FLEX_STRING07,
			InventoryGuiMetafield.UFV_FLEX_STRING08, InventoryGuiMetafield.UFV_FLEX_STRING09,
			InventoryGuiMetafield.UFV_FLEX_STRING10
	};

	/**
	 * Builds the full inspection change set for the session's unit and sends it to
	 * "invUpdateInspectionData". A missing session UFV gkey, or a unit gkey that cannot be found,
	 * returns a new BizResponse carrying UNEXPECTED_MOBILE_ERROR and sends nothing. Otherwise it
	 * returns the response's message collector, which may be null. inAppName "Yard" selects the
	 * mobile damages field; any other value, including null, selects the unit damage field.
	 */
	@Nullable
	public MessageCollector commitContainerInformation(WebRequestContext inContext, ValueObject inContainerInfoVao, String inAppName) {
		// Compound path from goods, through reefer requirements, to the required temperature in
		// Celsius. reeferCompound2 is the field id used to read and write the temperature below.
		MetafieldId reeferCompound = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_GOODS, UnitField.GDS_REEFER_RQMNTS);
		MetafieldId reeferCompound2 = MetafieldIdFactory.getCompoundMetafieldId(reeferCompound, UnitField.RFREQ_TEMP_REQUIRED_C);
		
		FieldChanges fields = new FieldChanges();
		// getting operation name from localMap
		Object operation = N4MobileUtil.getLocalMapInUserSession(CURRENT_OPERATION);
		// With no session operation the request parameter stays null. Otherwise "DISCHLOC" becomes
		// the DISCHARGE key and the string is turned into a RailInspectionOperationsEnum, so the
		// session value must be a String.
		if (operation != null) {
			if (operation.equals(DISCH_LOC_OPERATION)) {
				operation = RailInspectionOperationsEnum.DISCHARGE.getKey();
			}
			operation = RailInspectionOperationsEnum.getEnum((String) operation);
		}
		// Variforms group
		Map<String, FieldChanges> programData = (Map<String, FieldChanges>) inContainerInfoVao.getFieldValue(InventoryBizMetafield.MOBILE_FORM_DATA);

		// Always written, even when null, so the biz tier always receives an application-name
		// entry.
		String applicationName = (String) inContainerInfoVao.getFieldValue(InventoryBizMetafield.RDT_APPLICATION_NAME);
		fields.setFieldChange(InventoryBizMetafield.RDT_APPLICATION_NAME, applicationName);

		// Used only to identify the unit in the two error log messages below.
		final String eqID = (String) inContainerInfoVao.getFieldValue(ContainerArgoBizMetafield.EQUIPMENT_ID);

		// use raw UFV_GKEY from session
		final Serializable ufvGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId());

		// Without the session UFV gkey no unit can be addressed, so the method stops before
		// building any request.
		if (ufvGkey == null) {
			LOGGER.error("ufvGkey for Unit ID " + eqID + " got lost in session");
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR, null));
			return msgCollector;
		}

		// The unit gkey is looked up from the UFV row each time; null means the query returned no
		// fields for that UFV gkey.
		final Serializable unitGkey = findUnitGkeyFromUfvGkey(ufvGkey);
		if (unitGkey == null) {
			LOGGER.error("unitGkey for Unit ID " + eqID + " was not retrieved from the database");
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR, null));
			return msgCollector;
		}
		
		// isFieldPresent separates a field the screen never sent, which produces no change, from
		// one it sent as null, which is handed to applyField as null.
		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_LINE_OPERATOR)) {
			Object lineOperator = inContainerInfoVao.getFieldValue(UnitField.UNIT_LINE_OPERATOR);
			N4MobileUtil.applyField(fields, UnitField.UNIT_LINE_OPERATOR, lineOperator);
		}

		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_FREIGHT_KIND)) { 
			Object unitFreightKind = inContainerInfoVao.getFieldValue(UnitField.UNIT_FREIGHT_KIND);
			N4MobileUtil.applyField(fields, UnitField.UNIT_FREIGHT_KIND, unitFreightKind);
		}

		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_PRIMARY_EQTYPE)) {
			Object isoCode = inContainerInfoVao.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE); 
			N4MobileUtil.applyField(fields, UnitField.UNIT_PRIMARY_EQTYPE, isoCode);
		}

		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS)) {
			Object tankRails = inContainerInfoVao.getFieldValue(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
			N4MobileUtil.applyField(fields, UnitField.UNIT_PRIMARY_EQ_TANK_RAILS, tankRails);
		}

		// The rail screens send tank rails under EQ_TANK_RAILS. It targets the same unit field as
		// the previous block and is applied after it, so when both are present, this later call
		// sets the value last.
		if (inContainerInfoVao.isFieldPresent(ArgoRefField.EQ_TANK_RAILS)) {
			Object tankRailsRailOps = inContainerInfoVao.getFieldValue(ArgoRefField.EQ_TANK_RAILS);
			N4MobileUtil.applyField(fields, UnitField.UNIT_PRIMARY_EQ_TANK_RAILS, tankRailsRailOps);
		}

		// A door direction is written twice: once as the unit's door direction, and once as the
		// UFV position orientation. The orientation gets the enum key when the value is a
		// DoorDirectionEnum and the raw value otherwise.
		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_DOOR_DIRECTION)) {
			final Object doorDirection = inContainerInfoVao.getFieldValue(UnitField.UNIT_DOOR_DIRECTION);
			N4MobileUtil.applyField(fields, UnitField.UNIT_DOOR_DIRECTION, doorDirection);
			N4MobileUtil.applyField(fields, UnitField.UNIT_UFV_POS_ORIENTATION, ((doorDirection instanceof DoorDirectionEnum) ? 
					((DoorDirectionEnum) doorDirection).getKey() : doorDirection));
		}
		
		// With MOBILE_STOP_PREPOPULATE_SEALS on, only non-blank seals are sent. A seal of "  "
		// produces no change and the stored seal stays, while "ABC" is written.
		if (ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS.isOn(inContext.getUserContext())) {
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR1)) {
				String sealOne = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR1);
				if (sealOne != null && sealOne.trim().length() > 0) {
					fields.setFieldChange(InventoryField.UNIT_SEAL_NBR1, sealOne);
				}
			}
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR2)) {
				String sealTwo = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR2);
				if (sealTwo != null && sealTwo.trim().length() > 0) {
					fields.setFieldChange(InventoryField.UNIT_SEAL_NBR2, sealTwo);
				}
			}
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR3)) {
				String sealThree = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR3);
				if (sealThree != null && sealThree.trim().length() > 0) {
					fields.setFieldChange(InventoryField.UNIT_SEAL_NBR3, sealThree);
				}
			}
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR4)) {
				String sealFour = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR4);
				if (sealFour != null && sealFour.trim().length() > 0) {
					fields.setFieldChange(InventoryField.UNIT_SEAL_NBR4, sealFour);
				}
			}
		} else {
			// With the setting off, each seal the screen sent is written. A blank value is turned
			// into null first, so "  " clears the stored seal instead of storing spaces.
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR1)) {
				String sealOne = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR1);
				if (sealOne != null && sealOne.trim().length() < 1) {
					sealOne = null;
				}
				fields.setFieldChange(InventoryField.UNIT_SEAL_NBR1, sealOne);
			}
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR2)) {
				String sealTwo = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR2);
				if (sealTwo != null && sealTwo.trim().length() < 1) {
					sealTwo = null;
				}
				fields.setFieldChange(InventoryField.UNIT_SEAL_NBR2, sealTwo);
			}
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR3)) {
				String sealThree = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR3);
				if (sealThree != null && sealThree.trim().length() < 1) {
					sealThree = null;
				}
				fields.setFieldChange(InventoryField.UNIT_SEAL_NBR3, sealThree);
			}
			if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_SEAL_NBR4)) {
				String sealFour = (String) inContainerInfoVao.getFieldValue(InventoryField.UNIT_SEAL_NBR4);
				if (sealFour != null && sealFour.trim().length() < 1) {
					sealFour = null;
				}
				fields.setFieldChange(InventoryField.UNIT_SEAL_NBR4, sealFour);
			}
		}
		if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_OOG_LEFT_CM)) {
			// The cast requires a Long or null. Null goes through setFieldChange to clear the
			// dimension, and any other value goes through applyField as a Long. The four blocks
			// below follow the same rule.
			Long oogLeft = (Long) inContainerInfoVao.getFieldValue(InventoryField.UNIT_OOG_LEFT_CM);
			if (oogLeft == null) {
				//Unset the OOG field.
				fields.setFieldChange(InventoryField.UNIT_OOG_LEFT_CM, oogLeft);
			} else {
				N4MobileUtil.applyField(fields, InventoryField.UNIT_OOG_LEFT_CM, oogLeft, Long.class);
			}
		}
		if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_OOG_RIGHT_CM)) {
			Long oogRight = (Long) inContainerInfoVao.getFieldValue(InventoryField.UNIT_OOG_RIGHT_CM);
			if (oogRight == null) {
				//Unset the OOG field.
				fields.setFieldChange(InventoryField.UNIT_OOG_RIGHT_CM, oogRight);
			} else {
				N4MobileUtil.applyField(fields, InventoryField.UNIT_OOG_RIGHT_CM, oogRight, Long.class);
			}
		}
		if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_OOG_FRONT_CM)) {
			Long oogFront = (Long) inContainerInfoVao.getFieldValue(InventoryField.UNIT_OOG_FRONT_CM);
			if (oogFront == null) {
				//Unset the OOG field.
				fields.setFieldChange(InventoryField.UNIT_OOG_FRONT_CM, oogFront);
			} else {
				N4MobileUtil.applyField(fields, InventoryField.UNIT_OOG_FRONT_CM, oogFront, Long.class);
			}
		}
		if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_OOG_TOP_CM)) {
			Long oogTop = (Long) inContainerInfoVao.getFieldValue(InventoryField.UNIT_OOG_TOP_CM);
			if (oogTop == null) {
				//Unset the OOG field.
				fields.setFieldChange(InventoryField.UNIT_OOG_TOP_CM, oogTop);
			} else {
				N4MobileUtil.applyField(fields, InventoryField.UNIT_OOG_TOP_CM, oogTop, Long.class);
			}
		}
		if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_OOG_BACK_CM)) {
			Long oogBack = (Long) inContainerInfoVao.getFieldValue(InventoryField.UNIT_OOG_BACK_CM);
			if (oogBack == null) {
				//Unset the OOG field.
				fields.setFieldChange(InventoryField.UNIT_OOG_BACK_CM, oogBack);
			} else {
				N4MobileUtil.applyField(fields, InventoryField.UNIT_OOG_BACK_CM, oogBack, Long.class);
			}
		}
		// require power is set only if TEMPERATURE is set
		if (inContainerInfoVao.isFieldPresent(reeferCompound2)) {
			// A present null temperature clears it and leaves UNIT_REQUIRES_POWER untouched. A
			// value such as -18.0 is written and also sets UNIT_REQUIRES_POWER to TRUE.
			Double tempInCelcius = (Double) inContainerInfoVao.getFieldValue(reeferCompound2);
			if (tempInCelcius == null) {
				fields.setFieldChange(reeferCompound2, tempInCelcius);
			} else {
				N4MobileUtil.applyField(fields, reeferCompound2, tempInCelcius, Double.class);
				N4MobileUtil.applyField(fields, UnitField.UNIT_REQUIRES_POWER, Boolean.TRUE);
			}
		}
		// Each of the seven slave slots carries a FieldChange, so both its prior and new values
		// are passed on. The matching bundle damage array is sent only when that slot's
		// FieldChange exists, even if the array is null.
		FieldChange slave1Fc = (FieldChange) inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID1);
		if (slave1Fc != null) {
			fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID1, slave1Fc.getPriorValue(), slave1Fc.getNewValue());
			ValueHolder[] slaveDmgVh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO1);
			fields.setFieldChange(InventoryBizMetafield.BUNDLE_DAMAGE_VAO1, slaveDmgVh);
		}
		FieldChange slave2Fc = (FieldChange) inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID2);
		if (slave2Fc != null) {
			fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID2, slave2Fc.getPriorValue(), slave2Fc.getNewValue());
			ValueHolder[] slaveDmgVh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO2);
			fields.setFieldChange(InventoryBizMetafield.BUNDLE_DAMAGE_VAO2, slaveDmgVh);
		}
		FieldChange slave3Fc = (FieldChange) inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID3);
		if (slave3Fc != null) {
			fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID3, slave3Fc.getPriorValue(), slave3Fc.getNewValue());
			ValueHolder[] slaveDmgVh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO3);
			fields.setFieldChange(InventoryBizMetafield.BUNDLE_DAMAGE_VAO3, slaveDmgVh);
		}
		FieldChange slave4Fc = (FieldChange) inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID4);
		if (slave4Fc != null) {
			fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID4, slave4Fc.getPriorValue(), slave4Fc.getNewValue());
			ValueHolder[] slaveDmgVh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO4);
			fields.setFieldChange(InventoryBizMetafield.BUNDLE_DAMAGE_VAO4, slaveDmgVh);
		}
		FieldChange slave5Fc = (FieldChange) inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID5);
		if (slave5Fc != null) {
			fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID5, slave5Fc.getPriorValue(), slave5Fc.getNewValue());
			ValueHolder[] slaveDmgVh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO5);
			fields.setFieldChange(InventoryBizMetafield.BUNDLE_DAMAGE_VAO5, slaveDmgVh);
		}
		FieldChange slave6Fc = (FieldChange) inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID6);
		if (slave6Fc != null) {
			fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID6, slave6Fc.getPriorValue(), slave6Fc.getNewValue());
			ValueHolder[] slaveDmgVh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO6);
			fields.setFieldChange(InventoryBizMetafield.BUNDLE_DAMAGE_VAO6, slaveDmgVh);
		}
		FieldChange slave7Fc = (FieldChange) inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID7);
		if (slave7Fc != null) {
			fields.setFieldChange(InventoryBizMetafield.UNIT_SLAVE_ID7, slave7Fc.getPriorValue(), slave7Fc.getNewValue());
			ValueHolder[] slaveDmgVh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO7);
			fields.setFieldChange(InventoryBizMetafield.BUNDLE_DAMAGE_VAO7, slaveDmgVh);
		}
		// From here on, several fields are read without a presence check, so applyField is called
		// for them whether or not the screen sent them.
		Object cscDate = inContainerInfoVao.getFieldValue(UnitField.UNIT_PRIMARY_EQ_CSC_EXPIRATION);
		N4MobileUtil.applyField(fields, UnitField.UNIT_PRIMARY_EQ_CSC_EXPIRATION, cscDate);

		Object cscMnfDate = inContainerInfoVao.getFieldValue(UnitField.UNIT_PRIMARY_EQ_BUILD_DATE);
		N4MobileUtil.applyField(fields, UnitField.UNIT_PRIMARY_EQ_BUILD_DATE, cscMnfDate);
		
		Object mnrStatus = inContainerInfoVao.getFieldValue(UnitField.UNIT_UE_MNR_STATUS);
		N4MobileUtil.applyField(fields, UnitField.UNIT_UE_MNR_STATUS, mnrStatus);

		MetafieldId unitPlacarded = InventoryField.UNIT_PLACARDED;
		Object placardedEnum = inContainerInfoVao.getFieldValue(unitPlacarded);
		N4MobileUtil.applyField(fields, unitPlacarded, placardedEnum);

		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_GRADE_I_D)) {
			Object contGrade = inContainerInfoVao.getFieldValue(UnitField.UNIT_GRADE_I_D);
			fields.setFieldChange(UnitField.UNIT_GRADE_I_D, contGrade);
		}

		Object contMatMode = inContainerInfoVao.getFieldValue(UnitField.UNIT_EQ_MATERIAL);
		// The material arrives as a String code and is resolved to EquipMaterialEnum before it is
		// applied, so a non-String value would fail the cast.
		AtomizedEnum contMatModeEnum = EquipMaterialEnum.resolve(EquipMaterialEnum.class, (String)contMatMode);
		N4MobileUtil.applyField(fields, UnitField.UNIT_EQ_MATERIAL, contMatModeEnum);
		
		MetafieldId unitDmgVao;
		// The same metafield is used to read the damages from the value object and to write them
		// to the change set, so the screens for each app must fill the field chosen here.
		if ("Yard".equals(inAppName)) {
			unitDmgVao = InventoryBizMetafield.MOBILE_DAMAGES_VAO;
		} else {
			unitDmgVao = InventoryBizMetafield.UNIT_DAMAGE_VAO;
		}

		ValueHolder[] ctrdmgvh = (ValueHolder[]) inContainerInfoVao.getFieldValue(unitDmgVao);
		N4MobileUtil.applyField(fields, unitDmgVao, ctrdmgvh);

		// Accessories

		ValueHolder[] gensetdmgvh = (ValueHolder[]) inContainerInfoVao.getFieldValue(InventoryBizMetafield.ACCESSORY_DAMAGES_VAO);
		// Accessory damages are copied with no presence check, like the container damages above.
		N4MobileUtil.applyField(fields, InventoryBizMetafield.ACCESSORY_DAMAGES_VAO, gensetdmgvh);

		@SuppressWarnings("unchecked")
		List<Serializable> unitPlacards = (List<Serializable>) inContainerInfoVao.getFieldValue(InventoryField.UNIT_OBSERVED_PLACARDS);
		N4MobileUtil.applyField(fields, InventoryField.UNIT_OBSERVED_PLACARDS, unitPlacards);

		// The verified-yard-position field is qualified against the "Unit" entity, and that
		// qualified id is used both for the presence check and as the change key.
		MetafieldId ufvVerifiedPositionMfd = UnitField.getQualifiedField(UnitField.UFV_VERIFIED_YARD_POSITION, "Unit");
		if (inContainerInfoVao.isFieldPresent(ufvVerifiedPositionMfd)) {
			Object isVerifiedPosition = inContainerInfoVao.getFieldValue(ufvVerifiedPositionMfd);
			N4MobileUtil.applyField(fields, ufvVerifiedPositionMfd, isVerifiedPosition);
		}

		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_REMARK)) {
			Object notes = inContainerInfoVao.getFieldValue(UnitField.UNIT_REMARK);
			N4MobileUtil.applyField(fields, UnitField.UNIT_REMARK, notes, String.class);
		}
		
		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_IS_POWERED)) {
			Object onPower = inContainerInfoVao.getFieldValue(UnitField.UNIT_IS_POWERED);
			N4MobileUtil.applyField(fields, UnitField.UNIT_IS_POWERED, onPower, Boolean.class);
		}
		
		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG)) {
			Object safeWt = inContainerInfoVao.getFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG);
			N4MobileUtil.applyField(fields, UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, safeWt, Double.class);
		}
		
		if (inContainerInfoVao.isFieldPresent(UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG)) {
			Object tareWt = inContainerInfoVao.getFieldValue(UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG);
			N4MobileUtil.applyField(fields, UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG, tareWt, Double.class);
		}
		// Unlike the OOG fields, a present null gross weight is skipped, so it cannot clear the
		// stored weight from this screen.
		if (inContainerInfoVao.isFieldPresent(InventoryField.UNIT_GOODS_AND_CTR_WT_KG)) {
			Object grossWt = inContainerInfoVao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
			if(grossWt!=null)
				N4MobileUtil.applyField(fields, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWt, Double.class);
		}
		// The genset id is applied on every call as a String, whether or not it was sent.
		final Object gensetId = inContainerInfoVao.getFieldValue(InventoryBizMetafield.UNIT_ACRY_ID);
		N4MobileUtil.applyField(fields, InventoryBizMetafield.UNIT_ACRY_ID, gensetId, String.class);

		// Unit flex fields are added last and only when present, so they do not overwrite earlier
		// entries unless the same metafield was set above.
		applyUnitFlexFields(inContext, inContainerInfoVao, fields);

		// One CrudOperation on the "Unit" entity, keyed by the single unit gkey resolved above,
		// carries every collected change.
		final CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[] { unitGkey });

		BizRequest request = new BizRequest(inContext.getUserContext());
		request.addCrudOperation(crud);
		// Both parameters are cast to Serializable, so the variform map and the resolved operation
		// must be serializable; either may be null.
		request.setParameter(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId(), (Serializable) programData);
		request.setParameter(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId(), (Serializable) operation);
		PropertyKey overridablePropKey = ArgoPropertyKeys.GROOVY_OVERRIDABLE_FAILURE;

		// When the returned collector's error overrides contain GROOVY_OVERRIDABLE_FAILURE, that
		// key is registered with N4MobileUtil as an overridable error for the mobile session.
		BizResponse response = InventoryMobileUtil.overridesAwareBizTierInvoke(request, "invUpdateInspectionData");
		MessageCollector msgCollector = response.getMessageCollector();
		if (msgCollector != null) {
			IErrorOverrides errorOverrides = msgCollector.getErrorOverrides();
			if (InventoryMobileUtil.nullSafeKeyContainsCheck(overridablePropKey, errorOverrides)) {
				N4MobileUtil.addOverridableError(overridablePropKey);
			}
		}

		return msgCollector;
	}

	/**
	 * Copies each of the fifteen unit flex fields that the value object holds, null values
	 * included. Fields it does not hold are left out of the change set, so their stored values
	 * stay.
	 */
	private static void applyUnitFlexFields(WebRequestContext inContext, ValueObject inContainerInfoVao, FieldChanges inFields) {
		for (MetafieldId metafieldId : UNIT_FLEX_FIELDS) {
			if (inContainerInfoVao.getFields().contains(metafieldId)) {
				inFields.setFieldChange(metafieldId, inContainerInfoVao.getFieldValue(metafieldId));
			}
		}
	}

	//------------------------------------------------------------------
	@Nullable
	public MessageCollector commitContainerLoadDischInformation(WebRequestContext inContext, ValueObject inContainerInfoVao, String inAppName) {
		FieldChanges fields = new FieldChanges();
		// getting operation name from localMap
		Object operation = N4MobileUtil.getLocalMapInUserSession(CURRENT_OPERATION);
		if (operation != null) {
			if (operation.equals(DISCH_LOC_OPERATION)) {
				operation = RailInspectionOperationsEnum.DISCHARGE.getKey();
			}
			operation = RailInspectionOperationsEnum.getEnum((String) operation);
		}

		// Variforms group
		Map<String, FieldChanges> programData = (Map<String, FieldChanges>) inContainerInfoVao.getFieldValue(InventoryBizMetafield.MOBILE_FORM_DATA);

		String applicationName = (String) inContainerInfoVao.getFieldValue(InventoryBizMetafield.RDT_APPLICATION_NAME);
		fields.setFieldChange(InventoryBizMetafield.RDT_APPLICATION_NAME, applicationName);

		final String eqID = (String) inContainerInfoVao.getFieldValue(ContainerArgoBizMetafield.EQUIPMENT_ID);

		// use raw UFV_GKEY from session
		final Serializable ufvGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession(UnitField.UFV_GKEY.getFieldId());

		if (ufvGkey == null) {
			LOGGER.error("ufvGkey for Unit ID " + eqID + " got lost in session");
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR, null));
			return msgCollector;
		}

		final Serializable unitGkey  = findUnitGkeyFromUfvGkey(ufvGkey);
		if (unitGkey == null) {
			LOGGER.error("unitGkey for Unit ID " + eqID + " was not retrieved from the database");
			MessageCollector msgCollector = new BizResponse();
			msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNEXPECTED_MOBILE_ERROR, null));
			return msgCollector;
		}


		// For "Rail", gross weight is sent only when non-null, but door direction is always sent,
		// even when null. Unlike the full commit, no position orientation is written.
		if ("Rail".equals(inAppName)) {
			Object grossWt = inContainerInfoVao.getFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
			if(grossWt!=null)
				fields.setFieldChange(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWt);

			Object doorDir = inContainerInfoVao.getFieldValue(UnitField.UNIT_DOOR_DIRECTION);
			fields.setFieldChange(UnitField.UNIT_DOOR_DIRECTION, doorDir);
		}


		// UFV flex values are written for all ten pairs without a presence check. Unit flex fields
		// follow and are written only when present.
		applyUfvFlexFields(inContext, inContainerInfoVao, fields);
		applyUnitFlexFields(inContext, inContainerInfoVao, fields);

		MetafieldId unitDmgVao;
		if ("Yard".equals(inAppName)) {
			unitDmgVao = InventoryBizMetafield.MOBILE_DAMAGES_VAO;
		} else {
			unitDmgVao = InventoryBizMetafield.UNIT_DAMAGE_VAO;
		}

		ValueHolder[] ctrdmgvh = (ValueHolder[]) inContainerInfoVao.getFieldValue(unitDmgVao);
		N4MobileUtil.applyField(fields, unitDmgVao, ctrdmgvh);

		final CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[] { unitGkey });

		BizRequest request = new BizRequest(inContext.getUserContext());
		request.addCrudOperation(crud);
		request.setParameter(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId(), (Serializable) programData);
		request.setParameter(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId(), (Serializable) operation);

		PropertyKey overridablePropKey = ArgoPropertyKeys.GROOVY_OVERRIDABLE_FAILURE;
		BizResponse response = InventoryMobileUtil.overridesAwareBizTierInvoke(request, "invUpdateInspectionData");
		MessageCollector msgCollector = response.getMessageCollector();
		if (msgCollector != null) {
			IErrorOverrides errorOverrides = msgCollector.getErrorOverrides();
			if (InventoryMobileUtil.nullSafeKeyContainsCheck(overridablePropKey, errorOverrides)) {
				N4MobileUtil.addOverridableError(overridablePropKey);
			}
		}

		return msgCollector;
	}

	/**
	 * Returns null for null input or for text that does not parse. The trimmed length chooses the
	 * format: four characters use MMyy, and anything else uses the date-time pattern. The string
	 * handed to the parser is the original inMnfd.
	 */
	@Nullable
	public Date convertManufactureDate(String inMnfd) {
		if (inMnfd == null) return null;

		char [] dateTimeFields = inMnfd.trim().toCharArray();
		SimpleDateFormat sdf;
		if (dateTimeFields.length == 4) {
			sdf = new SimpleDateFormat(DATE_FORMAT_MMYY);
		} else {
			sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
		}

		try {
			// Parsing uses the JVM default time zone, so the same text can yield different
			// instants on servers with different zones.
			sdf.setTimeZone(TimeZone.getDefault());
			Date mnfDate = sdf.parse(inMnfd);
			return mnfDate;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Each row of inDamageFields must hold at least nine MetafieldIds, in the order severity,
	 * type, component, quantity, length, width, depth, location and item gkey. The rows are read
	 * first from inVariformName, then from inVariformName + "-1", and incomplete rows are dropped.
	 * For example, two complete rows on the base form and one on the copy give an array of three;
	 * empty input gives an empty array.
	 */
	public ValueHolder[] getAllContainerDamages(WebRequestContext inContext,
												Map<String, FieldChanges> inProgramData, Object[][] inDamageFields, String inVariformName) {
		List list = new ArrayList();
		for (Object[] inDamageField : inDamageFields) {
			ValueHolder vh = getOneContainerDamage(inContext, inProgramData, inVariformName, (MetafieldId) inDamageField[0],
					(MetafieldId) inDamageField[1], (MetafieldId) inDamageField[2],
					(MetafieldId) inDamageField[3], (MetafieldId) inDamageField[4],
					(MetafieldId) inDamageField[5], (MetafieldId) inDamageField[6],
					(MetafieldId) inDamageField[7], (MetafieldId) inDamageField[8]);
			if (vh != null) {
				list.add(vh);
			}
		}

		for (Object[] inDamageField : inDamageFields) {
			ValueHolder vh = getOneContainerDamage(inContext, inProgramData, inVariformName + CONTAINER_COPY, (MetafieldId) inDamageField[0],
					(MetafieldId) inDamageField[1], (MetafieldId) inDamageField[2],
					(MetafieldId) inDamageField[3], (MetafieldId) inDamageField[4],
					(MetafieldId) inDamageField[5], (MetafieldId) inDamageField[6],
					(MetafieldId) inDamageField[7], (MetafieldId) inDamageField[8]);
			if (vh != null) {
				list.add(vh);
			}
		}

		ValueHolder[] ctrdmgvh = new ValueHolder[list.size()];
		list.toArray(ctrdmgvh);
		return ctrdmgvh;
	}

	/**
	 * Same two passes and row layout as getAllContainerDamages, but each row goes through the rail
	 * helper. That helper does not check damageCodesConfigured and does not upper-case severity.
	 */
	public ValueHolder[] getAllRailInspectionContainerDamages(WebRequestContext inContext,
												Map<String, FieldChanges> inProgramData, Object[][] inDamageFields, String inVariformName) {
		List list = new ArrayList();
		for (Object[] inDamageField : inDamageFields) {
			ValueHolder vh = getRailInspectionOneContainerDamage(inContext, inProgramData, inVariformName, (MetafieldId) inDamageField[0],
					(MetafieldId) inDamageField[1], (MetafieldId) inDamageField[2],
					(MetafieldId) inDamageField[3], (MetafieldId) inDamageField[4],
					(MetafieldId) inDamageField[5], (MetafieldId) inDamageField[6],
					(MetafieldId) inDamageField[7], (MetafieldId) inDamageField[8]);
			if (vh != null) {
				list.add(vh);
			}
		}

		for (Object[] inDamageField : inDamageFields) {
			ValueHolder vh = getRailInspectionOneContainerDamage(inContext, inProgramData, inVariformName + CONTAINER_COPY, (MetafieldId) inDamageField[0],
					(MetafieldId) inDamageField[1], (MetafieldId) inDamageField[2],
					(MetafieldId) inDamageField[3], (MetafieldId) inDamageField[4],
					(MetafieldId) inDamageField[5], (MetafieldId) inDamageField[6],
					(MetafieldId) inDamageField[7], (MetafieldId) inDamageField[8]);
			if (vh != null) {
				list.add(vh);
			}
		}

		ValueHolder[] ctrdmgvh = new ValueHolder[list.size()];
		list.toArray(ctrdmgvh);
		return ctrdmgvh;
	}

	/**
	 * Builds one damage value object from one row of variform ids, or returns null when the type,
	 * the component or the raw severity is missing.
	 */
	@Nullable
	private ValueHolder getRailInspectionOneContainerDamage(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inVariformId,
											 MetafieldId inSeverity, MetafieldId inType, MetafieldId inLoc, MetafieldId inQuantity, MetafieldId inLength,
											 MetafieldId inWidth, MetafieldId inDepth, MetafieldId inLocation, MetafieldId inDmgItemGkey) {
		Object dmgT1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inType);
		Object dmgS1 = null;
		Object dmgL1 = null;
		Object dmgQty = null;
		Object dmgLen = null;
		Object dmgWid = null;
		Object dmgDep = null;
		Object dmgItemGkey = null;
		Object dmgLocation = null;

		// For a user agent containing "tek_html", severity and component come from the shared
		// damage-code mapping of the type id. Quantity, dimensions, item gkey and location then
		// stay null.
		if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			String[] sevLoc = getConvertedDamageValues(inContext, (String)dmgT1);
			if (sevLoc != null) {
				dmgS1 = sevLoc[0];
				dmgL1 = sevLoc[1];
			}
		} else {
			dmgS1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inSeverity);
			// A severity chosen from a mobile LOV is replaced by its gkey before the enum lookup
			// below.
			if (dmgS1 instanceof MobileLov) {
				dmgS1 = ((MobileLov) dmgS1).getGkey();
			}

			dmgL1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inLoc);
			dmgQty = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inQuantity);
			dmgLen = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inLength);
			dmgWid = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inWidth);
			dmgDep = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inDepth);
			dmgItemGkey = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inDmgItemGkey);
			dmgLocation = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inLocation);
		}

		Object severityGkey = EqDamageSeverityEnum.resolve(EqDamageSeverityEnum.class, (String) dmgS1);
		// Type and component ids are turned into LOV gkeys by N4MobileUtil, with the metafield
		// choosing which LOV to search.
		Long damageTypeGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, dmgT1, inType);
		Long damageLocGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, dmgL1, inLoc);

		// The check uses the raw severity, not the resolved enum, so a non-null severity that
		// resolves to nothing still produces a row.
		if (damageTypeGkey != null && damageLocGkey != null && dmgS1 != null) {
			ValueObject dmgvao = new ValueObject("");
			// The type and component gkeys are each stored under both an InventoryField id and an
			// ArgoRefField id.
			dmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageTypeGkey);
			dmgvao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, damageTypeGkey);
			dmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, damageLocGkey);
			dmgvao.setFieldValue(ArgoRefField.EQCMP_GKEY, damageLocGkey);
			dmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, severityGkey);
			// The optional values arrive as strings. "2" becomes 2L and "1.5" becomes 1.5; text
			// that is not numeric makes Long.valueOf or Double.valueOf throw
			// NumberFormatException.
			if (dmgQty != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_QUANTITY,  Long.valueOf((String)dmgQty) );
			}
			if (dmgLen != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_LENGTH,  Double.valueOf((String)dmgLen));
			}
			if (dmgWid != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_WIDTH, Double.valueOf((String)dmgWid));
			}
			if (dmgDep != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_DEPTH, Double.valueOf((String)dmgDep));
			}
			if (dmgItemGkey != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_GKEY, Long.valueOf((String)dmgItemGkey));
			}
			if (dmgLocation != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_LOCATION, dmgLocation);
			}
			return dmgvao;
		}
		return null;
	}

	/**
	 * Adds one INVALID_DAMAGE_SELECTION error to inOutMsg for each partially filled row. LOV
	 * values are replaced by their trimmed labels so the message shows what the user saw. For
	 * example, a chosen severity with [1] left at " ---- " and [2] null yields arguments
	 * (severity, "?", "?").
	 */
	public void validateDamageSet(Map<String, FieldChanges> inProgramData, String inVariformId,
								  MetafieldId[][] inDamageFields, MessageCollector inOutMsg) {
		for (MetafieldId[] aDamageFields : inDamageFields) {
			Object dmgS1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, aDamageFields[0]);
			if (dmgS1 instanceof MobileLov) {
				dmgS1 = ((MobileLov) dmgS1).getTrimmedLabel();
			}
			Object dmgT1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, aDamageFields[2]);
			if (dmgT1 instanceof MobileLov) {
				dmgT1 = ((MobileLov) dmgT1).getTrimmedLabel();
			}
			Object dmgL1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, aDamageFields[1]);
			if (dmgL1 instanceof MobileLov) {
				dmgL1 = ((MobileLov) dmgL1).getTrimmedLabel();
			}
			// A row is checked only if severity, the [1] or the [2] value is non-null. An error is raised
			// only for a partial selection: some but not all of the three are selected. Missing
			// parts appear as "?", in the argument order severity, [1], [2].
			if (dmgS1 != null || dmgT1 != null || dmgL1 != null) {
				// A row with all three selected passes. A row that is non-null but has nothing
				// selected, such as all three at " ---- ", also passes, because the inner check
				// needs at least one real selection.
				if (!(isSelected(dmgS1) && isSelected(dmgT1) && isSelected(dmgL1))) {
					if (isSelected(dmgS1) || isSelected(dmgT1) || isSelected(dmgL1)) {
						dmgS1 = isSelected(dmgS1) ? dmgS1 : "?";
						dmgT1 = isSelected(dmgT1) ? dmgT1 : "?";
						dmgL1 = isSelected(dmgL1) ? dmgL1 : "?";
						inOutMsg.registerExceptions(BizViolation.create(InventoryPropertyKeys.INVALID_DAMAGE_SELECTION, null, dmgS1,
								dmgL1, dmgT1));
					}
				}
			}
		}
	}

	/**
	 * For each row, binds the [1] field to a damage type LOV and the [2] field to a component LOV
	 * under the key "MYI003". The container and chassis classes pick their own LOVs; any other
	 * inEqClass, or null, changes nothing.
	 */
	public void setDamageLov(Map<String, FieldChanges> inProgramData, String inVariformId,
							 MetafieldId[][] inDamageFields, MessageCollector inOutMsg, String inEqClass) {

		for (MetafieldId[] aDamageFields : inDamageFields) {
			if (EquipClassEnum.CONTAINER.getKey().equals(inEqClass)) {
				N4MobileUtil.setLovKey("MYI003", aDamageFields[1], ArgoLovFactory.CTR_DAMAGE_TYPE);
				N4MobileUtil.setLovKey("MYI003", aDamageFields[2], ArgoLovFactory.CTR_COMPONENT);
			} else if (EquipClassEnum.CHASSIS.getKey().equals(inEqClass)) {
				N4MobileUtil.setLovKey("MYI003", aDamageFields[1], ArgoLovFactory.CHS_DAMAGE_TYPE);
				N4MobileUtil.setLovKey("MYI003", aDamageFields[2], ArgoLovFactory.CHS_COMPONENT);
			}
		}
	}

	/**
	 * Only null and the exact placeholder " ---- " count as not selected. equals is exact, so a
	 * placeholder with different padding counts as a selection.
	 */
	private static boolean isSelected(Object inObject) {
		if (inObject == null || inObject.equals(" ---- ")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Container-yard version of the row builder. The shared-mapping path needs both the "tek_html"
	 * user agent and damageCodesConfigured. Otherwise a typed severity is upper-cased, so "minor"
	 * is looked up as "MINOR".
	 */
	@Nullable
	private ValueHolder getOneContainerDamage(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inVariformId,
											  MetafieldId inSeverity, MetafieldId inType, MetafieldId inLoc, MetafieldId inQuantity, MetafieldId inLength,
											  MetafieldId inWidth, MetafieldId inDepth, MetafieldId inLocation, MetafieldId inDmgItemGkey) {
		Object dmgT1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inType);
		Object dmgS1 = null;
		Object dmgL1 = null;
		Object dmgQty = null;
		Object dmgLen = null;
		Object dmgWid = null;
		Object dmgDep = null;
		Object dmgItemGkey = null;
		Object dmgLocation = null;

		if (N4MobileUtil.getBrowserUserAgent().contains("tek_html") && InventoryMobileUtil.damageCodesConfigured(inContext)) {
			String[] sevLoc = getConvertedDamageValues(inContext, (String)dmgT1);
			if (sevLoc != null) {
				dmgS1 = sevLoc[0];
				dmgL1 = sevLoc[1];
			}
		} else {
			dmgS1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inSeverity);
			if (dmgS1 instanceof MobileLov) {
				dmgS1 = ((MobileLov) dmgS1).getGkey();
			} else if (dmgS1 != null && dmgS1 instanceof String) {
				dmgS1 = ((String) dmgS1).toUpperCase();
			}
			dmgL1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inLoc);
			dmgQty = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inQuantity);
			dmgLen = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inLength);
			dmgWid = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inWidth);
			dmgDep = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inDepth);
			dmgItemGkey = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inDmgItemGkey);
			dmgLocation = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inLocation);
		}

		Object severityGkey = EqDamageSeverityEnum.resolve(EqDamageSeverityEnum.class, (String) dmgS1);
		Long damageTypeGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, dmgT1, inType);
		Long damageLocGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, dmgL1, inLoc);

		if (damageTypeGkey != null && damageLocGkey != null && dmgS1 != null) {
			ValueObject dmgvao = new ValueObject("");
			dmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageTypeGkey);
			dmgvao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, damageTypeGkey);
			dmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, damageLocGkey);
			dmgvao.setFieldValue(ArgoRefField.EQCMP_GKEY, damageLocGkey);
			dmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, severityGkey);
			if (dmgQty != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_QUANTITY,  Long.valueOf((String)dmgQty) );
			}
			if (dmgLen != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_LENGTH,  Double.valueOf((String)dmgLen));
			}
			if (dmgWid != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_WIDTH, Double.valueOf((String)dmgWid));
			}
			if (dmgDep != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_DEPTH, Double.valueOf((String)dmgDep));
			}
			if (dmgItemGkey != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_GKEY, Long.valueOf((String)dmgItemGkey));
			}
			if (dmgLocation != null) {
				dmgvao.setFieldValue(InventoryField.DMGITEM_LOCATION, dmgLocation);
			}
			return dmgvao;
		}
		return null;
	}

	/**
	 * Reads the damage-code map from the JSFManager bean's shared data. It returns null when no
	 * map is stored or the type id has no entry. Callers read [0] as severity and [1] as
	 * component, so each stored array needs at least two entries.
	 */
	@Nullable
	private static String[] getConvertedDamageValues(WebRequestContext inContext, String inDamageType) {
		JSFManager jsfmanager = (JSFManager) inContext.getBean("JSFManager");
		Map damageTypeMapping = (Map) jsfmanager.getSharedData(CUSTOM_DAMAGE_CODE);
		
		if (damageTypeMapping != null) {
			String[] mapping = (String[]) damageTypeMapping.get(inDamageType);
			return mapping;
		}
		return null;
	}

	/**
	 * Finds the unit gkey for a container id by digits, with departed units ignored, chassis
	 * included and exact matching. It resolves only when the count is exactly one; zero or several
	 * matches return null.
	 */
	@Nullable
	public Serializable getUnitGkey(UserContext inUserContext, String inContainerId) {
		FinderQuery query = new FinderQuery();
		query.setFinderApiName("invFindUfvByDigits");
		query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), inContainerId);
		query.setQueryParameter("ignoreDeparted", Boolean.TRUE);
		query.setQueryParameter("searchChassis", Boolean.TRUE);
		query.setQueryParameter("searchExactMatch", Boolean.TRUE);

		BizResponse response = CrudDelegate.doFinderQuery(inUserContext, query);
		QueryResult result = response.getQueryResult();
		final Object value = result.getValue(0, InventoryBizMetafield.QUERY_RESULT_COUNT);
		// A missing count is treated as zero. A present count must be a Long for this cast.
		int nFound = (value == null) ? 0 : ((Long) value).intValue();
		if(nFound == 1) {
			Serializable ufvGkey = (Serializable) result.getValue(0, UnitField.UFV_GKEY);

			// Only fields that can be qualified against "UnitFacilityVisit" are requested; the
			// gkey is read back below with the same qualification.
			MetafieldIdList qualifiedFields = new MetafieldIdList();
			resolveAndAddField(qualifiedFields, InventoryField.UNIT_ID);
			resolveAndAddField(qualifiedFields, UnitField.UNIT_GKEY);

			final ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", ufvGkey, qualifiedFields, false);
			final Serializable unitGkey = (Serializable) getUnitGkeyFromUfv(values, UnitField.UNIT_GKEY);
			return unitGkey;
		}
		return null;
	}

	/**
	 * Adds the field qualified for "UnitFacilityVisit", or silently skips it when qualification
	 * returns null.
	 */
	private static void resolveAndAddField(MetafieldIdList inQualifiedFields, MetafieldId inField) {
		MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "UnitFacilityVisit");
		if(qualifiedField != null) {
			inQualifiedFields.add(qualifiedField);
		}
	}

	/**
	 * Uses the same qualification as resolveAndAddField, so the key matches the one requested. It
	 * returns null when the field cannot be qualified.
	 */
	@Nullable
	private static Object getUnitGkeyFromUfv(ValueObject inValues, MetafieldId inField) {
		MetafieldId qualifiedField = UnitField.getQualifiedField(inField, "UnitFacilityVisit");
		if(qualifiedField == null) {
			return null;
		}

		return inValues.getFieldValue(qualifiedField);
	}

	/**
	 * Reads every placard field from one variform only, with no "-1" pass unlike the damage
	 * collectors. Each entry must be a MetafieldId; input order is kept and unresolved placards
	 * are dropped.
	 */
	public List<Serializable> getAllContainerPlacards(WebRequestContext inContext,
													  Map<String, FieldChanges> inProgramData, Object[] inPlacardFields, String inVariformID) {
		List<Serializable> list = new ArrayList<>();
			for (Object row : inPlacardFields) {
				Serializable placard = getOnePlacard(inContext, inProgramData, (MetafieldId) row, inVariformID);
				if (placard != null) {
					list.add(placard);
				}
			}
		return list;
	}

	/**
	 * Returns null for an empty variform value, and otherwise whatever LOV gkey the id converts
	 * to, which may itself be null.
	 */
	@Nullable
	private static Serializable getOnePlacard(WebRequestContext inContext,
											  Map<String, FieldChanges> inProgramData, MetafieldId inPlacard, String inVariformID) {
		Object placard = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformID, inPlacard);
		if (placard != null) {
			Serializable placardGkey = N4MobileUtil.convertLovIdToLovGkey(inContext, placard, inPlacard);
			return placardGkey;
		}
		return null;
	}

	/**
	 * Each entry is a damage-type field. As in getAllContainerDamages, rows from the base variform
	 * come first, followed by rows from its "-1" copy.
	 */
	public ValueHolder[] getNewContainerDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
												MetafieldId[] inDamageFields, String inVariformName) {
		List list = new ArrayList();
		for (MetafieldId damageField : inDamageFields) {
			ValueHolder vh = getNewContainerDamage(inContext, inProgramData, inVariformName, damageField);
			if (vh != null) {
				list.add(vh);
			}
		}

		for (MetafieldId damageField : inDamageFields) {
			ValueHolder vh = getNewContainerDamage(inContext, inProgramData, inVariformName + CONTAINER_COPY, damageField);
			if (vh != null) {
				list.add(vh);
			}
		}

		ValueHolder[] ctrdmgvh = new ValueHolder[list.size()];
		list.toArray(ctrdmgvh);
		return ctrdmgvh;
	}


	/**
	 * Each call fetches the container component and damage type LOVs afresh. Severity and
	 * component come only from the shared damage-code mapping of the typed id, whatever the user
	 * agent, so a type id with no mapping gives null.
	 */
	@Nullable
	public ValueHolder getNewContainerDamage(WebRequestContext inContext, Map<String, FieldChanges> inProgramData,
											 String inVariformId, MetafieldId inType) {
		RequestContext rc = N4Mobile.getInstance().getRequestContext();
		LovFactory lovFactory = rc.getLovFactory();

		Lov damageLocLov = lovFactory.fetchLov(ArgoLovFactory.CTR_COMPONENT, rc);
		Lov damageTypeLov = lovFactory.fetchLov(ArgoLovFactory.CTR_DAMAGE_TYPE, rc);

		Collection<LovValue> damageLocLovColl = null;
		if (damageLocLov != null) {
			damageLocLovColl = damageLocLov.getCollection(rc, null);
		}

		Collection<LovValue> damageTypeLovColl = null;
		if (damageTypeLov != null) {
			damageTypeLovColl = damageTypeLov.getCollection(rc, null);
		}

		Object dmgT1 = N4MobileUtil.getNewValueFromVarifom(inProgramData, inVariformId, inType);
		Object dmgS1 = null;
		Object dmgL1 = null;

		String[] sevLoc = getConvertedDamageValues(inContext, (String)dmgT1);
		if (sevLoc != null) {
			dmgS1 = sevLoc[0];
			dmgL1 = sevLoc[1];
		}


		// The severity code, when one was mapped, is resolved against EqDamageSeverityEnum.
		Object severityGkey = AtomizedEnum.resolve(EqDamageSeverityEnum.class, (String) dmgS1);
		// Uses the local LOV scan, not N4MobileUtil, matching the typed id against ids taken from
		// each LOV entry's label.
		Long damageTypeGkey = convertLovIdToLovGkey(damageTypeLovColl, dmgT1);
		Long damageLocationGkey = convertLovIdToLovGkey(damageLocLovColl, dmgL1);

		// Unlike the other row builders, only type, component and severity are set here, with no
		// quantity, size or location.
		if (damageTypeGkey != null && damageLocationGkey != null && dmgS1 != null) {
			ValueObject dmgvao = new ValueObject("");
			dmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageTypeGkey);
			dmgvao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, damageTypeGkey);
			dmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, damageLocationGkey);
			dmgvao.setFieldValue(ArgoRefField.EQCMP_GKEY, damageLocationGkey);
			dmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, severityGkey);
			return dmgvao;
		}
		return null;
	}

	/**
	 * Returns true when a DbMetafield row with the given id exists, judged by the returned value
	 * object having any fields.
	 */
	public boolean isFlexFieldDefined(String inMetafieldId) {
		final DomainQuery dq = QueryUtils.createDomainQuery("DbMetafield").addDqPredicate(PredicateFactory.eq(ConfigSettingField.MFDO_ID,
				inMetafieldId));
		final ValueObject values = N4Mobile.getInstance().getEntityFieldValues("DbMetafield", dq);
		return values.getFieldCount() > 0;
	}

	/**
	 * Scans the LOV values in order and returns the first one whose id, taken from its sort-string
	 * label, equals inLovKeyValue. A Long value is returned as is, and a String is parsed. For
	 * example, a matching entry with value "42" gives 42L. When nothing matches, the method
	 * returns null.
	 */
	@Nullable
	private static Long convertLovIdToLovGkey(Collection<LovValue> inLocColl, Object inLovKeyValue) {
		for (LovValue lovValue : inLocColl) {
			String label = lovValue.getSortString();
			String id = N4MobileUtil.extractIdFromLovLabel(label);
			if (id.equals(inLovKeyValue)) {
				Object val = lovValue.getValue();
				if (val instanceof Long) {
					return (Long) val;
				} else {
					return Long.parseLong((String) val);
				}
			}
		}
		return null;
	}

	/**
	 * Selects UFV_UNIT_GKEY for the UFV whose gkey equals inUfvGkey, and returns null when the
	 * result has no fields.
	 */
	@Nullable
	private static Serializable findUnitGkeyFromUfvGkey(Serializable inUfvGkey) {
		final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_UNIT_GKEY).addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY,inUfvGkey));
		final ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", dq);
		if(values.getFieldCount() > 0) {
			return (Serializable) values.getFieldValue(UnitField.UFV_UNIT_GKEY);
		}
		return null;
	}

	/**
	 * Writes all ten pairs without a presence check. The loop bound comes from UFV_FLEX_FIELDS, so
	 * UNIT_UFV_FLEX_FIELDS must be at least that long.
	 */
	private static void applyUfvFlexFields(WebRequestContext inContext, ValueObject inContainerInfoVao, FieldChanges inFields) {
		for (int i = 0; i < UFV_FLEX_FIELDS.length; i++) {
			final Object value = inContainerInfoVao.getFieldValue(UFV_FLEX_FIELDS[i]);
			inFields.setFieldChange(UNIT_UFV_FLEX_FIELDS[i], value);
		}
	}

	/**
	 * Compares the raw session value with the DISCHARGE key. Unlike the commit methods, it does
	 * not map "DISCHLOC", so that value returns false here.
	 */
	public static boolean isRailDischargeOperation() {
		Object operation = N4MobileUtil.getLocalMapInUserSession(CURRENT_OPERATION);
		if (operation != null) {
			if (RailInspectionOperationsEnum.DISCHARGE.getKey().equals(operation)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Receives the errors logged when the session UFV gkey or the unit gkey cannot be found.
	 */
	private static final Logger LOGGER = Logger.getLogger(MobileYardAndRailInspectionHelper.class);
	public static final String BEAN_ID = "mobileYardAndRailInspectionHelper";
}

/*
 * Fills the field changes of a mobile unit-inspection task's variforms from one unit's stored
 * data. populateProgramDataFromDB loads the unit's value object and calls populateFormFields once
 * per form id. That method asks getFieldValue for each field on the form. getFieldValue translates
 * the mobile field id through the shared static MOBILE_FIELDS_MAP and, for compound ids, picks a
 * numbered element out of an array-valued unit field. Values pass through the pluggable value
 * convertor before they are stored. Order matters: container damages must be written before the
 * accessory damages replace the damage array in the same unit value object.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.argo.web.IMobileValueConvertor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.providers.FormProvider;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Each instance owns one value convertor. It is set at construction and can be replaced through
 * setValueConvertor, and both populateProgramDataFromDB and populateFormFields read it.
 */
public class InventoryMobileFormPopulator implements IInventoryMobileFormPopulator {

	/**
	 * Translates a mobile form field id into the unit metafield id that holds its value, and
	 * getUnitMetafieldId returns null for any field not listed here. A compound value means "the
	 * parent array field, then this child field on one element". For those entries several
	 * numbered mobile fields share one value, and getFieldValue tells them apart by the last
	 * character of the mobile field id.
	 */
	public static final Map<MetafieldId, MetafieldId> MOBILE_FIELDS_MAP = new HashMap<MetafieldId, MetafieldId>();

	static {
		// The oversize dimensions are read from the unit's centimetre fields, which matches
		// LENGTH_UNIT written into MYI006.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_OVER_AFT, UnitField.UNIT_OOG_BACK_CM);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_OVER_FWD, UnitField.UNIT_OOG_FRONT_CM);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_OVER_HEIGHT, UnitField.UNIT_OOG_TOP_CM);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_OVER_LEFT, UnitField.UNIT_OOG_LEFT_CM);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_OVER_RIGHT, UnitField.UNIT_OOG_RIGHT_CM);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_SEAL1, UnitField.UNIT_SEAL_NBR1);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_SEAL2, UnitField.UNIT_SEAL_NBR2);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_SEAL3, UnitField.UNIT_SEAL_NBR3);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_SEAL4, UnitField.UNIT_SEAL_NBR4);
		// MY_I_S_O_CODE and MY_I_S_O_CODE_TEXT below read two different equipment type fields. The
		// ISO branch in populateProgramDataFromDB blanks both of them together.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_CONTAINER_NUMBER, UnitField.UNIT_ID);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_LINE_OPERATOR, UnitField.UNIT_LINE_OPERATOR);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_I_S_O_CODE, UnitField.UNIT_PRIMARY_EQTYPE);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_I_S_O_CODE_TEXT, UnitField.UNIT_PRIMARY_EQTYPE_ID);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_NOTES, UnitField.UNIT_REMARK);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, UnitField.UNIT_IS_POWERED);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_TARE_WEIGHT, UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_CSC_DATE, UnitField.UNIT_PRIMARY_EQ_CSC_EXPIRATION);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_CSC_MNF_DATE, UnitField.UNIT_PRIMARY_EQ_BUILD_DATE);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, UnitField.UNIT_GRADE_I_D);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_M_R_STATUS, UnitField.UNIT_UE_MNR_STATUS);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_CONTAINER_MATERIAL_MADE_FROM, UnitField.UNIT_EQ_MATERIAL);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_IS_PLACARDED, UnitField.UNIT_UE_PLACARDED);
		// The genset id also has its own direct write into MYI005 in populateProgramDataFromDB,
		// reading the same unit field.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_ID, InventoryBizMetafield.UNIT_ACRY_ID);

		// Damage 1
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY));
		// In each damage group the numbered suffix chooses the element of the MOBILE_DAMAGES_VAO
		// array. For example, a field ending in 1 reads element 0, so group n always reads element
		// n-1.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		// The genset damage fields map to exactly the same compound ids as the container damage
		// fields. They get genset data only because populateProgramDataFromDB swaps the accessory
		// damages into MOBILE_DAMAGES_VAO before populating MYI019.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_Q1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_W1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_D1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH));

		// The damage item key is carried with the other damage fields, so each of the five slots
		// can hold the key of the damage element it came from.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_GKEY));

		// Damage 2
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_S2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_Q2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_W2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_D2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH));

		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_GKEY));

		// Damage 3
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_S3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_Q3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L_N3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_W3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_D3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH));

		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_GKEY));

		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));

		// Damage 4
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_S4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_Q4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L_N4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_W4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_D4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH));

		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_GKEY));

		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));

		// Damage 5
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_S5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_SEVERITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_Q5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_QUANTITY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_L_N5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LENGTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_W5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_WIDTH));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_D5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_DEPTH));

		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_GKEY));

		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQDMGTYP_GKEY));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, ArgoRefField.EQCMP_GKEY));

		// The location fields follow the same slot rule: location 4 reads DMGITEM_LOCATION from
		// element 3 of the damage array.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, UnitField.DMGITEM_LOCATION));

		// Bundles
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, InventoryBizMetafield.UNIT_SLAVE_ID1);
		// The bundle fields map to plain unit fields, one per slot, rather than to array elements.
		// populateProgramDataFromDB also writes them directly from the slave map through
		// BUNDLE_ID_LIST.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, InventoryBizMetafield.UNIT_SLAVE_ID2);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, InventoryBizMetafield.UNIT_SLAVE_ID3);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, InventoryBizMetafield.UNIT_SLAVE_ID4);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, InventoryBizMetafield.UNIT_SLAVE_ID5);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, InventoryBizMetafield.UNIT_SLAVE_ID6);
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_BUNDLE_I_D7, InventoryBizMetafield.UNIT_SLAVE_ID7);

		// Placard fields
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_OBSERVED_PLACARDS, InventoryField.OBSPLACARD_PLACARD));
		// All six placard fields share one compound id over UNIT_OBSERVED_PLACARDS, and the
		// trailing digit selects the element.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_OBSERVED_PLACARDS, InventoryField.OBSPLACARD_PLACARD));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_OBSERVED_PLACARDS, InventoryField.OBSPLACARD_PLACARD));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_OBSERVED_PLACARDS, InventoryField.OBSPLACARD_PLACARD));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_OBSERVED_PLACARDS, InventoryField.OBSPLACARD_PLACARD));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD6, MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_OBSERVED_PLACARDS, InventoryField.OBSPLACARD_PLACARD));

		//Inspect Header
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
		// MY_REEFER_TEMPERATURE and MY_UNIT_IS_POWERED are put here with the same targets as
		// above. A HashMap keeps one entry per key, so the map still has a single pair for each.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, UnitField.UNIT_IS_POWERED);

		//New Damage fields
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE));
		// The new damage type fields read DMGITEM_TYPE from the same damage array elements as the
		// older type fields, using the same slot numbering.
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T3, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T4, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE));
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T5, MetafieldIdFactory.getCompoundMetafieldId(UnitField.MOBILE_DAMAGES_VAO, InventoryField.DMGITEM_TYPE));

		//New general fields
		MOBILE_FIELDS_MAP.put(InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, UnitField.UNIT_DOOR_DIRECTION);
	}

	/**
	 * This is never null after construction, because the constructor installs a default.
	 * setValueConvertor can replace it with any instance, including null.
	 */
	private IMobileValueConvertor _mobileValueConvertor;

	/**
	 * These unit strings are written as fixed labels into the weight, oversize and temperature
	 * forms. They match the kilogram, centimetre and Celsius unit fields that the map reads.
	 */
	private static final String LENGTH_UNIT = "cm";
	private static final String WEIGHT_UNIT = "kg";
	private static final String TEMPERATURE_UNIT = "C";
	/**
	 * These are the ordered slots for bundle ids. Their size, seven, caps how many bundle ids
	 * populateProgramDataFromDB writes into MYI009.
	 */
	private static final List<MetafieldId> BUNDLE_ID_LIST = new ArrayList<MetafieldId>();

	static {
		// List position is the slot number: the first bundle id taken from the slave map goes to
		// index 0, which is MY_BUNDLE_I_D1.
		BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.MY_BUNDLE_I_D1);
		BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.MY_BUNDLE_I_D2);
		BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.MY_BUNDLE_I_D3);
		BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.MY_BUNDLE_I_D4);
		BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.MY_BUNDLE_I_D5);
		BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.MY_BUNDLE_I_D6);
		BUNDLE_ID_LIST.add(InventoryMobileGuiMetafield.MY_BUNDLE_I_D7);
	}


	public InventoryMobileFormPopulator() {
		// The default convertor is used until setValueConvertor is called, so callers that need
		// different conversion must call it before populating.
		_mobileValueConvertor = new DefaultMobileValueConvertor();
	}

	/**
	 * Populates form fields of set of variforms from the DB based on the unit
	 * found in the unit finder, configured in the unit finder LOS.
	 *
	 * @param inContext         WebRequestContext required for the conversion of the mobile LOV.
	 * @param inUfvGkey         Unit facility visit technical key of the unit selected in the unit finder
	 * @param inOutProgramData  The program data array of the task being executed.
	 */
	@Override
	public void populateProgramDataFromDB(WebRequestContext inContext,
	                                      Serializable inUfvGkey,
	                                      Map<String, FieldChanges> inOutProgramData) {
		// The incoming key identifies the facility visit. It is resolved to the unit key, which
		// every later lookup uses: the unit value object, slaves, accessory damages, placards and
		// flex fields.
		Serializable unitGkey = InventoryMobileUtil.getUnitGkey(inContext, inUfvGkey);
		// This value object is the single source for every form below, and the method edits it in
		// place as it goes: it blanks seals and ISO fields, and it swaps the damage array.
		ValueObject unitValues = InventoryMobileUtil.getUnitVao(inContext, unitGkey);
		IInventoryBizFacade invBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean("inventoryBizFacade");
		//It will return a list of fields which should not be pre-populated for this user. It will skip all code inside this
		// if block if the settings are not configured
		List<String> fieldsList = InventoryMobileUtil.getFieldsNotToPrepopulate(inContext.getUserContext());
		// An empty list means no field groups are excluded, so both blocks are skipped and every
		// form gets the stored values.
		if (!fieldsList.isEmpty()) {
			// The stored seal numbers are recorded as the prior value, with an empty new value.
			// Afterwards the unit's seal fields are cleared so the user starts from blank.
			if (fieldsList.contains("SEALS")) {
				FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MYI002", true);
				if (fieldChanges != null) {
					fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_SEAL1, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR1), "");
				}

				fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MYI008", true);
				if (fieldChanges != null) {
					fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_SEAL1, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR1), "");
					fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_SEAL2, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR2), "");
					fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_SEAL3, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR3), "");
					fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_SEAL4, unitValues.getFieldValue(UnitField.UNIT_SEAL_NBR4), "");
				}
				// Clearing must come after the priors are captured. When populateFormFields later
				// finds the existing change, it keeps that prior and sets the converted empty
				// value as the new one.
				unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR1, "");
				unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR2, "");
				unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR3, "");
				unitValues.setFieldValue(UnitField.UNIT_SEAL_NBR4, "");
			}
			// The ISO exclusion works the same way as the seals, but only on MYI002. The stored
			// equipment type and its id become priors, and then both unit fields are blanked.
			if (fieldsList.contains("ISO")) {
				FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MYI002", true);
				if (fieldChanges != null) {
					fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_I_S_O_CODE, unitValues.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE), "");
					fieldChanges.setFieldChange(InventoryMobileGuiMetafield.MY_I_S_O_CODE_TEXT, unitValues.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID), "");
				}
				unitValues.setFieldValue(UnitField.UNIT_PRIMARY_EQTYPE, "");
				unitValues.setFieldValue(UnitField.UNIT_PRIMARY_EQTYPE_ID, "");
			}
		}

		// populating primary damages VAO
		ValueObject dupUnitValues = new ValueObject(null);
		// dupUnitValues takes the unit's fields so it can be handed to setMoreDamagesFormFields.
		// That call handles any damages beyond the five slots the form fields cover.
		dupUnitValues.appendValueObject(unitValues);
		ValueHolder[] ctrdmgvh = (ValueHolder[])(unitValues.getFieldValue(UnitField.MOBILE_DAMAGES_VAO));
		// Form fields cover damage slots 1 to 5, and only elements from index 5 on are put into
		// dupUnitValues here. For example, 8 damages give len 3, which is elements 5, 6 and 7.
		// With five or fewer damages the array is left as appendValueObject supplied it.
		if (ctrdmgvh != null && ctrdmgvh.length > 5) {
			int len = ctrdmgvh.length - 5;
			ValueHolder[] newValHolder = new ValueHolder[len];
			System.arraycopy(ctrdmgvh, 5, newValHolder, 0, len);

			dupUnitValues.setFieldValue(UnitField.MOBILE_DAMAGES_VAO, newValHolder);
		}
		//populate the header form
		populateFormFields(inContext, "MYI002", inOutProgramData, unitValues);
		// All these forms read from the same unitValues. Each form only picks the fields it lists
		// for CREATE that have a mapping and a non-null value.
		populateFormFields(inContext, "MYI004", inOutProgramData, unitValues);
		populateFormFields(inContext, "MYI005", inOutProgramData, unitValues);
		//Populates the Collect Weight form
		populateFormFields(inContext, "MYI010", inOutProgramData, unitValues);
		populateFormFields(inContext, "MYI011", inOutProgramData, unitValues);
		populateFormFields(inContext, "MYI008", inOutProgramData, unitValues);
		//Populates the Collect oversize measurements form
		populateFormFields(inContext, "MYI006", inOutProgramData, unitValues);
		populateFormFields(inContext, "MYI012", inOutProgramData, unitValues);
		populateFormFields(inContext, "MYI014", inOutProgramData, unitValues);
		populateFormFields(inContext, "MYI007", inOutProgramData, unitValues);

		// The tank rail type is not in the field map, so its enum key is written straight into
		// MYI002.
		TankRailTypeEnum tankRailTypeEnum = (TankRailTypeEnum) unitValues.getFieldValue(UnitField.UNIT_PRIMARY_EQ_TANK_RAILS);
		if (tankRailTypeEnum != null) {
			N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData,
					"MYI002",
					InventoryMobileGuiMetafield.MY_TANK_RAILS,
					tankRailTypeEnum.getKey());
		}

		// Populating bundle damages
		FieldChanges bundleFc = N4MobileUtil.getFieldChangesFromVarifom(inOutProgramData, "MYI009", true);
		// The slave data is stored in the user session under this key, where other code can read
		// it back. It is stored even when no bundle ids are found.
		ValueHolder unitSlaveValues = InventoryMobileUtil.getUnitSlavesVao(unitGkey, inContext);
		N4MobileUtil.setLocalMapInUserSession("unitSlaveValues", unitSlaveValues);
		// The keys of this map are the bundle ids, and a null map leaves bundleIds null so the
		// slot loop is skipped.
		Map map = (HashMap) (unitSlaveValues.getFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES));
		Set<String> bundleIds = null;
		if(map != null) {
			bundleIds = map.keySet();
		}
		if (bundleFc != null && bundleIds != null) {
			Iterator<String> bundleIdIterator = bundleIds.iterator();
			int i =0;
			// Ids go into slots in the map's iteration order, and the loop stops at seven slots.
			// With 9 bundle ids only the first 7 iterated are written, and with 2 ids slots 3 to 7
			// are untouched.
			while (bundleIdIterator.hasNext() && i < BUNDLE_ID_LIST.size()) {
				Object bundleId = bundleIdIterator.next();
				// The qualified id is used as the key, and the bundle id is passed as both the
				// prior and the new value.
				bundleFc.setFieldChange(BUNDLE_ID_LIST.get(i).getQualifiedMetafieldId(), bundleId, bundleId);
				i++;
			}
		}
		// The MYI009 entry is overwritten with bundleFc whether or not any slot was filled.
		inOutProgramData.put("MYI009", bundleFc);

		// Populating total damages list
		if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
			// With damage codes configured, the MYI016 form is used and kept damage codes are
			// processed afterwards. Otherwise MYI003 is filled the same way, with no extra step.
			populateFormFields(inContext, "MYI016", inOutProgramData, unitValues);

			//Populate the rest of the damages.
			InventoryMobileUtil.setMoreDamagesFormFields(inContext, inOutProgramData,
					"MYI016", dupUnitValues, ctrdmgvh, MOBILE_FIELDS_MAP);
			// This runs after both the first five slots and the overflow damages are in MYI016, so
			// it sees the complete set.
			InventoryMobileYardInspection.keepFilledDamageCodes(inOutProgramData, "MYI016", "MYI016");
		}
		else {
			// MYI003 receives the same two-part damage population as MYI016: slots 1 to 5 from
			// unitValues and the overflow through dupUnitValues.
			populateFormFields(inContext, "MYI003", inOutProgramData, unitValues);

			//Populate the rest of the damages.
			InventoryMobileUtil.setMoreDamagesFormFields(inContext, inOutProgramData,
					"MYI003", dupUnitValues, ctrdmgvh, MOBILE_FIELDS_MAP);
		}

		// Accessory damages reuse the damage mappings, with MOBILE_DAMAGES_VAO swapped in
		// unitValues. The container damage forms must therefore already be filled, as they are
		// above.
		ValueHolder[] gensetdmgvh = invBizFacade.getAccessoryDamages(inContext.getUserContext(), unitGkey);
		if (gensetdmgvh != null) {
			// A new, empty dupUnitValues is used, so with five or fewer accessory damages no
			// overflow array is set. For example, 7 accessory damages put elements 5 and 6 into
			// it.
			dupUnitValues = new ValueObject(null);
			// After this line unitValues reports accessory damages, not container damages, to
			// every later read in this method.
			unitValues.setFieldValue(UnitField.MOBILE_DAMAGES_VAO, gensetdmgvh);
			if (gensetdmgvh.length > 5) {
				int len = gensetdmgvh.length - 5;
				ValueHolder[] newValHolder = new ValueHolder[len];
				System.arraycopy(gensetdmgvh, 5, newValHolder, 0, len);
				dupUnitValues.setFieldValue(UnitField.MOBILE_DAMAGES_VAO, newValHolder);
			}
			populateFormFields(inContext, "MYI019", inOutProgramData, unitValues);
			InventoryMobileUtil.setMoreDamagesFormFields(inContext, inOutProgramData,
					"MYI019", dupUnitValues, gensetdmgvh, MOBILE_FIELDS_MAP);
		}

		// The placarded flag is written as its enum key, and nothing is written when the unit has
		// no value.
		PlacardedEnum uePlacarded = (PlacardedEnum)unitValues.getFieldValue(UnitField.UNIT_UE_PLACARDED);
		if (uePlacarded != null) {
			N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI015",
					InventoryMobileGuiMetafield.MY_IS_PLACARDED,
					uePlacarded.getKey());
		}

		// Observed placards are resolved one by one to placard keys and then converted as values
		// of the matching PLACARD_FIELDS entry.
		Set<Placard> obsPlacardSet = invBizFacade.getUnitObservedPlacards(inContext.getUserContext(), unitGkey);
		if (obsPlacardSet != null && !obsPlacardSet.isEmpty()) {
			// ctr picks the target field. The n-th placard in set iteration order goes to
			// PLACARD_FIELDS[n-1], and the same index is used for both the conversion and the
			// write, because the increment happens only in the second use.
			int ctr = 0;
			for (Placard obsPlacard : obsPlacardSet) {
				String placardText = obsPlacard.getPlacardText();
				// When the text matches no placard, or more than one, this is null, and that null
				// is what gets converted and written.
				Long placardGkey = findPlacardGkey(placardText);
				Object value = _mobileValueConvertor.convertValue(inContext, InventoryMobileYardInspection.PLACARD_FIELDS[ctr], placardGkey);
				N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI007",
						InventoryMobileYardInspection.PLACARD_FIELDS[ctr++],
						value);
			}
		}

		// The unit labels are written unconditionally, so these forms always show units even when
		// the measured values are empty.
		N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI010",
				InventoryMobileGuiMetafield.MY_TARE_WEIGHT_UNIT,
				WEIGHT_UNIT);

		N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI010",
				InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT,
				WEIGHT_UNIT);

		N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI011",
				InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT,
				WEIGHT_UNIT);

		N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI006",
				InventoryMobileGuiMetafield.MY_OVER_SIZE_UNITS,
				LENGTH_UNIT);

		N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI004",
				InventoryMobileGuiMetafield.MY_TEMPERATURE_UNIT,
				TEMPERATURE_UNIT);

		// The genset id is written even when null, which sets that field's change in MYI005 to
		// null.
		String acryId = (String)unitValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_ID);
		N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI005",
				InventoryMobileGuiMetafield.MY_GENSET_ID,
				acryId);

		// The stored accessory type is a label that is looked up in the equipment type list of
		// values. When the user agent does not contain "tek_html", it is replaced by a value/label
		// pair.
		Object acryType = unitValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);
		if (acryType != null) {
			Collection<LovValue> acryTypes = N4Mobile.getInstance().getLovValues("argoLov.acryEquipType",
					InventoryMobileGuiMetafield.MY_GENSET_TYPE.getFieldId());
			LovValue acryTypeVal = null;
			// The first LOV whose label, in the current request context, equals the stored type is
			// used, and later matches are ignored.
			for (LovValue lv : acryTypes) {
				if (acryType.equals(lv.getLabel(N4Mobile.getInstance().getRequestContext()))) {
					acryTypeVal = lv;
					break;
				}
			}
			// For user agents that contain "tek_html" the raw label is kept. For others an
			// unmatched label becomes null, so the genset type field is written empty.
			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				acryType = acryTypeVal != null ? new MobileLov(acryTypeVal.getValue(), acryTypeVal.getLabel(N4Mobile.getInstance().getRequestContext())) : null;
			}
		}
		N4MobileUtil.setFieldChangeIntoVarifom(inOutProgramData, "MYI005",
				InventoryMobileGuiMetafield.MY_GENSET_TYPE,
				acryType);

		// Flex fields come last. They go into their own form id through the unit key and do not
		// use the field map.
		InventoryMobileUtil.populateUnitFlexFieldForm(inContext, unitGkey, "MYIFlexfields", inOutProgramData);
	}

	/**
	 * Walks every field a form declares for CREATE and writes the unit's value for each field that
	 * has one. Fields with no mapping or no stored value keep whatever change they already had.
	 */
	public void populateFormFields(WebRequestContext inContext, String inVariformId,
	                               Map<String, FieldChanges> inProgramData, ValueHolder inVao) {
		FormProvider formProvider = inContext.getFormProvider();
		// When the form cannot be found or it has no field-change set, the method writes nothing.
		Form form = formProvider.findForm(inContext, inVariformId, formProvider);
		FieldChanges fieldChanges = N4MobileUtil.getFieldChangesFromVarifom(inProgramData, inVariformId, true);
		if (form == null || fieldChanges == null) {
			return;
		}
		MetafieldIdList fields = form.getMetafieldIdList(FormAction.CREATE);
		for (MetafieldId mobileFieldId : fields) {
			// The existing change is read before conversion so that its prior value survives. The
			// seal and ISO priors set in populateProgramDataFromDB depend on this.
			FieldChange existing = fieldChanges.getFieldChange(mobileFieldId);
			Object value = getFieldValue(mobileFieldId, inVao);
			// A missing value leaves the field alone rather than clearing it.
			if (value == null) {
				continue;
			}
			value = _mobileValueConvertor.convertValue(inContext, mobileFieldId, value);
			// When a change already exists, only the new value is replaced.
			if (existing != null) {
				fieldChanges.setFieldChange(mobileFieldId, existing.getPriorValue(), value);
			} else {
				// When there is no existing change and the convertor returns null, the change
				// entry is removed.
				if (value != null) {
					fieldChanges.setFieldChange(mobileFieldId, value);
				} else {
					fieldChanges.removeFieldChange(mobileFieldId);
				}
			}
			// This write-back happens inside the loop, so if every field value is null the program
			// data entry is never replaced by this method.
			inProgramData.put(inVariformId, fieldChanges);
		}
	}

	/**
	 * Resolves a mobile field to its stored value. It tries a direct read first, then reads the
	 * parent array and picks the element numbered by the last character of the mobile field id,
	 * counting from 1.
	 */
	@Nullable
	private Object getFieldValue(final MetafieldId inMobileFieldId, final ValueHolder inVao) {
		// Unmapped fields give null, which populateFormFields treats as nothing to write.
		MetafieldId metafieldId = getUnitMetafieldId(inMobileFieldId);
		if (metafieldId == null) {
			return null;
		}
		// Plain mapped fields, and compound ids that the value object can answer directly, return
		// here without touching any array.
		Object value = inVao.getFieldValue(metafieldId);
		if (value != null) {
			return value;
		}
		// Only compound ids have a parent path, and the parent is read to find the array that
		// holds the numbered slots.
		if (metafieldId.getMfidExcludeRightMostNode() != null) {
			value = inVao.getFieldValue(metafieldId.getMfidExcludeRightMostNode());
			if (value instanceof ValueHolder[]) {
				ValueHolder[] vaos = (ValueHolder[])value;
				try {
					// The slot is the single last character of the field id. A field id ending in
					// 3 reads vaos[2], and a non-digit last character gives NumberFormatException,
					// which turns into null.
					int vaoIndex = Integer.parseInt(inMobileFieldId.getFieldId().substring(inMobileFieldId.getFieldId().length() - 1));
					// Slots beyond the array give null. For example, slot 4 with only 2 damages
					// returns null, so that form field keeps its existing change.
					if (vaoIndex <= vaos.length) {
						// The child field named by the rightmost node is read from the selected
						// element.
						ValueHolder vao = vaos[vaoIndex - 1];
						value = vao.getFieldValue(metafieldId.getMfidRightMostNode());
					} else {
						value = null;
					}
				}
				catch (NumberFormatException e) {
					value = null;
				}
			} else if (value instanceof Serializable[]) {
				// For an array of plain values the selected element is itself the result, with no
				// child field read.
				Serializable[] vaos = (Serializable[])value;
				try {
					int vaoIndex = Integer.parseInt(inMobileFieldId.getFieldId().substring(inMobileFieldId.getFieldId().length() - 1));
					if (vaoIndex <= vaos.length) {
						value = vaos[vaoIndex - 1];
					} else {
						value = null;
					}
				}
				catch (NumberFormatException e) {
					value = null;
				}
			}
		}
		return value;
	}

	@Override
	public void setValueConvertor(IMobileValueConvertor inMobileValueConvertor) {
		_mobileValueConvertor = inMobileValueConvertor;
	}

	/**
	 * Returns the unit metafieldId for the mobile field.
	 */
	@Override
	public MetafieldId getUnitMetafieldId(MetafieldId inMobileFieldId) {
		// The returned id may be simple or compound. Compound ids need getFieldValue's slot logic
		// to produce a value.
		return MOBILE_FIELDS_MAP.get(inMobileFieldId);
	}

	/**
	 * Looks up a placard key by exact text. It returns null unless exactly one placard matches.
	 */
	@Nullable
	private Long findPlacardGkey(String inPlacardText) {
		// The match is an equality predicate on the placard text, so the text must match exactly.
		DomainQuery dq = QueryUtils.createDomainQuery("Placard").addDqPredicate(PredicateFactory.eq(InventoryField.PLACARD_TEXT, inPlacardText));
		QueryResult qr = N4Mobile.getInstance().processQuery(dq);
		// Zero or several results both give null, so the placard field for that slot ends up with
		// whatever the convertor makes of null.
		if (qr.getTotalResultCount() == 1) {
			return (Long)qr.getValue(0, InventoryField.PLACARD_GKEY);
		}
		return null;
	}
}

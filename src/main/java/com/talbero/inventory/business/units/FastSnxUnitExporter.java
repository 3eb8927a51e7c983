/*
 * Builds one SNX XML element per unit facility visit row, either a full "unit" element or a
 * smaller "reefer-monitoring" element, depending on a flag. createScalarQuery declares every visit
 * column the builders read. The base exporter then supplies the current row through getProperty,
 * and createOneEntityElement sends it to createUnitElement or createReeferMonitoringElement. Those
 * builders assemble child elements from the row's values. For equipment, damages, hazards, moves,
 * events, placards, goods declarations and guarantees they run further domain queries or hand off
 * to other entity exporters. Three instance flags, set before export, choose the element kind and
 * whether non-move history and event guarantees are included.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.extract.SnxUnitGuaranteeExporter;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.ReferenceField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.ISnxUnitOrderExporter;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WSUnitIdentificationTypeEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.map.MultiKeyMap;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Adds unit-specific element building to the generic scalar-query exporter. Row values come from
 * the base class through getProperty, while the three boolean flags at the end of the class are
 * this exporter's own configuration and persist across rows.
 */
public class FastSnxUnitExporter extends AbstractSnxXmlExporter
		implements SnxUnitBase, SnxReeferMonitoringBase {
	/**
	 * Column identifiers for the scalar query. Each id read through getProperty below must also be
	 * added in createScalarQuery, or its value is not in the row. Compound ids walk from the visit
	 * through a relation, such as the unit, goods, a routing point or a carrier visit, to the
	 * named field.
	 */
	private static final MetafieldId UNIT_ID = UnitField.UFV_UNIT_ID;
	private static final MetafieldId UNIT_GKEY = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GKEY);
	private static final MetafieldId LOC_TYPE = UnitField.UFV_POS_LOC_TYPE;
	private static final MetafieldId LOC_ID = UnitField.UFV_POS_LOC_ID;
	private static final MetafieldId SLOT = UnitField.UFV_POS_SLOT;
	private static final MetafieldId SLOT_ON_CARRIAGE = UnitField.UFV_POS_SLOT_ON_CARRIAGE;
	private static final MetafieldId ORIENTATION = UnitField.UFV_POS_ORIENTATION;
	private static final MetafieldId UFV_TRANSIT_STATE = UnitField.UFV_TRANSIT_STATE;
	private static final MetafieldId TIME_IN = UnitField.UFV_TIME_IN;
	private static final MetafieldId TIME_OUT = UnitField.UFV_TIME_OUT;
	private static final MetafieldId TIME_LOAD = UnitField.UFV_TIME_OF_LOADING;
	private static final MetafieldId TIME_LAST_MOVE = UnitField.UFV_TIME_OF_LAST_MOVE;
	private static final MetafieldId TIME_COMPLETE = UnitField.UFV_TIME_COMPLETE;
	private static final MetafieldId SEAL1 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_SEAL_NBR1);
	private static final MetafieldId SEAL2 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_SEAL_NBR2);
	private static final MetafieldId SEAL3 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_SEAL_NBR3);
	private static final MetafieldId SEAL4 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_SEAL_NBR4);
	private static final MetafieldId GROUP = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GROUP_ID);
	private static final MetafieldId OB_CV_ID = UnitField.UFV_INTENDED_OB_ID;
	private static final MetafieldId OB_CV_MODE = UnitField.UFV_INTENDED_OB_CARRIER_MODE;
	private static final MetafieldId SPECIAL_STOW_1 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_SPECIAL_STOW_ID);
	private static final MetafieldId SPECIAL_STOW_2 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_SPECIAL_STOW_ID2);
	private static final MetafieldId SPECIAL_STOW_3 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_SPECIAL_STOW_ID3);
	private static final MetafieldId FREIGHT_KIND = UnitField.UFV_FREIGHT_KIND;
	private static final MetafieldId GROSS_WEIGHT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GOODS_AND_CTR_WT_KG);
	private static final MetafieldId UNIT_GRADE_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GRADE_I_D);
	private static final MetafieldId GROSS_WEIGHT_ADVISED = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GOODS_AND_CTR_WT_KG_ADVISED);
	private static final MetafieldId GROSS_WEIGHT_GATE_MEASURED = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GOODS_AND_CTR_WT_KG_GATE_MEASURED);
	private static final MetafieldId GROSS_WEIGHT_YARD_MEASURED = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED);
	private static final MetafieldId VGM_WEIGHT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
	private static final MetafieldId VGM_ENTITY = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_VGM_ENTITY);
	private static final MetafieldId VGM_VERIFIED_DATE = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_VGM_VERIFIED_DATE);
	private static final MetafieldId CMDY_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_CMDTY, ArgoRefField.CMDY_ID);
	private static final MetafieldId CMDY_DESC = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_CMDTY, ArgoRefField.CMDY_DESCRIPTION);
	private static final MetafieldId CATEGORY = UnitField.UFV_CATEGORY;
	private static final MetafieldId DRAY_STATUS = UnitField.UFV_DRAY_STATUS;
	private static final MetafieldId IDO_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT_IMPORT_DELIVERY_ORDER, InventoryField.IDO_ID);
	private static final MetafieldId RFR_TYPE = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_PRIMARY_RFR_TYPE);
	private static final MetafieldId RFR_REQ_TEMP = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
	private static final MetafieldId RFR_MIN_TEMP = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C);
	private static final MetafieldId RFR_MAX_TEMP = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C);
	private static final MetafieldId REQ_POWER = UnitField.UFV_REQUIRES_POWER;
	private static final MetafieldId RFR_SHOW_FAHRENHEIT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TEMP_SHOW_FAHRENHEIT);
	private static final MetafieldId RFR_VENT_REQUIRED = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
	private static final MetafieldId RFR_VENT_UNIT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
	private static final MetafieldId RFR_HUMIDITY_PCT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
	private static final MetafieldId RFR_O2_PCT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_O2_PCT);
	private static final MetafieldId RFR_CO2_PCT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_CO2_PCT);
	private static final MetafieldId RFR_LATEST_ON_POWER_TIME = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
	private static final MetafieldId RFR_TIME_MONITOR1 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR1);
	private static final MetafieldId RFR_TIME_MONITOR2 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR2);
	private static final MetafieldId RFR_TIME_MONITOR3 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR3);
	private static final MetafieldId RFR_TIME_MONITOR4 = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_TIME_MONITOR4);
	private static final MetafieldId RFR_EXT_TIME_MONITORS = UnitField.UFV_GDS_RFREQ_EXTENDED_TIME_MONITORS;
	private static final MetafieldId RFR_REQUESTED_OFF_POWER_TIME = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
	private static final MetafieldId RFR_REQUEST_TIME = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_POWER_RQST_TIME);
	private static final MetafieldId RFR_UNPLUG_WARN_MIN = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_GDS_RFREQ_MINUTES_BEFORE_UNPLUG_WARNING);
	private static final MetafieldId RFR_IS_POWERED = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_IS_POWERED);
	private static final MetafieldId RFR_IS_ALARM_ON = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_IS_ALARM_ON);
	private static final MetafieldId RFR_WANTED_IS_POWERED = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_WANT_POWERED);
	private static final MetafieldId PRIMARY_EQ_GKEY = UnitField.UFV_PRIMARY_EQ_GKEY;
	private static final MetafieldId PRIMARY_EQ_CLASS = UnitField.UFV_PRIMARY_EQ_CLASS;
	private static final MetafieldId PRIMARY_EQS_GKEY = UnitField.UFV_PRIMARY_EQS_GKEY;
	private static final MetafieldId PRIMARY_DAMAGES_GKEY = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_PRIMARY_DAMAGES);
	private static final MetafieldId POL_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POL, ArgoRefField.POINT_ID);
	private static final MetafieldId POD1_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POD, ArgoRefField.POINT_ID);
	private static final MetafieldId POD2_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POD2, ArgoRefField.POINT_ID);
	private static final MetafieldId OPL_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_OPL, ArgoRefField.POINT_ID);
	private static final MetafieldId POINT_CNTRY_NAME = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.UNLOC_CNTRY, ReferenceField.CNTRY_NAME);
	/**
	 * A relative path from a routing point to its place name. POL_NAME and both POD names below
	 * put the visit's point relation in front of it, so each becomes a three-step path that the
	 * scalar row can answer without loading the point.
	 */
	private static final MetafieldId POINT_PLACE_NAME = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.POINT_UN_LOC, ArgoRefField.UNLOC_PLACE_NAME);
	private static final MetafieldId POL_NAME = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POL, POINT_PLACE_NAME);
	private static final MetafieldId POD1_NAME = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POD, POINT_PLACE_NAME);
	private static final MetafieldId POD2_NAME = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_POD2, POINT_PLACE_NAME);
	private static final MetafieldId TRUCK_CMPNY_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_RTG_TRUCKING_COMPANY, ArgoRefField.BZU_ID);
	private static final MetafieldId DEST_ID = UnitField.UFV_DEST;
	/**
	 * Unlike the other column ids, these two are public, so code outside the class can refer to
	 * them. Inside the class they feed the routing element's pin-number and return-to-location
	 * attributes.
	 */
	public static final MetafieldId PIN_NUM = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_RTG_PIN_NBR);
	public static final MetafieldId RTG_RETURN_TO_LOCATION = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_RTG_RETURN_TO_LOCATION);
	private static final MetafieldId ORIGIN_ID = UnitField.UFV_ORIGIN;
	private static final MetafieldId DEP_NBR = UnitField.UFV_DEPART_ORDER_NBR;
	private static final MetafieldId DEP_ORDER_ITEM = UnitField.UFV_DEPART_ORDER_ITEM;
	private static final MetafieldId ARR_ORDER_ITEM = UnitField.UFV_ARRIVE_ORDER_ITEM;
	private static final MetafieldId DEP_SUB_TYPE = UnitField.UFV_DEPART_ORDER_SUB_TYPE;
	private static final MetafieldId ARR_NBR = UnitField.UFV_ARRIVE_ORDER_NBR;
	private static final MetafieldId ARR_SUB_TYPE = UnitField.UFV_ARRIVE_ORDER_SUB_TYPE;
	private static final MetafieldId IS_OOG = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_IS_OOG);
	private static final MetafieldId OOG_FRONT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_OOG_FRONT_CM);
	private static final MetafieldId OOG_BACK = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_OOG_BACK_CM);
	private static final MetafieldId OOG_TOP = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_OOG_TOP_CM);
	private static final MetafieldId OOG_LEFT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_OOG_LEFT_CM);
	private static final MetafieldId OOG_RIGHT = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_OOG_RIGHT_CM);
	private static final MetafieldId CTR_OP = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_LINE_OPERATOR_ID);
	private static final MetafieldId CTR_OWNER = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_PRIMARY_UE, UnitField.UE_EQ_OWNER_ID);
	private static final MetafieldId CTR_PREV_OP = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_PRIMARY_UE, UnitField.UE_EQ_PREVIOUS_OPERATOR_ID);
	private static final MetafieldId UFV_GKEY = UnitField.UFV_GKEY;
	private static final MetafieldId HAZARDS_GKEY = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_HAZARDS, InventoryField.HZRD_GKEY);
	private static final MetafieldId REMARK = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, InventoryField.UNIT_REMARK);
	private static final MetafieldId FOREIGN_HOST_KEY = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, InventoryField.UNIT_FOREIGN_HOST_KEY);
	private static final MetafieldId SHIPPER = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_GOODS, UnitField.GDS_SHIPPER_ID);
	private static final MetafieldId CONSIGNEE = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_GOODS, UnitField.GDS_CONSIGNEE_ID);
	private static final MetafieldId BL_NBR = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_GOODS, UnitField.GDS_BL_NBR);
	/**
	 * Carrier visit ids and modes for the declared and actual, inbound and outbound visits.
	 * createRoutingElement pairs each id with the mode of the same visit, for example CVIBD with
	 * CVMIBD, to build its four carrier elements. CVFCY supplies the facility attribute that all
	 * four share.
	 */
	private static final MetafieldId CVIBD = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_DECLARED_IB_CV, ArgoField.CV_ID);
	private static final MetafieldId CVIBA = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_ACTUAL_IB_CV, ArgoField.CV_ID);
	private static final MetafieldId CVOBD = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_DECLARED_OB_CV, ArgoField.CV_ID);
	private static final MetafieldId CVOBA = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_ACTUAL_OB_CV, ArgoField.CV_ID);
	private static final MetafieldId CVFCY = UnitField.UFV_FACILITY_ID;
	private static final MetafieldId CVMIBD = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_DECLARED_IB_CV, ArgoField.CV_CARRIER_MODE);
	private static final MetafieldId CVMIBA = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_ACTUAL_IB_CV, ArgoField.CV_CARRIER_MODE);
	private static final MetafieldId CVMOBD = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_DECLARED_OB_CV, ArgoField.CV_CARRIER_MODE);
	private static final MetafieldId CVMOBA = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_ACTUAL_OB_CV, ArgoField.CV_CARRIER_MODE);
	private static final MetafieldId UNIT_FLEX01 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING01);
	private static final MetafieldId UNIT_FLEX02 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING02);
	private static final MetafieldId UNIT_FLEX03 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING03);
	private static final MetafieldId UNIT_FLEX04 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING04);
	private static final MetafieldId UNIT_FLEX05 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING05);
	private static final MetafieldId UNIT_FLEX06 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING06);
	private static final MetafieldId UNIT_FLEX07 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING07);
	private static final MetafieldId UNIT_FLEX08 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING08);
	private static final MetafieldId UNIT_FLEX09 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING09);
	private static final MetafieldId UNIT_FLEX10 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING10);
	private static final MetafieldId UNIT_FLEX11 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING11);
	private static final MetafieldId UNIT_FLEX12 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING12);
	private static final MetafieldId UNIT_FLEX13 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING13);
	private static final MetafieldId UNIT_FLEX14 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING14);
	private static final MetafieldId UNIT_FLEX15 = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_FLEX_STRING15);
	private static final MetafieldId UNIT_EXAM_STATUS = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_EXAM);
	private static final MetafieldId UFV_FLEX01 = InventoryField.UFV_FLEX_STRING01;
	private static final MetafieldId UFV_FLEX02 = InventoryField.UFV_FLEX_STRING02;
	private static final MetafieldId UFV_FLEX03 = InventoryField.UFV_FLEX_STRING03;
	private static final MetafieldId UFV_FLEX04 = InventoryField.UFV_FLEX_STRING04;
	private static final MetafieldId UFV_FLEX05 = InventoryField.UFV_FLEX_STRING05;
	private static final MetafieldId UFV_FLEX06 = InventoryField.UFV_FLEX_STRING06;
	private static final MetafieldId UFV_FLEX07 = InventoryField.UFV_FLEX_STRING07;
	private static final MetafieldId UFV_FLEX08 = InventoryField.UFV_FLEX_STRING08;
	private static final MetafieldId UFV_FLEX09 = InventoryField.UFV_FLEX_STRING09;
	private static final MetafieldId UFV_FLEX10 = InventoryField.UFV_FLEX_STRING10;
	private static final MetafieldId UFV_FLEX_DATE01 = InventoryField.UFV_FLEX_DATE01;
	private static final MetafieldId UFV_FLEX_DATE02 = InventoryField.UFV_FLEX_DATE02;
	private static final MetafieldId UFV_FLEX_DATE03 = InventoryField.UFV_FLEX_DATE03;
	private static final MetafieldId UFV_FLEX_DATE04 = InventoryField.UFV_FLEX_DATE04;
	private static final MetafieldId UFV_FLEX_DATE05 = InventoryField.UFV_FLEX_DATE05;
	private static final MetafieldId UFV_FLEX_DATE06 = InventoryField.UFV_FLEX_DATE06;
	private static final MetafieldId UFV_FLEX_DATE07 = InventoryField.UFV_FLEX_DATE07;
	private static final MetafieldId UFV_FLEX_DATE08 = InventoryField.UFV_FLEX_DATE08;
	private static final MetafieldId GOODS_GKEY = UnitField.UFV_GOODS_GKEY;
	private static final MetafieldId UFV_MNR_STATUS = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_PRIMARY_UE, UnitField.UE_MNR_STATUS);
	/**
	 * Built on the already compound UFV_MNR_STATUS, so the path runs visit, primary unit
	 * equipment, status, status id. Static fields are initialised in textual order, so
	 * UFV_MNR_STATUS must stay declared above this line. The same holds for UFV_EQ_CONDITION and
	 * UFV_EQCOND_ID just below.
	 */
	private static final MetafieldId UFV_MNR_STATUS_ID = MetafieldIdFactory.getCompoundMetafieldId(FastSnxUnitExporter.UFV_MNR_STATUS, ArgoRefField.MNRSTAT_ID);
	private static final MetafieldId UFV_EQ_CONDITION = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_PRIMARY_UE, UnitField.UE_CONDITION_I_D);
	private static final MetafieldId UFV_EQCOND_ID = MetafieldIdFactory.getCompoundMetafieldId(FastSnxUnitExporter.UFV_EQ_CONDITION, ArgoRefField.EQCOND_ID);
	private static final MetafieldId EVNT_EVNTTYPE_ID = MetafieldIdFactory.getCompoundMetafieldId(ServicesField.EVNT_EVENT_TYPE, ServicesField.EVNTTYPE_ID);
	private static final MetafieldId EVNT_EVNTTYPE_IS_BILLABLE = MetafieldIdFactory.getCompoundMetafieldId(ServicesField.EVNT_EVENT_TYPE, ServicesField.EVNTTYPE_IS_BILLABLE);
	private static final MetafieldId UFV_RESTOW_TYPE = InventoryField.UFV_RESTOW_TYPE;
	private static final MetafieldId OBSPLACARD_PLACARD_TEXT = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.OBSPLACARD_PLACARD, InventoryField.PLACARD_TEXT);
	/**
	 * Resolves the same unit remark path as REMARK. This one fills the unit element's "remarks"
	 * attribute and REMARK fills the handling element's "remark", so the value appears in both
	 * places.
	 */
	private static final MetafieldId UFV_REMARKS = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_REMARK);
	private static final MetafieldId UNIT_AGENT1_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_AGENT1_ID);
	private static final MetafieldId UNIT_AGENT2_ID = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_AGENT2_ID);
	private static final MetafieldId UFV_IS_DIRECT_IB_TO_OB_MOVE = InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE;
	private static final MetafieldId UFV_DLV_TIME_APPNTMNT = InventoryField.UFV_DLV_TIME_APPNTMNT;
	private static final MetafieldId UFV_PAID_THRU_DAY = InventoryField.UFV_PAID_THRU_DAY;
	private static final MetafieldId UFV_LAST_FREE_DAY = InventoryField.UFV_LAST_FREE_DAY;
	private static final MetafieldId UFV_GUARANTEE_THRU_DAY = InventoryField.UFV_GUARANTEE_THRU_DAY;
	private static final MetafieldId UFV_GUARANTEE_PARTY_ID = UnitField.UFV_GUARANTEE_PARTY_ID;
	private static final MetafieldId UFV_GUARANTEE_PARTY_ROLE = UnitField.UFV_GUARANTEE_PARTY_ROLE;
	private static final MetafieldId UFV_LINE_PAID_THRU_DAY = InventoryField.UFV_LINE_PAID_THRU_DAY;
	private static final MetafieldId UFV_LINE_LAST_FREE_DAY = InventoryField.UFV_LINE_LAST_FREE_DAY;
	private static final MetafieldId UFV_LINE_GUARANTEE_THRU_DAY = InventoryField.UFV_LINE_GUARANTEE_THRU_DAY;
	private static final MetafieldId UFV_LINE_GUARANTEE_PARTY_ID = UnitField.UFV_LINE_GUARANTEE_PARTY_ID;
	private static final MetafieldId UFV_LINE_GUARANTEE_PARTY_ROLE = UnitField.UFV_LINE_GUARANTEE_PARTY_ROLE;
	private static final MetafieldId UFV_POWER_PAID_THRU_DAY = InventoryField.UFV_POWER_PAID_THRU_DAY;
	private static final MetafieldId UFV_POWER_LAST_FREE_DAY = InventoryField.UFV_POWER_LAST_FREE_DAY;
	private static final MetafieldId UFV_POWER_GUARANTEE_THRU_DAY = InventoryField.UFV_POWER_GUARANTEE_THRU_DAY;
	private static final MetafieldId UFV_POWER_GUARANTEE_PARTY_ID = UnitField.UFV_POWER_GUARANTEE_PARTY_ID;
	private static final MetafieldId UFV_POWER_GUARANTEE_PARTY_ROLE = UnitField.UFV_POWER_GUARANTEE_PARTY_ROLE;
	private static final MetafieldId UFV_RELATED_UNIT = UnitField.UFV_RELATED_UNIT;
	private static final MetafieldId UFV_RAIL_CONE_STATUS = InventoryField.UFV_RAIL_CONE_STATUS;
	private static final MetafieldId UNIT_INBOND_STATUS = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_INBOND);
	private static final MetafieldId UNIT_IS_STOWPLAN_POSTED = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_IS_STOWPLAN_POSTED);
	private static final MetafieldId UFV_VERIFIED_YARD_POSITION =  UnitField.UFV_VERIFIED_YARD_POSITION;
	private static final MetafieldId UFV_SPARCS_NOTES = UnitField.UFV_SPARCS_NOTE;
	/**
	 * The SPARCS damage code of the primary unit equipment is read from the row here and passed
	 * into createEqElement. It is added only to the primary equipment element; attached equipment
	 * gets null.
	 */
	private static final MetafieldId UE_SPARCS_DMG_CODE = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_PRIMARY_UE, UnitField.UE_SPARCS_DAMAGE_CODE);

	/**
	 * Builds an exporter with no translation map and no namespace, leaving both null in the base
	 * exporter.
	 */
	public FastSnxUnitExporter() {
		super(null, null);
	}

	/**
	 * Hands the translation map and namespace to the base exporter unchanged. Elements made
	 * through createElement are then built under that setup.
	 */
	public FastSnxUnitExporter(Map inTranslations, Namespace inNamespace) {
		super(inTranslations, inNamespace);
	}

	/**
	 * Declares the single visit-level query whose rows drive createOneEntityElement. Every
	 * MetafieldId later read with getProperty, including ones used only in one branch such as the
	 * reefer or order fields, must be listed here. Left outer joins are requested so that a visit
	 * missing a related entity (no goods, no carrier, no hazards) still yields a row with nulls in
	 * those columns. Child collections such as moves, events and attached equipment are too
	 * numerous for one row, so they are fetched per row by separate queries.
	 */
	protected DomainQuery createScalarQuery() {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
		        .addDqField(UNIT_ID).addDqField(UNIT_GKEY).addDqField(LOC_TYPE).addDqField(LOC_ID).addDqField(SLOT).addDqField(SLOT_ON_CARRIAGE).addDqField(ORIENTATION).addDqField(UFV_TRANSIT_STATE)
		        .addDqField(TIME_IN).addDqField(TIME_OUT).addDqField(TIME_LOAD).addDqField(TIME_LAST_MOVE).addDqField(TIME_COMPLETE).addDqField(SEAL1).addDqField(SEAL2).addDqField(SEAL3).addDqField(SEAL4)
		        .addDqField(GROUP).addDqField(OB_CV_ID).addDqField(OB_CV_MODE).addDqField(SPECIAL_STOW_1).addDqField(SPECIAL_STOW_2).addDqField(SPECIAL_STOW_3).addDqField(UNIT_GRADE_ID).addDqField(FREIGHT_KIND).addDqField(GROSS_WEIGHT)
		        .addDqField(GROSS_WEIGHT_ADVISED).addDqField(GROSS_WEIGHT_GATE_MEASURED).addDqField(GROSS_WEIGHT_YARD_MEASURED).addDqField(VGM_WEIGHT).addDqField(VGM_ENTITY).addDqField(VGM_VERIFIED_DATE)
		        .addDqField(CMDY_ID).addDqField(CMDY_DESC).addDqField(CATEGORY).addDqField(DRAY_STATUS).addDqField(IDO_ID).addDqField(RFR_TYPE).addDqField(RFR_REQ_TEMP).addDqField(RFR_MIN_TEMP).addDqField(RFR_MAX_TEMP).addDqField(RFR_SHOW_FAHRENHEIT)
		        .addDqField(RFR_O2_PCT).addDqField(RFR_CO2_PCT).addDqField(RFR_HUMIDITY_PCT).addDqField(RFR_VENT_REQUIRED).addDqField(RFR_VENT_UNIT).addDqField(RFR_LATEST_ON_POWER_TIME).addDqField(RFR_REQUESTED_OFF_POWER_TIME)
		        .addDqField(RFR_REQUEST_TIME).addDqField(RFR_TIME_MONITOR1).addDqField(RFR_TIME_MONITOR2).addDqField(RFR_TIME_MONITOR3).addDqField(RFR_TIME_MONITOR4).addDqField(RFR_EXT_TIME_MONITORS)
		        .addDqField(RFR_UNPLUG_WARN_MIN).addDqField(RFR_IS_POWERED).addDqField(RFR_IS_ALARM_ON).addDqField(RFR_WANTED_IS_POWERED).addDqField(REQ_POWER).addDqField(PRIMARY_EQ_GKEY).addDqField(PRIMARY_EQ_CLASS).addDqField(POL_ID)
		        .addDqField(POD1_ID).addDqField(POD2_ID).addDqField(POL_NAME).addDqField(POD1_NAME).addDqField(POD2_NAME).addDqField(OPL_ID).addDqField(PIN_NUM).addDqField(RTG_RETURN_TO_LOCATION).addDqField(TRUCK_CMPNY_ID)
		        .addDqField(DEST_ID).addDqField(ORIGIN_ID).addDqField(DEP_NBR).addDqField(DEP_SUB_TYPE).addDqField(ARR_NBR).addDqField(ARR_SUB_TYPE).addDqField(IS_OOG).addDqField(OOG_FRONT).addDqField(OOG_BACK).addDqField(OOG_TOP)
		        .addDqField(OOG_LEFT).addDqField(OOG_RIGHT).addDqField(CTR_OP).addDqField(CTR_OWNER).addDqField(CTR_PREV_OP).addDqField(UFV_GKEY).addDqField(HAZARDS_GKEY).addDqField(REMARK).addDqField(SHIPPER).addDqField(CONSIGNEE)
		        .addDqField(BL_NBR).addDqField(CVIBD).addDqField(CVIBA).addDqField(CVOBD).addDqField(CVOBA).addDqField(CVMIBD).addDqField(CVMIBA).addDqField(CVMOBD).addDqField(CVMOBA).addDqField(CVFCY).addDqField(UNIT_EXAM_STATUS)
		        .addDqField(UNIT_FLEX01).addDqField(UNIT_FLEX02).addDqField(UNIT_FLEX03).addDqField(UNIT_FLEX04).addDqField(UNIT_FLEX05).addDqField(UNIT_FLEX06).addDqField(UNIT_FLEX07).addDqField(UNIT_FLEX08).addDqField(UNIT_FLEX09).addDqField(UNIT_FLEX10)
		        .addDqField(UNIT_FLEX11).addDqField(UNIT_FLEX12).addDqField(UNIT_FLEX13).addDqField(UNIT_FLEX14).addDqField(UNIT_FLEX15).addDqField(PRIMARY_DAMAGES_GKEY).addDqField(FOREIGN_HOST_KEY).addDqField(PRIMARY_EQS_GKEY)
		        .addDqField(GOODS_GKEY).addDqField(UFV_FLEX01).addDqField(UFV_FLEX02).addDqField(UFV_FLEX03).addDqField(UFV_FLEX04).addDqField(UFV_FLEX05).addDqField(UFV_FLEX06).addDqField(UFV_FLEX07).addDqField(UFV_FLEX08)
		        .addDqField(UFV_FLEX09).addDqField(UFV_FLEX10).addDqField(UFV_FLEX_DATE01).addDqField(UFV_FLEX_DATE02).addDqField(UFV_FLEX_DATE03).addDqField(UFV_FLEX_DATE04).addDqField(UFV_FLEX_DATE05).addDqField(UFV_FLEX_DATE06)
		        .addDqField(UFV_FLEX_DATE07).addDqField(UFV_FLEX_DATE08).addDqField(UFV_MNR_STATUS_ID).addDqField(UFV_EQCOND_ID).addDqField(UFV_RESTOW_TYPE).addDqField(UFV_REMARKS).addDqField(DEP_ORDER_ITEM).addDqField(ARR_ORDER_ITEM).addDqField(UNIT_AGENT1_ID)
		        .addDqField(UNIT_AGENT2_ID).addDqField(UFV_IS_DIRECT_IB_TO_OB_MOVE).addDqField(UFV_DLV_TIME_APPNTMNT).addDqField(UFV_PAID_THRU_DAY).addDqField(UFV_LAST_FREE_DAY).addDqField(UFV_GUARANTEE_THRU_DAY)
		        .addDqField(UFV_GUARANTEE_PARTY_ID).addDqField(UFV_GUARANTEE_PARTY_ROLE).addDqField(UFV_LINE_PAID_THRU_DAY).addDqField(UFV_LINE_LAST_FREE_DAY).addDqField(UFV_LINE_GUARANTEE_THRU_DAY).addDqField(UFV_LINE_GUARANTEE_PARTY_ID).addDqField(UFV_LINE_GUARANTEE_PARTY_ROLE)
		        .addDqField(UFV_POWER_PAID_THRU_DAY).addDqField(UFV_POWER_LAST_FREE_DAY).addDqField(UFV_POWER_GUARANTEE_THRU_DAY).addDqField(UFV_POWER_GUARANTEE_PARTY_ID).addDqField(UFV_POWER_GUARANTEE_PARTY_ROLE).addDqField(UFV_RELATED_UNIT).addDqField(UFV_RAIL_CONE_STATUS)
				.addDqField(UNIT_INBOND_STATUS).addDqField(UNIT_IS_STOWPLAN_POSTED).addDqField(UFV_VERIFIED_YARD_POSITION).addDqField(UFV_SPARCS_NOTES).addDqField(UE_SPARCS_DMG_CODE)
		        .setFullLeftOuterJoin(true);
		return dq;
	}

	/**
	 * The reefer-monitoring flag is instance state set through setReeferMonitoringElement. It
	 * therefore applies to every row this exporter instance produces until it is changed.
	 */
	protected Element createOneEntityElement() {
		if (elementIsReeferMonitoring()) {
			return createReeferMonitoringElement();
		}
		return createUnitElement();
	}

	/**
	 * Children are appended in a fixed order: primary and attached equipment, position, routing,
	 * orders, hazards, out-of-gauge, handling, special stows, contents, VGM, seals, flags, reefer,
	 * the etc/storage/power/flex/timestamp groups, move history, non-move history, goods and
	 * observed placards. Consumers that depend on document order rely on this sequence, so new
	 * children should be placed on purpose. Attributes set at the end still go on the unit element
	 * itself.
	 */
	private Element createUnitElement() {
		Element unitElement = createElement("unit");
		setAttributeFromField(unitElement, "id", UNIT_ID);
		setAttribute(unitElement, "category", category2Str(getProperty(CATEGORY)));
		setAttributeFromField(unitElement, "restow", UFV_RESTOW_TYPE);
		// The transit state is read once and used twice: for the transit-state attribute and to
		// choose which timestamp extends the unique key below.
		UfvTransitStateEnum transitState = (UfvTransitStateEnum) getProperty(UFV_TRANSIT_STATE);
		setOptionalAttributeFromField(unitElement, "import-delivery-order-id", IDO_ID);
		setAttribute(unitElement, "transit-state", ufvTransitState2Str(transitState));
		setAttributeFromField(unitElement, "freight-kind", FREIGHT_KIND);
		// A "unique-key" attribute is written here from the foreign host key, and the same name is
		// written again below from the computed key. A JDOM element holds one attribute per name,
		// so whenever the later call writes, the foreign host key is replaced.
		setAttributeFromField(unitElement, "unique-key", FOREIGN_HOST_KEY);
		setOptionalAttributeFromField(unitElement, "line", CTR_OP);

		// The unique key starts as the unit id and gains ":" plus a timestamp's text. For example,
		// unit id ABCU1234567 with a time out becomes "ABCU1234567:" followed by that time's
		// toString. This separates successive visits of the same unit id.
		String uniqueKeyValue = (getProperty(UNIT_ID) != null) ? getProperty(UNIT_ID).toString() : null;

		// Retired visits use the completion time and every other state uses time out. With no
		// timestamp in either case, the key stays the bare unit id.
		if (UfvTransitStateEnum.S99_RETIRED.equals(transitState)) {
			String timeComplete = (getProperty(TIME_COMPLETE) != null) ? getProperty(TIME_COMPLETE).toString() : null;
			if (timeComplete != null)uniqueKeyValue = uniqueKeyValue + ":" + timeComplete;
		} else {
			String timeOut = (getProperty(TIME_OUT) != null) ? getProperty(TIME_OUT).toString() : null;
			uniqueKeyValue = (timeOut == null) ? uniqueKeyValue : uniqueKeyValue + ":" + timeOut;
		}
		setOptionalAttribute(unitElement, "unique-key", uniqueKeyValue);
		setOptionalAttributeFromField(unitElement, "remarks", UFV_REMARKS);

		// The primary equipment is exported only when the visit row has a primary equipment key.
		// Even then createPrimaryEqElement returns null when the equipment exporter yields
		// nothing, so the result is checked before adding.
		if (getProperty(PRIMARY_EQ_GKEY) != null) {
			Element primaryEqElement = createPrimaryEqElement();
			if (primaryEqElement != null) {
				unitElement.addContent(primaryEqElement);
			}
		}

		// createAttachedEqElement reports missing equipment as a checked BizViolation. Here it is
		// rethrown as a BizFailure, so this method and its overriding caller need not declare it.
		try {
			createAttachedEqElement(unitElement);
		} catch (BizViolation inBizViolation) {
			throw BizFailure.wrap(inBizViolation);
		}
		unitElement.addContent(createPositionElement());
		unitElement.addContent(createRoutingElement());

		// The departure order subtype chooses how orders are exported. A rail departure gives a
		// "rail-order" element holding only the order number. An ELO departure goes to the order
		// exporter with the departure item key. Any other case exports the departure item and then
		// the arrival item, each when its order number is present. The arrival order is exported
		// only in that last branch, so a RAIL or ELO departure with an arrival number set produces
		// no arrival order element.
		EquipmentOrderSubTypeEnum eqoSubType = (EquipmentOrderSubTypeEnum) getProperty(DEP_SUB_TYPE);

		// The order exporter is looked up from the bean registry on each unit row. The same
		// instance is then used for the departure and arrival order items of that row.
		ISnxUnitOrderExporter unitOrderExp = (ISnxUnitOrderExporter) Roastery.getBean("snxUnitOrderExporter");
		if (getProperty(DEP_NBR) != null && EquipmentOrderSubTypeEnum.RAIL.equals(eqoSubType)) {
			addContentIfHasAttributes(unitElement, createRailOrderElement());
		} else if (getProperty(DEP_NBR) != null &&
				   EquipmentOrderSubTypeEnum.ELO.equals(eqoSubType)) {
			Serializable orderItemGkey = (Serializable) getProperty(DEP_ORDER_ITEM);
			Element e = unitOrderExp.createEntityElement(orderItemGkey);
			addContentIfHasAttributes(unitElement, e);
		} else {
			if (getProperty(DEP_NBR) != null) {
				Serializable orderItemGkey = (Serializable) getProperty(DEP_ORDER_ITEM);
				Element e = unitOrderExp.createEntityElement(orderItemGkey);
				addContentIfHasAttributes(unitElement, e);
	    }
	    if (getProperty(ARR_NBR) != null) {
				Serializable orderItemGkey = (Serializable) getProperty(ARR_ORDER_ITEM);
		    Element e = unitOrderExp.createEntityElement(orderItemGkey);
		    addContentIfHasAttributes(unitElement, e);
	    }
    }

		// The hazards block needs a hazards key on the visit row. Without one, no "hazards"
		// element is written at all, in contrast to the empty one appendHazardElements writes when
		// the key exists.
		if (isNonNull(HAZARDS_GKEY)) {
			appendHazardElements(unitElement);
		}

		// The "oog" element is added whenever the out-of-gauge flag is true. It can end up with no
		// attributes, because addOog writes only positive Long dimensions and this element does
		// not go through addContentIfHasAttributes.
		if (isTrue(IS_OOG)) {
			unitElement.addContent(createOogElement());
		}

		// Each attribute-only group goes through addContentIfHasAttributes, so groups whose fields
		// all stayed unset are left out of the output instead of appearing as empty tags.
		addContentIfHasAttributes(unitElement, createHandlingElement());
		appendSpecialStowElemet(unitElement);
		addContentIfHasAttributes(unitElement, createContentsElement());
		addContentIfHasAttributes(unitElement, createVGMElement());
		addContentIfHasAttributes(unitElement, createSealsElement());

		// The unit entity is hydrated from the key in the row. It may be null, which the grade
		// check and appendRferRecHistoryElement both allow for.
		Serializable unitGkey = (Serializable) getProperty(UNIT_GKEY);
		Unit unit = Unit.hydrate(unitGkey);

		appendFlagsElement(unitElement, unit);

		// The grade attribute is read through the hydrated unit's grade entity and its id, not
		// from the UNIT_GRADE_ID column that the scalar query also fetches.
		if (unit != null && unit.getUnitGradeID() != null) {
			setOptionalAttribute(unitElement, "grade", unit.getUnitGradeID().getEqgrdId());
		}


		// The reefer element and the recorded reefer history are written only for visits that
		// require power. A reefer without that flag set gets neither.
		if (isTrue(REQ_POWER)) {
			unitElement.addContent(createReeferElement());
			appendRferRecHistoryElement(unitElement, unit);
		}

		addContentIfHasAttributes(unitElement, createUnitEtcElement());
		addContentIfHasAttributes(unitElement, createUnitStorageElement());
		addContentIfHasAttributes(unitElement, createUnitLineStorageElement());
		addContentIfHasAttributes(unitElement, createUnitPowerElement());
		addContentIfHasAttributes(unitElement, createUnitFlexElement());
		addContentIfHasAttributes(unitElement, createUfvFlexElement());
		addContentIfHasAttributes(unitElement, createTimestampsElement());

		// Move history is keyed by the visit, so it covers only this facility visit. Non-move
		// history is keyed by the unit, so it takes in events applied to the unit as a whole.
		Serializable ufvGkey = (Serializable) getProperty(UFV_GKEY);

		appendMoveHistoryElement(unitElement, ufvGkey);
		appendNonMoveHistoryElement(unitElement, (Serializable) getProperty(UNIT_GKEY), ufvGkey);

		// Goods declarations depend on the goods key and observed placards on the unit key. Each
		// helper returns quietly when its key is null or nothing matches.
		createGoodsDeclarationsElement(unitElement);
		appendObservedPlacardElement(unitElement, (Serializable) getProperty(UNIT_GKEY));
		setOptionalAttributeFromField(unitElement, "agent1", UNIT_AGENT1_ID);
		setOptionalAttributeFromField(unitElement, "agent2", UNIT_AGENT2_ID);
		setOptionalAttributeFromField(unitElement, "is-ib-to-ob-move-direct", UFV_IS_DIRECT_IB_TO_OB_MOVE);
		setOptionalAttributeFromField(unitElement, "is-verified-yard-pos", UFV_VERIFIED_YARD_POSITION);
		setOptionalAttributeFromField(unitElement, "is-stowplan-posted", UNIT_IS_STOWPLAN_POSTED);
		setOptionalAttributeFromField(unitElement, "sparcs-notes", UFV_SPARCS_NOTES);
		return unitElement;
	}

	/**
	 * Only the attribute list is checked. An element with child elements but no attributes would
	 * be dropped just the same. The attribute groups built in this class carry only attributes,
	 * but order elements come from another exporter.
	 */
	private static void addContentIfHasAttributes(Element inRootElement, Element inElement) {
		if (!inElement.getAttributes().isEmpty()) {
			inRootElement.addContent(inElement);
		}
	}

	/**
	 * All six arguments come from the scalar row. The SPARCS damage code is passed only for the
	 * primary equipment, while attached equipment gets null.
	 */
	private Element createPrimaryEqElement() {
		return createEqElement((Serializable) getProperty(PRIMARY_EQ_GKEY),
							   EqUnitRoleEnum.PRIMARY,
							   (Serializable) getProperty(PRIMARY_DAMAGES_GKEY),
							   (Serializable) getProperty(PRIMARY_EQS_GKEY), (EquipClassEnum) getProperty(PRIMARY_EQ_CLASS), (String)getProperty(UE_SPARCS_DMG_CODE));
	}

	/**
	 * The equipment class picks the entity exporter: ACCESSORY, CHASSIS and CONTAINER map to their
	 * own entity names, and any other or null class falls back to "Equipment". Only the first
	 * element the exporter yields is used, and null is returned when it yields none. The element
	 * is then renamed, tagged with the role and the optional damage code, and given a damages
	 * child that is always present.
	 */
	@Nullable
	private Element createEqElement(Serializable inEqGkey, EqUnitRoleEnum inRole, Serializable inDmgsGkey, Serializable inEqsGkey, EquipClassEnum inEqClass, @Nullable String inSparcsDmgCode) {
		String eqEntityName = "Equipment";
		if (EquipClassEnum.ACCESSORY.equals(inEqClass))
			eqEntityName = "Accessory";
		else if (EquipClassEnum.CHASSIS.equals(inEqClass))
			eqEntityName = "Chassis";
		else if (EquipClassEnum.CONTAINER.equals(inEqClass))
			eqEntityName = "Container";

		// The exporter is given exactly one primary key, so its iterator has at most one element
		// for this equipment.
		IEntityXmlExporter eqExporter = SnxUtil.getSnxExporterForEntity(eqEntityName);
		eqExporter.setPrimaryKeys(new Serializable[]{inEqGkey});

		Iterator itr = eqExporter.getElementIterator();
		if (!itr.hasNext()) {
			return null;
		}
		Element eqElement = (Element) itr.next();
		// Renaming makes every exported piece of equipment appear as "equipment", whichever entity
		// exporter built it. The role attribute then tells primary equipment from attached
		// equipment.
		eqElement.setName("equipment");
		setAttribute(eqElement, "role", inRole.getKey());

		setOptionalAttribute(eqElement, "sparcs-damage-code", inSparcsDmgCode);

		appendDamagesElement(inDmgsGkey, eqElement);

		return eqElement;
	}

	/**
	 * Append the damages element even when empty
	 */
	private void appendDamagesElement(Serializable inDamagesGkey, Element inEqElement) {
		// The damages element is attached before any lookup, so equipment without damages still
		// carries an empty "damages" child.
		Element damagesElement = createElement("damages");
		inEqElement.addContent(damagesElement);

		//  iterate over the set and add
		if (inDamagesGkey != null) {
			// The damages record is loaded by key only when the row has one. If the load gives
			// null, the empty damages element stays as it is.
			UnitEquipDamages damages = (UnitEquipDamages) HibernateApi.getInstance().load(UnitEquipDamages.class, inDamagesGkey);

			if (damages != null) {
				for (Iterator iter = damages.getDamageItemsIterator(); iter.hasNext(); ) {
					UnitEquipDamageItem item = (UnitEquipDamageItem) iter.next();

					damagesElement.addContent(createDamageItemElement(item));
				}
			}
		}
	}

	/**
	 * Create a damage element based on given damage item.
	 */
	private Element createDamageItemElement(UnitEquipDamageItem inDamageItem) {
		Element itemElem = createElement("damage");
		// Type is always written, severity when set (the SNX import and the damages form take a
		// damage without one). Component id and description are written as a pair, and only when
		// a component is set.
		itemElem.setAttribute("type", inDamageItem.getDmgitemType().getEqdmgtypId());
		// The damage type is read without a null check, so each damage item is expected to have a
		// type. Type id and description always come from that same type entity.
		itemElem.setAttribute("type-description", inDamageItem.getDmgitemType().getEqdmgtypDescription());

		if (inDamageItem.getDmgitemComponent() != null) {
			itemElem.setAttribute("component", inDamageItem.getDmgitemComponent().getEqcmpId());
			itemElem.setAttribute("component-description", inDamageItem.getDmgitemComponent().getEqcmpDescription());
		}

		// The remaining damage details are optional, covering location, three dimensions in
		// centimetres, quantity, notes, severity and the reported and repaired dates.
		setOptionalAttribute(itemElem, "location", inDamageItem.getDmgitemLocation());
		setOptionalAttribute(itemElem, "length-cm", inDamageItem.getDmgitemLength());
		setOptionalAttribute(itemElem, "depth-cm", inDamageItem.getDmgitemDepth());
		setOptionalAttribute(itemElem, "width-cm", inDamageItem.getDmgitemWidth());
		setOptionalAttribute(itemElem, "quantity", inDamageItem.getDmgitemQuantity());
		setOptionalAttribute(itemElem, "notes", inDamageItem.getDmgitemDescription());
		setOptionalAttribute(itemElem, "severity", inDamageItem.getDmgitemSeverity());
		setOptionalAttribute(itemElem, "reported-date", inDamageItem.getDmgitemReported());
		setOptionalAttribute(itemElem, "repaired-date", inDamageItem.getDmgitemRepaired());

		return itemElem;
	}

	/**
	 * Add all hazard items of the unit, sorted by sequence, to the given unit element.
	 */
	private void appendHazardElements(Element inUnitElement) {
		// Once the method runs, the "hazards" element is added before any loading. It therefore
		// appears even when the hazards record has no item list.
		Element hazardsElement = createElement("hazards");
		inUnitElement.addContent(hazardsElement);

		Serializable hazardsGkey = (Serializable) getProperty(HAZARDS_GKEY);
		if (hazardsGkey != null) {
			Hazards hazards = (Hazards) HibernateApi.getInstance().load(Hazards.class, hazardsGkey);
			List hazardList = hazards.getHzrdItems();
			if (hazardList != null) {
				// Items are first keyed by IMDG class key, UN number and sequence, so an item
				// repeating all three overwrites the earlier one. The survivors are then put in a
				// TreeMap keyed by sequence alone, which gives ascending order. For example, items
				// with sequences 2 and 1 come out as 1 then 2. Two items with the same sequence
				// but different class or UN number collapse to the one put last. Sequences must be
				// non-null, because TreeMap's natural ordering rejects null keys.
				MultiKeyMap hazardMap = new MultiKeyMap();
				for (Iterator iterator = hazardList.iterator(); iterator.hasNext(); ) {
					HazardItem hazardItem = (HazardItem) iterator.next();
					String key0 = hazardItem.getHzrdiImdgClass().getKey();
					String key1 = hazardItem.getHzrdiUNnum();
					Long key2 = hazardItem.getHzrdiSeq();
					hazardMap.put(key0, key1, key2, hazardItem);
				}
				TreeMap sortedHazardMap = new TreeMap();
				for (Iterator iterator = hazardMap.values().iterator(); iterator.hasNext(); ) {
					HazardItem hazardItem = (HazardItem) iterator.next();
					sortedHazardMap.put(hazardItem.getHzrdiSeq(), hazardItem);
				}
				for (Iterator iterator = sortedHazardMap.values().iterator(); iterator.hasNext(); ) {
					HazardItem hazardItem = (HazardItem) iterator.next();
					hazardsElement.addContent(createHazardElement(hazardItem));
				}
			}
		}
	}

	/**
	 * Create a Hazard element based on given hazard item.
	 */
	private Element createHazardElement(HazardItem inHazardItem) {
		Element itemElem = createElement("hazard");
		// The IMDG class is dereferenced directly, so each hazard item needs a class. All other
		// hazard fields are written through the optional setter.
		itemElem.setAttribute("imdg", inHazardItem.getHzrdiImdgClass().getKey());
		setOptionalAttribute(itemElem, "un", inHazardItem.getHzrdiUNnum());
		setOptionalAttribute(itemElem, "haz-nbr-type", inHazardItem.getHzrdiNbrType());
		setOptionalAttribute(itemElem, "ltd-qty-flag", inHazardItem.getHzrdiLtdQty());
		setOptionalAttribute(itemElem, "package-type", inHazardItem.getHzrdiPackageType());
		setOptionalAttribute(itemElem, "inhalation-zone", inHazardItem.getHzrdiInhalationZone());
		setOptionalAttribute(itemElem, "explosive-class", inHazardItem.getHzrdiExplosiveClass());
		setOptionalAttribute(itemElem, "page-number", inHazardItem.getHzrdiPageNumber());
		setOptionalAttribute(itemElem, "flash-point", inHazardItem.getHzrdiFlashPoint());
		setOptionalAttribute(itemElem, "tech-name", inHazardItem.getHzrdiTechName());
		setOptionalAttribute(itemElem, "proper-name", inHazardItem.getHzrdiProperName());
		setOptionalAttribute(itemElem, "ems-nbr", inHazardItem.getHzrdiEMSNumber());
		setOptionalAttribute(itemElem, "mfag", inHazardItem.getHzrdiMFAG());
		setOptionalAttribute(itemElem, "packing-group", inHazardItem.getHzrdiPackingGroup());
		setOptionalAttribute(itemElem, "haz-id-upper", inHazardItem.getHzrdiHazIdUpper());
		setOptionalAttribute(itemElem, "substance-lower", inHazardItem.getHzrdiSubstanceLower());
		setOptionalAttribute(itemElem, "weight-kg", inHazardItem.getHzrdiWeight());
		setOptionalAttribute(itemElem, "planner-ref", inHazardItem.getHzrdiPlannerRef());
		setOptionalAttribute(itemElem, "quantity", inHazardItem.getHzrdiQuantity());
		setOptionalAttribute(itemElem, "move-method", inHazardItem.getHzrdiMoveMethod());
		setOptionalAttribute(itemElem, "secondary-imo-1", inHazardItem.getHzrdiSecondaryIMO1());
		setOptionalAttribute(itemElem, "secondary-imo-2", inHazardItem.getHzrdiSecondaryIMO2());
		setOptionalAttribute(itemElem, "deck-restrictions", inHazardItem.getHzrdiDeckRestrictions());
		setOptionalAttribute(itemElem, "marine-pollutants", inHazardItem.getHzrdiMarinePollutants());
		setOptionalAttribute(itemElem, "dc-lg-ref", inHazardItem.getHzrdiDcLgRef());
		setOptionalAttribute(itemElem, "emergency-telephone", inHazardItem.getHzrdiEmergencyTelephone());
		setOptionalAttribute(itemElem, "ems-response-guide-nbr", inHazardItem.getHzrdiERGNumber());
		// The placards block is appended after all the item's attributes, as a child of the hazard
		// element.
		appendHazardPlaCardsElement(itemElem, inHazardItem);
		return itemElem;
	}

	/**
	 * Always append
	 */
	private void appendHazardPlaCardsElement(Element inHzrdElement, HazardItem inHazardItem) {
		// The "hazard-item-placards" container is added before the null check, so each hazard
		// element carries it even with no placards. Each placard entry carries its description
		// and, when a placard is linked, a nested "placard" child with its text.
		Element hazPlacardsElement = createElement("hazard-item-placards");
		inHzrdElement.addContent(hazPlacardsElement);
		Set hzrdiPlacardSet = inHazardItem.getHzrdiPlacardSet();

		if (hzrdiPlacardSet == null) return;
		for (Object aHzrdiPlacardSet : hzrdiPlacardSet) {
			HazardItemPlacard hazardItemPlacard = (HazardItemPlacard) aHzrdiPlacardSet;
			Element hazPlacardElement = createElement("hazard-item-placard");
			hazPlacardsElement.addContent(hazPlacardElement);
			setOptionalAttribute(hazPlacardElement, "description", hazardItemPlacard.getHzrdipDescription());
			Placard placard = hazardItemPlacard.getHzrdipPlacard();
			if (placard != null) {
				Element placardElement = createElement("placard");
				hazPlacardElement.addContent(placardElement);
				setAttribute(placardElement, "placard-text", placard.getPlacardText());
			}
		}
	}

	/**
	 * Temperatures, gas percentages, vent values and the four time monitors go through the plain
	 * field setter. The power and alarm states use the optional setter. Two values get defaults: a
	 * null Fahrenheit flag is shown as "C", and a null extended-monitors value is written as
	 * false.
	 */
	private Element createReeferElement() {
		Element e = createElement("reefer");
		setAttributeFromField(e, "temp-reqd-c", RFR_REQ_TEMP);
		setAttributeFromField(e, "temp-min-c", RFR_MIN_TEMP);
		setAttributeFromField(e, "temp-max-c", RFR_MAX_TEMP);
		Boolean showFahrenheit = (Boolean) getProperty(RFR_SHOW_FAHRENHEIT);
		// A null Fahrenheit flag counts as false, so temp-display-unit is "C" unless the unit's
		// goods explicitly ask for Fahrenheit.
		showFahrenheit = (showFahrenheit == null) ? Boolean.FALSE : showFahrenheit;
		setAttribute(e, "temp-display-unit", showFahrenheit.booleanValue() ? "F" : "C");
		setAttributeFromField(e, "o2-pct", RFR_O2_PCT);
		setAttributeFromField(e, "co2-pct", RFR_CO2_PCT);
		setAttributeFromField(e, "humidity-pct", RFR_HUMIDITY_PCT);
		setAttributeFromField(e, "vent-required-value", RFR_VENT_REQUIRED);
		setAttributeFromField(e, "vent-required-unit", RFR_VENT_UNIT);
		setAttributeFromField(e, "time-latest-on-power", RFR_LATEST_ON_POWER_TIME);
		setAttributeFromField(e, "time-monitor-1", RFR_TIME_MONITOR1);
		setAttributeFromField(e, "time-monitor-2", RFR_TIME_MONITOR2);
		setAttributeFromField(e, "time-monitor-3", RFR_TIME_MONITOR3);
		setAttributeFromField(e, "time-monitor-4", RFR_TIME_MONITOR4);
		Object extTimeMonitors = getProperty(RFR_EXT_TIME_MONITORS);
		// A null extended-time-monitors value is replaced with Boolean.FALSE, so the attribute
		// always carries a value.
		extTimeMonitors = extTimeMonitors == null ? Boolean.FALSE : extTimeMonitors;
		setAttribute(e, "extended-time-monitors", extTimeMonitors);
		setOptionalAttributeFromField(e, "time-requested-off-power", RFR_REQUESTED_OFF_POWER_TIME);
		setOptionalAttributeFromField(e, "time-requested", RFR_REQUEST_TIME);
		setOptionalAttributeFromField(e, "unplug-warn-min", RFR_UNPLUG_WARN_MIN);
		setOptionalAttributeFromField(e, "is-power", RFR_IS_POWERED);
		setOptionalAttributeFromField(e, "wanted-is-power", RFR_WANTED_IS_POWERED);
		setOptionalAttributeFromField(e, "is-alarm-on", RFR_IS_ALARM_ON);
		return e;
	}

	/**
	 * Recordings come from the hydrated unit's reefer record set. When the unit is null or has no
	 * records, no "reefer-recording-histories" element is added. Records appear in the set's
	 * iteration order; they are not sorted by time here.
	 */
	private void appendRferRecHistoryElement(Element inElement, Unit inUnit) {
		Set<ReeferRecord> unitReeferSet = inUnit == null ? null : inUnit.getUnitReeferRecordSet();
		if (unitReeferSet == null || unitReeferSet.isEmpty())
			return;

		Element rfrecHistsElement = createElement("reefer-recording-histories");

		for (ReeferRecord reeferRecord : unitReeferSet) {
			Element rfrecHistElement = createElement("reefer-recording-history");
			Object timeOfRec = reeferRecord.getRfrecTime();
			Object returnTemp = reeferRecord.getRfrecReturnTmp();
			Object sensor1Temp = reeferRecord.getRfrecSensor1Tmp();
			Object sensor2Temp = reeferRecord.getRfrecSensor2Tmp();
			Object sensor3Temp = reeferRecord.getRfrecSensor3Tmp();
			Object sensor4Temp = reeferRecord.getRfrecSensor4Tmp();
			Object ventSetting = reeferRecord.getRfrecVentSetting();
			Object ventUnitEnum = reeferRecord.getRfrecVentUnit();
			Object hmdty = reeferRecord.getRfrecHmdty();
			Object o2 = reeferRecord.getRfrecO2();
			Object cO2 = reeferRecord.getRfrecCO2();
			Object faultCode = reeferRecord.getRfrecFaultCode();
			Object maxMonitorTmp = reeferRecord.getRfrecMaxMonitoredTmp();
			Object minMonitorTmp = reeferRecord.getRfrecMinMonitoredTmp();
			Object deFrostTmp = reeferRecord.getRfrecDefrostTmp();
			Object setPointTmp = reeferRecord.getRfrecSetPointTmp();
			Object supplyTmp = reeferRecord.getRfrecSupplyTmp();
			Object fuel = reeferRecord.getRfrecFuelLevel();
			Object rfrHours = reeferRecord.getRfrecReeferHours();
			Object remark = reeferRecord.getRfrecRemark();
			Object malfunc = reeferRecord.getRfrecHasMalfunction();
			Object drains = reeferRecord.getRfrecAreDrainsOpen();
			Object bulb = reeferRecord.getRfrecIsBulbOn();
			Object fan = reeferRecord.getRfrecFanSetting();
			Object alarm = reeferRecord.getRfrecIsAlarmOn();

			// The recording time goes through the plain setter and every other reading through the
			// optional one. This reflects that each record carries a time while its sensor values
			// may be missing.
			setAttribute(rfrecHistElement, "time-of-recording", timeOfRec);
			setOptionalAttribute(rfrecHistElement, "return-temp-c", returnTemp);
			setOptionalAttribute(rfrecHistElement, "sensor1-tmp", sensor1Temp);
			setOptionalAttribute(rfrecHistElement, "sensor2-tmp", sensor2Temp);
			setOptionalAttribute(rfrecHistElement, "sensor3-tmp", sensor3Temp);
			setOptionalAttribute(rfrecHistElement, "sensor4-tmp", sensor4Temp);
			setOptionalAttribute(rfrecHistElement, "vent-setting", ventSetting);
			setOptionalAttribute(rfrecHistElement, "vent-unit", ventUnitEnum);
			setOptionalAttribute(rfrecHistElement, "humidity-pct", hmdty);
			setOptionalAttribute(rfrecHistElement, "o2-pct", o2);
			setOptionalAttribute(rfrecHistElement, "co2-pct", cO2);
			setOptionalAttribute(rfrecHistElement, "rec-fault-code", faultCode);
			// These two attribute names use underscores, unlike the hyphenated names elsewhere.
			// Readers of the XML must match them exactly.
			setOptionalAttribute(rfrecHistElement, "max_mtr_tmp", maxMonitorTmp);
			setOptionalAttribute(rfrecHistElement, "min_mtr_tmp", minMonitorTmp);
			setOptionalAttribute(rfrecHistElement, "defrost-temp", deFrostTmp);
			setOptionalAttribute(rfrecHistElement, "tmp-set-pt", setPointTmp);
			setOptionalAttribute(rfrecHistElement, "supply-tmp", supplyTmp);
			setOptionalAttribute(rfrecHistElement, "fuel-lvl", fuel);
			setOptionalAttribute(rfrecHistElement, "reefer-hours", rfrHours);
			setOptionalAttribute(rfrecHistElement, "remark", remark);
			setOptionalAttribute(rfrecHistElement, "malfunc", malfunc);
			setOptionalAttribute(rfrecHistElement, "drains", drains);
			setOptionalAttribute(rfrecHistElement, "is-bulb-on", bulb);
			setOptionalAttribute(rfrecHistElement, "fan", fan);
			setOptionalAttribute(rfrecHistElement, "is-alarm-on", alarm);
			rfrecHistsElement.addContent(rfrecHistElement);
		}
		inElement.addContent(rfrecHistsElement);
	}

	/**
	 * Location type and id use the plain setter, and slot, orientation and slot on carriage the
	 * optional one. A carrier id is added only when the unit sits on a railcar.
	 */
	private Element createPositionElement() {
		Element e = createElement("position");
		setAttributeFromField(e, "loc-type", LOC_TYPE);
		setAttributeFromField(e, "location", LOC_ID);
		setOptionalAttributeFromField(e, "slot", SLOT);
		setOptionalAttributeFromField(e, "orientation", ORIENTATION);
		setOptionalAttributeFromField(e, "slot-on-carriage", SLOT_ON_CARRIAGE);
		// For a railcar position, the location id is the railcar, so trainId resolves the train
		// visit the railcar belongs to and reports it as carrier-id.
		if (unitOnRailcar()) setOptionalAttribute(e, "carrier-id", trainId());

		return e;
	}


	/**
	 * This method is for getting train ID for railcar id in LOC_ID field
	 */
	private String trainId() {
		Serializable ufvGkey = (Serializable) getProperty(UFV_GKEY);
		UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
		ILocation location = ufv.getUfvLastKnownPosition().resolveLocation();
		if (!unitOnRailcar()) return null;

		return (ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) ? location.getInboundCv().getCvId() : location.getOutboundCv().getCvId();
	}

	/**
	 * Compares the row's location type with RAILCAR. A null location type gives false.
	 */
	private boolean unitOnRailcar() {
		final LocTypeEnum locType = (LocTypeEnum) getProperty(LOC_TYPE);
		return LocTypeEnum.RAILCAR.equals(locType);
	}

	/**
	 * Point ids, names, group, destination, pin, return location, trucker and origin are all
	 * optional attributes. The four carrier children are added even when their carrier ids are
	 * absent.
	 */
	private Element createRoutingElement() {
		Element e = createElement("routing");
		setOptionalAttributeFromField(e, "opl", OPL_ID);
		setOptionalAttributeFromField(e, "pol", POL_ID);
		setOptionalAttributeFromField(e, "pol-name", POL_NAME);
		setOptionalAttributeFromField(e, "pod-1", POD1_ID);
		setOptionalAttributeFromField(e, "pod-1-name", POD1_NAME);
		setOptionalAttributeFromField(e, "pod-2", POD2_ID);
		setOptionalAttributeFromField(e, "pod-2-name", POD2_NAME);
		setOptionalAttributeFromField(e, "group", GROUP);
		setOptionalAttributeFromField(e, "destination", DEST_ID);
		setOptionalAttributeFromField(e, "pin-number", PIN_NUM);
		setOptionalAttributeFromField(e, "return-to-location", RTG_RETURN_TO_LOCATION);
		setOptionalAttributeFromField(e, "designated-trucker", TRUCK_CMPNY_ID);
		setOptionalAttributeFromField(e, "origin", ORIGIN_ID);

		//  add the four carrier elements
		e.addContent(createCarrierElement("IB", "DECLARED", CVIBD, CVMIBD));
		e.addContent(createCarrierElement("IB", "ACTUAL", CVIBA, CVMIBA));
		e.addContent(createCarrierElement("OB", "DECLARED", CVOBD, CVMOBD));
		e.addContent(createCarrierElement("OB", "ACTUAL", CVOBA, CVMOBA));

		return e;
	}

	/**
	 * Columns for the move history query, reaching through the from and to positions and the
	 * carry, fetch and put machines. They are separate from the visit columns because each visit
	 * can have many moves.
	 */
	private static final MetafieldId MVE_FROM_POSITION_LOC_TYPE = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_FROM_POSITION, ServicesMovesField.POS_LOC_TYPE);
	private static final MetafieldId MVE_FROM_POSITION_LOC_ID = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_FROM_POSITION, ServicesMovesField.POS_LOC_ID);
	private static final MetafieldId MVE_FROM_POSITION_SLOT = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_FROM_POSITION, ServicesMovesField.POS_SLOT);
	private static final MetafieldId MVE_FROM_POSITION_ORIENTATION = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_FROM_POSITION, ServicesMovesField.POS_ORIENTATION);
	private static final MetafieldId MVE_TO_POSITION_LOC_TYPE = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_TO_POSITION, ServicesMovesField.POS_LOC_TYPE);
	private static final MetafieldId MVE_TO_POSITION_LOC_ID = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_TO_POSITION, ServicesMovesField.POS_LOC_ID);
	private static final MetafieldId MVE_TO_POSITION_SLOT = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_TO_POSITION, ServicesMovesField.POS_SLOT);
	private static final MetafieldId MVE_TO_POSITION_ORIENTATION = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_TO_POSITION, ServicesMovesField.POS_ORIENTATION);
	private static final MetafieldId MVE_CHE_CARRY_SHORT_NAME = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_CHE_CARRY, ArgoField.CHE_SHORT_NAME);
	private static final MetafieldId MVE_CHE_FETCH_SHORT_NAME = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_CHE_FETCH, ArgoField.CHE_SHORT_NAME);
	private static final MetafieldId MVE_CHE_PUT_SHORT_NAME = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_CHE_PUT, ArgoField.CHE_SHORT_NAME);

	/**
	 * One query per visit fetches its move events. Each row becomes a "move" element with
	 * from-position, to-position and move-details children, followed by any guarantees linked to
	 * that move event. When the query gives null or zero rows, no "move-history" element is
	 * written.
	 */
	private void appendMoveHistoryElement(Element inElement, Serializable inUfvGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent")
		        .addDqField(ServicesMovesField.MVE_MOVE_KIND).addDqField(ServicesMovesField.MVE_TIME_PUT).addDqField(MVE_FROM_POSITION_LOC_TYPE).addDqField(MVE_FROM_POSITION_LOC_ID).addDqField(MVE_FROM_POSITION_ORIENTATION)
		        .addDqField(MVE_FROM_POSITION_SLOT).addDqField(MVE_TO_POSITION_LOC_TYPE).addDqField(MVE_TO_POSITION_LOC_ID).addDqField(MVE_TO_POSITION_ORIENTATION).addDqField(MVE_TO_POSITION_SLOT).addDqField(ServicesMovesField.MVE_DIST_TO_START)
		        .addDqField(ServicesMovesField.MVE_DIST_OF_CARRY).addDqField(ServicesMovesField.MVE_TIME_CARRY_COMPLETE).addDqField(ServicesMovesField.MVE_TIME_DISPATCH).addDqField(ServicesMovesField.MVE_TIME_FETCH)
		        .addDqField(ServicesMovesField.MVE_TIME_DISCHARGE).addDqField(ServicesMovesField.MVE_TIME_PUT).addDqField(ServicesMovesField.MVE_TIME_CARRY_CHE_DISPATCH).addDqField(ServicesMovesField.MVE_TIME_CARRY_CHE_FETCH_READY)
		        .addDqField(ServicesMovesField.MVE_TIME_CARRY_CHE_PUT_READY).addDqField(ServicesMovesField.MVE_REHANDLE_COUNT).addDqField(ServicesMovesField.MVE_TWIN_CARRY).addDqField(ServicesMovesField.MVE_TWIN_FETCH)
		        .addDqField(ServicesMovesField.MVE_TWIN_PUT).addDqField(ServicesMovesField.MVE_RESTOW_ACCOUNT).addDqField(ServicesMovesField.MVE_RESTOW_REASON).addDqField(ServicesMovesField.MVE_SERVICE_ORDER)
		        .addDqField(MVE_CHE_CARRY_SHORT_NAME).addDqField(MVE_CHE_FETCH_SHORT_NAME).addDqField(MVE_CHE_PUT_SHORT_NAME).addDqField(ServicesField.EVNT_GKEY).addDqField(EVNT_EVNTTYPE_ID)
		        .addDqField(ServicesMovesField.MVE_CHE_CARRY_LOGIN_NAME).addDqField(ServicesMovesField.MVE_CHE_FETCH_LOGIN_NAME).addDqField(ServicesMovesField.MVE_CHE_PUT_LOGIN_NAME).addDqField(ServicesField.EVNT_APPLIED_BY)
		        .addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_UFV, inUfvGkey))
		        .setFullLeftOuterJoin(true);
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		if (qr == null) return;

		int resultCount = qr.getTotalResultCount();
		if (resultCount == 0) return;

		Element historyElement = createElement("move-history");
		// Rows are read by index from zero up to the total result count, with each value fetched
		// by its MetafieldId rather than by position.
		for (int i = 0; i < resultCount; i++) {
			Object mvKind = qr.getValue(i, ServicesMovesField.MVE_MOVE_KIND);
			// Both time and timePut read MVE_TIME_PUT, so the move's timestamp attribute and the
			// detail's time-put attribute carry the same value.
			Object time = qr.getValue(i, ServicesMovesField.MVE_TIME_PUT);
			Object fromPosLocType = qr.getValue(i, MVE_FROM_POSITION_LOC_TYPE);
			Object fromPosLocId = qr.getValue(i, MVE_FROM_POSITION_LOC_ID);
			Object fromPosOrientation = qr.getValue(i, MVE_FROM_POSITION_ORIENTATION);
			Object fromPosSlot = qr.getValue(i, MVE_FROM_POSITION_SLOT);
			Object toPosLocType = qr.getValue(i, MVE_TO_POSITION_LOC_TYPE);
			Object toPosLocId = qr.getValue(i, MVE_TO_POSITION_LOC_ID);
			Object toPosOrientation = qr.getValue(i, MVE_TO_POSITION_ORIENTATION);
			Object toPosSlot = qr.getValue(i, MVE_TO_POSITION_SLOT);
			Object dstToStart = qr.getValue(i, ServicesMovesField.MVE_DIST_TO_START);
			Object dstOfCarry = qr.getValue(i, ServicesMovesField.MVE_DIST_OF_CARRY);
			Object timeCarryComplete = qr.getValue(i, ServicesMovesField.MVE_TIME_CARRY_COMPLETE);
			Object timeDispatch = qr.getValue(i, ServicesMovesField.MVE_TIME_DISPATCH);
			Object timeFetch = qr.getValue(i, ServicesMovesField.MVE_TIME_FETCH);
			Object timeDischarge = qr.getValue(i, ServicesMovesField.MVE_TIME_DISCHARGE);
			Object timePut = qr.getValue(i, ServicesMovesField.MVE_TIME_PUT);
			Object timeCarryCheDispatch = qr.getValue(i, ServicesMovesField.MVE_TIME_CARRY_CHE_DISPATCH);
			Object timeCarryCheFetchReady = qr.getValue(i, ServicesMovesField.MVE_TIME_CARRY_CHE_FETCH_READY);
			Object timeCarryChePutReady = qr.getValue(i, ServicesMovesField.MVE_TIME_CARRY_CHE_PUT_READY);
			Object rehandleCount = qr.getValue(i, ServicesMovesField.MVE_REHANDLE_COUNT);
			Object twinCarry = qr.getValue(i, ServicesMovesField.MVE_TWIN_CARRY);
			Object twinFetch = qr.getValue(i, ServicesMovesField.MVE_TWIN_FETCH);
			Object twinPut = qr.getValue(i, ServicesMovesField.MVE_TWIN_PUT);
			Object restowAccount = qr.getValue(i, ServicesMovesField.MVE_RESTOW_ACCOUNT);
			Object restowReason = qr.getValue(i, ServicesMovesField.MVE_RESTOW_REASON);
			Object serviceOrder = qr.getValue(i, ServicesMovesField.MVE_SERVICE_ORDER);
			Object cheCarry = qr.getValue(i, MVE_CHE_CARRY_SHORT_NAME);
			Object cheFetch = qr.getValue(i, MVE_CHE_FETCH_SHORT_NAME);
			Object chePut = qr.getValue(i, MVE_CHE_PUT_SHORT_NAME);
			Object eventGkey = qr.getValue(i, ServicesField.EVNT_GKEY);
			Object carryLoginName = qr.getValue(i, ServicesMovesField.MVE_CHE_CARRY_LOGIN_NAME);
			Object fetchLoginName = qr.getValue(i, ServicesMovesField.MVE_CHE_FETCH_LOGIN_NAME);
			Object putLoginName = qr.getValue(i, ServicesMovesField.MVE_CHE_PUT_LOGIN_NAME);
			Object appliedBy = qr.getValue(i, ServicesField.EVNT_APPLIED_BY);

			Element moveElement = createElement("move");
			setAttribute(moveElement, "move-kind", mvKind);
			setOptionalAttribute(moveElement, "timestamp", time);
			setOptionalAttribute(moveElement, "user-id", appliedBy);

			Element fromPosElement = createElement("from-position");
			// The location type of each end uses the plain setter and the other position values
			// the optional one, in the same way as the unit's own position element.
			setAttribute(fromPosElement, "loc-type", fromPosLocType);
			setOptionalAttribute(fromPosElement, "location", fromPosLocId);
			setOptionalAttribute(fromPosElement, "slot", fromPosSlot);
			setOptionalAttribute(fromPosElement, "orientation", fromPosOrientation);

			Element toPosElement = createElement("to-position");
			setAttribute(toPosElement, "loc-type", toPosLocType);
			setOptionalAttribute(toPosElement, "location", toPosLocId);
			setOptionalAttribute(toPosElement, "slot", toPosSlot);
			setOptionalAttribute(toPosElement, "orientation", toPosOrientation);

			Element moveDetailElement = createElement("move-details");
			setOptionalAttribute(moveDetailElement, "meters-to-start", dstToStart);
			setOptionalAttribute(moveDetailElement, "meters-of-carry", dstOfCarry);
			setOptionalAttribute(moveDetailElement, "time-carry-complete", timeCarryComplete);
			setOptionalAttribute(moveDetailElement, "time-dispatch", timeDispatch);
			setOptionalAttribute(moveDetailElement, "time-fetch", timeFetch);
			setOptionalAttribute(moveDetailElement, "time-discharge", timeDischarge);
			setOptionalAttribute(moveDetailElement, "time-put", timePut);
			setOptionalAttribute(moveDetailElement, "time-carry-che-dispatch", timeCarryCheDispatch);
			setOptionalAttribute(moveDetailElement, "time-carry-che-fetch-ready", timeCarryCheFetchReady);
			setOptionalAttribute(moveDetailElement, "time-carry-che-put-ready", timeCarryChePutReady);
			setOptionalAttribute(moveDetailElement, "rehandle-count", rehandleCount);
			setOptionalAttribute(moveDetailElement, "was-twin-carry", twinCarry);
			setOptionalAttribute(moveDetailElement, "was-twin-fetch", twinFetch);
			setOptionalAttribute(moveDetailElement, "was-twin-put", twinPut);
			setOptionalAttribute(moveDetailElement, "restow-account", restowAccount);
			setOptionalAttribute(moveDetailElement, "restow-reason", restowReason);
			setOptionalAttribute(moveDetailElement, "service-order", serviceOrder);
			setOptionalAttribute(moveDetailElement, "che-carry", cheCarry);
			setOptionalAttribute(moveDetailElement, "che-put", chePut);
			setOptionalAttribute(moveDetailElement, "che-fetch", cheFetch);
			setOptionalAttribute(moveDetailElement, "che-carry-login-name", carryLoginName);
			setOptionalAttribute(moveDetailElement, "che-fetch-login-name", fetchLoginName);
			setOptionalAttribute(moveDetailElement, "che-put-login-name", putLoginName);

			moveElement.addContent(fromPosElement);
			moveElement.addContent(toPosElement);
			moveElement.addContent(moveDetailElement);
			// Guarantees are attached to every move with an event key, whatever the guarantee flag
			// says. That flag is consulted only for non-move events.
			createGuaranteesElement(moveElement, (Serializable) eventGkey, inUfvGkey);
			historyElement.addContent(moveElement);
		}
		inElement.addContent(historyElement);
	}

	/**
	 * Event types left out of non-move history even though they are not move events. Currently
	 * this covers only the unit SNX update event.
	 */
	private static final List<EventEnum> UPDATE_EVENTS = new ArrayList<EventEnum>();

	static {
		UPDATE_EVENTS.add(EventEnum.UNIT_SNX_UPDATE);
	}

	/**
	 * A null event enum is never excluded. Events whose type id has no EventEnum constant
	 * therefore stay in the history.
	 */
	private static boolean isExcludedEventToExport(EventEnum inEvntEnum) {
		return inEvntEnum != null && UPDATE_EVENTS.contains(inEvntEnum);
	}

	/**
	 * Lists the events applied to the unit, leaving out those that map to a real move kind, since
	 * the move history already covers them, and those in UPDATE_EVENTS. Each exported event
	 * carries its field changes and, when the guarantee flag is set, its guarantees. The
	 * "non-move-history" element is added only if at least one event survives the filter.
	 */
	private void appendNonMoveHistoryElement(Element inElement, Serializable inUnitGkey, Serializable inUfvGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("Event")
		        .addDqField(EVNT_EVNTTYPE_ID).addDqField(EVNT_EVNTTYPE_IS_BILLABLE).addDqField(ServicesField.EVNT_NOTE).addDqField(ServicesField.EVNT_APPLIED_DATE).addDqField(ServicesField.EVNT_QUANTITY).addDqField(ServicesField.EVNT_QUANTITY_UNIT)
		        .addDqField(ServicesField.EVNT_APPLIED_BY).addDqField(ServicesField.EVNT_GKEY).addDqField(ServicesField.EVNT_RELATED_ENTITY_ID).addDqField(ServicesField.EVNT_RELATED_ENTITY_CLASS)
		        .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, inUnitGkey))
		        .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT))
		        .setFullLeftOuterJoin(true);
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		if (qr == null || qr.getTotalResultCount() == 0) return;

		Element historyElement = createElement("non-move-history");
		// moveKind lives outside the loop and is set only when the type id maps to an EventEnum. A
		// row that gets skipped resets it to null, so a move kind from a skipped row never carries
		// over to the next row.
		WiMoveKindEnum moveKind = null;

		for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
			// Row values are positional and follow the addDqField order above: 0 type id, 1
			// billable flag, 2 note, 3 applied date, 4 quantity, 5 quantity unit, 6 applied by, 7
			// event key, 8 and 9 related entity id and class. Reordering the query fields requires
			// updating these indices.
			Object[] v = (Object[]) iterator.next();
			String evntid = (String) v[0];
			boolean isBillable = (Boolean) v[1];
			EventEnum evntEnum = EventEnum.getEnum(evntid);
			if (evntEnum != null) {
				moveKind = MoveEvent.eventEnum2MoveKindForExporting(evntEnum);
			}

			// A move kind of Other counts as a non-move event. For example, an event mapping to a
			// real move kind is skipped, while one mapping to Other or to nothing is exported.
			boolean isMoveEvent = moveKind != null && !WiMoveKindEnum.Other.equals(moveKind);
			if (isMoveEvent || isExcludedEventToExport(evntEnum)) {
				moveKind = null;
				continue;
			}
			Object notes = v[2];
			Object time = v[3];
			Object quentity = v[4];
			Object quentityType = v[5];
			Object userid = v[6];
			Object gkey = v[7];
			Object relatedEnId = v[8];
			Object relatedEnClass = v[9];

			Element e = createElement("event");
			setAttribute(e, "id", evntid);
			setOptionalAttribute(e, "note", notes);
			setOptionalAttribute(e, "time-event-applied", time);
			setOptionalAttribute(e, "user-id", userid);
			setOptionalAttribute(e, "quantity", quentity);
			setOptionalAttribute(e, "quantity-unit", quentityType);
			setAttribute(e, "is-billable", isBillable);
			setOptionalAttribute(e, "related-entity-id", relatedEnId);
			setOptionalAttribute(e, "related-entity-class", relatedEnClass);
			// The event key is passed on for the field-changes query. That helper logs a warning
			// and returns when the key is null.
			appendEventFieldChangesElement(e, (Serializable) gkey);
			// The guarantee flag defaults to true, so guarantees are included unless
			// setGuaranteeElement(false) was called.
			if (getGuaranteeElement())
				createGuaranteesElement(e, (Serializable) gkey, inUfvGkey);
			historyElement.addContent(e);
		}
		// Every row may have been filtered out, which would leave an empty container. That
		// container is then left unattached.
		if (!historyElement.getChildren().isEmpty()) {
			inElement.addContent(historyElement);
		}
	}

	/**
	 * Writes a placard child for each placard observed on the unit. Each child has the placard
	 * text, which is required, and optional remarks. A null unit key, a null result or no rows
	 * means no "observed-placards" element.
	 */
	private void appendObservedPlacardElement(Element inUnitElement, Serializable inUnitGkey) {
		if (inUnitGkey != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("ObservedPlacard")
							.addDqField(OBSPLACARD_PLACARD_TEXT)
							.addDqField(InventoryField.OBSPLACARD_REMARK)
							.addDqPredicate(PredicateFactory.eq(InventoryField.OBSPLACARD_UNIT, inUnitGkey))
							.setFullLeftOuterJoin(true);
			QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			if (qr == null || qr.getTotalResultCount() == 0) return;
			Element obsPlacardsElement = createElement("observed-placards");
			for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
				Object[] v = (Object[]) iterator.next();
				Element placardElement = createElement("observed-placard");
				Object placardText = v[0];
				Object remarks = v[1];
				setAttribute(placardElement, "placard", placardText);
				setOptionalAttribute(placardElement,  "remarks", remarks);
				obsPlacardsElement.addContent(placardElement);
			}
			inUnitElement.addContent(obsPlacardsElement);
		}
	}

	/**
	 * Columns for the attached-equipment query in createAttachedEqElement. Its rows are read by
	 * position, so the order of addDqField calls there fixes the array indices.
	 */
	private static final MetafieldId UE_EQ_GKEY = UnitField.UE_EQ_GKEY;
	private static final MetafieldId UE_EQ_ID_FULL = UnitField.UE_EQ_ID_FULL;
	private static final MetafieldId UE_EQ_CLASS = UnitField.UE_EQ_CLASS;
	private static final MetafieldId UE_EQ_ROLE = InventoryField.UE_EQ_ROLE;
	private static final MetafieldId UE_EQ_DAMAGES = UnitField.UE_DAMAGES;

	/**
	 * Appends a "field-changes" child listing each recorded field id with its new and previous
	 * values. The values are read by position in the order the query adds them. Null arguments are
	 * logged and ignored, and an event without changes gets no "field-changes" child.
	 */
	private void appendEventFieldChangesElement(Element inNonMoveEventElement, Serializable inEventGkey) {
		if (inEventGkey == null || inNonMoveEventElement == null) {
			LOGGER.warn("appendEventFieldChangesElement called with null args");
			return;
		}
		DomainQuery dq = QueryUtils.createDomainQuery("EventFieldChange")
		        .addDqField(ServicesField.EVNTFC_METAFIELD_ID).addDqField(ServicesField.EVNTFC_NEW_VAL)
		        .addDqField(ServicesField.EVNTFC_PREV_VAL)
		        .addDqPredicate(PredicateFactory.eq(ServicesField.EVNTFC_EVENT, inEventGkey));
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		if (qr == null || qr.getTotalResultCount() == 0) return;
		Element fieldChangesElement = createElement("field-changes");
		for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
			Object[] v = (Object[]) iterator.next();
			Element e = createElement("field-change");
			Object id = v[0];
			Object newValue = v[1];
			Object prevValue = v[2];
			setOptionalAttribute(e, "id", id);
			setOptionalAttribute(e, "new-value", newValue);
			setOptionalAttribute(e, "prev-value", prevValue);
			fieldChangesElement.addContent(e);
		}
		inNonMoveEventElement.addContent(fieldChangesElement);
	}

	/**
	 * Direction and qualifier are fixed strings from createRoutingElement, and the mode comes from
	 * the given field. The facility is written only when it is non-empty. The carrier id is left
	 * out when it starts with "GEN_". For example, a visit id "GEN_TRUCK" gives a carrier element
	 * with mode but no id, while "V123" is written as the id.
	 */
	private Element createCarrierElement(String inDirection, String inQualifier, MetafieldId inCvIdField, MetafieldId inCvModeFIeld) {
		Element carrierElement = createElement("carrier")
		        .setAttribute("direction", inDirection)
		        .setAttribute("qualifier", inQualifier);
		setAttributeFromField(carrierElement, "mode", inCvModeFIeld);
		String fcyId = (String) getProperty(CVFCY);
		// An empty facility id is treated like a missing one, so a blank string never produces a
		// facility attribute.
		if (fcyId != null && !fcyId.isEmpty()) setAttributeFromField(carrierElement, "facility", CVFCY);
		String cvId = (String) getProperty(inCvIdField);
		if (cvId != null && !cvId.startsWith("GEN_")) setAttributeFromField(carrierElement, "id", inCvIdField);
		return carrierElement;
	}

	private Element createOogElement() {
		Element oogElem = createElement("oog");
		addOog(oogElem, getProperty(OOG_LEFT), "left-cm");
		addOog(oogElem, getProperty(OOG_RIGHT), "right-cm");
		addOog(oogElem, getProperty(OOG_TOP), "top-cm");
		addOog(oogElem, getProperty(OOG_FRONT), "front-cm");
		addOog(oogElem, getProperty(OOG_BACK), "back-cm");
		return oogElem;
	}

	/**
	 * Only a Long greater than zero is written. A Long 35 becomes "35", while zero, negative
	 * values, null and non-Long values are left out.
	 */
	private static void addOog(Element inOogElem, Object inOogAmountCm, String inOogDirection) {
		if (inOogAmountCm instanceof Long && ((Long) inOogAmountCm) > 0) {
			inOogElem.setAttribute(inOogDirection, inOogAmountCm.toString());
		}
	}

	/**
	 * The first special stow appears here as a handling attribute and again in
	 * appendSpecialStowElemet as a "special-stow-1" child. Both come from the same column.
	 */
	private Element createHandlingElement() {
		Element e = createElement("handling");
		setOptionalAttributeFromField(e, "special-stow", SPECIAL_STOW_1);
		setOptionalAttributeFromField(e, "remark", REMARK);
		return e;
	}

	/**
	 * The "special-stows" container is added only when at least one of the three ids is set. Each
	 * set id gets its own numbered child. For example, stow1 and stow3 set with stow2 null gives
	 * "special-stow-1" and "special-stow-3" only.
	 */
	private void appendSpecialStowElemet(Element inBookingElement) {
		String stow1 = (String) getProperty(SPECIAL_STOW_1);
		String stow2 = (String) getProperty(SPECIAL_STOW_2);
		String stow3 = (String) getProperty(SPECIAL_STOW_3);
		if ((stow1 == null) && (stow2 == null) && (stow3 == null)) {
			return;
		}

		Element specialStowsElement = createElement("special-stows");
		inBookingElement.addContent(specialStowsElement);
		if (stow1 != null) {
			Element specialStow1Element = createElement("special-stow-1");
			setAttribute(specialStow1Element, "id", stow1);
			specialStowsElement.addContent(specialStow1Element);
		}
		if (stow2 != null) {
			Element specialStow2Element = createElement("special-stow-2");
			setAttribute(specialStow2Element, "id", stow2);
			specialStowsElement.addContent(specialStow2Element);
		}
		if (stow3 != null) {
			Element specialStow3Element = createElement("special-stow-3");
			setAttribute(specialStow3Element, "id", stow3);
			specialStowsElement.addContent(specialStow3Element);
		}
	}

	/**
	 * Each of the four seal numbers is optional, and the caller drops the element when it ends
	 * with no attributes.
	 */
	private Element createSealsElement() {
		Element e = createElement("seals");
		setOptionalAttributeFromField(e, "seal-1", SEAL1);
		setOptionalAttributeFromField(e, "seal-2", SEAL2);
		setOptionalAttributeFromField(e, "seal-3", SEAL3);
		setOptionalAttributeFromField(e, "seal-4", SEAL4);
		return e;
	}

	/**
	 * The fifteen unit-level flex strings map to numbered attributes, and the caller drops the
	 * element when none was written.
	 */
	private Element createUnitFlexElement() {
		Element e = createElement("unit-flex");
		setOptionalAttributeFromField(e, "unit-flex-1", UNIT_FLEX01);
		setOptionalAttributeFromField(e, "unit-flex-2", UNIT_FLEX02);
		setOptionalAttributeFromField(e, "unit-flex-3", UNIT_FLEX03);
		setOptionalAttributeFromField(e, "unit-flex-4", UNIT_FLEX04);
		setOptionalAttributeFromField(e, "unit-flex-5", UNIT_FLEX05);
		setOptionalAttributeFromField(e, "unit-flex-6", UNIT_FLEX06);
		setOptionalAttributeFromField(e, "unit-flex-7", UNIT_FLEX07);
		setOptionalAttributeFromField(e, "unit-flex-8", UNIT_FLEX08);
		setOptionalAttributeFromField(e, "unit-flex-9", UNIT_FLEX09);
		setOptionalAttributeFromField(e, "unit-flex-10", UNIT_FLEX10);
		setOptionalAttributeFromField(e, "unit-flex-11", UNIT_FLEX11);
		setOptionalAttributeFromField(e, "unit-flex-12", UNIT_FLEX12);
		setOptionalAttributeFromField(e, "unit-flex-13", UNIT_FLEX13);
		setOptionalAttributeFromField(e, "unit-flex-14", UNIT_FLEX14);
		setOptionalAttributeFromField(e, "unit-flex-15", UNIT_FLEX15);
		return e;
	}

	/**
	 * The visit-level flex strings and flex dates are kept apart from the unit-level ones, so a
	 * consumer can tell per-visit values from values that follow the unit.
	 */
	private Element createUfvFlexElement() {
		Element e = createElement("ufv-flex");
		setOptionalAttributeFromField(e, "ufv-flex-1", UFV_FLEX01);
		setOptionalAttributeFromField(e, "ufv-flex-2", UFV_FLEX02);
		setOptionalAttributeFromField(e, "ufv-flex-3", UFV_FLEX03);
		setOptionalAttributeFromField(e, "ufv-flex-4", UFV_FLEX04);
		setOptionalAttributeFromField(e, "ufv-flex-5", UFV_FLEX05);
		setOptionalAttributeFromField(e, "ufv-flex-6", UFV_FLEX06);
		setOptionalAttributeFromField(e, "ufv-flex-7", UFV_FLEX07);
		setOptionalAttributeFromField(e, "ufv-flex-8", UFV_FLEX08);
		setOptionalAttributeFromField(e, "ufv-flex-9", UFV_FLEX09);
		setOptionalAttributeFromField(e, "ufv-flex-10", UFV_FLEX10);
		setOptionalAttributeFromField(e, "ufv-flex-date-1", UFV_FLEX_DATE01);
		setOptionalAttributeFromField(e, "ufv-flex-date-2", UFV_FLEX_DATE02);
		setOptionalAttributeFromField(e, "ufv-flex-date-3", UFV_FLEX_DATE03);
		setOptionalAttributeFromField(e, "ufv-flex-date-4", UFV_FLEX_DATE04);
		setOptionalAttributeFromField(e, "ufv-flex-date-5", UFV_FLEX_DATE05);
		setOptionalAttributeFromField(e, "ufv-flex-date-6", UFV_FLEX_DATE06);
		setOptionalAttributeFromField(e, "ufv-flex-date-7", UFV_FLEX_DATE07);
		setOptionalAttributeFromField(e, "ufv-flex-date-8", UFV_FLEX_DATE08);
		return e;
	}

	/**
	 * Category is always computed, falling back to "???" for a null or unlisted category. Dray
	 * status and rail cone status are written as their enum keys, or null when unset. The line,
	 * maintenance-and-repair status and equipment condition are optional.
	 */
	private Element createUnitEtcElement() {
		Element e = createElement("unit-etc");
		setAttribute(e, "category", category2Str(getProperty(CATEGORY)));
		setOptionalAttributeFromField(e, "line", CTR_OP);
		DrayStatusEnum drayStatusEnum = (DrayStatusEnum) getProperty(DRAY_STATUS);
		setAttribute(e, "dray-status", drayStatusEnum != null ? drayStatusEnum.getKey() : null);
		setOptionalAttributeFromField(e, "mnr-status", UFV_MNR_STATUS_ID);
		setOptionalAttributeFromField(e, "equip-condition", UFV_EQCOND_ID);
		RailConeStatusEnum coneStatus = (RailConeStatusEnum) getProperty(UFV_RAIL_CONE_STATUS);
		setAttribute(e, "rail-cones-status", coneStatus == null ? null : coneStatus.getKey());
		return e;
	}

	/**
	 * Time in, time out, load time, last move time and the delivery appointment are all optional.
	 */
	private Element createTimestampsElement() {
		Element e = createElement("timestamps");
		setOptionalAttributeFromField(e, "time-in", TIME_IN);
		setOptionalAttributeFromField(e, "time-out", TIME_OUT);
		setOptionalAttributeFromField(e, "time-load", TIME_LOAD);
		setOptionalAttributeFromField(e, "time-last-move", TIME_LAST_MOVE);
		setOptionalAttributeFromField(e, "appointment-time", UFV_DLV_TIME_APPNTMNT);
		return e;
	}

	/**
	 * Weights, commodity, parties and bill of lading are optional. The exam status is written as
	 * its enum key, or null when the unit has none.
	 */
	private Element createContentsElement() {
		Element e = createElement("contents");
		setOptionalAttributeFromField(e, "weight-kg", GROSS_WEIGHT);
		setOptionalAttributeFromField(e, "weight-kg-advised", GROSS_WEIGHT_ADVISED);
		setOptionalAttributeFromField(e, "weight-kg-gate-measured", GROSS_WEIGHT_GATE_MEASURED);
		setOptionalAttributeFromField(e, "weight-kg-yard-measured", GROSS_WEIGHT_YARD_MEASURED);
		setOptionalAttributeFromField(e, "commodity-id", CMDY_ID);
		setOptionalAttributeFromField(e, "commodity-description", CMDY_DESC);
		setOptionalAttributeFromField(e, "shipper-id", SHIPPER);
		setOptionalAttributeFromField(e, "consignee-id", CONSIGNEE);
		setOptionalAttributeFromField(e, "bl-nbr", BL_NBR);
		ExamEnum examEnum = (ExamEnum) getProperty(UNIT_EXAM_STATUS);
		setAttribute(e, "exam-status", examEnum != null ? examEnum.getKey() : null);
		setOptionalAttributeFromField(e, "inbond-status", UNIT_INBOND_STATUS);
		return e;
	}

	/**
	 * The verified gross mass, the entity that verified it and the verification date are optional.
	 * The element is dropped when all three are unset.
	 */
	private Element createVGMElement() {
		Element e = createElement("verified-gross-mass");
		setOptionalAttributeFromField(e, "verified-gross-weight", VGM_WEIGHT);
		setOptionalAttributeFromField(e, "verified-entity", VGM_ENTITY);
		setOptionalAttributeFromField(e, "verified-date", VGM_VERIFIED_DATE);
		return e;
	}

	/**
	 * Only the departure order number is written. It is called only for rail departures that have
	 * an order number.
	 */
	private Element createRailOrderElement() {
		Element e = createElement("rail-order");
		setOptionalAttributeFromField(e, "id", DEP_NBR);
		return e;
	}

	/**
	 * Turns a transit state into its SNX text, for example S40_YARD into "YARD". A null or
	 * unlisted state gives "???".
	 */
	private static String ufvTransitState2Str(Object inTransitState) {
		if (UfvTransitStateEnum.S10_ADVISED.equals(inTransitState)) {
			return "ADVISED";
		}
		if (UfvTransitStateEnum.S20_INBOUND.equals(inTransitState)) {
			return "INBOUND";
		}
		if (UfvTransitStateEnum.S30_ECIN.equals(inTransitState)) {
			return "ECIN";
		}
		if (UfvTransitStateEnum.S40_YARD.equals(inTransitState)) {
			return "YARD";
		}
		if (UfvTransitStateEnum.S50_ECOUT.equals(inTransitState)) {
			return "ECOUT";
		}
		if (UfvTransitStateEnum.S60_LOADED.equals(inTransitState)) {
			return "LOADED";
		}
		if (UfvTransitStateEnum.S70_DEPARTED.equals(inTransitState)) {
			return "DEPARTED";
		}
		if (UfvTransitStateEnum.S99_RETIRED.equals(inTransitState)) {
			return "RETIRED";
		}
		return "???";
	}

	/**
	 * Turns a unit category into its SNX text, for example EXPORT into "EXPORT". A null or
	 * unlisted category gives "???".
	 */
	private static String category2Str(Object inCategoryEnum) {
		if (UnitCategoryEnum.IMPORT.equals(inCategoryEnum)) {
			return "IMPORT";
		}
		if (UnitCategoryEnum.EXPORT.equals(inCategoryEnum)) {
			return "EXPORT";
		}
		if (UnitCategoryEnum.TRANSSHIP.equals(inCategoryEnum)) {
			return "TRANSSHIP";
		}
		if (UnitCategoryEnum.THROUGH.equals(inCategoryEnum)) {
			return "THROUGH";
		}
		if (UnitCategoryEnum.STORAGE.equals(inCategoryEnum)) {
			return "STORAGE";
		}
		if (UnitCategoryEnum.DOMESTIC.equals(inCategoryEnum)) {
			return "DOMESTIC";
		}
		return "???";
	}

	//Show ATTACHED equipments in a separated euipment block in unit xml, just like the primary equipments
	private void createAttachedEqElement(Element inOutUnitElement) throws BizViolation {
		// The unit key comes from the scalar row. A null key or element is logged and ignored
		// rather than treated as an error.
		Serializable inUnitGkey = (Serializable) getProperty(UNIT_GKEY);
		if (inUnitGkey == null || inOutUnitElement == null) {
			LOGGER.warn("createAttachedEqElement called with null args");
			return;
		}

		// the related unit, that is the attached equip unit
		Serializable relatedUnitGkey = (Serializable) getProperty(UFV_RELATED_UNIT);
		// Result columns by position: 0 equipment key, 1 role, 2 damages key, 3 equipment state, 4
		// unit equipment key, 5 equipment class, 6 full equipment id.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqField(UE_EQ_GKEY).addDqField(UE_EQ_ROLE).addDqField(UE_EQ_DAMAGES)
				.addDqField(InventoryField.UE_EQUIPMENT_STATE)
				.addDqField(UnitField.UE_GKEY).addDqField(UE_EQ_CLASS)
				.addDqField(UE_EQ_ID_FULL);

		// Without a related unit on the visit, only units pointing at this unit are found. With
		// one, the related unit itself is also matched through a disjunction.
		if (relatedUnitGkey == null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_RELATED_UNIT, inUnitGkey));
		} else {
			Disjunction unitPredicate = PredicateFactory.disjunction();
			unitPredicate.add(PredicateFactory.eq(UnitField.UNIT_RELATED_UNIT, inUnitGkey))
					.add(PredicateFactory.eq(UnitField.UNIT_GKEY, relatedUnitGkey));
			dq.addDqPredicate(unitPredicate);
		}

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		if (qr == null || qr.getTotalResultCount() == 0) return;

		for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
			Object[] v = (Object[]) iterator.next();
			try {
				// Column 3, the equipment state, fills createEqElement's inEqsGkey parameter, in
				// the same role PRIMARY_EQS_GKEY has for the primary equipment. Column 4 is
				// fetched but never read.
				Element eqElement = createEqElement((Serializable) v[0], (EqUnitRoleEnum) v[1], (Serializable) v[2], (Serializable) v[3], (EquipClassEnum) v[5], null);
				inOutUnitElement.addContent(eqElement);
			} catch (Exception e) {
				// Any failure while building one attached equipment element stops the loop. It is
				// reported as an EQUIPMENT_NOT_FOUND violation carrying the full equipment id and
				// the unit id.
				throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, e, null, null, new Object[]{"Equipment ID: " + v[6], ",Unit ID:" + getProperty(UNIT_ID)});
			}
		}
	}

	// adds the goods declarations
	private void createGoodsDeclarationsElement(Element inUnitElement) {
		// Collects the declaration keys for the visit's goods and lets the goods declaration
		// exporter render them all under one "goods" element. Nothing is added when there are no
		// goods or no declarations.
		Serializable gdsGkey = (Serializable) getProperty(GOODS_GKEY);
		if (gdsGkey != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("GoodsDeclaration")
							.addDqField(InventoryField.GDSDECL_GKEY)
							.addDqPredicate(PredicateFactory.eq(InventoryField.GDSDECL_GOODS, gdsGkey))
							.setFullLeftOuterJoin(true);
			Serializable[] gdsDeclkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
			if (gdsDeclkeys == null || gdsDeclkeys.length == 0) return;
			IEntityXmlExporter gdsDeclExporter = SnxUtil.getSnxExporterForEntity("GoodsDeclaration");
			gdsDeclExporter.setPrimaryKeys(gdsDeclkeys);
			// omit the unit identifier from the <goods> section
			((ISnxGoodsDeclarationExporter) gdsDeclExporter).dontAppendUnitIdentifierElement();

			Element gdsElement = createElement("goods");
			for (Iterator itr = gdsDeclExporter.getElementIterator(); itr.hasNext(); ) {
				Element e = (Element) itr.next();
				gdsElement.addContent(e);
			}
			inUnitElement.addContent(gdsElement);
		}
	}

	/**
	 * Finds the chargeable unit events created from this event for this visit. Each one's
	 * guarantees are attached to the given element: storage events under "storage-guarantees",
	 * reefer events under "power-guarantees", and any other type as a bare guarantee element. A
	 * null event or visit key skips the lookup.
	 */
	private void createGuaranteesElement(Element inMoveElement, Serializable inEventGkey, Serializable inUfvGkey) {
		if (inEventGkey == null || inUfvGkey == null) return;
		DomainQuery dq1 = QueryUtils.createDomainQuery("ChargeableUnitEvent")
				.addDqField(ArgoExtractField.BEXU_EVENT_TYPE).addDqField(ArgoExtractField.BEXU_GKEY)
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, inEventGkey))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey));
		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq1);

		// The loop bounds are inclusive, running from the first to the last result index that the
		// query result reports.
		for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
			Element gnteElement;
			String evntType = (String) queryResult.getValue(row, ArgoExtractField.BEXU_EVENT_TYPE);
			Long cueGkey = (Long) queryResult.getValue(row, ArgoExtractField.BEXU_GKEY);
			// The event type is compared with the enum keys as strings, because the query returns
			// the type column as a String.
			if (ChargeableUnitEventTypeEnum.STORAGE.getKey().equals(evntType)) {
				Element storageGntesElement = createElement("storage-guarantees");
				gnteElement = appendGuranteeeElement(cueGkey, storageGntesElement);
			} else if (ChargeableUnitEventTypeEnum.REEFER.getKey().equals(evntType)) {
				Element reeferGntesElement = createElement("power-guarantees");
				gnteElement = appendGuranteeeElement(cueGkey, reeferGntesElement);
			} else gnteElement = appendGuranteeeElement(cueGkey, null);
			if (gnteElement != null)
				inMoveElement.addContent(gnteElement);
		}
	}

	/**
	 * Loads the guarantees applied to the chargeable event and renders them with a guarantee
	 * exporter. With a wrapper, each element is renamed to the singular form and added to it, and
	 * the wrapper is returned. Without one, inOutElement becomes the exported element itself, so
	 * the caller receives a bare guarantee element. Returns null when no guarantee matches.
	 */
	private static Element appendGuranteeeElement(Serializable inCuegkey, Element inOutElement) {
		DomainQuery dq1 = QueryUtils.createDomainQuery("Guarantee")
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_CLASS, BillingExtractEntityEnum.INV))
				.addDqPredicate(PredicateFactory.eq(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, inCuegkey));
		Serializable[] gnteKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq1);
		if (gnteKeys == null || gnteKeys.length == 0) return null;
		SnxUnitGuaranteeExporter guanExporter = new SnxUnitGuaranteeExporter();
		guanExporter.setPrimaryKeys(gnteKeys);
		for (Iterator itr = guanExporter.getElementIterator(); itr.hasNext(); ) {
			Element e = (Element) itr.next();
			// The wrapper's name chooses the child name, for example "storage-guarantees" gives
			// "storage-guarantee" children. These strings must match those used in
			// createGuaranteesElement.
			if (inOutElement != null && inOutElement.getName().equals("storage-guarantees")) {
				e.setName("storage-guarantee");
				inOutElement.addContent(e);
			} else if (inOutElement != null && inOutElement.getName().equals("power-guarantees")) {
				e.setName("power-guarantee");
				inOutElement.addContent(e);
			} else inOutElement = e;
		}
		return inOutElement;
	}

	/**
	 * Stores the flag read by createOneEntityElement. It stays set for all later rows from this
	 * instance until changed again.
	 */
	@Override
	public void setReeferMonitoringElement(final boolean inIsParentElementReeferMonitoringElement) {
		_isElementReeferMonitoring = inIsParentElementReeferMonitoringElement;
	}

	public boolean elementIsReeferMonitoring() {
		return _isElementReeferMonitoring;
	}

	/**
	 * Builds a shorter reefer view: identity, position, contents, routing, the primary equipment
	 * without transponder and restrictions, the reefer settings and recordings. Non-move history
	 * follows only when its flag is set. Unlike createUnitElement, it writes the reefer element
	 * whether or not the visit requires power.
	 */
	@Override
	public Element createReeferMonitoringElement() {
		Element reeferMonitoringElement = createElement("reefer-monitoring");
		reeferMonitoringElement.addContent(createUnitIdentityElement());
		reeferMonitoringElement.addContent(createPositionElement());
		reeferMonitoringElement.addContent(createContentsElement());
		reeferMonitoringElement.addContent(createRoutingElement());

		Element equipElement = createPrimaryEqElement();
		if (equipElement != null) {

			// JDOM's removeChild with only a name matches children in no namespace. The second
			// call in each pair also covers children created in the monitoring element's
			// namespace.
			equipElement.removeChild("transponder");
			equipElement.removeChild("transponder", reeferMonitoringElement.getNamespace());
			equipElement.removeChild("restrictions");
			equipElement.removeChild("restrictions", reeferMonitoringElement.getNamespace());

			reeferMonitoringElement.addContent(equipElement);
		}

		reeferMonitoringElement.addContent(createReeferElement());

		Unit unit = Unit.hydrate((Serializable) getProperty(UNIT_GKEY));
		appendRferRecHistoryElement(reeferMonitoringElement, unit);
		Serializable ufvGkey = (Serializable) getProperty(UFV_GKEY);
		// This flag is consulted only here. createUnitElement appends non-move history regardless
		// of it.
		if (getNonMoveHistoryElement()) {
			appendNonMoveHistoryElement(reeferMonitoringElement, (Serializable) getProperty(UNIT_GKEY), ufvGkey);
		}
		
		return reeferMonitoringElement;
	}

	/**
	 * A visit with no primary equipment key is identified as breakbulk and one with equipment as
	 * containerized. The id comes from the unit id column.
	 */
	private Element createUnitIdentityElement() {
		Element identityElement = createElement("unit-identity");
		setAttributeFromField(identityElement, "id", UNIT_ID);


		final Serializable primaryUEGkey = (Serializable) getProperty(PRIMARY_EQ_GKEY);
		if (primaryUEGkey == null) {
			setAttribute(identityElement, "type", WSUnitIdentificationTypeEnum.Breakbulk.getKey());
		} else {
			setAttribute(identityElement, "type", WSUnitIdentificationTypeEnum.Containerized.getKey());
		}

		return identityElement;
	}

	/**
	 * Storage dates and party id go through the field setter. The party role is passed as the raw
	 * property value through setOptionalAttribute. The same pattern is repeated for line storage
	 * and power.
	 */
	private Element createUnitStorageElement() {
		Element e = createElement("storage");
		setOptionalAttributeFromField(e, "storage-paid-thru-day", UFV_PAID_THRU_DAY);
		setOptionalAttributeFromField(e, "storage-last-free-day", UFV_LAST_FREE_DAY);
		setOptionalAttributeFromField(e, "storage-guarantee-thru-day", UFV_GUARANTEE_THRU_DAY);
		setOptionalAttributeFromField(e, "storage-guarantee-party-id", UFV_GUARANTEE_PARTY_ID);
		setOptionalAttribute(e, "storage-guarantee-party-role", getProperty(UFV_GUARANTEE_PARTY_ROLE));
		return e;
	}

	private Element createUnitLineStorageElement() {
		Element e = createElement("line-storage");
		setOptionalAttributeFromField(e, "line-paid-thru-day", UFV_LINE_PAID_THRU_DAY);
		setOptionalAttributeFromField(e, "line-last-free-day", UFV_LINE_LAST_FREE_DAY);
		setOptionalAttributeFromField(e, "line-guarantee-thru-day", UFV_LINE_GUARANTEE_THRU_DAY);
		setOptionalAttributeFromField(e, "line-guarantee-party-id", UFV_LINE_GUARANTEE_PARTY_ID);
		setOptionalAttribute(e, "line-guarantee-party-role", getProperty(UFV_LINE_GUARANTEE_PARTY_ROLE));
		return e;
	}

	private Element createUnitPowerElement() {
		Element e = createElement("power");
		setOptionalAttributeFromField(e, "power-paid-thru-day", UFV_POWER_PAID_THRU_DAY);
		setOptionalAttributeFromField(e, "power-last-free-day", UFV_POWER_LAST_FREE_DAY);
		setOptionalAttributeFromField(e, "power-guarantee-thru-day", UFV_POWER_GUARANTEE_THRU_DAY);
		setOptionalAttributeFromField(e, "power-guarantee-party-id", UFV_POWER_GUARANTEE_PARTY_ID);
		setOptionalAttribute(e, "power-guarantee-party-role", getProperty(UFV_POWER_GUARANTEE_PARTY_ROLE));
		return e;
	}

	/**
	 * Switches non-move history on or off for reefer monitoring elements only. The full unit
	 * element always includes it.
	 */
	public void setNonMoveHistoryElement(boolean inNonMoveHistoryElement) {
		_isElementNonMoveHistory = inNonMoveHistoryElement;
	}

	public boolean getNonMoveHistoryElement() {
		return _isElementNonMoveHistory;
	}

	/**
	 * Switches guarantees on non-move events on or off. Move events always carry their guarantees.
	 */
	public void setGuaranteeElement(boolean inGuaranteeElement) {
		_isElementGuarantee = inGuaranteeElement;
	}

	public boolean getGuaranteeElement() {
		return _isElementGuarantee;
	}

	/**
	 * Configuration flags, read on every row. Reefer monitoring starts off, while non-move history
	 * and guarantees start on.
	 */
	private boolean _isElementReeferMonitoring;
	private boolean _isElementNonMoveHistory = true;
	private boolean _isElementGuarantee = true;

	/**
	 * Used for warnings when the field-changes or attached-equipment helpers receive null
	 * arguments.
	 */
	private static final Logger LOGGER = Logger.getLogger(FastSnxUnitExporter.class);
}

/*
 * Fills the mobile yard inventory unit screen for the unit whose key is held in the user session.
 * executeAction reads that key, fetches a fixed list of unit fields through InventoryMobileUtil,
 * turns each value into display text and writes it into the program data for the "YINVUnit"
 * variform, then returns no messages. Four private helpers build the comma-joined hazard, expected
 * placard, observed placard and hold texts through the inventory business facade held in a field,
 * and three of them look at no more than three entries. The session key has to be in place before
 * the action runs, because the field fetch and the work instruction lookup both depend on it.
 */
package com.talbero.inventory.web;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/*
 * Fills the yard inventory unit screen with the details of the selected unit.
 */
public class YardInvPopulateUnitScreenAction implements IMobileAction, IYardInventoryConstants {

    public static final String BEAN_ID = "yardInvPopulateUnitScreenAction";


    /**
     *
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

        // The selected unit's key comes from the session's local map and not from the request
        // arguments, so whatever stores it there has to run before this action.
        Serializable ufvGkey = (Serializable) N4MobileUtil.getLocalMapInUserSession("SELECTED_CONTAINER_GKEY");

        //Bind first varient - Each program as will have multiple varients.
        String topVarient = "YINVUnit";
        // Records YINVUnit in the user model's displayed variforms under the key "two". Every
        // field write below goes to the same variform name through topVarient, so the name
        // registered here and the name written to stay in step.
        N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", topVarient);


        N4Mobile.getInstance().getRequestContext();
        // Lists the unit fields requested from InventoryMobileUtil.getUfvVao. Each value read
        // below uses one of these ids, so a new screen field needs its id added here as well as
        // its own read and write further down.
        MetafieldIdList ufvFields = new MetafieldIdList();
        ufvFields.add(UnitField.UFV_UNIT_ID);
        ufvFields.add(UnitField.UFV_UNIT_GKEY);
        ufvFields.add(UnitField.UFV_POS_NAME);
        ufvFields.add(UnitField.UFV_POS_ORIENTATION);
        ufvFields.add(UnitField.UFV_UNIT_REMARK);
        ufvFields.add(UnitField.UFV_UNIT_CHS);
        ufvFields.add(InventoryBizMetafield.UNIT_ACRY_ID);
        ufvFields.add(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);
        ufvFields.add(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        ufvFields.add(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED);
        ufvFields.add(UnitField.UFV_PRIMARY_EQ_CLASS);
        ufvFields.add(UnitField.UFV_LINE_OPERATOR_ID);
        ufvFields.add(UnitField.UFV_POD_ID);
        ufvFields.add(UnitField.UFV_PRIMARY_EQTYPE_ID);
        ufvFields.add(UnitField.UFV_PRIMARY_EQ_ARCHETYPE_ID);
        ufvFields.add(UnitField.UFV_FREIGHT_KIND);
        ufvFields.add(InventoryBizMetafield.UFV_DWELL_DAYS);
        ufvFields.add(UnitField.UFV_UNIT_GDS_TEMP_SET_POINT);
        ufvFields.add(UnitField.UFV_UNIT_GROUP_ID);
        ufvFields.add(UnitField.UFV_UNIT_STOP_ROAD);
        ufvFields.add(UnitField.UFV_UNIT_STOP_RAIL);
        ufvFields.add(UnitField.UFV_UNIT_STOP_VESSEL);
        ufvFields.add(UnitField.UFV_UNIT_EQ_GRADE_ID);
        ufvFields.add(InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
        ufvFields.add(UnitField.UFV_FLEX_STRING01);
        ufvFields.add(UnitField.UFV_FLEX_STRING02);
        ufvFields.add(UnitField.UFV_FLEX_STRING03);
        ufvFields.add(UnitField.UFV_FLEX_STRING04);
        ufvFields.add(UnitField.UFV_FLEX_STRING05);
        ufvFields.add(UnitField.UFV_FLEX_STRING06);
        ufvFields.add(UnitField.UFV_FLEX_STRING07);
        ufvFields.add(UnitField.UFV_FLEX_STRING08);
        ufvFields.add(UnitField.UFV_FLEX_STRING09);
        ufvFields.add(UnitField.UFV_FLEX_STRING10);
        ufvFields.add(UnitField.UFV_FLEX_DATE01);
        ufvFields.add(UnitField.UFV_FLEX_DATE02);
        ufvFields.add(UnitField.UFV_FLEX_DATE03);
        ufvFields.add(UnitField.UFV_FLEX_DATE04);
        ufvFields.add(UnitField.UFV_FLEX_DATE05);
        ufvFields.add(UnitField.UFV_FLEX_DATE06);
        ufvFields.add(UnitField.UFV_FLEX_DATE07);
        ufvFields.add(UnitField.UFV_FLEX_DATE08);

        // A single fetch returns every requested value in one value object keyed by metafield id.
        // The casts that follow depend on the runtime type of each field: String, Boolean, Long,
        // Double, Date or one of the two enums.
        ValueObject ufvValues = InventoryMobileUtil.getUfvVao(inContext, ufvGkey, ufvFields);
        String unitId = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_ID);
        // Starts as the fetched yard position name, and the block below may replace it.
        String unitLoc = (String) ufvValues.getFieldValue(UnitField.UFV_POS_NAME);
        // A complex position from the unit's current work instruction list takes priority over the
        // yard position. If that lookup throws a BizViolation, the exception is swallowed and the
        // fetched position stays.
        try {
            //Poor man's try to get Complex Position.
            ValueHolder ufvCurrentWI = InventoryMobileUtil.getUfvCurrentWIList(ufvGkey, inContext);
            String itvId = (String) ufvCurrentWI.getFieldValue(InventoryBizMetafield.UFV_COMPLEX_POSITION);
            // A null or empty complex position leaves the yard position in place, while any
            // non-empty text replaces it. For example, "" keeps the fetched name.
            if (itvId != null && !itvId.isEmpty()) {
                unitLoc = itvId;
            }
        } catch (BizViolation v) {
            //NOOP
        }

        String unitLineOperator = (String) ufvValues.getFieldValue(UnitField.UFV_LINE_OPERATOR_ID);
        String unitPod = (String) ufvValues.getFieldValue(UnitField.UFV_POD_ID);

        String unitOrient = (String) ufvValues.getFieldValue(UnitField.UFV_POS_ORIENTATION);
        String unitRemark = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_REMARK);
        String chsId = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_CHS);
        String acryId = (String) ufvValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_ID);
        String acryType = (String) ufvValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);
        String unitRtgGroupId = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_GROUP_ID);
        // The stop flags are Boolean objects and may be null. Further down they are reduced to the
        // texts Y or N.
        Boolean isStoppedRoad = (Boolean) ufvValues.getFieldValue(UnitField.UFV_UNIT_STOP_ROAD);
        Boolean isStoppedRail = (Boolean) ufvValues.getFieldValue(UnitField.UFV_UNIT_STOP_RAIL);
        Boolean isStoppedVessel = (Boolean) ufvValues.getFieldValue(UnitField.UFV_UNIT_STOP_VESSEL);

        String planLoc = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        String expectedDep = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED);
        EquipClassEnum eqClass = (EquipClassEnum) ufvValues.getFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS);
        String eqTypeIso = (String) ufvValues.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID);
        String typeArchIso = (String) ufvValues.getFieldValue(UnitField.UFV_PRIMARY_EQ_ARCHETYPE_ID);
        FreightKindEnum eqStatus = (FreightKindEnum) ufvValues.getFieldValue(UnitField.UFV_FREIGHT_KIND);
        Long dwellDays = (Long) ufvValues.getFieldValue(InventoryBizMetafield.UFV_DWELL_DAYS);
        String reqTemp = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_GDS_TEMP_SET_POINT);
        String gradeId = (String) ufvValues.getFieldValue(UnitField.UFV_UNIT_EQ_GRADE_ID);
        Serializable unitGKey = (Serializable) ufvValues.getFieldValue(UnitField.UFV_UNIT_GKEY);

        String ufvFlexString01 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING01);
        String ufvFlexString02 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING02);
        String ufvFlexString03 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING03);
        String ufvFlexString04 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING04);
        String ufvFlexString05 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING05);
        String ufvFlexString06 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING06);
        String ufvFlexString07 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING07);
        String ufvFlexString08 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING08);
        String ufvFlexString09 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING09);
        String ufvFlexString10 = (String) ufvValues.getFieldValue(UnitField.UFV_FLEX_STRING10);
        Double grossWt = (Double) ufvValues.getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        Date ufvFlexDate01 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE01);
        // Flex dates are shown with Date.toString, which uses a fixed English pattern and the
        // JVM's default time zone. A missing date becomes an empty string, not null.
        String ufvFlexDate01Str = ufvFlexDate01 != null ? ufvFlexDate01.toString() : "";
        Date ufvFlexDate02 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE02);
        String ufvFlexDate02Str = ufvFlexDate02 != null ? ufvFlexDate02.toString() : "";
        Date ufvFlexDate03 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE03);
        String ufvFlexDate03Str = ufvFlexDate03 != null ? ufvFlexDate03.toString() : "";
        Date ufvFlexDate04 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE04);
        String ufvFlexDate04Str = ufvFlexDate04 != null ? ufvFlexDate04.toString() : "";
        Date ufvFlexDate05 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE05);
        String ufvFlexDate05Str = ufvFlexDate05 != null ? ufvFlexDate05.toString() : "";
        Date ufvFlexDate06 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE06);
        String ufvFlexDate06Str = ufvFlexDate06 != null ? ufvFlexDate06.toString() : "";
        Date ufvFlexDate07 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE07);
        String ufvFlexDate07Str = ufvFlexDate07 != null ? ufvFlexDate07.toString() : "";
        Date ufvFlexDate08 = (Date) ufvValues.getFieldValue(UnitField.UFV_FLEX_DATE08);
        String ufvFlexDate08Str = ufvFlexDate08 != null ? ufvFlexDate08.toString() : "";

        // Each call stores one display value in the program data under a mobile screen metafield
        // of the YINVUnit variform. Values that are null at this point are passed on unchanged.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_I_D, unitId);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_L_O_C, unitLoc);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_POS_ORIENT, unitOrient);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_NOTES, unitRemark);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_GENSET_TYPE, acryType);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_PLAN, planLoc);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_DEP, expectedDep);
        // The equipment class and the freight kind are shown by their enum getName text, and the
        // dwell days by Long.toString.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_CLASS, eqClass.getName());
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_LINE_OPERATOR, unitLineOperator);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_I_S_O, eqTypeIso);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_ARCH_TYPE_I_S_O, typeArchIso);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_PORT_OF_DISCHARGE, unitPod);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_STATUS, eqStatus.getName());
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_AGE, dwellDays.toString());
        // The hazard, placard and hold texts each come from their own facade call. These calls use
        // the unit key taken from the fetched values, not the visit key read from the session at
        // the top.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_HAZ, getUnitGdsImdgTypesText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_PLAC, getExpectedPlacardsText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_OBS_PLAC, getObservedPlacardsText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_TMP, reqTemp);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_HOLDS, getHoldsText(inContext, unitGKey));
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_GRADE, gradeId);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_RTG_GROUP_ID, unitRtgGroupId);
        // The weight is raw Double.toString output, so 24500 kg appears as "24500.0". A missing
        // weight appears as an empty string.
        String grossWtStr = grossWt != null ? grossWt.toString() : "";
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_GROSS_WEIGHT, grossWtStr);
        // A null flag counts as not stopped, so each stop field ends up as exactly Y or N. Only
        // Boolean.TRUE gives Y; null and false both give N.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_RAIL, (isStoppedRail != null && isStoppedRail) ? "Y" : "N");
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_ROAD, (isStoppedRoad != null && isStoppedRoad) ? "Y" : "N");
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryMobileGuiMetafield.YINV_UNIT_STOPPED_VESSEL, (isStoppedVessel != null && isStoppedVessel) ? "Y" : "N");
        // The flex fields are keyed by InventoryGuiMetafield ids rather than the mobile screen ids
        // used above.
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING01, ufvFlexString01);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING02, ufvFlexString02);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING03, ufvFlexString03);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING04, ufvFlexString04);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING05, ufvFlexString05);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING06, ufvFlexString06);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING07, ufvFlexString07);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING08, ufvFlexString08);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING09, ufvFlexString09);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_STRING10, ufvFlexString10);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE01, ufvFlexDate01Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE02, ufvFlexDate02Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE03, ufvFlexDate03Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE04, ufvFlexDate04Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE05, ufvFlexDate05Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE06, ufvFlexDate06Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE07, ufvFlexDate07Str);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, topVarient, InventoryGuiMetafield.UFV_FLEX_DATE08, ufvFlexDate08Str);
        // Fetches the FieldChanges object for the variform only after all the writes above, then
        // sets the chassis and genset fields on it directly. Each call passes the same id as both
        // value arguments.
        FieldChanges fcs =  N4MobileUtil.getFieldChangesFromVarifom(inProgramData, topVarient, true);
        fcs.setFieldChange(InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, chsId, chsId);
        fcs.setFieldChange(InventoryMobileGuiMetafield.YINV_UNIT_GENSET, acryId,acryId);

        // No message collector is returned. The action's whole effect is carried by the program
        // data map and the user model.
        return null;
    }

    private String getObservedPlacardsText(WebRequestContext inContext, Serializable inUnitGKey) {
        // The facade returns Placard objects for the unit. A null or empty set leaves the list
        // empty, and the method then returns "".
        Set<Placard> obsPlacardSet = _invBizFacade.getUnitObservedPlacards(inContext.getUserContext(), inUnitGKey);
        StringBuilder placards = new StringBuilder();
        List<String> obsPlacardList = new ArrayList<String>();
        if (obsPlacardSet != null && !obsPlacardSet.isEmpty()) {
            for (Placard obsPlacard : obsPlacardSet) {
                obsPlacardList.add(obsPlacard.getPlacardText());
            }
        }
        if (obsPlacardList != null && !obsPlacardList.isEmpty()) {
            // Sorting by text makes the output independent of the set's iteration order, so the
            // same placards always give the same string.
            Collections.sort(obsPlacardList);
            String placardText;
            Iterator<String> obsPlacardIterator = obsPlacardList.iterator();
            // The counter moves on for every entry examined, including empty ones that are then
            // skipped, so no more than three sorted entries are looked at. For example, ["", "A",
            // "B", "C"] yields "A,B".
            for (int i = 0; i < MAX_RESULTS_ALLOWED_FOR_DISPLAY && obsPlacardIterator.hasNext(); i++) {
                placardText = obsPlacardIterator.next();
                if (placardText != null && !placardText.isEmpty()) {
                    // A comma is added only when something is already written, so there is never a
                    // leading or doubled separator.
                    if (placards.length() > 0) {
                        placards.append(",");
                    }
                    placards.append(placardText);
                }
            }
        }
        return placards.toString();
    }

    private String getExpectedPlacardsText(WebRequestContext inContext, Serializable inUnitGKey) {
        // The facade returns expected placard ids as plain strings. A null or empty set gives "".
        Set<String> placardsSet = _invBizFacade.getUnitExpectedPlacardIds(inContext.getUserContext(), inUnitGKey);
        StringBuilder placards = new StringBuilder();
        if (placardsSet != null && !placardsSet.isEmpty()) {
            // The set is copied into a list so it can be sorted. As with the observed placards, at
            // most three entries are examined, and empty ones use up a slot.
            List<String> placardsList = new ArrayList<String>(placardsSet);
            String placardText;
            Collections.sort(placardsList);
            Iterator<String> placardsIterator = placardsList.iterator();
            for (int i = 0; i < MAX_RESULTS_ALLOWED_FOR_DISPLAY && placardsIterator.hasNext(); i++) {
                placardText = placardsIterator.next();
                if (placardText != null && !placardText.isEmpty()) {
                    if (placards.length() > 0) {
                        placards.append(",");
                    }
                    placards.append(placardText);
                }
            }
        }
        return placards.toString();
    }

    private String getHoldsText(WebRequestContext inContext, Serializable inUnitGKey) {
        // Unlike the other helpers, this one neither sorts nor caps its entries. Every non-empty
        // hold text is joined in the order the facade returns them.
        List<String> placardsList;
        StringBuilder holds = new StringBuilder();
        placardsList = new ArrayList<String>(_invBizFacade.getHoldsPermissionsText(inContext.getUserContext(), inUnitGKey));
        // For example, ["X", "", "Y"] gives "X,Y", with the empty entry dropped and no extra
        // comma.
        for (String placardText : placardsList) {
            if (placardText != null && !placardText.isEmpty()) {
                if (holds.length() > 0) {
                    holds.append(",");
                }
                holds.append(placardText);
            }
        }
        return holds.toString();
    }


    private String getUnitGdsImdgTypesText(WebRequestContext inContext, Serializable inUnitGKey) {
        // The IMDG type texts keep the facade's order without sorting. As with the placards, the
        // first three entries are examined and empty ones are skipped.
        List<String> unitGdsImdgTypesList = _invBizFacade.getUnitGdsImdgTypes(inContext.getUserContext(), inUnitGKey);
        StringBuilder unitGdsImdgTypes = new StringBuilder();
        if (unitGdsImdgTypesList != null && !unitGdsImdgTypesList.isEmpty()) {
            String unitGdsImdgTypeText;
            Iterator<String> unitGdsImdgTypesIterator = unitGdsImdgTypesList.iterator();
            // With ["3", "8", "9", "2"], only the first three are examined, giving "3,8,9".
            for (int i = 0; i < MAX_RESULTS_ALLOWED_FOR_DISPLAY && unitGdsImdgTypesIterator.hasNext(); i++) {
                unitGdsImdgTypeText = unitGdsImdgTypesIterator.next();
                if (unitGdsImdgTypeText != null && !unitGdsImdgTypeText.isEmpty()) {
                    if (unitGdsImdgTypes.length() > 0) {
                        unitGdsImdgTypes.append(",");
                    }
                    unitGdsImdgTypes.append(unitGdsImdgTypeText);
                }
            }
        }
        return unitGdsImdgTypes.toString();
    }


    /**
     * Looked up once per instance, at construction, from the portal application context under
     * "inventoryBizFacade". All four helpers share this facade for their unit queries.
     */
    private IInventoryBizFacade _invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
    /**
     * Limits how many entries the hazard, expected placard and observed placard helpers examine.
     * getHoldsText does not use it.
     */
    private static final int MAX_RESULTS_ALLOWED_FOR_DISPLAY = 3;
}

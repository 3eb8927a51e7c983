/*
 * Drives a mobile reefer-monitoring flow made of several screens: a list of yard areas that have
 * reefers needing attention, a paged list of those reefers for the chosen area, a search by
 * entered reefer id with a pick list when several units match, and a detail form that records a
 * reading. All screens live on the "duplicates" page, and the code switches between them with
 * setVariformsOnPage. State that must survive between requests is kept in the user-session local
 * map under the key constants. That state covers the chosen area, the page counters, the rows last
 * shown, a reefer-id-to-gkey map, the multiple-match list and the selected gkey.
 * getQueryResultSorted builds and stores the page, selectedEntry reads a row from it and either
 * opens the reefer list or fills the form through populateMainPage, and commitAction sends the
 * form to the inventory facade and returns to a list.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.web.DefaultMobileValueConvertor;
import com.talbero.argo.web.IMobileValueConvertor;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.portal.extensions.MobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.web.AbstractMobileProgram;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.util.InventoryUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * executeAction, commitAction and selectedEntry each catch any Throwable and report
 * INV_SYSTEM_ERROR instead of letting it propagate. The list-building and menu methods have no
 * such catch.
 */
public class InventoryMobileReeferMonitor extends AbstractMobileProgram {

    /**
     * These are keys into the user-session local map read and written through N4MobileUtil, so
     * their values outlive a single request. The two selection lists hold only the rows of the
     * page last shown, not the whole list.
     */
    public static final String YARD_AREA_SELECTION_LIST = "YARD_AREA_SELECTION_LIST";
    public static final String REEFER_SELECTION_LIST = "REEFER_SELECTION_LIST";
    /**
     * Holds the area name picked on the RM01 list. While it is null, getQueryResultSorted returns
     * an empty reefer list and commitAction returns to the yard-area list.
     */
    public static final String YARD_AREA_SELECTED = "YARD_AREA_SELECTED";
    /**
     * Maps each reefer id to its unit facility visit gkey for the rows last built by
     * getReeferSelectionList. selectedEntry uses it to turn a chosen row into a gkey.
     */
    public static final String REEFER_SELECTION_GKEY_MAP = "REEFER_SELECTION_GKEY_MAP";
    /**
     * Holds the gkey of the reefer whose detail form is open. commitAction sends its update
     * against this gkey.
     */
    public static final String REEFER_SELECTED_GKEY = "REEFER_SELECTED_GKEY";
    /**
     * These are 1-based page counters, one per list. A missing counter is read as page 1.
     */
    public static final String YARD_AREA_PAGE = "YARD_AREA_PAGE";
    public static final String REEFER_PAGE = "REEFER_PAGE";
    /**
     * Sets the rows per page for both the yard-area and the reefer list. Page n shows rows
     * (n-1)*10 through n*10-1, so page 3 covers rows 20 to 29.
     */
    public static final int ITEMS_PER_PAGE = 10;
    /**
     * Holds the ValueObjects of the units matched by an id search when there are between two and
     * six of them. The RM17 table and its row selection both read this list in the same order.
     */
    public static final String MULTIPLE_KEYS = "multiple_keys";

    @Override
    public MessageCollector initAction(WebRequestContext inContext, String inPageId, Map<String, FieldChanges> inProgramData) {
        // Puts the focus on the on-power field of the RM04 detail form before the base class runs
        // its own init.
        N4MobileUtil.setFocused("RM04", InventoryMobileGuiMetafield.RM_ON_POWER, true, false);
        return super.initAction(inContext, inPageId, inProgramData);
    }

    /**
     * Checks the button in a fixed order: Back, then Next or Prev, then the id search. The search
     * runs only when the page is "duplicates" and RM03 is among the shown variforms; any other
     * case returns null.
     */
    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        MessageCollector msgCollector = new BizResponse();

        try {
            // Back clears the data of the detail variforms. populateMainPage writes only the
            // values that are present, so without this clearing a field left blank for the next
            // reefer would still show the previous reefer's value.
            if (FrameworkGuiMetafield.MOBILE_BUTTON_BACK.getFieldId().equals(inSrcButtonId)) {
                inProgramData.put("RM04", null);
                inProgramData.put("RM06", null);
                inProgramData.put("RM07", null);
                inProgramData.put("RM08", null);
                inProgramData.put("RM09", null);
                inProgramData.put("RM10", null);
                inProgramData.put("RM11", null);
                inProgramData.put("RM13", null);
                inProgramData.put("RM14", null);
                inProgramData.put("RM15", null);
                inProgramData.put("RM16", null);

                // When a reefer list had data and the detail form RM04 is showing, this branch
                // returns to the reefer list of the same area. Otherwise it clears both lists,
                // shows the yard-area list and forgets the chosen area.
                if (inProgramData.get("RM02") != null && inVariformList.contains("RM04")) {
                    setVariformsOnPage("duplicates", "RM03,RM02,RM_NAV");
                } else {
                    inProgramData.put("RM01", null);
                    inProgramData.put("RM02", null);
                    setVariformsOnPage("duplicates", "RM03,RM01,RM_NAV");
                    N4MobileUtil.setLocalMapInUserSession(YARD_AREA_SELECTED, null);
                }

                // This branch ends with a collector holding a severe VALIDATION__DUPLICATE message
                // rather than returning null. The same is done after paging, after a successful
                // commit and when the match list is shown.
                msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
                return msgCollector;
            }

            // nextButton is assigned inside the condition. Because || stops at the first true
            // operand, true means Next was pressed, and false together with the Prev id means
            // Prev.
            boolean nextButton;
            if ((nextButton = InventoryMobileGuiMetafield.RM_NEXT.getFieldId().equals(inSrcButtonId)) || InventoryMobileGuiMetafield.RM_PREV.getFieldId().equals(inSrcButtonId)) {
                boolean yardAreaScreen;
                Integer pageNumber;
                // If RM01 is among the variforms, the yard-area counter is used; any other screen
                // uses the reefer counter. A missing counter starts from page 1.
                if ((pageNumber = (Integer) N4MobileUtil.getLocalMapInUserSession(
                        (yardAreaScreen = inVariformList.contains("RM01")) ? YARD_AREA_PAGE : REEFER_PAGE
                )) == null) {
                    pageNumber = 1;
                }

                inProgramData.put("RM01", null);
                inProgramData.put("RM02", null);
                // Next stores the page plus one and Prev stores the page minus one, so page 2
                // becomes 3 or 1. getQueryResultSorted later pulls a counter past the last page
                // back to the last page, and it hides Prev on page 1.
                N4MobileUtil.setLocalMapInUserSession(
                        yardAreaScreen ? YARD_AREA_PAGE : REEFER_PAGE,
                        nextButton ? pageNumber + 1 : pageNumber - 1
                );
                msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
                return msgCollector;
            }

            // Only the "duplicates" page that shows the RM03 id-entry variform runs the reefer-id
            // search.
            if (!inPageId.equals("duplicates")) {
                return null;
            }

            if (!inVariformList.contains("RM03")) {
                return null;
            }

            return processGivenDigits(inContext, inProgramData, inSrcButtonId);
        } catch (Throwable t) {
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INV_SYSTEM_ERROR, null, null));
            return msgCollector;
        }
    }

    /**
     * Sends the detail form as one update and then picks the list to return to. Errors are
     * returned with the program data left in place, because the session data is cleared only after
     * a successful update.
     */
    public MessageCollector commitAction(WebRequestContext inContext, String inPageId, String inButtonId, Map<String, FieldChanges> inProgramData) {
        try {
            // Unit-level values (power, alarm and genset id) are read apart from the reefer-record
            // values. Both maps travel in a single map keyed by the UNIT_EQUIPMENT and RFREC_UNIT
            // field ids.
            Map reeferReqFields = readUnitFields(inProgramData);

            Map reeferRecordFields = readReeferRecordFields(inProgramData);

            Map reeferUpdateData = new HashMap();
            reeferUpdateData.put(InventoryField.UNIT_EQUIPMENT.getFieldId(), reeferReqFields);
            reeferUpdateData.put(InventoryField.RFREC_UNIT.getFieldId(), reeferRecordFields);

            IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
            WebRequestContext context = N4Mobile.getInstance().getRequestContext();
            // This gkey was stored when the reefer was opened, either from the reefer list, from
            // the match list or from a single search match.
            Serializable ufvGkey = (Serializable)N4MobileUtil.getLocalMapInUserSession(REEFER_SELECTED_GKEY);

            // If the previous response recorded GROOVY_OVERRIDABLE_FAILURE as an overridable
            // error, this request counts as a resend. The recorded keys are cleared and the
            // collector is built to override all overridable errors.
            PropertyKey overridablePropKey = ArgoPropertyKeys.GROOVY_OVERRIDABLE_FAILURE;
            IErrorOverrides lastResponseErrors = N4MobileUtil.getOverridableErrorsFromPreviousRequest();
            boolean shouldOverrideAll = false;
            if (InventoryMobileUtil.nullSafeKeyContainsCheck(overridablePropKey, lastResponseErrors)) {
                shouldOverrideAll = true;
                lastResponseErrors.getOverrideableErrorKeys().clear();
            }
            IErrorOverrides overrides = MessageCollectorFactory.createErrorOverrides(shouldOverrideAll);
            MessageCollector mc = MessageCollectorFactory.createMessageCollector(overrides);

            invBizFacade.updateReefer(context.getUserContext(), mc, ufvGkey, reeferUpdateData);

            if (mc != null) {
                // If the update reported that failure as overridable again, it is recorded for the
                // next request and the collector is returned so the user can resend. Any other
                // error is returned as it is.
                IErrorOverrides errorOverrides = mc.getErrorOverrides();
                if (InventoryMobileUtil.nullSafeKeyContainsCheck(overridablePropKey, errorOverrides)) {
                    N4MobileUtil.addOverridableError(overridablePropKey);
                    return mc;
                } else if (mc.hasError()) {
                    return mc;
                }
            }

            // The code returns to the reefer list of the chosen area while that area still has
            // reefers needing attention. Otherwise it returns to the yard-area list, for example
            // after the last reefer of the area has been handled or when the reefer was reached by
            // id search with no area chosen.
            String yardArea = (String) N4MobileUtil.getLocalMapInUserSession(YARD_AREA_SELECTED);
            boolean reefersInYardNeedAttention = areReefersInYardNeedingAttention(yardArea, mc);
            if (yardArea == null || !reefersInYardNeedAttention) {
                inProgramData.put("RM01", null);
                setVariformsOnPage("duplicates", "RM03,RM01,RM_NAV");
            } else {
                inProgramData.put("RM02", null);
                setVariformsOnPage("duplicates", "RM03,RM02,RM_NAV");
            }

            MessageCollector msgCollector = new BizResponse();
            msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);

            // The program data in the session is cleared only on this success path, so the next
            // reefer opened starts from an empty form.
            N4MobileUtil.clearAllProgramDataInUserSession();

            return msgCollector;
        } catch (Throwable t) {
            MessageCollector mCollector = new BizResponse();
            mCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INV_SYSTEM_ERROR, null, null));
            return mCollector;
        }
    }

    /**
     * Collects the reading from the detail variforms into a map keyed by reefer-record field ids.
     * Each value is added only when getNewValueFromVarifom returns non-null, so a field with no
     * value is left out of the update instead of being sent as null.
     */
    private Map readReeferRecordFields(Map<String, FieldChanges> inProgramData) {
        Map reeferRecordFields = new HashMap();
        Object returnTemp;
        if ((returnTemp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_RETURN_TEMP)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_RETURN_TMP.getFieldId(), returnTemp);
        }

        Object supplyTemp;
        if ((supplyTemp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_SUPPLY_TEMP)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_SUPPLY_TMP.getFieldId(), supplyTemp);
        }

        Boolean isBulbOn;
        // The bulb and drains flags are sent only when they are true. A false or missing checkbox
        // leaves the key out of the map entirely.
        if ((isBulbOn = (Boolean) N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM16", InventoryMobileGuiMetafield.RM_BULB_ON)) != null && isBulbOn == true) {
            reeferRecordFields.put(InventoryField.RFREC_IS_BULB_ON.getFieldId(), isBulbOn);
        }

        Boolean areDrainsOpen;
        if ((areDrainsOpen = (Boolean) N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM16", InventoryMobileGuiMetafield.RM_DRAINS)) != null && areDrainsOpen == true) {
            reeferRecordFields.put(InventoryField.RFREC_ARE_DRAINS_OPEN.getFieldId(), areDrainsOpen);
        }

        Object notes;
        if ((notes = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_NOTES)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_REMARK.getFieldId(), notes);
        }

        Object ventSetting;
        // The ventilation setting, humidity, CO2 and O2 come from the same fields that
        // populateMainPage fills with the required values, so an untouched field sends the
        // required value back.
        if ((ventSetting = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM07", InventoryMobileGuiMetafield.RM_VENTILATION_SETTING)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_VENT_SETTING.getFieldId(), ventSetting);
        }

        Object ventUnit;
        if ((ventUnit = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM07", InventoryMobileGuiMetafield.RM_VENTILATION_UNIT)) != null) {
            // For the "tek_html" user agent the value is passed on as it is. For any other agent
            // only a MobileLov with a non-empty gkey is sent, as its gkey; any other value sends
            // no vent unit.
            if ("tek_html".equals(N4MobileUtil.getBrowserUserAgent())) {
                reeferRecordFields.put(InventoryField.RFREC_VENT_UNIT.getFieldId(), ventUnit);
            } else if (ventUnit instanceof MobileLov && !((MobileLov) ventUnit).getGkey().isEmpty()) {

                reeferRecordFields.put(InventoryField.RFREC_VENT_UNIT.getFieldId(), ((MobileLov) ventUnit).getGkey());
            }
        }

        Object humidity;
        if ((humidity = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM08", InventoryMobileGuiMetafield.RM_HUMIDITY)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_HMDTY.getFieldId(), humidity);
        }

        Object co2;
        if ((co2 = (N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM09", InventoryMobileGuiMetafield.RM_C_O2))) != null) {
            reeferRecordFields.put(InventoryField.RFREC_C_O2.getFieldId(), co2);
        }

        Object o2;
        if ((o2 = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM10", InventoryMobileGuiMetafield.RM_O2)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_O2.getFieldId(), o2);
        }

        Object tempSetPoint;
        if ((tempSetPoint = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM11", InventoryMobileGuiMetafield.RM_TEMP_SET_PORT)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_SET_POINT_TMP.getFieldId(), tempSetPoint);
        }

        Object defrostTemp;
        if ((defrostTemp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM11", InventoryMobileGuiMetafield.RM_TEMP_DEFROST)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_DEFROST_TMP.getFieldId(), defrostTemp);
        }

        Object faultCode;
        if ((faultCode = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_FAULT_CODE)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_FAULT_CODE.getFieldId(), faultCode);
        }

        Object fuelLevel;
        if ((fuelLevel = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM13", InventoryMobileGuiMetafield.RM_FUEL_LEVEL)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_FUEL_LEVEL.getFieldId(), fuelLevel);
        }

        Object isAlarmOn;
        // The alarm flag is read here for the record and again in readUnitFields for the unit, so
        // both maps carry the same value.
        if ((isAlarmOn = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_IS_ALARM_ON.getFieldId(), isAlarmOn);
        }

        Object sensor1Temp;
        if ((sensor1Temp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_SENSOR1_TMP)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_SENSOR1_TMP.getFieldId(), sensor1Temp);
        }

        Object sensor2Temp;
        if ((sensor2Temp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_SENSOR2_TMP)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_SENSOR2_TMP.getFieldId(), sensor2Temp);
        }

        Object sensor3Temp;
        if ((sensor3Temp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_SENSOR3_TMP)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_SENSOR3_TMP.getFieldId(), sensor3Temp);
        }

        Object sensor4Temp;
        if ((sensor4Temp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_SENSOR4_TMP)) != null) {
            reeferRecordFields.put(InventoryField.RFREC_SENSOR4_TMP.getFieldId(), sensor4Temp);
        }
        return reeferRecordFields;
    }

    /**
     * The Boolean and String casts assume those value types. Any other type throws a
     * ClassCastException, which commitAction reports as INV_SYSTEM_ERROR.
     */
    private Map readUnitFields(Map<String, FieldChanges> inProgramData) {
        Map reeferReqFields = new HashMap();

        Boolean onPower;
        if ((onPower = (Boolean) N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_ON_POWER)) != null) {
            reeferReqFields.put(InventoryField.UNIT_IS_POWERED.getFieldId(), onPower);
        }

        Boolean isAlarmOn;
        if ((isAlarmOn = (Boolean) N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON)) != null) {
            reeferReqFields.put(InventoryField.UNIT_IS_ALARM_ON.getFieldId(), isAlarmOn);
        }

        String gensetId;
        // The genset id is sent under UNIT_ACRY_ID, the same field that populateMainPage reads to
        // fill RM_GENSET_I_D.
        if ((gensetId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM13", InventoryMobileGuiMetafield.RM_GENSET_I_D)) != null) {
            reeferReqFields.put(InventoryBizMetafield.UNIT_ACRY_ID.getFieldId(), gensetId);
        }
        return reeferReqFields;
    }

    /**
     * Holds the column of the yard-area name among the query fields. getYardSelectionList sets it
     * while building rows and selectedEntry reads it to pull the name out of a chosen row. As
     * instance state it keeps the value from the last list this instance built, and it starts at
     * 0.
     */
    private int _lastYardAreaColumnIndex;
    /**
     * Holds the column of the reefer id, set by getReeferSelectionList and read by selectedEntry.
     * It starts at 1 until a list sets it.
     */
    private int _lastContainerIdColumnIndex = 1;

    @Nullable
    public MessageCollector selectedEntry(int inSelectedRowIndex, List inSelectedEntryKey, List<String> inVariformList, Map<String, FieldChanges> inProgramData) {
        MessageCollector msgCollector = new BizResponse();
        try {
            // Choosing a yard area stores its name and switches to the reefer list.
            // getQueryResultSorted then builds that list for the stored area.
            if (inVariformList.contains("RM01")) {
                List keys = (List)N4MobileUtil.getLocalMapInUserSession(YARD_AREA_SELECTION_LIST);
                List selection = (List) keys.toArray()[inSelectedRowIndex];
                String yardArea = (String) selection.get(_lastYardAreaColumnIndex);
                // A null area name reports INV_REEFER_MONITOR_ERROR_YARD_AREA_NOT_FOUND, and the
                // earlier selection stays in place.
                if (yardArea == null) {
                    msgCollector.registerExceptions(
                            BizViolation.create(InventoryPropertyKeys.INV_REEFER_MONITOR_ERROR_YARD_AREA_NOT_FOUND, null, null)
                    );
                    return msgCollector;
                }
                N4MobileUtil.setLocalMapInUserSession(YARD_AREA_SELECTED, yardArea);

                setVariformsOnPage("duplicates", "RM03,RM02,RM_NAV");
                return msgCollector;
            }

            // Choosing a reefer turns its id into a gkey through the map built with the list. The
            // gkey is stored for commitAction and the detail form is filled, and null is returned.
            if (inVariformList.contains("RM02")) {
                List keys = (List)N4MobileUtil.getLocalMapInUserSession(REEFER_SELECTION_LIST);
                List selection = (List) keys.toArray()[inSelectedRowIndex];
                String reeferId = (String) selection.get(_lastContainerIdColumnIndex);
                if (reeferId == null) {
                    msgCollector.registerExceptions(
                            BizViolation.create(InventoryPropertyKeys.INV_REEFER_MONITOR_ERROR_REEFER_NOT_FOUND, null, null)
                    );
                    return msgCollector;
                }
                Map gKeys = (Map)N4MobileUtil.getLocalMapInUserSession(REEFER_SELECTION_GKEY_MAP);
                Serializable gKey = (Serializable) gKeys.get(reeferId);
                N4MobileUtil.setLocalMapInUserSession(REEFER_SELECTED_GKEY, gKey);
                populateMainPage(inProgramData, gKey);
                return null;
            }

            // The row index matches the order of MULTIPLE_KEYS, because the RM17 rows were built
            // in that same order.
            if(inVariformList.contains("RM17")){
                List keys = (List)N4MobileUtil.getLocalMapInUserSession(MULTIPLE_KEYS);
                Serializable gKey = (Serializable) ((ValueObject)keys.toArray()[inSelectedRowIndex]).getFieldValue(UnitField.UFV_GKEY);
                N4MobileUtil.setLocalMapInUserSession(REEFER_SELECTED_GKEY, gKey);
                populateMainPage(inProgramData, gKey);

                return null;
            }

            return null;
        } catch (Throwable t) {
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INV_SYSTEM_ERROR, null, null));
            return msgCollector;
        }

    }

    /**
     * Rebuilds the menu bar for each page. It iterates over a copy so that removing items from
     * inOutMenuBarItems does not throw ConcurrentModificationException.
     */
    public String customizeMenuBarAction(WebRequestContext inContext, String inPageId, String inTitle, List inVariformIDs, List<MenuBarValueObject> inOutTitleBarItems, List<MenuBarValueObject> inOutMenuBarItems) {
        List<MenuBarValueObject> l = new ArrayList(inOutMenuBarItems);
        for (MenuBarValueObject obj : l) {
            // SHORTCUT and MENU are always removed so they can be put back at fixed ends. COMMIT
            // and CLEAR are dropped only on the "duplicates" page.
            if (obj.getId().equals("SHORTCUT") ||
                    obj.getId().equals("MENU") ||
                    (obj.getId().equals("COMMIT") && "duplicates".equals(inPageId)) ||
                    (obj.getId().equals("CLEAR") && "duplicates".equals(inPageId))) {
                inOutMenuBarItems.remove(obj);
            }
        }

        // Example for the "duplicates" page with RM02 and one leftover item X: the list goes from
        // [SHORTCUT, X, MENU] to [SHORTCUT, SEND, RELOAD, BACK_AND_NO_VALIDATE, X, MENU].
        inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("SHORTCUT"));
        inOutMenuBarItems.add(inOutMenuBarItems.size(), MenuBarValueObject.createMenuBarValueObject("MENU"));

        // On page "two", the detail form RM04 gets BACK_AND_NO_VALIDATE at the front. Other
        // variform sets get a plain BACK at the end.
        if ("two".equals(inPageId)) {
            if (inVariformIDs.contains("RM04")) {
                inOutMenuBarItems.add(0, MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE"));
            } else {
                inOutMenuBarItems.add(inOutMenuBarItems.size(), MenuBarValueObject.createMenuBarValueObject("BACK"));
            }
        }

        if ("duplicates".equals(inPageId)) {
            // The RM17 match list gets only BACK_AND_NO_VALIDATE after SHORTCUT and returns early,
            // so SEND and RELOAD are not offered there.
            if (inVariformIDs.contains("RM17")) {
                inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE"));
                return inTitle;
            }

            inOutMenuBarItems.add(1, MenuBarValueObject.createMenuBarValueObject("SEND"));
            inOutMenuBarItems.add(2, MenuBarValueObject.createMenuBarValueObject("RELOAD"));

            if (inVariformIDs.contains("RM02")) {
                inOutMenuBarItems.add(3, MenuBarValueObject.createMenuBarValueObject("BACK_AND_NO_VALIDATE"));
            }
        }

        return inTitle;
    }

    /**
     * Delegates with no sort context, so the lists come back in the facade's default order.
     */
    public List getQueryResult(WebRequestContext inContext, String inVariTableId, Set inQueryFields, Map<String, FieldChanges> inProgramData) {
        return getQueryResultSorted(inContext, inVariTableId, inQueryFields, inProgramData, null);
    }

    /**
     * Builds the full list for the requested table, clamps the stored page counter, sets the Prev
     * and Next visibility, and returns the current page of at most ten rows. It also stores that
     * page for selectedEntry.
     */
    public List getQueryResultSorted(WebRequestContext inContext, String inVariTableId, Set inQueryFields, Map<String, FieldChanges> inProgramData, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
        MessageCollector msgCollector = new BizResponse();
        List list;
        boolean yardSelection = inVariTableId.equals("RM01");
        if (yardSelection) {
            list = getYardSelectionList(msgCollector, inQueryFields, inTwoFieldSortQueryContext);
        } else {
            // The RM17 match list has one column, the full unit id, found with one entity lookup
            // per stored ValueObject. It is neither paged nor stored, and its order follows
            // MULTIPLE_KEYS.
            if(inVariTableId.equals("RM17")) {
                List<List> arrayList = new ArrayList<List>();
                List<ValueObject> multipleKeys = (List<ValueObject>) N4MobileUtil.getLocalMapInUserSession(MULTIPLE_KEYS);
                MetafieldIdList unitFields = new MetafieldIdList();
                unitFields.add(UnitField.UFV_PRIMARY_EQ_ID_FULL);

                for (ValueObject vo : multipleKeys){
                    Serializable ufvGkey = vo.getEntityPrimaryKey();
                    ValueObject values = N4Mobile.getInstance().getEntityFieldValues("UnitFacilityVisit", ufvGkey, unitFields, true);
                    Object unitId = values.getFieldValue(UnitField.UFV_PRIMARY_EQ_ID_FULL);

                    List<Object> row = new ArrayList<Object>();
                    row.add(unitId);
                    arrayList.add(row);
                }

                return arrayList;
            }

            // With no area chosen, the reefer list is empty.
            String yardArea = (String) N4MobileUtil.getLocalMapInUserSession(YARD_AREA_SELECTED);
            list = (yardArea == null ? new ArrayList() : getReeferSelectionList(yardArea, inQueryFields, msgCollector, inTwoFieldSortQueryContext));
        }
        int size = list.size();

        Integer pageNumber;
        // A missing counter means page 1.
        if ((pageNumber = (Integer) N4MobileUtil.getLocalMapInUserSession(yardSelection ? YARD_AREA_PAGE : REEFER_PAGE)) == null) {
            pageNumber = 1;
            N4MobileUtil.setLocalMapInUserSession(REEFER_PAGE, null);
        }

        // A stored page that now starts at or past the end steps back to the last page that holds
        // rows. With 23 rows and page 4 or 5 stored, page 3 is stored and shown instead.
        if (pageNumber > 1 && (pageNumber - 1) * ITEMS_PER_PAGE >= size) {
            pageNumber = (size - 1) / ITEMS_PER_PAGE + 1;
            N4MobileUtil.setLocalMapInUserSession(yardSelection ? YARD_AREA_PAGE : REEFER_PAGE, pageNumber);
        }

        // Prev shows on every page except page 1. Next shows while rows remain after this page:
        // with 23 rows, page 2 gives 23-20=3 and shows Next, and page 3 gives -7 and hides it.
        N4MobileUtil.setRendered("RM_NAV", InventoryMobileGuiMetafield.RM_PREV, pageNumber != 1);
        N4MobileUtil.setRendered("RM_NAV", InventoryMobileGuiMetafield.RM_NEXT, size - pageNumber * ITEMS_PER_PAGE > 0);

        // An empty list returns before subList is called, and the stored selection list is left as
        // it was.
        if (size == 0) {
            return new ArrayList();
        }

        // For page 3 of 23 rows, startIndex is 20 and rest is 3, so rows 20 to 22 are taken. For
        // page 1 the range is 0 to 10. subList returns a view, so the copy keeps the stored page
        // apart from the full list.
        int startIndex = (pageNumber - 1) * ITEMS_PER_PAGE;
        int rest = size - startIndex;
        List pageList = new ArrayList(list.subList(startIndex, rest < ITEMS_PER_PAGE ? startIndex + rest : startIndex + ITEMS_PER_PAGE));

        N4MobileUtil.setLocalMapInUserSession(yardSelection ? YARD_AREA_SELECTION_LIST : REEFER_SELECTION_LIST, pageList);
        return pageList;
    }

    /**
     * The facade returns a map from yard-area name to a map of counts. A null map or key set gives
     * an empty list. Each area becomes one row whose cells follow the iteration order of
     * inQueryFields.
     */
    private List getYardSelectionList(MessageCollector inMessageCollector, Set inQueryFields, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
        List list = new ArrayList();
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        WebRequestContext context = N4Mobile.getInstance().getRequestContext();
        Map yardAreas = invBizFacade.getRefferUnitAreasNeedingAttention(context.getUserContext(), inMessageCollector, false, inTwoFieldSortQueryContext);
        if (yardAreas == null) {
            return list;
        }
        Set keys = yardAreas.keySet();
        if (keys == null) {
            return list;
        }
        for (Object key : keys) {
            List row = new ArrayList();
            String yardArea = (String) key;
            Map area = (Map) yardAreas.get(yardArea);
            int i = 0;
            for (Object inQueryField : inQueryFields) {
                // A null count map skips every cell, so that area's row is added empty.
                if (area == null) {
                    continue;
                }
                // Records which column holds the area name, so a chosen row can be resolved in
                // selectedEntry.
                if (inQueryField.equals(InventoryMobileGuiMetafield.RM_YARD_AREA_LABEL.getFieldId())) {
                    _lastYardAreaColumnIndex = i;
                    row.add(yardArea);
                } else if (inQueryField.equals(InventoryMobileGuiMetafield.RM_YARD_AREA_NUMBER_OF_JOBS_LABEL.getFieldId())) {
                    // The count values are shown as text through toString.
                    row.add(area.get(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY).toString());
                } else if (inQueryField.equals(InventoryMobileGuiMetafield.RM_YARD_AREA_CONNECTS.getFieldId())) {
                    row.add(area.get(InventoryBizMetafield.RFR_MONITORING_CONNECT_COUNT).toString());
                } else if (inQueryField.equals(InventoryMobileGuiMetafield.RM_YARD_AREA_DISCONNECTS.getFieldId())) {
                    row.add(area.get(InventoryBizMetafield.RFR_MONITORING_DISCONNECT_COUNT).toString());
                } else if (inQueryField.equals(InventoryMobileGuiMetafield.RM_YARD_AREA_MONITORED.getFieldId())) {
                    row.add(area.get(InventoryBizMetafield.RFR_MONITORING_ACTIVITY_COUNT).toString());
                } else if (inQueryField.equals(InventoryMobileGuiMetafield.RM_YARD_AREA_ALARMS.getFieldId())) {
                    row.add(area.get(InventoryBizMetafield.RFR_MONITORING_ALARM_COUNT).toString());
                } else if (inQueryField.equals(InventoryMobileGuiMetafield.RM_YARD_AREA_WORKING_LABEL.getFieldId())) {
                    // The men-working cell shows "Y" only when the flag is present and true, and
                    // "N" otherwise.
                    String menWorking = "N";
                    if (area.get(InventoryBizMetafield.RFR_MONITOR_MEN_WORKING) != null && (Boolean) area.get(InventoryBizMetafield.RFR_MONITOR_MEN_WORKING)) {
                        menWorking = "Y";
                    }
                    row.add(menWorking);
                } else {
                    // Any other field is looked up in the area map by its field id. An absent
                    // value adds "" so the later columns stay in line with their headers.
                    String value = (String) area.get(inQueryField);
                    if (value != null) {
                        row.add(value);
                    } else {
                        row.add("");
                    }
                }
                i++;
            }
            list.add(row);
        }
        return list;
    }

    /**
     * Returns true only when the facade returns a non-null, non-empty map of reefers for the area.
     * It uses the overload without a sort context.
     */
    private boolean areReefersInYardNeedingAttention(String inYard, MessageCollector inMessageCollector) {
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        WebRequestContext context = N4Mobile.getInstance().getRequestContext();
        Map reefersMap = invBizFacade.getReefersInYardAreaNeedingAttention(context.getUserContext(), inMessageCollector, inYard, false);
        return !((reefersMap == null || reefersMap.isEmpty()));
    }

    /**
     * Builds one row per reefer map, in the order of the map's values. It also rebuilds the
     * reefer-id-to-gkey map and stores it in the session, replacing the one for the previous list.
     */
    private List getReeferSelectionList(String inYard, Set inQueryFields, MessageCollector inMessageCollector, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
        List list = new ArrayList();
        if (inQueryFields == null) {
            return list;
        }
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        WebRequestContext context = N4Mobile.getInstance().getRequestContext();
        Map reefersMap = invBizFacade.getReefersInYardAreaNeedingAttention(context.getUserContext(), inMessageCollector, inYard, false, inTwoFieldSortQueryContext);
        if (reefersMap == null) {
            return list;
        }
        Collection keys = reefersMap.values();
        if (keys == null) {
            return list;
        }
        Iterator iter = keys.iterator();
        Map gKeys = new HashMap();
        while (iter.hasNext()) {
            List row = new ArrayList();
            Map reeferMap = (Map) iter.next();
            int i = 0;
            for (Object queryField : inQueryFields) {
                if (reeferMap == null) {
                    continue;
                }
                if (queryField.equals(InventoryMobileGuiMetafield.RM_ACTION_REEFER_LABEL.getFieldId())) {
                    row.add((String) reeferMap.get(InventoryBizMetafield.RFR_MONITOR_ACTION_CODE.getFieldId()));
                } else if (queryField.equals(InventoryMobileGuiMetafield.RM_REEFER_LABEL.getFieldId())) {
                    row.add((String) reeferMap.get(UnitField.UFV_PRIMARY_EQ_ID_FULL.getFieldId()));
                    _lastContainerIdColumnIndex = i;
                } else if (queryField.equals(InventoryMobileGuiMetafield.RM_POSITION_REEFER_LABEL.getFieldId())) {
                    // A non-empty custom yard position replaces the slot position in this cell.
                    String position = (String) reeferMap.get(UnitField.UFV_POS_SLOT.getFieldId());
                    String customPosition = (String) reeferMap.get(InventoryBizMetafield.RFR_MONITOR_CUSTOM_YARD_POS.getFieldId());
                    if (customPosition != null && !customPosition.isEmpty()) {
                        position = customPosition;
                    }
                    row.add(position);
                } else if (queryField.equals(InventoryMobileGuiMetafield.RM_UNIT_LAST_R_R_FAULT_CODE_LABEL.getFieldId())) {
                    String faultCode = (String) reeferMap.get(UnitField.UFV_UNIT_LAST_REEFER_RECORD_FAULT_CODE.getFieldId());
                    row.add(faultCode);
                } else if (queryField.equals(InventoryMobileGuiMetafield.RM_PLANNED_POSITION.getFieldId())) {
                    // The planned position comes from a separate facade call for each row, made
                    // only when this column is requested.
                    String plannedPosition = invBizFacade.getPlannedPositionOfUfv(context.getUserContext(), (Serializable) reeferMap.get(UnitField.UFV_GKEY.getFieldId()));
                    row.add(plannedPosition);
                } else {
                    // If a field has no direct value and the sort context is a
                    // MobileTwoFieldSortDomainQueryContext, the query field is mapped to an entity
                    // metafield and looked up by that field id. A missing mapping or value adds
                    // "".
                    String value = (String) reeferMap.get(queryField);
                    if (value != null) {
                        row.add(value);
                    } else if (inTwoFieldSortQueryContext instanceof MobileTwoFieldSortDomainQueryContext) {
                        Map<MetafieldId, MetafieldId> additionalFields = ((MobileTwoFieldSortDomainQueryContext) inTwoFieldSortQueryContext).getAdditionalFieldsToRetrieveMap();
                        MetafieldId entityMetafield = additionalFields.get(queryField);
                        if(entityMetafield != null) {
                            Object entityValue = reeferMap.get(entityMetafield.getFieldId());
                            if (entityValue != null) {
                                row.add(entityValue.toString());
                            } else {
                                row.add("");
                            }
                        } else {
                            row.add("");
                        }
                    }
                }
                // Records this reefer's id and gkey. If two rows share a reefer id, the gkey of
                // the later row wins.
                String reeferId = (String) reeferMap.get(UnitField.UFV_PRIMARY_EQ_ID_FULL.getFieldId());
                Serializable key = (Serializable) reeferMap.get(UnitField.UFV_GKEY.getFieldId());
                gKeys.put(reeferId, key);
                i++;
            }
            list.add(row);
        }
        N4MobileUtil.setLocalMapInUserSession(REEFER_SELECTION_GKEY_MAP, gKeys);
        return list;
    }

    /**
     * Fills the detail variforms for one reefer. It reads the unit facility visit fields first,
     * then the unit fields through the unit gkey found there, then the latest reefer record of
     * that unit, and derives the action code from the power and alarm flags.
     */
    private void populateMainPage(Map<String, FieldChanges> inProgramData, Serializable inUfvGkey) {
        IMobileValueConvertor mobileValueConvertor = new DefaultMobileValueConvertor();
        final MetafieldIdList unitFields = new MetafieldIdList();
        unitFields.add(UnitField.UNIT_TEMP_REQUIRED_C);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
        unitFields.add(UnitField.UNIT_POWER_RQST_TIME);

        unitFields.add(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_CO2_PCT);
        unitFields.add(UnitField.UNIT_GDS_RFREQ_O2_PCT);

        unitFields.add(UnitField.UNIT_CMDY_ID);

        final MetafieldIdList ufvFields = new MetafieldIdList();
        ufvFields.add(UnitField.UFV_UNIT);
        ufvFields.add(UnitField.UFV_PRIMARY_EQ_ID_FULL);
        ufvFields.add(UnitField.UFV_IS_POWERED);
        ufvFields.add(UnitField.UFV_WANT_POWERED);
        ufvFields.add(UnitField.UFV_IS_ALARM_ON);

        ufvFields.add(InventoryBizMetafield.UNIT_ACRY_ID);
        ufvFields.add(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID);
        ufvFields.add(InventoryBizMetafield.UFV_COMPLEX_POSITION);
        ufvFields.add(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);

        ufvFields.add(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL);
        ufvFields.add(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL);

        WebRequestContext context = N4Mobile.getInstance().getRequestContext();
        ValueObject ufvValues = InventoryMobileUtil.getUfvVao(context, inUfvGkey, ufvFields);

        String reeferId = (String) ufvValues.getFieldValue(UnitField.UFV_PRIMARY_EQ_ID_FULL);
        Boolean isPowered;
        // Missing flags default to false, so the form and the action code always get a definite
        // value.
        if ((isPowered = (Boolean) ufvValues.getFieldValue(UnitField.UFV_IS_POWERED)) == null) {
            isPowered = false;
        }
        Boolean wantPowered;
        if ((wantPowered = (Boolean) ufvValues.getFieldValue(UnitField.UFV_WANT_POWERED)) == null) {
            wantPowered = false;
        }
        Boolean isAlarmOn;
        if ((isAlarmOn = (Boolean) ufvValues.getFieldValue(UnitField.UFV_IS_ALARM_ON)) == null) {
            isAlarmOn = false;
        }

        Serializable unitGkey = (Serializable) ufvValues.getFieldValue(UnitField.UFV_UNIT);
        ValueHolder unitValues = InventoryMobileUtil.getUnitVao(context, unitGkey, unitFields);

        // Optional values are written only when present, and doubles are written as text, so -18.0
        // becomes "-18.0".
        Double tempReq;
        if ((tempReq = (Double) unitValues.getFieldValue(UnitField.UNIT_TEMP_REQUIRED_C)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_TEMP_REQ, tempReq.toString());
        }

        Double tempMin;
        if ((tempMin = (Double) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_TEMP_MIN, tempMin.toString());
        }

        Double tempMax;
        if ((tempMax = (Double) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_TEMP_MAX, tempMax.toString());
        }

        Timestamp reqOnTime;
        if ((reqOnTime = (Timestamp) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME)) != null) {
            // Timestamps are converted for the target metafield before being written, rather than
            // written raw.
            Object convertedValue = mobileValueConvertor.convertValue(context, InventoryMobileGuiMetafield.RM_MUST_BE_ON_POWER, reqOnTime);
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM06", InventoryMobileGuiMetafield.RM_MUST_BE_ON_POWER, convertedValue);
        }

        Timestamp reqOffTime;
        if ((reqOffTime = (Timestamp) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME)) != null) {
            Object convertedValue = mobileValueConvertor.convertValue(context, InventoryMobileGuiMetafield.RM_REQ_OFF_POWER, reqOffTime);
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM06", InventoryMobileGuiMetafield.RM_REQ_OFF_POWER, convertedValue);
        }

        Timestamp reqestTime;
        if ((reqestTime = (Timestamp) unitValues.getFieldValue(UnitField.UNIT_POWER_RQST_TIME)) != null) {
            Object convertedValue = mobileValueConvertor.convertValue(context, InventoryMobileGuiMetafield.RM_REQ_TIME, reqestTime);
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM06", InventoryMobileGuiMetafield.RM_REQ_TIME, convertedValue);
        }

        Double ventReq;
        // The required value is also written into the editable reading field, so the form starts
        // with the required value as the reading.
        if ((ventReq = (Double) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM07", InventoryMobileGuiMetafield.RM_VENT_REQ, ventReq.toString());
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM07", InventoryMobileGuiMetafield.RM_VENTILATION_SETTING, ventReq.toString());
        }

        VentUnitEnum ventUnit;
        if ((ventUnit = (VentUnitEnum) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_VENT_UNIT)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM07", InventoryMobileGuiMetafield.RM_VENT_UNIT, ventUnit.getName());

            // The ventilation unit field is set only when RM07 declares it, so the vent-unit name
            // is not written into a form that lacks the field.
            if(N4Mobile.getInstance().getMetafieldMap("RM07").containsKey(InventoryMobileGuiMetafield.RM_VENTILATION_UNIT)) {
                //if RM07 has a field for the ventilation unit, set it as well
                N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM07", InventoryMobileGuiMetafield.RM_VENTILATION_UNIT, ventUnit.getName());
            }
        }

        Double humidReq;
        if ((humidReq = (Double) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM08", InventoryMobileGuiMetafield.RM_HUMD_REQ, humidReq.toString());
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM08", InventoryMobileGuiMetafield.RM_HUMIDITY, humidReq.toString());
        }

        Double co2Req;
        if ((co2Req = (Double) (unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_CO2_PCT))) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM09", InventoryMobileGuiMetafield.RM_C_O2_REQ, co2Req.toString());
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM09", InventoryMobileGuiMetafield.RM_C_O2, co2Req.toString());
        }

        Double o2Req;
        if ((o2Req = (Double) unitValues.getFieldValue(UnitField.UNIT_GDS_RFREQ_O2_PCT)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM10", InventoryMobileGuiMetafield.RM_O2_REQ, o2Req.toString());
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM10", InventoryMobileGuiMetafield.RM_O2, o2Req.toString());
        }

        String pos;
        if ((pos = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_COMPLEX_POSITION)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM15", InventoryMobileGuiMetafield.RM_POSITION, pos);
        }

        String plPos;
        if ((plPos = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM15", InventoryMobileGuiMetafield.RM_PLANNED_POSITION, plPos);
        }

        String arrCarr;
        if ((arrCarr = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM15", InventoryMobileGuiMetafield.RM_ARRIVE_CARRIER, arrCarr);
        }

        String depCarr;
        if ((depCarr = (String) ufvValues.getFieldValue(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM15", InventoryMobileGuiMetafield.RM_DEPART_CARRIER, depCarr);
        }

        // These four values are written on every call, and the want-power flag is shown as "Yes"
        // or "No".
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_REEFER, reeferId);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_ON_POWER, isPowered);
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_WANT_POWER, wantPowered ? "Yes" : "No");
        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON, isAlarmOn);

        // The action code uses the flags after their defaults are applied, together with the
        // monitoring-needed value that the BizResponse returns as a Boolean.
        BizResponse bizResponse = InventoryMobileUtil.reeferNeedsMonitoringNow(inUfvGkey, context);

        String action = InventoryUtil.determineActionCodeToDisplay(isAlarmOn, isPowered, wantPowered, (Boolean)bizResponse.getReturnValue());

        N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_ACTION, action);

        // The last record is looked up by the unit gkey, not by the unit facility visit gkey
        // passed in.
        ValueObject rfRecValues = getLastReeferReadingRecord(unitGkey);

        Timestamp lastRecTime;
        if ((lastRecTime = (Timestamp) rfRecValues.getFieldValue(InventoryField.RFREC_TIME)) != null) {
            Object convertedValue = mobileValueConvertor.convertValue(context, InventoryMobileGuiMetafield.RM_LAST_RECORD_TIME, lastRecTime);
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM14", InventoryMobileGuiMetafield.RM_LAST_RECORD_TIME, convertedValue);
        }

        Double lastRecTemp;
        if ((lastRecTemp = (Double) rfRecValues.getFieldValue(InventoryField.RFREC_RETURN_TMP)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM14", InventoryMobileGuiMetafield.RM_LAST_RECORD_TEMP, lastRecTemp.toString());
        }

        String gensetId;
        if ((gensetId = (String) ufvValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_ID)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM13", InventoryMobileGuiMetafield.RM_GENSET_I_D, gensetId);
        }

        String gensetType;
        if ((gensetType = (String) ufvValues.getFieldValue(InventoryBizMetafield.UNIT_ACRY_EQTYPE_ID)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM13", InventoryMobileGuiMetafield.RM_GENSET_TYPE, gensetType);
        }

        Object cmdyId;
        if ((cmdyId = (String) unitValues.getFieldValue(UnitField.UNIT_CMDY_ID)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM04", InventoryMobileGuiMetafield.RM_COMMODITY_CODE, cmdyId);
        }


        Boolean isBulbOn;
        if ((isBulbOn = (Boolean) rfRecValues.getFieldValue(InventoryField.RFREC_IS_BULB_ON)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM16", InventoryMobileGuiMetafield.RM_BULB_ON, isBulbOn);
        }

        Boolean areDrainsOpen;
        if ((areDrainsOpen = (Boolean) rfRecValues.getFieldValue(InventoryField.RFREC_ARE_DRAINS_OPEN)) != null) {
            N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "RM16", InventoryMobileGuiMetafield.RM_DRAINS, areDrainsOpen);
        }
    }

    /**
     * Reads return temperature, time, bulb and drains flags from the unit's reefer records,
     * latest first, so the first row is the last reading.
     */
    private ValueObject getLastReeferReadingRecord(Serializable inGkey) {
        // Matches records whose RFREC_UNIT equals the given unit gkey and orders them by record
        // time, newest first.
        final DomainQuery query = QueryUtils.createDomainQuery("ReeferRecord")
                .addDqField(InventoryField.RFREC_RETURN_TMP)
                .addDqField(InventoryField.RFREC_TIME)
                .addDqField(InventoryField.RFREC_IS_BULB_ON)
                .addDqField(InventoryField.RFREC_ARE_DRAINS_OPEN)
                .addDqPredicate(PredicateFactory.eq(InventoryField.RFREC_UNIT, inGkey))
                .addDqOrdering(Ordering.desc(InventoryField.RFREC_TIME));
        return N4Mobile.getInstance().getEntityFieldValues("ReeferRecord", query);
    }

    /**
     * Looks up active yard units matching the entered reefer id. A single match opens that reefer's details
     * directly; a few matches are offered for selection; no match or too many matches report an error.
     */
    @Nullable
    private MessageCollector processGivenDigits(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        // Drops any match list left from an earlier search before a new search starts.
        N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);
        String reeferId = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D);

        MessageCollector msgCollector = new BizResponse();

        // The minimum id length comes from ArgoConfig for the user. If it is 4, entering "12"
        // reports UNIT_NUMBER_FOUND_LESS_CHAR with 4.
        int noOfDigits = (int) ArgoConfig.NUMBER_OF_DIGIT_TO_ENTER_FOR_SEARCH_UNIT.getValue(inContext.getUserContext());
        List rlist = new ArrayList();

        if (reeferId != null && !reeferId.isEmpty()) {
            if (reeferId.length() >= noOfDigits) {

                QueryResult queryResult = InventoryMobileUtil.getActiveYardUnits(reeferId, true);

                int reeferUnitIdCount;

                // The branch below uses the total result count, not the number of rows retrieved.
                reeferUnitIdCount = getResultCount(queryResult);

                if (reeferUnitIdCount == 0) {
                    msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.INV_REEFER_MONITOR_ERROR_REEFER_NOT_FOUND, null, reeferId));
                    return msgCollector;
                }

                // Exactly one match opens its detail form directly and returns null, with no pick
                // list.
                if (reeferUnitIdCount == 1) {
                    Serializable gKey = queryResult.getValueHolder(0).getEntityPrimaryKey();
                    N4MobileUtil.setLocalMapInUserSession(REEFER_SELECTED_GKEY, gKey);

                    populateMainPage(inProgramData, gKey);

                    return null;
                }

                int inspectorAssign = 6;
                // More than six matches, say 9, reports UNIT_INSPECTOR_FOUND_MANY with 9 and
                // stores no match list.
                if (reeferUnitIdCount > inspectorAssign) {
                    N4MobileUtil.removeLocalMapInUserSession(MULTIPLE_KEYS);
                    msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_MANY, null, reeferUnitIdCount));
                    return msgCollector;
                }

                // Between two and six matches are copied into a new list and stored under
                // MULTIPLE_KEYS. RM17 is then shown alone, so getQueryResultSorted and
                // selectedEntry both work from this list.
                final List<ValueObject> multipleKeys = (List<ValueObject>) queryResult.getRetrievedResults();
                for (ValueObject vo : multipleKeys) {
                    rlist.add(vo);
                }
                N4MobileUtil.setLocalMapInUserSession(MULTIPLE_KEYS, rlist);

                msgCollector.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.VALIDATION__DUPLICATE, null, null);
                inProgramData.put("RM17", null);


                setVariformsOnPage("duplicates", "RM17");

                return msgCollector;
            } else {
                msgCollector = new BizResponse();
                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.UNIT_NUMBER_FOUND_LESS_CHAR, null, noOfDigits));
                return msgCollector;
            }
        } else {
            // A null or empty id reports NO_CTR_NBR_PROVIDED without running a query.
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.NO_CTR_NBR_PROVIDED, null, null));
            return msgCollector;
        }
    }

    /**
     * Returns the total result count that the query result reports, and processGivenDigits
     * branches on it.
     */
    public int getResultCount(QueryResult inResult) {
        return inResult.getTotalResultCount();
    }
}

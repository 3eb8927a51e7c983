package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.InventoryCargoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The mobile yard inspection: its grouped screen fields, and the commit of what the inspector entered.
 */
public class InventoryMobileYardInspection {

    /** The observed placard fields, filled one per placard. */
    public static final MetafieldId[] PLACARD_FIELDS = {
            InventoryMobileGuiMetafield.MY_HZ_PLACARD1, InventoryMobileGuiMetafield.MY_HZ_PLACARD2,
            InventoryMobileGuiMetafield.MY_HZ_PLACARD3, InventoryMobileGuiMetafield.MY_HZ_PLACARD4,
            InventoryMobileGuiMetafield.MY_HZ_PLACARD5, InventoryMobileGuiMetafield.MY_HZ_PLACARD6};

    /**
     * One row per container damage, as the yard and rail inspection helper reads a damage: severity, type, component,
     * quantity, length, width, depth, location and damage item gkey.
     */
    public static final MetafieldId[][] DAMAGE_FIELDS = {
            damageRow(InventoryMobileGuiMetafield.MY_DAMAGE_T1, InventoryMobileGuiMetafield.MY_DAMAGE_L1, 1),
            damageRow(InventoryMobileGuiMetafield.MY_DAMAGE_T2, InventoryMobileGuiMetafield.MY_DAMAGE_L2, 2),
            damageRow(InventoryMobileGuiMetafield.MY_DAMAGE_T3, InventoryMobileGuiMetafield.MY_DAMAGE_L3, 3),
            damageRow(InventoryMobileGuiMetafield.MY_DAMAGE_T4, InventoryMobileGuiMetafield.MY_DAMAGE_L4, 4),
            damageRow(InventoryMobileGuiMetafield.MY_DAMAGE_T5, InventoryMobileGuiMetafield.MY_DAMAGE_L5, 5)};

    /** One row per genset damage, in the same order as the container damages, with the genset type and component. */
    public static final MetafieldId[][] GENSET_DAMAGE_FIELDS = {
            damageRow(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, 1),
            damageRow(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, 2),
            damageRow(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, 3),
            damageRow(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, 4),
            damageRow(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, 5)};

    /** The damage types of the damage code form. */
    public static final MetafieldId[] NEW_DAMAGE_FIELDS = {InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1, InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2,
            InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T3, InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T4, InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T5};

    /** The session key prefix of the codes a damage code page was filled with. */
    private static final String FILLED_DAMAGE_CODES = "filledDamageCodes";

    private static MetafieldId[] damageRow(MetafieldId inType, MetafieldId inComponent, int inRow) {
        return new MetafieldId[]{MetafieldIdFactory.valueOf("myDamageS" + inRow), inType, inComponent, MetafieldIdFactory.valueOf("myDamageQ" + inRow),
                MetafieldIdFactory.valueOf("myDamageLN" + inRow), MetafieldIdFactory.valueOf("myDamageW" + inRow),
                MetafieldIdFactory.valueOf("myDamageD" + inRow), MetafieldIdFactory.valueOf("myDamageLocation" + inRow),
                MetafieldIdFactory.valueOf("myDamageItemGkey" + inRow)};
    }

    /**
     * Keeps in the session, under the id the page is posted by, the codes that a damage code page (with its more-damages page)
     * was filled with from the unit's damages.
     */
    public static void keepFilledDamageCodes(Map<String, FieldChanges> inProgramData, String inVariform, String inPostedVariform) {
        N4MobileUtil.setLocalMapInUserSession(FILLED_DAMAGE_CODES + inPostedVariform, damageCodesOf(inProgramData, inVariform));
    }

    /** The codes of the damage code page and its more-damages page, sorted, so that a page swapped with its more-damages page holds the same. */
    private static List<String> damageCodesOf(Map<String, FieldChanges> inProgramData, String inVariform) {
        List<String> codes = new ArrayList<String>();
        for (String variform : new String[]{inVariform, InventoryMobileUtil.getMoreDamagesVariformId(inVariform)}) {
            for (MetafieldId field : NEW_DAMAGE_FIELDS) {
                String code = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, variform, field);
                if (code != null && code.length() > 0) {
                    codes.add(code);
                }
            }
        }
        Collections.sort(codes);
        return codes;
    }

    /** True unless the damage code page holds the codes it was filled with, which would make the unit's damages again under new keys. */
    private static boolean damageCodesChanged(Map<String, FieldChanges> inProgramData, String inVariform) {
        return !damageCodesOf(inProgramData, inVariform).equals(N4MobileUtil.getLocalMapInUserSession(FILLED_DAMAGE_CODES + inVariform));
    }

    /**
     * Commits the inspection entered on the yard inspection variforms (keyed by variform id). The entered values
     * of all variforms are gathered into one value object under the unit's field ids (the form's own ids where the
     * form populator maps none), slave ids keeping their whole change (after a Clear of the bundle page, from the ids it kept), with the damages of the damage form
     * (the damage code form where damage codes are configured, when its codes are not those it was filled with) when it holds any field, the genset's of its damage form
     * when that holds any and each bundle's under its slave id's slot (its page shown in this inspection, a code page
     * only when its codes are not those it was filled with), and posted by the yard and rail inspection helper for the "Yard" application.
     */
    public MessageCollector commitContainerInformation(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
        ValueObject vao = new ValueObject("Unit");
        // after a Clear of the bundle page, the ids it kept in the session are the bundle ids' prior values, as on the yard inventory's bundle page
        FieldChanges oldBundle = (FieldChanges) N4MobileUtil.getLocalMapInUserSession(InventoryMobileUtil.OLD_BUNDLE);
        if (oldBundle != null) {
            for (Iterator<FieldChange> it = oldBundle.getIterator(); it.hasNext();) {
                FieldChange old = it.next();
                if (InventoryCargoUtils.SLAVE_IDS.contains(InventoryMobileFormPopulator.MOBILE_FIELDS_MAP.get(old.getMetafieldId()))) {
                    N4MobileUtil.getFieldChangesFromVarifom(inProgramData, "MYI009", true).setFieldChange(old.getMetafieldId(), old.getNewValue(),
                            N4MobileUtil.getNewValueFromVarifom(inProgramData, "MYI009", old.getMetafieldId()));
                }
            }
        }
        for (FieldChanges changes : inProgramData.values()) {
            if (changes == null) {
                continue; // a variform that the unit finder cleared
            }
            for (Iterator<FieldChange> it = changes.getIterator(); it.hasNext();) {
                FieldChange change = it.next();
                MetafieldId unitField = InventoryMobileFormPopulator.MOBILE_FIELDS_MAP.get(change.getMetafieldId());
                MetafieldId field = unitField == null ? change.getMetafieldId() : unitField;
                vao.setFieldValue(field, InventoryCargoUtils.SLAVE_IDS.contains(field) ? change : change.getNewValue());
            }
        }
        vao.setFieldValue(InventoryBizMetafield.MOBILE_FORM_DATA, inProgramData);
        MobileYardAndRailInspectionHelper helper =
                (MobileYardAndRailInspectionHelper) inContext.getBean(MobileYardAndRailInspectionHelper.BEAN_ID);
        boolean damageCodes = InventoryMobileUtil.damageCodesConfigured(inContext);
        FieldChanges damages = inProgramData.get(damageCodes ? "MYI016" : "MYI003");
        if (damages != null && damages.getFieldChangeCount() > 0 && (!damageCodes || damageCodesChanged(inProgramData, "MYI016"))) {
            vao.setFieldValue(InventoryBizMetafield.MOBILE_DAMAGES_VAO, damageCodes
                    ? helper.getNewContainerDamages(inContext, inProgramData, NEW_DAMAGE_FIELDS, "MYI016")
                    : helper.getAllContainerDamages(inContext, inProgramData, DAMAGE_FIELDS, "MYI003"));
        }
        FieldChanges gensetDamages = inProgramData.get("MYI019");
        if (gensetDamages != null && gensetDamages.getFieldChangeCount() > 0) {
            vao.setFieldValue(InventoryBizMetafield.ACCESSORY_DAMAGES_VAO,
                    helper.getAllContainerDamages(inContext, inProgramData, GENSET_DAMAGE_FIELDS, "MYI019"));
        }
        // each bundle's damages, kept by the bundle damage page under the variform of the bundle id, go with the slot of its slave id
        // when that page was shown in this inspection (the map may name a page of an earlier one)
        Map<String, String> bundleDamages = (Map<String, String>) N4MobileUtil.getLocalMapInUserSession("BUNDLE_DAMAGE_MAP");
        for (int i = 0; bundleDamages != null && i < InventoryCargoUtils.SLAVE_DAMAGES.size(); i++) {
            FieldChange slave = (FieldChange) vao.getFieldValue(InventoryCargoUtils.SLAVE_IDS.get(i));
            String variform = slave == null ? null : bundleDamages.get(slave.getNewValue());
            if (variform != null && inProgramData.get(variform) != null && (!damageCodes || damageCodesChanged(inProgramData, variform))) {
                vao.setFieldValue(InventoryCargoUtils.SLAVE_DAMAGES.get(i), damageCodes
                        ? helper.getNewContainerDamages(inContext, inProgramData, NEW_DAMAGE_FIELDS, variform)
                        : helper.getAllContainerDamages(inContext, inProgramData, DAMAGE_FIELDS, variform));
            }
        }
        return helper.commitContainerInformation(inContext, vao, "Yard");
    }
}

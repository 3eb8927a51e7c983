/*
 * Builds the mobile form layout for yard inspection screens, choosing it by the variform id of the
 * field grid being rendered. For most known ids, getFormLayoutStrategy creates a fresh
 * multi-column strategy. It registers groups of metafield ids on that strategy with an integer
 * argument, then returns the panel that layout builds from the supplied metafield map and grid.
 * The two damage screens and the genset damage screen share addDamageScreen, which expands each
 * row of the DAMAGE_FIELDS or GENSET_DAMAGE_FIELDS table into three groups. The buttons screen
 * reads the current user's privileges from the mobile request context to decide whether the damage
 * button is included. Ids with no branch of their own fall back to a generic or a two-column
 * strategy.
 */
package com.talbero.inventory.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.MobilePanel;
import com.talbero.framework.mobile.layout.generic.MobileGenericLayoutStrategy;
import com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy;
import com.talbero.framework.mobile.layout.twocolumns.MobileTwoColumnLayoutStrategy;
import com.talbero.framework.web.IMobileLayoutBean;
import com.talbero.framework.web.MobileFieldValueObject;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.security.InventoryMobilePrivs;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance fields, so one instance can serve any number of calls; the only shared data
 * are the two static damage tables at the end of the class.
 */
public class InventoryMobileYardInspectionLayoutBean implements IMobileLayoutBean {

    /**
     * Compares the grid's variform id against each known id in turn. The first match builds its
     * strategy, lays it out and returns at once; only an id matching none of the branches reaches
     * the fallback at the end. getVariformId is dereferenced with equals, so the grid must carry a
     * non-null id.
     */
    @Override
    @Nullable
    public MobilePanel getFormLayoutStrategy(final Map<MetafieldId, MobileFieldValueObject> inMetafieldMap, final UIFieldGrid inUIFieldGrid) {
        // These empty arrays are only defaults. Each branch that uses one of them assigns a new
        // array before passing it on, so the branches below never register an empty group.
        MetafieldId[] sealFields = {};
        MetafieldId[] isoFields = {};
        MetafieldId[] tankFields = {};
        MetafieldId[] damageMoreFields = {};
        MetafieldId[] doorFields = {};
        MetafieldId[] notesFields = {};
        MetafieldId[] poweredByFields = {};
        MetafieldId[] tmpFields = {};
        MetafieldId[] gensetIdFields = {};
        MetafieldId[] gensetFields = {};
        MetafieldId[] gensetDamageMoreFields = {};
        MetafieldId[] bundleMasterFields = {};
        MetafieldId[] bundleFields = {};
        MetafieldId[] cscDateFields = {};
        MetafieldId[] mrStatusFields = {};
        MetafieldId[] grFields = {};
        MetafieldId[] ndtFields = {};


        // Six groups are registered for this id, in this order: container number, seal label with
        // the first seal, ISO code with its text and line operator, tank rails, door direction,
        // and notes with service event.
        if (inUIFieldGrid.getVariformId().equals("MYI002")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();
            MetafieldId[] fields = {InventoryMobileGuiMetafield.MY_CONTAINER_NUMBER};
            layoutStrategy.addLayoutStrategy(1, fields);

            sealFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_SEAL_LABEL, InventoryMobileGuiMetafield.MY_SEAL1};
            layoutStrategy.addLayoutStrategy(2, sealFields);

            isoFields = new MetafieldId[]{
                    InventoryMobileGuiMetafield.MY_I_S_O_CODE,
                    InventoryMobileGuiMetafield.MY_I_S_O_CODE_TEXT,
                    InventoryMobileGuiMetafield.MY_LINE_OPERATOR};
            layoutStrategy.addLayoutStrategy(2, isoFields);

            tankFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_TANK_RAILS};
            layoutStrategy.addLayoutStrategy(1, tankFields);

            doorFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_DOOR_DIRECTION};
            layoutStrategy.addLayoutStrategy(1, doorFields);

            notesFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_NOTES, InventoryMobileGuiMetafield.MY_SERVICE_EVENT};
            layoutStrategy.addLayoutStrategy(1, notesFields);

            // layout is called only after every group has been added, building the panel from the
            // caller's metafield map.
            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MYI003") ||
                inUIFieldGrid.getVariformId().equals("MYI020")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            // MYI003 and MYI020 both start with the five damage rows from DAMAGE_FIELDS, which
            // addDamageScreen expands into fifteen groups; see that method for how row indices map
            // to groups.
            addDamageScreen(layoutStrategy, DAMAGE_FIELDS);

            // The outer condition admits only MYI003 or MYI020, so exactly one of these two
            // assignments runs. The group added after them therefore always holds one field: the
            // container damage-more field for MYI003, or the bundle damage-more field for MYI020.
            if (inUIFieldGrid.getVariformId().equals("MYI003")) {
                damageMoreFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_CONTAINER_DAMAGE_MORE};
            }
            else if (inUIFieldGrid.getVariformId().equals("MYI020")) {
                damageMoreFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_BUNDLE_DAMAGE_MORE};
            }
            layoutStrategy.addLayoutStrategy(1, damageMoreFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        } else if (inUIFieldGrid.getVariformId().equals("MYI004")){
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();
            // The powered flag and its label form one group. Reefer temperature, unit and unit
            // label then follow as a second group registered with the integer 3.
            poweredByFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED_LABEL};
            layoutStrategy.addLayoutStrategy(2, poweredByFields);

            tmpFields = new MetafieldId[]{
                    InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE,
                    InventoryMobileGuiMetafield.MY_TEMPERATURE_UNIT,
                    InventoryMobileGuiMetafield.MY_TEMPERATURE_UNIT_LABEL};
            layoutStrategy.addLayoutStrategy(3, tmpFields);
            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI005")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            // Genset id stands alone in the first group; genset type and the genset damages button
            // follow as a two-field group.
            gensetIdFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_GENSET_ID};
            layoutStrategy.addLayoutStrategy(1, gensetIdFields);

            gensetFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_GENSET_TYPE, InventoryMobileGuiMetafield.MY_GENSET_DAMAGES_BUTTON};
            layoutStrategy.addLayoutStrategy(2, gensetFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI007")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();
            // All six hazard placard fields go into a single group registered with 3.
            MetafieldId[] fields = {
                    InventoryMobileGuiMetafield.MY_HZ_PLACARD1,
                    InventoryMobileGuiMetafield.MY_HZ_PLACARD2,
                    InventoryMobileGuiMetafield.MY_HZ_PLACARD3,
                    InventoryMobileGuiMetafield.MY_HZ_PLACARD4,
                    InventoryMobileGuiMetafield.MY_HZ_PLACARD5,
                    InventoryMobileGuiMetafield.MY_HZ_PLACARD6};
            layoutStrategy.addLayoutStrategy(3, fields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI008")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();
            // MYI002 shows only the first seal next to its label, whereas this screen lists all
            // four seal fields in one group registered with 1.
            MetafieldId[] fields = {
                    InventoryMobileGuiMetafield.MY_SEAL1,
                    InventoryMobileGuiMetafield.MY_SEAL2,
                    InventoryMobileGuiMetafield.MY_SEAL3,
                    InventoryMobileGuiMetafield.MY_SEAL4};
            layoutStrategy.addLayoutStrategy(1, fields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI009")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            bundleMasterFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_BUNDLE_MASTER};
            layoutStrategy.addLayoutStrategy(1, bundleMasterFields);

            // The array alternates bundle id n and damage button n, for n from 1 to 7. A new
            // bundle slot needs both entries added together to keep that alternation.
            bundleFields = new MetafieldId[]{
                    InventoryMobileGuiMetafield.MY_BUNDLE_I_D1,
                    InventoryMobileGuiMetafield.MY_D_M_G_BUTTON1,
                    InventoryMobileGuiMetafield.MY_BUNDLE_I_D2,
                    InventoryMobileGuiMetafield.MY_D_M_G_BUTTON2,
                    InventoryMobileGuiMetafield.MY_BUNDLE_I_D3,
                    InventoryMobileGuiMetafield.MY_D_M_G_BUTTON3,
                    InventoryMobileGuiMetafield.MY_BUNDLE_I_D4,
                    InventoryMobileGuiMetafield.MY_D_M_G_BUTTON4,
                    InventoryMobileGuiMetafield.MY_BUNDLE_I_D5,
                    InventoryMobileGuiMetafield.MY_D_M_G_BUTTON5,
                    InventoryMobileGuiMetafield.MY_BUNDLE_I_D6,
                    InventoryMobileGuiMetafield.MY_D_M_G_BUTTON6,
                    InventoryMobileGuiMetafield.MY_BUNDLE_I_D7,
                    InventoryMobileGuiMetafield.MY_D_M_G_BUTTON7};
            layoutStrategy.addLayoutStrategy(2, bundleFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI011")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            // cscDateFields is reused here. MY_CSC_DATE and MY_CSC_MNF_DATE are registered as two
            // separate one-field groups rather than as one two-field group.
            cscDateFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_CSC_DATE};
            layoutStrategy.addLayoutStrategy(1, cscDateFields);

            cscDateFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_CSC_MNF_DATE};
            layoutStrategy.addLayoutStrategy(1, cscDateFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI014")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            mrStatusFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_M_R_STATUS};
            layoutStrategy.addLayoutStrategy(1, mrStatusFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI012")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            // Grade and material share one group registered with 1.
            grFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, InventoryMobileGuiMetafield.MY_CONTAINER_MATERIAL_MADE_FROM};
            layoutStrategy.addLayoutStrategy(1, grFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI016")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            // MYI016 and MYI021 register the same new-damage type and five type fields; only the
            // last entry differs. It is MY_NEW_CONTAINER_DAMAGE_MORE here and
            // MY_BNDL_DMG_CODE_MORE in MYI021.
            ndtFields = new MetafieldId[]{
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_TYPE,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T3,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T4,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T5,
                    InventoryMobileGuiMetafield.MY_NEW_CONTAINER_DAMAGE_MORE};
            layoutStrategy.addLayoutStrategy(1, ndtFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI019")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();
            // GENSET_DAMAGE_FIELDS rows have eight entries rather than nine. The fourth field of
            // each first group is therefore the item gkey rather than a damage location. The
            // genset damage-more field then closes the screen as its own group.
            addDamageScreen(layoutStrategy, GENSET_DAMAGE_FIELDS);
            gensetDamageMoreFields = new MetafieldId[]{InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE};
            layoutStrategy.addLayoutStrategy(1, gensetDamageMoreFields);
            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYI021")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            ndtFields = new MetafieldId[]{
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_TYPE,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T1,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T2,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T3,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T4,
                    InventoryMobileGuiMetafield.MY_NEW_DAMAGE_T5,
                    InventoryMobileGuiMetafield.MY_BNDL_DMG_CODE_MORE};
            layoutStrategy.addLayoutStrategy(1, ndtFields);

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        else if (inUIFieldGrid.getVariformId().equals("MYInspButtons")) {
            MobileMutiColumnLayoutStrategy layoutStrategy = new MobileMutiColumnLayoutStrategy();

            // The user context comes from the request context held by the N4Mobile singleton. This
            // branch relies on getInstance and getRequestContext returning a context for the
            // request being served.
            WebRequestContext webRequestContext = N4Mobile.getInstance().getRequestContext();

            // Users who hold the container damage privilege get nine buttons, with the damage
            // button first. Everyone else gets the same eight buttons in the same order without
            // it. Both lists use the integer 5, so a button added to one list normally needs
            // adding to the other as well.
            if (InventoryMobilePrivs.MOBILE_YARD_INSPECTION_CTRDAMAGE.isAllowed(webRequestContext.getUserContext())) {
                MetafieldId[] fields = {
                InventoryMobileGuiMetafield.MY_D_M_G_BUTTON,
                InventoryMobileGuiMetafield.MY_T_M_P_BUTTON,
                InventoryMobileGuiMetafield.MY_O_O_G_BUTTON,
                InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON,
                InventoryMobileGuiMetafield.MY_S_E_L_BUTTON,
                InventoryMobileGuiMetafield.MY_B_D_L_BUTTON,
                InventoryMobileGuiMetafield.MY_W_T_BUTTON,
                InventoryMobileGuiMetafield.MY_A_D_D_BUTTON,
                InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON};
                layoutStrategy.addLayoutStrategy(5, fields);
            }
            else {
                MetafieldId[] fields = {
                InventoryMobileGuiMetafield.MY_T_M_P_BUTTON,
                InventoryMobileGuiMetafield.MY_O_O_G_BUTTON,
                InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON,
                InventoryMobileGuiMetafield.MY_S_E_L_BUTTON,
                InventoryMobileGuiMetafield.MY_B_D_L_BUTTON,
                InventoryMobileGuiMetafield.MY_W_T_BUTTON,
                InventoryMobileGuiMetafield.MY_A_D_D_BUTTON,
                InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON};
                layoutStrategy.addLayoutStrategy(5, fields);
            }

            return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
        }
        // Only ids not handled above reach here. The declared type is
        // MobileNullSafeLayoutStrategy, so either strategy chosen below can be assigned to it and
        // laid out through the same call.
        MobileNullSafeLayoutStrategy layoutStrategy;

        // MYI006, MYI017, MYI018 and MYIFlexfields get the generic strategy. Every other id gets
        // the two-column strategy, including one this bean does not know. This test runs after the
        // multi-column chain, so an id added to both places would always take its multi-column
        // branch.
        if (inUIFieldGrid.getVariformId().equals("MYI006") ||
                inUIFieldGrid.getVariformId().equals("MYI017") ||
                inUIFieldGrid.getVariformId().equals("MYI018") ||
                inUIFieldGrid.getVariformId().equals("MYIFlexfields")) {
            layoutStrategy = new MobileGenericLayoutStrategy();
        } else {
            layoutStrategy = new MobileTwoColumnLayoutStrategy();
        }
        return layoutStrategy.layout(inMetafieldMap, inUIFieldGrid);
    }

    /**
     * Always returns null, whatever page id and variform names are passed, so this bean shapes
     * only individual forms, through getFormLayoutStrategy.
     */
    @Nullable
    public List getPageLayoutStrategy(final String inPageId, final List inVariformNames) {

        return null;
    }

    /**
     * Adds three groups for each row of inMetafieldIds, in row order. Only indices 0 to 7 are
     * read, so each row needs at least eight entries or an ArrayIndexOutOfBoundsException is
     * thrown. A ninth entry is never laid out; for DAMAGE_FIELDS that leaves out
     * MY_DAMAGE_ITEM_GKEYn.
     */
    private void addDamageScreen(MobileMutiColumnLayoutStrategy inMultiColumn, MetafieldId[][] inMetafieldIds) {
        MetafieldId[] damageFields;
        for (MetafieldId[] inMetafieldId : inMetafieldIds) {
            // The first group is registered with 1 and holds indices 0, 1, 2 and 7. For
            // DAMAGE_FIELDS row 0 that is L1, T1, S1 and LOCATION1. For GENSET_DAMAGE_FIELDS row 0
            // it is GENSET_DAMAGE_L1, GENSET_DAMAGE_T1, DAMAGE_S1 and DAMAGE_ITEM_GKEY1.
            damageFields = new MetafieldId[]{inMetafieldId[0], inMetafieldId[1], inMetafieldId[2], inMetafieldId[7]};
            inMultiColumn.addLayoutStrategy(1, damageFields);

            // The second group is registered with 2 and holds indices 3 and 5, which for row 0 of
            // either table are Q1 and W1.
            damageFields = new MetafieldId[]{inMetafieldId[3], inMetafieldId[5]};
            inMultiColumn.addLayoutStrategy(2, damageFields);

            // The third group holds indices 4 and 6, which are L_N1 and D1 for row 0. The five
            // rows of either table therefore give fifteen groups per call.
            damageFields = new MetafieldId[]{inMetafieldId[4], inMetafieldId[6]};
            inMultiColumn.addLayoutStrategy(2, damageFields);
        }
    }

    /**
     * Five rows of nine ids, one row per numbered damage entry from 1 to 5. addDamageScreen reads
     * these ids by their position within a row, so reordering entries means updating the indices
     * there too.
     */
    public static final MetafieldId[][] DAMAGE_FIELDS = {
            {InventoryMobileGuiMetafield.MY_DAMAGE_L1, InventoryMobileGuiMetafield.MY_DAMAGE_T1, InventoryMobileGuiMetafield.MY_DAMAGE_S1
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q1, InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, InventoryMobileGuiMetafield.MY_DAMAGE_W1
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D1, InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION1, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY1},
            {InventoryMobileGuiMetafield.MY_DAMAGE_L2, InventoryMobileGuiMetafield.MY_DAMAGE_T2, InventoryMobileGuiMetafield.MY_DAMAGE_S2
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q2, InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, InventoryMobileGuiMetafield.MY_DAMAGE_W2
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D2, InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION2, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY2},
            {InventoryMobileGuiMetafield.MY_DAMAGE_L3, InventoryMobileGuiMetafield.MY_DAMAGE_T3, InventoryMobileGuiMetafield.MY_DAMAGE_S3
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q3, InventoryMobileGuiMetafield.MY_DAMAGE_L_N3, InventoryMobileGuiMetafield.MY_DAMAGE_W3
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D3, InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION3, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY3},
            {InventoryMobileGuiMetafield.MY_DAMAGE_L4, InventoryMobileGuiMetafield.MY_DAMAGE_T4, InventoryMobileGuiMetafield.MY_DAMAGE_S4
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q4, InventoryMobileGuiMetafield.MY_DAMAGE_L_N4, InventoryMobileGuiMetafield.MY_DAMAGE_W4
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D4, InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION4, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY4},
            {InventoryMobileGuiMetafield.MY_DAMAGE_L5, InventoryMobileGuiMetafield.MY_DAMAGE_T5, InventoryMobileGuiMetafield.MY_DAMAGE_S5
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q5, InventoryMobileGuiMetafield.MY_DAMAGE_L_N5, InventoryMobileGuiMetafield.MY_DAMAGE_W5
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D5, InventoryMobileGuiMetafield.MY_DAMAGE_LOCATION5, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY5},

    };

    /**
     * Follows the same row order as DAMAGE_FIELDS, but with eight ids per row and no location
     * entry. Only the first two ids are genset-specific; the rest are the numbered S, Q, L_N, W, D
     * and item gkey ids also used in DAMAGE_FIELDS, so the MYI019 screen and the two DAMAGE_FIELDS
     * screens lay out those shared fields.
     */
    public static final MetafieldId[][] GENSET_DAMAGE_FIELDS = {
            {InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, InventoryMobileGuiMetafield.MY_DAMAGE_S1
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q1, InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, InventoryMobileGuiMetafield.MY_DAMAGE_W1
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D1, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY1},
            {InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, InventoryMobileGuiMetafield.MY_DAMAGE_S2
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q2, InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, InventoryMobileGuiMetafield.MY_DAMAGE_W2
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D2, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY2},
            {InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3, InventoryMobileGuiMetafield.MY_DAMAGE_S3
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q3, InventoryMobileGuiMetafield.MY_DAMAGE_L_N3, InventoryMobileGuiMetafield.MY_DAMAGE_W3
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D3, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY3},
            {InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, InventoryMobileGuiMetafield.MY_DAMAGE_S4
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q4, InventoryMobileGuiMetafield.MY_DAMAGE_L_N4, InventoryMobileGuiMetafield.MY_DAMAGE_W4
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D4, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY4},
            {InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, InventoryMobileGuiMetafield.MY_DAMAGE_S5
                    , InventoryMobileGuiMetafield.MY_DAMAGE_Q5, InventoryMobileGuiMetafield.MY_DAMAGE_L_N5, InventoryMobileGuiMetafield.MY_DAMAGE_W5
                    , InventoryMobileGuiMetafield.MY_DAMAGE_D5, InventoryMobileGuiMetafield.MY_DAMAGE_ITEM_GKEY5},
    };

}

/*
 * Manages the list of hazard items for one owner and keeps two derived values in step with it:
 * each new item's sequence number, and the list-wide worst fire code, recomputed after every add,
 * delete and bulk replace. Items are added one at a time through addHazardItem, which saves each
 * one. They can also be replaced all at once through setHazardsHazItemsVao, which deletes the old
 * items first and rebuilds from value holders of the shape getHazardsHazItemsVao produces.
 * Severity order comes from sorting a copy of the list by the items' natural ordering, and it
 * feeds the worst class, the worst fire code and the severity iterator. Placard checks merge each
 * item's required and optional placards and compare their texts with observed placards.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The dangerous goods a unit (or booking, or other owner) carries: a list of hazard items, each an IMDG class with
 * its UN number and details.
 */
public class Hazards extends HazardsHbr {

    public static Hazards hydrate(Serializable inPrimaryKey) {
        // Loads by primary key through HibernateApi and casts the result.
        return (Hazards) HibernateApi.getInstance().load(Hazards.class, inPrimaryKey);
    }

    public static Hazards createHazardsEntity() {
        Hazards hazards = new Hazards();
        // The empty list is set before saving, so a new entity is stored with a list rather than
        // null.
        hazards.setHzrdItems(new ArrayList());
        HibernateApi.getInstance().save(hazards);
        return hazards;
    }

    /**
     * Replaces a null item list with a stored empty list, so callers never get null.
     */
    public List<HazardItem> ensureItems() {
        // Returns the entity's own list, not a copy, so adding or removing through it changes the
        // stored items; the add and delete methods below rely on that.
        List<HazardItem> items = getHzrdItems();
        if (items == null) {
            items = new ArrayList<HazardItem>();
            setHzrdItems(items);
        }
        return items;
    }

    public HazardItem addHazardItem(ImdgClass inImdgClass, String inUnNbr) {
        // Adds with no number type.
        return addHazardItem(inImdgClass, inUnNbr, null);
    }

    public HazardItem addHazardItem(String inImdgClass, String inUnNbr) throws BizViolation {
        // Same as the three-argument form with no number type; a class text that names no IMDG
        // class raises BizViolation.
        return addHazardItem(inImdgClass, inUnNbr, null);
    }

    /**
     * Adds an item; a class given as "1.4G" is split into class 1.4 and explosive (compatibility) group G.
     */
    public HazardItem addHazardItem(String inImdgClass, String inUnNbr, HazardsNumberTypeEnum inNbrType) throws BizViolation {
        String explosive = null;
        String cls = inImdgClass;
        // Only strings of two or more characters ending in a letter are split: "1.4G" gives
        // explosive "G" and class "1.4". A string such as "8" stays whole, and a single letter is
        // looked up unsplit.
        if (cls != null && cls.length() > 1 && Character.isLetter(cls.charAt(cls.length() - 1))) {
            explosive = cls.substring(cls.length() - 1);
            cls = cls.substring(0, cls.length() - 1);
        }
        ImdgClass imdg = ImdgClass.getEnum(cls);
        if (imdg == null) {
            // The message carries the caller's text as given, before the split, with an empty
            // string in place of null.
            throw BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_IMDG_CODE, null, inImdgClass == null ? "" : inImdgClass,
                                      InventoryField.HZRDI_IMDG_CLASS);
        }
        HazardItem item = addHazardItem(imdg, inUnNbr, inNbrType);
        // Set only when a letter was split off; otherwise the field stays as the new item was
        // created.
        if (explosive != null) {
            item.setHzrdiExplosiveClass(explosive);
        }
        return item;
    }

    public HazardItem addHazardItem(ImdgClass inImdgClass, String inUnNbr, HazardsNumberTypeEnum inNbrType) {
        List<HazardItem> items = ensureItems();
        HazardItem item = new HazardItem();
        item.setHzrdiHazards(this);
        // The one class is stored in both the class field and the code field.
        item.setHzrdiImdgClass(inImdgClass);
        item.setHzrdiImdgCode(inImdgClass);
        item.setHzrdiUNnum(inUnNbr);
        item.setHzrdiNbrType(inNbrType);
        // The new sequence is one above the highest present, ignoring items without one: sequences
        // 1, 2 and 5 give 6, while an empty list or one with only null sequences gives 1.
        HazardItem last = getLastItem();
        item.setHzrdiSeq(last == null || last.getHzrdiSeq() == null ? 1L : last.getHzrdiSeq() + 1L);
        // Added to the live list before the save, so the new item is already in the list the fire
        // code step sorts.
        items.add(item);
        HibernateApi.getInstance().save(item);
        // A fire code set on the returned item afterwards is not taken into the worst fire code
        // until the next add, delete or setHazardsHazItemsVao.
        updateWorstFireCode();
        return item;
    }

    public void deleteHazardItem(HazardItem inItem) {
        // Removal matches by equals; an item not in the list is still passed to delete.
        ensureItems().remove(inItem);
        HibernateApi.getInstance().delete(inItem);
        // Recomputed after removal, so deleting the item that supplied the worst fire code moves
        // it to the next item in severity order that has one, or to null.
        updateWorstFireCode();
    }

    private void updateWorstFireCode() {
        HazardItem worst = null;
        // Takes the fire code of the first item in severity order that has one and passes over
        // items without a code; fire codes themselves are never compared.
        for (HazardItem item : getItemsOrderedBySeverity()) {
            if (item.getHzrdiFireCode() != null) {
                worst = item;
                break;
            }
        }
        setHzrdWorstFireCode(worst == null ? null : worst.getHzrdiFireCode());
    }

    public HazardItem findHazardItem(ImdgClass inImdgClass) {
        for (HazardItem item : ensureItems()) {
            // A null class matches nothing and returns null; with several items of one class, the
            // first in list order wins.
            if (inImdgClass != null && inImdgClass.equals(item.getHzrdiImdgClass())) {
                return item;
            }
        }
        return null;
    }

    public HazardItem findHazardItem(String inUnNbr) {
        for (HazardItem item : ensureItems()) {
            // A null number matches nothing and returns null; with repeats, the first in list
            // order wins.
            if (inUnNbr != null && inUnNbr.equals(item.getHzrdiUNnum())) {
                return item;
            }
        }
        return null;
    }

    public HazardItem getLastItem() {
        HazardItem last = null;
        for (HazardItem item : ensureItems()) {
            // Strictly greater keeps the first of equal sequences, and items with a null sequence
            // are skipped, so a list with no sequences set returns null.
            if (item.getHzrdiSeq() != null && (last == null || item.getHzrdiSeq() > last.getHzrdiSeq())) {
                last = item;
            }
        }
        return last;
    }

    /**
     * True when some item has no sequence number yet.
     */
    public boolean seqNeedsInitialization() {
        // An empty list returns false.
        for (HazardItem item : ensureItems()) {
            if (item.getHzrdiSeq() == null) {
                return true;
            }
        }
        return false;
    }

    public Iterator<HazardItem> getHazardItemsIterator() {
        // Iterates the live list in stored order, not by sequence or severity.
        return ensureItems().iterator();
    }

    public Iterator<HazardItem> getHazardItemsIteratorOrderedBySeverity() {
        return getItemsOrderedBySeverity().iterator();
    }

    private List<HazardItem> getItemsOrderedBySeverity() {
        // Sorts a copy, so the stored order is left alone; the order comes from HazardItem's own
        // comparison.
        List<HazardItem> items = new ArrayList<HazardItem>(ensureItems());
        Collections.sort(items);
        return items;
    }

    /**
     * The key of the most severe IMDG class among the items (the lowest class number), or null without items.
     */
    public String getWorstHazardClass() {
        List<HazardItem> items = getItemsOrderedBySeverity();
        // Takes the first item of the sorted copy; returns null for an empty list, or when that
        // first item has no class even if a later one does.
        return items.isEmpty() || items.get(0).getHzrdiImdgClass() == null ? null : items.get(0).getHzrdiImdgClass().getKey();
    }

    /**
     * Up to three UN numbers of the items, joined by commas, the most frequent first.
     */
    public static String getTopThreeUniqueHazUNNums(List<HazardItem> inItems) {
        // LinkedHashMap keeps first-seen order and Collections.sort is stable, so UN numbers with
        // equal counts stay in the order they first appear.
        final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (HazardItem item : inItems) {
            String un = item.getHzrdiUNnum();
            // Items without a UN number are not counted.
            if (un != null) {
                counts.put(un, counts.containsKey(un) ? counts.get(un) + 1 : 1);
            }
        }
        List<String> uns = new ArrayList<String>(counts.keySet());
        Collections.sort(uns, new Comparator<String>() {
            public int compare(String inA, String inB) {
                // Higher count first: for A, B, B, C, C, D the counts are A 1, B 2, C 2, D 1,
                // giving B, C, A, D and the result "B,C,A".
                return counts.get(inB) - counts.get(inA);
            }
        });
        StringBuilder sb = new StringBuilder();
        // At most three numbers; an empty list, or one where every number is null, gives an empty
        // string.
        for (int i = 0; i < uns.size() && i < 3; i++) {
            sb.append(i == 0 ? "" : ",").append(uns.get(i));
        }
        return sb.toString();
    }

    /**
     * The placards the items call for: true for a required placard, false for an optional one.
     */
    public Map<Placard, Boolean> internalGetPlacards() {
        Map<Placard, Boolean> placards = new LinkedHashMap<Placard, Boolean>();
        for (HazardItem item : ensureItems()) {
            for (Map.Entry<Placard, Boolean> e : item.internalGetPlacards().entrySet()) {
                // A placard stays required once any item requires it: optional then required gives
                // true, and required then optional stays true. Placards are matched by their own
                // equality.
                placards.put(e.getKey(), Boolean.TRUE.equals(placards.get(e.getKey())) || e.getValue());
            }
        }
        return placards;
    }

    public Set<String> getRequiredPlacardIds() {
        // The TreeSet sorts ids by placard text and drops repeats.
        Set<String> ids = new TreeSet<String>();
        for (Map.Entry<Placard, Boolean> e : internalGetPlacards().entrySet()) {
            if (e.getValue()) {
                // Keeps only placards marked required in the merged map.
                ids.add(e.getKey().getPlacardText());
            }
        }
        return ids;
    }

    public Set<String> getAllPlacardIds() {
        Set<String> ids = new TreeSet<String>();
        for (Placard placard : internalGetPlacards().keySet()) {
            ids.add(placard.getPlacardText());
        }
        return ids;
    }

    /**
     * Ids of required placards of inHazards that are not among the observed ones.
     */
    public static Set<String> getPlacardIdsMissing(Hazards inHazards, Collection<Placard> inObserved) {
        // The required set is freshly built, so removing observed ids touches no stored state;
        // null hazards require nothing, so nothing is missing.
        Set<String> missing = inHazards == null ? new TreeSet<String>() : inHazards.getRequiredPlacardIds();
        // Example: required X and Y, observed Y and Z, leaves X.
        missing.removeAll(placardIds(inObserved));
        return missing;
    }

    /**
     * Ids of observed placards that the items of inHazards do not call for.
     */
    public static Set<String> getPlacardIdsNotPermitted(Hazards inHazards, Collection<Placard> inObserved) {
        // With null hazards nothing is permitted, so every observed id is returned; otherwise both
        // required and optional ids count as permitted.
        Set<String> notPermitted = placardIds(inObserved);
        if (inHazards != null) {
            // Example: observed Y and Z, against permitted X and Y, leaves Z.
            notPermitted.removeAll(inHazards.getAllPlacardIds());
        }
        return notPermitted;
    }

    private static Set<String> placardIds(Collection<Placard> inPlacards) {
        Set<String> ids = new TreeSet<String>();
        // A null collection counts as no placards, and placards with equal text collapse to one
        // id.
        if (inPlacards != null) {
            for (Placard placard : inPlacards) {
                ids.add(placard.getPlacardText());
            }
        }
        return ids;
    }

    /**
     * The fields of an item that its readers take (the hazards form, which hands them back to setHazardsHazItemsVao, and the
     * stowplan's hazards): those the hazard editor shows, its placards given apart.
     */
    private static final MetafieldId[] ITEM_FIELDS = {InventoryField.HZRDI_IMDG_CLASS, InventoryField.HZRDI_U_NNUM,
            InventoryField.HZRDI_LTD_QTY, InventoryField.HZRDI_PACKING_GROUP, InventoryField.HZRDI_MARINE_POLLUTANTS,
            InventoryField.HZRDI_PROPER_NAME, InventoryField.HZRDI_TECH_NAME, InventoryField.HZRDI_QUANTITY,
            InventoryField.HZRDI_PACKAGE_TYPE, InventoryField.HZRDI_WEIGHT, InventoryField.HZRDI_FLASH_POINT,
            InventoryField.HZRDI_EXPLOSIVE_CLASS, InventoryField.HZRDI_NBR_TYPE, InventoryField.HZRDI_PAGE_NUMBER,
            InventoryField.HZRDI_E_R_G_NUMBER, InventoryField.HZRDI_NOTES, InventoryField.HZRDI_EMERGENCY_TELEPHONE,
            InventoryField.HZRDI_DC_LG_REF, InventoryField.HZRDI_INHALATION_ZONE, InventoryField.HZRDI_E_M_S_NUMBER,
            InventoryField.HZRDI_M_F_A_G, InventoryField.HZRDI_HAZ_ID_UPPER, InventoryField.HZRDI_SUBSTANCE_LOWER,
            InventoryField.HZRDI_PLANNER_REF, InventoryField.HZRDI_MOVE_METHOD, InventoryField.HZRDI_SECONDARY_I_M_O1,
            InventoryField.HZRDI_SECONDARY_I_M_O2, InventoryField.HZRDI_DECK_RESTRICTIONS, InventoryField.HZRDI_FIRE_CODE};

    public ValueObject[] getHazardsHazItemsVao() {
        // One value object per item, in stored list order rather than severity order.
        List<HazardItem> items = ensureItems();
        ValueObject[] vaos = new ValueObject[items.size()];
        for (int i = 0; i < vaos.length; i++) {
            // Only the fields in ITEM_FIELDS are read; a new MetafieldIdList is built for each
            // item.
            vaos[i] = items.get(i).getValueObject(new MetafieldIdList(ITEM_FIELDS));
            Set placardSet = items.get(i).getHzrdiPlacardSet();
            // Items without placards get no placard table field at all, so readers must allow it
            // to be absent.
            if (placardSet != null && !placardSet.isEmpty()) {
                // the item's placards, each named by its placard text, as setHazardsHazItemsVao takes them
                List<ValueHolder> placards = new ArrayList<ValueHolder>();
                for (Object o : placardSet) {
                    Placard placard = ((HazardItemPlacard) o).getHzrdipPlacard();
                    ValueObject placardVao = new ValueObject("HazardItemPlacard");
                    // A placard link without a placard is written with a null placard text.
                    placardVao.setFieldValue(InventoryField.HZRDIP_PLACARD, placard == null ? null : placard.getPlacardText());
                    placardVao.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, ((HazardItemPlacard) o).getHzrdipDescription());
                    placards.add(placardVao);
                }
                // Stored as a ValueHolder array, the type setHazardsHazItemsVao casts it back to.
                vaos[i].setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, placards.toArray(new ValueHolder[0]));
            }
        }
        return vaos;
    }

    /**
     * Replaces the items with one item per value holder; an item's IMDG class is the class or its key (as a form
     * holds it), an unknown key refused.
     */
    public void setHazardsHazItemsVao(ValueHolder[] inVaos) {
        // Deletes from a copy because deleteHazardItem removes from the live list, which would
        // otherwise shrink while being iterated. All old items go before any new one is added, so
        // the new sequences restart at 1.
        for (HazardItem item : new ArrayList<HazardItem>(ensureItems())) {
            deleteHazardItem(item);
        }
        for (ValueHolder vh : inVaos) {
            Object imdgClass = vh.getFieldValue(InventoryField.HZRDI_IMDG_CLASS);
            String unNbr = (String) vh.getFieldValue(InventoryField.HZRDI_U_NNUM);
            HazardItem item;
            try {
                // A String class goes through parsing, so "1.4G" also sets the explosive group.
                // Anything else is cast to ImdgClass, and a null class adds an item with no class.
                item = imdgClass instanceof String ? addHazardItem((String) imdgClass, unNbr) : addHazardItem((ImdgClass) imdgClass, unNbr);
            } catch (BizViolation bv) {
                // Thrown after the old items are deleted and the earlier holders added, so at this
                // point the entity is left partly rebuilt.
                throw BizFailure.wrap(bv);
            }
            for (MetafieldId field : vh.getFields()) {
                // The class was already set by the add above, so it is skipped. Every other field,
                // the UN number included, is written again from the holder, so an explosive class
                // in the holder overrides the one split from the class text.
                if (InventoryField.HZRDI_IMDG_CLASS.equals(field)) {
                    continue;
                }
                if (InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY.equals(field)) {
                    // the item's placards, each named by its placard text
                    for (ValueHolder placardVao : (ValueHolder[]) vh.getFieldValue(field)) {
                        HazardItemPlacard placard = HazardItemPlacard.createHazardItemPlacardEntity(item);
                        // The placard is looked up by the text the holder carries.
                        placard.setHzrdipPlacard(Placard.findPlacard((String) placardVao.getFieldValue(InventoryField.HZRDIP_PLACARD)));
                        placard.setHzrdipDescription((String) placardVao.getFieldValue(InventoryField.HZRDIP_DESCRIPTION));
                        item.addPlacard(placard);
                        // Saved after it is attached to the item.
                        HibernateApi.getInstance().save(placard);
                    }
                } else {
                    item.setFieldValue(field, vh.getFieldValue(field));
                }
            }
        }
        // Run once at the end, because fire codes are set only by the field loop, after each add
        // had already recomputed.
        updateWorstFireCode();
    }

    /**
     * A copy of these hazards with copies of all items.
     */
    public Hazards deepClone() {
        // Nothing is saved here; only the owner entity name, the worst fire code and the items are
        // carried over to the new entity.
        Hazards clone = new Hazards();
        clone.setHzrdOwnerEntityName(getHzrdOwnerEntityName());
        clone.setHzrdWorstFireCode(getHzrdWorstFireCode());
        List<HazardItem> items = new ArrayList<HazardItem>();
        for (HazardItem item : ensureItems()) {
            // Each item is copied by its cloneItem, with the clone passed in.
            items.add(item.cloneItem(clone));
        }
        // The clone gets its own list, so changes to one list leave the other untouched.
        clone.setHzrdItems(items);
        return clone;
    }

    /**
     * A saved copy of these hazards.
     */
    public Hazards cloneHazards() {
        Hazards clone = deepClone();
        // The clone is saved first, then each of its items, since deepClone saves nothing.
        HibernateApi.getInstance().save(clone);
        for (HazardItem item : clone.ensureItems()) {
            HibernateApi.getInstance().save(item);
        }
        return clone;
    }
}

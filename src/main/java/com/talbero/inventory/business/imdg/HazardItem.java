/*
 * Models one dangerous-goods entry owned by a Hazards record, plus its set of HazardItemPlacard
 * children. internalGetPlacards prefers the placards attached to the item and falls back to the
 * HazardousGoods record for its UN number, and getRequiredPlacards filters that result.
 * getHzrdiUyvForXpm walks from the owning Hazards to a Unit and on to its yard visit. cloneItem
 * copies the item, with fresh placards, under another Hazards.
 */
package com.talbero.inventory.business.imdg;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One dangerous good of a Hazards: IMDG class, UN number, packing, emergency data and the placards it calls for.
 * Items order by severity: IMDG class key, then explosive group.
 */
public class HazardItem extends HazardItemHbr implements Comparable {

    public static HazardItem hydrate(Serializable inPrimaryKey) {
        // Loads by primary key through HibernateApi and casts the result, so the key must belong
        // to a HazardItem row.
        return (HazardItem) HibernateApi.getInstance().load(HazardItem.class, inPrimaryKey);
    }

    public int compareTo(Object inOther) {
        // Anything that is not a HazardItem, null included, returns 1, so this item sorts after
        // it.
        if (!(inOther instanceof HazardItem)) {
            return 1;
        }
        return severityKey(this).compareTo(severityKey((HazardItem) inOther));
    }

    /**
     * Builds the sort key by joining strings. A null IMDG class gives an empty key, and the
     * explosive class is appended when present. For example, class key "1" with explosive class
     * "A" gives "1A", which sorts after plain "1". Keys compare character by character, not
     * numerically, so "10" sorts before "9".
     */
    private static String severityKey(HazardItem inItem) {
        String key = inItem.getHzrdiImdgClass() == null ? "" : inItem.getHzrdiImdgClass().getKey();
        return inItem.getHzrdiExplosiveClass() == null ? key : key + inItem.getHzrdiExplosiveClass();
    }

    public String getDescription() {
        // A null IMDG class leaves the part before the slash empty, so UN number 1234 yields
        // "/1234". A null UN number is appended as the text "null".
        return (getHzrdiImdgClass() == null ? "" : getHzrdiImdgClass().getKey()) + "/" + getHzrdiUNnum();
    }

    /**
     * Records on the unit that this item is being removed from its hazards; without a note, the note names the item.
     */
    public void recordDeleteEvent(Unit inUnit, FieldChanges inChanges, String inNote) {
        // When the unit is null, nothing is recorded. Any non-null note replaces the default
        // "Deleted" text.
        if (inUnit != null) {
            inUnit.recordUnitEvent(EventEnum.UNIT_HAZARDS_UPDATE, inChanges, inNote != null ? inNote : "Deleted " + getDescription());
        }
    }

    public void updateHzrdiUNnum(String inUnNbr) {
        // Only the UN number changes, and any attached placards stay. internalGetPlacards looks up
        // goods for the new number only when the item has no placards.
        setHzrdiUNnum(inUnNbr);
    }

    public void addPlacard(HazardItemPlacard inPlacard) {
        Set set = getHzrdiPlacardSet();
        // The set is created on first use, so an item without placards can still take one.
        if (set == null) {
            set = new HashSet();
            setHzrdiPlacardSet(set);
        }
        // The back-reference is set on the placard before it enters the set. Whether a duplicate
        // is dropped depends on how HazardItemPlacard defines equals and hashCode.
        inPlacard.setHzrdipHazardItem(this);
        set.add(inPlacard);
    }

    /**
     * The placards this item calls for, true when required: the placards given on the item, else those of the
     * hazardous goods of its UN number (its own placard unless optional, and its subsidiary risks).
     */
    public Map<Placard, Boolean> internalGetPlacards() {
        // LinkedHashMap keeps first-insertion order, so the goods placard comes before
        // subsidiary-risk placards. A later put for the same placard replaces its flag but keeps
        // its position.
        Map<Placard, Boolean> placards = new LinkedHashMap<Placard, Boolean>();
        Set set = getHzrdiPlacardSet();
        // A non-empty placard set wins outright. Even if every placard in it is null, the empty
        // result is returned and the goods record is never consulted.
        if (set != null && !set.isEmpty()) {
            for (Object o : set) {
                Placard placard = ((HazardItemPlacard) o).getHzrdipPlacard();
                if (placard != null) {
                    placards.put(placard, Boolean.TRUE);
                }
            }
            return placards;
        }
        HazardousGoods goods = getHzrdiUNnum() == null ? null : HazardousGoods.findHazardousGoods(getHzrdiUNnum());
        if (goods != null) {
            if (goods.getHzgoodsPlacard() != null) {
                // A null optional flag counts as required, because only Boolean.TRUE turns the
                // value false. For example, a null flag maps to true and TRUE maps to false.
                placards.put(goods.getHzgoodsPlacard(), !Boolean.TRUE.equals(goods.getHzgoodsIsPlacardOptional()));
            }
            if (goods.getHzgoodsSubsidiaryRisks() != null) {
                for (Object o : goods.getHzgoodsSubsidiaryRisks()) {
                    SubsidiaryRisk risk = (SubsidiaryRisk) o;
                    if (risk.getSubriskPlacard() != null) {
                        // Follows the same rule. A subsidiary risk that names the goods' own
                        // placard overwrites that placard's flag.
                        placards.put(risk.getSubriskPlacard(), !Boolean.TRUE.equals(risk.getSubriskIsPlacardOptional()));
                    }
                }
            }
        }
        return placards;
    }

    public List<Placard> getRequiredPlacards() {
        List<Placard> required = new ArrayList<Placard>();
        for (Map.Entry<Placard, Boolean> e : internalGetPlacards().entrySet()) {
            // Every value in the map is Boolean.TRUE or a boolean result, never null, so unboxing
            // here cannot fail. The result follows the map's order.
            if (e.getValue()) {
                required.add(e.getKey());
            }
        }
        return required;
    }

    /**
     * The yard visit of the unit that owns these hazards, for the XPS model; null when the owner is no unit.
     */
    public UnitYardVisit getHzrdiUyvForXpm() {
        Hazards hazards = getHzrdiHazards();
        // Only an owner named exactly "Unit" that has a gkey is followed. Any other owner type
        // yields null.
        if (hazards == null || !"Unit".equals(hazards.getHzrdOwnerEntityName()) || hazards.getHzrdOwnerEntityGkey() == null) {
            return null;
        }
        Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, hazards.getHzrdOwnerEntityGkey());
        UnitFacilityVisit ufv = unit == null ? null : unit.getUnitActiveUfv();
        // A missing unit, no active facility visit, or no visit for the thread's yard each yield
        // null. The yard comes from the calling thread's context.
        return ufv == null ? null : ufv.getUyvForYard(ContextHelper.getThreadYard());
    }

    HazardItem cloneItem(Hazards inOwner) {
        // Copies the listed fields onto a new item owned by inOwner. The gkey is not copied, so
        // the clone starts without an identity, and nothing here saves it.
        HazardItem clone = new HazardItem();
        clone.setHzrdiHazards(inOwner);
        clone.setHzrdiSeq(getHzrdiSeq());
        clone.setHzrdiImdgClass(getHzrdiImdgClass());
        clone.setHzrdiImdgCode(getHzrdiImdgCode());
        clone.setHzrdiUNnum(getHzrdiUNnum());
        clone.setHzrdiNbrType(getHzrdiNbrType());
        clone.setHzrdiLtdQty(getHzrdiLtdQty());
        clone.setHzrdiPackageType(getHzrdiPackageType());
        clone.setHzrdiInhalationZone(getHzrdiInhalationZone());
        clone.setHzrdiExplosiveClass(getHzrdiExplosiveClass());
        clone.setHzrdiPageNumber(getHzrdiPageNumber());
        clone.setHzrdiFlashPoint(getHzrdiFlashPoint());
        clone.setHzrdiTechName(getHzrdiTechName());
        clone.setHzrdiProperName(getHzrdiProperName());
        clone.setHzrdiEMSNumber(getHzrdiEMSNumber());
        clone.setHzrdiERGNumber(getHzrdiERGNumber());
        clone.setHzrdiMFAG(getHzrdiMFAG());
        clone.setHzrdiPackingGroup(getHzrdiPackingGroup());
        clone.setHzrdiHazIdUpper(getHzrdiHazIdUpper());
        clone.setHzrdiSubstanceLower(getHzrdiSubstanceLower());
        clone.setHzrdiWeight(getHzrdiWeight());
        clone.setHzrdiPlannerRef(getHzrdiPlannerRef());
        clone.setHzrdiQuantity(getHzrdiQuantity());
        clone.setHzrdiMoveMethod(getHzrdiMoveMethod());
        clone.setHzrdiSecondaryIMO1(getHzrdiSecondaryIMO1());
        clone.setHzrdiSecondaryIMO2(getHzrdiSecondaryIMO2());
        clone.setHzrdiDeckRestrictions(getHzrdiDeckRestrictions());
        clone.setHzrdiMarinePollutants(getHzrdiMarinePollutants());
        clone.setHzrdiDcLgRef(getHzrdiDcLgRef());
        clone.setHzrdiEmergencyTelephone(getHzrdiEmergencyTelephone());
        clone.setHzrdiNotes(getHzrdiNotes());
        clone.setHzrdiFireCode(getHzrdiFireCode());
        // Placards are rebuilt as new entities for the clone, copying the description and placard
        // of each, so the two items do not share placard objects. A null set stays null, and an
        // empty set becomes a new empty set.
        if (getHzrdiPlacardSet() != null) {
            Set placards = new HashSet();
            for (Object o : getHzrdiPlacardSet()) {
                HazardItemPlacard p = HazardItemPlacard.createHazardItemPlacardEntity(clone);
                p.setHzrdipDescription(((HazardItemPlacard) o).getHzrdipDescription());
                p.setHzrdipPlacard(((HazardItemPlacard) o).getHzrdipPlacard());
                placards.add(p);
            }
            clone.setHzrdiPlacardSet(placards);
        }
        return clone;
    }
}

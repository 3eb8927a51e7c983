package com.talbero.inventory.business;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Maps sparcs damage codes to equipment damage items.
 * <p/>
 * updateUnitDamagesBySparcsDamageCode is the starting point. Codes are sent as string sets separated by slash.
 * Each code is mapped to the component/severity/damage type characteristics. First attempt
 * is to find damage item that has the same characteristics.
 */
public class DamageSparcsCodeManager {

    /**
     * Static-only helper; never instantiated.
     */
    private DamageSparcsCodeManager() {
    }

    /**
     * Updates the damages of the unit's primary equipment from the given sparcs damage codes.
     * Each damage code is mapped to an EqDamageType and component, which are created if not yet defined.
     *
     * @param inSparcsDamageCodes damage codes separated by a slash
     * @param inUnit              the unit to update
     */
    public static void updateUnitDamagesBySparcsDamageCode(String inSparcsDamageCodes, Unit inUnit) {

        if (inUnit == null) {
            LOGGER.error("Update for damages through SparcsDamageCodes called with no unit identified! Cannot proceed...");
            return;
        }

        UnitEquipment unitEquip = inUnit.getUnitPrimaryUe();
        // Null or empty input leaves the damages untouched and only stores a null damage code.
        if (!StringUtils.isEmpty(inSparcsDamageCodes)) {
            // gather equipment type.
            Equipment equipment = unitEquip.getUeEquipment();

            // don't run directly against unit equips damages, get a clone.
            UnitEquipDamages previousDamages = unitEquip.getUeDamages();
            UnitEquipDamages newDamages;
            if (previousDamages != null) {
                newDamages = previousDamages.cloneDamages();
            } else {
                newDamages = new UnitEquipDamages();
            }

            // break code into sets delimited by a slash
            String[] codes = inSparcsDamageCodes.split(CODE_SEPARATOR);

            // apply each code as a damage item to the current repository.
            for (int i = 0; i < codes.length; i++) {
                // A code repeated in one string adds no second item, because its second pass finds
                // the item the first pass added as an unrepaired match.
                String code = codes[i];

                // create a map for the damage item.
                DamageItemBean damageMap = mapCode(code, equipment.getEqClass());

                // only do the rest if code could be resolved to map
                if (damageMap != null) {
                    appendOrUpdateDamageItem(newDamages, damageMap);
                }
            }
            // attach the updated damage list to the unit.
            unitEquip.attachDamages(newDamages);
        } else {
            // otherwise, explicity clear out the sparcs damage code.
            inSparcsDamageCodes = null;
        }
        // set the sparcs damage code
        unitEquip.updateSparcsDamageCode(inSparcsDamageCodes);
    }

    /**
     * Rebuilds the damage code from every damage item, repaired or not, joined by "-". FRONT/RIP
     * plus FLOOR/RUST gives "1P-6R". Non-containers and units with no damages get "". An unmapped
     * component or type id becomes "8" or "U".
     */
    public static void setSparcsDamageCodesFor(UnitEquipment inUnitEquip) {
        String damageCodes = "";
        UnitEquipDamages ueDamages = inUnitEquip.getUeDamages();
        if (ueDamages != null) {
            EquipClassEnum eqClass = inUnitEquip.getUeEquipment().getEqClass();
            if (eqClass != null && EquipClassEnum.CONTAINER.equals(eqClass)) {
                Collection<UnitEquipDamageItem> newDamageItems = ueDamages.getDmgsItems();
                if (newDamageItems != null && !newDamageItems.isEmpty()) {
                    Iterator<UnitEquipDamageItem> damages = newDamageItems.iterator();
                    while (damages.hasNext()) {
                        UnitEquipDamageItem damageItem = damages.next();
                        EquipDamageType eqDmgType = damageItem.getDmgitemType();
                        String ty = (String) TYPE_UN_MAP.get(eqDmgType.getEqdmgtypId());
                        EqComponent eqComponent = damageItem.getDmgitemComponent();
                        String comp = (String) COMPONENT_UN_MAP.get(eqComponent.getEqcmpId());
                        damageCodes += (damageCodes.isEmpty() ? "" : "-") + (comp == null ? "8" : comp) +
                                (ty == null ? "U" : ty);
                    }

                }
            }
        }
        inUnitEquip.updateSparcsDamageCode(damageCodes);
    }

    /**
     * Matching unrepaired items are only ever raised to MAJOR, never lowered. A MINOR code against
     * an existing match changes nothing. A new item, dated now, is added only when nothing
     * matches.
     */
    protected static void appendOrUpdateDamageItem(UnitEquipDamages inOutNewDamages, DamageItemBean inDamageItemBean) {
        // Get components from the bean.
        EquipDamageType damageType = inDamageItemBean.getDamageType();
        EqComponent component = inDamageItemBean.getComponent();
        EqDamageSeverityEnum severity = inDamageItemBean.getSeverity();

        // We need to obtain list of an unrepaired damage items in case if they exist.
        List list = getMatchingUnrepairedDamageItems(inOutNewDamages, damageType, component);
        // Handling of severity=MAJOR, in case if severity was changed from MINOR -> MAJOR
        if (!list.isEmpty() && EqDamageSeverityEnum.MAJOR.equals(severity)) {
            for (int i = 0; i < list.size(); i++) {
                UnitEquipDamageItem item = (UnitEquipDamageItem) list.get(i);
                item.setFieldValue(InventoryField.DMGITEM_SEVERITY, severity);
            }
        } else if (list.size() <= 0) {
            inOutNewDamages.addDamageItem(damageType, component, severity, new Date(), null);
        }
    }

    /**
     * @param inCode    two-character sparcs damage code
     * @param inEqClass equipment class used for the component and damage type
     * @return Damage item bean that is filled with type, component and severity.
     */
    protected static DamageItemBean mapCode(String inCode, EquipClassEnum inEqClass) {
        // break code into component and damage type. Codes must be two characters long. Eg 1P, 3T, 6R
        if (inCode.length() >= 2 && inCode.length() <= 2) {
            String componentCode = inCode.substring(0, 1); // first character is the component code

            // now try to map to the component
            String componentID = (String) COMPONENT_MAP.get(componentCode);
            if (componentID == null) {
                // An unmapped component character is not rejected: "9P" still yields an UNKNOWN
                // component with type RIP.
                componentID = UNKNOWN;
            }

            // determine component
            EqComponent component = EqComponent.findOrCreateEqComponent(componentID, componentID, inEqClass);
            // If the component cannot be found or created, the whole code is dropped, not just its
            // component.
            if (component == null) {
                LOGGER.warn("Component code " + componentCode + " is undefined and could not be created as " + componentID + ".");
                return null;
            }

            // second character is always the damage type
            String typeCode = inCode.substring(1);
            String typeID = (String) TYPE_MAP.get(typeCode);
            if (typeID == null) {
                typeID = UNKNOWN;
            }

            // adding severity
            EqDamageSeverityEnum severity = (EqDamageSeverityEnum) SEVERITY_MAP.get(typeCode);
            if (severity == null) {
                // Any type character missing from SEVERITY_MAP defaults to MAJOR, the same as "U".
                severity = EqDamageSeverityEnum.MAJOR;
            }

            // now attempt to create it as a code.
            EquipDamageType type = EquipDamageType.findOrCreateEquipDamageType(typeID, typeID, inEqClass);
            // If the type cannot be found or created, the whole code is dropped.
            if (type == null) {
                LOGGER.warn("Type code " + typeCode + " is undefined and could not be created as " + typeID + ".");
                return null;
            }

            // return new DamageItemBean with defined component, severity and type
            return new DamageItemBean(type, component, severity);
        } else {
            LOGGER.warn("Invalid sparcs code sent for damage: " + inCode + ". Ignoring this code...");
        }
        // not handled
        return null;
    }

    /**
     * Returns the unrepaired damage items that have the given component and damage type.
     *
     * @param inDamages    damages to search
     * @param inDamageType damage type to match, or null to match any
     * @param inComponent  component to match, or null to match any
     */
    protected static List getMatchingUnrepairedDamageItems(UnitEquipDamages inDamages, EquipDamageType inDamageType, EqComponent inComponent) {
        // Items with a repaired value never match. Component and type are compared by gkey, not by
        // id, and a null argument matches any value.
        List items = inDamages.getDmgsItems();
        List matches = new ArrayList();

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                UnitEquipDamageItem item = (UnitEquipDamageItem) items.get(i);
                if (item.getDmgitemRepaired() == null) {
                    if (inComponent != null) {
                        Long itemCompGkey = item.getDmgitemComponent().getEqcmpGkey();
                        if (!itemCompGkey.equals(inComponent.getEqcmpGkey())) {
                            continue;
                        }
                    }

                    if (inDamageType != null) {
                        Long itemTypeGkey = item.getDmgitemType().getEqdmgtypGkey();
                        if (!itemTypeGkey.equals(inDamageType.getEqdmgtypGkey())) {
                            continue;
                        }
                    }

                    matches.add(item);
                }
            }
        }
        return matches;
    }

    private static final Logger LOGGER = Logger.getLogger(DamageSparcsCodeManager.class);
    private static final String CODE_SEPARATOR = "/";
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * TYPE_UN_MAP and COMPONENT_UN_MAP must stay exact inverses of TYPE_MAP and COMPONENT_MAP, so
     * that a code round-trips: "1P" to FRONT/RIP and back to "1P". SEVERITY_MAP must share
     * TYPE_MAP's keys.
     */
    private static final Map TYPE_MAP = new HashMap();
    private static final Map COMPONENT_MAP = new HashMap();
    private static final Map SEVERITY_MAP=new HashMap();
    private static final Map TYPE_UN_MAP = new HashMap();
    private static final Map COMPONENT_UN_MAP = new HashMap();


    static {
        TYPE_MAP.put("P", "RIP");
        TYPE_MAP.put("D", "DOOR");
        TYPE_MAP.put("T", "DENT");
        TYPE_MAP.put("M", "SMASHED");
        TYPE_MAP.put("S", "SCRATCH");
        TYPE_MAP.put("H", "HOLE");
        TYPE_MAP.put("R", "RUST");
        // "U" and "8" map to UNKNOWN explicitly, the same result unmapped characters get in
        // mapCode.
        TYPE_MAP.put("U", UNKNOWN);

        TYPE_UN_MAP.put("RIP", "P");
        TYPE_UN_MAP.put("DOOR", "D");
        TYPE_UN_MAP.put("DENT", "T");
        TYPE_UN_MAP.put("SMASHED", "M");
        TYPE_UN_MAP.put("SCRATCH", "S");
        TYPE_UN_MAP.put("HOLE", "H");
        TYPE_UN_MAP.put("RUST", "R");
        TYPE_UN_MAP.put(UNKNOWN, "U");

        SEVERITY_MAP.put("P", EqDamageSeverityEnum.MAJOR);
        SEVERITY_MAP.put("D", EqDamageSeverityEnum.MAJOR);
        SEVERITY_MAP.put("T", EqDamageSeverityEnum.MINOR);
        SEVERITY_MAP.put("M", EqDamageSeverityEnum.MAJOR);
        SEVERITY_MAP.put("S", EqDamageSeverityEnum.MINOR);
        SEVERITY_MAP.put("H", EqDamageSeverityEnum.MAJOR);
        SEVERITY_MAP.put("R", EqDamageSeverityEnum.MINOR);
        SEVERITY_MAP.put("U", EqDamageSeverityEnum.MAJOR);

        COMPONENT_MAP.put("1", "FRONT");
        COMPONENT_MAP.put("2", "BACK");
        COMPONENT_MAP.put("3", "RIGHT");
        COMPONENT_MAP.put("4", "LEFT");
        COMPONENT_MAP.put("5", "ROOF");
        COMPONENT_MAP.put("6", "FLOOR");
        COMPONENT_MAP.put("7", "BOLSTER");
        COMPONENT_MAP.put("8", UNKNOWN);

        COMPONENT_UN_MAP.put("FRONT", "1");
        COMPONENT_UN_MAP.put("BACK", "2");
        COMPONENT_UN_MAP.put("RIGHT", "3");
        COMPONENT_UN_MAP.put("LEFT", "4");
        COMPONENT_UN_MAP.put("ROOF", "5");
        COMPONENT_UN_MAP.put("FLOOR", "6");
        COMPONENT_UN_MAP.put("BOLSTER", "7");
        COMPONENT_UN_MAP.put(UNKNOWN, "8");

    }

}

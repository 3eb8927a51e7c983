/*
 * Creates or updates one pool from an import element, then synchronises three optional child lists
 * (trucking companies, members, equipment), and within each member two further lists (equipment
 * classes and equipment types). Each list parser finds or creates one child entity per entry and
 * collects them in a set. In replace mode it then passes that set, with the owner's current
 * collection, to the inherited replace. A list element that is absent is skipped entirely, so its
 * existing children stay as they are. Any unknown reference or missing required attribute throws a
 * BizViolation, which stops the whole import of this element.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.PoolField;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Handles creation and updates to the Pool entity and its related entities.
 * <p/>
 * When a child list is in <tt>replace</tt> mode, existing child entities that
 * are not included in the specified data are replaced.
 */
public class SnxPoolImporter
        extends AbstractSnxEntityImporter
        implements SnxPoolBase {

    /**
     * Creates or updates the Pool entity and its related entities.
     * <p/>
     *
     * @param inElement a non-null Pool JDOM Element containing the data used to
     *                  create or update a Pool.
     * @throws BizViolation thrown if anything goes wrong.
     */
    @Override
    public void parseElement(Element inElement) throws BizViolation {
        // Registered before any lookup that can throw, so the pool's id is recorded even when a
        // later step fails.
        recordIdentifier(inElement, "id");

        String poolId = getRequiredAttributeStringValue(inElement, "id");
        Pool pool = Pool.findPool(poolId);
        // A null lookup picks the create path: for example, id "P1" not yet stored means "name"
        // must be present, while an existing "P1" takes "name" only as an optional change.
        boolean isCreating = (pool == null);
        if (isCreating) {
            String poolName = getRequiredAttributeStringValue(inElement, "name");
            pool = Pool.findOrCreatePool(poolId, poolName);
        } else {
            setOptionalStringProperty(inElement, "name", pool, PoolField.POOL_NAME);
            // Updating an obsolete pool brings it back to ACTIVE; pools in any other state keep
            // their state.
            if (LifeCycleStateEnum.OBSOLETE.equals(pool.getLifeCycleState())) {
                pool.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
            }
        }
        // These optional attributes apply to both new and existing pools and run after creation,
        // so a new pool can take them in the same pass.
        setOptionalStringProperty(inElement, "admin-email1", pool, PoolField.POOL_ADMIN_EMAIL);
        setOptionalStringProperty(inElement, "admin-name", pool, PoolField.POOL_ADMIN_NAME);
        setOptionalStringProperty(inElement, "admin-fax", pool, PoolField.POOL_ADMIN_FAX);
        setOptionalProperty(inElement, "admin-life-cycle-state", pool, PoolField.POOL_ADMIN_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
        setOptionalStringProperty(inElement, "admin-mobile", pool, PoolField.POOL_ADMIN_MOBILE);
        setOptionalStringProperty(inElement, "admin-phone", pool, PoolField.POOL_ADMIN_PHONE);
        setOptionalStringProperty(inElement, "tag", pool, PoolField.POOL_TAG);

        // Each child section is looked up in the parent's namespace; without the element, its
        // parser and therefore replace are never called.
        Element trkcsElement = inElement.getChild("trucking-companies", inElement.getNamespace());
        if (trkcsElement != null) {
            parseTrkcsElement(trkcsElement, pool);
        }
        Element membersElement = inElement.getChild("members", inElement.getNamespace());
        if (membersElement != null) {
            parseMembersElement(membersElement, pool);
        }
        Element equipmentsElement = inElement.getChild("equipments", inElement.getNamespace());
        if (equipmentsElement != null) {
            parseEquipmentsElement(equipmentsElement, pool);
        }
    }

    private void parseTrkcsElement(Element inTrkcsElement, Pool inPool) throws BizViolation {
        // Holds every trucking company named in this element, which becomes the keep-set for
        // replace mode.
        Set<PoolTruckCo> referencedTrkcs = new HashSet<PoolTruckCo>();
        List<Element> trkcList = (List<Element>) inTrkcsElement.getChildren("trucking-companie", inTrkcsElement.getNamespace());
        for (Element trkcElement : trkcList) {
            String trkcId = getRequiredAttributeStringValue(trkcElement, "id");
            // Resolution is restricted to the HAULIER role, so an id that exists only under
            // another role is treated as not found.
            ScopedBizUnit bzu = ScopedBizUnit.resolveScopedBizUnit(trkcId, null, BizRoleEnum.HAULIER);
            if (bzu == null) {
                // Throws at the first unresolved id, so entries after it in the list are not
                // processed.
                throw genericViolation("Could not find a TruckingCompany with id <" + trkcId + ">");
            }
            PoolTruckCo poolTrkc = PoolTruckCo.findOrCreatePoolTruckCo(inPool, bzu);
            setOptionalBooleanProperty(trkcElement, "is-banned", poolTrkc, PoolField.POOLTRKCO_BANNED);

            referencedTrkcs.add(poolTrkc);
        }
        // In replace mode an empty list element still reaches replace, with an empty set; the null
        // check only skips pools whose collection is null.
        if (updateModeIsReplace(inTrkcsElement) && inPool.getPoolTruckCos() != null) {
            replace(inPool.getPoolTruckCos(), referencedTrkcs);
        }
    }

    private void parseEquipmentsElement(Element inEquipmentsElement, Pool inPool) throws BizViolation {
        Set<PoolEquipment> referencedPoolEquips = new HashSet<PoolEquipment>();
        List<Element> equipmentList = (List<Element>) inEquipmentsElement.getChildren("equipment", inEquipmentsElement.getNamespace());
        for (Element equipElement : equipmentList) {
            // Equipment is matched on its "nbr" attribute, and an unknown number aborts the import
            // with a violation.
            String eqNbr = getRequiredAttributeStringValue(equipElement, "nbr");
            Equipment equip = Equipment.findEquipment(eqNbr);
            if (equip == null) {
                throw genericViolation("Could not find an Equipment with id <" + eqNbr + ">");
            }
            PoolEquipment poolEquip = PoolEquipment.findOrCreatePoolEquipment(inPool, equip);
            // Both dates are optional, so an omitted "joined" or "removed" leaves the value
            // already on the pool equipment unchanged.
            setOptionalDateProperty(equipElement, "joined", poolEquip, PoolField.POOLEQ_JOINED);
            setOptionalDateProperty(equipElement, "removed", poolEquip, PoolField.POOLEQ_REMOVED);

            referencedPoolEquips.add(poolEquip);
        }
        // Same replace rule as for trucking companies, applied to the pool's equipment collection.
        if (updateModeIsReplace(inEquipmentsElement) && inPool.getPoolEquipment() != null) {
            replace(inPool.getPoolEquipment(), referencedPoolEquips);
        }
    }

    private void parseMembersElement(Element inMembersElement, Pool inPool) throws BizViolation {
        Set<PoolMember> referencedPoolMembers = new HashSet<PoolMember>();
        List<Element> memberList = (List<Element>) inMembersElement.getChildren("member", inMembersElement.getNamespace());
        for (Element memberElement : memberList) {
            String eqOprId = getRequiredAttributeStringValue(memberElement, "equipment-operator");
            // Members are keyed by equipment operator; the null third argument to
            // findOrCreatePoolMember is passed on every call.
            ScopedBizUnit bzu = ScopedBizUnit.findEquipmentOperatorProxy(eqOprId);
            if (bzu == null) {
                throw genericViolation("Could not find an Equipment Operator with id <" + eqOprId + ">");
            }
            PoolMember poolMember = PoolMember.findOrCreatePoolMember(inPool, bzu, null);

            // The nested lists are read per member, so replace mode on them only affects that
            // member's classes or types.
            Element eqClassesElement = memberElement.getChild("equpment-classes", memberElement.getNamespace());
            if (eqClassesElement != null) {
                parsePoolMemberEqClassesElement(eqClassesElement, poolMember);
            }
            Element eqTypesElement = memberElement.getChild("equpment-types", memberElement.getNamespace());
            if (eqTypesElement != null) {
                parsePoolMemberEqTypesElement(eqTypesElement, poolMember);
            }

            referencedPoolMembers.add(poolMember);
        }
        if (updateModeIsReplace(inMembersElement) && inPool.getPoolMembers() != null) {
            replace(inPool.getPoolMembers(), referencedPoolMembers);
        }
    }

    private void parsePoolMemberEqClassesElement(Element inEqClassesElement, PoolMember inPoolMember) throws BizViolation {
        Set<PoolMemberEqClass> referencedPoolEqClasses = new HashSet<PoolMemberEqClass>();
        List<Element> eqClassesList = (List<Element>) inEqClassesElement.getChildren("equpment-class", inEqClassesElement.getNamespace());
        for (Element eqClassElement : eqClassesList) {
            // The "class" attribute is required and converted to EquipClassEnum; the cast relies
            // on getRequiredAttributeValue returning that type.
            EquipClassEnum classEnum = (EquipClassEnum) getRequiredAttributeValue(eqClassElement, "class", EquipClassEnum.class);
            PoolMemberEqClass eqClass = PoolMemberEqClass.findOrCreatePoolMemberEqClass(inPoolMember, classEnum);
            referencedPoolEqClasses.add(eqClass);
        }
        if (updateModeIsReplace(inEqClassesElement) && inPoolMember.getPoolmbrEqClasses() != null) {
            replace(inPoolMember.getPoolmbrEqClasses(), referencedPoolEqClasses);
        }
    }

    private void parsePoolMemberEqTypesElement(Element inEqTypesElement, PoolMember inPoolMember) throws BizViolation {
        Set<PoolMemberEquipType> referencedPoolEqTypes = new HashSet<PoolMemberEquipType>();
        List<Element> eqTypesList = (List<Element>) inEqTypesElement.getChildren("equpment-type", inEqTypesElement.getNamespace());
        for (Element eqTypeElement : eqTypesList) {
            // A member equipment type is identified by the combination of size, ISO group and
            // height, all three required, so changing any one of them addresses a different entry.
            EquipNominalLengthEnum eqSize = (EquipNominalLengthEnum) getRequiredAttributeValue(eqTypeElement, "size", EquipNominalLengthEnum.class);
            EquipIsoGroupEnum eqIsoGroup = (EquipIsoGroupEnum) getRequiredAttributeValue(eqTypeElement, "iso-group", EquipIsoGroupEnum.class);
            EquipNominalHeightEnum eqHeight = (EquipNominalHeightEnum) getRequiredAttributeValue(eqTypeElement, "height", EquipNominalHeightEnum.class);
            PoolMemberEquipType eqType = PoolMemberEquipType.findOrCreatePoolMemberEquipType(inPoolMember, eqSize, eqIsoGroup, eqHeight);
            setOptionalDateProperty(eqTypeElement, "joined", eqType, PoolField.POOLEQTYPE_JOINED);
            setOptionalDateProperty(eqTypeElement, "removed", eqType, PoolField.POOLEQTYPE_REMOVED);
            referencedPoolEqTypes.add(eqType);
        }
        // Replace works against this member's own equipment-type collection, not against the
        // pool's.
        if (updateModeIsReplace(inEqTypesElement) && inPoolMember.getPoolmbrEquipTypes() != null) {
            replace(inPoolMember.getPoolmbrEquipTypes(), referencedPoolEqTypes);
        }
    }
}

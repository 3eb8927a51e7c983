/*
 * Exports pools to XML, building one pool element per row from a scalar query over pool id, name,
 * tag and administrator fields. For each pool, `createOneEntityElement` sets the attributes from
 * the current row's values and then appends three nested sections in a fixed order: trucking
 * companies, equipment, and members. Each section comes from its own query filtered by the pool
 * key read from the current row. Each member element is filled in turn by two further queries
 * filtered by that member's key, one for equipment classes and one for equipment types. A
 * section's container element is only added when its query returns rows, and a null key or null
 * parent element logs a warning and skips the section.
 */
package com.talbero.inventory.business.pools;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.PoolsField;
import com.talbero.inventory.business.api.PoolField;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class SnxPoolExporter extends AbstractSnxXmlExporter implements SnxPoolBase {

    /**
     * Passes null translations and a null namespace to the base constructor.
     */
    protected SnxPoolExporter() {
        super(null, null);
    }

    protected  SnxPoolExporter(Map inTranslations, Namespace inNamespace) {
        super(inTranslations, inNamespace);
    }

    @Override
    protected DomainQuery createScalarQuery() {
        // These selected fields are the values that `createOneEntityElement` reads back when
        // building each pool's attributes.
        DomainQuery dq =  QueryUtils.createDomainQuery("Pool")
                .addDqField(PoolsField.POOL_ID)
                .addDqField(PoolsField.POOL_NAME)
                .addDqField(PoolsField.POOL_ADMIN_NAME)
                .addDqField(PoolsField.POOL_ADMIN_EMAIL)
                .addDqField(PoolsField.POOL_ADMIN_FAX)
                .addDqField(PoolsField.POOL_ADMIN_LIFE_CYCLE_STATE)
                .addDqField(PoolsField.POOL_ADMIN_MOBILE)
                .addDqField(PoolsField.POOL_ADMIN_PHONE)
                .addDqField(PoolsField.POOL_TAG)
                .setFullLeftOuterJoin(true);

        return dq;
    }
    @Override

    protected Element createOneEntityElement() {
        Element poolElement = createElement("pool");

        // The id uses the required attribute variant. Every other pool attribute uses the optional
        // variant.
        setAttributeFromField(poolElement, "id", PoolsField.POOL_ID);
        setOptionalAttributeFromField(poolElement, "name", PoolsField.POOL_NAME);
        setOptionalAttributeFromField(poolElement, "tag", PoolsField.POOL_TAG);
        setOptionalAttributeFromField(poolElement, "admin-name", PoolsField.POOL_ADMIN_NAME);
        setOptionalAttributeFromField(poolElement, "admin-email1", PoolsField.POOL_ADMIN_EMAIL);
        setOptionalAttributeFromField(poolElement, "admin-fax", PoolsField.POOL_ADMIN_FAX);
        setOptionalAttributeFromField(poolElement, "admin-life-cycle-state", PoolsField.POOL_ADMIN_LIFE_CYCLE_STATE);
        setOptionalAttributeFromField(poolElement, "admin-mobile", PoolsField.POOL_ADMIN_MOBILE);
        setOptionalAttributeFromField(poolElement, "admin-phone", PoolsField.POOL_ADMIN_PHONE);
        setOptionalAttributeFromField(poolElement, "name", PoolsField.POOL_NAME);

        // The call order fixes the order of the child sections inside each pool element.
        appendTruckingCompaniesElement(poolElement);
        appendEquipmentsElement(poolElement);
        appendMembersElement(poolElement);
        return poolElement;
    }


    /**
     * A compound path from the link's trucking company reference to that business unit's id, so
     * the query returns the readable id rather than a key.
     */
    private static final MetafieldId POOL_TRKCO_ID                  =
            MetafieldIdFactory.getCompoundMetafieldId(PoolsField.POOLTRKCO_TRUCKING_COMPANY, ArgoRefField.BZU_ID);

    /**
     * A compound path from a pool equipment row to the equipment's full id.
     */
    private static final MetafieldId POOL_EQUIPMENT_NBR                  =
            MetafieldIdFactory.getCompoundMetafieldId(PoolsField.POOLEQ_EQUIPMENT, ArgoRefField.EQ_ID_FULL);

    /**
     * A compound path from a pool member to its equipment operator's business unit id.
     */
    private static final MetafieldId POOL_MBR_EQ_OPR_ID                  =
            MetafieldIdFactory.getCompoundMetafieldId(PoolsField.POOLMBR_EQ_OPER, ArgoRefField.BZU_ID);


    private void appendTruckingCompaniesElement(Element inPoolElement) {
        // The pool key comes from the current row. When it is null, the section is skipped with a
        // warning instead of querying.
        Serializable poolGkey = (Serializable)getProperty(PoolsField.POOL_GKEY);
        if (poolGkey == null || inPoolElement == null) {
            LOGGER.warn("appendTruckingCompaniesElement called with null args");
            return;
        }

        // The column order is company id, then banned flag. The indexes read below must match this
        // `addDqField` order.
        DomainQuery dq = QueryUtils.createDomainQuery("PoolTruckCo")
                .addDqField(POOL_TRKCO_ID)
                .addDqField(PoolField.POOLTRKCO_BANNED)
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLTRKCO_POOL, poolGkey));

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        // Returns before creating the container when there are no rows, so pools without trucking
        // companies get no empty section.
        if (qr == null || qr.getTotalResultCount() == 0) return;

        Element truckingCompaniesElement = createElement("trucking-companies");

        for (Iterator iterator = qr.getIterator(); iterator.hasNext() ;) {
            Object[] v = (Object[])iterator.next();
            Element truckingCompanyElement = createElement("trucking-companie");

            Object id       = v[0];
            Object isbanned  = v[1];

            // The id is written with the required setter and the banned flag with the optional
            // one.
            setAttribute(truckingCompanyElement, "id", id);
            setOptionalAttribute(truckingCompanyElement, "is-banned", isbanned);

            truckingCompaniesElement.addContent(truckingCompanyElement);
        }

        inPoolElement.addContent(truckingCompaniesElement);
    }


    private void appendEquipmentsElement(Element inPoolElement) {
        Serializable poolGkey = (Serializable)getProperty(PoolsField.POOL_GKEY);
        if (poolGkey == null || inPoolElement == null) {
            LOGGER.warn("appendEquipmentsElement called with null args");
            return;
        }

        // The three columns are read back by index as equipment number, joined, and removed.
        DomainQuery dq = QueryUtils.createDomainQuery("PoolEquipment")
                .addDqField(POOL_EQUIPMENT_NBR)
                .addDqField(PoolField.POOLEQ_JOINED)
                .addDqField(PoolField.POOLEQ_REMOVED)
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQ_POOL, poolGkey));

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        // A pool with no equipment rows gets no equipment section.
        if (qr == null || qr.getTotalResultCount() == 0) return;

        Element equipmentsElement = createElement("equipments");

        for (Iterator iterator = qr.getIterator(); iterator.hasNext() ;) {
            Object[] v = (Object[])iterator.next();
            Element equipmentElement = createElement("equipment");

            Object nbr       = v[0];
            Object joined    = v[1];
            Object removed  = v[2];

            setAttribute(equipmentElement, "nbr", nbr);
            setOptionalAttribute(equipmentElement, "joined", joined);
            setOptionalAttribute(equipmentElement, "removed", removed);

            equipmentsElement.addContent(equipmentElement);
        }

        inPoolElement.addContent(equipmentsElement);
    }


    private void appendMembersElement(Element inPoolElement) {
        Serializable poolGkey = (Serializable)getProperty(PoolsField.POOL_GKEY);
        if (poolGkey == null || inPoolElement == null) {
            LOGGER.warn("appendMembersElement called with null args");
            return;
        }

        // The member key is selected first so each member's classes and types can be queried by
        // it. The key itself is not written to the XML.
        DomainQuery dq = QueryUtils.createDomainQuery("PoolMember")
                .addDqField(PoolField.POOLMBR_GKEY)
                .addDqField(POOL_MBR_EQ_OPR_ID)
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLMBR_POOL, poolGkey));

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        if (qr == null || qr.getTotalResultCount() == 0) return;

        Element membersElement = createElement("members");

        for (Iterator iterator = qr.getIterator(); iterator.hasNext() ;) {
            Object[] v = (Object[])iterator.next();
            Element memberElement = createElement("member");

            Object gkey      = v[0];
            Object oprId     = v[1];

            // The operator id is the only attribute on a member element. Everything else is nested
            // child elements.
            setAttribute(memberElement, "equipment-operator", oprId);
            // Equipment classes are appended before equipment types within each member.
            appendEquipmentClassesElement(memberElement, (Serializable) gkey);
            appendEquipmentTypesElement(memberElement, (Serializable) gkey);

            membersElement.addContent(memberElement);
        }

        inPoolElement.addContent(membersElement);
    }



    /**
     * Runs once per member row, so a pool with N members issues N class queries here and N more
     * for types.
     */
    private void appendEquipmentClassesElement(Element inMemberElement, Serializable inMemeberGkey) {


        if (inMemeberGkey == null || inMemberElement == null) {
            LOGGER.warn("appendEquipmentClassesElement called with null args");
            return;
        }

        // Each row holds a single column, the equipment class enum for this member.
        DomainQuery dq = QueryUtils.createDomainQuery("PoolMemberEqClass")
                .addDqField(PoolField.POOLEQCLASS_EQ_CLASS_ENUM)
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQCLASS_POOL_MEMBER, inMemeberGkey));

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        if (qr == null || qr.getTotalResultCount() == 0) return;

        Element eqClassesElement = createElement("equpment-classes");

        for (Iterator iterator = qr.getIterator(); iterator.hasNext() ;) {
            Object[] v = (Object[])iterator.next();
            Element eqClassElement = createElement("equpment-class");

            EquipClassEnum classEnum      = (EquipClassEnum) v[0];
            // The enum is cast from column 0 and turned into text by `eqClass2Str` before being
            // set as the attribute.
            setAttribute(eqClassElement, "class", eqClass2Str(classEnum));

            eqClassesElement.addContent(eqClassElement);
        }

        inMemberElement.addContent(eqClassesElement);
    }


    private void appendEquipmentTypesElement(Element inMemberElement, Serializable inMemeberGkey) {


        if (inMemeberGkey == null || inMemberElement == null) {
            LOGGER.warn("appendEquipmentTypesElement called with null args");
            return;
        }

        // The five columns are read back by index as height, ISO group, length, joined, and
        // removed. The query and the reads must change together.
        DomainQuery dq = QueryUtils.createDomainQuery("PoolMemberEquipType")
                .addDqField(PoolField.POOLEQTYPE_HEIGHT)
                .addDqField(PoolField.POOLEQTYPE_ISO_GROUP)
                .addDqField(PoolField.POOLEQTYPE_LENGTH)
                .addDqField(PoolField.POOLEQTYPE_JOINED)
                .addDqField(PoolField.POOLEQTYPE_REMOVED)
                .addDqPredicate(PredicateFactory.eq(PoolField.POOLEQTYPE_POOL_MEMBER, inMemeberGkey));

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        if (qr == null || qr.getTotalResultCount() == 0) return;

        Element eqTypesElement = createElement("equpment-types");

        for (Iterator iterator = qr.getIterator(); iterator.hasNext() ;) {
            Object[] v = (Object[])iterator.next();
            Element eqTypeElement = createElement("equpment-type");

            Object height    = v[0];
            Object isoGroup  = v[1];
            Object length    = v[2];
            Object joined    = v[3];
            Object removed  = v[4];

            setOptionalAttribute(eqTypeElement, "height", height);
            setOptionalAttribute(eqTypeElement, "iso-group", isoGroup);
            // The length column is written under the attribute name "size".
            setOptionalAttribute(eqTypeElement, "size", length);
            setOptionalAttribute(eqTypeElement, "joined", joined);
            setOptionalAttribute(eqTypeElement, "removed", removed);

            eqTypesElement.addContent(eqTypeElement);
        }

        inMemberElement.addContent(eqTypesElement);
    }


    /**
     * Shared by every section method to log the warnings from their null-argument guards.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxPoolExporter.class);

}

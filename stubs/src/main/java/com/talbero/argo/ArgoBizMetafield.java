/*
 * Defines constants, each built by MetafieldIdFactory.valueOf from a camel-case string that
 * follows the constant's name; the private constructor keeps the class from being instantiated.
 */
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: the metafield ids of the non-persistent business values passed between layers, each id the property path it names. */
public class ArgoBizMetafield {

    private ArgoBizMetafield() {
    }

    public static final MetafieldId BASE_ENTITY = MetafieldIdFactory.valueOf("baseEntity");
    public static final MetafieldId BASE_ENTITY_GKEYS = MetafieldIdFactory.valueOf("baseEntityGkeys");
    public static final MetafieldId CHE_SHORT_NAME = MetafieldIdFactory.valueOf("cheShortName");
    public static final MetafieldId DA_GROOVY_CODE = MetafieldIdFactory.valueOf("daGroovyCode");
    public static final MetafieldId DOUBLE_BLIND_EXISTING_EQ_ID_FULL = MetafieldIdFactory.valueOf("doubleBlindExistingEqIdFull");
    public static final MetafieldId DOUBLE_BLIND_IS_CHECK_DIGIT_CORRECTION_ON = MetafieldIdFactory.valueOf("doubleBlindIsCheckDigitCorrectionOn");
    public static final MetafieldId DOUBLE_BLIND_IS_ID_VALID = MetafieldIdFactory.valueOf("doubleBlindIsIdValid");
    public static final MetafieldId DQ_EXISTING_DATA_SOURCE = MetafieldIdFactory.valueOf("dqExistingDataSource");
    public static final MetafieldId EDI_POSTING_ACTION_ENUM = MetafieldIdFactory.valueOf("ediPostingActionEnum");
    public static final MetafieldId EDI_POSTING_FACT_UNIT_CATEGORY = MetafieldIdFactory.valueOf("ediPostingFactUnitCategory");
    public static final MetafieldId EMAPP_MAPPED_VALUES = MetafieldIdFactory.valueOf("emappMappedValues");
    public static final MetafieldId EQUIPMENT_OPERATOR = MetafieldIdFactory.valueOf("equipmentOperator");
    public static final MetafieldId EQUIPMENT_OPERATOR_ID = MetafieldIdFactory.valueOf("equipmentOperatorId");
    public static final MetafieldId EQUIPMENT_OWNER = MetafieldIdFactory.valueOf("equipmentOwner");
    public static final MetafieldId EQUIPMENT_OWNER_ID = MetafieldIdFactory.valueOf("equipmentOwnerId");
    public static final MetafieldId EVENT_AFFECTED_ENTITY_CLASS = MetafieldIdFactory.valueOf("eventAffectedEntityClass");
    public static final MetafieldId EVENT_AFFECTED_ENTITY_KEY = MetafieldIdFactory.valueOf("eventAffectedEntityKey");
    public static final MetafieldId EVENT_EFFECT_IS_REQUIRED = MetafieldIdFactory.valueOf("eventEffectIsRequired");
    public static final MetafieldId EVENT_EFFECT_METAFIELD_ID = MetafieldIdFactory.valueOf("eventEffectMetafieldId");
    public static final MetafieldId EVENT_EFFECT_VALUE = MetafieldIdFactory.valueOf("eventEffectValue");
    public static final MetafieldId EVENT_FIELD_CHANGE_METAFIELD_ID = MetafieldIdFactory.valueOf("eventFieldChangeMetafieldId");
    public static final MetafieldId EVENT_FIELD_CHANGE_NEW_VALUE = MetafieldIdFactory.valueOf("eventFieldChangeNewValue");
    public static final MetafieldId EVENT_FIELD_CHANGE_PREV_VALUE = MetafieldIdFactory.valueOf("eventFieldChangePrevValue");
    public static final MetafieldId EVENT_FLEX_FIELDS = MetafieldIdFactory.valueOf("eventFlexFields");
    public static final MetafieldId EVENT_MUTATED_FIELDS = MetafieldIdFactory.valueOf("eventMutatedFields");
    public static final MetafieldId EVENT_NOTE = MetafieldIdFactory.valueOf("eventNote");
    public static final MetafieldId EVENT_QUANTITY = MetafieldIdFactory.valueOf("eventQuantity");
    public static final MetafieldId EVENT_QUANTITY_UNIT = MetafieldIdFactory.valueOf("eventQuantityUnit");
    public static final MetafieldId EVENT_RESPONSIBLE_PARTY = MetafieldIdFactory.valueOf("eventResponsibleParty");
    public static final MetafieldId EVENT_TYPE_CAN_BULK_UPDATE = MetafieldIdFactory.valueOf("eventTypeCanBulkUpdate");
    public static final MetafieldId EVENT_TYPE_DESCRIPTION = MetafieldIdFactory.valueOf("eventTypeDescription");
    public static final MetafieldId EVENT_TYPE_ID = MetafieldIdFactory.valueOf("eventTypeId");
    public static final MetafieldId EVENT_TYPE_IS_BILLABLE = MetafieldIdFactory.valueOf("eventTypeIsBillable");
    public static final MetafieldId FLAG_TYPE_ID = MetafieldIdFactory.valueOf("flagTypeId");
    public static final MetafieldId GATE_RESTRICT_TABLE_KEY = MetafieldIdFactory.valueOf("gateRestrictTableKey");
    public static final MetafieldId GNTE_APPLIED_TO_EVENT_ID = MetafieldIdFactory.valueOf("gnteAppliedToEventId");
    public static final MetafieldId IMPEDIMENT_AFFECTED_ENTITY_CLASS = MetafieldIdFactory.valueOf("impedimentAffectedEntityClass");
    public static final MetafieldId IMPEDIMENT_AFFECTED_ENTITY_KEY = MetafieldIdFactory.valueOf("impedimentAffectedEntityKey");
    public static final MetafieldId IMPEDIMENT_APPLIED_TO_CLASS = MetafieldIdFactory.valueOf("impedimentAppliedToClass");
    public static final MetafieldId IMPEDIMENT_APPLIED_TO_KEY = MetafieldIdFactory.valueOf("impedimentAppliedToKey");
    public static final MetafieldId IMPEDIMENT_GUARDIAN_CLASS = MetafieldIdFactory.valueOf("impedimentGuardianClass");
    public static final MetafieldId IMPEDIMENT_GUARDIAN_KEY = MetafieldIdFactory.valueOf("impedimentGuardianKey");
    public static final MetafieldId IS_QUAY_CRANE = MetafieldIdFactory.valueOf("isQuayCrane");
    public static final MetafieldId LINEOP_TRUCKING_COMPANY_TABLE_KEY = MetafieldIdFactory.valueOf("lineopTruckingCompanyTableKey");
    public static final MetafieldId PODRULE_TABLE_KEY = MetafieldIdFactory.valueOf("podruleTableKey");
    public static final MetafieldId REP_AGENT_TABLE_KEY = MetafieldIdFactory.valueOf("repAgentTableKey");
    public static final MetafieldId SERVICEABLES = MetafieldIdFactory.valueOf("serviceables");
    public static final MetafieldId SRV_ORDR_NBR = MetafieldIdFactory.valueOf("srvOrdrNbr");
    public static final MetafieldId STATISTIC = MetafieldIdFactory.valueOf("statistic");
    public static final MetafieldId VSL_SERVICE_TABLE_KEY = MetafieldIdFactory.valueOf("vslServiceTableKey");
    public static final MetafieldId VV_LINE_LIST_DQ = MetafieldIdFactory.valueOf("vvLineListDq");
}

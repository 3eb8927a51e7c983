package com.talbero.inventory.business.units;

import com.talbero.argo.EdiHazard;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.HazardsNumberTypeEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardousGoods;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.imdg.SubsidiaryRisk;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base for EDI posters that turns EDI hazard segments into HazardItem value objects and
 * removes hazards already on a unit.
 */
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper,
        IContainerGrossWeightHelper {
  private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);

  /**
   * Returns one HazardItem per input, in input order. A null element throws. An unknown weight or
   * flash point unit is reported to the message collector, that field is left unset, and the loop
   * carries on.
   */
  protected ValueHolder[] extractHazardItemVaoArray(EdiHazard[] inEdiHazards) {
    ValueObject[] hazItems = new ValueObject[inEdiHazards.length];

    for (int haziCount = 0; haziCount < inEdiHazards.length; haziCount++) {

      EdiHazard ediHazard = inEdiHazards[haziCount];

      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("attachHazards: attach hazard " + ediHazard.getImdgClass());
      }
      String imdgId = ediHazard.getImdgClass();
      String unNbr = ediHazard.getUnNbr();
      ImdgClass imdgClass = ImdgClass.getEnum(imdgId);
      ValueObject hazItem = new ValueObject("HazardItem");
      // The UN-number lookup runs first and may prefill the proper name, IMDG class, placards and
      // secondary classes. The EDI values set below then override those lookup values wherever
      // they are written.
      updateHazardUsingUNNumber(hazItem, ediHazard.getUnNbr());
      hazItem.setFieldValue(UnitField.HZRDI_IMDG_CODE, imdgId);
      hazItem.setFieldValue(UnitField.HZRDI_U_NNUM, unNbr);
      String hazardType = ediHazard.getNbrType();
      if (StringUtils.isNotBlank(hazardType)) {
        hazItem.setFieldValue(UnitField.HZRDI_NBR_TYPE, HazardsNumberTypeEnum.getEnum(hazardType));
      }
      Object limitedQty = ediHazard.getLimitedQty();
      if(limitedQty instanceof Boolean) {
        hazItem.setFieldValue(InventoryField.HZRDI_LTD_QTY, limitedQty);
      }
      ImdgClass unImdgClass = (ImdgClass) hazItem.getFieldValue(UnitField.HZRDI_IMDG_CLASS);
      // The class from the EDI wins. The class found by UN number is used only when the EDI class
      // text does not resolve.
      if(imdgClass == null && unImdgClass != null) {
        imdgClass = unImdgClass;
      }
      if (imdgClass != null) {
        hazItem.setFieldValue(UnitField.HZRDI_IMDG_CLASS, imdgClass);
      }
      hazItem.setFieldValue(UnitField.HZRDI_PAGE_NUMBER, ediHazard.getImdgPageNbr());
      hazItem.setFieldValue(UnitField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.getEnum(ediHazard.getPackingGroup()));
      if (ediHazard.getHazardIdentificationNbr() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_HAZ_ID_UPPER, ediHazard.getHazardIdentificationNbr().getHazardIdentificationNbrUpper());
        hazItem.setFieldValue(UnitField.HZRDI_SUBSTANCE_LOWER, ediHazard.getHazardIdentificationNbr().getSubstanceIdentificationNbrLower());
      }
      String hazQuantity = ediHazard.getHazardQuantity();
      if (hazQuantity != null) {
        // An empty quantity is stored as null. A null quantity leaves the field untouched.
        hazItem.setFieldValue(UnitField.HZRDI_QUANTITY, hazQuantity.isEmpty() ? null : hazQuantity);
      }
      hazItem.setFieldValue(UnitField.HZRDI_M_F_A_G, ediHazard.getMedicalFirstAidGuideNbr());
      hazItem.setFieldValue(UnitField.HZRDI_PLANNER_REF, ediHazard.getPlannerReferenceNbr());
      String packingInstruction = ediHazard.getPackingInstruction();
      // Packing instruction is cut to its first 7 characters, e.g. "ABCDEFGHIJ" becomes "ABCDEFG".
      hazItem.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE,
              packingInstruction != null && packingInstruction.length() > 7 ? packingInstruction.substring(0,7) :
                      packingInstruction);
      hazItem.setFieldValue(UnitField.HZRDI_PACKING_GROUP, ediHazard.getPackingGroup());
      hazItem.setFieldValue(UnitField.HZRDI_EXPLOSIVE_CLASS, ediHazard.getExplosiveClass());
      hazItem.setFieldValue(UnitField.HZRDI_E_M_S_NUMBER, ediHazard.getEmergencyScheduleNbr());
      if(ediHazard.getEmergencyContact() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_EMERGENCY_TELEPHONE, ediHazard.getEmergencyContact());
      }
      if (ediHazard.getSecondaryIMO1() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O1, ediHazard.getSecondaryIMO1());
      }
      if (ediHazard.getSecondaryIMO2() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O2, ediHazard.getSecondaryIMO2());
      }
      hazItem.setFieldValue(UnitField.HZRDI_DECK_RESTRICTIONS, ediHazard.getDeckRestrictions());
      hazItem.setFieldValue(UnitField.HZRDI_NOTES, ediHazard.getHazardDescription());
      if (ediHazard.getHazardWt() != null) {
        try {
          Double hazardWtKg = convertWtToKg(ediHazard.getHazardWt(), ediHazard.getHazardWtUnit(), InventoryField.HZRDI_WEIGHT);
          hazItem.setFieldValue(InventoryField.HZRDI_WEIGHT, hazardWtKg);
        } catch (UnitUtils.UnknownUnitException e) {
          BizViolation bv = BizViolation.create(InventoryPropertyKeys.EDI_BOOKING_UNKNOWN_WEIGHT_UNIT, null, ediHazard.getHazardWtUnit());
          getMessageCollector().appendMessage(bv);
        }
      }

      try {
        hazItem.setFieldValue(UnitField.HZRDI_FLASH_POINT, convertTempToCel(ediHazard.getFlashPoint(), ediHazard.getFlashPointUnit(),
                UnitField.HZRDI_FLASH_POINT));
      } catch (UnitUtils.UnknownUnitException e) {
        BizViolation warning = BizWarning.create(InventoryPropertyKeys.ERRKEY_UNKNOWN_FLASH_POINT_UNIT, null);
        getMessageCollector().appendMessage(warning);
      }
      if(ediHazard.getMarinePollutants() instanceof Boolean) {
        hazItem.setFieldValue(UnitField.HZRDI_MARINE_POLLUTANTS, ediHazard.getMarinePollutants());
      }
      if (ediHazard.getHazardProperName() != null) {
        hazItem.setFieldValue(UnitField.HZRDI_PROPER_NAME, ediHazard.getHazardProperName());
      }
      hazItem.setFieldValue(UnitField.HZRDI_TECH_NAME, ediHazard.getHazardTechnicalName());
      // Placards already filled in from the UN-number lookup are read back so they are passed to
      // getPlacards along with the EDI hazard.
      ValueObject[] existingVaoArry = (ValueObject[]) hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
      hazItem.setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, getPlacards(existingVaoArry, ediHazard));

      hazItems[haziCount] = hazItem;
    }
    return hazItems;
  }

  /**
   * Returns null when no IMDG class can be found. It records a violation on the posting context,
   * with "" in place of a null class text.
   */
  @Nullable
  protected ValueObject ediHazard2ValueObject(EdiPostingContext inEdiPostingContext, EdiHazard inEdiHazard) {

    if (!isImdgClassResolvable(inEdiHazard)) {
      BizViolation newBv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_IMDG_CODE, null, (inEdiHazard.getImdgClass() == null ? "" : inEdiHazard.getImdgClass()), InventoryField.HZRDI_IMDG_CLASS);
      inEdiPostingContext.addViolation(newBv);
      return null;
    }

    ValueObject hazItem = new ValueObject("HazardItem");

    hazItem.setFieldValue(InventoryField.HZRDI_U_NNUM, inEdiHazard.getUnNbr());
    updateHazardUsingUNNumber(hazItem, inEdiHazard.getUnNbr());
    String hazardType = inEdiHazard.getNbrType();
    if (StringUtils.isNotBlank(hazardType)) {
      hazItem.setFieldValue(UnitField.HZRDI_NBR_TYPE, HazardsNumberTypeEnum.getEnum(hazardType));
    }
    Object limitedQty = inEdiHazard.getLimitedQty();
    if(limitedQty instanceof Boolean) {
      hazItem.setFieldValue(InventoryField.HZRDI_LTD_QTY, limitedQty);
    }
    //HazardItem has IMDG Class already prepopulated when it's found via Hazardous Goods,
    //hence giving priority to the one from EDI.
    String imdgId = inEdiHazard.getImdgClass();
    // The EDI class text is always stored as the IMDG code, even when it does not resolve to an
    // enum.
    ImdgClass imdgClass = ImdgClass.getEnum(imdgId);
    hazItem.setFieldValue(UnitField.HZRDI_IMDG_CODE, imdgId);
    if (imdgClass == null) {
      imdgClass = (ImdgClass) hazItem.getFieldValue(UnitField.HZRDI_IMDG_CLASS);
    }
    if (imdgClass != null) {
      hazItem.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, imdgClass);
    }

    hazItem.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.getEnum(inEdiHazard.getPackingGroup()));
    if(inEdiHazard.getMarinePollutants() instanceof Boolean) {
      hazItem.setFieldValue(InventoryField.HZRDI_MARINE_POLLUTANTS, inEdiHazard.getMarinePollutants());
    }
    // Unlike the array variant, an empty proper name here keeps the name found by UN number.
    if (inEdiHazard.getHazardProperName() != null && !inEdiHazard.getHazardProperName().isEmpty()) {
      hazItem.setFieldValue(InventoryField.HZRDI_PROPER_NAME, inEdiHazard.getHazardProperName());
    }
    hazItem.setFieldValue(InventoryField.HZRDI_TECH_NAME, inEdiHazard.getHazardTechnicalName());
    hazItem.setFieldValue(InventoryField.HZRDI_QUANTITY, safeGetLong(inEdiHazard.getHazardQuantity(), InventoryField.HZRDI_QUANTITY));
    String packingInstruction = inEdiHazard.getPackingInstruction();
    hazItem.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE,
            packingInstruction != null && packingInstruction.length() > 7 ? packingInstruction.substring(0,7) :
                    packingInstruction);

    if (inEdiHazard.getHazardWt() != null) {
      try {
        Double hazardWtKg = convertWtToKg(inEdiHazard.getHazardWt(), inEdiHazard.getHazardWtUnit(), InventoryField.HZRDI_WEIGHT);
        hazItem.setFieldValue(InventoryField.HZRDI_WEIGHT, hazardWtKg);
      } catch (UnitUtils.UnknownUnitException e) {
        BizViolation bv = BizViolation.create(InventoryPropertyKeys.EDI_BOOKING_UNKNOWN_WEIGHT_UNIT, null, inEdiHazard.getHazardWtUnit());
        getMessageCollector().appendMessage(bv);
      }
    }

    // Flash point stays null when the unit is unknown, so the field is explicitly cleared. The
    // violation goes to the posting context, not the message collector.
    Double flashC = null;
    String flashPoint = inEdiHazard.getFlashPoint();
    String flashPointUnit = inEdiHazard.getFlashPointUnit();

    try {
      flashC = convertTempToCel(flashPoint, flashPointUnit, InventoryField.HZRDI_FLASH_POINT);
    } catch (UnitUtils.UnknownUnitException uue) {
      BizViolation newBv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, flashPointUnit, InventoryField.HZRDI_FLASH_POINT, uue);
      inEdiPostingContext.addViolation(newBv);
    }
    hazItem.setFieldValue(InventoryField.HZRDI_FLASH_POINT, flashC);

    hazItem.setFieldValue(InventoryField.HZRDI_EXPLOSIVE_CLASS, inEdiHazard.getExplosiveClass());
    ValueObject[] existingVaoArry = (ValueObject[]) hazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
    hazItem.setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, getPlacards(existingVaoArry, inEdiHazard));
    hazItem.setFieldValue(UnitField.HZRDI_PAGE_NUMBER, inEdiHazard.getImdgPageNbr());

    if (inEdiHazard.getHazardIdentificationNbr() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_HAZ_ID_UPPER, inEdiHazard.getHazardIdentificationNbr().getHazardIdentificationNbrUpper());
      hazItem.setFieldValue(UnitField.HZRDI_SUBSTANCE_LOWER, inEdiHazard.getHazardIdentificationNbr().getSubstanceIdentificationNbrLower());
    }

    hazItem.setFieldValue(UnitField.HZRDI_M_F_A_G, inEdiHazard.getMedicalFirstAidGuideNbr());
    String plannerrefno = inEdiHazard.getPlannerReferenceNbr();
    // Planner reference is limited to 20 characters. Any trim warning is added to the posting
    // context's warnings.
    plannerrefno = trimIfMaxLengthExceeded(inEdiPostingContext.getWarnings(), plannerrefno, plannerrefno, 20);
    hazItem.setFieldValue(UnitField.HZRDI_PLANNER_REF, plannerrefno);
    hazItem.setFieldValue(UnitField.HZRDI_E_M_S_NUMBER, inEdiHazard.getEmergencyScheduleNbr());

    // The secondary classes from the EDI replace those set from subsidiary risks only when the EDI
    // supplies them.
    if (inEdiHazard.getSecondaryIMO1() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O1, inEdiHazard.getSecondaryIMO1());
    }
    if(inEdiHazard.getEmergencyContact() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_EMERGENCY_TELEPHONE, inEdiHazard.getEmergencyContact());
    }
    if (inEdiHazard.getSecondaryIMO2() != null) {
      hazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O2, inEdiHazard.getSecondaryIMO2());
    }
    hazItem.setFieldValue(UnitField.HZRDI_DECK_RESTRICTIONS, inEdiHazard.getDeckRestrictions());
    hazItem.setFieldValue(UnitField.HZRDI_NOTES, inEdiHazard.getHazardDescription());
    return hazItem;
  }

  /**
   * A null or blank UN number, or one with no HazardousGoods match, leaves the item unchanged. The
   * number is trimmed before the lookup.
   */
  private static void updateHazardUsingUNNumber(ValueObject inHazItem, String inUnNumber) {
    if (inUnNumber == null || inUnNumber.trim().isEmpty()) {
      return;
    }
    HazardousGoods hazardousGoods = HazardousGoods.findHazardousGoods(inUnNumber.trim());
    if (hazardousGoods == null) {
      return;
    }
    ImdgClass imdgClass = hazardousGoods.getHzgoodsImdgClass();
    String properName = hazardousGoods.getHzgoodsProperShippingName();
    if (properName != null) {
      inHazItem.setFieldValue(InventoryField.HZRDI_PROPER_NAME, properName);
    }
    if (imdgClass != null) {
      inHazItem.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, imdgClass);
    }
    updatePlacard(inHazItem, hazardousGoods);
  }

  /**
   * Placard order is the primary placard first, then subsidiary-risk placards in list order, then
   * any placards already on the item.
   */
  private static void updatePlacard(ValueObject inHazItem, HazardousGoods inHazardousGoods) {
    List placardList = new ArrayList();
    // Set placard for primary IMDG class if any
    Placard goodsPlacard = inHazardousGoods.getHzgoodsPlacard();
    if (goodsPlacard != null) {
      setPlacard(goodsPlacard.getPlacardText(), placardList);
    }
    // Set additional placards and secondary IMO classes, if any
    List<SubsidiaryRisk> subsidiaryRiskList = SubsidiaryRisk.findSubsidiaryRisk(inHazardousGoods.getHzgoodsGkey());
    if (subsidiaryRiskList != null && !subsidiaryRiskList.isEmpty()) {
      int count = 1;
      for (SubsidiaryRisk subsidiaryRisk : subsidiaryRiskList) {
        Placard plac = subsidiaryRisk.getSubriskPlacard();
        if (plac != null) {
          setPlacard(plac.getPlacardText(), placardList);
        }
        ImdgClass imdgClass = subsidiaryRisk.getSubriskImdgClass();
        // Only the first two subsidiary risks fill the secondary IMO fields. Later risks still add
        // their placards. A risk without a class writes null into its slot.
        if (count == 1) {
          inHazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O1, imdgClass);
        } else if (count == 2) {
          inHazItem.setFieldValue(UnitField.HZRDI_SECONDARY_I_M_O2, imdgClass);
        }
        count++;
      }
    }
    // Get the placard vao array of current hazard item.
    if (!placardList.isEmpty()) {
      ValueObject[] exisingPlacVaoArry = (ValueObject[]) inHazItem.getFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY);
      // Add existing placard in the list
      copyArrayToList(exisingPlacVaoArry, placardList);
      inHazItem.setFieldValue(InventoryBizMetafield.UNIT_HAZARD_ITEM_PLACARD_TABLE_KEY, (ValueObject[]) placardList.toArray(new ValueObject[placardList.size()]));
    }
  }


  /**
   * A null or empty array adds nothing.
   */
  private static void copyArrayToList(Object[] inArray, List inList) {
    if (inArray != null && inArray.length > 0) {
      Collections.addAll(inList, inArray);
    }
  }

  /**
   * The UN number is consulted only when the class text is null. A non-null class text that does
   * not resolve returns false, even when the UN number would give a class.
   */
  protected boolean isImdgClassResolvable(EdiHazard inEdiHazard) {
    if (inEdiHazard != null) {
      if (inEdiHazard.getImdgClass() != null) {
        if (ImdgClass.getEnum(inEdiHazard.getImdgClass()) != null) {
          return true;
        }
      } else {
        String unNumber = inEdiHazard.getUnNbr();
        if (unNumber != null) {
          HazardousGoods hazardousGoods = HazardousGoods.findHazardousGoods(unNumber.trim());
          if (hazardousGoods != null && hazardousGoods.getHzgoodsImdgClass() != null) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Only the first element is checked. A null array, an empty array or a null first element counts
   * as empty. So does a first element with neither an IMDG class nor a UN number.
   */
  protected boolean isEmptyHazard(EdiHazard[] inEdiHazards) {
    if (inEdiHazards == null || inEdiHazards.length == 0 || inEdiHazards[0] == null) {
      return true;
    }

    // Both fields null is tested on its own before the isEmpty test on the same two fields.
    if (inEdiHazards[0].getImdgClass() == null && inEdiHazards[0].getUnNbr() == null) {
      return true;
    }

    if (isEmpty(inEdiHazards[0].getImdgClass()) && isEmpty(inEdiHazards[0].getUnNbr())) {
      return true;
    }
    return false;
  }

  /**
   * Does nothing when the unit has no goods or no hazards. Each item's delete event is recorded
   * before it is removed through the iterator, so the traced field changes list every removed
   * item.
   */
  protected void removeHazardsFromUnit(EdiPostingContext inEdiPostingContext, Unit inUnit) {

    if (inUnit.getUnitGoods() != null) {
      Hazards existingHazards = inUnit.getUnitGoods().getGdsHazards();
      if (existingHazards != null) {
        Iterator itOldHazards = existingHazards.getHazardItemsIterator();
        HazardItem oldItem;
        while (itOldHazards.hasNext()) {
          oldItem = (HazardItem) itOldHazards.next();
          oldItem.recordDeleteEvent(inUnit.getUnitGoods().getGdsUnit(), inEdiPostingContext.getTracedFieldChanges(), null);
          itOldHazards.remove();
        }
        //Removing hazards from the unit.
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_HAZARDS, null);
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_IS_HAZARDOUS, Boolean.FALSE);
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_THREE_MAIN_HAZARD_U_N_NUMBERS, null);
        inUnit.getUnitGoods().setFieldValue(InventoryField.GDS_IMDG_TYPES, null);
      }
    }
  }

  /**
   * Single-hazard form of the check above: empty when null or when both the IMDG class and the UN
   * number are empty.
   */
  protected boolean isEmptyHazard(EdiHazard inEdiHazards) {
    if (inEdiHazards == null) {
      return true;
    }

    if (isEmpty(inEdiHazards.getImdgClass()) && isEmpty(inEdiHazards.getUnNbr())) {
      return true;
    }
    return false;
  }

  /**
   * Returns null, and creates no Hazards entity, when isEdiHazardsValid rejects the input or no
   * items are produced.
   */
  @Nullable
  protected Hazards createHazards(EdiHazard[] inEdiHazards) throws BizViolation {
    Hazards hazards = null;
    if (isEdiHazardsValid(inEdiHazards)) {
//find hazards and add it to hazard items and place the hazard items to hazard
      ValueHolder[] vaoArray = extractHazardItemVaoArray(inEdiHazards);
      if (vaoArray != null && vaoArray.length > 0) {
        hazards = Hazards.createHazardsEntity();
        hazards.setHazardsHazItemsVao(vaoArray);
      }
    }
    return hazards;
  }
}

package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.BizViolation;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mobile Yard Inventory Manager Interface
 *
 */
public interface MobileYardInventoryManager {
     public static final String BEAN_ID = "mobileYardInventoryManager";

     /**
      * For wheeled zone, return section positions, and the wheeled equipment length is supported by ground slot
      *
      * @param inYard yard
      * @param zoneId zone id
      * @param inEquipLength equipment length
      * @param ignoreReservation indicate ignore reservation or not
      * @return section positions
      * @throws BizViolation bv
      */
     public List<LocPosition> getWheeledYardSectionPositions(@NotNull Yard inYard,
                                                             @NotNull String zoneId,
                                                             @NotNull EquipBasicLengthEnum inEquipLength,
                                                             Boolean ignoreReservation) throws BizViolation;



     /**
      * get the stack positions under the stack name, and the equipment length is supported by ground slot
      *
      * @param inYard yard
      * @param sectionId sectionId
      * @param inEquipLength equipment length
      * @throws BizViolation  Business Violation
      * @return List Of LocPosition object
      */
      @Nullable
      public List<LocPosition> getYardStackPositions(@NotNull Yard inYard,
                                                     @NotNull String sectionId,
                                                     @NotNull EquipBasicLengthEnum inEquipLength) throws BizViolation;
}

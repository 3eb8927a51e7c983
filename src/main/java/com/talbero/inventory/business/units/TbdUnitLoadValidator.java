/*
 * Validates a TBD unit for rail or vessel load, letting a merge extension handler take over. The
 * handler is looked up by bean name on each call. validateAll and
 * isCarryUnderwayMoveStageAllowedForVesselLoad use built-in logic only when the handler reports no
 * extension or a disabled one; otherwise they defer to the handler. Stow factors must match
 * exactly for loaded units. For empty (MTY) units, both stow factors are split on "/" and compared
 * as multisets after category qualifiers, POD ids and blank chunks are dropped.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.extension.handlers.ITbdUnitValidationMergeHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TbdUnitLoadValidator extends AbstractTbdUnitValidator {

    public TbdUnitLoadValidator(TbdUnit inTbdUnit, UnitFacilityVisit inUfv) throws BizViolation {
        super(inTbdUnit, inUfv);
    }

    public void validateUfvSwappableForCarrierLoad() throws BizViolation {
        final UnitFacilityVisit ufv = getUfv();
        final TbdUnit tbdu = getTbdUnit();

        String ufvStowFactor = ufv.obtainUfvStowFactor();
        String tbduUnitStowFactor = tbdu.getTbduStowFactor();

        Object[] msgParams = {ufvStowFactor, tbduUnitStowFactor};
        // The violation is built up front with both stow factors as message parameters, so either
        // branch throws the same message.
        final BizViolation bv = BizViolation.create(InventoryPropertyKeys.TBD_STOW_FACTOR_MISMATCH, (Throwable) null, null, null, msgParams);
        if (FreightKindEnum.MTY.equals(ufv.getUfvUnit().getUnitFreightKind())) {
            if (!handleStowFactorComparisonWithoutPod(tbdu, ufv)) {
                throw bv;
            }
        } else {
            // Non-empty units need the two stow factor strings to be equal, so "E/P1" and "P1/E"
            // are a mismatch here.
            if (!ufvStowFactor.equals(tbduUnitStowFactor)) {
                LOGGER.error("Mismatched StowFactors.", bv);
                throw bv;
            }
        }
    }


    public void validateAll(WiMoveKindEnum inWiMoveKindEnum) throws BizViolation {

       final UserContext uc = ContextHelper.getThreadUserContext();
       ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc, "TbdUnitValidationMerge", null);
       // The validator is passed into the extension context under the name VALIDATOR.
       extensionContext.setParameter("VALIDATOR", this);

       // Any move kind other than RailLoad, including null, is handled as VESSEL_LOAD.
       if (WiMoveKindEnum.RailLoad.equals(inWiMoveKindEnum)) {
          extensionContext.setParameter("TRIGGER", "RAIL_LOAD");
       } else {
          extensionContext.setParameter("TRIGGER", "VESSEL_LOAD");
       }

      ITbdUnitValidationMergeHandler handler = ((ITbdUnitValidationMergeHandler) PortalApplicationContext
            .getBean("tbdUnitValidateMergeXtensionHandler"));
      // If no extension is present or it is disabled, the built-in checks run. Otherwise the
      // handler has done the work, and any error it put in the bound message collector becomes one
      // BizViolation.
      ArgoExtensionResponse response = handler.invoke(extensionContext);
       // if no-extension or extension has been diabled then do built in validations
       // else the handler call will take care of either
           if(shouldInvokeBuiltInValidations(response.getStatus())) {
             // invoke the built in validation logic
             doBuiltInValidations();
           }
        else {
              // Extension is enabled and is running
              // if there was any error registered then throw a bv
            MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
            // The collector is null-checked, because bound parms may carry none; in that case
            // nothing is thrown.
            if (mc != null && mc.hasError()) {
                throw CarinaUtils.convertToBizViolation(mc);
            }
        }
    }


    /**
     * Runs five checks in this order; the first violation stops the rest.
     */
    public void doBuiltInValidations() throws BizViolation {
      validateIfContainerReservedForAnotherOrder();
      validateFreightKind();
      validateContainerIsInTheYard();
      validateUfvSwappableForCarrierLoad();
      validateLineOperator();
    }

    public boolean isCarryUnderwayMoveStageAllowedForVesselLoad() {
        final UserContext uc = ContextHelper.getThreadUserContext();
        ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(uc, "TbdUnitValidationMerge", "performValidationToLoadAtCarryUnderwayStage");
        extensionContext.setParameter("TRIGGER", "TBD_CARRY_UNDERWAY_VSL_LOAD");

        ITbdUnitValidationMergeHandler handler = ((ITbdUnitValidationMergeHandler) PortalApplicationContext.getBean("tbdUnitValidateMergeXtensionHandler"));
        ArgoExtensionResponse response = handler.invoke(extensionContext);
        // Defaults to true; only a running extension can turn this off, through the handler's
        // answer after invoke.
        boolean validation = true;
        if (!shouldInvokeBuiltInValidations(response.getStatus())) {
            // Extension is enabled and is running; let the handler decide
            validation = handler.isCarryUnderwayStageAllowedToLoad();
        }

        return validation;
    }

    /**
     * Helper method checks the extension response status and decides whether builtin validations should be invoked
     */
    boolean shouldInvokeBuiltInValidations(ExtensionResponseStatus inResponseStatus) {
        // Every status other than these two counts as an extension that ran and owns the outcome.
        return ExtensionResponseStatus.NO_EXTENSION.equals(inResponseStatus) || ExtensionResponseStatus.EXTENSION_DISABLED.equals(inResponseStatus);
    }

    /**
     * Worked example: TBD stow factor "E/P1/HEAVY" with category EXPORT and POD1 id "P1" keeps
     * only HEAVY. Visit stow factor "HEAVY/P1" with routing POD1 "P1" also keeps only HEAVY. The
     * sizes are equal and the remove succeeds, so the result is true.
     */
    private static boolean handleStowFactorComparisonWithoutPod(TbdUnit inTbdUnit, UnitFacilityVisit inUfv) {
        final List<String> tbduStowFactor = new ArrayList<String>();
        final List<String> ufvStowFactor = new ArrayList<String>();
        // Used for empty (MTY) units: stow factor chunks matching the category qualifier or the POD are ignored.
        if (inTbdUnit.getTbduStowFactor().isEmpty() && inUfv.obtainUfvStowFactor().isEmpty()) {
            // Two empty stow factors match at once, without any splitting.
            return true;
        }

        String[] tbduStowFactorChunks = inTbdUnit.getTbduStowFactor().split("/");
        String[] ufvStowFactorChunks = inUfv.obtainUfvStowFactor().split("/");


        // collect the chunks of both stow factors that are not accounted for by category or POD
        for (String tbduStowFactorChunk : tbduStowFactorChunks) {
            if (((inTbdUnit.getTbduCategory() != null) && tbduStowFactorChunk.trim().equals(getStowQualifierFromCategoryEnum(inTbdUnit.getTbduCategory())))) {
                continue;
            }
            // The point id is compared with the trimmed chunk, and getPointUnlocId with the chunk
            // as it stands.
            if ((inTbdUnit.getTbduPOD1() != null) && (tbduStowFactorChunk.trim().equals(inTbdUnit.getTbduPOD1().getPointId()) || tbduStowFactorChunk.equals(inTbdUnit.getTbduPOD1().getPointUnlocId()))) {
                continue;
            }
            // Blank chunks are dropped, as on the visit's side, so an empty TBD stow factor is
            // compared as no chunks at all.
            if (tbduStowFactorChunk.trim().isEmpty()) {
                continue;
            }
            tbduStowFactor.add(tbduStowFactorChunk);
        }

        for (String ufvStowFactorChunk : ufvStowFactorChunks) {
            if ((inUfv.getUfvUnit().getUnitCategory() != null) && ufvStowFactorChunk.trim().equals(getStowQualifierFromCategoryEnum(inUfv.getUfvUnit().getUnitCategory()))) {
                continue;
            }
            if (inUfv.getUfvUnit().getUnitRouting() != null && inUfv.getUfvUnit().getUnitRouting().getRtgPOD1() != null) {
                // The visit is loaded again through HibernateApi by its gkey, and the routing POD
                // ids are read from that instance.
                UnitFacilityVisit thUfv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, inUfv.getUfvGkey());
                String rpID = thUfv.getUfvUnit().getUnitRouting().getRtgPOD1().getPointId();
                String rpUnlockID = thUfv.getUfvUnit().getUnitRouting().getRtgPOD1().getPointUnlocId();
                // Blank chunks are dropped both here and in the else branch below, so no blank
                // chunk ever enters the visit's list.
                if (ufvStowFactorChunk.trim().equals(rpID) || ufvStowFactorChunk.equals(rpUnlockID) || ufvStowFactorChunk.trim().isEmpty()) {
                    continue;
                }
            }
            else if (ufvStowFactorChunk.trim().isEmpty()) {
                continue;
            }

            // Kept chunks are stored untrimmed, so " A" and "A" count as different in the
            // comparison below.
            ufvStowFactor.add(ufvStowFactorChunk);
        }

        // get the results after handling for POD
        if (!tbduStowFactor.isEmpty() || !ufvStowFactor.isEmpty()) {
            // comparison
            if (tbduStowFactor.size() != ufvStowFactor.size()) { // if the lists are unequal
                // Different counts fail at once. For example, "HEAVY" against "HEAVY/TALL" fails
                // here.
                return false;
            }

            // Each TBD chunk removes one equal chunk from the visit's list, so duplicates must
            // pair up. For example, "A/A/B" against "A/B/B" passes the size test but fails on the
            // second A.
            for (String tdbuData : tbduStowFactor) {
                if (!ufvStowFactor.remove(tdbuData)) { // if any data of NOT present in both lists, bail out.
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Maps EXPORT to "E" and STORAGE to "M"; any other category falls back to "U".
     */
    private static String getStowQualifierFromCategoryEnum(UnitCategoryEnum inCategory) {
        String result;
        if (UnitCategoryEnum.EXPORT.equals(inCategory)) {
            result = CTGY_EXPORT;
        } else if (UnitCategoryEnum.STORAGE.equals(inCategory)) {
            result = CTGY_STORAGE;
        } else {
            result = CTGY_UNKNOWN;
        }
        return result;
    }

    private static final String CTGY_EXPORT = "E";
    private static final String CTGY_STORAGE = "M";
    private static final String CTGY_UNKNOWN = "U";

    private static final Logger LOGGER = Logger.getLogger(TbdUnitLoadValidator.class);
}

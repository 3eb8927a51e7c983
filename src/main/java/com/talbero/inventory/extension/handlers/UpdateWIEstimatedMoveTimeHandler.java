/*
 * Runs one method of an estimated-move-time extension script, chosen by the method name in the
 * context, and copies its result into the response. getCodeExtension finds the script by the
 * context's class name, and safeInvoke then dispatches on the method name, compared
 * case-insensitively. Getter-style methods store their value in the matching response field and
 * mark the response OK. The updateMoveTime path falls back to the script's legacy
 * updateWIEstimatedMoveTime when its newer calls return null or throw.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.IWiEmtUpdaterValidator;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EUpdateWIEstimatedMoveTime;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateWIEstimatedMoveTimeHandler extends AbstractExtensionHandler<ArgoExtensionContext, EUpdateWIEstimatedMoveTime, UpdateWIEstimatedMoveTimeExtensionResponse> implements IUpdateWIEstimatedMoveTimeHandler {

    @Override
    protected void safeInvoke(ArgoExtensionContext inContext, EUpdateWIEstimatedMoveTime inInterceptor, UpdateWIEstimatedMoveTimeExtensionResponse inOutResponse) {

        // Both names come from the caller's context; the class name is used here only in log
        // messages.
        final String methodName = inContext.getMethodName();
        final String className = inContext.getClassName();

        // The legacy method returns nothing, so this branch leaves the response fields and status
        // untouched.
        if (methodName.equalsIgnoreCase("updateWIEstimatedMoveTime")) {
            LOGGER.debug("calling legacy method for WI EMT generation");
            inInterceptor.updateWIEstimatedMoveTime();
        } else if (methodName.equalsIgnoreCase("getRepeatIntervalInMillis")) {
            final Long repeat = inInterceptor.getRepeatIntervalInMillis();
            inOutResponse.setFreqInMillis(repeat);
            inOutResponse.setStatus(ExtensionResponseStatus.OK);
        } else if (methodName.equalsIgnoreCase("getApplicablePowsForMoveTimeUpdate")) {
            final List<PointOfWork> pows = inInterceptor.getApplicablePowsForMoveTimeUpdate();
            inOutResponse.setPointsOfWork(pows);
            inOutResponse.setStatus(ExtensionResponseStatus.OK);
        } else if (methodName.equalsIgnoreCase("getValidator")) {
            final IWiEmtUpdaterValidator validator = inInterceptor.getValidator();
            inOutResponse.setValidator(validator);
            inOutResponse.setStatus(ExtensionResponseStatus.OK);
        } else if (methodName.equalsIgnoreCase("getDescription")) {
            inOutResponse.setDescription(inInterceptor.getDescription());
            inOutResponse.setStatus(ExtensionResponseStatus.OK);
        } else if (methodName.equalsIgnoreCase("updateMoveTime")) {

            // Two-step path: the points of work are fetched first and then passed to
            // updateMoveTime. If the legacy fallback runs instead, the response keeps no work
            // instructions and no status is set here.
            try {
                final List<PointOfWork> pows = inInterceptor.getApplicablePowsForMoveTimeUpdate();
                final List<WorkInstruction> wis = inInterceptor.updateMoveTime(pows);

                // Both results are checked only after both calls, so updateMoveTime is still
                // called when pows is null.
                if (pows == null || wis == null) {
                    LOGGER.debug("Invoking legacy method updateWIEstimatedMoveTime() because  either method getApplicablePowsForMoveTimeUpdate() or method updateMoveTime(pows) returned null results");
                    inInterceptor.updateWIEstimatedMoveTime();
                } else {
                    inOutResponse.setWorkInstructions(wis);
                    inOutResponse.setStatus(ExtensionResponseStatus.OK);
                }
            } catch (Exception inEx) {
                // An exception from either call is only logged at debug level before the legacy
                // method runs; an exception from that legacy call propagates out of safeInvoke.
                LOGGER.debug("Caught exception calling updateMoveTime(pows) on EMT generator with class name " + className + ", calling legacy method", inEx);
                inInterceptor.updateWIEstimatedMoveTime();
            }
        } else {
            // An unknown method name is only logged: nothing is called on the script and the
            // response stays unchanged.
            LOGGER.debug("Invalid method name of " +inContext.getMethodName() + " specified for class " + className);
        }
    }


    @Nullable
    @Override
    protected IExtension getCodeExtension(ArgoExtensionContext inContext, UpdateWIEstimatedMoveTimeExtensionResponse inResponse) {
        // The script is looked up under the context's class name, so each caller names the script
        // it wants run.
        final String extensionName = inContext.getClassName();

        return findExtensionByName(inContext, extensionName, inResponse);
    }

    @NotNull
    @Override
    protected UpdateWIEstimatedMoveTimeExtensionResponse createExtensionResponse() {
        return new UpdateWIEstimatedMoveTimeExtensionResponse();
    }

    private static final Logger LOGGER = Logger.getLogger(UpdateWIEstimatedMoveTimeHandler.class);
}

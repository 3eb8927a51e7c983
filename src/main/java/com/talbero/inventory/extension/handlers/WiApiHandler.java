/*
 * Shared base for handlers that ask an API script to create a work instruction. safeInvoke calls
 * the subclass's callExtension and turns the result into the response. A null instruction gives
 * FAILED status with no instruction stored; any other result is stored with OK. The script lookup
 * defaults to the rail name, and the vessel subclasses override it.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.external.inventory.EWiApi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see com.talbero.inventory.external.inventory.EWiApi
 */
public abstract class WiApiHandler<T extends AbstractExtensionContext> extends AbstractExtensionHandler<T, EWiApi, WiApiExtensionResponse> {

    public static final String RAIL_WORKINSTRUCTION_GROOVY = "WorkInstructionApi";
    public static final String VESSEL_WORKINSTRUCTION_GROOVY = "VesselWorkInstructionApi";

    @Override
    protected void safeInvoke(T inContext, EWiApi inInterceptor, WiApiExtensionResponse inResponse) {
        final WorkInstruction wi = callExtension(inContext, inInterceptor, inResponse);
        // Null is the only failure signal here; exceptions from callExtension are not caught in
        // this method.
        if (wi == null) {
            inResponse.setStatus(ExtensionResponseStatus.FAILED);
        } else {
            inResponse.setWi(wi);
            inResponse.setStatus(ExtensionResponseStatus.OK);
        }
    }

    /**
     * Subclasses choose which planning method of the script to call and which context fields to
     * pass to it.
     */
    protected abstract WorkInstruction callExtension(T inContext, EWiApi inInterceptor, WiApiExtensionResponse inResponse);

    @Nullable
    @Override
    protected IExtension getCodeExtension(T inContext, WiApiExtensionResponse inResponse) {
        return findExtensionByName(inContext, RAIL_WORKINSTRUCTION_GROOVY, inResponse);
    }

    @NotNull
    @Override
    protected WiApiExtensionResponse createExtensionResponse() {
        return new WiApiExtensionResponse();
    }
}

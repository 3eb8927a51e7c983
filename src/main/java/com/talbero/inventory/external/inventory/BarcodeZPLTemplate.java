package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.ECallingContext;
import com.talbero.framework.util.BizViolation;

import org.apache.log4j.Level;
import org.jetbrains.annotations.Nullable;

/**
 * This class can be used to create different label formats for barcode. This sample shows the creation of a label that contains
 * a company name, bill of lading details and a barcode.
 */
public class BarcodeZPLTemplate implements IBarcodeTemplateInterceptor {

    @Override
    public String getTemplate() {
        // ^XA and ^XZ open and close the ZPL label. The braced property paths and the %1 argument
        // are returned unsubstituted.
        String zplTemplate = "^XA " +
                "^POI " +
                "^CF0,30 \n" +
                "^FO150,100^AO60,60^FD Sample Company ^FS \n" +
                "^FO100,250^GB700,1,3^FS \n" +
                "^FO100,300^FD {blNbr} ^FS \n" +
                "^FO100,350^FD {lotId} ^FS \n" +
                "^FO100,400^FD {lotBlitemInbound.blitemBl.blCarrierVisit.cvId} ^FS " +
                "^FO100,450^FD {lotBlitemInbound.blitemBl.blPol.pointId} ^FS \n" +
                "^FO100,500^FD {lotBlitemInbound.blitemCommodity.cmdyId} ^FS " +
                "^CFA,15 " +
                "^BY3,2,270 " +
                "^FO100,600^BC^FD  %1\\$s ^FS " +
                "^XZ \n";
        return zplTemplate;
    }

    /**
     * The logging and error methods do nothing, so any message passed to them is dropped.
     */
    public void log(String inMessage) {

    }

    public void log(Level inLogLevel, String inMessage) {

    }

    public void registerError(String inErrorMessage) {

    }

    /**
     * No calling context or library is provided; both methods always return null.
     */
    @Nullable
    public ECallingContext getCallingContext() {
        return null;
    }

    @Nullable
    public Object getLibrary(String inName) throws BizViolation {
        return null;
    }
}

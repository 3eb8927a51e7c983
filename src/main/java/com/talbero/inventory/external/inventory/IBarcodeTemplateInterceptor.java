/*
 * Supplies a barcode template as a String.
 */
package com.talbero.inventory.external.inventory;

public interface IBarcodeTemplateInterceptor {

    String getTemplate();
}

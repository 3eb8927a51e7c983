/*
 * Declares a switch, registered under a bean id, that skips the unit identifier element.
 */
package com.talbero.inventory.business.units;

public interface ISnxGoodsDeclarationExporter {

	public final String BEAN_ID = "snxUnitIdentityExporter";

	public  void dontAppendUnitIdentifierElement();

}

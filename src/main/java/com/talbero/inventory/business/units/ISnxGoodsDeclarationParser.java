/*
 * Declares parsing one goods XML element into a unit's goods declaration, failing with
 * BizViolation.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.util.BizViolation;

import org.jdom.Element;

public interface ISnxGoodsDeclarationParser {
	public GoodsDeclaration parseElement(final Element inGbXmlGoodsElement,final Unit inUnit) throws BizViolation;
}

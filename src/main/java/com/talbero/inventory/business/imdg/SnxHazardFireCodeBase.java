/*
 * Names the XML element and attribute strings that the hazard fire code exporter and importer both
 * use, so each side writes and reads the same names.
 */
package com.talbero.inventory.business.imdg;

public interface SnxHazardFireCodeBase {

	public static final String E_HAZARD_FIRE_CODE                       = "hazard-fire-code";
	public static final String A_IMDG_CLASS                             = "imdg-class";
	public static final String A_UN_NUMBER                              = "un-number";
	public static final String A_FIRE_CODE                              = "fire-code";
	public static final String A_FIRE_CODE_CLASS                        = "fire-code-class";
	public static final String A_DESCRIPTION                            = "description";

}

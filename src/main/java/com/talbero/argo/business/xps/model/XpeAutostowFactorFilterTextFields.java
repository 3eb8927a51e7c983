package com.talbero.argo.business.xps.model;

import com.talbero.inventory.business.filters.AutostowFactorFilterTextFields;

import java.io.Serializable;

/**
 * Serializable autostow factor filter text fields for the XPE.
 */
public class XpeAutostowFactorFilterTextFields extends AutostowFactorFilterTextFields implements Serializable
{
}

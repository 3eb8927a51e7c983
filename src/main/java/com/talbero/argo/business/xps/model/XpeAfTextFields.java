package com.talbero.argo.business.xps.model;

import com.talbero.inventory.business.filters.AfTextFields;

import java.io.Serializable;

/**
 * Serializable filter text fields for the XPE.
 */
public class XpeAfTextFields extends AfTextFields implements Serializable
{
}

package com.talbero.argo.business.xps.model;

import com.talbero.inventory.business.filters.AfWtArray;

import java.io.Serializable;

/**
 * Serializable filter weight array for the XPE.
 */
public class XpeAfWtArray extends AfWtArray implements Serializable
{
}

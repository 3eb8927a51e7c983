package com.talbero.argo.business.xps.model;

import com.talbero.inventory.business.filters.AutostowFactorFilterWtArray;

import java.io.Serializable;

/**
 * Serializable autostow factor filter weight array for the XPE.
 */
public class XpeAutostowFactorFilterWtArray extends AutostowFactorFilterWtArray implements Serializable
{
}

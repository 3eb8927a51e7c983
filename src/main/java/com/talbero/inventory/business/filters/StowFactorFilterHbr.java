package com.talbero.inventory.business.filters;

public abstract class StowFactorFilterHbr extends com.talbero.framework.persistence.HibernatingEntity {
}

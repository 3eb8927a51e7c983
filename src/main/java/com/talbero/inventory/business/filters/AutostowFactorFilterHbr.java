package com.talbero.inventory.business.filters;

public abstract class AutostowFactorFilterHbr extends com.talbero.framework.persistence.HibernatingEntity {
}

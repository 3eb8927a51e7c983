package com.talbero.inventory.business.filters;

public abstract class SectionFactorFilterHbr extends com.talbero.framework.persistence.HibernatingEntity {
}

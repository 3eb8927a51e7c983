package com.talbero.inventory.business.filters;

public abstract class EmptySelectionFilterHbr extends com.talbero.framework.persistence.HibernatingEntity {
}

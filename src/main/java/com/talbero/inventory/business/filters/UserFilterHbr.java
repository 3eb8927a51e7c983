package com.talbero.inventory.business.filters;

public abstract class UserFilterHbr extends com.talbero.framework.persistence.HibernatingEntity {
}

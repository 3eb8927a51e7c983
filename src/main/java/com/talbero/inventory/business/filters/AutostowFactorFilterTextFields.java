package com.talbero.inventory.business.filters;

public class AutostowFactorFilterTextFields extends com.talbero.framework.persistence.HibernatingEntity implements IXpsTableFilterTextFields {
}

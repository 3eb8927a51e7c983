package com.talbero.inventory.business.filters;

public class AutostowFactorFilterWtArray extends com.talbero.framework.persistence.HibernatingEntity implements IXpsTableFilterWeightArray {
}

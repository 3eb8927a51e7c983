package com.talbero.inventory.business.filters;

public interface IXpsTableFilterTextFields {
}

package com.talbero.inventory.business;

public interface IWiEmtUpdaterValidator {
}

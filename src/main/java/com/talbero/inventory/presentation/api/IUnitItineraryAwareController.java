package com.talbero.inventory.presentation.api;

public interface IUnitItineraryAwareController {
}

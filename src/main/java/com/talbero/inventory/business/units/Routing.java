package com.talbero.inventory.business.units;

public class Routing extends RoutingHbr {
}

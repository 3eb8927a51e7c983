package com.talbero.inventory.business.units.attach;

public class NodeSwipeRule {
}

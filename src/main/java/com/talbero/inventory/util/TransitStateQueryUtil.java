package com.talbero.inventory.util;

public class TransitStateQueryUtil {
}

package com.talbero.inventory.util;

public class UiStowplanAccessor {
}

package com.talbero.inventory;

public class PoolsField {
}

package com.talbero.inventory;

public class InvField {
}

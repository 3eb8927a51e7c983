package com.talbero.inventory;

public class MovesField {
}

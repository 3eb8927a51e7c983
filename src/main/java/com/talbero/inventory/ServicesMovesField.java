package com.talbero.inventory;

public class ServicesMovesField {
}

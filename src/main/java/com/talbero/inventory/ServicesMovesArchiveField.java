package com.talbero.inventory;

public class ServicesMovesArchiveField {
}

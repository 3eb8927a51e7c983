package com.talbero.inventory.util.position;

public interface IPositionable {
}

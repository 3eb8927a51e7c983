package com.talbero.inventory.business.moves;

public interface IWorkFinder {
}

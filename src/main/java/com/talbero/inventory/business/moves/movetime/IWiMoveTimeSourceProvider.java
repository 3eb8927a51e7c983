package com.talbero.inventory.business.moves.movetime;

public interface IWiMoveTimeSourceProvider {
}

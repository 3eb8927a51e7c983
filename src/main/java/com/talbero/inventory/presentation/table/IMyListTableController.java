package com.talbero.inventory.presentation.table;

public interface IMyListTableController {
}

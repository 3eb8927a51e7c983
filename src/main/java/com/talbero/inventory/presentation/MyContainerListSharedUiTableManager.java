package com.talbero.inventory.presentation;

public class MyContainerListSharedUiTableManager {
}

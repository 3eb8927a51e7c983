package com.talbero.inventory.zk.controller;

public class ZkUnitQueryVariformUiCommandTableViewController {
}

package com.talbero.inventory.presentation.controller;

public interface IAttachEqTableViewReplaceQueryController {
}

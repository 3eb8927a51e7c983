/*
 * Single hook for replacing a table view's query.
 */
package com.talbero.inventory.presentation.controller;

public interface IAttachEqTableViewReplaceQueryController {

    void replaceQuery();
}

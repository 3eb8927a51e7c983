package com.talbero.inventory.upgrade.umr;

public interface IUeContext {
}

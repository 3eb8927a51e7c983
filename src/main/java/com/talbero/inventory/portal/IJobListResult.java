package com.talbero.inventory.portal;

public interface IJobListResult {
}

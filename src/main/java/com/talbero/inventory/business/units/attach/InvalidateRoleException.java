package com.talbero.inventory.business.units.attach;

public class InvalidateRoleException extends RuntimeException {
}

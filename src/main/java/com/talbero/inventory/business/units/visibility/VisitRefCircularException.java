package com.talbero.inventory.business.units.visibility;

public class VisitRefCircularException extends RuntimeException {
}

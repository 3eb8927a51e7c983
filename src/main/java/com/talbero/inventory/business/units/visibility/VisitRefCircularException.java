package com.talbero.inventory.business.units.visibility;

/**
 * Thrown when linking a visit would make the visits refer to each other in a circle.
 */
public class VisitRefCircularException extends RuntimeException {
}

/*
 * Declares an interface with no methods, usable only as a type.
 */
package com.talbero.inventory.business.imdg;

public interface SnxPlacardBase {
}

/*
 * Declares an empty interface in the pools package, with no members.
 */
package com.talbero.inventory.business.pools;

public interface SnxPoolBase {
}

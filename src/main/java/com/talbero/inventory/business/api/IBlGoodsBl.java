package com.talbero.inventory.business.api;

import java.io.Serializable;

/**
 * [A Carina Element]
 *
 * To reduce the number of conversion changes in the GroovyImpl list to an Interface list this class intermediates
 * between the API/XS java objects and the interfaces in the GroovyImpl (interface) list of objects.
 *
 */

public interface IBlGoodsBl {

    /**
     * Key of the underlying record, typed only as Serializable.
     */
    public Serializable getGkey();

    public IBillOfLading getBillOfLading();

}

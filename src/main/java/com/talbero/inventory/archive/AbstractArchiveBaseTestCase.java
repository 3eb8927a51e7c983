/*
 * Base for inventory archive tests; its validation hook only asserts that the entity it is given
 * is not null.
 */
package com.talbero.inventory.archive;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;

public abstract class AbstractArchiveBaseTestCase extends AbstractInventoryTestCase {



    public AbstractArchiveBaseTestCase(String inName) {
        super(inName);
    }

    public void doCustomValidation(HibernatingEntity entity) {
        assertNotNull("Entity not archived..", entity);
    }

}

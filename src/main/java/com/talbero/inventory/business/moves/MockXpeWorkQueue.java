/*
 * Stands in for a work queue. The constructor stores a yard gkey, pkey and queue name, and the
 * getters return the name and pkey as given.
 */
package com.talbero.inventory.business.moves;

public class MockXpeWorkQueue extends AbstractMockXpeWorkQueue {

    private Long _yardGkey;
	private Long _pkey;
    private String _name;
    
    public MockXpeWorkQueue(
    		Long inYardGkey,
    		Long inPkey, 
    		String inQueueName)
    {
    	super();
    	
    	_pkey = inPkey;
    	_name = inQueueName;
    	_yardGkey = inYardGkey;
    }

    public String getWorkqueueName() {
		return _name;
	}

	public Long getWorkqueuePkey() {
		return _pkey;
	}
}

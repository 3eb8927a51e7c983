/*
 * Mutable Long counter; increment replaces the held value with one more.
 */
package com.talbero.inventory.upgrade.umr;

public class Seq implements ISeq {
	public Seq(long inSeq) {
		_seq = new Long(inSeq);
	}

	@Override
	public Long get() {
		return _seq;
	}

	@Override
	public void increment() {
		_seq++;
	}

	private Long _seq;

}

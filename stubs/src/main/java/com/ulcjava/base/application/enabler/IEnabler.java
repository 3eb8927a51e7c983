package com.ulcjava.base.application.enabler;

/** Stand-in for ULC: a source that decides whether a button is enabled. */
public interface IEnabler {
}

package com.talbero.framework.presentation.view;

/** Stand-in for the host framework: TODO. */
public interface IIconGenerator {
}

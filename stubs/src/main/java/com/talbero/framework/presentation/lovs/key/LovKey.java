package com.talbero.framework.presentation.lovs.key;

/** Stand-in for the host framework: the key a list of values is fetched by. */
public interface LovKey {
    String getKey();

    /** The extra filter of the list (e.g. obsolete entries shown or not); null for none. */
    String getFilter();
}

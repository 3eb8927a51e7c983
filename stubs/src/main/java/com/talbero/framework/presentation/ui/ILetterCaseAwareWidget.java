package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.LetterCase;

/** Stand-in for the host framework: a text widget whose letter case can be set. */
public interface ILetterCaseAwareWidget {
    void setCaseSensitivity(LetterCase inLetterCase);
}

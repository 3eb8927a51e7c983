package com.talbero.framework.presentation.util;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.view.IconId;
import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: makes form buttons whatever the client. */
public class PresentationViewHelper {
    public static CarinaButton createButton(PropertyKey inLabel, IconId inIconId) {
        CarinaButton button = new CarinaButton(inLabel == null ? null : FrameworkPresentationUtils.getTranslation(inLabel));
        button.setIconId(inIconId);
        return button;
    }
}

package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.util.internationalization.PropertyKey;
import org.apache.log4j.Logger;

/**
 * Stand-in for the host framework: option dialogs. Nothing is shown: the message is logged and a
 * question is answered at once with the default (first) button of its set, YES or OK, as a user
 * confirming would, unless another answer was given for it (answerNext); the option command then runs with that answer.
 */
public class OptionDialog {
    private static final Logger LOGGER = Logger.getLogger(OptionDialog.class);
    private static ButtonType _nextAnswer;

    public static void showQuestion(PropertyKey inPrompt, PropertyKey inTitle, ButtonTypes inButtons,
                                    AbstractCarinaOptionCommand inCommand) {
        showMessage(inPrompt, null, inTitle, "questionMessage", inButtons, inCommand);
    }

    public static void showMessage(PropertyKey inPrompt, Object[] inParms, PropertyKey inTitle, String inMessageType,
                                   ButtonTypes inButtons, AbstractCarinaOptionCommand inCommand) {
        LOGGER.info(inMessageType + ": " + inPrompt + (inParms == null ? "" : " " + java.util.Arrays.toString(inParms)));
        if (inCommand != null) {
            ButtonType answer = _nextAnswer != null ? _nextAnswer : inButtons == null ? ButtonType.OK : inButtons.getDefaultButton();
            _nextAnswer = null;
            inCommand.execute(answer);
        }
    }

    /** The user's answer to the next message that asks one (a test answers NO to a question this way); then the default again. */
    public static void answerNext(ButtonType inAnswer) {
        _nextAnswer = inAnswer;
    }

    public static void showWarning(PropertyKey inPrompt, PropertyKey inTitle, ButtonTypes inButtons,
                                   AbstractCarinaOptionCommand inCommand) {
        showMessage(inPrompt, null, inTitle, "warningMessage", inButtons, inCommand);
    }

    public static void showInformation(PropertyKey inPrompt, PropertyKey inTitle, ButtonTypes inButtons,
                                       AbstractCarinaOptionCommand inCommand) {
        showMessage(inPrompt, null, inTitle, "informationMessage", inButtons, inCommand);
    }

    public static void showError(PropertyKey inPrompt, PropertyKey inTitle) {
        showError(inPrompt, null, inTitle);
    }

    public static void showError(PropertyKey inPrompt, Object[] inParms, PropertyKey inTitle) {
        showMessage(inPrompt, inParms, inTitle, "errorMessage", ButtonTypes.OK, null);
    }
}

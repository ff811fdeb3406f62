package cz.syrerio.app.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import cz.syrerio.app.AppRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers for the account screens: form input, dialogs, waiting for the app's background
 * work, and views that record what a presenter tells them.
 */
final class Screens {

    private Screens() {
    }

    /**
     * The id is that of the TextInputLayout; the text goes into the EditText inside it.
     */
    static void type(Activity screen, int inputLayoutId, String text) {
        ((TextInputLayout) screen.findViewById(inputLayoutId)).getEditText().setText(text);
    }

    /**
     * Returns null while the field shows no error.
     */
    static String error(Activity screen, int inputLayoutId) {
        CharSequence error = ((TextInputLayout) screen.findViewById(inputLayoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** Idles the main looper until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // waitFor returns false when the condition never held in time.
        if (!AppRunner.waitFor(condition)) {
            throw new AssertionError("Timed out");
        }
    }

    /** Waits for a dialog, types the input (if any), presses its positive button; returns its message. */
    static String answerDialog(String input) throws InterruptedException {
        // The dialog may only appear after background work, so the test waits until the latest one
        // is actually showing.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message view is taken before the click, which dismisses the dialog.
        TextView message = dialog.findViewById(android.R.id.message);
        if (input != null) {
            ((TextView) dialog.findViewById(cz.syrerio.app.R.id.input)).setText(input);
        }
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        // The looper runs so the button's handler has finished before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return message == null ? null : message.getText().toString();
    }

    /** A view that records each call as "method firstArgument" and says it is online. */
    static <T> T recorder(Class<T> view, List<String> calls) {
        return view.cast(Proxy.newProxyInstance(view.getClassLoader(), new Class<?>[] {view}, (proxy, method, args) -> {
            // Only the first argument is recorded; a call with no arguments records just the
            // method name.
            calls.add(method.getName() + (args == null ? "" : " " + args[0]));
            // Boolean methods answer true, so an online check passes and the presenter goes on to
            // its checks.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }));
    }
}

/*
 * Fills the contact form in section 6 and sends it. After each send the test checks the dialog
 * text, and after the last one the HTML the server stores and whether the form was cleared or
 * kept. openForm starts the app, so it must come after StandIn.start. send clicks the button,
 * reads the resulting dialog through Sections.awaitDialog and closes it with Sections.confirm
 * before returning its text.
 */
package cz.syrerio.app.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.view.activity.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /**
     * The section number passed to Sections.open and Sections.section.
     */
    private static final int FORM = 6;

    private StandIn standIn;
    private View form;

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void openForm() throws Exception {
        form = Sections.open(AppRunner.startApp(MainActivity.class), FORM).getView();
    }

    private void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private CheckBox box(int index) {
        // Options are taken by position in their container: 0 and 1 are the first two.
        return (CheckBox) ((ViewGroup) form.findViewById(R.id.form_checkbox_container)).getChildAt(index);
    }

    /** Sends the form and returns the dialog it shows, then closes that dialog. */
    private String send() throws Exception {
        form.findViewById(R.id.form_send).performClick();
        // The text comes back as two parts joined by "|"; field warnings sit after it and send
        // results before it.
        String dialog = Sections.awaitDialog(ShadowDialog.getLatestDialog());
        Sections.confirm(null);
        return dialog;
    }

    @Test
    public void requiredFieldsAreCheckedInOrderThenTheFormIsSentAndCleared() throws Exception {
        standIn = StandIn.start();
        openForm();
        // With nothing filled in, Name is the first required field reported.
        assertEquals("|Please fill in the field Name.", send());
        // The angle brackets check escaping: the stored HTML must show them as &lt; and &gt;.
        type(R.id.form_text, "Jana <Nová>");
        type(R.id.form_textarea, "Hello");
        // With Name and Message filled, the next missing required field is Topic.
        assertEquals("|Please fill in the field Topic.", send());
        type(R.id.form_select, "Complaint");
        box(0).setChecked(true);
        box(1).setChecked(true);

        assertEquals("The form was sent. Thank you.|", send());
        // The server keeps the sent form in its state directory under forms/.
        Path stored = standIn.server.stateDir().resolve("forms/6-1.html");
        // The optional Age field is still listed with an empty value, and the ticked boxes are
        // joined by ", " as "Events, News".
        assertEquals("<!-- to: office@example.com -->\n<p><strong>Name:</strong> Jana &lt;Nová&gt;</p>"
                + "<p><strong>Age:</strong> </p><p><strong>Topic:</strong> Complaint</p>"
                + "<p><strong>Message:</strong> Hello</p><p><strong>Interests:</strong> Events, News</p>\n",
                Files.readString(stored));
        // A successful send clears the text fields and the checkboxes.
        assertEquals("", ((TextView) form.findViewById(R.id.form_text)).getText().toString());
        assertFalse(box(0).isChecked());
    }

    @Test
    public void aRequiredCheckboxNeedsOneTickAndAFailedSendKeepsTheForm() throws Exception {
        // Field 5 is made required; the warning below shows it is Interests.
        standIn = StandIn.start(app -> Sections.section(app, FORM).getAsJsonArray("fields").get(5)
                .getAsJsonObject().addProperty("required", true));
        openForm();
        type(R.id.form_text, "Jana");
        type(R.id.form_select, "Question");
        type(R.id.form_textarea, "Hello");
        assertEquals("|Please fill in the field Interests.", send());
        box(1).setChecked(true);

        // With the server stopped, the next send cannot reach it.
        standIn.stop();
        assertEquals("The form could not be sent. Please try again.|", send());
        // The failed send keeps what was typed, and the button stays enabled so the user can
        // retry.
        assertEquals("Jana", ((TextView) form.findViewById(R.id.form_text)).getText().toString());
        assertTrue(form.findViewById(R.id.form_send).isEnabled());
    }
}

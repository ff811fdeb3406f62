/*
 * Robolectric tests of the vouchers section and the voucher screen, driven as a user would through
 * the Sections helpers. The first test opens the list from the drawer, opens a voucher, enters a
 * wrong code and then the right one, and checks that the used voucher leaves the list. The second
 * test builds VoucherActivity straight from an intent to cover the plain confirmation, a use
 * closed with back, and an error kept after a trip to the background. The use and answer helpers
 * chain dialogs: each passes the dialog shown before its action, so the next dialog is always a
 * new one.
 */
package cz.syrerio.app.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrerio.app.AppRunner;
import cz.syrerio.app.R;
import cz.syrerio.app.StandIn;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.VouchersSettings;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.VoucherActivity;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    /**
     * Assigned as the first step of each test, so that tearDown can stop it after every test.
     */
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Taps the drawer item, then waits up to 10 s for the list's adapter, which is set only once
     * the vouchers arrive from the background load; if it never appears, the assertion fails the
     * test.
     */
    private static ListView openVouchers(MainActivity main) throws Exception {
        View page = Sections.open(main, MainPresenter.VOUCHERS_SECTION_ID).getView();
        ListView list = page.findViewById(R.id.vouchers_list);
        assertTrue(Sections.await(() -> list.getAdapter() != null));
        return list;
    }

    /** Taps "use" and returns the dialog it shows. */
    private static String use(VoucherActivity voucher) throws Exception {
        voucher.findViewById(R.id.voucher_use).performClick();
        // The dialog shown before the tap is passed so that awaitDialog waits for a different
        // dialog that is showing; the result is "title|message".
        return Sections.awaitDialog(ShadowDialog.getLatestDialog());
    }

    /** Answers the shown dialog and returns the next one. */
    private static String answer(String input) throws Exception {
        // Kept before confirming, because the answered dialog stays the latest one until the app
        // shows the next dialog.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        Sections.confirm(input);
        return Sections.awaitDialog(shown);
    }

    @Test
    public void aVoucherFromTheDrawerIsUsedWithItsCodeAndLeavesTheList() throws Exception {
        standIn = StandIn.start();
        MainActivity main = AppRunner.startApp(MainActivity.class);
        ListView list = openVouchers(main);
        WebView content = ((View) list.getParent()).findViewById(R.id.vouchers_webview);
        // The section's info text is shown as HTML data, so it is checked through the last
        // loadDataWithBaseURL call, not through a loaded URL.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Show a voucher at the counter."));
        assertEquals(2, list.getAdapter().getCount());

        // The second row holds the voucher named "10% off"; the state check below shows it has id
        // 2.
        list.getChildAt(1).performClick();
        VoucherActivity voucher = AppRunner.follow(main, VoucherActivity.class);
        assertEquals("10% off", ((TextView) voucher.findViewById(R.id.voucher_name)).getText().toString());
        use(voucher);
        // An input field in the first dialog means this voucher asks for a code.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.input));
        // The wrong code gives the error dialog; confirm(null) closes it and the voucher is used
        // again from the start.
        assertEquals("Voucher error|The confirmation code is wrong.", answer("1111"));
        Sections.confirm(null);
        use(voucher);
        assertEquals("Voucher used|The voucher was used successfully.", answer("1234"));
        Sections.confirm(null);
        // After a successful use, the use button is hidden on the open screen.
        assertEquals(View.GONE, voucher.findViewById(R.id.voucher_use).getVisibility());
        // The served side writes state.json in its state folder; its first recorded use must name
        // voucher 2, the one that was tapped.
        JsonObject state = JsonParser.parseString(Files.readString(standIn.server.stateDir().resolve("state.json"))).getAsJsonObject();
        assertEquals(2, state.getAsJsonArray("voucherUses").get(0).getAsJsonObject().get("voucherId").getAsInt());

        // Opening the section again reloads the list; voucher 2 is now left out, so only voucher 1
        // remains.
        list = openVouchers(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ((Voucher) list.getAdapter().getItem(0)).getId());

        // all used: the info text, readable on the content colour
        SharedPreferencesManager.getInstance(main).addUsedVoucherId(1);
        // With voucher 1 also marked used, no voucher remains, so the info text should become
        // visible in place of the list.
        TextView none = Sections.open(main, MainPresenter.VOUCHERS_SECTION_ID).getView().findViewById(R.id.vouchers_info_text);
        assertTrue(Sections.await(() -> none.getVisibility() == View.VISIBLE));
        // The content view's background must be a ColorDrawable, or this cast throws; its colour
        // is what the text is checked against.
        int behind = ((ColorDrawable) main.getContent().getBackground()).getColor();
        assertTrue(AppRunner.readable(none, behind));
    }

    /**
     * Opens VoucherActivity directly, without the main screen, for a voucher with the given id and
     * the name "Voucher <id>"; settingsConfirm is passed as the last VouchersSettings argument.
     * setup() runs create, start and resume; the controller is returned so that a test can drive
     * the lifecycle further.
     */
    private static ActivityController<VoucherActivity> voucherScreen(int id, boolean settingsConfirm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class);
        intent.putExtra(VoucherActivity.EXTRA_VOUCHER, new Voucher(id, "Voucher " + id, null, "voucher1.png", null, false));
        intent.putExtra(VoucherActivity.EXTRA_VOUCHERS_SETTINGS,
                new VouchersSettings(null, null, null, true, true, null, null, null, settingsConfirm));
        return Robolectric.buildActivity(VoucherActivity.class, intent).setup();
    }

    private static VoucherActivity voucher(int id, boolean settingsConfirm) {
        return voucherScreen(id, settingsConfirm).get();
    }

    @Test
    public void useOutcomes() throws Exception {
        standIn = StandIn.start();
        // Neither the voucher nor the settings want a code: a plain confirmation, then used.
        VoucherActivity first = voucher(1, false);
        // The plain confirmation has no title, so the string begins with the "|" separator.
        assertEquals("|Do you want to use this voucher now? Show it to the staff before you confirm.", use(first));
        // null presses the positive button without typing anything.
        assertEquals("Voucher used|The voucher was used successfully.", answer(null));
        // Used ids are kept in the preferences as strings, so voucher 1 appears as "1".
        assertTrue(SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getUsedVoucherIds().contains("1"));
        // the success closed by back: no second use offered
        ShadowDialog.getLatestDialog().onBackPressed();
        // Closing the success dialog with back still hides the use button.
        assertEquals(View.GONE, first.findViewById(R.id.voucher_use).getVisibility());
        // A new screen for the same voucher also hides the button, because the used id is read
        // from the preferences.
        assertEquals(View.GONE, voucher(1, false).findViewById(R.id.voucher_use).getVisibility());

        // The settings want a code; the server knows no voucher 99: the general error.
        ActivityController<VoucherActivity> screen = voucherScreen(99, true);
        // Id 99 is one that the served vouchers do not contain.
        use(screen.get());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.input));
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.input)).setText("5");
        // back from the background, the typed code can still be sent
        screen.pause().stop().restart().resume();
        // The code typed before pause, stop, restart and resume must still enable the positive
        // button.
        assertTrue(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Sending "5" for an unknown voucher gives the general error, not the wrong-code message
        // seen in the first test.
        assertEquals("Voucher error|The voucher could not be used. Please try again.", answer("5"));
    }
}

package cz.syrerio.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.view.activity.MainActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test: the app's start in its host, Robolectric (see README). Starts the launcher against the
 * app-manager server of R.string.api_base_url and prints what the main screen shows; then starts it
 * again with the server out of reach, from the cached copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StartInHost {

    @Test
    public void start() throws Exception {
        MainActivity main = AppRunner.startApp(MainActivity.class);
        // startApp gives null when the main screen did not show within its 20 seconds.
        if (main == null) {
            System.out.println("The main screen did not show (is the app-manager server running?)");
            return;
        }
        print(main);
        System.out.println("Files saved: " + String.join(", ", main.getFilesDir().list()));

        // Binds a free port and closes it at once, so the URL most likely points where nothing
        // listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.setBaseUrl("http://localhost:" + closed.getLocalPort() + "/");
        }
        System.out.println("Second start, the server out of reach:");
        print(AppRunner.startApp(MainActivity.class));
    }

    private static void print(MainActivity main) {
        TextView title = main.findViewById(R.id.toolbar_title);
        System.out.println("Main screen: " + title.getText());
        printMenu(main.getWindow().getDecorView());
    }

    /** Prints the texts of the drawer's menu items. */
    private static void printMenu(View view) {
        // A branch stops at its first RecyclerView, and that list's rows are printed as menu
        // items.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                printTexts(list.getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printMenu(group.getChildAt(i));
            }
        }
    }

    private static void printTexts(View view) {
        // Empty texts are skipped, such as icon-only rows or blank labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  menu: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

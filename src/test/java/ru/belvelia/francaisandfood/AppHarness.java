package ru.belvelia.francaisandfood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.models.Profile;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.activities.SplashActivity;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment1;
import ru.belvelia.francaisandfood.utils.Consts;

/**
 * Runs the app under Robolectric against the API server stand-in, started once on a free port of
 * this machine and handed to the app through its "francaisandfood.api" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    static {
        if (System.getProperty("francaisandfood.api") == null) {
            try {
                System.setProperty("francaisandfood.api", ApiServer.start(0).getUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int sUsers;

    /**
     * The app's process-wide state starts empty, as in a new process.
     */
    @Before
    public void clearAppState() throws Exception {
        for (String name : new String[]{"mProfile", "mPlaces", "mPins", "mLastLocation"}) {
            Field field = FranceApp.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * An e-mail no test has used yet: the server keeps its users for the whole run.
     */
    public static String newEmail() {
        return "user" + (++sUsers) + "." + System.nanoTime() + "@mail.example";
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until from starts an activity of type next, then creates, starts and resumes it.
     */
    public static <T extends Activity> T next(Activity from, Class<T> next) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && next.getName().equals(intent.getComponent().getClassName()))
                started[0] = intent;
            return started[0] != null;
        });
        return Robolectric.buildActivity(next, started[0]).setup().get();
    }

    /**
     * Starts the app from its launcher activity and returns the main screen once it shows lessons.
     */
    public static MainActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount() > 1);
        return main;
    }

    /**
     * Registers a new user with the API server, as the registration screen does, and signs the app
     * in with the profile the server answers.
     */
    public static Profile signIn() {
        String email = newEmail();
        Profile profile = new Gson().fromJson(JsonParser.parseString(call("register&email=" + email
                + "&password=secret1")).getAsJsonObject().get("data"), Profile.class);
        FranceApp.setProfile(profile);
        return profile;
    }

    /**
     * The place with this id from the API server's data.
     */
    public static Place place(long id) {
        for (Place place : new Gson().fromJson(JsonParser.parseString(call("place")).getAsJsonObject()
                .getAsJsonObject("data").get("place"), Place[].class))
            if (place.getPlaceID() == id) return place;
        throw new AssertionError("no place " + id);
    }

    /**
     * Calls the API server directly with the method and parameters given; returns its reply.
     */
    public static String call(String methodAndParams) {
        try (InputStream in = new URL(Consts.BASE_URL + "&method=" + methodAndParams).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fragment MainActivity shows now.
     */
    public static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the row of the list view with this id (headers count) once the list has that row.
     */
    public static void tapRow(Activity activity, int listId, int position) {
        waitUntil(() -> ((ListView) activity.findViewById(listId)).getAdapter().getCount() > position);
        tapItem((AbsListView) activity.findViewById(listId), position);
    }

    /**
     * Taps the item at this position of a list or grid, as a finger on its view does.
     */
    public static void tapItem(AbsListView list, int position) {
        // scrolled into view first, as a finger would
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())
            list.setSelection(position);
        waitUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity's window, or a dialog over it, shows the text.
     */
    public static void waitForText(Activity activity, String text) {
        waitUntil(() -> {
            List<String> texts = shownTexts(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing())
                    texts.addAll(shownTexts(dialog.getWindow().getDecorView()));
            }
            return texts.contains(text);
        });
    }

    /**
     * Starts the app and opens the free lesson "Au café" from the lists, at its first exercise.
     */
    public static MainActivity openCafeLesson() {
        MainActivity main = startApp();
        tapRow(main, R.id.list_view, 1);
        tapRow(main, R.id.list_view, 0);
        waitUntil(() -> shown(main) instanceof ExerciseFragment1);
        return main;
    }

    /**
     * The texts that the views under view show, in order.
     */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}

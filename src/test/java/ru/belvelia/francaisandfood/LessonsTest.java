/*
 * Exercises the lessons part of the app through the harness: each test starts the app, moves
 * through the lesson lists by tapping rows, waits for the shown fragment or list to change, and
 * then checks the screen, the dialogs, the lesson database and the stored points. The private
 * helpers open a category's sub-lessons, read one row's status text, wait until no progress dialog
 * is showing, and sign in after placing orders whose coins fund purchases. The last tests call
 * LessonsManager, the lesson database and Lesson equality directly. The row constants tie every
 * test to the order in which the lists arrive.
 */
package ru.belvelia.francaisandfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.belvelia.francaisandfood.api.helper.LessonsManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.models.Profile;
import ru.belvelia.francaisandfood.ui.activities.LoginActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment1;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment2;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment3;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment8;
import ru.belvelia.francaisandfood.ui.fragments.LessonsFragment;
import ru.belvelia.francaisandfood.ui.fragments.LessonsOfUserFragment;
import ru.belvelia.francaisandfood.ui.fragments.LessonsSubItemsFragment;

public class LessonsTest extends AppHarness {

    /**
     * Rows of the top lessons list; CAFE is also passed to getLessons as its first argument, where
     * it yields a list of 4.
     */
    private static final int CAFE = 1, RESTAURANT = 3;
    /**
     * Rows of the café sub-lessons, named by how each is obtained: free, 30 points, store only,
     * and store or 50 points.
     */
    private static final int FREE = 0, POINTS = 1, STORE = 2, POINTS_OR_STORE = 3;

    /**
     * Starts the app and opens the sub-lessons of the category at this row.
     */
    private static MainActivity openCategory(int row) {
        MainActivity main = startApp();
        tapRow(main, R.id.list_view, row);
        // The fragment can be shown before its rows arrive, so the wait also needs a non-empty
        // list; otherwise the caller's tapRow would hit an empty list.
        waitUntil(() -> shown(main) instanceof LessonsSubItemsFragment
                && ((ListView) main.findViewById(R.id.list_view)).getCount() > 0);
        return main;
    }

    private static String status(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.list_view);
        // Asking the adapter with a null convertView builds a fresh row view, so the status can be
        // read even for rows not laid out on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.status)).getText().toString();
    }

    private static void waitForProgress() {
        // Passes only once no shown ProgressDialog is still showing, so it must be called after
        // the request has started; called earlier it returns at once.
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && dialog instanceof android.app.ProgressDialog) return false;
            return true;
        });
    }

    /**
     * By the totals the tests expect, all four places 101 to 104 give 50 points, 104 alone gives
     * 5, and 103 alone gives fewer than 30.
     */
    private static Profile signInWithPlaces(long... places) {
        Profile profile = signIn();
        for (long place : places)
            call("placeOrder&usertoken=" + profile.getToken() + "&placeID=" + place + "&bonustext=&typeBonus=coins");
        return profile;
    }

    @Test
    public void theLessonsTabStopsPagingAtAnEmptyPageAndComesBackFromTheFirst() {
        MainActivity main = startApp();
        LessonsFragment lessons = (LessonsFragment) shown(main);
        ListView list = main.findViewById(R.id.list_view);
        assertEquals(4, list.getCount());

        // First visible 0, 4 visible and 4 in total puts the last row in view, which asks for the
        // next page and shows a progress dialog.
        lessons.onScroll(list, 0, 4, 4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForProgress();
        // The next page was empty, so the count stays 4.
        assertEquals(4, list.getCount());
        lessons.onScroll(list, 0, 4, 4);
        // After an empty page a second scroll to the end shows no dialog: paging has stopped.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tapRow(main, R.id.list_view, CAFE);
        waitUntil(() -> shown(main) instanceof LessonsSubItemsFragment);
        main.onBackPressed();
        // Coming back rebuilds the list from its first page, so it holds 4 rows again.
        waitUntil(() -> shown(main) instanceof LessonsFragment
                && ((ListView) main.findViewById(R.id.list_view)).getCount() == 4);
    }

    @Test
    public void subLessonsShowTheParentNameAndEachStatus() {
        MainActivity main = openCategory(CAFE);

        // The header shows the parent category's name.
        assertEquals("Bonjour ! Café et boulangerie", ((TextView) main.findViewById(R.id.title_back)).getText().toString());
        assertEquals("Download free", status(main, FREE));
        assertEquals("30 points", status(main, POINTS));
        // the store gives no price here
        assertEquals("", status(main, STORE));
        // The expected text keeps its leading space, as the store part before it is empty.
        assertEquals(" or 50 points", status(main, POINTS_OR_STORE));
    }

    @Test
    public void aFreeLessonIsSavedWithItsExercisesOpensAndThenOpensFromTheDatabase() {
        MainActivity main = openCategory(CAFE);
        tapRow(main, R.id.list_view, FREE);

        waitUntil(() -> shown(main) instanceof ExerciseFragment1);
        // get(0) relies on the database holding no lessons when the test starts.
        Lesson saved = FranceApp.getDataBase().getUserLessons().get(0);
        assertEquals(11, saved.getLessonID());
        // The lesson is saved with all 8 of its exercises, the last keeping its type 7.
        assertEquals(8, saved.getExercises().size());
        assertEquals(7, saved.getExercises().get(7).getType());

        main.onBackPressed();
        waitUntil(() -> shown(main) instanceof LessonsSubItemsFragment
                && ((ListView) main.findViewById(R.id.list_view)).getCount() > 0);
        // Once saved, the row's status turns from the free download into "Start".
        assertEquals("Start", status(main, FREE));
        tapRow(main, R.id.list_view, FREE);
        // no request: the saved lesson opens at once
        assertTrue(shown(main) instanceof ExerciseFragment1);
    }

    @Test
    public void aLessonWithoutExercisesOnTheServerStays() {
        MainActivity main = openCategory(RESTAURANT);
        // This sub-lesson has no exercises on the server, so the request ends without opening or
        // saving anything.
        tapRow(main, R.id.list_view, 1);
        waitForProgress();

        assertTrue(shown(main) instanceof LessonsSubItemsFragment);
        assertTrue(FranceApp.getDataBase().getUserLessons().isEmpty());
    }

    @Test
    public void buyingWithoutAProfileOpensTheLogin() {
        MainActivity main = openCategory(CAFE);
        tapRow(main, R.id.list_view, POINTS);

        next(main, LoginActivity.class);
    }

    @Test
    public void buyingWithPointsOpensTheLessonAndSyncsTheBalance() {
        // Four places give 50 points, exactly the price, which is why the balance at the end must
        // reach 0.
        signInWithPlaces(101, 102, 103, 104);
        MainActivity main = openCategory(CAFE);
        tapRow(main, R.id.list_view, POINTS_OR_STORE);

        // This row offers two ways to pay; choosing points opens a second dialog, and the wait
        // lasts until that confirmation dialog, which has a text view, is the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.points).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Buy this lesson for 50 points?", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        confirm.findViewById(R.id.buy).performClick();

        waitUntil(() -> shown(main) instanceof ExerciseFragment8);
        // The balance is synced after the purchase: 50 owned minus 50 spent leaves 0.
        waitUntil(() -> FranceApp.getPref().getPoints() == 0);
        assertEquals(14, FranceApp.getDataBase().getUserLessons().get(0).getLessonID());
    }

    @Test
    public void tooFewPointsShowTheServerErrorAndAnOwnedLessonOpens() {
        // Place 103 alone stays under the 30 the lesson costs, so the server refuses the purchase.
        Profile profile = signInWithPlaces(103);
        MainActivity main = openCategory(CAFE);
        tapRow(main, R.id.list_view, POINTS);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        waitForText(main, "Not enough points: this lesson costs 30");
        assertTrue(shown(main) instanceof LessonsSubItemsFragment);

        // bought elsewhere: the server answers code 4 and the lesson opens all the same
        call("placeOrder&usertoken=" + profile.getToken() + "&placeID=102&bonustext=&typeBonus=coins");
        // Lesson 12 is bought on the server directly, so the app does not know it is owned when
        // its buy button is pressed again.
        call("lessonOrder&usertoken=" + profile.getToken() + "&lessonID=12&cost=30");
        tapRow(main, R.id.list_view, POINTS);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        waitUntil(() -> shown(main) instanceof ExerciseFragment3);
    }

    @Test
    public void theStoreAnswersUnpaidAndOnlyAPurchaseOpensTheLesson() {
        signIn();
        MainActivity main = openCategory(CAFE);
        // With a profile but no purchase, the store answers unpaid and the sub-lessons stay on
        // screen.
        tapRow(main, R.id.list_view, STORE);
        waitForProgress();
        assertTrue(shown(main) instanceof LessonsSubItemsFragment);

        // Reports a finished store purchase of the breakfast lesson, with null details, as the
        // billing callback would.
        main.onProductPurchased("lesson_breakfast", null);
        waitUntil(() -> shown(main) instanceof ExerciseFragment2);
        assertEquals(13, FranceApp.getDataBase().getUserLessons().get(0).getLessonID());
    }

    @Test
    public void refreshRestoresTheBoughtLessonsWithTheirExercises() {
        Profile profile = signInWithPlaces(102, 103);
        // Places 102 and 103 fund the 30-point order placed straight on the server.
        call("lessonOrder&usertoken=" + profile.getToken() + "&lessonID=12&cost=30");
        MainActivity main = startApp();

        // Refresh asks the server for the profile's bought lessons and saves each one with its
        // exercises, here lesson 12 with 2.
        main.findViewById(R.id.refresh).performClick();
        waitUntil(() -> !FranceApp.getDataBase().getUserLessons().isEmpty());
        Lesson restored = FranceApp.getDataBase().getUserLessons().get(0);
        assertEquals(12, restored.getLessonID());
        assertEquals(2, restored.getExercises().size());
    }

    @Test
    public void refreshWithoutAProfileOpensTheLogin() {
        MainActivity main = startApp();
        main.findViewById(R.id.refresh).performClick();

        next(main, LoginActivity.class);
    }

    @Test
    public void myLessonsListOpensAndDeletesTheSavedLessons() {
        MainActivity main = startApp();
        main.findViewById(R.id.my_lessons).performClick();
        waitUntil(() -> shown(main) instanceof LessonsOfUserFragment);
        // With no saved lessons the placeholder shows instead of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lessons_placeholder).getVisibility());

        main.findViewById(R.id.lessons).performClick();
        // The exact class is compared, so a fragment of a subclass of LessonsFragment does not end
        // the wait.
        waitUntil(() -> shown(main).getClass() == LessonsFragment.class);
        tapRow(main, R.id.list_view, CAFE);
        // Saves the free café lesson, so the user's list has one row.
        tapRow(main, R.id.list_view, FREE);
        waitUntil(() -> shown(main) instanceof ExerciseFragment1);
        main.replaceMainFragment(LessonsOfUserFragment.getInstance());
        waitUntil(() -> shown(main) instanceof LessonsOfUserFragment);
        ListView list = main.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());

        tapRow(main, R.id.list_view, 0);
        waitUntil(() -> shown(main) instanceof ExerciseFragment1);
        main.onBackPressed();
        waitUntil(() -> shown(main) instanceof LessonsOfUserFragment);
        ListView again = main.findViewById(R.id.list_view);
        // Calls the long-click listener directly with position 0; the view and id are not
        // supplied.
        again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog deletes the lesson both from the list and from the database.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // again is the list view found after going back, the one that shows the deletion.
        waitUntil(() -> again.getCount() == 0);
        assertTrue(FranceApp.getDataBase().getUserLessons().isEmpty());
    }

    @Test
    public void couponsShowThePlaceholderAndThePoints() {
        signInWithPlaces(104);
        MainActivity main = startApp();
        // Place 104 gives 5 points, synced from the server when the app starts.
        waitUntil(() -> FranceApp.getPref().getPoints() == 5);
        main.findViewById(R.id.my_coups).performClick();
        waitUntil(() -> shown(main) instanceof ru.belvelia.francaisandfood.ui.fragments.CouponsFragment);

        assertEquals(View.VISIBLE, main.findViewById(R.id.coupons_placeholder).getVisibility());
        // The coupons screen shows the balance in its header.
        assertEquals("5", ((TextView) main.findViewById(R.id.cost_back)).getText().toString());
    }

    @Test
    public void lessonsManagerSendsSingleLessonsListsAndCode2Apart() {
        // The activity only serves as the context LessonsManager needs.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        LessonsManager manager = new LessonsManager(activity, new LessonsManager.LessonsListener() {
            @Override
            public void onReceiveList(Lesson[] array, String errorText) {
                // A null array is recorded as "null", so an empty answer can be told apart from an
                // empty list.
                heard.add("list " + (array == null ? null : array.length) + " " + errorText);
            }

            @Override
            public void onReceiveLesson(Lesson lesson, String errorText) {
                heard.add("lesson " + lesson.getName());
            }
        });

        manager.getLessonById(11);
        // Each wait lets one answer arrive before the next call, so the entries of heard follow
        // the order of the calls.
        waitUntil(() -> heard.size() == 1);
        manager.getLessons(CAFE, 0);
        waitUntil(() -> heard.size() == 2);
        // This call gets a null array with no error text.
        manager.getLessons(-1, 14);
        waitUntil(() -> heard.size() == 3);
        // An unknown market key comes back through onReceiveList with the server's error text and
        // no array.
        manager.getLessonByMarketKey("no_such_key");
        waitUntil(() -> heard.size() == 4);

        assertEquals("lesson Au café", heard.get(0));
        assertEquals("list 4 null", heard.get(1));
        assertEquals("list null null", heard.get(2));
        assertEquals("list null No such lesson", heard.get(3));
    }

    @Test
    public void aLessonIsSavedAndReadBackWithOrWithoutExercises() {
        // startApp is needed so that FranceApp holds a database.
        startApp();
        Lesson lesson = new Lesson();
        lesson.setLessonID(99);
        lesson.setName("Sans exercices");
        lesson.setKeyAndroid("");
        FranceApp.getDataBase().setUserLesson(lesson);

        Lesson read = FranceApp.getDataBase().getUserLessons().get(0);
        assertEquals("Sans exercices", read.getName());
        // A lesson saved without exercises reads back with null exercises, not an empty list.
        assertNull(read.getExercises());
    }

    @Test
    public void lessonsAreEqualByTheirIdAlone() {
        // Only the id decides equality: a and b share 5 though their names differ.
        Lesson a = new Lesson();
        a.setLessonID(5);
        a.setName("A");
        Lesson b = new Lesson();
        b.setLessonID(5);
        b.setName("B");
        Lesson c = new Lesson();
        c.setLessonID(6);

        assertEquals(a, b);
        assertNotEquals(a, c);
        // A lesson is never equal to an object of another class, even one that reads as its id.
        assertNotEquals(a, "5");
    }
}

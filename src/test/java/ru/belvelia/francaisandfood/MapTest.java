/*
 * Drives the map screens and the place dialogs: each test opens either the map of all places or an
 * exercise's question map, waits until the expected number of markers is drawn as child views of
 * the map fragment's view, and then taps markers, fills in the place card, or reads the camera
 * through reflection. The field main is set by whichever opener a test calls and is then read by
 * map, camera and the assertions. Answers, reviews and login prompts are checked through the
 * latest dialog after the main looper has run. The last tests check the choice of pin picture by
 * screen density and how GsonRequest unwraps the server's data.
 */
package ru.belvelia.francaisandfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdate;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import ru.belvelia.francaisandfood.api.request.GsonRequest;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Comment;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.models.Profile;
import ru.belvelia.francaisandfood.ui.activities.LoginActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.fragments.CommentsFragment;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment6;
import ru.belvelia.francaisandfood.ui.fragments.MapFragment;

public class MapTest extends AppHarness {

    /**
     * Null until a test or an opener sets it; map, camera and openQuestionMap read it afterwards.
     */
    private MainActivity main;

    private static void grantLocation() {
        // Without this grant, tests see no location from the app and the last location stays at
        // latitude 0.0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The markers' view of the map the main screen shows, once its markers are drawn.
     */
    private ViewGroup map(int markers) {
        // map is a child fragment of the shown MapFragment, so the outer fragment has to be on
        // screen first.
        waitUntil(() -> shown(main) instanceof MapFragment);
        ViewGroup map = (ViewGroup) shown(main).getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Markers are drawn as child views of the map's view; the count includes the user's
        // marker, so 5 means the four places plus the user.
        waitUntil(() -> map.getChildCount() == markers);
        return map;
    }

    private ViewGroup openMapOfAllPlaces(int markers) {
        main = startApp();
        main.findViewById(R.id.image_map).performClick();
        return map(markers);
    }

    /**
     * Opens exercise 6 of the lesson "Au café" from the lists, then its question map.
     */
    private ViewGroup openQuestionMap(int markers) {
        grantLocation();
        main = openCafeLesson();
        // Index 5 is the sixth exercise of the first saved lesson, which is the café lesson that
        // openCafeLesson saved.
        main.openFragmentBasedOnExercise(FranceApp.getDataBase().getUserLessons().get(0), 5);
        waitUntil(() -> shown(main) instanceof ExerciseFragment6);
        // The exercise's button opens its question map.
        shown(main).getView().findViewById(R.id.btn).performClick();
        return map(markers);
    }

    private static TextView marker(ViewGroup map, String title) {
        for (int i = 0; i < map.getChildCount(); i++) {
            TextView marker = (TextView) map.getChildAt(i);
            // Matches by prefix because a marker's text can go on past its title, as in "Café de
            // la Comédie\n6 Place de la Comédie, Montpellier".
            if (marker.getText().toString().startsWith(title)) return marker;
        }
        // Fails the test with the missing title instead of returning null.
        throw new AssertionError("no marker " + title);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private CameraUpdate camera() throws Exception {
        Fragment mapFragment = shown(main).getChildFragmentManager().findFragmentById(R.id.map);
        // Reads the CameraUpdate held in mCamera of the fragment's mMap object, where zoom, target
        // and bounds can be checked.
        return (CameraUpdate) field(field(mapFragment, "mMap"), "mCamera");
    }

    private static Dialog latestDialog() {
        // Runs the posted work of the main looper first, so a dialog opened by a click is already
        // the latest one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(Dialog card, String text) {
        ((EditText) card.findViewById(R.id.answer)).setText(text);
        // Sending reads the answer field at the moment of the click.
        card.findViewById(R.id.send).performClick();
    }

    @Test
    public void aGrantedLocationIsKeptAndShownOnTheMap() throws Exception {
        grantLocation();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.61);
        here.setLongitude(3.87);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and returns 43.61, 3.87 as its last known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ViewGroup map = openMapOfAllPlaces(5);
        // The app keeps the location it read in FranceApp.
        assertEquals(43.61, FranceApp.getLastLocation().getLatitude(), 1e-9);
        assertNotNull(marker(map, "You are here"));
        // fitted to the four places
        assertEquals(43.6083, camera().bounds.southwest.latitude, 1e-9);
        // 43.6083 and 3.8797 are the expected southwest latitude and northeast longitude of the
        // fitted bounds.
        assertEquals(3.8797, camera().bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void aRefusedLocationStillLoadsTheMapAtTheDefaultPosition() {
        main = startApp();
        main.findViewById(R.id.image_map).performClick();
        waitUntil(() -> shown(main) instanceof MapFragment);
        // Reports the fine-location request with code 1 as denied, after the map is already shown.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        ViewGroup map = (ViewGroup) shown(main).getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Waits for a place's title among the map's texts, showing that the places still load.
        waitUntil(() -> shownTexts(map).contains("Marché des Arceaux"));
        // No location was ever read, so the last location keeps latitude 0.0.
        assertEquals(0.0, FranceApp.getLastLocation().getLatitude(), 0);
    }

    @Test
    public void aMapWithoutPlacesCentresOnTheUser() throws Exception {
        grantLocation();
        main = startApp();
        // An empty places array leaves only the user's marker, hence map(1) below.
        FranceApp.setPlaces(new ru.belvelia.francaisandfood.models.Place[0]);
        main.findViewById(R.id.image_map).performClick();

        map(1);
        // With no places to fit, the camera centres on the user at zoom 10; latitude 0.0 because
        // no last known location was set.
        assertEquals(10f, camera().zoom, 0);
        assertEquals(0.0, camera().target.latitude, 0);
    }

    @Test
    public void aQuestionMapWhosePlacesAreAllAnsweredCentresOnTheUser() throws Exception {
        Profile profile = signIn();
        call("placeOrder&usertoken=" + profile.getToken() + "&placeID=101&bonustext=10&typeBonus=coins");
        call("placeOrder&usertoken=" + profile.getToken() + "&placeID=102&bonustext=15&typeBonus=coins");
        // Both question places 101 and 102 are answered, so only the user's marker is left.
        openQuestionMap(1);
        assertEquals(10f, camera().zoom, 0);
    }

    @Test
    public void aPlaceCardShowsThePlaceItsReviewsAndNoQuestion() {
        grantLocation();
        ViewGroup map = openMapOfAllPlaces(5);
        marker(map, "Café de la Comédie").performClick();

        Dialog card = latestDialog();
        assertEquals("Café de la Comédie", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("6 Place de la Comédie, Montpellier", ((TextView) card.findViewById(R.id.address)).getText().toString());
        // A card opened from the map of all places has no question.
        assertEquals(View.GONE, card.findViewById(R.id.question_layout).getVisibility());
        // Reviews load after the card opens, so their layout only shows later.
        waitUntil(() -> card.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
        assertEquals("2 reviews", ((TextView) card.findViewById(R.id.comment_count)).getText().toString());
        ViewPager preview = card.findViewById(R.id.view_pager);
        // The preview pager shows one page for each of the 2 reviews.
        assertEquals(2, preview.getAdapter().getCount());

        preview.getChildAt(0).performClick();
        waitUntil(() -> shown(main) instanceof CommentsFragment);
        assertFalse(card.isShowing());
        assertEquals("Café de la Comédie", ((TextView) main.findViewById(R.id.place_name)).getText().toString());
        assertEquals("2 reviews", ((TextView) main.findViewById(R.id.feedback_count)).getText().toString());
        // The list holds one row ahead of the reviews: 2 reviews make 3 rows, just as an empty
        // list makes 1 in closingTheReviewDialogAddsNothing.
        assertEquals(3, ((ListView) main.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void aPlaceWithoutSiteOrReviewsHidesThemAndRouteNeedsAMapsApp() {
        grantLocation();
        ViewGroup map = openMapOfAllPlaces(5);
        marker(map, "Boulangerie du Peyrou").performClick();
        Dialog card = latestDialog();
        assertEquals(View.GONE, card.findViewById(R.id.web).getVisibility());
        // This place has neither a site nor a phone, so both buttons are gone.
        assertEquals(View.GONE, card.findViewById(R.id.phone).getVisibility());
        waitUntil(() -> card.findViewById(R.id.no_comment_layout).getVisibility() == View.VISIBLE);

        card.findViewById(R.id.route).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        // The route intent asks for navigation to the place's coordinates in the maps app.
        assertEquals("google.navigation:q=43.611,3.874", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getPackage());

        // Robolectric now checks that started activities resolve; none resolves here, so starting
        // the route fails and the app shows its default error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.findViewById(R.id.route).performClick();
        assertEquals(main.getString(R.string.default_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAReviewFromACardNeedsASignIn() {
        grantLocation();
        ViewGroup map = openMapOfAllPlaces(5);
        marker(map, "Halles Castellane").performClick();
        Dialog card = latestDialog();
        card.findViewById(R.id.add_feedback).performClick();

        // The card closes before the login opens.
        assertFalse(card.isShowing());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(login.intent.getBooleanExtra("data", false));
        // The login is started for result with request code 3 and the boolean extra "data" set.
        assertEquals(3, login.requestCode);
    }

    @Test
    public void aRightAnswerEarnsTheCoinsRemovesThePlaceAndEndsWithAllAnswered() {
        Profile profile = signIn();
        // already answered elsewhere: left off the map
        call("placeOrder&usertoken=" + profile.getToken() + "&placeID=102&bonustext=15&typeBonus=coins");
        // Café de la Comédie and the user's marker remain: 2.
        ViewGroup map = openQuestionMap(2);
        marker(map, "Café de la Comédie").performClick();
        Dialog card = latestDialog();
        assertEquals(View.VISIBLE, card.findViewById(R.id.question_layout).getVisibility());

        // Extra spaces and another case still count as the right answer.
        answer(card, "  un EXPRESS ");
        Dialog correct = latestDialog();
        assertFalse(card.isShowing());
        assertEquals("10", ((TextView) correct.findViewById(R.id.points)).getText().toString());
        // The answered place's marker is removed, leaving only the user's.
        assertEquals(1, map.getChildCount());
        // 15 from place 102 plus the 10 earned here make 25.
        waitUntil(() -> FranceApp.getPref().getPoints() == 25);
        assertTrue(FranceApp.getPref().getSavedPoints().isEmpty());
        Lesson lesson = main.getSupportFragmentManager().findFragmentByTag("ExerciseFragment6")
                .getArguments().getParcelable("lessons");
        // Exercise 6 (index 5) keeps one place id after the answer.
        assertEquals(1, lesson.getExercises().get(5).getPlaceID().size());

        // Done after the last question opens the dialog that ends the exercise.
        correct.findViewById(R.id.done).performClick();
        Dialog completed = latestDialog();
        assertTrue(completed.isShowing());
        assertNotNull(completed.findViewById(R.id.close));
    }

    @Test
    public void aWrongAnswerShakesAndLocksTheFieldUntilSendIsPressedAgain() {
        signIn();
        ViewGroup map = openQuestionMap(3);
        marker(map, "Boulangerie du Peyrou").performClick();
        Dialog card = latestDialog();

        // A wrong answer keeps the card open.
        answer(card, "Le croissant");
        assertTrue(card.isShowing());
        assertFalse(card.findViewById(R.id.answer).isEnabled());
        assertEquals(View.VISIBLE, card.findViewById(R.id.try_again).getVisibility());
        // The shake is also felt as a 500 ms vibration.
        assertEquals(500, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Pressing send again does not send: it clears and unlocks the field.
        card.findViewById(R.id.send).performClick();
        assertTrue(card.findViewById(R.id.answer).isEnabled());
        assertEquals("", ((EditText) card.findViewById(R.id.answer)).getText().toString());
    }

    @Test
    public void answeringWithoutASignInAsksForTheLogin() {
        ViewGroup map = openQuestionMap(3);
        marker(map, "Café de la Comédie").performClick();
        Dialog card = latestDialog();
        answer(card, "Un express");

        // The app asks for a login in a dialog instead of checking the answer.
        Dialog login = latestDialog();
        login.findViewById(R.id.auth).performClick();
        // Lets the dismissal posted by the click run before the card is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(card.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Nothing was answered, so all 3 markers stay.
        assertEquals(3, map.getChildCount());
    }

    @Test
    public void aSelectedPlacesMapShowsOnlyTheNameAndAddress() {
        grantLocation();
        main = openCafeLesson();
        Fragment exercise = shown(main);
        // A selectedPlaces map of the lesson's first exercise shows only that exercise's places.
        main.replaceFragment(MapFragment.getInstance(MapFragment.MapType.selectedPlaces,
                ((Lesson) exercise.getArguments().getParcelable("lessons")).getExercises().get(0)));
        ViewGroup map = map(3);

        TextView cafe = marker(map, "Café de la Comédie");
        cafe.performClick();
        // Tapping a marker on this map only writes the address under the name.
        assertEquals("Café de la Comédie\n6 Place de la Comédie, Montpellier", cafe.getText().toString());
        // no place card
        assertEquals(0, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.question_layout) != null).count());
    }

    @Test
    public void aNewReviewIsSentAndAppendedOrItsErrorShown() {
        Profile profile = signIn();
        main = startApp();
        // With the last argument true the review dialog opens as soon as the fragment shows; with
        // null reviews the app loads them for place 104.
        main.replaceFragment(CommentsFragment.getInstance(null, place(104), true));
        waitUntil(() -> shown(main) instanceof CommentsFragment);
        Dialog dialog = latestDialog();
        assertEquals(profile.getName(), ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.text)).setText("Beaux légumes");

        // A token the server does not accept makes the send fail.
        profile.setToken("expired");
        dialog.findViewById(R.id.done).performClick();
        // The failed send shows a toast and leaves the dialog open for another try.
        waitUntil(() -> "Please sign in again".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());

        // The database's profile still has the valid token, which puts it back on the app's
        // profile.
        FranceApp.getProfile().setToken(FranceApp.getDataBase().getProfile().getToken());
        dialog.findViewById(R.id.done).performClick();
        waitUntil(() -> !dialog.isShowing());
        ListView list = main.findViewById(R.id.list_view);
        // One row ahead of the reviews plus the new one make 2, so the new review is at position
        // 1.
        waitUntil(() -> list.getCount() == 2);
        Comment added = (Comment) list.getItemAtPosition(1);
        assertEquals("Beaux légumes", added.getText());
        assertEquals(1, added.getRating(), 0);
        // Asks the server for place 104's reviews to show that the review was stored there.
        assertTrue(call("comment&placeID=104").contains("Beaux légumes"));
    }

    @Test
    public void closingTheReviewDialogAddsNothing() {
        signIn();
        main = startApp();
        main.replaceFragment(CommentsFragment.getInstance(new ArrayList<>(), place(104), true));
        waitUntil(() -> shown(main) instanceof CommentsFragment);
        // A tap on the dialog's outer layout closes it without sending.
        latestDialog().findViewById(R.id.main_layout).performClick();

        assertFalse(latestDialog().isShowing());
        assertEquals(1, ((ListView) main.findViewById(R.id.list_view)).getCount());
    }

    @Test
    public void pinPicturesFollowTheScreenDensity() {
        // One picture field for each density, with "picture" itself as the largest.
        PinIcon pin = new Gson().fromJson("{\"picture\":\"x3\",\"picture_x_1\":\"x1\","
                + "\"picture_x_15\":\"x15\",\"picture_x_2\":\"x2\"}", PinIcon.class);

        // Medium, high and extra high density take the x_1, x_15 and x_2 pictures; extra-extra
        // high takes "picture".
        assertEquals("x1", pin.getPicture(DisplayMetrics.DENSITY_MEDIUM));
        assertEquals("x15", pin.getPicture(DisplayMetrics.DENSITY_HIGH));
        assertEquals("x2", pin.getPicture(DisplayMetrics.DENSITY_XHIGH));
        assertEquals("x3", pin.getPicture(DisplayMetrics.DENSITY_XXHIGH));
    }

    @Test
    public void gsonRequestUnwrapsEachDataKey() {
        // Each reply wraps a one-element array under a different key, "orders" both as a list and
        // as an object holding "lessons".
        String[] replies = {
                "{\"lessons\":[{}]}", "{\"place\":[{}]}", "{\"exercise\":[{}]}", "{\"comment\":[{}]}",
                "{\"orders\":{\"lessons\":[{}]}}", "{\"orders\":[{}]}", "{\"ordersplace\":[{}]}",
                "{\"catplace\":[{}]}"};
        for (String data : replies)
            assertEquals(data, 1, parse("{\"code\":0,\"data\":" + data + "}", Object[].class).result.length);
        // Data that is an object with no wrapping key is parsed straight into the type.
        assertEquals(7L, parse("{\"code\":0,\"data\":{\"lessonID\":7}}", Lesson.class).result.getLessonID());
        // Code 2 comes back as an error response, not as a result.
        assertFalse(parse("{\"code\":2,\"errorText\":\"none\"}", Lesson.class).isSuccess());
    }

    private static <T> Response<T> parse(String json, Class<T> type) {
        // The anonymous subclass gives the test access to the protected parseNetworkResponse; the
        // remaining constructor arguments are null.
        var request = new GsonRequest<T>(Request.Method.GET, "http://localhost/", type, null, null, null, null) {
            Response<T> parse(NetworkResponse response) {
                return parseNetworkResponse(response);
            }
        };
        // The response is built from the JSON bytes alone, with no headers of its own.
        return request.parse(new NetworkResponse(json.getBytes()));
    }
}

/*
 * Robolectric tests of the exercise screens of one lesson, each reached through the lesson lists
 * as a user would, then shown directly by index. Media players, the vibrator, the package manager
 * and started intents all come from Robolectric shadows, so the tests check playback state,
 * vibration time, shares and navigation with no device. Answers are given by tapping grid or list
 * items, by dragging tags between two containers, or by handing back the result of a photo pick.
 * Waits run the main looper until the shown fragment or view changes, and timed behaviour is
 * reached by advancing the looper clock.
 */
package ru.belvelia.francaisandfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.activities.YoutubeActivity;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment1;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment2;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment3;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment4;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment5;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment6;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment7;
import ru.belvelia.francaisandfood.ui.fragments.ExerciseFragment8;
import ru.belvelia.francaisandfood.ui.fragments.LessonsOfUserFragment;
import ru.belvelia.francaisandfood.ui.fragments.MapFragment;

/**
 * Walks the free lesson "Au café" of the server's data, which holds every exercise type: 1, 2, 3,
 * 4, 5, 6, 8, then 7. A tall screen lays out every tile and the buttons below the grids.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ExercisesTest extends AppHarness {

    /**
     * Set by open; every helper reads the shown fragment through it, so each test must call open
     * first.
     */
    private MainActivity main;

    /**
     * Opens the lesson from the lists as a user does, then the exercise at this index.
     */
    private <T extends Fragment> T open(int index, Class<T> type) {
        // The lesson opens at index 0; any other exercise is shown directly for the first of the
        // user's lessons in the database.
        main = openCafeLesson();
        if (index > 0)
            main.openFragmentBasedOnExercise(FranceApp.getDataBase().getUserLessons().get(0), index);
        waitUntil(() -> type.isInstance(shown(main)));
        // Titles count from 1 out of 8 exercises, so index 6 shows "7/8".
        assertEquals((index + 1) + "/8", text(R.id.title_back));
        return type.cast(shown(main));
    }

    /**
     * The view with this id on the exercise's screen, once laid out.
     */
    private <T extends View> T view(int id) {
        // Waits, as the fragment may be shown before its view holds this id.
        waitUntil(() -> shown(main).getView().findViewById(id) != null);
        return shown(main).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static List<ShadowMediaPlayer> playersFor(String... urls) {
        // Each url gets a 1000 ms clip that takes 500 ms to prepare; players are collected in
        // creation order, so index 0 is the first one the screen made.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        for (String url : urls)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 500));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    private long vibrated() {
        // The duration of the last vibration request; the tests expect 500 ms for each wrong
        // answer.
        return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void type1PlaysOneClipAtATimeAndNextOpensType2() {
        List<ShadowMediaPlayer> players = playersFor("http://app-host.example/audio/cafe.mp3",
                "http://app-host.example/audio/the.mp3");
        open(0, ExerciseFragment1.class);
        AbsListView grid = view(R.id.grid_view);
        assertEquals("Cafés on the map", text(R.id.btn));

        // Tile views are built straight from the adapter and their play buttons tapped; the second
        // tap has to end the first player before its own starts.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.play).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // the tap does not wait for the stream: the clip starts once it is ready
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(1).getState());
        // Half a second of looper time covers the 500 ms preparation, after which the second clip
        // plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(DataSource.toDataSource("http://app-host.example/audio/the.mp3"), players.get(1).getDataSource());

        view(R.id.next).performClick();
        waitUntil(() -> shown(main) instanceof ExerciseFragment2);
        assertEquals("2/8", text(R.id.title_back));
        // Leaving the exercise releases the clip that was playing.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void placeButtonsOpenTheMapOfTheExercisePlaces() {
        open(0, ExerciseFragment1.class);
        view(R.id.btn).performClick();
        waitUntil(() -> shown(main) instanceof MapFragment);
        // The map's "data" argument says which places it shows, here those of the exercise.
        assertEquals(MapFragment.MapType.selectedPlaces, shown(main).getArguments().getSerializable("data"));
    }

    @Test
    public void type2ShakesAtAWrongAnswerAndUnlocksNextAtTheRightOne() {
        open(1, ExerciseFragment2.class);
        AbsListView grid = view(R.id.grid_view);
        assertEquals("How do you ask for the bill?", text(R.id.question));
        // the header takes the first row of two columns
        tapItem(grid, 3);
        // Position 3 is a wrong answer: it vibrates for 500 ms and leaves next disabled.
        assertEquals(500, vibrated());
        assertFalse(view(R.id.next).isEnabled());

        // Position 2 is the right answer; it unlocks next and its tile turns green.
        tapItem(grid, 2);
        assertTrue(view(R.id.next).isEnabled());
        assertEquals(main.getResources().getColor(R.color.colorGreen),
                ((ColorDrawable) grid.getChildAt(2).findViewById(R.id.answer).getBackground()).getColor());
    }

    /**
     * For each letter of the word, taps the first tile whose answertrue is 0 and whose text starts
     * with that letter, then moves on to the next letter.
     */
    private void tapLetters(AbsListView grid, String word) {
        for (char letter : word.toCharArray()) {
            for (int i = 0; i < grid.getCount(); i++) {
                ru.belvelia.francaisandfood.models.Answer tile =
                        (ru.belvelia.francaisandfood.models.Answer) grid.getItemAtPosition(i);
                if (tile.getAnswertrue() == 0 && tile.getAnswer().charAt(0) == letter) {
                    tapItem(grid, i);
                    break;
                }
            }
        }
    }

    @Test
    public void type3SpellsTheWordFromTheTilesAndUnlocksNext() {
        open(2, ExerciseFragment3.class);
        AbsListView grid = view(R.id.grid_view);
        // Nine tiles, one for each letter of croissant.
        assertEquals(9, grid.getCount());

        tapLetters(grid, "croissant");
        assertTrue(view(R.id.next).isEnabled());
        AbsListView solved = view(R.id.grid_view);
        // Once solved, the grid shows the letters in word order, starting with "c".
        assertEquals("c", ((ru.belvelia.francaisandfood.models.Answer) solved.getItemAtPosition(0)).getAnswer());
    }

    @Test
    public void type3CountsATileOnceReshufflesAWrongWordAfterASecondAndResetsAtOnce() {
        open(2, ExerciseFragment3.class);
        AbsListView grid = view(R.id.grid_view);
        Object before = grid.getAdapter();
        // The same tile tapped twice adds only one letter to the answer.
        tapItem(grid, 0);
        tapItem(grid, 0);
        assertEquals(1, text(R.id.question).length());
        // Close empties the answer at once and rebuilds the grid with a new adapter.
        view(R.id.close).performClick();
        assertEquals("", text(R.id.question));
        assertNotSame(before, grid.getAdapter());

        before = grid.getAdapter();
        // The right letters in the wrong order: vibration and an emptied answer, but the same
        // adapter until a second of looper time has passed, then a reshuffled one.
        tapLetters(grid, "tnassiorc");
        assertEquals(500, vibrated());
        assertEquals("", text(R.id.question));
        assertTrue(before == grid.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(before, grid.getAdapter());
        // A wrong word never unlocks next.
        assertFalse(view(R.id.next).isEnabled());
    }

    @Test
    public void type4OpensTheVideoAndTogglesTheTranscription() {
        open(3, ExerciseFragment4.class);
        // The transcription stays hidden until its button is tapped.
        assertEquals(View.GONE, view(R.id.translation_text).getVisibility());
        view(R.id.transcription).performClick();
        assertEquals(View.VISIBLE, view(R.id.translation_text).getVisibility());
        assertTrue(text(R.id.translation_text).startsWith("Client : Un café"));

        view(R.id.youtube_play).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), video.getComponent().getClassName());
        // The video id travels to the player screen in EXTRA_TITLE.
        assertEquals("kJQP7kiw5Fk", video.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void youtubeScreenLoadsTheFirstElevenCharactersOfTheId() {
        // Whatever follows the id, here "&t=42", is cut off: only the first 11 characters reach
        // the player.
        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class)
                        .putExtra(Intent.EXTRA_TITLE, "kJQP7kiw5Fk&t=42")).setup().get();

        View player = youtube.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment).getView();
        // The player's view reports the id and the MINIMAL style it was loaded with.
        assertEquals("YouTube video: kJQP7kiw5Fk (MINIMAL)", ((TextView) player).getText().toString());
    }

    @Test
    public void type5PlaysTheClipAndChoosesInAList() {
        List<ShadowMediaPlayer> players = playersFor("http://lessons-media.example/audio/waiter.mp3");
        open(4, ExerciseFragment5.class);
        view(R.id.listen).performClick();
        // Listen prepares the stream first; playback starts only after the 500 ms preparation.
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        AbsListView list = view(R.id.list_view);
        // Row 1 is wrong and vibrates; row 0 is right and unlocks next.
        tapItem(list, 1);
        assertEquals(500, vibrated());
        assertFalse(view(R.id.next).isEnabled());
        tapItem(list, 0);
        assertTrue(view(R.id.next).isEnabled());
        view(R.id.next).performClick();
        waitUntil(() -> shown(main) instanceof ExerciseFragment6);
        // Going on to the next exercise releases the clip.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void type6MapsTheExercisePlacesAndOpensTheQuestionMap() {
        // The location permission is granted first so the map can add a marker for the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(5, ExerciseFragment6.class);
        assertEquals("Answer their questions to earn coins", text(R.id.question2));
        ViewGroup map = (ViewGroup) shown(main).getChildFragmentManager().findFragmentById(R.id.map_fragment).getView();
        // Three markers: the user's position, then the two places of the exercise.
        waitUntil(() -> map.getChildCount() == 3);
        assertEquals(Arrays.asList("You are here", "Café de la Comédie", "Boulangerie du Peyrou"), shownTexts(map));

        // Tapping the small map opens the full map of the places with questions.
        map.performClick();
        waitUntil(() -> shown(main) instanceof MapFragment);
        assertEquals(MapFragment.MapType.questionPlaces, shown(main).getArguments().getSerializable("data"));
    }

    /**
     * Drags the tag of this word from one container and drops it on the other.
     */
    private static void drop(TagContainerLayout from, String word, TagContainerLayout to) {
        // The tag's index in its source container is sent as the clip text with each event.
        int index = from.getTags().indexOf(word);
        // Started, drop and ended reach the target in the order a real drag sends them.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
            to.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, from.getTagView(index), null,
                    ClipData.newPlainText("pos", String.valueOf(index)), null, null, false));
    }

    @Test
    public void type8TakesTheWordsInTheRightOrder() {
        open(6, ExerciseFragment8.class);
        TagContainerLayout answer = view(R.id.container);
        TagContainerLayout words = view(R.id.container2);
        // The first word, Je, is already in place; the six others wait in the second container.
        assertEquals(Arrays.asList("Je"), answer.getTags());
        assertEquals(6, words.getTags().size());

        // The words dropped in sentence order complete the answer, which locks the answer box and
        // unlocks next.
        for (String word : "voudrais un café s'il vous plaît".split(" "))
            drop(words, word, answer);
        assertFalse(answer.isEnabled());
        assertTrue(view(R.id.next).isEnabled());
    }

    @Test
    public void type8StartsAgainASecondAfterAWrongOrder() {
        open(6, ExerciseFragment8.class);
        TagContainerLayout answer = view(R.id.container);
        TagContainerLayout words = view(R.id.container2);
        // A tag dragged back to the pool leaves only Je in the answer.
        drop(words, "plaît", answer);
        drop(answer, "plaît", words);
        assertEquals(Arrays.asList("Je"), answer.getTags());

        // The first two words swapped make the answer wrong once all six are placed.
        for (String word : "un voudrais café s'il vous plaît".split(" "))
            drop(words, word, answer);
        assertEquals(500, vibrated());
        assertFalse(view(R.id.next).isEnabled());
        // A second later the exercise starts over with Je alone and all six words back in the
        // pool.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Je"), answer.getTags());
        assertEquals(6, words.getTags().size());
    }

    @Test
    public void type7SharesThePickedPhotoAndFinishesInMyLessons() {
        // Drains the intents started while opening the lesson, so later checks see only those from
        // the taps below.
        open(7, ExerciseFragment7.class);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Registers an app that handles plain-text sends, so the share button finds a target.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        view(R.id.fb).performClick();
        // With no photo picked yet, sharing starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        view(R.id.image_placeholder_layout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick shows the default error text.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        waitForText(main, main.getString(R.string.default_error));
        view(R.id.image_placeholder_layout).performClick();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(photo));
        // A picked photo hides its placeholder.
        assertEquals(View.GONE, view(R.id.image_placeholder_layout).getVisibility());

        view(R.id.fb).performClick();
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        // The share goes to that package with the photo's uri attached as EXTRA_STREAM.
        assertEquals(photo, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        view(R.id.vk).performClick();
        // With no handler registered for the VK app, the button opens its store page instead.
        assertEquals("market://details?id=com.vkontakte.android", shadowOf(main).getNextStartedActivity().getDataString());

        view(R.id.finish).performClick();
        // Finish ends the lesson on the user's lessons screen.
        waitUntil(() -> shown(main) instanceof LessonsOfUserFragment);
    }

    @Test
    public void theLessonArgumentsSurviveBeingParcelled() {
        Fragment exercise = open(0, ExerciseFragment1.class);
        // Writes the fragment's arguments to a parcel and reads them back, as saving and restoring
        // the fragment's state does.
        Parcel parcel = Parcel.obtain();
        exercise.getArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle copy = Bundle.CREATOR.createFromParcel(parcel);
        // Lesson is a Parcelable of the app, so the copy needs the app's class loader to rebuild
        // it.
        copy.setClassLoader(Lesson.class.getClassLoader());

        Lesson lesson = copy.getParcelable("lessons");
        // The "data" argument is the exercise index, 0 for the first exercise.
        assertEquals(0, copy.getInt("data"));
        assertEquals("Au café", lesson.getName());
        // Nested lists survive the round trip: the audio files, the place ids, the answers and the
        // sentence of exercise 7 at index 6.
        assertEquals("audio/chocolat.mp3", lesson.getExercises().get(0).getAudio().get(2).getAudio());
        assertEquals(102, lesson.getExercises().get(0).getPlaceID().get(1).getPlaceID());
        assertEquals(1, lesson.getExercises().get(1).getAnswer().get(0).getAnswertrue());
        assertEquals("Je voudrais un café s'il vous plaît", lesson.getExercises().get(6).getText());
    }
}

/*
 * Starts the app through AppHarness and checks the result: the lessons fragment is shown and
 * filled from the server's data, pins and places are loaded into FranceApp, and the places are
 * also kept in preferences.
 */
package ru.belvelia.francaisandfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.fragments.LessonsFragment;

public class StartTest extends AppHarness {

    @Test
    public void splashLoadsPinsAndPlacesThenListsTheLessons() {
        MainActivity main = startApp();

        assertTrue(shown(main) instanceof LessonsFragment);
        ListView list = main.findViewById(R.id.list_view);
        // the header, then the top-level lessons of the server's data file
        assertEquals(4, list.getAdapter().getCount());
        // With the header at position 0, positions 1 and 3 are the first and last of the three
        // lessons.
        assertEquals("Bonjour ! Café et boulangerie", ((Lesson) list.getItemAtPosition(1)).getName());
        assertEquals("Au restaurant", ((Lesson) list.getItemAtPosition(3)).getName());
        assertEquals(2, FranceApp.getPins().size());
        assertEquals(4, FranceApp.getPlaces().size());
        // kept for the next start
        assertEquals(4, FranceApp.getPref().getPlaces().length);
        // The first-run flag is still expected to be set after this start.
        assertTrue(FranceApp.getPref().isFirstRun());
    }
}

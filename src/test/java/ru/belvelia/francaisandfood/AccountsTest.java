/*
 * Robolectric tests of login, registration, password recovery, social sign-in, sign-out and the
 * upload of cached points, driven through the real screens against the API server that AppHarness
 * starts. Each test opens a screen, fills its fields, taps a button, then waits on the main looper
 * with waitForText, waitUntil or next for the server's answer to show. Accounts are made fresh in
 * each test through registered or signIn, because the server keeps its users for the whole run.
 * The after-test method resets the social SDKs so no signed-in account carries over.
 */
package ru.belvelia.francaisandfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.instagram.auth.InstagramAuth;
import com.instagram.auth.InstagramUser;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUser;

import org.junit.After;
import org.junit.Test;
import org.jinstagram.exceptions.InstagramException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ru.belvelia.francaisandfood.api.request.BaseErrorListener;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.models.Profile;
import ru.belvelia.francaisandfood.ui.activities.ForgotPasswordActivity;
import ru.belvelia.francaisandfood.ui.activities.LoginActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.activities.RegistrationActivity;
import ru.belvelia.francaisandfood.ui.fragments.LessonsOfUserFragment;
import ru.belvelia.francaisandfood.utils.SHA1Encode;

public class AccountsTest extends AppHarness {

    /**
     * Runs after every test, so an account given to a social SDK in one test is gone in the next.
     */
    @After
    public void signOutOfTheNetworks() {
        LoginManager.getInstance().setSignedInProfile(null);
        TwitterAuthClient.setSignedInSession(null);
        VKSdk.setSignedInUser(null);
        InstagramAuth.setSignedInUser(null);
    }

    /**
     * The "data" extra says whether the screen was opened to return a result to its caller (true)
     * or to go on to the main screen (false); setup() creates, starts and resumes it.
     */
    private static <T extends Activity> T open(Class<T> screen, boolean returnToCaller) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("data", returnToCaller)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Makes an account with password secret1 by calling the server directly, without the screens,
     * and returns its e-mail.
     */
    private static String registered() {
        String email = newEmail();
        call("register&email=" + email + "&password=secret1");
        return email;
    }

    @Test
    public void loginChecksTheEmailFirstThenThePasswordLengthAndSendsNothing() {
        LoginActivity login = open(LoginActivity.class, false);
        type(login, R.id.email, "not-an-email");
        type(login, R.id.password, "12345");
        login.findViewById(R.id.enter).performClick();
        // "not-an-email" fails the address check before the 5-character password is looked at, so
        // the e-mail message shows first.
        waitForText(login, login.getString(R.string.please_enter_email));

        // With a valid e-mail the same 12345 is refused for its length, and the null profile shows
        // no login went through.
        type(login, R.id.email, registered());
        login.findViewById(R.id.enter).performClick();
        waitForText(login, login.getString(R.string.password_min_length));
        assertNull(FranceApp.getProfile());
    }

    @Test
    public void loginSendsTheSha1PasswordSavesTheProfileAndOpensTheMainScreen() {
        String email = registered();
        LoginActivity login = open(LoginActivity.class, false);
        type(login, R.id.email, email);
        // The account's password is secret1, so the padded " secret1 " must be trimmed before it
        // is hashed and sent.
        type(login, R.id.password, " secret1 ");
        login.findViewById(R.id.enter).performClick();

        // next waits until the login screen starts MainActivity, and the login screen then
        // finishes behind it.
        next(login, MainActivity.class);
        assertEquals(email, FranceApp.getDataBase().getProfile().getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServerErrorAndStays() {
        LoginActivity login = open(LoginActivity.class, false);
        type(login, R.id.email, registered());
        type(login, R.id.password, "secret2");
        login.findViewById(R.id.enter).performClick();

        // This text comes from the server's error reply, not from an app string.
        waitForText(login, "Wrong e-mail or password");
        assertFalse(login.isFinishing());
        assertNull(FranceApp.getProfile());
    }

    @Test
    public void aLoginAskedForByAPlaceCardReturnsOkToIt() {
        // Opened with data true, as a place card does: success must end the screen with RESULT_OK
        // and start no other screen.
        LoginActivity login = open(LoginActivity.class, true);
        type(login, R.id.email, registered());
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.enter).performClick();

        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationChecksTheConfirmationThenSignsTheNewUserIn() {
        RegistrationActivity registration = open(RegistrationActivity.class, false);
        String email = newEmail();
        type(registration, R.id.email, email);
        type(registration, R.id.password, "secret1");
        // A confirmation that differs from the password is caught on the screen, before any
        // request.
        type(registration, R.id.password_confirm, "secret2");
        registration.findViewById(R.id.register).performClick();
        waitForText(registration, registration.getString(R.string.passwords_mismatch));

        type(registration, R.id.password_confirm, "secret1");
        registration.findViewById(R.id.register).performClick();
        next(registration, MainActivity.class);
        assertEquals(email, FranceApp.getProfile().getEmail());
        // the server keeps the SHA-1 of the password: a login with it works
        assertTrue(call("login&login=" + email + "&password=" + SHA1Encode.SHA1("secret1")).contains("\"code\":0"));
    }

    @Test
    public void anEmailWithAPlusRegistersLogsInAndGetsANewPassword() {
        // A "+" decodes as a space in URL query strings, so registration, login and recovery must
        // each encode the address for the account to be found.
        String email = "anne+" + newEmail();
        RegistrationActivity registration = open(RegistrationActivity.class, false);
        type(registration, R.id.email, email);
        type(registration, R.id.password, "secret1");
        type(registration, R.id.password_confirm, "secret1");
        registration.findViewById(R.id.register).performClick();
        next(registration, MainActivity.class);
        assertEquals(email, FranceApp.getProfile().getEmail());

        // Drops the stored profile so the login screen starts signed out.
        FranceApp.deleteCurrentProfile();
        LoginActivity login = open(LoginActivity.class, false);
        type(login, R.id.email, email);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.enter).performClick();
        next(login, MainActivity.class);
        assertEquals(email, FranceApp.getProfile().getEmail());

        // A new login screen only to reach the recovery screen through its link.
        login = open(LoginActivity.class, false);
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.send).performClick();
        waitForText(forgot, "A new password has been sent to " + email);
    }

    @Test
    public void closingTheRegistrationReturnsToLoginWithTheSameFlag() {
        // Started with data true; the flag must survive the trip to registration and back.
        LoginActivity login = open(LoginActivity.class, true);
        login.findViewById(R.id.registration).performClick();
        RegistrationActivity registration = next(login, RegistrationActivity.class);
        // Login finishes as it opens registration, so closing registration has to start a new
        // login screen rather than return to the old one.
        assertTrue(login.isFinishing());

        registration.findViewById(R.id.close).performClick();
        LoginActivity again = next(registration, LoginActivity.class);
        assertTrue(again.getIntent().getBooleanExtra("data", false));
    }

    @Test
    public void forgotPasswordShowsTheServerAnswerOrItsError() {
        LoginActivity login = open(LoginActivity.class, false);
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        // An address never registered gets the server's error text.
        type(forgot, R.id.email, newEmail());
        forgot.findViewById(R.id.send).performClick();
        waitForText(forgot, "No account with this e-mail");

        // The same recovery screen is reused for a real account without reopening it.
        String email = registered();
        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.send).performClick();
        waitForText(forgot, "A new password has been sent to " + email);
    }

    @Test
    public void socialSignInWithoutAnAccountShowsAnErrorAndStays() {
        LoginActivity login = open(LoginActivity.class, false);
        // No VK user has been given to the SDK here, so the tap fails with an error and the user
        // stays on login.
        login.findViewById(R.id.vk).performClick();

        waitForText(login, "VK: not signed in");
        assertFalse(login.isFinishing());
        assertNull(FranceApp.getProfile());
    }

    @Test
    public void eachSocialNetworkSignsInTheSameServerUserEveryTime() {
        // nanoTime makes each network account new to the server on every run; VK ids are int, so
        // the value is cut to 0..999999 by the modulo.
        long id = System.nanoTime();
        LoginManager.getInstance().setSignedInProfile(new com.facebook.Profile("fb" + id, "Anne Facebook", ""));
        TwitterAuthClient.setSignedInSession(new TwitterSession(id, "anne_twitter"));
        VKApiUser vkUser = new VKApiUser();
        vkUser.id = (int) (id % 1000000);
        vkUser.first_name = "Anne";
        vkUser.last_name = "VK";
        VKSdk.setSignedInUser(vkUser);
        InstagramAuth.setSignedInUser(new InstagramUser("in" + id, "Anne Instagram", ""));
        // Expected profile name per button; for Twitter the screen name anne_twitter is expected
        // with its underscore turned into a space.
        Map<Integer, String> names = new HashMap<>();
        names.put(R.id.fb, "Anne Facebook");
        names.put(R.id.tw, "anne twitter");
        names.put(R.id.vk, "Anne VK");
        names.put(R.id.inst, "Anne Instagram");

        for (Map.Entry<Integer, String> network : names.entrySet()) {
            long first = 0;
            // Each network signs in twice, each time from a signed-out app; the second sign-in
            // must reach the same server id as the first instead of making a new user.
            for (int time = 0; time < 2; time++) {
                FranceApp.deleteCurrentProfile();
                RegistrationActivity screen = open(RegistrationActivity.class, false);
                screen.findViewById(network.getKey()).performClick();
                next(screen, MainActivity.class);
                Profile profile = FranceApp.getProfile();
                assertEquals(network.getValue(), profile.getName());
                if (time == 0) first = profile.getId();
                else assertEquals(first, profile.getId());
            }
        }
    }

    @Test
    public void myLessonsExitDeletesTheProfileAndOpensLogin() {
        // signIn gives the app a profile without going through the screens.
        signIn();
        MainActivity main = startApp();
        main.findViewById(R.id.my_lessons).performClick();
        waitUntil(() -> shown(main) instanceof LessonsOfUserFragment);

        // On the user's lessons screen the refresh button works as the exit: it must clear the
        // in-memory profile and the one in the database, then open login.
        main.findViewById(R.id.refresh).performClick();
        next(main, LoginActivity.class);
        assertNull(FranceApp.getProfile());
        assertNull(FranceApp.getDataBase().getProfile());
    }

    @Test
    public void theMainScreenStoresTheServerBalanceAndShowsIt() {
        Profile profile = signIn();
        // Gives the new user 5 coins on the server before the app starts, so the balance the app
        // shows can only come from the server.
        call("placeOrder&usertoken=" + profile.getToken() + "&placeID=104&bonustext=5&typeBonus=coins");

        MainActivity main = startApp();
        // The main screen fetches the balance and stores it in preferences; the lessons list then
        // shows it.
        waitUntil(() -> FranceApp.getPref().getPoints() == 5);
        main.findViewById(R.id.lessons).performClick();
        waitForText(main, "5");
    }

    @Test
    public void cachedPointsAreUploadedOneByOneEvenPastAnAlreadyOrderedOne() {
        Profile profile = signIn();
        // Place 101 is ordered on the server and also queued in the cache, so its upload is
        // refused while it is still first in the queue.
        call("placeOrder&usertoken=" + profile.getToken() + "&placeID=101&bonustext=10&typeBonus=coins");
        FranceApp.getPref().addSavePoints(place(101));
        JsonObject cafe = new Gson().toJsonTree(place(103)).getAsJsonObject();
        // An "&" in the bonus text checks that the parameter is encoded; unencoded, the server
        // would receive only "20 coins ".
        cafe.addProperty("coinsText", "20 coins & a coffee");
        FranceApp.getPref().addSavePoints(new Gson().fromJson(cafe, Place.class));

        startApp();
        // 101 answers code 4 and the chain goes on; 103 adds its 20 coins
        waitUntil(() -> FranceApp.getPref().getSavedPoints().isEmpty());
        // 10 coins from the direct order plus 20 from place 103 give 30; 101 adds nothing a second
        // time.
        waitUntil(() -> FranceApp.getPref().getPoints() == 30);
        JsonArray orders = JsonParser.parseString(call("placeOrderUser&usertoken=" + profile.getToken()))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("ordersplace");
        // Index 1 is the second order of this user, the one uploaded from the cache for place 103.
        assertEquals("20 coins & a coffee", orders.get(1).getAsJsonObject().get("bonustext").getAsString());
    }

    @Test
    public void sha1IsTheLowercaseHexOfTheDigest() {
        // The known digest of "abc"; its byte 0x06 appears as "06", so every byte keeps two
        // lowercase hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1Encode.SHA1("abc"));
    }

    @Test
    public void aBodyThatIsNotJsonBecomesTheErrorMessage() {
        // One-element arrays let the anonymous class hand its results out, since captured locals
        // must be effectively final.
        String[] message = new String[1];
        int[] code = new int[1];
        // The subclass reads the protected fields that the base listener fills in its own
        // onErrorResponse.
        new BaseErrorListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                message[0] = mMessage;
                code[0] = mCode;
            }
        }.onErrorResponse(new VolleyError(new NetworkResponse("Bad gateway".getBytes())));

        // A body that is not JSON is shown as it is, and the code falls back to -1.
        assertEquals("Bad gateway", message[0]);
        assertEquals(-1, code[0]);
    }

    @Test
    public void instagramExceptionReadsTheLimitsFromItsHeadersOrAnswersMinusOne() {
        // The limit headers are read as numbers; an exception built without headers answers -1 for
        // both.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Ratelimit-Limit", "5000");
        headers.put("X-Ratelimit-Remaining", "4999");
        InstagramException withHeaders = new InstagramException("OAuthException", "limit", headers);
        InstagramException without = new InstagramException("limit");

        assertEquals(5000, withHeaders.getAPILimitStatus());
        assertEquals(4999, withHeaders.getRemainingLimitStatus());
        assertEquals("OAuthException", withHeaders.getErrorType());
        assertEquals(-1, without.getAPILimitStatus());
        assertEquals(-1, without.getRemainingLimitStatus());
    }
}

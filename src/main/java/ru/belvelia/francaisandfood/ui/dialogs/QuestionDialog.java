/*
 * Shows a place card as a full-screen dialog: name, address, picture, optional site and phone, an
 * optional quiz question, and a pager of comments requested while the dialog is built. The
 * constructor builds and shows the dialog at once. onClick closes the dialog, starts navigation to
 * the place's coordinates, checks the typed answer, or opens the comments screen or login. The
 * answer is checked only when a profile exists; otherwise a LoginCompleteDialog opens, and its
 * result returns through OnDialogResultReceiver and is stored as needAuth. On dismissal the
 * listener receives the success flag, the auth flag and the place.
 */
package ru.belvelia.francaisandfood.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.CommentsManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Comment;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.ui.activities.LoginActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.ui.adapters.CommentPagerAdapter;
import ru.belvelia.francaisandfood.ui.fragments.CommentsFragment;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class QuestionDialog implements View.OnClickListener, DialogInterface.OnDismissListener,
        LoginCompleteDialog.DialogResultListener {

    public Dialog mDialog;
    /**
     * Set only when the typed answer matches the place's answer.
     */
    private boolean isSuccess = false;
    /**
     * Holds the last result from LoginCompleteDialog and is passed to the listener on dismissal.
     */
    private boolean needAuth = false;
    public Place mPlace;
    private DialogResultListener mListener;
    private Context mContext;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener may be null, in which case nothing is reported.
        if (mListener != null)
            mListener.OnDialogResultReceiver(isSuccess, needAuth, mPlace);
    }

    public QuestionDialog(Context pContext, Place place, boolean isQuestion,
                          DialogResultListener pListener) {
        mListener = pListener;
        mContext = pContext;
        mPlace = place;
        initDialog(isQuestion);
    }

    public interface DialogResultListener {
        void OnDialogResultReceiver(boolean isSuccess, boolean needAuth, Place place);
    }

    private void initDialog(final boolean isQuestion) {
        mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_question);
        if(mDialog.getWindow()!=null) {
            mDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ActivityCompat.getColor(mContext, R.color.colorFullTransparent)));
        }

        ((TextView) mDialog.findViewById(R.id.name)).setText(mPlace.getName());
        ((TextView) mDialog.findViewById(R.id.address)).setText(mPlace.getAddress());
       ((TextView) mDialog.findViewById(R.id.question)).setText(mPlace.getQuestion());
        ((TextView) mDialog.findViewById(R.id.web)).setText(mPlace.getSite());
        // The site and phone rows are hidden when the value is null or empty, so an empty phone
        // string gives GONE.
        mDialog.findViewById(R.id.web).setVisibility(mPlace.getSite() != null
                && !mPlace.getSite().isEmpty() ? View.VISIBLE : View.GONE);
        mDialog.findViewById(R.id.phone).setVisibility(mPlace.getPhone() != null
                && !mPlace.getPhone().isEmpty() ? View.VISIBLE : View.GONE);
        ((TextView) mDialog.findViewById(R.id.phone)).setText(mPlace.getPhone());
        ((TextView) mDialog.findViewById(R.id.question)).setText(mPlace.getQuestion());
        new UIUtils().loadImage(mContext, "http://content.example/" + mPlace.getPicture(),
                ((ImageView) mDialog.findViewById(R.id.image)));
        // With isQuestion false the whole question block is hidden.
        mDialog.findViewById(R.id.question_layout).setVisibility(!isQuestion ? View.GONE : View.VISIBLE);

        mDialog.findViewById(R.id.close).setOnClickListener(this);
        mDialog.findViewById(R.id.send).setOnClickListener(this);
        mDialog.findViewById(R.id.route).setOnClickListener(this);
        mDialog.findViewById(R.id.add_feedback).setOnClickListener(this);
        mDialog.findViewById(R.id.main_layout).setOnClickListener(this);

        // Comments are requested before show, and the reply comes back through
        // CommentsResultReceiver.
        getComments();

        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    private void getComments() {
        // The context is cast to MainActivity, so any other context throws ClassCastException
        // here.
        new CommentsManager((MainActivity) mContext, new CommentsResultReceiver(this))
                .getComment(mPlace.getPlaceID());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            // A tap on the outer layout closes the dialog just like the close button.
            case R.id.main_layout:
                mDialog.dismiss();
                break;
            case R.id.route:
                try {
                    // Builds a navigation intent from latitude and longitude, so 48.85 and 2.35
                    // give "google.navigation:q=48.85,2.35", and restricts it to the maps app
                    // package.
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+mPlace.getLatitude()
                                    +","+mPlace.getLongitude()));
                    mapIntent.setPackage("com.google.android.apps.maps");
                    mContext.startActivity(mapIntent);
                } catch (Exception e) {
                    Toast.makeText(mContext, mContext.getString(R.string.default_error),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.send:
                // Without a profile the answer is not checked; a login prompt opens and reports
                // back through OnDialogResultReceiver.
                if (FranceApp.getProfile() == null)
                    new LoginCompleteDialog(mContext, this);
                else {
                    // A visible try-again marker means the last answer was wrong, and send then
                    // acts as reset: it clears the field and restores send mode.
                    if (mDialog.findViewById(R.id.try_again).getVisibility() == View.VISIBLE) {
                        ((EditText) mDialog.findViewById(R.id.answer)).getText().clear();
                        setMode(true);
                    }
                    else {
                        // Trimming and lowercasing both sides makes the comparison ignore
                        // surrounding spaces and case, so " Paris " matches "paris". toLowerCase
                        // uses the default locale.
                        String text = ((EditText) mDialog.findViewById(R.id.answer))
                                .getText().toString().trim().toLowerCase();
                        if (text.equals(mPlace.getAnswer().trim().toLowerCase())) {
                            isSuccess = true;
                            mDialog.dismiss();
                        }
                        else {
                            // A wrong answer shakes the field, switches to retry mode, and
                            // vibrates for 500 ms if the device has a vibrator.
                            mDialog.findViewById(R.id.answer).startAnimation(AnimationUtils.loadAnimation(
                                    mContext, R.anim.shake));
                            setMode(false);
                            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator.hasVibrator())
                                vibrator.vibrate(500);
                        }
                    }
                }
                break;
            case R.id.add_feedback:
                // Logged-in users get the comments screen with isAdd true, which opens the
                // new-comment dialog at once. Others get LoginActivity with request code 3. In
                // both cases this dialog is closed afterwards.
                if (FranceApp.getProfile() != null)
                    ((MainActivity) mContext).replaceFragment(CommentsFragment
                            .getInstance(null, mPlace, true));
                else {
                    ((MainActivity) mContext).startActivityForResult(new Intent(
                                    mContext, LoginActivity.class)
                            .putExtra("data", true), 3);
                }
                mDialog.dismiss();
                break;
        }
    }

    @Override
    public void OnDialogResultReceiver(boolean isSuccess) {
        // The login dialog's result goes into needAuth, not isSuccess. A true result also
        // dismisses, so onDismiss then reports needAuth true.
        this.needAuth = isSuccess;
        if (isSuccess)
            mDialog.dismiss();
    }


    /**
     * isSend true enables the answer field, hides try-again and shows the blue send icon. False
     * locks the field and shows the red reset icon, and onClick later reads that state through the
     * try_again visibility.
     */
    private void setMode(boolean isSend) {
        mDialog.findViewById(R.id.answer).setEnabled(isSend);
        mDialog.findViewById(R.id.try_again).setVisibility(isSend ? View.GONE : View.VISIBLE);
        mDialog.findViewById(R.id.send).setBackgroundResource(
                isSend ? R.drawable.background_blue_circle : R.drawable.background_red_circle);
        ((ImageView) mDialog.findViewById(R.id.send))
                .setImageResource(isSend ? R.drawable.ic_send : R.drawable.ic_reset);
    }

    /**
     * Static and holding only a weak reference, so a pending comment request does not keep the
     * dialog reachable.
     */
    private static class CommentsResultReceiver implements CommentsManager.CommentsListener {
        private WeakReference<QuestionDialog> mWeakRef;

        private CommentsResultReceiver(QuestionDialog dialog) {
            mWeakRef = new WeakReference<>(dialog);
        }

        @Override
        public void onReceiveList(Comment[] response, String error) {
            QuestionDialog questionDialog = mWeakRef.get();
            // If the dialog was already collected, get returns null and the call throws. The catch
            // swallows that and any error from updating views, so a late reply is dropped; the
            // error string is not read.
            try {
                questionDialog.updateCommentLayout(response);
            } catch (Exception ignored) {
            }
        }
    }

    private void updateCommentLayout(Comment[] comment) {
        // Exactly one of the comment and no-comment layouts is shown; a null or empty array shows
        // the no-comment layout.
        mDialog.findViewById(R.id.comment_layout).setVisibility(comment != null
                && comment.length > 0 ? View.VISIBLE : View.GONE);
        mDialog.findViewById(R.id.no_comment_layout).setVisibility(comment != null
                && comment.length > 0 ? View.GONE : View.VISIBLE);
        // With three comments the count text is "3" followed directly by the feedback string.
        if (comment != null && comment.length > 0) {
            ((TextView) mDialog.findViewById(R.id.comment_count))
                    .setText(comment.length+mContext.getString(R.string.feedback));
            ViewPager viewPager = ((ViewPager) mDialog.findViewById(R.id.view_pager));
            viewPager.setAdapter(new CommentPagerAdapter(mContext, this, comment));
            // Keeps up to three pages on each side of the current one built, and turning off
            // padding clipping lets neighbouring pages draw in the padding.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setClipToPadding(false);
        }
    }
}

/*
 * Collects a new comment for a place and sends it to the server before closing. The done button
 * reads name, text and rating and passes them to SimpleManager.addComment. A result code of 0
 * builds a local Comment and dismisses the dialog; any other code shows the returned message and
 * keeps the dialog open. onDismiss always hands mComment to the listener, and it stays null when
 * the dialog closes without a successful send.
 */
package ru.belvelia.francaisandfood.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Date;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.SimpleManager;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Comment;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.ui.CustomEditText;

public class NewCommentDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Dialog mDialog;
    private Context mContext;
    private DialogResultListener mListener;
    private long mPlaceId;
    /**
     * Set only by successResult, so a listener receiving null means nothing was posted.
     */
    private Comment mComment;

    public interface DialogResultListener {
        void OnDialogResultReceiver(Comment comment);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mListener != null) {
            mListener.OnDialogResultReceiver(mComment);
        }
    }

    public NewCommentDialog(Context context, long placeId, DialogResultListener listener) {

        mListener = listener;

        mContext = context;

        mPlaceId = placeId;

        initDialog();
    }

    private void initDialog() {

        mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_new_comment);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ActivityCompat.getColor(mContext, R.color.colorBlackSemiTransparent)));
        }

        ((TextView) mDialog.findViewById(R.id.name)).setText(FranceApp.getProfile().getName());

        mDialog.findViewById(R.id.close).setOnClickListener(this);
        // Tapping the outer layout, like close, dismisses without sending.
        mDialog.findViewById(R.id.main_layout).setOnClickListener(this);
        mDialog.findViewById(R.id.done).setOnClickListener(this);

        mDialog.setOnDismissListener(this);

        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.done) {
            String nameStr = ((EditText) mDialog.findViewById(R.id.name)).getText().toString().trim();
            String textStr = ((CustomEditText) mDialog.findViewById(R.id.text)).getText().toString().trim();
            // The rating is truncated to an int and raised to at least 1: 3.5 becomes 3 and 0
            // becomes 1.
            int rate = (int) (((RatingBar) mDialog.findViewById(R.id.rate)).getRating());
            if (rate < 1) rate = 1;
            // The context must be a BaseActivity. The dialog stays open until the server answers.
            new SimpleManager((BaseActivity) mContext, new CommentResultReceiver(this, nameStr, textStr, rate)).addComment(mPlaceId, textStr, rate);
        } else mDialog.dismiss();
    }

    private void successResult(String nameStr, String textStr, int rate) {

        // The time is current milliseconds divided by 1000, in seconds, matching how the adapters
        // read comment dates.
        mComment = new Comment(nameStr, mPlaceId, textStr, rate, new Date().getTime() / 1000);

        // Dismissing after mComment is set lets onDismiss deliver the new comment.
        mDialog.dismiss();
    }

    private static class CommentResultReceiver implements SimpleManager.SimpleListener {

        private WeakReference<NewCommentDialog> mWeakRef;
        private String mName;
        private String mText;
        private int mRate;

        private CommentResultReceiver(NewCommentDialog ref, String name, String text, int rate) {
            mWeakRef = new WeakReference<>(ref);
            mName = name;
            mText = text;
            mRate = rate;
        }

        @Override
        public void onReceiveResult(int resultCode, String result, String data) {
            // If the dialog has been collected, ref is null and the call below throws; the catch
            // drops that, so nothing happens.
            NewCommentDialog ref = mWeakRef.get();
            try {
                // Code 0 is success; other codes show the server's data string as a long toast.
                if (resultCode == 0) {
                    ref.successResult(mName, mText, mRate);
                } else {
                    Toast.makeText(ref.mContext, data, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
            }
        }
    }
}

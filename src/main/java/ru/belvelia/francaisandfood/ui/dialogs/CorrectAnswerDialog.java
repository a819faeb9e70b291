/*
 * Shows a correct-answer dialog with the coins earned for a Place and tells a listener when it
 * closes. The constructor builds and shows it at once. The result goes out from onDismiss, so the
 * done button and any other way of closing the dialog both notify the listener.
 */
package ru.belvelia.francaisandfood.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Place;

public class CorrectAnswerDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Dialog mDialog;
    private Context mContext;
    private DialogResultListener mListener;

    public interface DialogResultListener {
        void OnDialogResultReceiver();
    }

    public CorrectAnswerDialog(Context context, Place place, DialogResultListener listener) {

        mContext = context;
        mListener = listener;

        initDialog(place);
    }

    /**
     * Runs on every dismissal, whether from done or from cancelling, so callers get exactly one
     * callback per dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mListener != null) {
            mListener.OnDialogResultReceiver();
        }
    }

    private void initDialog(Place place) {

        mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_correct_answer);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ActivityCompat.getColor(mContext, R.color.colorFullTransparent)));
        }

        ((TextView) mDialog.findViewById(R.id.points)).setText(String.valueOf(place.getCoinsText()));

        // The done button only dismisses; the listener call comes through onDismiss.
        mDialog.findViewById(R.id.done).setOnClickListener(this);

        mDialog.setOnDismissListener(this);

        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        mDialog.dismiss();
    }
}

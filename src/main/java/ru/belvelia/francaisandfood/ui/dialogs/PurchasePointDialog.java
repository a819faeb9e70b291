/*
 * Shows a full-screen confirmation for spending points on a lesson, with the lesson's picture,
 * name and cost, and reports whether the user agreed. The constructor stores its inputs, then
 * builds and shows the dialog at once, so creating an instance is enough to display it. Both
 * clickable views go to onClick, which sets the success flag only for the buy button and then
 * dismisses. Every dismissal, including a back press, then reaches onDismiss, which hands the flag
 * and the lesson to the listener.
 */
package ru.belvelia.francaisandfood.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class PurchasePointDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Dialog mDialog;
    private Context mContext;
    /**
     * Stays false unless the clicked view was the buy button, so any other way of closing reports
     * a refusal.
     */
    private boolean isSuccess;
    private Lesson mLesson;
    private PurchasePointDialog.DialogResultListener mListener;

    public PurchasePointDialog(Context pContext, Lesson lesson,
                               PurchasePointDialog.DialogResultListener pListener) {
        mContext = pContext;
        isSuccess = false;
        mLesson = lesson;
        mListener = pListener;
        initDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null listener is allowed; the dialog then closes without reporting anything.
        if (mListener != null)
            mListener.OnDialogResultReceiver(isSuccess, mLesson);
    }

    public interface DialogResultListener {
        void OnDialogResultReceiver(boolean isSuccess, Lesson lesson);
    }

    private void initDialog() {
        mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_purchase_points);
        if(mDialog.getWindow()!=null) {
            mDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ActivityCompat.getColor(mContext, R.color.colorBlackSemiTransparent)));
        }

        // The picture path is appended to a fixed content host. Below, the literal "#0#" in the
        // confirmation string is replaced by the cost, so a cost of 50 puts "50" in its place.
        new UIUtils().loadImage(mContext, "http://content.example/" + mLesson.getPicture(),
                (ImageView) mDialog.findViewById(R.id.background));

        ((TextView) mDialog.findViewById(R.id.title)).setText(mLesson.getName());
        ((TextView) mDialog.findViewById(R.id.text)).setText(mContext
                .getString(R.string.are_you_sure).replace("#0#", String.valueOf(mLesson.getCost())));

        mDialog.findViewById(R.id.buy).setOnClickListener(this);
        mDialog.findViewById(R.id.main_layout).setOnClickListener(this);
        // The dismiss listener is registered before show, so the result is reported however the
        // dialog closes.
        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buy)
            isSuccess = true;
        mDialog.dismiss();
    }

}

/*
 * Shows a full-screen dialog with a transparent background that announces completed answers and
 * closes on its close button. The constructor builds and shows it at once. It reports no result.
 */
package ru.belvelia.francaisandfood.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import ru.belvelia.francaisandfood.R;

public class CompletedAnswersDialog implements View.OnClickListener {

    private Dialog mDialog;
    private Context mContext;

    public CompletedAnswersDialog(Context context) {

        mContext = context;

        initDialog();
    }

    private void initDialog() {

        // The no-title theme fills the screen, and the transparent window background lets the
        // layout draw its own backdrop.
        mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_completed_answers);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ActivityCompat.getColor(mContext, R.color.colorFullTransparent)));
        }


        mDialog.findViewById(R.id.close).setOnClickListener(this);

        // Shown from the constructor, so creating the object is enough to display it.
        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        mDialog.dismiss();
    }
}

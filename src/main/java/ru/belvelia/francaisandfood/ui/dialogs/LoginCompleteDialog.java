/*
 * Asks the user to sign in or skip after a login step, then reports the choice. The constructor
 * shows the dialog at once. A click records whether auth was pressed and dismisses it, and
 * onDismiss hands that flag to the listener. Skip, back or any other dismissal reports false.
 */
package ru.belvelia.francaisandfood.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import ru.belvelia.francaisandfood.R;

public class LoginCompleteDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Dialog mDialog;
    private Context mContext;
    private DialogResultListener mListener;
    /**
     * Stays false unless the auth button is tapped before dismissal.
     */
    private boolean isSuccess;

    public LoginCompleteDialog(Context context, DialogResultListener listener) {

        mContext = context;

        isSuccess = false;

        mListener = listener;

        initDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mListener != null) {
            mListener.OnDialogResultReceiver(isSuccess);
        }
    }

    private void initDialog() {

        mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_login_complete);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ActivityCompat.getColor(mContext, R.color.colorFullTransparent)));
        }

        mDialog.findViewById(R.id.auth).setOnClickListener(this);
        mDialog.findViewById(R.id.skip).setOnClickListener(this);

        mDialog.setOnDismissListener(this);

        mDialog.show();
    }

    @Override
    public void onClick(View view) {

        // Only the auth button sets true; skip leaves the flag false.
        if(view.getId() == R.id.auth) isSuccess = true;

        mDialog.dismiss();
    }

    public interface DialogResultListener {
        void OnDialogResultReceiver(boolean result);
    }
}

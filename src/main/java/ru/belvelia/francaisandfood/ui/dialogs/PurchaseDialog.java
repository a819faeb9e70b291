/*
 * Offers a lesson for purchase with points or with money and reports the choice when it closes.
 * The constructor fills in the lesson image, title, point cost and store price and shows the
 * dialog at once. A click sets mResult and dismisses, and onDismiss passes the result and lesson
 * to the listener. Closing any other way reports none. The context must be a MainActivity.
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
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class PurchaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Dialog mDialog;
    private Context mContext;
    private DialogResultListener mListener;
    private Lesson mLesson;
    private PurchaseType mResult;

    public PurchaseDialog(Context context, Lesson lesson, DialogResultListener listener) {

        mContext = context;

        mLesson = lesson;

        // Starts as none, so cancelling with back reports no purchase.
        mResult = PurchaseType.none;

        mListener = listener;

        initDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mListener != null) {
            mListener.OnDialogResultReceiver(mResult, mLesson);
        }
    }

    private void initDialog() {

        mDialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
        mDialog.setContentView(R.layout.dialog_purchase);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ActivityCompat.getColor(mContext, R.color.colorBlackSemiTransparent)));
        }

        UIUtils uiUtils = new UIUtils();
        uiUtils.loadImage(mContext, "http://app-host.example/" + mLesson.getPicture(), (ImageView) mDialog.findViewById(R.id.background));

        ((TextView) mDialog.findViewById(R.id.title)).setText(mLesson.getName());

        ((TextView) mDialog.findViewById(R.id.points)).setText(mLesson.getCost() + mContext.getString(R.string.points));
        ((TextView) mDialog.findViewById(R.id.money)).setText(((MainActivity) mContext).getPrice(mLesson.getKeyAndroid()));

        mDialog.findViewById(R.id.points).setOnClickListener(this);
        mDialog.findViewById(R.id.money).setOnClickListener(this);
        mDialog.findViewById(R.id.main_layout).setOnClickListener(this);

        mDialog.setOnDismissListener(this);

        mDialog.show();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.main_layout) {
            mResult = PurchaseType.none;
        } else {
            // Only points, money and main_layout have this listener, so any id other than points
            // here means money.
            mResult = (view.getId() == R.id.points) ? PurchaseType.points : PurchaseType.money;
        }

        mDialog.dismiss();
    }

    /**
     * none means dismissed without choosing; points and money name the payment the user picked.
     */
    public enum PurchaseType {
        none, points, money
    }

    public interface DialogResultListener {
        void OnDialogResultReceiver(PurchaseType result, Lesson lesson);
    }
}

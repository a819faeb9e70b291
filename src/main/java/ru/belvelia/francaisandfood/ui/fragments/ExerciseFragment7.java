/*
 * Final exercise step, where the user picks a photo and shares it to one of four social apps, or
 * finishes the lesson. setData registers the fragment as the activity's photo listener. Tapping
 * the image or its placeholder asks the activity for media, and the answer arrives in
 * onPhotoResult, which stores the Uri in mUri. Share buttons do nothing until mUri is set; share
 * then routes the image to the chosen app or to its store page.
 */
package ru.belvelia.francaisandfood.ui.fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.ui.activities.MainActivity;
import ru.belvelia.francaisandfood.utils.UIUtils;

public class ExerciseFragment7 extends BaseFragment implements BaseActivity.PhotoListener {

    private int mPosition;
    private Lesson mLesson;
    /**
     * Uri of the chosen photo. It is null until onPhotoResult receives one, and every share button
     * checks it first.
     */
    private Uri mUri;

    public static ExerciseFragment7 getInstance(Lesson lesson, int position) {
        ExerciseFragment7 fragment = new ExerciseFragment7();
        Bundle args = new Bundle();
        args.putParcelable("lessons", lesson);
        args.putInt("data", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercise_type_7;
    }

    @Override
    protected void setClickListeners(View.OnClickListener clickListener) {
        mView.findViewById(R.id.back).setOnClickListener(clickListener);
        mView.findViewById(R.id.finish).setOnClickListener(clickListener);
        mView.findViewById(R.id.image).setOnClickListener(clickListener);
        mView.findViewById(R.id.image_placeholder_layout).setOnClickListener(clickListener);
        mView.findViewById(R.id.fb).setOnClickListener(clickListener);
        mView.findViewById(R.id.tw).setOnClickListener(clickListener);
        mView.findViewById(R.id.vk).setOnClickListener(clickListener);
        mView.findViewById(R.id.inst).setOnClickListener(clickListener);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        // Registered before any media request, so the picked photo comes back to this fragment.
        mActivity.setPhotoListener(this);
        mLesson = getArguments().getParcelable("lessons");
        mPosition = getArguments().getInt("data");
        mView.findViewById(R.id.cost_back).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.title_back)).setText(mPosition + 1 + "/" + mLesson.getExercises().size());
        ((TextView) mView.findViewById(R.id.question)).setText(mLesson.getExercises().get(mPosition).getQuestion());
        ((TextView) mView.findViewById(R.id.text)).setText(mLesson.getExercises().get(mPosition).getText());
        ((TextView) mView.findViewById(R.id.text2)).setText(mLesson.getExercises().get(mPosition).getText2());
    }

    @Override
    protected boolean showBottomMenu() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                mActivity.onBackPressed();
                break;
            }
            // There is no break here, so a tap on the image falls through to the placeholder case
            // and both open the media picker.
            case R.id.image: {
            }
            case R.id.image_placeholder_layout: {
                mActivity.openMedia(0);
                break;
            }
            case R.id.finish: {
                ((MainActivity) mActivity).replaceMainFragment(LessonsOfUserFragment.getInstance());
                break;
            }
            case R.id.fb: {
                if (mUri != null) {
                    share("com.facebook.katana");
                }
                break;
            }
            case R.id.tw: {
                if (mUri != null) {
                    share("com.twitter.android");
                }
                break;
            }
            case R.id.vk: {
                if (mUri != null) {
                    share("com.vkontakte.android");
                }
                break;
            }
            case R.id.inst: {
                if (mUri != null) {
                    share("com.instagram.android");
                }
                break;
            }
        }
    }

    /**
     * Looks for an installed activity that handles plain-text ACTION_SEND and whose package
     * belongs to app, then sends the photo to it.
     */
    private void share(String app) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The text/plain query only lists candidate packages; the intent actually sent is
            // rebuilt for the match. If no activity handles the query, nothing happens.
            final List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfo.isEmpty()) {
                Intent targetedShareIntent = null;
                for (ResolveInfo info : resInfo) {
                    final Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    // Matches when the lowercased installed package name equals app or is
                    // contained in it. The first match wins.
                    if (app.contains(info.activityInfo.packageName.toLowerCase())) {
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.share_text));
                        targetedShare.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.share_text));
                        targetedShare.putExtra(Intent.EXTRA_STREAM, mUri);
                        targetedShare.setType("image/*");
                        targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                        targetedShareIntent = targetedShare;
                        break;
                    }
                }
                // app not installed: open its store page instead
                if (targetedShareIntent != null) {
                    startActivity(targetedShareIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                }
            }
        } catch (Exception e) {
            // Any failure, for example no handler for the market scheme, falls back to the web
            // page of the same store listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
        }
    }

    @Override
    public void onPhotoResult(final Uri uri) {
        // A null Uri means no photo came back. The user sees the default error, and mUri keeps its
        // previous value.
        if (uri != null) {
            mUri = uri;
            new UIUtils().loadImage(mActivity, uri.toString(), (ImageView) mView.findViewById(R.id.image));
            // Hides the placeholder once the photo is loading into the image view.
            mView.findViewById(R.id.image_placeholder_layout).setVisibility(View.GONE);
        } else {
            new UIUtils().showSnackar(mActivity, mActivity.getString(R.string.default_error));
        }
    }

    @Override
    protected void getData() {

    }

}

/*
 * Loads lessons from the backend in three ways: a page of lessons, optionally limited to one
 * category; a single lesson by ID or by store key; and the lessons linked to the current user's
 * token. Each public method shows the progress dialog and queues a POST GsonRequest. List replies
 * arrive through LessonsListResponse and single-lesson replies through LessonResponse. Every path
 * ends in removeProgressAndReturnResult, which dismisses the dialog and picks the listener method
 * by whether a lesson was passed. Errors never pass a lesson, so errors from single-lesson
 * requests also arrive through onReceiveList.
 */
package ru.belvelia.francaisandfood.api.helper;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ru.belvelia.francaisandfood.api.request.BaseErrorListener;
import ru.belvelia.francaisandfood.api.request.GsonRequest;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class LessonsManager {

    public interface LessonsListener {

        void onReceiveList(Lesson array[], String errorText);

        void onReceiveLesson(Lesson lesson, String errorText);

    }

    private BaseActivity mActivity;
    private LessonsListener mListener;

    public LessonsManager(BaseActivity activity, LessonsListener listener) {

        mActivity = activity;
        mListener = listener;
    }

    /**
     * Pages hold a fixed 14 items and offset is the index of the first one; a categoryId of -1
     * leaves out parentID. Example: getLessons(-1, 28) asks for limit=14&offset=28 with no
     * category, which is the third page.
     */
    public void getLessons(long categoryId, int offset) {

        mActivity.showProgressDialog();

        String url = Consts.BASE_URL
                + "&method=" + "lessons"
                + "&limit=14"
                + "&offset=" + offset
                + (categoryId != -1 ? "&parentID=" + categoryId : "");

        GsonRequest<Lesson[]> request = new GsonRequest<>(Request.Method.POST, url, Lesson[].class, null, null,
                new LessonsListResponse(), new ErrorResponse(mActivity, false));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    /**
     * Replies go to onReceiveLesson on success, while errors reach onReceiveList with a null
     * array.
     */
    public void getLessonById(long id) {

        mActivity.showProgressDialog();

        String url = Consts.BASE_URL
                + "&method=" + "lesson"
                + "&lessonID=" + id;

        GsonRequest<Lesson> request = new GsonRequest<>(Request.Method.POST, url, Lesson.class, null, null,
                new LessonResponse(), new ErrorResponse(mActivity, true));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    /**
     * Looks the lesson up by the Android store key, sent with keyType=keyAndroid, and answers like
     * getLessonById.
     */
    public void getLessonByMarketKey(String marketKey) {

        mActivity.showProgressDialog();

        String url = Consts.BASE_URL
                + "&method=" + "lessonKey"
                + "&keyType=keyAndroid"
                + "&key=" + marketKey;

        GsonRequest<Lesson> request = new GsonRequest<>(Request.Method.POST, url, Lesson.class, null, null,
                new LessonResponse(), new ErrorResponse(mActivity, true));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    /**
     * Sends the current profile's token as usertoken and answers through onReceiveList with the
     * lessons the server returns for that user.
     */
    public void restoreLessons() {

        mActivity.showProgressDialog();

        String url = Consts.BASE_URL
                + "&method=" + "orderUser"
                + "&usertoken=" + FranceApp.getProfile().getToken();

        GsonRequest<Lesson[]> request = new GsonRequest<>(Request.Method.POST, url, Lesson[].class, null, null,
                new LessonsListResponse(), new ErrorResponse(mActivity, false));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    /**
     * Routing depends only on whether lesson is non-null, so a null lesson from LessonResponse
     * would also go to onReceiveList with a null array.
     */
    private void removeProgressAndReturnResult(Lesson lesson, Lesson array[], String errorText) {

        mActivity.dismissProgressDialog();

        if(lesson != null){
            mListener.onReceiveLesson(lesson, errorText);
        }else{
            mListener.onReceiveList(array, errorText);
        }
    }

    private class ErrorResponse extends BaseErrorListener {

        /**
         * True for single-lesson requests, so their code-2 errors still carry mMessage, while list
         * requests get a null error text for that code.
         */
        private boolean isLesson;

        private ErrorResponse(Context context, boolean isLesson) {
            super(context);

            this.isLesson = isLesson;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // After the base handling sets mCode and mMessage, the result is always routed to
            // onReceiveList, because no lesson is passed.
            super.onErrorResponse(error);

            // error code 2 is not reported for list requests
            removeProgressAndReturnResult(null, null, mCode == 2 && !isLesson ? null : mMessage);
        }
    }

    private class LessonsListResponse implements Response.Listener<Lesson[]> {

        @Override
        public void onResponse(Lesson lessons[]) {

            removeProgressAndReturnResult(null, lessons, null);
        }
    };

    private class LessonResponse implements Response.Listener<Lesson> {

        @Override
        public void onResponse(Lesson lesson) {

            removeProgressAndReturnResult(lesson, null, null);
        }
    };
}

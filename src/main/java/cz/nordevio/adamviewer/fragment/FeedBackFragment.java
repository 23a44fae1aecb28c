/*
 * Builds a feedback form from the app's Feedback questions, with one label and rating bar per
 * question, and posts the chosen ratings plus an optional note to a web endpoint. onCreateView
 * keeps the inflater, and onViewCreated then fills mRatingMap through showQuestion, which sets
 * every question id to zero before the touch and rating listeners change it. A click on the send
 * button hides the button and starts SendFeedbackTask with that same map. The task posts a
 * URL-encoded form off the main thread, checks the reply with isFeedbackOK, shows a dialog,
 * restores the button and leaves the screen.
 */
package cz.nordevio.adamviewer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.base.BaseFragmentActivity;
import cz.nordevio.adamviewer.model.Feedback;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import roboguice.inject.InjectView;

public class FeedBackFragment extends BaseFragment {

    public static final String TAG = FeedBackFragment.class.getSimpleName();

    @InjectView(R.id.tab_container)
    LinearLayout container;
    @InjectView(R.id.note)
    EditText noteEdit;
    @InjectView(R.id.send_rating_tv)
    TextView ratingTitle;
    @InjectView(R.id.send_button)
    Button sendButton;
    @InjectView(R.id.note_tv)
    TextView noteTv;

    private LayoutInflater mInflater;
    private HashMap<Integer, Integer> mRatingMap;
    private SendFeedbackTask mTask;
    /**
     * Zero marks a question with no chosen rating; every question stays in the map, so unrated
     * ones are still sent with this value.
     */
    static final int DESELECTED_VALUE = 0;

    /**
     * The position is only stored in the arguments bundle under the "position" key.
     */
    public static FeedBackFragment newInstance(int position) {
        FeedBackFragment f = new FeedBackFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Needs the injected views, so it runs at the end of onViewCreated; texts come from the
	 * Vocabulary saved in preferences.
	 */
	void setLanguage() {
		Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
		noteTv.setText(vocabulary.get("feedback_note"));
		ratingTitle.setText(vocabulary.get("feedback_sendRatings"));
		sendButton.setText(vocabulary.get("feedback_send"));
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);

        // Kept because showQuestion inflates the rows later, after this method has returned.
        mInflater = inflater;

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recreated each time the view is built, so ratings from an earlier view are dropped.
        mRatingMap = new HashMap<Integer, Integer>();

        final Feedback feedback = getMobileApps().getFeedback();
        List<Feedback.Question> questionList = feedback.getQuestionList();
        for (Feedback.Question question : questionList) {
            showQuestion(question);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendButton.setVisibility(View.GONE);
                String appId = getResources().getString(R.string.app_id);
                // An app_id resource of "0" means no fixed id, so the id is taken from the App
                // object instead.
                if (appId.equals("0")) {
                    appId = ((App) (getActivity().getApplication())).getAppID();
                }
                // The task gets this map object itself, and the note text as it is at the moment
                // of the click.
                mTask = new SendFeedbackTask(appId, feedback.getKey(), mRatingMap, noteEdit.getText().toString());
                mTask.execute();
            }
        });
		setLanguage();
    }

    private void showQuestion(Feedback.Question question) {

        // Inflated with no parent; the row is attached to the container at the end of this method.
        final View v = mInflater.inflate(R.layout.item_feedback, null);

        TextView label = (TextView) v.findViewById(R.id.label);
        final RatingBar ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);

        label.setText(question.getName());
        final int questionId = question.getId();

        // Every question starts deselected, with its bar drawn transparent.
        mRatingMap.put(questionId, DESELECTED_VALUE);

        Helper.setTransparent(ratingBar);

        // Touching an already rated bar clears its rating back to deselected
        ratingBar.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is handled as a toggle: ACTION_DOWN reads the bar's rating from before
                // the touch. A deselected question takes that old rating and turns opaque, while a
                // rated one is cleared to zero and turns transparent. Returning false lets the
                // RatingBar still process the touch. For example, if a question is rated 3 and the
                // user taps star 4, the down event clears it, then onRatingChanged stores 4.
                // Tapping star 3 again leaves the rating unchanged, so no change callback fires
                // and the question stays cleared.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int rating = (int) ((RatingBar) v).getRating();
                    if (mRatingMap.get(questionId) == DESELECTED_VALUE) {
                        mRatingMap.put(questionId, rating);
                        Helper.setNoTransparent((RatingBar) v);
                    } else {
                        Helper.setTransparent((RatingBar) v);
                        mRatingMap.put(questionId, DESELECTED_VALUE);
                    }
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return false;
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user are stored; rating changes made in code are
                // ignored.
                if (fromUser) {
                    mRatingMap.put(questionId, (int) rating);
                    Helper.setNoTransparent(ratingBar);
                }
            }
        });
        
        container.addView(v);
    }

    public class SendFeedbackTask extends AsyncTask<Object, Void, String> {

        /**
         * The app id is appended to this path, and the feedback key is added as a query parameter
         * without URL encoding.
         */
        final String URL = "http://mobileapps.example/config.send/default/";
        private String mAppId;
        private String mKey;
        private HashMap<Integer, Integer> mRatingMap;
        private String mNote;

        public SendFeedbackTask(String appId, String key, HashMap<Integer, Integer> ratingMap, String note) {
            mAppId = appId;
            mKey = key;
            mRatingMap = ratingMap;
            mNote = note;
        }

        @Override
        protected void onPreExecute() {
            ((BaseFragmentActivity) getActivity()).setProgressBarIndeterminateVisibility(true);
        }


        @Override
        protected String doInBackground(Object... objects) {

            String result = null;

            HttpClient httpclient = new DefaultHttpClient();
            // For example, app id "12" and key "abc" give the URL above followed by "12?key=abc".
            HttpPost httppost = new HttpPost(URL + mAppId + "?key=" + mKey);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Each entry becomes a form field named "q" plus the question id. For example,
            // question 5 rated 4 gives q5=4, and an unrated question 5 gives q5=0. Field order
            // follows HashMap iteration order.
            Iterator it = mRatingMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> pairs = (Map.Entry<Integer, Integer>) it.next();
                params.add(new BasicNameValuePair("q" + pairs.getKey(), pairs.getValue().toString()));
            }

            // The "text" field is sent only when the note is not empty.
            if (!mNote.isEmpty()) {
                params.add(new BasicNameValuePair("text", mNote));
            }

            // An IOException leaves result null, which isFeedbackOK treats as a failure. The
            // connection manager is shut down in both cases.
            try {
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                result = EntityUtils.toString(response.getEntity());

            } catch (IOException e) {
                e.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
			Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());	
			
            // getActivity is null when the fragment was detached before the request finished; in
            // that case no UI is touched.
            if (getActivity() != null) {
                ((BaseFragmentActivity) getActivity()).setProgressBarIndeterminateVisibility(false);
                // The button was hidden on click so that a second send cannot start while one is
                // running.
                sendButton.setVisibility(View.VISIBLE);

                if (isFeedbackOK(result)) {
                    ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_info"), vocabulary.get("feedback_ok_message"));
                } else {
                    ((BaseFragmentActivity) getActivity()).showAlertDialog(vocabulary.get("other_dialog_error"), vocabulary.get("feedback_error_message"));
                }

                // After either dialog, the screen is left through back navigation.
                getActivity().onBackPressed();
            }
        }
    }


    /**
     * Success needs a status element whose text is anything but "error". The lazy group stops at
     * the first "<", and the dot before "status" matches the slash. For example,
     * "<status>ok</status>" gives "ok" and returns true, "<status>error</status>" returns false,
     * and a reply with no status tag returns false. Only the first match is checked.
     */
    private boolean isFeedbackOK(String result) {
        if (result == null) {
            return false;
        }
        String status = null;
        Pattern pattern = Pattern.compile("<status>(.*?)<.status");
        Matcher matcher = pattern.matcher(result);
        if (matcher.find()) {
            status = matcher.group(1);
        }
        if (status == null) {
            return false;
        }
        if (status.equals("error")) {
            return false;
        }
        return true;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every existing menu item, so this screen shows no options of its own unless
        // super adds them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


}

/*
 * Robolectric tests that open ReplyActivity with thread extras and check its header, paging,
 * replying, Google sign-in and thread subscription switch, using Firebase singletons that live for
 * the whole process. setUp therefore signs out and clears the recorded Cloud Functions calls, and
 * since stored documents are never cleared, each test works on its own thread and user ids. Most
 * steps end with idle so that main-looper work queued by clicks and sign-in results has run before
 * the assertions.
 */
package com.solsavia.ramees.tts.espeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solsavia.ramees.tts.espeak.eventModel.ReplyEvent;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Set by onReply; JUnit makes a new instance per test, so it starts null each time.
     */
    private ReplyEvent postedEvent;

    @Before
    public void setUp() {
        // Picasso.get() needs its provider to have run; without this the header image and reply
        // rows could not load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseAuth.getInstance().signOut();
        FirebaseFunctions.getInstance().calls.clear();
        // Registered per test and unregistered in tearDown, so no earlier test instance keeps
        // receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReply(ReplyEvent event) {
        postedEvent = event;
    }

    @Test
    public void opensThreadWithRepliesNewestFirst() {
        ReplyActivity empty = open("empty");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_empty).getVisibility());

        // Times are milliseconds since the epoch, so r2 at 2000 is newer than r1 and must be row
        // 0.
        addReply("t1", "r1", "First", 1000);
        addReply("t1", "r2", "Second", 2000);
        ReplyActivity activity = open("t1");
        // Built from the extras that open sets; a time one hour before now renders as 1 hour ago.
        assertEquals("Thread started by\nAsha", text(activity, R.id.txtName));
        assertEquals("1 hour ago", text(activity, R.id.txtTime));
        assertEquals("How do I change the voice?", text(activity, R.id.txtQuestion));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Second", ((TextView) newest.findViewById(R.id.txtReply)).getText().toString());

        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsOlderPagesUntilOneComesBackEmpty() {
        // Thirty replies at 1000 to 30000 ms; the first page holds the 25 newest, r30 down to r6.
        for (int i = 1; i <= 30; i++) {
            addReply("t2", "r" + i, "Reply " + i, 1000L * i);
        }
        ReplyActivity activity = open("t2");
        RecyclerView list = activity.findViewById(R.id.list);
        ReplyListAdapter adapter = (ReplyListAdapter) list.getAdapter();
        assertEquals(25, adapter.getItemCount());
        // Rows scrolled back into view are bound again rather than taken from the view cache.
        list.setItemViewCacheSize(0);

        // Binding the last row, 24, fetches the rest, r5 down to r1, making 30 rows with Reply 1
        // the oldest.
        scrollTo(list, 24);
        assertEquals(30, adapter.getItemCount());
        assertEquals("Reply 1", adapter.getItem(29).getString("reply"));

        // r0 at time 0 is older than every loaded reply, so the next bind of row 29 fetches just
        // it, giving 31 rows.
        addReply("t2", "r0", "Reply 0", 0);
        scrollTo(list, 29);
        assertEquals(31, adapter.getItemCount());

        // The next page is empty, so loading stops: an older reply written now is not fetched.
        scrollTo(list, 30);
        // Written after the empty page; scrolling to the top and back rebinds row 30, which must
        // no longer fetch.
        addReply("t2", "r-1", "Reply -1", -1000);
        scrollTo(list, 0);
        scrollTo(list, 30);
        assertEquals(31, adapter.getItemCount());
        // The last row is a reply, not a leftover null loading row.
        assertNotNull(adapter.getItem(30));
    }

    @Test
    public void signedInUserReplies() {
        signIn("u3");
        // Seeded at 4 so that the increment after sending shows as 5.
        firestore.collection("questions").document("t3").set(map("replyCount", 4L), null);
        ReplyActivity activity = open("t3");
        EditText edit = activity.findViewById(R.id.edit_reply);

        // Only spaces: rejected with a toast before any function is called, so the text is trimmed
        // before the empty check.
        edit.setText("   ");
        activity.findViewById(R.id.button_reply_send).performClick();
        assertEquals("Please enter your reply", ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseFunctions.getInstance().calls.isEmpty());

        edit.setText("  Thanks, that worked  ");
        activity.findViewById(R.id.button_reply_send).performClick();
        idle();
        ReplyListAdapter adapter = (ReplyListAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        // The sent reply is inserted at the top, without the surrounding spaces.
        DocumentSnapshot reply = adapter.getItem(0);
        assertEquals("Thanks, that worked", reply.getString("reply"));
        assertEquals("u3", reply.getString("uid"));
        // Taken from the signed-in user, whose email comes from the claims built in idToken.
        assertEquals("ravi@example.org", reply.getString("email"));
        assertEquals(5L, document("questions", "t3").get("replyCount"));
        assertEquals(1, firestore.collection("questions").document("t3").collection("replies").get().getResult().getDocuments().size());
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_empty).getVisibility());
        assertNotNull(postedEvent);

        // The notification call made after replying; reply_time is the stored timestamp in
        // milliseconds, as a string.
        Map.Entry<String, Object> call = FirebaseFunctions.getInstance().calls.get(0);
        assertEquals("sendMessageToThreadSubscribers", call.getKey());
        Map<?, ?> data = (Map<?, ?>) call.getValue();
        assertEquals("t3", data.get("question_docId"));
        assertEquals("Thanks, that worked", data.get("reply_reply"));
        assertEquals(String.valueOf(reply.getTimestamp("time").toDate().getTime()), data.get("reply_time"));
    }

    @Test
    public void signsInWithGoogleBeforeReplying() {
        // setUp signed out, so sending first starts the Google sign-in picker for a result.
        ReplyActivity activity = open("t4");
        ((EditText) activity.findViewById(R.id.edit_reply)).setText("Me too");
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.button_reply_send).performClick();
        // A cancelled result with no data fails sign-in: error toast, and still nobody is signed
        // in.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The second attempt is answered with a token: the users document is written and the
        // pending reply is sent as u4.
        activity.findViewById(R.id.button_reply_send).performClick();
        signInThroughPicker(shadow, "u4");
        DocumentSnapshot user = document("users", "u4");
        assertEquals("Ravi", user.getString("name"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.getString("notificationId"));
        DocumentSnapshot reply = ((ReplyListAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter()).getItem(0);
        assertEquals("Me too", reply.getString("reply"));
        assertEquals("u4", reply.getString("uid"));
    }

    @Test
    public void accountWithoutPhotoRepliesWhenTheTokenFetchFails() {
        ReplyActivity activity = open("t8");
        ((EditText) activity.findViewById(R.id.edit_reply)).setText("No photo here");
        activity.findViewById(R.id.button_reply_send).performClick();
        // Set after the click but before the sign-in result arrives, and reset in finally because
        // the messaging singleton outlives the test.
        FirebaseMessaging.getInstance().tokenFailure = new IOException("offline");
        try {
            ShadowActivity shadow = shadowOf(activity);
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("idToken", idToken("u8", null)));
            idle();
        } finally {
            FirebaseMessaging.getInstance().tokenFailure = null;
        }
        // The token fetch failed, so no notificationId is stored, yet the reply still goes out.
        assertNull(document("users", "u8").get("notificationId"));
        DocumentSnapshot reply = ((ReplyListAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter()).getItem(0);
        assertEquals("No photo here", reply.getString("reply"));
        assertNull(reply.getString("dp"));
    }

    @Test
    public void switchSubscribesToTheThread() {
        signIn("u5");
        // u5 already lists t5, so the switch opens checked with the description On.
        firestore.collection("users").document("u5").set(map("subscribedThreads", Arrays.asList("t5", "other")), null);
        SwitchCompat toggle = open("t5").findViewById(R.id.reply_notification_switch);
        assertTrue(toggle.isChecked());
        assertEquals("On", toggle.getContentDescription());

        // Switching off removes t5 and keeps other; switching on again appends t5 at the end.
        toggle.performClick();
        idle();
        assertEquals(Collections.singletonList("other"), document("users", "u5").get("subscribedThreads"));
        toggle.performClick();
        idle();
        assertEquals(Arrays.asList("other", "t5"), document("users", "u5").get("subscribedThreads"));

        // Signed out, the switch click starts the picker; after sign-in it is checked and u6's
        // document holds only t6.
        FirebaseAuth.getInstance().signOut();
        ReplyActivity signedOut = open("t6");
        toggle = signedOut.findViewById(R.id.reply_notification_switch);
        toggle.performClick();
        signInThroughPicker(shadowOf(signedOut), "u6");
        assertTrue(toggle.isChecked());
        assertEquals(Collections.singletonList("t6"), document("users", "u6").get("subscribedThreads"));
    }

    @Test
    public void failedSubscriptionFlipsTheSwitchBack() {
        // Unlike u5 and u6, u7 gets no users document, and the test expects the error toast with
        // the switch flipped back off.
        signIn("u7");
        SwitchCompat toggle = open("t7").findViewById(R.id.reply_notification_switch);
        toggle.performClick();
        idle();
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertEquals("Off", toggle.getContentDescription());
    }

    /**
     * The extras give the thread id and its header; time is one hour (3600000 ms) before now.
     * setup runs create, start and resume, and idle lets the first page load.
     */
    private ReplyActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
                .putExtra("id", id)
                .putExtra("dp", "https://example.org/asha.png")
                .putExtra("name", "Asha")
                .putExtra("question", "How do I change the voice?")
                .putExtra("time", System.currentTimeMillis() - 3600000);
        ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Answers the pending sign-in request with an idToken extra, the extra GoogleSignIn reads.
     */
    private void signInThroughPicker(ShadowActivity shadow, String uid) {
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("idToken", idToken(uid)));
        idle();
    }

    private static void signIn(String uid) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(uid), null));
    }

    private static String idToken(String uid) {
        return idToken(uid, "https://example.org/ravi.png");
    }

    private static String idToken(String uid, String picture) {
        String claims = "{\"sub\":\"" + uid + "\",\"name\":\"Ravi\",\"email\":\"ravi@example.org\""
                + (picture == null ? "}" : ",\"picture\":\"" + picture + "\"}");
        return "e30." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    /**
     * Negative times are allowed and sort before 0, as r-1 does.
     */
    private void addReply(String thread, String id, String text, long time) {
        Map<String, Object> reply = map("reply", text);
        reply.put("name", "Ravi");
        reply.put("time", new Timestamp(new Date(time)));
        firestore.collection("questions").document(thread).collection("replies").document(id).set(reply, null);
    }

    private DocumentSnapshot document(String collection, String id) {
        return firestore.collection(collection).document(id).get().getResult();
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * idle after scrolling lets the requested layout run, so the target row is bound and any fetch
     * it starts finishes before the caller checks.
     */
    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Shows one discussion thread and lets the user reply to it and subscribe to its notifications.
 * The header comes from intent extras, and replies are read from Firestore 25 at a time, newest
 * first. Sending a reply or flipping the switch needs a non-anonymous account, so without one the
 * flow runs Google sign-in, then Firebase credential sign-in, then a merged write of the user
 * document, and then resumes the pending action picked by an action constant. The switch listener
 * is attached only after the stored subscription state is applied, and it is detached around every
 * programmatic revert so that reverting never triggers another remote write. A stored reply is
 * read back, inserted into the list, announced on the event bus, and forwarded to a callable cloud
 * function.
 */
package com.solsavia.ramees.tts.espeak;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solsavia.ramees.tts.espeak.api.RestAPIAdapter;
import com.solsavia.ramees.tts.espeak.eventModel.ReplyEvent;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReplyActivity extends AppCompatActivity {
    private RecyclerView list;
    private TextView txtEmpty;
    private EditText eReply;
    private ReplyListAdapter adapter;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private RestAPIAdapter rest;
    private CircleImageView personImage;
    private TextView txtName;
    private TextView txtTime;
    private TextView txtQuestion;
    private SwitchCompat notificationSwitch;

    /**
     * Thread document id from the "id" extra; it is both the path segment under "questions" and
     * the value stored in or removed from the user's subscribedThreads array.
     */
    private String docId;
    private String dp;
    private String name;
    private String question;
    /**
     * Epoch milliseconds of the thread, taken from the "time" extra; it defaults to 0 when the
     * extra is absent.
     */
    private long time;

    /**
     * These are not activity request codes; they are passed through firebaseAuthWithGoogle and
     * setUserOnFirestore to choose which action resumes after sign-in, so they only need to be
     * distinct.
     */
    private static final int REPLY_ACTION_AFTER_LOGIN = 11;
    private static final int NOTIFICATION_ACTION_AFTER_LOGIN = 22;

    /**
     * Two launchers keep the two sign-in results apart, so each callback already knows whether to
     * resume a reply or a subscription change; both are registered in onCreate, as the Activity
     * Result API requires registration before the activity starts.
     */
    private ActivityResultLauncher<Intent> googleSigninActivityResultLauncherForReply;
    private ActivityResultLauncher<Intent> googleSigninActivityResultLauncherForNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        docId = getIntent().getStringExtra("id");
        dp = getIntent().getStringExtra("dp");
        name = getIntent().getStringExtra("name");
        question = getIntent().getStringExtra("question");
        time = getIntent().getLongExtra("time", 0);

        list = findViewById(R.id.list);
        txtEmpty = findViewById(R.id.txt_empty);
        eReply = findViewById(R.id.edit_reply);
        notificationSwitch = findViewById(R.id.reply_notification_switch);

        personImage = findViewById(R.id.person_img);
        txtName = findViewById(R.id.txtName);
        txtTime = findViewById(R.id.txtTime);
        txtQuestion = findViewById(R.id.txtQuestion);

        // The bundled photo drawable is shown while the thread author's picture loads and also if
        // the load fails.
        Picasso.get().load(dp)
                .placeholder(R.drawable.photo)
                .error(R.drawable.photo)
                .into(personImage);

        txtName.setText("Thread started by\n" + name);
        // A minimum resolution of one minute means the span is never reported in seconds.
        txtTime.setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        txtQuestion.setText(question);

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        rest = RestAPIAdapter.getInstance(this);

        // Items change only by insertions and never resize the RecyclerView itself, which lets it
        // skip relayout of its own bounds.
        list.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        // With reverse layout, adapter position 0 sits at the bottom, so the newest-first query
        // shows the newest reply at the bottom and older pages appended at the end appear above
        // it.
        llm.setReverseLayout(true);
        list.setLayoutManager(llm);
        adapter = new ReplyListAdapter(this);
        list.setAdapter(adapter);
        findViewById(R.id.button_reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty, because it is trimmed here and again
                // before it is stored in submitReply.
                if (eReply.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ReplyActivity.this, "Please enter your reply", Toast.LENGTH_SHORT).show();
                    eReply.requestFocus();
                } else {
                    FirebaseUser user = auth.getCurrentUser();
                    // Anonymous Firebase users are treated like signed-out users, since replies
                    // record a display name, photo and email that an anonymous account lacks.
                    if (user == null || user.isAnonymous()) {
                        configureGoogleClientAndSendReply();
                    } else {
                        submitReply(user);
                    }
                }
            }
        });
        adapter.setLoadMoreListener(new ReplyListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The work is posted to the list so it runs after the current scroll or layout
                // pass, when changing adapter contents is allowed.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no items there is no cursor to page from, so nothing is loaded.
                        if (adapter.getItemCount() == 0)
                            return;
                        // The last adapter item is the oldest reply shown, and it becomes the
                        // startAfter cursor for the next page.
                        DocumentSnapshot ds = adapter.getItem(adapter.getItemCount() - 1);
                        loadMoreReplies(ds);
                    }
                });
            }
        });

        this.googleSigninActivityResultLauncherForReply = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any sign-in failure surfaces as an ApiException from getResult, and the
                        // pending reply is then dropped with only a toast; the typed text stays in
                        // the box.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        try {
                            // Google Sign In was successful, authenticate with Firebase
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            firebaseAuthWithGoogle(account, REPLY_ACTION_AFTER_LOGIN);
                        } catch (ApiException e) {
                            // Google Sign In failed, update UI appropriately
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        this.googleSigninActivityResultLauncherForNotification = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        try {
                            // Google Sign In was successful, authenticate with Firebase
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            firebaseAuthWithGoogle(account, NOTIFICATION_ACTION_AFTER_LOGIN);
                        } catch (ApiException e) {
                            // Google Sign In failed, update UI appropriately
                            notificationSwitch.setOnCheckedChangeListener(null);
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                            notificationSwitch.setChecked(!notificationSwitch.isChecked());
                            notificationSwitchCheckChange(notificationSwitch.isChecked(), false);
                            notificationSwitch.setOnCheckedChangeListener(notificationCheckedChangeListener);
                        }
                    }
                });

        FirebaseUser currentUser = auth.getCurrentUser();
        // Only a real signed-in account has a users document to read, so anonymous or absent users
        // skip straight to attaching the listener.
        if (currentUser != null && !currentUser.isAnonymous()) {
            firestore.collection("users").document(currentUser.getUid()).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                // If the field is missing or the read fails, the switch keeps its
                                // layout default; otherwise it is checked exactly when docId is in
                                // the array, for example an array holding this thread's id turns
                                // it on.
                                if (task.getResult().contains("subscribedThreads")) {
                                    List subscribedThreads = (List) task.getResult().get("subscribedThreads");
                                    notificationSwitch.setChecked(subscribedThreads.contains(docId));
                                    notificationSwitchCheckChange(notificationSwitch.isChecked(), false);
                                }
                            }
                            // to prevent event to trigger
                            notificationSwitch.setOnCheckedChangeListener(notificationCheckedChangeListener);
                        }
                    });
        } else {
            // to prevent event to trigger
            notificationSwitch.setOnCheckedChangeListener(notificationCheckedChangeListener);
        }

        getReplies();
    }

    /**
     * Loads the first page: shows the page spinner, queries the 25 newest replies, and either
     * shows the empty text or replaces the adapter items. Firestore applies limit after orderBy
     * whatever the builder order, so this is the 25 latest replies. Binding the listener to the
     * activity detaches it when the activity stops.
     */
    private void getReplies() {
        showProgress(true);
        firestore.collection("questions")
                .document(docId)
                .collection("replies")
                .limit(25)
                .orderBy("time", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        showProgress(false);
                        if (task.isSuccessful()) {
                            if (task.getResult().getDocuments().isEmpty()) {
                                txtEmpty.setVisibility(View.VISIBLE);
                            } else {
                                txtEmpty.setVisibility(View.GONE);
                                adapter.updateItems(task.getResult().getDocuments());
                                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                            }
                        } else {
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void loadMoreReplies(DocumentSnapshot lastDoc) {
        // A null item serves as the loading row and is removed as soon as the query completes,
        // whatever its outcome.
        adapter.addLoad(null);
        firestore.collection("questions")
                .document(docId)
                .collection("replies")
                .limit(25)
                .orderBy("time", Query.Direction.DESCENDING)
                .startAfter(lastDoc)
                .get()
                .addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        adapter.removeLoad();
                        if (task.isSuccessful()) {
                            if (task.getResult().getDocuments().isEmpty()) {
                                // An empty page means the cursor reached the oldest reply, so the
                                // adapter is told to stop asking for more.
                                adapter.setMoreDataAvailable(false);
                            } else {
                                adapter.addMoreItems(task.getResult().getDocuments());
                            }
                        } else {
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Writes the switch's current state to the user's subscribedThreads array, so it must run
     * after the switch has changed. arrayUnion adds docId only if it is absent, and arrayRemove
     * removes every copy of it. Because this is an update, it fails if the user document does not
     * exist yet.
     */
    private void configureNotification(FirebaseUser currentUser) {
        if (currentUser == null || currentUser.isAnonymous()) {
            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
        } else {
            // The callbacks are left empty; the adapter's progress dialog only blocks the screen
            // until hideProgress runs.
            rest.setProgress("Please Wait", new RestAPIAdapter.OnRestProgress() {
                @Override
                public void onShow() {

                }

                @Override
                public void onCancel() {

                }
            });
            rest.showProgress();
            firestore.collection("users").document(currentUser.getUid())
                    .update("subscribedThreads", notificationSwitch.isChecked() ? FieldValue.arrayUnion(docId) : FieldValue.arrayRemove(docId))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            rest.hideProgress();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the switch is reverted to match the server; for example,
                            // turning it on and failing leaves it off with description "Off", and
                            // the listener stays detached during the revert.
                            rest.hideProgress();
                            notificationSwitch.setOnCheckedChangeListener(null);
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                            notificationSwitch.setChecked(!notificationSwitch.isChecked());
                            notificationSwitchCheckChange(notificationSwitch.isChecked(), false);
                            notificationSwitch.setOnCheckedChangeListener(notificationCheckedChangeListener);
                        }
                    });
        }
    }

    /**
     * Stores the trimmed reply with the author's profile under the thread's replies collection.
     * The progress dialog is hidden here only on failure; on success it stays up until
     * addNewItemToList has read the document back.
     */
    private void submitReply(FirebaseUser currentUser) {
        if (currentUser == null || currentUser.isAnonymous()) {
            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
        } else {
            rest.setProgress("Please Wait", new RestAPIAdapter.OnRestProgress() {
                @Override
                public void onShow() {

                }

                @Override
                public void onCancel() {

                }
            });
            rest.showProgress();
            Map<String, Object> item = new HashMap<>();
            item.put("uid", currentUser.getUid());
            item.put("name", currentUser.getDisplayName());
            // dp is stored as null when the account has no photo, so readers of reply documents
            // must allow a missing picture.
            item.put("dp", currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null);
            item.put("email", currentUser.getEmail());
            item.put("reply", eReply.getText().toString().trim());
            // The server fills in the timestamp, so the final time is unknown locally until the
            // document is read back.
            item.put("time", FieldValue.serverTimestamp());

            firestore.collection("questions").document(docId).collection("replies").add(item)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            addNewItemToList(documentReference);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            rest.hideProgress();
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Reads the new reply back so the list and the notification get the server-set fields. The
     * spinner is hidden and the input cleared whether or not the read succeeds.
     */
    private void addNewItemToList(DocumentReference documentReference) {
        documentReference.get()
                .addOnCompleteListener(ReplyActivity.this, new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        rest.hideProgress();
                        eReply.setText("");
                        if (task.isSuccessful()) {
                            Toast.makeText(ReplyActivity.this, "Your reply has been sent successfully", Toast.LENGTH_SHORT).show();
                            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                            // The read-back snapshot is inserted at position 0, the newest slot,
                            // which the scroll above has already brought into view.
                            adapter.addNewItem(task.getResult());
                            txtEmpty.setVisibility(View.GONE);
                            // Other event-bus subscribers learn that a reply was added; the event
                            // carries no data.
                            EventBus.getDefault().post(new ReplyEvent());
                            // Subscribers are notified only after a successful read, because the
                            // payload needs the server timestamp.
                            sendMessageToThreadSubscribers(task.getResult());
                        } else {
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // This runs as soon as the reply is stored, without waiting for the read-back; increment
        // is applied atomically on the server, so simultaneous replies each add one, and a missing
        // replyCount counts as 0.
        firestore.collection("questions").document(docId).update("replyCount", FieldValue.increment(1));
    }

    /**
     * Builds a flat payload of thread and reply fields for the "sendMessageToThreadSubscribers"
     * callable function. Both times are sent as decimal strings of epoch milliseconds. The task
     * returned by call is not observed, so the reply flow neither waits for it nor reports its
     * outcome.
     */
    private void sendMessageToThreadSubscribers(DocumentSnapshot replyDocSnapshot) {
        Map<String, Object> item = new HashMap<>();
        item.put("type", "reply");
        item.put("question_docId", docId);
        item.put("question_name", name);
        item.put("question_dp", dp);
        item.put("question_question", question);
        item.put("question_time", String.valueOf(time));
        item.put("reply_name", replyDocSnapshot.getString("name"));
        item.put("reply_dp", replyDocSnapshot.getString("dp"));
        item.put("reply_reply", replyDocSnapshot.getString("reply"));
        // The server timestamp is converted through Date into milliseconds so it matches
        // question_time's format.
        item.put("reply_time", String.valueOf(replyDocSnapshot.getTimestamp("time").toDate().getTime()));
        FirebaseFunctions.getInstance().getHttpsCallable("sendMessageToThreadSubscribers")
                .call(item);
    }

    // usually called on click on send button
    private void configureGoogleClientAndSendReply() {
        // Configure Google Sign-In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // requestIdToken with the web client id makes the returned account carry the ID token that
        // firebaseAuthWithGoogle turns into a Firebase credential.
        Intent signInIntent = GoogleSignIn.getClient(this, gso).getSignInIntent();
        googleSigninActivityResultLauncherForReply.launch(signInIntent);
    }

    // called when the notification switch is toggled without a signed-in user
    private void configureGoogleClientAndConfigNotification() {
        // Configure Google Sign-In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        Intent signInIntent = GoogleSignIn.getClient(this, gso).getSignInIntent();
        // The result goes to the notification launcher, whose callback reverts the switch if
        // sign-in fails.
        googleSigninActivityResultLauncherForNotification.launch(signInIntent);
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in, with no access token, and then hands
     * the new user and the same action constant to setUserOnFirestore. If a notification toggle
     * led here and sign-in fails, the switch is reverted with its listener detached.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct, int loginAfterAction) {
        rest.setProgress("Please Wait", new RestAPIAdapter.OnRestProgress() {
            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }
        });
        rest.showProgress();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        rest.hideProgress();
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = task.getResult().getUser();
                            setUserOnFirestore(user, loginAfterAction);
                        } else {
                            // If sign in fails, display a message to the user.
                            Toast.makeText(ReplyActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                            if (loginAfterAction == NOTIFICATION_ACTION_AFTER_LOGIN) {
                                notificationSwitch.setOnCheckedChangeListener(null);
                                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                                notificationSwitchCheckChange(notificationSwitch.isChecked(), false);
                                notificationSwitch.setOnCheckedChangeListener(notificationCheckedChangeListener);
                            }
                        }
                    }
                });
    }

    /**
     * Upserts the signed-in user's profile and messaging token into users/{uid} and then resumes
     * the pending action. Merge keeps fields it does not set, notably subscribedThreads, so
     * logging in again does not wipe subscriptions. The pending action runs whether or not the
     * write succeeded.
     */
    private void setUserOnFirestore(FirebaseUser firebaseUser, int loginAfterAction) {
        rest.setProgress("Please Wait", new RestAPIAdapter.OnRestProgress() {
            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {

            }
        });
        rest.showProgress();
        Map<String, Object> user = new HashMap<>();
        user.put("uid", firebaseUser.getUid());
        user.put("name", firebaseUser.getDisplayName());
        user.put("dp", firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null);
        user.put("email", firebaseUser.getEmail());
        user.put("updatedTime", FieldValue.serverTimestamp());

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(ReplyActivity.this, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // Without a token the user is saved all the same; merge keeps any earlier one.
                if (task.isSuccessful())
                    user.put("notificationId", task.getResult());
                // Creating the document here also makes the later update in configureNotification
                // valid for first-time users.
                firestore.collection("users").document(firebaseUser.getUid()).set(user, SetOptions.merge())
                        .addOnCompleteListener(ReplyActivity.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                rest.hideProgress();
                                // Both follow-ups receive the user object directly, so they do not
                                // depend on reading the current user from auth again.
                                if (loginAfterAction == REPLY_ACTION_AFTER_LOGIN) {
                                    submitReply(firebaseUser);
                                } else if (loginAfterAction == NOTIFICATION_ACTION_AFTER_LOGIN) {
                                    configureNotification(firebaseUser);
                                }
                            }
                        });

            }
        });
    }

    /**
     * The toolbar's up arrow behaves the same as the back button, returning to whatever screen
     * opened this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The progressbar view controls only the initial page load; reply and subscription writes use
     * the progress dialog from RestAPIAdapter instead.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progressbar).setVisibility(View.GONE);
        }
    }

    /**
     * The listener is created when the activity is constructed, so it is non-null wherever
     * onCreate and the callbacks attach it; user toggles always request a remote update.
     */
    private CompoundButton.OnCheckedChangeListener notificationCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            notificationSwitchCheckChange(isChecked, true);
        }
    };

    /**
     * Keeps the switch's accessibility description in step with its state, and when updateRemote
     * is true it also persists the state. Without a real account it starts the notification
     * sign-in flow, and that flow's callbacks finish or revert the change; otherwise it writes
     * immediately.
     */
    private void notificationSwitchCheckChange(boolean isChecked, boolean updateRemote) {
        if (isChecked) {
            // The switch is enabled/checked
            notificationSwitch.setContentDescription("On");
        } else {
            notificationSwitch.setContentDescription("Off");
        }
        // Programmatic reverts and the initial load pass false, so they refresh only the
        // description and never loop back into another write.
        if (!updateRemote)
            return;
        // update remote
        FirebaseUser user = auth.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            configureGoogleClientAndConfigNotification();
        } else {
            configureNotification(user);
        }
    }
}

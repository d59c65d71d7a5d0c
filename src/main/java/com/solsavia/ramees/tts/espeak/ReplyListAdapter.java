/*
 * Keeps Firestore reply snapshots for a RecyclerView and pages older replies in on demand.
 * isLoading is set when the listener is called and cleared only by removeLoad, so each page
 * request must end with removeLoad, even a failed one, or no later page is asked for.
 * setMoreDataAvailable(false) stops paging until it is set true again. Each method that changes
 * the list sends the matching RecyclerView notification, so rows stay in step with the list.
 */
package com.solsavia.ramees.tts.espeak;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of a thread, newest first. A null item is the loading row shown while an older page
 * loads; binding the last row asks the listener for that page.
 */
public class ReplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType: a null item gets TYPE_LOAD and any snapshot gets
     * TYPE_REPLY.
     */
    private static final int TYPE_REPLY = 0;
    private static final int TYPE_LOAD = 1;

    private final Context context;
    private final List<DocumentSnapshot> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    /**
     * Guards against asking for the same page twice while the last row is rebound during a fetch.
     */
    private boolean isLoading;
    /**
     * Starts true so that the first bind of the last row requests a page.
     */
    private boolean isMoreDataAvailable = true;

    public ReplyListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOAD) {
            // ViewHolder is abstract, hence the empty subclass; the loading row shows only its
            // layout and is never bound.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_load, parent, false)) {
            };
        }
        return new ReplyHolder(inflater.inflate(R.layout.row_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Example: with 25 replies, binding position 24 calls onLoadMore once, and binding 24
        // again before removeLoad does nothing.
        if (position == getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Loading rows hold null, so only ReplyHolder rows are bound; bind on a null item would
        // throw.
        if (holder instanceof ReplyHolder) {
            ((ReplyHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_LOAD : TYPE_REPLY;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DocumentSnapshot getItem(int position) {
        return items.get(position);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    public void updateItems(List<DocumentSnapshot> replies) {
        items.clear();
        items.addAll(replies);
        notifyDataSetChanged();
    }

    /**
     * Appends after whatever is last, so removeLoad should come first or the new replies land
     * below the loading row.
     */
    public void addMoreItems(List<DocumentSnapshot> replies) {
        int start = items.size();
        items.addAll(replies);
        notifyItemRangeInserted(start, replies.size());
    }

    public void addNewItem(DocumentSnapshot reply) {
        items.add(0, reply);
        notifyItemInserted(0);
    }

    /**
     * Expects null, the loading marker; with 25 replies it becomes position 25.
     */
    public void addLoad(DocumentSnapshot load) {
        items.add(load);
        notifyItemInserted(items.size() - 1);
    }

    /** Takes the loading row away; the load has ended, so a later bind may ask again. */
    public void removeLoad() {
        int last = items.size() - 1;
        // Removes only a trailing null, so a second call or a call with no loading row changes
        // nothing; isLoading is cleared either way.
        if (last >= 0 && items.get(last) == null) {
            items.remove(last);
            notifyItemRemoved(last);
        }
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static class ReplyHolder extends RecyclerView.ViewHolder {
        private final CircleImageView personImage;
        private final TextView txtName;
        private final TextView txtReply;
        private final TextView txtTime;

        ReplyHolder(View view) {
            super(view);
            personImage = view.findViewById(R.id.person_img);
            txtName = view.findViewById(R.id.txtName);
            txtReply = view.findViewById(R.id.txtReply);
            txtTime = view.findViewById(R.id.txtTime);
        }

        void bind(DocumentSnapshot reply) {
            // For a reply without dp the path is null, for which Picasso shows the placeholder and
            // makes no request.
            Picasso.get().load(reply.getString("dp"))
                    .placeholder(R.drawable.photo)
                    .error(R.drawable.photo)
                    .into(personImage);
            txtName.setText(reply.getString("name"));
            txtReply.setText(reply.getString("reply"));
            // Each reply needs a time field, since getTimestamp gives null when it is absent and
            // toDate would then throw; the span is given in whole minutes at the finest.
            txtTime.setText(DateUtils.getRelativeTimeSpanString(reply.getTimestamp("time").toDate().getTime(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        }
    }
}

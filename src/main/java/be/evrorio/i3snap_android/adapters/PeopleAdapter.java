/*
 * Shows a list of People in a RecyclerView, one row per person with name, email and an error icon
 * for people not yet invited. Callers hand in the list with addPeople and register click,
 * long-click and invite listeners. onCreateViewHolder passes those listeners into each new
 * PeopleViewHolder, and onBindViewHolder stores the row index and the shared list in the holder so
 * a tap reports both. remove drops an entry inside a Realm transaction and then refreshes the
 * rows.
 */
package be.evrorio.i3snap_android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.models.People;
import be.evrorio.i3snap_android.models.Presentation;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PeopleViewHolder> {


    Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before addPeople is called.
     */
    List<People> people = new ArrayList<>();

    public PeopleAdapter(Context context) {
        super();
        mContext = context;
    }

    /**
     * Keeps the caller's list reference itself rather than a copy, so later changes to that list
     * show after the next notify.
     */
    public void addPeople(List<People> persons) {
        people = persons;
        notifyDataSetChanged();
    }

    /**
     * The list removal runs inside executeTransaction, which Realm requires when the list is one
     * of its managed lists, and the Realm instance is closed right after. notifyDataSetChanged
     * after notifyItemRemoved rebinds every row, so each holder's stored position matches its new
     * index.
     */
    public void remove(int position, Presentation presentation) {
        Realm realm = Realm.getInstance(App.getContext());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                people.remove(position);
            }
        });
        realm.close();
        notifyItemRemoved(position);

        notifyDataSetChanged();
    }

    /**
     * Listeners are read only when a holder is created, so they need to be set before the
     * RecyclerView creates its rows; holders created earlier keep the old value.
     */
    public PeopleAdapterOnClickListener peopleAdapterOnClickListener;
    public PeopleAdapterOnLongClickListener peopleAdapterOnLongClickListener;
    public InviteAdapterOnClickListener inviteAdapterOnClickListener;

    public void setPeopleOnclickListener(PeopleAdapterOnClickListener peopleAdapterOnClickListener) {
        this.peopleAdapterOnClickListener = peopleAdapterOnClickListener;
    }

    public void setPeopleOnLongclickListener(PeopleAdapterOnLongClickListener peopleAdapterOnLongClickListener) {
        this.peopleAdapterOnLongClickListener = peopleAdapterOnLongClickListener;
    }

    public void setInviteClickListener(InviteAdapterOnClickListener inviteAdapterOnClickListener) {
        this.inviteAdapterOnClickListener = inviteAdapterOnClickListener;
    }


    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.people_item, parent, false);
        PeopleViewHolder holder = new PeopleViewHolder(view, peopleAdapterOnClickListener, peopleAdapterOnLongClickListener, inviteAdapterOnClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PeopleViewHolder holder, final int position) {
        People person = people.get(position);
        holder.tv_people_email.setText(person.getEmail());
        holder.tv_people_name.setText(person.getName());

        // The error icon marks people not yet invited: it is shown when isInvited is false and
        // hidden as GONE, taking no space, when it is true.
        if (person.isInvited()) {
            holder.iv_error_invite.setVisibility(View.GONE);
        } else {
            holder.iv_error_invite.setVisibility(View.VISIBLE);
        }
        // The holder keeps the index and list from its latest bind, and its click handlers pass
        // these on rather than asking the RecyclerView.
        holder.position = position;
        holder.peoples = people;

    }

    @Override
    public int getItemCount() {
        return people.size();
    }


    public static class PeopleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @Bind(R.id.tv_people_email)
        TextView tv_people_email;
        @Bind(R.id.tv_people_name)
        TextView tv_people_name;
        @Bind(R.id.iv_error_invite)
        ImageView iv_error_invite;

        PeopleAdapterOnClickListener aaListener;
        PeopleAdapterOnLongClickListener aaLongListener;
        InviteAdapterOnClickListener inviteAdapterOnClickListener;

        Context context;
        int position;
        List<People> peoples;

        public PeopleViewHolder(View itemView, PeopleAdapterOnClickListener listener, PeopleAdapterOnLongClickListener longClickListener, InviteAdapterOnClickListener inviteAdapterOnClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            aaListener = listener;
            aaLongListener = longClickListener;
            this.inviteAdapterOnClickListener = inviteAdapterOnClickListener;

            // A tap on the error icon goes to the invite listener instead of the row's click
            // listener, with the same index and list.
            iv_error_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PeopleViewHolder.this.inviteAdapterOnClickListener.onClick(view, position, peoples);
                }
            });

        }

        @Override
        public void onClick(View v) {
            aaListener.onClick(v, position, peoples);
        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's return value tells Android whether the long press was consumed.
            return aaLongListener.OnLongClick(view, position, peoples);
        }
    }

    public interface PeopleAdapterOnClickListener {

        void onClick(View view, int position, List<People> peoples);
    }

    public interface InviteAdapterOnClickListener {

        void onClick(View view, int position, List<People> peoples);
    }


    public interface PeopleAdapterOnLongClickListener {
        boolean OnLongClick(View view, int position, List<People> peoples);
    }
}

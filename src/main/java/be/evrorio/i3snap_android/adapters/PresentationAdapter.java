/*
 * Shows presentations in a RecyclerView, optionally narrowed to those tagged with one keyword
 * given at construction. addPresentations fills the list. onBindViewHolder shows each name and
 * first slide image and stores the index and list in the holder, which forwards taps and long
 * presses with those values to the listeners set on the adapter. remove takes an entry out inside
 * a transaction on the Realm instance opened in the constructor and kept for the adapter's life.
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
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.Presentation;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PresentationAdapter extends RecyclerView.Adapter<PresentationAdapter.PresentationViewholder> {


    Context mContext;
    /**
     * An empty string means no filtering; any other value keeps only presentations that have a
     * keyword equal to it.
     */
    String mKeyword;
    List<Presentation> presentations = new ArrayList<>();
    Realm realm;

    public PresentationAdapter(Context context, String keyword) {
        super();
        mContext = context;
        realm = Realm.getInstance(App.getContext());
        mKeyword = keyword;
    }

    /**
     * With a keyword, matching items are appended to the current list, so repeated calls add to
     * it; with an empty keyword the given list replaces the current one by reference. Example:
     * keyword "x" and three presentations where only the second has keyword "x" adds just that
     * second one.
     */
    public void addPresentations(List<Presentation> presentationList) {
        if (!mKeyword.equals("")) {
            for (int i = 0; i < presentationList.size(); i++) {
                for (Keyword keyword : presentationList.get(i).getKeywords()) {
                    if (keyword.getKeyword().equals(mKeyword)) {
                        presentations.add(presentationList.get(i));
                    }
                }
            }
        } else {
            presentations = presentationList;
        }

        notifyDataSetChanged();
    }

    public void remove(final int position) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // List.remove returns the removed presentation, which is used below for its id.
                Presentation presentation = presentations.remove(position);
                // A list narrowed by keyword is a plain copy, so the presentation is deleted from
                // the store by its id.
                if (!mKeyword.equals("")) {
                    realm.where(Presentation.class).equalTo("id", presentation.getId()).findAll().clear();
                }
            }
        });

        // notifyItemRemoved animates the row out, and the range below then covers every later row.
        // For example, five rows with position 1 removed leave four, giving start 1 and count 3,
        // which are indices 1 to 3.
        notifyItemRemoved(position);
        // the rows below move up a place: rebind them so their click handlers get the new index
        notifyItemRangeChanged(position, presentations.size() - position);
    }

    /**
     * Read only when a holder is created, so set these before the RecyclerView creates rows.
     */
    public PresentationAdapterOnClickListener presentationAdapterOnClickListener;
    public AdapterOnLongClickListener adapterOnLongClickListener;

    public void setPresentationOnclickListener(PresentationAdapterOnClickListener presentationAdapterOnClickListener) {
        this.presentationAdapterOnClickListener = presentationAdapterOnClickListener;
    }

    public void setOnLongclickListener(AdapterOnLongClickListener adapterOnLongClickListener) {
        this.adapterOnLongClickListener = adapterOnLongClickListener;
    }


    @Override
    public PresentationViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.presentation_item, parent, false);
        PresentationViewholder holder = new PresentationViewholder(view, presentationAdapterOnClickListener, adapterOnLongClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PresentationViewholder viewholder, final int position) {
        final Presentation presentation = presentations.get(position);
        viewholder.tv_presentation_name.setText(presentation.getName());
        viewholder.position = position;
        viewholder.presentationList = presentations;

        if (presentation.getPresentationImages().size() != 0) {
            // Only the first image is shown, read from the app's private files directory: a url of
            // "a.png" gives "<filesDir>/a.png".
            String imgPath = mContext.getFilesDir() + "/" + presentation.getPresentationImages().get(0).getUrl();
            viewholder.iv_first_slide.setVisibility(View.VISIBLE);
            // centerCrop with fit scales the image to the ImageView's measured size and crops the
            // overflow, so Picasso decodes no larger than the view.
            Picasso.with(mContext).load(new File(imgPath)).centerCrop().fit().into(viewholder.iv_first_slide);
        } else {
            // With no images the view is hidden and takes no space, so a picture from an earlier
            // bind of this recycled holder is not seen.
            viewholder.iv_first_slide.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return presentations.size();
    }


    public static class PresentationViewholder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @Bind(R.id.tv_presentation_name)
        TextView tv_presentation_name;
        @Bind(R.id.iv_first_slide)
        ImageView iv_first_slide;
        PresentationAdapterOnClickListener aaListener;
        AdapterOnLongClickListener adapterOnLongClickListener;

        Context context;
        int position;
        List<Presentation> presentationList;

        public PresentationViewholder(View itemView, PresentationAdapterOnClickListener listener, AdapterOnLongClickListener longClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            aaListener = listener;
            adapterOnLongClickListener = longClickListener;
        }

        @Override
        public void onClick(View v) {
            aaListener.onClick(v, position, presentationList);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns the listener's answer so Android knows whether the long press was consumed.
            return adapterOnLongClickListener.OnLongClick(view, position, presentationList);
        }
    }

    public interface PresentationAdapterOnClickListener {

        void onClick(View view, int position, List<Presentation> presentationList);
    }


    public interface AdapterOnLongClickListener {
        boolean OnLongClick(View view, int position, List<Presentation> presentationList);
    }
}

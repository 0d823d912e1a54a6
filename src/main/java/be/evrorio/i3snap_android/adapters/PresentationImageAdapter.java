/*
 * Shows the slide images of one presentation in a RecyclerView and lets the user reorder or delete
 * them, keeping the Realm data and the server board in step. Each row loads its slide's image file
 * from app storage, and in editable mode a drag handle starts a drag through the given listener.
 * Dismissing a row asks for confirmation and then calls remove. During a drag, moves reorder only
 * a working copy. updateMovedSlides must then be called to store and send that order, and a failed
 * call restores the order from when the drag began.
 */
package be.evrorio.i3snap_android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.fragments.SlideFragment;
import be.evrorio.i3snap_android.helpers.HelperLocal;
import be.evrorio.i3snap_android.helpers.Helper_General;
import be.evrorio.i3snap_android.helpers.ItemTouchHelperViewHolder;
import be.evrorio.i3snap_android.helpers.OnStartDragListener;
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.PresentationImage;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.JsonElement;
import com.orhanobut.logger.Logger;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PresentationImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private static final int OTHER = 1;
    private static final int FOOTER = 0;
    public SlideAdapterOnClickListener slideAdapterOnClickListener;
    /**
     * Working copy that onItemMove reorders during a drag; updateMovedSlides stores it as the
     * presentation's slide order.
     */
    public List<PresentationImage> switchList;
    /**
     * Set by any move and cleared at the end of updateMovedSlides, so a drag with no move sends
     * nothing.
     */
    boolean positionsChanged = false;
    /**
     * Zero means the next onItemMove starts a new drag and must take a snapshot; updateMovedSlides
     * resets it.
     */
    int switchcounter = 0;
    Context mContext;
    /**
     * Rows shown by the adapter; addSlides stores the caller's list by reference, so removals here
     * change that same list object.
     */
    List<PresentationImage> presentationImageList = new ArrayList<>();
    /**
     * Order at the start of the current drag, used by restoreOriginalSlides when the server
     * rejects the new order.
     */
    List<PresentationImage> realmOriginalSlides = new ArrayList<>();
    Presentation currentPresentation;
    public SlideAddListener mSlideAddListener;
    Realm realm;
    Fragment mFragment;
    private final OnStartDragListener mDragStartListener;
    private boolean editable;
    private Activity mActivity;

    public PresentationImageAdapter(final Context context, final Activity activity, OnStartDragListener dragStartListener, final Fragment fragment, Presentation presentation) {
        this.mContext = context;
        mDragStartListener = dragStartListener;
        editable = false;
        // Realm instance from the application context, used for every write transaction in this
        // adapter.
        realm = Realm.getInstance(App.getContext());
        currentPresentation = presentation;
        switchList = new ArrayList<>();
        mActivity = activity;
        mFragment = fragment;
    }

    public boolean getEditable() {
        return editable;
    }

    /**
     * Redraws all rows so the drag handle appears or hides to match the new flag.
     */
    public void setEditable(boolean b) {
        editable = b;
        notifyDataSetChanged();
    }

    public void addSlides(List<PresentationImage> presentationImagelist) {
        presentationImageList = presentationImagelist;
        notifyDataSetChanged();
    }

    /**
     * Deletes the slide at position. With the skipped preference set, it only drops the row and
     * its image file. Otherwise it also rebuilds content and thumbnail and sends the board, and
     * deletes the file only after the server accepts. Any failure reinserts the same object at the
     * same index, e.g. removing index 2 of five and failing puts it back at 2.
     */
    public void remove(final int position) {

        final  PresentationImage imageHolder = presentationImageList.get(position);
        // The skipped preference selects local-only mode: no server call and no content or
        // thumbnail rebuild.
        if (Prefs.getBoolean("skipped", false)) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    presentationImageList.remove(position);
                }
            });
            // The slide's url is the file name under the app files directory; deleteFile takes
            // that bare name.
            String path = App.getContext().getFilesDir() + "/" + imageHolder.getUrl();
            File file = new File(path);
            if (file.exists()) {
                App.getContext().deleteFile(imageHolder.getUrl());
            }
            notifyDataSetChanged();
        }
        else {
            // Keyword strings are collected up front because every board update below sends them.
            final List<String> stringKeywords = new ArrayList<>();
            for (Keyword keyword : currentPresentation.getKeywords()) {
                stringKeywords.add(keyword.getKeyword());
            }

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    presentationImageList.remove(position);
                    // Content is rebuilt from the shortened list, so what is sent no longer
                    // includes the removed slide.
                    String content = Helper_General.generateContent(presentationImageList);
                    currentPresentation.setContent(content);

                }
            });
            // The list is shorter from here on, so the view is told now and not only after the
            // server replies; a failed update puts the slide back and refreshes every row.
            notifyItemRemoved(position);
            // An empty presentation gets an empty thumbnail instead of one derived from its
            // slides.
            if (currentPresentation.getPresentationImages().size() != 0) {
                Helper_General.setThumbnail(currentPresentation);
            }
            else {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        currentPresentation.setThumbnail("");
                    }
                });
            }
            // An empty code picks the board update that carries the content. A presentation with a
            // code sends only thumbnail and keywords and, on success, calls updateMirroring with
            // the remaining list.
            if(currentPresentation.getCode().equals("")) {
                RestClient.getApiService(App.getContext()).updateBoard(Long.valueOf(currentPresentation.getId()), currentPresentation.getContent(), currentPresentation.getThumbnail(), stringKeywords, new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                        String path = App.getContext().getFilesDir() + "/" + imageHolder.getUrl();
                        File file = new File(path);
                        if (file.exists()) {
                            App.getContext().deleteFile(imageHolder.getUrl());
                        }
                        // When the last slide is gone, the fragment is asked to check its count;
                        // mFragment must then be a SlideFragment or the cast throws.
                        if(presentationImageList.size()==0){
                            ((SlideFragment)mFragment).checkCount();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logger.d(error.getMessage());
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {

                                // Reinserting at the old index restores the order the list had
                                // before the removal.
                                presentationImageList.add(position, imageHolder);
                            }
                        });
                        notifyDataSetChanged();
                        ConstantManager.processError(mActivity, error);
                    }
                });
            }
            else {
                RestClient.getApiService(App.getContext()).updateBoard(Long.valueOf(currentPresentation.getId()),  currentPresentation.getThumbnail(), stringKeywords, new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                        // The removed slide is passed along with the remaining list, and its local
                        // file is deleted only once this call succeeds.
                        Helper_General.updateMirroring(currentPresentation, null, imageHolder, presentationImageList, new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {
                                Logger.d(currentPresentation.getCode() + " werd geupdate");
                                String path = App.getContext().getFilesDir() + "/" + imageHolder.getUrl();
                                File file = new File(path);
                                if (file.exists()) {
                                    App.getContext().deleteFile(imageHolder.getUrl());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Logger.d(error.getMessage());
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        presentationImageList.add(position, imageHolder);
                                    }
                                });
                                notifyDataSetChanged();
                                ConstantManager.processError(mActivity, error);
                            }
                        });
                        // This check runs as soon as the board update succeeds, without waiting
                        // for updateMirroring to finish.
                        if(presentationImageList.size()==0){
                            ((SlideFragment)mFragment).checkCount();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logger.d(error.getMessage());
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {

                                presentationImageList.add(position, imageHolder);
                            }
                        });
                        notifyDataSetChanged();
                        ConstantManager.processError(mActivity, error);
                    }
                });
            }
        }

    }

    /**
     * Called on dismiss. The slide is removed only after the user confirms, and cancelable(false)
     * keeps the dialog from closing without a choice.
     */
    @Override
    public void onItemDismiss(final int position) {
       new MaterialDialog.Builder(mActivity).
            title(App.getContext().getResources().getString(R.string.remove_title)).
            content(App.getContext().getString(R.string.remove_slide_Content)).
            positiveText("OK").
            positiveColor(ContextCompat.getColor(App.getContext(), R.color.primary_dark)).
            negativeText("Cancel").
            negativeColor(ContextCompat.getColor(App.getContext(), R.color.primary)).
            theme(Theme.LIGHT).
            icon(ContextCompat.getDrawable(App.getContext(), R.drawable.launcher_icon)).
            limitIconToDefaultSize().
            cancelable(false).
            onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    remove(position);

                }
            }).
            onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Cancelling leaves the list untouched; redrawing every row brings the
                    // dismissed row back into view.
                    dialog.dismiss();
                    notifyDataSetChanged();
                }
            }).
            show();
    }

    /**
     * Ends a drag. If any move happened, it stores switchList as the slide order, rebuilds content
     * and thumbnail and, unless the skipped preference is set, sends the board, restoring the
     * drag-start order on failure. Without moves it only redraws.
     */
    public void updateMovedSlides() {
        // Resetting here makes the next onItemMove take a fresh snapshot.
        switchcounter = 0;
        if (positionsChanged) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    currentPresentation.setPresentationImages(getRealmList(switchList));
                    currentPresentation.setContent(Helper_General.generateContent(presentationImageList));

                }
            });
            // Runs after the transaction has committed, so it works on the newly stored slide
            // order.
            Helper_General.setThumbnail(currentPresentation);
            if (Prefs.getBoolean("skipped", false)) {
                notifyDataSetChanged();
            }
            else {
                final List<String> stringKeywords = new ArrayList<>();
                for (Keyword keyword : currentPresentation.getKeywords()) {
                    stringKeywords.add(keyword.getKeyword());
                }
                // Same choice as in remove: an empty code sends the content, otherwise thumbnail
                // and keywords are sent and then updateMirroring is called with no removed slide.
                if (currentPresentation.getCode().equals("")) {
                    RestClient.getApiService(App.getContext()).updateBoard(Long.valueOf(currentPresentation.getId()), currentPresentation.getContent(), currentPresentation.getThumbnail(), stringKeywords, new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement jsonElement, Response response) {
                            Logger.d("verplaats");
                            notifyDataSetChanged();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logger.d(error.getMessage());
                            restoreOriginalSlides();
                            ConstantManager.processError(mActivity, error);
                            notifyDataSetChanged();
                        }
                    });
                }
                else {
                    RestClient.getApiService(App.getContext()).updateBoard(Long.valueOf(currentPresentation.getId()), currentPresentation.getThumbnail(), stringKeywords, new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement jsonElement, Response response) {
                            Helper_General.updateMirroring(currentPresentation, null, null, presentationImageList, new Callback<JsonElement>() {
                                @Override
                                public void success(JsonElement jsonElement, Response response) {
                                    Logger.d(currentPresentation.getCode() + " werd geupdate");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Logger.d(error.getMessage());
                                    restoreOriginalSlides();
                                    notifyDataSetChanged();
                                    ConstantManager.processError(mActivity, error);
                                }
                            });
                            // Rows are redrawn once the board update succeeds; a later
                            // updateMirroring failure restores the order and redraws again.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logger.d(error.getMessage());
                            restoreOriginalSlides();
                            ConstantManager.processError(mActivity, error);
                            notifyDataSetChanged();

                        }
                    });
                }
            }
        }
        else {
            notifyDataSetChanged();
        }
        // Cleared on every path, even while a server call is still pending.
        positionsChanged = false;
    }

    /**
     * Restores the order saved when the drag started, and the content built from it.
     */
    private void restoreOriginalSlides() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                currentPresentation.setPresentationImages(getRealmList(realmOriginalSlides));
                currentPresentation.setContent(Helper_General.generateContent(presentationImageList));
            }
        });
    }

    /**
     * Copies the given items into a new RealmList in the same order, ready to be stored as the
     * presentation's slides.
     */
    public RealmList<PresentationImage> getRealmList(List<PresentationImage> presentationImageList) {
        RealmList<PresentationImage> realmList = new RealmList<>();
        for (PresentationImage imageHolder : presentationImageList) {
            realmList.add(imageHolder);
        }
        return realmList;
    }

    /**
     * Reorders only switchList and moves the row on screen, while presentationImageList keeps its
     * order. Example: with A,B,C dragged from 0 to 2 in two steps, 0→1 gives B,A,C and 1→2 gives
     * B,C,A.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Logger.d("from " + fromPosition + "to " + toPosition);

        // On the first move of a drag session, snapshot the current order
        if (switchcounter == 0) {
            switchList = new ArrayList<>();
            realmOriginalSlides = new ArrayList<>();
            // Both copies hold the same objects; only their order differs after swaps.
            for (PresentationImage image : presentationImageList) {
                switchList.add(image);
                realmOriginalSlides.add(image);
            }
            switchcounter++;
        }
        Collections.swap(switchList, fromPosition, toPosition);


        positionsChanged = true;
        // Returning true reports each move as accepted.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void setSlideOnclickListener(SlideAdapterOnClickListener slideAdapterOnClickListener) {
        this.slideAdapterOnClickListener = slideAdapterOnClickListener;
    }

    /**
     * Every row uses the slide_item layout, whatever the view type, and a holder keeps the click
     * listener that was set when it was created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slide_item, parent, false);
        return new SlideViewholder(layoutView, slideAdapterOnClickListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PresentationImage imageHolder = presentationImageList.get(position);
        final SlideViewholder slideViewholder = ((SlideViewholder) holder);

        // Each holder keeps the list and its bound position so a click can report both.
        slideViewholder.presentationImageList = presentationImageList;
        slideViewholder.position = position;

        if (editable) {
            slideViewholder.iv_drag.setVisibility(View.VISIBLE);
        }
        else {
            slideViewholder.iv_drag.setVisibility(View.GONE);
        }
        // A touch down on the handle starts a drag at once; returning false does not consume the
        // event.
        slideViewholder.iv_drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(slideViewholder);
                }
                return false;
            }
        });
        try {
            // A stored primary colour, if any, fills the slide background behind the image; a
            // colour string that cannot be parsed is printed and skipped.
            final String color = HelperLocal.getPrimaryColorFromSharedPref(imageHolder.getId());
            if (color != null) {
                try {
                    slideViewholder.iv_slide.setBackgroundColor(Color.parseColor(color));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String path = mContext.getFilesDir() + "/" + imageHolder.getUrl();
            File file = new File(path);
            // Picasso loads the local file scaled to fill the view and crops the overflow around
            // the centre.
            Picasso.with(mContext).load(file).fit().centerCrop().into(((SlideViewholder) holder).iv_slide);
            ((SlideViewholder) holder).iv_slide.invalidate();
        }
        catch (Exception e) {
            // Any failure while binding this row is only logged.
            Logger.d(e.getMessage());

        }
    }

    @Override
    public int getItemCount() {
        return presentationImageList.size();
    }

    /**
     * Receives row clicks with the position and list the row was last bound to.
     */
    public interface SlideAdapterOnClickListener {
        void onClick(View view, int position, List<PresentationImage> presentationImagelist);
    }

    public interface SlideAddListener {
        void onClick(View view, int position);
    }

    /**
     * Row holder with the drag handle and slide image: onItemSelected highlights the row in the
     * primary colour, and onItemClear makes its background transparent again.
     */
    public static class SlideViewholder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        @Bind(R.id.iv_drag)
        ImageView iv_drag;
        @Bind(R.id.iv_slide)
        ImageView iv_slide;
        SlideAdapterOnClickListener aaListener;
        Context context;
        /**
         * Set only in onBindViewHolder.
         */
        int position;
        List<PresentationImage> presentationImageList;

        public SlideViewholder(View itemView, SlideAdapterOnClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            this.aaListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Reports the stored position, i.e. the index from this row's latest bind.
            aaListener.onClick(v, position, presentationImageList);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.primary));

        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);

        }
    }


}

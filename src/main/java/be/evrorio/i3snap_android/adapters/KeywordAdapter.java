/*
 * Lists keywords in a RecyclerView and reports each tap to a listener with the row's position, a
 * presentation count and the full list. When searchkeywords is true, binding a row also queries
 * Realm and counts how often the keyword appears across the current user's presentations, then
 * shows that number in the row. Otherwise the count stays 0 and the count label is left as the
 * layout sets it.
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

import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewholder> {

	Context mContext;
	List<Keyword> keywords = new ArrayList<>();
	public KeywordAdapter.KeywordAdapterOnClickListener keywordAdapterOnClickListener;
	/**
	 * Read on every bind, so changing it affects only rows bound afterwards unless the caller
	 * triggers a rebind.
	 */
	public boolean searchkeywords = false;

	public KeywordAdapter(Context context) {
		this.mContext = context;
	}

	public void addKeywords(List<Keyword> keywords){
		this.keywords = keywords;
		notifyDataSetChanged();
	}

	public void setKeywordOnclickListener (KeywordAdapter.KeywordAdapterOnClickListener keywordAdapterOnClickListener){
		this.keywordAdapterOnClickListener = keywordAdapterOnClickListener;
	}

	@Override
	public KeywordViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.keyword_item, parent, false);
		KeywordAdapter.KeywordViewholder vh = new KeywordAdapter.KeywordViewholder(v, keywordAdapterOnClickListener);
		return vh;
	}

	@Override
	public void onBindViewHolder(final KeywordViewholder holder, final int position) {
		Keyword keyword = keywords.get(position);
		holder.tv_keyword.setText(keyword.getKeyword());
		int count = 0;
		if (searchkeywords){
			// count the current user's presentations that use this keyword
			final Realm realm = Realm.getInstance(App.getContext());
			// The user is matched by the value stored under the useremail preference, and this
			// query runs each time a row is bound.
			RealmResults<Presentation> presentationRealmResults = realm.where(Presentation.class)
							.equalTo("userId", Prefs.getString("useremail", ""))
							.findAll();
			// Names are copied into a plain list before realm.close(), so the counting loop reads
			// no Realm objects after the instance is closed.
			List<String> keywordNames = new ArrayList<>();
			for (Presentation presentation: presentationRealmResults){
				List<Keyword> keywordList = presentation.getKeywords();
				for (Keyword keyword1 : keywordList){
					keywordNames.add(keyword1.getKeyword());
				}
			}
			realm.close();
			// Every occurrence counts. For presentations tagged design and travel, design, and
			// travel, the keyword design gets a count of 2.
			for (int i = 0; i<keywordNames.size(); i++){
				if (keywordNames.get(i).equals(keyword.getKeyword())){
					count++;
				}
			}
			holder.tv_count_presentations.setVisibility(View.VISIBLE);
			// Only a count of exactly 1 uses the singular string; 0 and any larger count use the
			// plural. Both are lowercased.
			if (count == 1) {
				holder.tv_count_presentations.setText(count + " " + App.getContext().getResources().getString(R.string.presentation).toLowerCase());
			}else {
				holder.tv_count_presentations.setText(count + " " + App.getContext().getResources().getString(R.string.presentations).toLowerCase());
			}
		}
		// Saved on the holder so that a tap reports the count computed at this bind; it stays 0
		// when searchkeywords is false.
		holder.count = count;
		holder.position = position;
		holder.keywords = keywords;
	}

	@Override
	public int getItemCount() {

		return keywords.size();
	}

	public static class KeywordViewholder extends RecyclerView.ViewHolder implements View.OnClickListener{

		KeywordAdapter.KeywordAdapterOnClickListener aaListener;
		@Bind(R.id.tv_keyword)
		TextView tv_keyword;
		@Bind(R.id.iv_checked)
		ImageView iv_checked;
		@Bind(R.id.tv_count_presentations)
		TextView tv_count_presentations;
		Context context;
		int position;
		int count;
		List<Keyword> keywords;

		public KeywordViewholder(View itemView, KeywordAdapterOnClickListener aaListener) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(this);
			this.aaListener = aaListener;
		}


		@Override
		public void onClick(View v) {
			aaListener.onClick(v, position, count,keywords);

		}

	}

	public interface KeywordAdapterOnClickListener{
		void onClick(View v, int position, int count, List<Keyword> keywords);
	}

}

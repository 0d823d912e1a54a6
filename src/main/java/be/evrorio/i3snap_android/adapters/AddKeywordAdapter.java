/*
 * Shows a selectable list of keywords in a RecyclerView, with a second row type that holds a text
 * field and a save button for entering a new keyword. Alongside the keywords the adapter keeps a
 * list of check flags matched by index: setChecked flips one flag, and getCheckedKeywords returns
 * the keywords whose flags are set. Taps, long presses and saves go to listener interfaces with
 * the row's position and the whole keyword list. Each holder copies its listeners in its
 * constructor, so the setters must run before rows are created.
 */
package be.evrorio.i3snap_android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.models.Keyword;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AddKeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These are the view type codes that onCreateViewHolder switches on; any code other than OTHER
	 * inflates the footer layout.
	 */
	private static final int FOOTER = 0;
	private static final int OTHER = 1;

	Context mContext;
	List<Keyword> keywords = new ArrayList<>();
	private List<Boolean> checkedKeywords = new ArrayList<>();
	public AddKeywordAdapter.KeywordAdapterOnClickListener keywordAdapterOnClickListener;
	public AddKeywordAdapter.KeywordAdapterOnLongClickListener keywordAdapterOnLongClickListener;
	public KeywordAddListener mKeywordAddListener;

	public AddKeywordAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Uses the caller's list itself as the data source and appends one false flag per keyword, so
	 * new rows start unchecked; 4 keywords add 4 flags.
	 */
	public void addKeywords(List<Keyword> keywords){
		this.keywords = keywords;
		for (int i = 0; i<keywords.size(); i++){
			checkedKeywords.add(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * The flag is removed first and the keyword second, so the two lists stay aligned by index.
	 * The keyword removal runs inside a Realm transaction on an instance that is closed right
	 * afterwards.
	 */
	public void remove(final int position) {
		checkedKeywords.remove(position);
		Realm realm = Realm.getInstance(App.getContext());
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				keywords.remove(position);
			}
		});
		realm.close();
		notifyItemRemoved(position);
		// Rebinds the rows after the removed one so their holders pick up the new positions. With
		// 6 keywords, removing position 2 leaves 5, so the range starts at 2 and spans 5 - 2 = 3
		// rows, positions 2 to 4.
		notifyItemRangeChanged(position, keywords.size() - position);
	}

	/**
	 * Flips the flag and rebinds every row, so the check mark's visibility follows the new value.
	 */
	public void setChecked(int position){
		if (!checkedKeywords.get(position)){
			checkedKeywords.set(position,true);
		}else {
			checkedKeywords.set(position,false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks the flags in order and collects the keyword at each set index. Flags false, true, true
	 * give the keywords at positions 1 and 2, in that order; with no flag set, the result is an
	 * empty list.
	 */
	public List<Keyword> getCheckedKeywords(){
		List<Keyword> checkedKeywordList = new ArrayList<>();
		for (int i = 0; i<checkedKeywords.size();i++){
			if (checkedKeywords.get(i)){
				checkedKeywordList.add(keywords.get(i));
			}
		}
		return checkedKeywordList;
	}

	public void setKeywordOnclickListener (AddKeywordAdapter.KeywordAdapterOnClickListener keywordAdapterOnClickListener){
		this.keywordAdapterOnClickListener = keywordAdapterOnClickListener;
	}

	public void setKeywordOnLongClickListener (AddKeywordAdapter.KeywordAdapterOnLongClickListener keywordAdapterOnLongClickListener){
		this.keywordAdapterOnLongClickListener = keywordAdapterOnLongClickListener;
	}

	public void setKeywordAddListener(KeywordAddListener keywordAddListener) {
		this.mKeywordAddListener = keywordAddListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		View v;
		if (viewType == OTHER) {
			v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.keyword_item, parent, false);

			vh = new AddKeywordAdapter.KeywordViewholder(v, keywordAdapterOnClickListener,keywordAdapterOnLongClickListener);
		} else {
			// footer view
			v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.add_keyword_item, parent, false);
			vh = new FooterViewHolder(v, mKeywordAddListener);
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The keyword is read before the holder type is checked, so every position, footer rows
		// included, needs an entry in keywords.
		Keyword keyword = keywords.get(position);
		if (holder instanceof AddKeywordAdapter.KeywordViewholder){
			final AddKeywordAdapter.KeywordViewholder holder1 = (AddKeywordAdapter.KeywordViewholder) holder;
			holder1.tv_keyword.setText(keyword.getKeyword());
			if (checkedKeywords.get(position)) {
				holder1.iv_checked.setVisibility(View.VISIBLE);
			}else {
				holder1.iv_checked.setVisibility(View.GONE);
			}
			// The position and list are saved at bind time and passed to the listeners on a tap,
			// so a row reports the index from its last bind.
			holder1.position = position;
			holder1.keywords = keywords;
		}
		if (holder instanceof FooterViewHolder) {
			FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
			// Clearing the field on each bind keeps text typed into a recycled footer from showing
			// up again.
			footerViewHolder.et_new_keyword.setText("");
			footerViewHolder.position = position;
			footerViewHolder.keywords = keywords;
		}
	}

	@Override
	public int getItemCount() {

		return keywords.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (keywords.get(position).equals("footer")) {
			return FOOTER;

		} else {
			return OTHER;
		}
	}

	public static class KeywordViewholder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

		AddKeywordAdapter.KeywordAdapterOnClickListener aaListener;
		AddKeywordAdapter.KeywordAdapterOnLongClickListener aaLongListener;
		@Bind(R.id.tv_keyword)
		TextView tv_keyword;
		@Bind(R.id.iv_checked)
		ImageView iv_checked;
		Context context;
		int position;
		List<Keyword> keywords;

		/**
		 * Registers the holder itself for taps and long presses on the whole row.
		 */
		public KeywordViewholder(View itemView, KeywordAdapterOnClickListener aaListener, KeywordAdapterOnLongClickListener aaLongListener) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			this.aaLongListener = aaLongListener;
			this.aaListener = aaListener;
		}


		@Override
		public void onClick(View v) {
			aaListener.onClick(v, position,keywords);

		}


		@Override
		public boolean onLongClick(View v) {
			return aaLongListener.onLongClick(v, position, keywords);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.et_new_keyword)
		EditText et_new_keyword;
		@Bind(R.id.btn_save_keyword)
		Button btn_save_keyword;
		int position;
		List<Keyword> keywords;

		KeywordAddListener keywordAddListener;

		public FooterViewHolder(View itemView, KeywordAddListener keywordAddListener) {
			super(itemView);
			ButterKnife.bind(FooterViewHolder.this, itemView);
			this.keywordAddListener = keywordAddListener;
			btn_save_keyword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read when the button is pressed, not at bind time, and is passed
					// on as typed, without trimming or checks.
					String keyword = et_new_keyword.getText().toString();
					keywordAddListener.onClick(v, position, keywords, keyword);
				}
			});
		}
	}

	public interface KeywordAddListener {
		void onClick(View v, int position, List<Keyword> keywords, String keyword);
	}

	public interface KeywordAdapterOnClickListener{
		void onClick(View v, int position, List<Keyword> keywords_list);
	}

	public interface KeywordAdapterOnLongClickListener{
		boolean onLongClick(View v, int position, List<Keyword> keywords_list);
	}

}

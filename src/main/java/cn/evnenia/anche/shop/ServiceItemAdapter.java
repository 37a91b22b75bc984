/*
 * Binds ProdDto items to shop_service_item rows, showing each product name under a category label.
 * The label and divider are shown or hidden by comparing CatName with the previous item only.
 * Because of this, a category split into separate runs gets a label again at each run. Tapping a
 * row's type layout forwards the row view, parent, position and layout id to
 * OnServiceClickListener. A null list counts as zero rows.
 */
package cn.evnenia.anche.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.server.shop.ProdDto;

import java.util.List;

public class ServiceItemAdapter extends BaseAdapter {

	public List<ProdDto> items;
	private LayoutInflater inflater;
	OnServiceClickListener listener = null;
	Context context;

	public ServiceItemAdapter(Context context, List<ProdDto> items,
			OnServiceClickListener listener) {
		super();
		this.items = items;
		this.context = context;
		this.listener = listener;

	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, final ViewGroup parent) {
		final ProdDto item = items.get(position);
		String speciesStr = item.CatName;

		if (contentView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.shop_service_item, null);
		}

		TextView species = (TextView) contentView.findViewById(R.id.species);
		TextView type = (TextView) contentView.findViewById(R.id.type);
		final RelativeLayout typeLayout = (RelativeLayout) contentView
				.findViewById(R.id.type_layout);
		TextView line = (TextView) contentView.findViewById(R.id.line);
		final View view = contentView;

		final int id = typeLayout.getId();
		// A new listener is set on every bind and replaces the one on a recycled row, so the
		// captured position always matches the current item.
		typeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, taps are ignored.
				if (listener != null) {
					listener.onLayoutClick(view, parent, position, id);
				}

			}
		});

		species.setText(speciesStr);
		type.setText(item.ProdName);

		// Show the category name only on the first item of each category
		if (position == 0) {
			line.setVisibility(View.VISIBLE);
			species.setVisibility(View.VISIBLE);
		} else if (position > 0) {

			// The last row hides the line; its category label shows only when it begins a new
			// category.
			if (position == items.size() - 1) {
				line.setVisibility(View.INVISIBLE);
				// speciesStr must be non-null here because equals is called on it. INVISIBLE keeps
				// the label's space, while GONE would remove it.
				species.setVisibility(speciesStr.equals(items.get(position - 1).CatName) ? View.INVISIBLE : View.VISIBLE);
			} else {
				ProdDto previousItem = items.get(position - 1);
				// For CatNames A, A, B: row 1 matches row 0, so its line is GONE and its label
				// hidden. Row 2 is last and differs, so its line is INVISIBLE and its label shown.
				if (speciesStr.equals(previousItem.CatName)) {
					line.setVisibility(View.GONE);
					species.setVisibility(View.INVISIBLE);
				} else {
					line.setVisibility(View.INVISIBLE);
					species.setVisibility(View.VISIBLE);
				}
			}
		}

		return contentView;
	}

	/**
	 * layoutId is the id of type_layout, which is the same for every row, so callers tell rows
	 * apart by position.
	 */
	public interface OnServiceClickListener {
		public void onLayoutClick(View view, View viewParent, int position,
				int layoutId);
	}
}

/*
 * Binds a list of ShopProjectItemDto to shop_project_item rows, one row per entry. Each row shows
 * the name, the original price struck through, the real price and an optional detail block.
 * Recycled rows are reused, so getView sets every visibility it depends on. The list is held by
 * reference, and getCount reads its current size.
 */
package cn.evnenia.anche.shop;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evnenia.anche.R;
import cn.evnenia.anche.server.shop.ShopProjectItemDto;

import java.util.List;

public class ProjectItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<ShopProjectItemDto> projects;
	Context context;

	public ProjectItemAdapter(Context context,
			List<ShopProjectItemDto> projects) {
		super();
		this.context = context;
		this.projects = projects;
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ShopProjectItemDto project = projects.get(position);

		// A row is inflated only when no recycled view is passed in, and the inflater is fetched
		// at that point.
		if (contentView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.shop_project_item, null);
		}

		TextView projectName = (TextView) contentView
				.findViewById(R.id.project_name);
		TextView originallyPrice = (TextView) contentView
				.findViewById(R.id.originally_price);
		TextView price = (TextView) contentView.findViewById(R.id.price);
		TextView projectContent = (TextView) contentView
				.findViewById(R.id.project_content);
		LinearLayout projectContentLayout = (LinearLayout) contentView
				.findViewById(R.id.project_content_layout);

		// Strike-through is added to the paint's own flags, which keep anti-aliasing.
		originallyPrice.getPaint().setFlags(originallyPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Both prices are prefixed with "￥" by string concatenation.
		originallyPrice.setText("￥" + project.OrigPrice);

		projectName.setText(project.ItemName);
		price.setText("￥" + project.RealPrice);

		// Both branches set visibility because a recycled row may still show the previous
		// project's detail; a null or empty detail hides the whole block.
		if (project.ItemDetail != null && project.ItemDetail.length() != 0) {
			projectContent.setText(project.ItemDetail);
			projectContentLayout.setVisibility(View.VISIBLE);
		} else {
			projectContentLayout.setVisibility(View.GONE);
		}

		return contentView;
	}

}

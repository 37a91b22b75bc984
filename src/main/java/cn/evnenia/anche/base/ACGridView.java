/*
 * Shows up to six image URLs of a question as a grid of 100dp thumbnails and reports taps that
 * land between items. bind collects the non-empty URLs, hides the grid when there are none, and
 * installs an ImageAdapter plus a touch listener that calls blankListener. Each thumbnail carries
 * an ImageTag; tapping it calls openImage, which tries an external viewer and falls back to
 * QuestionImageActivity.
 */
package cn.evnenia.anche.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.evnenia.anche.question.QuestionImageActivity;
import cn.evnenia.anche.server.question.CarQuestionItemDto;
import cn.evnenia.anche.utils.DeviceInfo;

import java.util.ArrayList;

public class ACGridView extends GridView {

	public interface OnBlankClickListener {
		void onBlankClick(ACGridView gridView);
	}

	public ACGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ACGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ACGridView(Context context) {
		super(context);
	}

	/**
	 * For wrap_content height, measures against AT_MOST Integer.MAX_VALUE >> 2, the largest size
	 * that fits beside a MeasureSpec's two mode bits, so the grid grows to the height of all its
	 * rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		android.view.ViewGroup.LayoutParams params = getLayoutParams();
		if (params.height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 点击空白区域的事件处理
	 */
	public OnBlankClickListener blankListener = null;
	public String questionId; // 问题ID

	/**
	 * Ties a thumbnail to its question id and URL; openImage reads only the url.
	 */
	static class ImageTag {
		public ImageTag(String id, String url) {
			this.id = id;
			this.url = url;
		}

		public String id;
		public String url;
	}

	/**
	 * Resets the view for reuse: drops old child views, hides the grid, and shows it again only
	 * when at least one URL was collected.
	 */
	public void bind(CarQuestionItemDto question, final Context context) {
		questionId = question.Id;
		removeAllViewsInLayout();
		setVisibility(View.GONE);
		ArrayList<String> images = collectImageUrls(question);
		if (images.size() > 0) {
			setVisibility(View.VISIBLE);
			setFocusable(false);
		}

		ImageAdapter adapter = new ImageAdapter(images, question.Id, context);
		setAdapter(adapter);

		OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP where pointToPosition returns -1 (no item under the finger)
				// notifies blankListener and consumes the event; an up over an item, and every
				// other action, returns false so the thumbnails' own clicks still run.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int pos = pointToPosition((int) event.getX(),
							(int) event.getY());
					if (pos == -1) {// 点击空白区域了
						if (blankListener != null)
							blankListener.onBlankClick(ACGridView.this);
					} else { // 点在Grid的节点上
						return false;
					}
					break;
				default:
					return false;
				}
				return true;
			}
		};
		setOnTouchListener(touchListener);
	}

	/**
	 * Checks ImageUrl0 to ImageUrl5 in order and skips null or empty values, so positions close
	 * up; with only ImageUrl0 and ImageUrl3 set, the list holds those two.
	 */
	ArrayList<String> collectImageUrls(CarQuestionItemDto question) {
		ArrayList<String> images = new ArrayList<String>();

		if (isNonEmpty(question.ImageUrl0))
			images.add(question.ImageUrl0);
		if (isNonEmpty(question.ImageUrl1))
			images.add(question.ImageUrl1);
		if (isNonEmpty(question.ImageUrl2))
			images.add(question.ImageUrl2);
		if (isNonEmpty(question.ImageUrl3))
			images.add(question.ImageUrl3);
		if (isNonEmpty(question.ImageUrl4))
			images.add(question.ImageUrl4);
		if (isNonEmpty(question.ImageUrl5))
			images.add(question.ImageUrl5);

		return images;
	}

	@SuppressLint("NewApi")
	boolean isNonEmpty(String str) {
		return str != null && !str.isEmpty();
	}

	static void openImage(Context context, View view) {
		ImageTag tag = (ImageTag) view.getTag();
		if (tag == null)
			return;
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse(tag.url), "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent i = new Intent(context, QuestionImageActivity.class);
			i.putExtra(QuestionImageActivity.QUESTION_IMAGE_URL, tag.url);
			context.startActivity(i);
		}
	}

	public static class ImageAdapter extends BaseAdapter {
		ArrayList<String> urls;
		String questionId;
		Context context;

		public ImageAdapter(ArrayList<String> urls, String questionId,
				Context context) {
			this.urls = urls;
			this.questionId = questionId;
			this.context = context;
		}

		public int getCount() {
			return urls.size();
		}

		public Object getItem(int position) {
			return urls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			imageView.setTag(new ImageTag(questionId, urls.get(position)));
			// The adapter's context must be a BaseActivity, which loads the image; any other
			// Context throws ClassCastException here.
			BaseActivity activity = (BaseActivity) context;
			activity.loadImage(imageView, urls.get(position), null);
			imageView.setLayoutParams(new AbsListView.LayoutParams(DeviceInfo
					.dipToPx(context, 100.0F), DeviceInfo.dipToPx(context, 100.0F)));
			imageView.setFocusable(false);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ACGridView.openImage(context, v);
				}
			});
			return imageView;
		}

	}

}

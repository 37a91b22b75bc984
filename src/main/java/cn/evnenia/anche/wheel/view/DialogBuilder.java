/*
 * Fluent builder for a custom dialog. builder() inflates the frame, looks up its parts and creates
 * the Dialog; setView adds content; the button setters show and wire buttons; show() adds the
 * divider and displays. builder() must be called first, because every other method uses the views
 * and the dialog it sets.
 */
package cn.evnenia.anche.wheel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evnenia.anche.R;

/**
 * Builds a dialog around a given view, with up to two buttons below it. A button first calls
 * its listener and then closes the dialog.
 */
public class DialogBuilder {
	private Context context;
	private Dialog dialog;
	private LinearLayout bgLayout;
	private LinearLayout group;
	private Button negButton;
	private Button posButton;
	private ImageView line;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	public DialogBuilder builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		negButton = (Button) view.findViewById(R.id.btn_neg);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		line = (ImageView) view.findViewById(R.id.img_line);
		// Both buttons and the divider start GONE, so a button takes no space unless its setter is
		// called.
		negButton.setVisibility(View.GONE);
		posButton.setVisibility(View.GONE);
		line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The dialog takes 85% of the screen width.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		// On a 1080-pixel-wide screen this gives (int) (1080 × 0.85) = 918 pixels; the height
		// follows the content.
		bgLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public DialogBuilder setView(View view) {
		group.addView(view);
		return this;
	}

	public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negButton, text, listener);
		return this;
	}

	public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		setButton(posButton, text, listener);
		return this;
	}

	/**
	 * Wraps the listener so the dialog always closes after it runs; the listener must not be null,
	 * or the click throws before the dismiss.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// The divider is shown only when both buttons are visible, so it always sits between two
		// buttons.
		if (negButton.getVisibility() == View.VISIBLE && posButton.getVisibility() == View.VISIBLE) {
			line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}

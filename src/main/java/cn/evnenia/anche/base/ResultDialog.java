/*
 * Wrapper around a Dialog without a title, built from the customalertdialog layout; the
 * constructor finds the icon, title, message and both buttons once and keeps them in fields. The
 * setters change the text and visibility of those views, and the getters hand out the same views
 * so callers can attach listeners. Several getters are aliases that return the same button.
 */
package cn.evnenia.anche.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.evnenia.anche.R;

/**
 * A small message dialog: an icon and a title (both hidden until the caller shows them), a
 * message, and a cancel button on the left and a confirm (ok) button on the right. Buttons do
 * not dismiss by themselves; callers attach listeners and call dismiss.
 */
public class ResultDialog {
	public Dialog dialog;
	View iconView;
	TextView titleView;
	TextView contentView;
	Button cancelButton;
	Button okButton;

	public ResultDialog(Context context) {
		dialog = new Dialog(context);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customalertdialog);
		iconView = dialog.findViewById(R.id.icon);
		titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		contentView = (TextView) dialog.findViewById(R.id.dialog_text);
		cancelButton = (Button) dialog.findViewById(R.id.btn_neg);
		okButton = (Button) dialog.findViewById(R.id.btn_pos);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		contentView.setText(message);
	}

	public void setTitleVisible(boolean visible) {
		titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setShowCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Alias of setShowCancelButton; a hidden button is GONE, so it takes no space in the layout.
	 */
	public void setCancelButtonVisible(boolean visible) {
		setShowCancelButton(visible);
	}

	public void setShowOkButton(boolean show) {
		okButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setOkButtonVisible(boolean visible) {
		setShowOkButton(visible);
	}

	public View getIconView() {
		return iconView;
	}

	public View getTitleView() {
		return titleView;
	}

	public TextView getContentView() {
		return contentView;
	}

	public Button getOkButton() {
		return okButton;
	}

	/**
	 * getOkButton, getConfirmButton and getRightButton all return one button, as getCancelButton
	 * and getLeftButton do for the other.
	 */
	public Button getConfirmButton() {
		return okButton;
	}

	public Button getRightButton() {
		return okButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public Button getLeftButton() {
		return cancelButton;
	}
}

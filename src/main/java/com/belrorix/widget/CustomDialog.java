/*
 * Builds a dialog with no title bar from the custom_dialog layout, with an optional message above
 * two buttons. A Builder collects the context, the message and one click listener. create()
 * inflates the layout and wires both buttons to that listener, passing the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE so one callback can tell them apart.
 */
package com.belrorix.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belrorix.messager.R;

/**
 * 自定义Dialog
 */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String positiveText;
		private String negativeText;
		private String message;
		OnClickListener clickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(int messageId) {
			// getText returns a CharSequence, so the resource must be plain text for this cast to
			// String to hold.
			this.message = (String) context.getText(messageId);
			return this;
		}

		public Builder setClickListener(OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Android needs window features requested before any content is added, so this must
			// stay ahead of addContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Button positiveBtn = (Button) layout
					.findViewById(R.id.positiveButton);
			// A null text leaves the label that the layout defines.
			if (positiveText != null) {
				positiveBtn.setText(positiveText);
			}
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click does not dismiss the dialog; the listener gets the dialog to do
					// that. A listener must be set before any button is tapped.
					clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negativeBtn = (Button) layout
					.findViewById(R.id.negativeButton);
			if (negativeText != null) {
				negativeBtn.setText(negativeText);
			}
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} 

			dialog.setContentView(layout);
			return dialog;
		}

	}
}

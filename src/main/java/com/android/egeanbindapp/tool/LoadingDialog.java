// The app's LoadingDialog, written from its callers (Common.showWaitDialog,
// dismiss()): a small wait dialog showing layout loading_view with a message.
package com.android.egeanbindapp.tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.egeanbindapp.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_view);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		// 提示文字放在布局中的第一个 TextView
		TextView textView = findTextView(findViewById(android.R.id.content));
		if (textView != null && msg != null) {
			textView.setText(msg);
		}
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView textView = findTextView(group.getChildAt(i));
				if (textView != null) {
					return textView;
				}
			}
		}
		return null;
	}
}

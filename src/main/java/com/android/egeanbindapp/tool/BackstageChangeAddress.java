package com.android.egeanbindapp.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

public class BackstageChangeAddress {

	public BackstageChangeAddress(final Context context) {
		final EditText editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		String current = SharedPre.get(context, SharedPre.user_service_address);
		editText.setText(current != null ? current : "");
		editText.setHint(ChangeAddress.getAddress(context)[0]);

		new AlertDialog.Builder(context)
				.setTitle("服务器地址")
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String address = editText.getText().toString().trim();
						// 空值表示恢复默认地址
						SharedPre.save(context, SharedPre.user_service_address,
								address.length() > 0 ? address : null);
						Toast.makeText(context, ChangeAddress.getAddress(context)[0],
								Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}

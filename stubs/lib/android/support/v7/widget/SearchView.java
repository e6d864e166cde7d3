/*
 * Stand-in for the v7 appcompat SearchView: a one-line text field in the action bar that reports
 * each change of its text, and the search key, to its query listener.
 */
package android.support.v7.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearchView extends EditText {

	public interface OnQueryTextListener {
		boolean onQueryTextSubmit(String query);

		boolean onQueryTextChange(String newText);
	}

	private OnQueryTextListener mListener;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setMinEms(8);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mListener != null)
					mListener.onQueryTextChange(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty or blank text is submitted too, while SearchView skips a submit whose
				// trimmed query is empty.
				return mListener != null && mListener.onQueryTextSubmit(getText().toString());
			}
		});
	}

	public void setQueryHint(CharSequence hint) {
		setHint(hint);
	}

	public void setOnQueryTextListener(OnQueryTextListener listener) {
		mListener = listener;
	}
}

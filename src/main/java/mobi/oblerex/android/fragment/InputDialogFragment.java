package mobi.oblerex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;

import mobi.oblerex.android.R;

/**
 * Dialog with one text field. Non-empty input goes to a DataHandler together with the request code
 * taken from the arguments.
 */
public class InputDialogFragment extends SimpleDialogFragment {

	private String title = "InputDialogFragment";
	private String posButton = "Ok";
	private String negButton = "Cancel";
	private int inputType = InputType.TYPE_CLASS_TEXT; // edittext's input type,more detail
														// see:http://developer.android.com/reference/android/text/InputType.html
	private String text = ""; // text on edittext
	private int maxLength = 0; // max length of input text
	private int requestCode = 0; // code passed back to the handler with the input text

	public static String TAG = "robin";

	private DataHandler dataHandler;

	/**
	 * the call back interface to handle the input result
	 */
	public interface DataHandler {
		public abstract void handleData(String v, int code);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both show() methods set the arguments bundle before showing. A missing string key gives
		// null, a missing maxLength gives 0 (no limit), and a missing requestCode gives 0.
		title = this.getArguments().getString("title");
		text = this.getArguments().getString("text");
		inputType = this.getArguments().getInt("inputType", InputType.TYPE_CLASS_TEXT);
		maxLength = this.getArguments().getInt("maxLength", 0);
		posButton = this.getArguments().getString("posButton");
		negButton = this.getArguments().getString("negButton");
		requestCode = this.getArguments().getInt("requestCode");
	}

	/**
	 * this method is for showing InputDialogFragment by passing a FragmentActivity object,which
	 * the called activity can handle the input result in its implementation of handleData method
	 * 
	 * @param activity
	 * @param bundle
	 */
	public static void show(FragmentActivity activity, Bundle bundle) {
		InputDialogFragment f = new InputDialogFragment();

		f.setArguments(bundle);
		f.show(activity.getSupportFragmentManager(), TAG);
	}

	/**
	 * this method is for showing InputDialogFragment by passing a FragmentActivity object and a
	 * DataHandler object,the DataHandler will handle the result,and the FragmentActivity object is
	 * just for show the dialog
	 * 
	 * @param activity
	 * @param bundle
	 * @param dataHandler
	 */
	public static void show(FragmentActivity activity, Bundle bundle, DataHandler dataHandler) {
		InputDialogFragment f = new InputDialogFragment();

		f.setArguments(bundle);
		f.setDataHandler(dataHandler);
		f.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		builder.setTitle(title); // Set the title

		// Create a view for addding on the AlertDialog
		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		View textEntryView = inflater.inflate(R.layout.view_edittext, null);

		final EditText et_editText = (EditText) textEntryView.findViewById(R.id.et_input);
		// A maxLength of 0 or less leaves the field without a length filter.
		if (maxLength > 0) {
			InputFilter[] FilterArray = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
			et_editText.setFilters(FilterArray);
		}

		et_editText.setInputType(inputType);
		et_editText.setText(text);

		// Puts the cursor after the prefilled text.
		Selection.setSelection(et_editText.getText(), et_editText.getText().length());

		builder.setView(textEntryView);

		builder.setPositiveButton(posButton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("InputDialogFragment", "setPositiveButton:clicked");

				String txt = et_editText.getText().toString();

				Log.d("InputDialogFragment", "input text:" + txt);

				// Empty input calls no handler, but the dialog still closes.
				if (!TextUtils.isEmpty(txt)) {
					try {

						// The handler given to show() is used when set. Otherwise the hosting
						// activity is used; if it is not a DataHandler, the cast throws and the
						// error is logged.
						DataHandler handler = dataHandler != null ? dataHandler : (DataHandler) getActivity();

						handler.handleData(txt, requestCode);

					} catch (Exception e) {
						Log.e(TAG, "handleData error:" + e.toString());
					}
				}

				dismiss();

			}

		});

		builder.setNegativeButton(negButton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}

		});

		return builder;

	}

	/**
	 * Kept only as a field; it is not part of the arguments bundle.
	 */
	public void setDataHandler(DataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

}

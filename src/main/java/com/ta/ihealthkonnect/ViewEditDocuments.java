/*
 * Lists the signed-in user's bills and documents from the server, and the "mode" extra decides
 * whether a tap returns one or the add controls are shown. Adding a document takes several steps
 * that share mNewDocument. onClick creates it with its type, onPhotoPicked stores the photo's path
 * in it, and DocumentNameDialog collects a name and calls uploadDocument. A successful save
 * reloads the whole list through loadDocuments. Each step writes into the object made by the
 * latest onClick, so they must run in that order.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ta.ihealthkonnect.adapters.DocumentsAdapter;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.UserDocument;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestParser;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's bills and documents. The "mode" extra is "pick" (a tap returns the
 * document as the "doc" extra), "view", or any other value for editing: adding a bill or a
 * document from a photo, and deleting one.
 */
public class ViewEditDocuments extends Activity implements View.OnClickListener,
		PhotoPickerDialog.PhotoPickCallback {

	/**
	 * Raw extra; a null or unknown value matches neither "pick" nor "view", so it counts as
	 * editing.
	 */
	private String mMode;
	/**
	 * The adapter holds this same list object, so loadDocuments clears and refills it rather than
	 * replacing it.
	 */
	private final List<UserDocument> mDocuments = new ArrayList<UserDocument>();
	private DocumentsAdapter mAdapter;
	private TextView mTxtEmpty;
	/**
	 * The document being added; null until the first add click, and replaced on every later one.
	 */
	private UserDocument mNewDocument;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_edit_documents);
		setTitle(R.string.lbl_menu_my_documents);
		mMode = getIntent().getStringExtra("mode");

		ListView listView = (ListView) findViewById(R.id.documents_listview);
		mTxtEmpty = (TextView) findViewById(R.id.documents_empty_tv);
		mAdapter = new DocumentsAdapter(this, mDocuments, mMode);
		listView.setAdapter(mAdapter);
		// Only pick mode gets an item click listener here.
		if ("pick".equals(mMode)) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes mDocuments directly, which stays in step with the
					// adapter because both share the list. UserDocument is Serializable, so it can
					// go into the extra.
					setResult(RESULT_OK, new Intent().putExtra("doc", mDocuments.get(position)));
					finish();
				}
			});
		}
		// For example, a null or "edit" mode gives true and shows the add row. The click listeners
		// below are set in every mode, but the row holding them is hidden unless editing.
		boolean editing = !"pick".equals(mMode) && !"view".equals(mMode);
		findViewById(R.id.documents_add_lyt).setVisibility(editing ? View.VISIBLE : View.GONE);
		findViewById(R.id.documents_add_bill_tv).setOnClickListener(this);
		findViewById(R.id.documents_add_document_tv).setOnClickListener(this);
		// Runs on every creation, so the list is fetched again after a rotation.
		loadDocuments();
	}

	private void loadDocuments() {
		RestRequest reqDocs = new RestRequest(this,
				"https://backend.example/webservices/get_documents_and_bills.php",
				RestParamsHelper.getGetDocumentParams(
						UtilitySharedPref.getSharedPrefStringData(this, "auth_token"),
						UtilitySharedPref.getSharedPrefStringData(this, "user_id"))) {

			@Override
			public void onResponse(String response) {
				Response res = RestParser.getParser().parseGetDocumentsResponse(response);
				// Clearing first means a failed status leaves an empty list and shows the empty
				// label, instead of keeping stale rows.
				mDocuments.clear();
				// The unchecked cast relies on parseGetDocumentsResponse putting a List of
				// UserDocument in the data.
				if (res.isStatus() && res.getData() != null)
					mDocuments.addAll((List<UserDocument>) res.getData());
				mAdapter.notifyDataSetChanged();
				// The label shows when the status is false, the data is null or the server
				// returned no rows.
				mTxtEmpty.setVisibility(mDocuments.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailureResponse(String failureResponse) {
			}
		};
		// Showing the failure and the progress wheel is left to these request flags;
		// onFailureResponse itself does nothing.
		reqDocs.shouldShowFailureResponse = true;
		reqDocs.shouldShowProgressWheel = true;
		RestClient.execute(reqDocs);
	}

	@Override
	public void onClick(View v) {
		mNewDocument = new UserDocument();
		// Only the bill label gives "bill"; any other clicked view makes a "document".
		mNewDocument.setType(v.getId() == R.id.documents_add_bill_tv ? "bill" : "document");
		PhotoPickerDialog photoPicker = new PhotoPickerDialog();
		photoPicker.show(getFragmentManager(), "Photo Picker");
		// Points the picker back at this activity, so onPhotoPicked receives the chosen file.
		photoPicker.setCallback(this);
	}

	@Override
	public void onPhotoPicked(Uri uri, String filePath) {
		// The local file path goes into url until the upload replaces it with the server's copy.
		mNewDocument.setUrl(filePath);
		new DocumentNameDialog().show(getFragmentManager(), "DocumentName");
	}

	/** Sends the picked photo under its name; the list is loaded again once it is kept. */
	void uploadDocument(String name) {
		// The name must be set before getSaveDocumentParams reads mNewDocument to build the
		// request.
		mNewDocument.set_name(name);
		RestRequest reqSave = new RestRequest(this,
				"https://backend.example/webservices/save_document_or_bill.php",
				RestParamsHelper.getSaveDocumentParams(this, mNewDocument,
						UtilitySharedPref.getSharedPrefStringData(this, "auth_token"),
						UtilitySharedPref.getSharedPrefStringData(this, "user_id"))) {

			@Override
			public void onResponse(String response) {
				Response res = RestParser.getParser().parseGeneralResponse(response);
				// On success the full list is fetched again rather than inserting the new row; on
				// failure the server's message is shown.
				if (res.isStatus())
					loadDocuments();
				else
					ValidatorHelper.showSimpleDialog(ViewEditDocuments.this, null, res.getMessage());
			}

			@Override
			public void onFailureResponse(String failureResponse) {
			}
		};
		reqSave.shouldShowFailureResponse = true;
		reqSave.shouldShowProgressWheel = true;
		reqSave.setProgressMessage(getString(R.string.loader_please_wait));
		RestClient.execute(reqSave);
	}

	/** Asks the name of a new bill or document. */
	public static class DocumentNameDialog extends DialogFragment implements View.OnClickListener {

		private EditText mEditName;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.layout_dialog_document_name, container, false);
			// Reuses the documents screen title for the dialog.
			getDialog().setTitle(R.string.lbl_menu_my_documents);
			((TextView) rootView.findViewById(R.id.dialog_msg))
					.setText(getString(R.string.msg_enter_document_name));
			rootView.findViewById(R.id.upload_doc_ok_tv).setOnClickListener(this);
			rootView.findViewById(R.id.upload_doc_cancel_tv).setOnClickListener(this);
			mEditName = (EditText) rootView.findViewById(R.id.update_profile_3_dialog_name_edit);
			return rootView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.upload_doc_ok_tv) {
				String name = mEditName.getText().toString().trim();
				// The text is trimmed first, so whitespace alone counts as empty. The early return
				// skips dismiss, so the dialog stays open for a retry.
				if (TextUtils.isEmpty(name)) {
					ValidatorHelper.showSimpleDialog(getActivity(), mEditName,
							getString(R.string.V_EMPTY_FIELD_PREFIX) + " " + getString(R.string.V_NAME));
					return;
				}
				((ViewEditDocuments) getActivity()).uploadDocument(name);
			}
			// Reached on Cancel and after a valid OK; Cancel leaves mNewDocument filled but not
			// sent.
			dismiss();
		}
	}
}

/*
 * Lists a user's uploaded documents and bills, and outside the "view" and "pick" modes lets each
 * row be deleted after a confirmation dialog. A tap on the delete icon opens the dialog, and its
 * positive button calls deleteDocument. That method sends the user id and auth token from shared
 * preferences, together with the document's id and type, to the server. A successful response
 * removes the row locally and refreshes the list. The isWorking flag is set while a request runs
 * and blocks new delete dialogs until a response or a failure clears it.
 */
package com.ta.ihealthkonnect.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.UserDocument;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestParser;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.FontsUtils;
import com.ta.ihealthkonnect.utils.MaterialDialog;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import java.util.List;

public class DocumentsAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<UserDocument> mItemList;
	private Resources mRes;
	private LayoutInflater mInflater;
	private String mode;
	private MaterialDialog mMaterialDialog;
	/**
	 * True from the start of deleteDocument until onResponse or onFailureResponse runs.
	 */
	private boolean isWorking = false;

	public DocumentsAdapter(Context context, List<UserDocument> itemList,
			String mode) {
		mContext = context;
		mItemList = itemList;
		this.mode = mode;
		mRes = context.getResources();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so no row is recycled.
		View view = mInflater.inflate(R.layout.row_document, null, false);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.row_speciality_name_tv);
		TextView tvDate = (TextView) view
				.findViewById(R.id.row_speciality_date_tv);
		ImageView ivIcon = (ImageView) view
				.findViewById(R.id.row_document_iv);
		ImageView ivDelete = (ImageView) view
				.findViewById(R.id.row_document_delete_iv);
		tvDate.setText("Uploaded on : " + mItemList.get(position).getCreated_on());
		tvTitle.setText(mItemList.get(position).get_name());
		// A type of "bill" gets the bill icon; any other type gets the record icon.
		ivIcon.setImageResource(mItemList.get(position).getType().equals("bill")?R.drawable.bill:R.drawable.record);
		// With a null mode the delete icon keeps its layout default visibility and has no click
		// listener.
		if (mode != null) {
			if (mode.equals("view") || mode.equals("pick")) {
				ivDelete.setVisibility(View.INVISIBLE);
			} else {
				ivDelete.setVisibility(View.VISIBLE);
				// The position tag tells the shared onClick which document to delete.
				ivDelete.setTag(position);
				ivDelete.setOnClickListener(this);
			}
		}
		
		FontsUtils.updateFonts(view, null);
		return view;
	}

	private void deleteDocument(final int position, UserDocument doc) {
		// The flag is set before the request is built, so taps made while it runs are ignored.
		isWorking = true;
		RestRequest reqDocSave = new RestRequest(
				mContext,
				"https://backend.example/webservices/delete_document_or_bill.php",
				RestParamsHelper
						.getDeleteDocumentParams(
								UtilitySharedPref.getSharedPrefStringData(
										mContext, "user_id"),
								UtilitySharedPref.getSharedPrefStringData(
										mContext, "auth_token"),
								doc.get_id(), doc.getType())) {
			@Override
			public void onResponse(String response) {
				Response res = RestParser.getParser()
						.parseGeneralResponse(response);
				// Only a success status removes the item. A failed status or a network failure
				// leaves the list as it was and shows the generic error message.
				if (res.isStatus()) {
					// Removes by the position captured when the delete icon was tapped.
					mItemList.remove(position);
					notifyDataSetChanged();
					isWorking = false;
					ValidatorHelper.showSimpleDialog(mContext, null, mContext
							.getString(R.string.msg_document_deleted_successfully));
				} else {
					isWorking = false;
					ValidatorHelper.showSimpleDialog(mContext, null, mContext
							.getString(R.string.msg_some_error));
				}
			}

			@Override
			public void onFailureResponse(String failureResponse) {
				isWorking = false;
				ValidatorHelper.showSimpleDialog(mContext, null, mContext
						.getString(R.string.msg_some_error));
			}
		};
		// The request shows failure responses and a progress wheel with the deleting message, and
		// it is marked not cancelable.
		reqDocSave.shouldShowFailureResponse = true;
		reqDocSave.shouldShowProgressWheel = true;
		reqDocSave.setProgressMessage(mContext.getString(R.string.lbl_deleting));
		reqDocSave.isOperationCancelable = false;
		RestClient.execute(reqDocSave);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.row_document_delete_iv:
			// While a delete is in progress, further taps on any delete icon do nothing.
			if (!isWorking) {
				// Declared final so the dialog's positive-button listener can use it.
				final int position = (Integer) v.getTag();
				mMaterialDialog = new MaterialDialog(mContext)
						.setTitle(mContext.getString(R.string.app_name))
						.setMessage(
								mContext.getString(R.string.msg_delete_document_sure))
						.setPositiveButton(mContext.getString(R.string.lbl_yes),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
										deleteDocument(position, mItemList
												.get(position));
									}

								})
						.setNegativeButton(mContext.getString(R.string.lbl_no),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mMaterialDialog.dismiss();
									}
								});
				mMaterialDialog.show();
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Presents a small dialog to get a photo from the camera or the gallery and delivers it to a
 * registered callback. The camera path first creates a timestamped file on external storage and
 * passes its URI to the capture app. When the capture app returns, a media scan turns that file
 * into a content URI. The gallery path resolves the picked URI to a file path. Both results meet
 * in onPhotoTakenFromgallery, which either hands the URI on directly or re-encodes the image on a
 * worker thread. That thread posts back through the handler to dismiss the dialog, save the URI
 * under the profile_pic preference and notify the callback.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class PhotoPickerDialog extends DialogFragment implements
		View.OnClickListener {

	private static final String TAG = "PhotoPickerDialog";
	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	public static final int CAMERA_PIC_REQUEST = 301;
	public static final int REQUEST_CODE_IMAGE_GALLERY = 302;
	/**
	 * Set by getCamera before the capture app starts; a null value at camera result time means no
	 * file was prepared, and the dialog just closes.
	 */
	public Uri mUriSavedImage;
	public PhotoPickCallback mCallback;
	/**
	 * Defaults to true, so the image is re-encoded unless setCompress(false) is called before the
	 * result arrives.
	 */
	private boolean shouldCompress = true;

	/**
	 * Created with the fragment, so runnables posted from the scanner callback or the worker
	 * thread run on that thread's looper, where dismiss and the callback are invoked.
	 */
	private Handler handler = new Handler();
	/**
	 * Written by the worker thread in compressImage and read by the runnable it posts afterwards.
	 */
	Uri new_uri = null;
	Bitmap finalBitmap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photo_picker,
				container, false);
		// The no-title feature has to be requested before the dialog's content is shown.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		rootView.findViewById(R.id.photo_picker_camera).setOnClickListener(
				this);
		rootView.findViewById(R.id.photo_picker_gallery).setOnClickListener(
				this);
		rootView.findViewById(R.id.photo_picker_cancel).setOnClickListener(
				this);
		return rootView;
	}

	public void setCompress(boolean shouldCompress) {
		this.shouldCompress = shouldCompress;
	}

	public void setCallback(PhotoPickCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.photo_picker_camera):
			getCamera();
			break;
		case (R.id.photo_picker_gallery):
			getGallary();
			break;
		case (R.id.photo_picker_cancel):
			dismiss();
			break;
		}
	}

	/**
	 * Does nothing when the device reports no camera; a read-only or unmounted storage state falls
	 * to the toast branch.
	 */
	public void getCamera() {
		if (Utility.isDeviceSupportCamera(getActivity().getApplicationContext())) {
			String state = Environment.getExternalStorageState();
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} else {
				// Something else is wrong. It may be one of many other states,
				// but all we need to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
			if (mExternalStorageAvailable && mExternalStorageWriteable) {
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File imagesFolder = new File(root + "/iHealthKonnect_images");
				if (!imagesFolder.exists())
					imagesFolder.mkdirs(); // create the images folder
				// Naming the file by the current millisecond gives each capture its own file.
				File image = new File(imagesFolder,
						System.currentTimeMillis() + ".jpg");
				mUriSavedImage = Uri.fromFile(image);
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						mUriSavedImage);
				startActivityForResult(intent, CAMERA_PIC_REQUEST);
			} else {
				Lg.showToast(getActivity().getApplicationContext(),
						" Your device does not support camera.");
			}
		}
	}

	public void getGallary() {
		try {
			// Gallery Pickup.
			Intent picImage = new Intent();
			picImage.setAction(Intent.ACTION_PICK);
			picImage.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picImage, REQUEST_CODE_IMAGE_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the gallery, the real file path is resolved from the content URI. Any failure,
		// including a null data intent, closes the dialog with an error toast.
		if (requestCode == REQUEST_CODE_IMAGE_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			try {

				Uri uri = data.getData();
				String path = Utility.getRealPathFromURI(getActivity(), uri);
				onPhotoTakenFromgallery(path, uri, false);
			} catch (Exception e) {
				e.printStackTrace();
				dismiss();
				Lg.showToast(getActivity(), getString(R.string.msg_some_error));
			}
		}

		// This branch does not depend on the result code. A cancelled capture with a prepared URI
		// does nothing here, and the dialog stays open.
		if (requestCode == CAMERA_PIC_REQUEST) {
			if (mUriSavedImage == null) {
				dismiss();
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				// A scan of the saved file yields a content URI, which replaces the file URI
				// before handing off on the main thread, as the scanner answers on its own. If
				// the scan returns no URI, nothing further happens.
				MediaScannerConnection.scanFile(getActivity(),
						new String[] { mUriSavedImage.getPath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(final String path, Uri uri) {
								if (uri != null) {
									mUriSavedImage = uri;
									handler.post(new Runnable() {
										@Override
										public void run() {
											onPhotoTakenFromgallery(path,
													mUriSavedImage, true);
										}
									});
								}
							}
						});
			}

		}
	}

	/**
	 * Shared by both sources; isFromCamera is passed to compressImage but not read there.
	 */
	private void onPhotoTakenFromgallery(String path, Uri uri,
			boolean isFromCamera) {
		if (shouldCompress) {
			compressImage(path, uri, isFromCamera);
		} else {
			dismiss();
			UtilitySharedPref.setSharedPreStringData(getActivity(),
					"profile_pic", uri.toString());
			if (mCallback != null) {
				mCallback.onPhotoPicked(uri, path);
			}
		}
	}

	private void compressImage(final String path, final Uri uri,
			final boolean isFromCamera) {
		// Decoding and writing run off the main thread; all UI work is posted back through the
		// handler.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// If this throws, finalBitmap keeps its previous value, null on first use, and
					// a null bitmap makes compress throw below, leaving written false.
					finalBitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(), uri);
				} catch (IOException e) {
					Lg.e(TAG, e.getMessage());
					e.printStackTrace();
				}
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/iHealthKonnect_images");
				myDir.mkdirs();
				// The name gets a number from 0 to 9999, so names can repeat across picks. An
				// existing file with that name is deleted and replaced.
				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
				String fname = "Image-iHealthKonnect" + n + ".jpg";
				final File file = new File(myDir, fname);
				new_uri = Uri.fromFile(file);
				if (file.exists())
					file.delete();
				boolean written = false;
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// Quality 10 on the 0 to 100 JPEG scale trades image detail for a small file.
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);

					out.flush();
					out.close();
					written = true;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null)
							out.close();
					} catch (IOException e) {
					}
				}
				// A final copy is needed so the posted runnable can read the outcome.
				final boolean saved = written;
				// When decoding or writing failed, the dialog closes with an error toast, and
				// neither the preference nor the callback gets the URI.
				handler.post(new Runnable() {

					@Override
					public void run() {
						dismiss();
						if (!saved) {
							Lg.showToast(getActivity(), getString(R.string.msg_some_error));
							return;
						}
						Lg.e(TAG, "New Pic Uri - " + new_uri.toString());
						UtilitySharedPref.setSharedPreStringData(
								getActivity(), "profile_pic",
								new_uri.toString());
						if (mCallback != null) {
							mCallback.onPhotoPicked(new_uri,
									file.getAbsolutePath());
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Receives the stored image's URI and file path on the handler's thread; with compression off,
	 * the path is the one resolved from the gallery or reported by the scanner.
	 */
	public interface PhotoPickCallback {
		public void onPhotoPicked(Uri uri, String filePath);
	}

}

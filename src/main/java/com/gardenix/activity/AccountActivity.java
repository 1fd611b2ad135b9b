/*
 * Shows the signed-in user's nickname and avatar and lets the user change both. onCreate loads the
 * stored user and starts GetNiTask, which fetches the nickname and avatar with the user's token.
 * Avatar changes pass through a chain of activity results: showPhotoDialog launches the camera or
 * gallery, and onActivityResult hands each result to pickPhoto, which starts a 132×132 square
 * crop. The crop result's bitmap then goes to UpdatePhotoTask for a Base64 upload. Nickname edits
 * return from ModifyNiActivity under UPDATE_NI, and both the new nickname and the new avatar URL
 * are broadcast through BroadcastUtil.
 */
package com.gardenix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.api.model.User;
import com.gardenix.api.service.UserService;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.broadcast.BroadcastUtil;
import com.gardenix.util.Config;
import com.gardenix.util.DataUtil;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户
 * 
 *
 */
public class AccountActivity extends BaseActivity {
	private static final String TAG = AccountActivity.class.getSimpleName();
	private User user;
	private TextView nickname_tv;
	private ImageView head_iv;
	private RelativeLayout account_ry;
	private RelativeLayout nickname_rl;
	private TextView personal_tv;
	private TextView modify_tv;
	/**
	 * Request codes for camera capture, gallery pick, nickname edit and crop; onActivityResult
	 * switches on them, so the four values must stay distinct.
	 */
	private static final int FLAG_PHOTO = 0;

	private static final int FLAG_CHOOSE = 1;

	private static final int UPDATE_NI = 100;
	/**
	 * The img_no_found drawable is shown while loading, for an empty URL and on failure; images
	 * are cached in memory and on disk and drawn with a corner radius of 180.
	 */
	private DisplayImageOptions options;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_no_found)
				.showImageForEmptyUri(R.drawable.img_no_found)
				.showImageOnFail(R.drawable.img_no_found)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(180))
				.build();
		SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(this);
		// Loaded once; both tasks read its token. If it is null, getToken throws inside the tasks'
		// try blocks and the error goes to sendMsg(SHOW_MESSAGE, ...).
		user = sharedUserInfoService.LoadConfig();
		getTitleBar().setAppTitleBarTitle("账户");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nickname_tv = (TextView) findViewById(R.id.nickname_tv);
		head_iv = (ImageView) findViewById(R.id.head_iv);
		account_ry = (RelativeLayout) findViewById(R.id.account_ry);
		nickname_rl = (RelativeLayout) findViewById(R.id.nickname_rl);
		personal_tv = (TextView) findViewById(R.id.personal_tv);
		modify_tv = (TextView) findViewById(R.id.modify_tv);
		account_ry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		
		nickname_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ModifyNiActivity.class);
				// Passes the current label text under the userni key, and onActivityResult reads
				// the edited value back under the same key.
				intent.putExtra("userni", nickname_tv.getText().toString().trim());
				startActivityForResult(intent, UPDATE_NI);
			}
		});
		
		personal_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),PersonalEditActivity.class);
				startActivity(intent);
			}
		});
		
		modify_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ModifyPwdActivity.class);
				startActivity(intent);
			}
		});
		new GetNiTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case FLAG_PHOTO:
				pickPhoto(data, FLAG_PHOTO);
				break;
			case FLAG_CHOOSE:
				pickPhoto(data, FLAG_CHOOSE);

				break;
			case PHOTO_PICKED_WITH_DATA:
				pickPhoto(data, PHOTO_PICKED_WITH_DATA);
				break;
			case UPDATE_NI:
				// The label is updated and the broadcast sent only when the result carries a
				// userni extra.
				if (data != null && data.hasExtra("userni")){
					String userni = data.getStringExtra("userni");
					nickname_tv.setText(userni);
					BroadcastUtil.sendBroadcastUpdate_Ni(this,userni);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void showPhotoDialog() {
		new AlertDialog.Builder(this)
		.setTitle("选择")
		.setItems(new String[] { "拍照", "相册", "取消" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item indexes follow the array order: 0 is the camera, 1 the gallery and
						// 2 cancel.
						if (which == 0) {
							dialog.dismiss();
							getPhotosFromCamera();
						} else if (which == 1) {
							dialog.dismiss();
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT, null);
							intent.setType("image/*");
							intent.putExtra("noFaceDetection", true);
							// The gallery result comes back as FLAG_CHOOSE with the picked content
							// Uri in data.
							startActivityForResult(intent, FLAG_CHOOSE);
						} else if (which == 2) {
							dialog.dismiss();
						}
					}
				}).show();
	}
	
	private void getPhotosFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);

		// The file name is appended to Config.upload_pic_dir with no separator added; pickPhoto
		// rebuilds the identical path for FLAG_PHOTO, so both strings must match.
		File filepath = new File(Config.upload_pic_dir);
		long time = System.currentTimeMillis();

		File file = new File(Config.upload_pic_dir
				+ "person_avatar.jpg");
		file.setLastModified(time);
		// Creates the directory before the camera is told to write into it.
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		// Because EXTRA_OUTPUT is set, the photo is read back from this file rather than from the
		// returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, FLAG_PHOTO);
	}
	
	@SuppressWarnings("deprecation")
	private void pickPhoto(Intent data, int num) {
		try {
			switch (num) {
			case FLAG_PHOTO:
				// The camera case ignores data and crops the file the camera was told to write.
				File file = new File(Config.upload_pic_dir
						+ "person_avatar.jpg");
				Uri fileUri = Uri.fromFile(file);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(fileUri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// The crop asks for a 1:1 aspect and a 132×132 output returned inline, which the
				// PHOTO_PICKED_WITH_DATA case reads from the data extra.
				intent.putExtra("outputX", 132);
				intent.putExtra("outputY", 132);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				break;
			case FLAG_CHOOSE:
				// A null result intent returns without cropping, and a null Uri skips the crop.
				if (data != null) {
					Uri uri_ = data.getData();
					if (uri_ != null) {
						Intent i = new Intent("com.android.camera.action.CROP");
						i.setDataAndType(uri_, "image/*");
						i.putExtra("crop", "true");
						i.putExtra("aspectX", 1);
						i.putExtra("aspectY", 1);
						i.putExtra("outputX", 132);
						i.putExtra("outputY", 132);
						i.putExtra("return-data", true);
						startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
					}
					break;
				}
				return;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					// The cropped bitmap arrives in the data extra because return-data was set on
					// the crop intent.
					Bitmap photo = data.getParcelableExtra("data");
					if (photo != null) {
						new UpdatePhotoTask().execute(photo);
					}
				}
				break;
			default:
				break;
			}
			
		} catch (OutOfMemoryError e) {
			// Running out of memory while handling the image is only logged: no upload starts and
			// no message is shown.
			Log.i(TAG,
					"pickPhoto OutOfMemoryError"
							+ e.getMessage());
			return;
		}
	}
	
	private class GetNiTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String str = null;
			try {
				UserService service = new UserServiceImpl();
				str = service.getNi(Config.client, user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}

			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			// A null or empty body skips parsing, and the progress dialog is still hidden below.
			if(str == null || "".equals(str)){
				
			}else{
				try {
					JSONObject jsonObj = new JSONObject(str);
					// A missing status stays -1 and is handled as an error.
					int status = -1;
					if(jsonObj.has("status")){
						status = jsonObj.getInt("status");
					}
					if(status == 1){
						JSONObject datas = jsonObj.getJSONObject("datas");
						String member_ni = "";
						String member_avatar = "";
						if(datas.has("member_ni")){
							member_ni = datas.getString("member_ni");
						}
						if(datas.has("member_avatar")){
							member_avatar = datas.getString("member_avatar");
						}
						ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
						// An empty avatar string shows the empty-URI drawable set in options.
						ImageLoader.getInstance().displayImage(member_avatar, head_iv, options, animateFirstListener);
						// The laid-out nickname is kept when the server sends an empty string or
						// the literal text null.
						if(!TextUtils.isEmpty(member_ni) && !"null".equals(member_ni)){
							nickname_tv.setText(member_ni);
						}
					}else{
						String error = "";
						if(jsonObj.has("error")){
							error = jsonObj.getString("error");
						}
						ToastUtils.showMyToast(AccountActivity.this, error);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing datas object ends here with no message to the
					// user.
					e.printStackTrace();
					
				}
			}
			hideProgressDialog();
		}
	}
	
	private class UpdatePhotoTask extends AsyncTask<Bitmap, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			String str = null;
			try {
				Bitmap bm = params[0];
				// The bitmap bytes from DataUtil are Base64-encoded with DEFAULT flags, which wrap
				// lines, and sent together with the token.
				ByteArrayOutputStream byteout = DataUtil.getByteArrayOutputStream(getApplicationContext(), bm);
				String streamData = Base64.encodeToString(byteout.toByteArray(), Base64.DEFAULT);
				UserService service = new UserServiceImpl();
				str = service.updatePhoto(Config.client, streamData, user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}

			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			if(str == null || "".equals(str)){
				
			}else{
				try {
					JSONObject jsonObj = new JSONObject(str);
					int status = -1;
					if(jsonObj.has("status")){
						status = jsonObj.getInt("status");
					}
					if(status == 1){
						JSONObject datas = jsonObj.getJSONObject("datas");
						String member_avatar = "";
						if(datas.has("member_avatar")){
							member_avatar = datas.getString("member_avatar");
						}
						ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
						// Displays the URL the server returned for the uploaded avatar, then
						// broadcasts that same URL.
						ImageLoader.getInstance().displayImage(member_avatar, head_iv, options, animateFirstListener);
						ToastUtils.showMyToast(AccountActivity.this, "上传成功");
						BroadcastUtil.sendBroadcastUpdate_Photo(AccountActivity.this,member_avatar);
					}else{
						String error = "";
						if(jsonObj.has("error")){
							error = jsonObj.getString("error");
						}
						ToastUtils.showMyToast(AccountActivity.this, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
			// Runs on every path and pairs with showProgressDialog in onPreExecute.
			hideProgressDialog();
		}
	}
}

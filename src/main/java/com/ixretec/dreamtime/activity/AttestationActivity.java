/*
 * Lets the user submit or view identity verification: an ID number plus front and back card
 * images. The cached center status picks a read-only layout (status 2) or an editable one, and any
 * non-zero status first loads the stored record. Tapping an empty image slot offers camera or
 * gallery. onActivityResult then starts a thread that uploads the file and stores the returned
 * path, and posts a message so the handler loads the image from publicImageUrl plus that path.
 * Tapping a filled slot opens MyimageActivity, whose result code 5 clears it. tijiao validates the
 * fields and submits both paths joined by ";".
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UploadUtil;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户认证界面
 * */
public class AttestationActivity extends BaseMainActivity implements View.OnClickListener {

	private EditText idnumber;
	private ImageView frontImage;
	private ImageView unfrontImage;
	/**
	 * Briefly holds a local path after a gallery pick, then the path returned by the upload or
	 * read from cardImgs. Null or empty means the slot has no image, so a tap opens the source
	 * chooser instead of the preview.
	 */
	private String frontImageText;
	private String unfrontImageText;
	/**
	 * Static and shared by both slots and by cropping. The camera branches of onActivityResult
	 * upload whatever it points to, so it must still name the captured file when the result
	 * arrives.
	 */
	private static File newImage;
	private ProgressDialog imageDialog;
	@Override
	public void setOnCreate() {
		if(date.getCenter().getStatus() == 2){
			setMainTitle("查看认证信息");
			setBaseMainContentView(R.layout.activity_attestationshow);
		}else{
			setMainTitle("用户认证");
			setBaseMainContentView(R.layout.activity_attestation);
		}
		idnumber = (EditText) findBaseMainViewById(R.id.et_idnumber);
		frontImage = (ImageView) findBaseMainViewById(R.id.img_front);
		unfrontImage = (ImageView) findBaseMainViewById(R.id.img_unfront);
		// In read-only mode no tap listeners are attached, so neither slot can be changed or
		// previewed.
		if(date.getCenter().getStatus() != 2){
			frontImage.setOnClickListener(this);
			unfrontImage.setOnClickListener(this);
		}
		imageDialog = UtilsTool.newupdialog(this);
		// Status 0 skips loading because there is no stored record to show.
		if(date.getCenter().getStatus() != 0){
			try {
				resqustDate();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void resqustDate() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 140);
		jsonObject.put("UserId", date.getUseId());
		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					setAttestationView(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void setAttestationView(JSONObject jsonObject) throws JSONException{
		// If the server state differs from the cached one, the cache is updated and finish() is
		// called. The lines below still run and fill the closing screen.
		if(jsonObject.getInt("state") != date.getCenter().getStatus()){
			date.center.setStatus(jsonObject.getInt("state"));
			finish();
		}
		idnumber.setText(jsonObject.getString("cardNum"));
		// Expects "front;back". A value without ";" gives one element, so image[1] throws
		// ArrayIndexOutOfBoundsException, which the JSONException handlers do not catch.
		String[] image = jsonObject.getString("cardImgs").split(";");
		frontImageText = image[0];
		unfrontImageText = image[1];
		ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+frontImageText, frontImage, options);
		ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+unfrontImageText, unfrontImage, options);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+frontImageText, frontImage, options);
				break;
			case 1020:
				ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+unfrontImageText, unfrontImage, options);
				break;
				
			case 1022:
				if(imageDialog.isShowing()){
					imageDialog.dismiss();
				}
				UtilsTool.setToast(getApplicationContext(), "上传成功");
				break;
			case 1023:
				if(imageDialog.isShowing()){
					imageDialog.dismiss();
				}
				UtilsTool.setToast(getApplicationContext(), "上传失败");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("UserInfoActivity", "onConfigurationChanged");
		// A landscape configuration is rewritten to portrait before it is passed to the
		// superclass.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("UserInfoActivity", "横屏");
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
			newConfig.setTo(newConfig);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("UserInfoActivity", "竖屏");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_front:
			// Front slot: camera uses request code 1011 and gallery uses 1012; an existing image
			// opens the preview with code 4.
			if (frontImageText == null || frontImageText.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择图片来源:");
				final String sources[] = { "拍照", "相册" };
				builder.setItems(sources, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// getlocatFile gives a directory; if it is null, the camera is
							// silently not opened. Otherwise the file is named by the current
							// millisecond timestamp plus ".jpg".
							newImage = StaticTool.getlocatFile();
							if (newImage != null) {
								newImage = new File(newImage,
										System.currentTimeMillis() + ".jpg");
								openCamera(newImage, 1011);
							}
						} else {
							openAblum(1012);
						}
					}
				});
				builder.show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						MyimageActivity.class);
				intent.putExtra("file", frontImageText);
				// Deletion in the preview is allowed only while the screen is editable.
				if(date.getCenter().getStatus() != 2)
					intent.putExtra("delect", true);
				else
					intent.putExtra("delect", false);
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.img_unfront:
			// Back slot mirrors the front: camera 1021, gallery 1022, preview code 6.
			if (unfrontImageText == null || unfrontImageText.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择图片来源:");
				final String sources[] = { "拍照", "相册" };
				builder.setItems(sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						newImage = null;
						if (which == 0) {
							newImage = StaticTool.getlocatFile();
							if (newImage != null) {
								newImage = new File(newImage,
										System.currentTimeMillis() + ".jpg");
								openCamera(newImage, 1021);
							}
						} else {
							openAblum(1022);
						}
					}
				});
				builder.show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						MyimageActivity.class);
				intent.putExtra("file", unfrontImageText);
				if(date.getCenter().getStatus() != 2)
					intent.putExtra("delect", true);
				else
					intent.putExtra("delect", false);
				startActivityForResult(intent, 6);
			}
			break;
		}
	}

	@SuppressLint("SdCardPath")
	private void startImageZoom(Uri uri,int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 172);
		intent.putExtra("outputY", 108);
		newImage = new File(StaticTool.getlocatFile(),
				System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newImage));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, code);
	}

	private void openCamera(File newimage, int code) {
		try {
			Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
			// A null file launches nothing and shows no toast; only an exception from starting the
			// camera shows "打开相机失败".
			if (newimage != null) {
				camera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(newimage));
				startActivityForResult(camera, code);
			}
		} catch (Exception e) {
			StaticTool.setToast(getApplicationContext(), "打开相机失败");
			e.printStackTrace();
		}
	}

	private void openAblum(int code) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, code);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "打开图库失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results resolve the content URI to a local path first, and the upload then
		// replaces it with the server path. Front uploads use Action=3 and back uploads use
		// Action=2.
		if (resultCode == Activity.RESULT_OK && requestCode == 1012) {
			Uri conturi = data.getData();
			frontImageText = StaticTool.getPath(getApplicationContext(),
					conturi);
			imageDialog.show();
			new Thread(){
				@Override
				public void run() {
					// Prepares a Looper on the worker thread so code running there can create
					// Handlers; the loop itself is never started.
					Looper.prepare();
					String RequestURL = UtilsTool.uploadimage+"Action=3&UserId="+date.getUseId();
					// The field is written on this worker thread. The handler reads it on the main
					// thread only after the 1010 message that follows.
					frontImageText = UploadUtil.uploadFile(new File(frontImageText),
							RequestURL,handler);
					handler.sendEmptyMessage(1010);
				}
			}.start();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
			imageDialog.show();
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					String RequestURL = UtilsTool.uploadimage+"Action=3&UserId="+date.getUseId();
					frontImageText = UploadUtil.uploadFile(newImage,
							RequestURL,handler);
					handler.sendEmptyMessage(1010);
				}
			}.start();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			imageDialog.show();
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					String RequestURL = UtilsTool.uploadimage+"Action=3&UserId="+date.getUseId();
					frontImageText = UploadUtil.uploadFile(newImage,
							RequestURL,handler);
					handler.sendEmptyMessage(1010);
				}
			}.start();
		}
		
		// A separate if rather than an else, but the front and back request codes never overlap,
		// so at most one upload starts per result.
		if (resultCode == Activity.RESULT_OK && requestCode == 1022) {
			Uri conturi = data.getData();
			unfrontImageText = StaticTool.getPath(getApplicationContext(),
					conturi);
			imageDialog.show();
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					String RequestURL = UtilsTool.uploadimage+"Action=2&UserId="+date.getUseId();
					unfrontImageText = UploadUtil.uploadFile(new File(unfrontImageText),
							RequestURL,handler);
					handler.sendEmptyMessage(1020);
				}
			}.start();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 1021) {
			imageDialog.show();
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					String RequestURL = UtilsTool.uploadimage+"Action=2&UserId="+date.getUseId();
					unfrontImageText = UploadUtil.uploadFile(newImage,
							RequestURL,handler);
					handler.sendEmptyMessage(1020);
				}
			}.start();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
			imageDialog.show();
			new Thread(){
				@Override
				public void run() {
					Looper.prepare();
					String RequestURL = UtilsTool.uploadimage+"Action=2&UserId="+date.getUseId();
					unfrontImageText = UploadUtil.uploadFile(newImage,
							RequestURL,handler);
					handler.sendEmptyMessage(1020);
				}
			}.start();
		}
		// Result code 5 from the preview means the image was deleted. The slot is reset to the add
		// icon, so the next tap reopens the source chooser.
		if(resultCode == 5){
			if(requestCode == 4){
				frontImageText = "";
				frontImage.setImageResource(R.drawable.add_icon);
			}else if(requestCode == 6){
				unfrontImageText = "";
				unfrontImage.setImageResource(R.drawable.add_icon);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 校验输入并提交认证信息
	 * */
	private void checkView() throws JSONException{
		// Checks run in order: ID number present, ID number well formed, front image, back image.
		// The first failure shows a toast and nothing is sent.
		final int code = 139;
		if(!StaticTool.isEditTextNotEmpty(idnumber)){
			StaticTool.setToast(this, "请输入身份证号");
		}else if(!StaticTool.isIdNumber(idnumber.getText().toString())){
			StaticTool.setToast(this, "身份证号不规范");
		}else if(!StaticTool.isTextNotEmpty(frontImageText)){
			StaticTool.setToast(this, "身份证正面");
		}else if(!StaticTool.isTextNotEmpty(unfrontImageText)){
			StaticTool.setToast(this, "身份证反面");
		}else{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Command", code);
			jsonObject.put("UserId", date.getUseId());
			jsonObject.put("cardNum", idnumber.getText().toString());
			// For example, paths "f.jpg" and "b.jpg" are sent as "f.jpg;b.jpg", the same format
			// setAttestationView splits when loading.
			jsonObject.put("cardImgs", frontImageText+";"+unfrontImageText);
			volley.request(jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					System.out.println(response.toString());
					// The progress dialog is dismissed before Result is read, so it also closes
					// when parsing fails.
					volley.dialog.dismiss();
					try {
						// Any Result of 0 or more counts as success and closes the screen;
						// negative values show ErrorMsg.
						if(response.getInt("Result")> -1){
							StaticTool.setToast(getApplicationContext(), "提交成功，等待审核···");
							finish();
						}else{
							StaticTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},true);
		}
	}

	/**
	 * Takes a View so it can be bound as an onClick handler from layout XML; JSON errors while
	 * building the request are only logged.
	 */
	public void tijiao(View v){
		try {
			checkView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

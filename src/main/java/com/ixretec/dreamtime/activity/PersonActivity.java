/*
 * Personal centre screen that shows the profile held in date's center, changes the avatar, and
 * opens other screens from its rows. For a user id other than -1, setOnCreateView and onResume
 * request command 136. The response stores the profile in date and fills the views through
 * initPersonView. The avatar flow runs source dialog, then camera (100) or album (200), then crop
 * (300), then an upload on a worker thread, then handler message 1024, which reloads the avatar.
 * newimage and imagepath carry the chosen file between these steps, and imageDialog is shown for
 * the upload and dismissed in handler.
 */
package com.ixretec.dreamtime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixretec.dreamtime.DreamBaseMainActivity;
import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.bean.StudentCenter;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UploadUtil;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.ixretec.dreamtime.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends DreamBaseMainActivity {
	private RoundImageView roundImage;

	private TextView nameText, renzhenText, greadText, numberText, moneytext;

	private RatingBar ratingBar;

	private LinearLayout dreamLayout, companyLayout,

	baseLayout, timeLayout;
	
	/**
	 * Set from date's center in initPersonView.
	 */
	private StudentCenter center;
	public DisplayImageOptions options;
	
	 private String imagepath="";
	 /**
	  * Holds the current file across the camera, crop and upload steps. startImageZoom replaces it
	  * with the crop output file.
	  */
	 private File newimage=null;
	 private ProgressDialog imageDialog;
	 
	@Override
	public boolean setOnCreateHearder() {
		return true;
	}

	@Override
	public void setClickView(View v) {
		// Dispatches by the clicked view's id. Each row opens its own screen.
		switch (v.getId()) {
		case R.id.img_roundimage:
			// A user id of -1 goes to LandActivity instead of the image source dialog.
			if(date.getUseId()==-1){
				startActivity(new Intent(this,LandActivity.class));
			}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("选择图片来源:");
			String[] items = new String[]{"拍照", "相册"};
			builder.setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reset on each choice so a file from an earlier pick is not carried
							// into this one.
							newimage = null;
							imagepath = "";
							if(which==0){
								// When getlocatFile returns null the camera is not opened and
								// nothing further happens.
								newimage =StaticTool.getlocatFile();
								if(newimage != null){
									// Named by the current time in milliseconds, so each shot gets
									// its own file.
									newimage = new File(newimage,System.currentTimeMillis()+".jpg");
									openCamera(newimage);
								}
							}else{
								openAblum();
							}
						}
					});
			builder.show();
			}
			break;
		case R.id.llayout_baseinfomation:
			// The isTextNotEmpty result on the student name picks the screen: true opens
			// InformationShowActivity, false opens InformationActivity.
			if(StaticTool.isTextNotEmpty(date.getCenter().getStuName())){
				Intent intent = new Intent(getApplicationContext(),InformationShowActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getApplicationContext(),InformationActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.llayout_dream:
			startActivity(new Intent(this, DreamNoteActivity.class));
			break;
		case R.id.llayout_company:
			startActivity(new Intent(this, FavoriteCompanyActivity.class));
			break;
		case R.id.llayout_wallet:
			startActivity(new Intent(this, WalletActivity.class));
			break;
		case R.id.llayout_packet:
			startActivity(new Intent(getApplicationContext(), RedPacketActivity.class));
			break;
		case R.id.llayout_present:
			startActivity(new Intent(getApplicationContext(), PresentActivity.class));
			break;
		case R.id.llayout_attestation:
			// When isTextNotEmpty is false, the user is sent to InformationActivity with a prompt
			// instead of to attestation.
			if(StaticTool.isTextNotEmpty(date.getCenter().getStuName())){
				startActivity(new Intent(this, AttestationActivity.class));
			}else{
			Intent intent = new Intent(getApplicationContext(),InformationActivity.class);
			startActivity(intent);
			StaticTool.setToast(getApplicationContext(), "请先填写基本资料！");
			}
			break;
		case R.id.llayout_setting:
			startActivity(new Intent(getApplicationContext(), SettingActivity.class));
			break;
		}
		// Runs after every click, whatever the id.
		setTitleText("个人中心");
	}
	
	private void openAblum() {
		try{
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Code 200 is matched in onActivityResult.
			startActivityForResult(intent, 200);
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "打开图库失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes are 100 for camera, 200 for album and 300 for crop. Camera and album
		// results both go through the crop step before upload.
		if (resultCode == RESULT_OK && requestCode == 200) {
			Uri contentUri = data.getData();
			// The content URI is turned into a file path so Uri.fromFile can hand the crop step a
			// file URI.
			imagepath = StaticTool.getPath(getApplicationContext(), contentUri);
			startImageZoom(Uri.fromFile(new File(imagepath)));
		} else if (resultCode == RESULT_OK && requestCode == 100) {
			// The camera wrote its picture to newimage through EXTRA_OUTPUT, so that file is what
			// gets cropped.
			startImageZoom(Uri.fromFile(newimage));
		}else if (resultCode == RESULT_OK && requestCode == 300) {
			// Shown on the UI thread before the worker starts. handler dismisses it on 1022, 1023
			// or 1024.
			imageDialog.show();
			new Thread() {
				@Override
				public void run() {
					// Gives the worker thread a message queue, which Android requires before code
					// on that thread creates a Handler.
					Looper.prepare();
					String requestUrl = UtilsTool.uploadimage
							+ "Action=1&UserId=" + date.getUseId();
					// newimage is now the crop output file set in startImageZoom. handler is
					// passed in, and it turns 1022 and 1023 into success and failure toasts.
					String uploadResult = UploadUtil.uploadFile(newimage,
							requestUrl,handler);
					// The returned string is stored as the logo URL before 1024 is sent, so the
					// handler loads the new avatar path.
					date.center.setLogoImgUrl(uploadResult);
					System.out.println(date.center.getLogoImgUrl());
					handler.sendEmptyMessage(1024);
				}
			}.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks a crop activity for a square 150x150 result. newimage is replaced by a fresh output
	 * file, so the code-300 upload sends the cropped file rather than the source image.
	 */
	private void startImageZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150); // 输出图片大小
		intent.putExtra("outputY", 150);
		newimage = new File(StaticTool.getlocatFile(),System.currentTimeMillis()+".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(newimage));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 300);
	}
	
	

	/**
	 * Runs on the main thread, where onActivityResult created it, so it can touch views for
	 * messages posted from the upload thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1022:
					if (imageDialog.isShowing() == true)
						imageDialog.dismiss();
					UtilsTool.setToast(getApplicationContext(), "上传成功");
					break;
				case 1023:
					if (imageDialog.isShowing() == true)
						imageDialog.dismiss();
					UtilsTool.setToast(getApplicationContext(), "上传失败");
					break;
				case 1024:
					if (imageDialog.isShowing() == true)
						imageDialog.dismiss();
					// The avatar loads only when StaticTool.isTextNotEmpty returns true for the logo
					// URL, the same test initPersonView uses.
					if(StaticTool.isTextNotEmpty(date.getCenter().getLogoImgUrl())){
						ImageLoader.getInstance().displayImage(
								UtilsTool.publicImageUrl
										+ date.getCenter().getLogoImgUrl(),
								roundImage, options);
					}else{
						System.out.println("wutouxiang");
					}
					break;
				}
				super.handleMessage(msg);
			}
	};
	
	private void openCamera(File newimage) {
		try{
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A null file means no camera intent is started and no toast is shown.
		if (newimage != null) {
			camera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(newimage));
			startActivityForResult(camera, 100);
		}
		}catch (Exception e) {
			StaticTool.setToast(getApplicationContext(), "打开相机失败");
			e.printStackTrace();
		}
		
	}

	@Override
	protected void setOnCreateView() {
		setTitleText("个人中心");
		setBaseContentView(R.layout.activity_person);

		roundImage = (RoundImageView) findBaseViewById(R.id.img_roundimage);
		roundImage.setOnClickListener(this);

		nameText = (TextView) findBaseViewById(R.id.tv_name);
		renzhenText = (TextView) findBaseViewById(R.id.tv_statue);
		greadText = (TextView) findBaseViewById(R.id.tv_grade);
		numberText = (TextView) findBaseViewById(R.id.tv_number);
		moneytext = (TextView) findBaseViewById(R.id.tv_money);
		ratingBar = (RatingBar) findBaseViewById(R.id.rtingbar_ratingBar);

		dreamLayout = (LinearLayout) findBaseViewById(R.id.llayout_dream);
		dreamLayout.setOnClickListener(this);
		companyLayout = (LinearLayout) findBaseViewById(R.id.llayout_company);
		companyLayout.setOnClickListener(this);
		baseLayout = (LinearLayout) findBaseViewById(R.id.llayout_baseinfomation);
		baseLayout.setOnClickListener(this);

		LinearLayout layout = (LinearLayout) findBaseViewById(R.id.llayout_wallet);
		layout.setOnClickListener(this);
		LinearLayout layout1 = (LinearLayout) findBaseViewById(R.id.llayout_attestation);
		layout1.setOnClickListener(this);
		LinearLayout layout2 = (LinearLayout) findBaseViewById(R.id.llayout_packet);
		layout2.setOnClickListener(this);
		LinearLayout layout3 = (LinearLayout) findBaseViewById(R.id.llayout_present);
		layout3.setOnClickListener(this);
		LinearLayout layout4 = (LinearLayout) findBaseViewById(R.id.llayout_setting);
		layout4.setOnClickListener(this);

		// The cached phone number is shown at once, and initPersonView replaces it when the
		// response arrives.
		if (date.getUseId() != -1) {
			if (date.getCenter() != null)
				nameText.setText(date.getCenter().getPhone());
			try {
				resquestStudentCenter();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			nameText.setText("点击登陆");
		}
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiangfail)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Built here because the code-300 branch of onActivityResult shows it without a null
		// check.
		imageDialog = UtilsTool.newupdialog(this);
	}

	
	private void initPersonView() {
		if(date.getCenter()!=null){
			center = date.getCenter();
			// Displayed as name(phone), for example a name followed by its phone number in
			// brackets.
			nameText.setText(center.getStuName()+"("+center.getPhone()+")");
			numberText.setText(center.getSumWork()+"次");
			ratingBar.setRating(center.getEvalStar());
			greadText.setText(center.getEvalStar()+"分");
			// Status values -1 to 2 each get a label, and any other value leaves the earlier text.
			// Only status 2 reveals img_v, and nothing shown here hides it again.
			switch (center.getStatus()) {
			case -1:
				renzhenText.setText("认证失败");
				break;
			case 0:
				renzhenText.setText("未认证");
				break;
			case 1:
				renzhenText.setText("认证中");
				break;
			case 2:
				renzhenText.setText("认证成功");
				ImageView imageView = (ImageView) findBaseViewById(R.id.img_v);
				imageView.setVisibility(View.VISIBLE);
				break;
			}
			if(StaticTool.isTextNotEmpty(date.getCenter().getLogoImgUrl())){
				ImageLoader.getInstance().displayImage(
						UtilsTool.publicImageUrl
								+ date.getCenter().getLogoImgUrl(),
						roundImage, options);
			}else{
				System.out.println("wutouxiang");
			}
			
		}
	}

	private void resquestStudentCenter() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Command", 136);
		jsonObject.put("UserId", date.getUseId());

		volley.request(jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only Result 1 replaces the stored profile, but initPersonView runs either
					// way and shows whatever center date already holds.
					if(response.getInt("Result")==1)
						date.setCenter(response.toString());
					initPersonView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setThirdpage();
		// Requests the profile again each time the screen comes to the front, so data changed on
		// the screens opened from here is shown on return.
		if (date.getUseId() != -1) {
			try {
				resquestStudentCenter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

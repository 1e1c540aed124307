/*
 * Shows one image full-screen, loaded from UtilsTool.publicImageUrl plus the "file" extra. A tap
 * closes the screen. A long press opens a dialog offering save, plus delete when the "delect"
 * extra is true. Saving goes through StaticTool.saveToTocalImage with handler, and handler's
 * message shows the saved path and finishes the activity. Delete finishes with result code 5 for
 * the caller to act on.
 */
package com.ixretec.dreamtime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixretec.dreamtime.R;
import com.ixretec.dreamtime.tool.StaticTool;
import com.ixretec.dreamtime.tool.UtilsTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyimageActivity extends Activity {
	private ImageView imageView;

	private String imagefile;

	private AlertDialog.Builder builder;
	
	private boolean delect=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimage);
		imagefile = getIntent().getStringExtra("file");
		delect=getIntent().getBooleanExtra("delect", false);
		imageView = (ImageView) findViewById(R.id.myimage_view);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiangfail)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		System.out.println(UtilsTool.publicImageUrl + imagefile);
		ImageLoader.getInstance().displayImage(
				UtilsTool.publicImageUrl + imagefile, imageView, options);

		// One builder is reused for every long press, and its title, icon and items are set again
		// each time.
		builder = new AlertDialog.Builder(this);
		imageView.setOnLongClickListener(longlistener);
		imageView.setOnClickListener(listener);
	}

	/**
	 * Adds a cancel button with an empty listener, and a dialog button dismisses the dialog by
	 * default.
	 */
	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {
		return builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private View.OnLongClickListener longlistener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("选择操作方式:");
			String[] items ;
			if(delect){
				items = new String[]{"保存图片", "删除图片", };
			}else{
				items = new String[]{"保存图片", };
			}
			
			builder.setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 is always save. Another index can exist only when delect is
							// true, so the else branch means delete.
							if (which == 0) {
								StaticTool.saveToTocalImage(
										UtilsTool.publicImageUrl + imagefile,
										handler);
							}else{
								setResult(5);
								finish();
							}
						}
					});
			setNegativeButton(builder).show();
			return true;
		}
	};

	/**
	 * Expects msg.obj to be the saved file path as a String.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String file = (String) msg.obj;
			UtilsTool.setToast(getApplicationContext(), "文件保存至:" + file);
			MyimageActivity.this.finish();
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyimageActivity.this.finish();
		}
	};
}

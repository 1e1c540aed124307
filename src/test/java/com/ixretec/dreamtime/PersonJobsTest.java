/*
 * Tests the person centre, the avatar upload, editing and showing basic information, identity
 * verification and the image viewer, using seeded students 1 and 2. person logs in as a student,
 * builds PersonActivity through a Robolectric controller it keeps, and waits for the centre data
 * to load. Picker, camera and crop requests are answered by taking the activity's next
 * started-for-result intent and handing a result back through result, which then idles the main
 * looper. Real PNG files of distinct sizes go in, so awaitSize can tell from the bitmap size which
 * image a view shows, and uploaded bytes are compared with the server's stored file. Validation
 * tests check the toast after each save and that the save request never reached the server.
 */
package com.ixretec.dreamtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixretec.dreamtime.activity.AttestationActivity;
import com.ixretec.dreamtime.activity.DreamNoteActivity;
import com.ixretec.dreamtime.activity.FavoriteCompanyActivity;
import com.ixretec.dreamtime.activity.InformationActivity;
import com.ixretec.dreamtime.activity.InformationShowActivity;
import com.ixretec.dreamtime.activity.LandActivity;
import com.ixretec.dreamtime.activity.MyimageActivity;
import com.ixretec.dreamtime.activity.PersonActivity;
import com.ixretec.dreamtime.activity.PresentActivity;
import com.ixretec.dreamtime.activity.RedPacketActivity;
import com.ixretec.dreamtime.activity.SelectCityActivity;
import com.ixretec.dreamtime.activity.SettingActivity;
import com.ixretec.dreamtime.activity.WalletActivity;
import com.ixretec.dreamtime.bean.SortModel;
import com.ixretec.dreamtime.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Person centre and avatar, basic information, verification and the image viewer. */
public class PersonJobsTest extends AppTestBase {
	/**
	 * The controller of the last screen person opened, kept so a test can pause and resume that
	 * screen to make it reload.
	 */
	private ActivityController<PersonActivity> personScreen;

	// ---------------------------------------------------------------- person centre

	@Test
	public void personCentreShowsTheStudentAndUploadsAnAlbumAvatar() throws Exception {
		// External storage is set as mounted before the avatar is picked, so the crop can write
		// its output.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final PersonActivity person = person(1);
		// Student 1 is seeded as verified, with 3 and 4 shown as count and grade.
		assertEquals("认证成功", text(person, R.id.tv_statue));
		assertEquals("3次", text(person, R.id.tv_number));
		assertEquals("4分", text(person, R.id.tv_grade));
		assertEquals(View.VISIBLE, person.findViewById(R.id.img_v).getVisibility());

		click(person, R.id.img_roundimage);
		// Item 1 of the avatar dialog picks from the album; item 0 uses the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File picked = image("picked.png", 41, 29);
		ShadowActivity.IntentForResult pick = shadowOf(person).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		result(person, pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The crop is answered with a copy of the picked file, so the uploaded bytes must equal
		// the cropped file.
		File cropped = crop(person, Uri.fromFile(picked), picked);
		awaitToast("上传成功");
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The server stores the new avatar under a path starting /upload/img/1_1_.
				return server.student(1).get("logoImgUrl").getAsString().startsWith("/upload/img/1_1_");
			}
		});
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.file(server.student(1).get("logoImgUrl").getAsString()));
		// A 41x29 bitmap in the avatar view proves the screen shows the uploaded image.
		awaitSize((ImageView) person.findViewById(R.id.img_roundimage), 41, 29);
	}

	@Test
	public void personCentreEntriesAndLoggedOut() {
		// Logged out, the name reads 点击登陆 and LandActivity is started both on opening and on
		// tapping the avatar; 136 is never sent.
		PersonActivity out = open(PersonActivity.class);
		assertEquals("点击登陆", text(out, R.id.tv_name));
		assertEquals(LandActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		click(out, R.id.img_roundimage);
		assertEquals(LandActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		settle();
		assertFalse(server.received.contains(136));

		PersonActivity person = person(1);
		// The two arrays are parallel: each entry is clicked and must start the screen at the same
		// index.
		int[] entries = { R.id.llayout_baseinfomation, R.id.llayout_dream, R.id.llayout_company, R.id.llayout_wallet,
				R.id.llayout_packet, R.id.llayout_present, R.id.llayout_attestation, R.id.llayout_setting };
		Class<?>[] screens = { InformationShowActivity.class, DreamNoteActivity.class, FavoriteCompanyActivity.class,
				WalletActivity.class, RedPacketActivity.class, PresentActivity.class, AttestationActivity.class,
				SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(person, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		}

		synchronized (server) {
			// With StuName empty, student 2's name shows only the phone in parentheses. Both basic
			// information and verification then lead to the editing screen, and verification also
			// shows a toast.
			server.student(2).addProperty("StuName", "");
		}
		PersonActivity unnamed = person(2);
		assertEquals("未认证", text(unnamed, R.id.tv_statue));
		assertEquals("(13800000002)", text(unnamed, R.id.tv_name));
		click(unnamed, R.id.llayout_baseinfomation);
		assertEquals(InformationActivity.class.getName(), shadowOf(unnamed).getNextStartedActivity().getComponent().getClassName());
		click(unnamed, R.id.llayout_attestation);
		assertEquals(InformationActivity.class.getName(), shadowOf(unnamed).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先填写基本资料！", toast());
	}

	@Test
	public void avatarCameraNeedsStorageAndAFailedUploadKeepsTheAvatar() throws Exception {
		// Storage starts unmounted here, so the camera item starts nothing.
		PersonActivity person = person(1);
		click(person, R.id.img_roundimage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(shadowOf(person).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(person, R.id.img_roundimage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(person).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera writes to the file URI passed as output; the test places a 45x30 image there
		// itself.
		Uri shot = camera.intent.getParcelableExtra("output");
		image(new File(shot.getPath()), 45, 30);
		result(person, camera.intent, Activity.RESULT_OK, null);
		// A null content makes crop write an empty file, so the upload fails: the stored avatar
		// path stays the same, no upload row appears, and the view still shows the stored image.
		crop(person, shot, null);
		awaitToast("上传失败");
		settle();
		assertEquals("/upload/avatar/1.png", server.student(1).get("logoImgUrl").getAsString());
		assertEquals(0, server.table("uploads").size());
		awaitImage((ImageView) person.findViewById(R.id.img_roundimage), "/upload/avatar/1.png");
	}

	// ---------------------------------------------------------------- basic information

	@Test
	public void basicInformationIsEditedSavedAndShown() {
		PersonActivity person = person(1);
		click(person, R.id.llayout_baseinfomation);
		final InformationShowActivity show = follow(person, InformationShowActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(show, R.id.et_name).equals("张晓梦");
			}
		});
		click(show, R.id.id_base_right);
		final InformationActivity info = follow(show, InformationActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.et_name).equals("张晓梦");
			}
		});
		// Fields in the order sex, birthday, height, city, school, enter year, as built by fields.
		assertEquals("女|1998-05|165|杭州|浙江大学|2017", fields(info));
		assertEquals("[1, 2, 13, 14]", slots(info));
		assertEquals("[传单派发, 促销导购, 问卷调研]", intentions(info));

		click(info, R.id.et_city);
		SelectCityActivity city = follow(info, SelectCityActivity.class);
		ListView list = (ListView) city.findViewById(R.id.lv_city);
		for (int i = 0; i < list.getCount(); i++)
			if (((SortModel) list.getItemAtPosition(i)).getCityName().equals("北京"))
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		assertTrue(city.isFinishing());
		// Selecting 北京 finishes the city list, and its result is handed back to the editing screen
		// by hand.
		result(info, city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		click(info, R.id.et_sex);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(info, R.id.et_birthday);
		// Wheel indexes start at 1950 and month 0: index 46 is 1996 and 7 is August, giving
		// 1996-08.
		pickWheels(1996 - 1950, 7);
		click(info, R.id.et_enteryear);
		// Enter years start at 1990, so index 26 gives 2016; -1 leaves the second wheel alone.
		pickWheels(2016 - 1990, -1);
		type(info, R.id.et_height, "170");
		// 传单派发 was selected and is turned off, 家教辅导 is turned on; tab_a7 drops slot 1 and tab_a1
		// adds slot 3, so the slots become [2, 3, 13, 14].
		tap(info, "传单派发");
		tap(info, "家教辅导");
		click(info, R.id.tab_a7);
		click(info, R.id.tab_a1);
		assertEquals("男|1996-08|170|北京|浙江大学|2016", fields(info));
		save(info);
		awaitToast("资料保存成功");
		assertTrue(info.isFinishing());
		JsonObject s = server.student(1);
		// The server stores sex as 1, 北京 as city 1, the job types with a trailing comma, and the
		// free slots by name: 2 is 周日下午, 3 is 周一上午, 13 and 14 the two Saturday halves.
		assertEquals("张晓梦|1|1996-08|170|1|2016|2,3,6,|周日下午,周一上午,周六上午,周六下午",
				s.get("StuName").getAsString() + "|" + s.get("StuSex").getAsInt() + "|" + s.get("birthday").getAsString()
						+ "|" + s.get("StuHeight").getAsInt() + "|" + s.get("stuCity").getAsInt() + "|"
						+ s.get("enterYear").getAsInt() + "|" + s.get("positionTypes").getAsString() + "|"
						+ s.get("freeTime").getAsString());

		final InformationShowActivity after = open(InformationShowActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(after, R.id.et_city).equals("北京");
			}
		});
		// The read-only screen adds the cm unit to the height.
		assertEquals("男|1996-08|170cm|北京|浙江大学|2016", fields(after));
		assertEquals("[2, 3, 13, 14]", slots(after));
		assertEquals("[促销导购, 家教辅导, 问卷调研]", intentions(after));
	}

	@Test
	public void basicInformationChecksSendNothingAndWaitsForJobTypes() {
		app().setUseId(2);
		final InformationActivity info;
		// Typing and saving happen while this block holds the server lock, before the screen's
		// loads have been answered; with no job types yet, save stops at 请选择求职意向.
		synchronized (server) {
			info = open(InformationActivity.class);
			type(info, R.id.et_name, "张三");
			type(info, R.id.et_sex, "女");
			type(info, R.id.et_birthday, "2000-01");
			check(info, "请选择求职意向");
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Once the lock is released, the loaded record replaces the typed name, and only
				// the two load requests, 129 and 138, were sent.
				return text(info, R.id.et_name).equals("李明");
			}
		});
		assertEquals(Arrays.asList(129, 138), server.received);
		assertEquals("男|1999-03||上海|复旦大学|2018", fields(info));

		// The checks run in order: an empty or non-Chinese name, an empty sex, heights 119 and
		// 251, an empty birthday, no job type and no free time. An empty height passes on to the
		// birthday check.
		type(info, R.id.et_name, "");
		check(info, "填写个人姓名");
		type(info, R.id.et_name, "Tom");
		check(info, "请填写中文名字");
		type(info, R.id.et_name, "李明");
		type(info, R.id.et_sex, "");
		check(info, "选择性别");
		type(info, R.id.et_sex, "男");
		type(info, R.id.et_height, "119");
		check(info, "身高不规范");
		type(info, R.id.et_height, "251");
		check(info, "身高不规范");
		type(info, R.id.et_height, "");
		type(info, R.id.et_birthday, "");
		check(info, "填写生日");
		type(info, R.id.et_birthday, "1999-03");
		check(info, "请选择求职意向");
		tap(info, "家教辅导");
		check(info, "选择空闲时间");
		settle();
		// None of the refused saves sent 137.
		assertFalse(server.received.contains(137));
	}

	// ---------------------------------------------------------------- verification

	@Test
	public void verificationUploadsBothSidesAndSubmits() throws Exception {
		final PersonActivity person = person(2);
		assertEquals("未认证", text(person, R.id.tv_statue));
		click(person, R.id.llayout_attestation);
		AttestationActivity att = follow(person, AttestationActivity.class);
		// Student 2 is unverified; a well-formed ID number is typed before the card images are
		// chosen.
		type(att, R.id.et_idnumber, "11010519990301002X");
		File front = image("front.png", 43, 27);
		File back = image("back.png", 47, 31);
		pickCard(att, R.id.img_front, front);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.table("uploads").size() == 1;
			}
		});
		pickCard(att, R.id.img_unfront, back);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.table("uploads").size() == 2;
			}
		});
		JsonObject up1 = server.table("uploads").get(0).getAsJsonObject(), up2 = server.table("uploads").get(1).getAsJsonObject();
		// The front upload goes with Action 3 and the back with Action 2.
		assertEquals("3|2", up1.get("Action").getAsInt() + "|" + up2.get("Action").getAsInt());
		assertArrayEquals(Files.readAllBytes(front.toPath()), server.file(up1.get("path").getAsString()));
		assertArrayEquals(Files.readAllBytes(back.toPath()), server.file(up2.get("path").getAsString()));
		awaitSize((ImageView) att.findViewById(R.id.img_front), 43, 27);
		awaitSize((ImageView) att.findViewById(R.id.img_unfront), 47, 31);
		clickText(att, "提交认证");
		awaitToast("提交成功，等待审核···");
		assertTrue(att.isFinishing());
		JsonObject s = server.student(2);
		// Submitting stores status 1, the ID number and both upload paths joined by a semicolon,
		// front first.
		assertEquals("1|11010519990301002X|" + up1.get("path").getAsString() + ";" + up2.get("path").getAsString(),
				s.get("status").getAsInt() + "|" + s.get("cardNum").getAsString() + "|" + s.get("cardImgs").getAsString());
		// Pausing and resuming the kept controller makes the person centre reload and show 认证中.
		personScreen.pause().resume();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(person, R.id.tv_statue).equals("认证中");
			}
		});
	}

	@Test
	public void verificationChecksSendNothing() {
		PersonActivity person = person(2);
		click(person, R.id.llayout_attestation);
		AttestationActivity att = follow(person, AttestationActivity.class);
		assertEquals("用户认证", text(att, R.id.id_base_title));
		// Each ID is paired with the toast at the same index: empty, malformed, and valid but with
		// no front image yet.
		String[] ids = { "", "12345", "11010519990301002X" };
		String[] messages = { "请输入身份证号", "身份证号不规范", "身份证正面" };
		for (int i = 0; i < ids.length; i++) {
			type(att, R.id.et_idnumber, ids[i]);
			ShadowToast.reset();
			clickText(att, "提交认证");
			assertEquals(messages[i], toast());
		}
		settle();
		assertFalse(server.received.contains(139));
	}

	@Test
	public void storedVerificationIsShownAndTheViewerSavesAndDeletes() throws Exception {
		PersonActivity person = person(1);
		click(person, R.id.llayout_attestation);
		final AttestationActivity shown = follow(person, AttestationActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(shown, R.id.et_idnumber).equals("330106199805120028");
			}
		});
		// A stored verification loads into the form, the title changes and both stored card images
		// are shown.
		assertEquals("查看认证信息", text(shown, R.id.id_base_title));
		awaitImage((ImageView) shown.findViewById(R.id.img_front), "/upload/card/1_front.png");
		awaitImage((ImageView) shown.findViewById(R.id.img_unfront), "/upload/card/1_back.png");

		// Opened directly with only a file extra, the viewer offers saving alone on a long press.
		MyimageActivity plain = open(MyimageActivity.class, new Intent(app(), MyimageActivity.class).putExtra("file", "/upload/card/1_front.png"));
		longPress(plain.findViewById(R.id.myimage_view));
		assertEquals("[保存图片]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));

		synchronized (server) {
			// Status 1 puts student 1 back under review, so the stored verification opens for
			// editing again.
			server.student(1).addProperty("status", 1);
		}
		PersonActivity again = person(1);
		assertEquals("认证中", text(again, R.id.tv_statue));
		click(again, R.id.llayout_attestation);
		final AttestationActivity att = follow(again, AttestationActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(att, R.id.et_idnumber).equals("330106199805120028");
			}
		});
		click(att, R.id.img_unfront);
		ShadowActivity.IntentForResult open = shadowOf(att).getNextStartedActivityForResult();
		// Tapping a filled card slot opens the viewer with request code 6, and the viewer then
		// offers delete as well.
		assertEquals(6, open.requestCode);
		MyimageActivity viewer = open(MyimageActivity.class, open.intent);
		longPress(viewer.findViewById(R.id.myimage_view));
		assertFalse(viewer.isFinishing());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[保存图片, 删除图片]", Arrays.toString(shadowOf(menu).getItems()));
		shadowOf(menu).clickOnItem(0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return toast() != null && toast().startsWith("文件保存至:/");
			}
		});
		// The toast prefix 文件保存至: is six characters, so substring(6) is the saved path, whose
		// bytes must match the stored card.
		assertArrayEquals(server.file("/upload/card/1_back.png"), Files.readAllBytes(new File(toast().substring(6)).toPath()));
		assertTrue(viewer.isFinishing());

		viewer = open(MyimageActivity.class, open.intent);
		longPress(viewer.findViewById(R.id.myimage_view));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Delete finishes the viewer with result code 5; handing that back empties the back slot,
		// so submitting stops at 身份证反面 and tapping the slot offers the image sources again.
		assertEquals(5, shadowOf(viewer).getResultCode());
		result(att, open.intent, 5, null);
		server.received.clear();
		ShadowToast.reset();
		clickText(att, "提交认证");
		assertEquals("身份证反面", toast());
		click(att, R.id.img_unfront);
		assertEquals("选择图片来源:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		settle();
		assertFalse(server.received.contains(139));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as the student and opens the person centre, waiting for its 136. */
	private PersonActivity person(int userId) {
		app().setUseId(userId);
		// setup runs the activity through create, start, resume and visible; the controller is
		// kept for a later pause and resume.
		personScreen = Robolectric.buildActivity(PersonActivity.class).setup();
		final PersonActivity person = personScreen.get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The name ends with a closing parenthesis only once the centre data has loaded.
				return app().getCenter() != null && text(person, R.id.tv_name).endsWith(")");
			}
		});
		return person;
	}

	/** Answers the crop the screen started with a copy of the source (or an empty file). */
	private File crop(Activity screen, Uri source, File content) throws Exception {
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(source, crop.intent.getData());
		File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		// A null content gives an empty output file, which the upload test uses to make the upload
		// fail.
		Files.write(out.toPath(), content == null ? new byte[0] : Files.readAllBytes(content.toPath()));
		result(screen, crop.intent, Activity.RESULT_OK, new Intent());
		return out;
	}

	private static void result(Activity screen, Intent request, int code, Intent data) {
		shadowOf(screen).receiveResult(request, code, data);
		// Idling the main looper lets work posted by onActivityResult finish before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pickCard(Activity att, int id, File file) {
		click(att, id);
		// Item 1 is the album; the picked file comes back as the result data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(att).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		result(att, pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** A real PNG file of the given size (the size tells the images apart on screen). */
	private File image(String name, int width, int height) throws IOException {
		return image(new File(app().getCacheDir(), name), width, height);
	}

	private static File image(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		// A black RGB PNG of the given size; its width and height are what awaitSize later
		// compares.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static void awaitSize(final ImageView view, final int width, final int height) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The image counts as shown only when the view holds a BitmapDrawable of exactly
				// this width and height.
				return view.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width
						&& ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height;
			}
		});
	}

	/** Waits until the view shows the image the stand-in holds at the path. */
	private static void awaitImage(ImageView view, String path) throws IOException {
		// The stored file is decoded only for its size, which is then awaited on the view.
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.file(path)));
		awaitSize(view, stored.getWidth(), stored.getHeight());
	}

	private static void longPress(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Advancing the clock two seconds between down and up lets the long-press timeout fire;
		// the up event keeps the same down time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the open picker dialog's wheels to the items and confirms. */
	private static void pickWheels(int first, int second) {
		android.app.Dialog picker = dialog();
		((WheelView) picker.findViewById(R.id.picker_wheel1)).setCurrentItem(first);
		// A negative second index leaves the second wheel as it is, for pickers that only set the
		// first wheel.
		if (second >= 0)
			((WheelView) picker.findViewById(R.id.picker_wheel2)).setCurrentItem(second);
		picker.findViewById(R.id.picker_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(Activity info) {
		clickText(info, "保存");
	}

	private static void check(Activity info, String message) {
		// Resetting first means toast returns only what this save shows.
		ShadowToast.reset();
		save(info);
		assertEquals(message, toast());
	}

	private static void tap(Activity activity, String text) {
		// Looks up the text only inside the job-type grid, so a matching label elsewhere on the
		// screen is never clicked.
		clickText(activity.findViewById(R.id.llayout_jopstly), text);
	}

	private static String fields(Activity a) {
		return text(a, R.id.et_sex) + "|" + text(a, R.id.et_birthday) + "|" + text(a, R.id.et_height) + "|"
				+ text(a, R.id.et_city) + "|" + text(a, R.id.et_school) + "|" + text(a, R.id.et_enteryear);
	}

	/** The selected free-time slots, numbered as the screens number them (1, 2 Sunday, 3..14 Monday..Saturday). */
	private static String slots(Activity a) {
		// Index 0 is a placeholder so numbering starts at 1: tab_a7 and tab_p7 are 1 and 2, then
		// tab_a1 to tab_p6 are 3 to 14.
		int[] ids = { 0, R.id.tab_a7, R.id.tab_p7, R.id.tab_a1, R.id.tab_p1, R.id.tab_a2, R.id.tab_p2, R.id.tab_a3,
				R.id.tab_p3, R.id.tab_a4, R.id.tab_p4, R.id.tab_a5, R.id.tab_p5, R.id.tab_a6, R.id.tab_p6 };
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < ids.length; i++)
			if (a.findViewById(ids[i]).isSelected())
				b.append(b.length() == 0 ? "" : ", ").append(i);
		return "[" + b + "]";
	}

	private static String intentions(Activity a) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.llayout_jopstly);
		StringBuilder b = new StringBuilder();
		// Selected job types are collected in the grid's child order.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i).isSelected())
				b.append(b.length() == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i)).getText());
		return "[" + b + "]";
	}
}

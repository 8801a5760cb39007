/*
 * Lets the user attach a dated, categorised image to their record. A spinner picks the category, a
 * date picker picks the date, and two buttons start the camera or the gallery. onActivityResult
 * refuses dates after today, then hands the image path to UpLoadFile. UpLoadFile's callBack builds
 * an UploadCaseData from the returned paths and posts it through UserDataManager with request id
 * 14. onNext handles that reply and, when the launching intent set fasongxinhao to 1, also sends
 * the image over chat before finishing. The intent extras type and jumpType decide the heading,
 * the spinner order and where back navigation leads.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.ImageItem;
import com.dalnotix.miaoyi.ui.i.bean.UploadCaseData;
import com.dalnotix.miaoyi.ui.i.bean.UploadData;
import com.dalnotix.miaoyi.ui.i.health.HealthDates;
import com.dalnotix.miaoyi.utils.SytemDtimeUtil;
import com.dalnotix.miaoyi.utils.UpLoadFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class AddActivity extends BaseActivity implements View.OnClickListener, UpLoadFile.upFileCallback {
	private Button buttonPhoto;
	private Button buttonSelect;
	private Button buttonDisable;
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Read from the intent in onNext; the value 1 means the uploaded image is also sent as a chat
	 * message to the saved chat contact.
	 */
	private int fasongxinhao;
	private ImageButton button2;
	/**
	 * Target file the camera app writes the capture to; its path is kept in fileName for the
	 * upload.
	 */
	private File cameraFile;
	private static final int NONE = 0;
	private ArrayList<ImageItem> mBitmapList = new ArrayList<>();
	private ArrayList<String> imagePathList = new ArrayList<>();
	private final OkHttpClient client = new OkHttpClient();
	private String userIdN;
	/**
	 * Chat recipient, loaded from the toChatUser preferences only when onNext sends the image.
	 */
	String doctorID;
	private ProgressDialog dialog;
	private LinearLayout linearLayout;
	/**
	 * Label of the spinner's current item; callBack maps it back to the category codes 1, 2 or 3.
	 */
	private String selectType;
	private TextView tvDate;
	private DatePicker datePicker;
	private Calendar calendar;
	private SimpleDateFormat df;
	/**
	 * Chosen record date. It starts as SytemDtimeUtil's current date and becomes yyyy-MM-dd once
	 * the picker is used. Its dash-separated parts are joined into a number for the future-date
	 * check, and it is sent as the upload time.
	 */
	private String dateTime;
	private ImageItem takePhoto;
	private String cod;
	private String meg;
	private String minimage;
	private Gson gsond;
	private int year, month, day;
	/**
	 * Path of the last camera capture, built in onClick and uploaded in onActivityResult.
	 */
	private String fileName;
	private TextView kuHead;
	/**
	 * Category code from the intent, 1, 2 or 3; it picks the heading and which label leads the
	 * spinner.
	 */
	private String type;
	private String time;
	private Toolbar toolbar;
	private ArrayAdapter<String> selectiveTypeAdapter;
	private Spinner spinner;
	private Button btn_uploading;
	/**
	 * Prefix joined to the server-returned image paths to form the photo and thumbnail addresses
	 * in callBack.
	 */
	private String url;
	private int number = 0;
	/**
	 * Filesystem path of the last gallery pick, sent over chat when fileName is null.
	 */
	String pat;

	public AddActivity() {
		new RequestUrl();
		// Taken from the miaoyi.upload system property, with a fixed default when the property is
		// unset.
		url = System.getProperty("miaoyi.upload", "http://upload.example");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		SharedPreferences use = getSharedPreferences("USERDATE", MODE_PRIVATE);
		userIdN = use.getString("UserId", "");
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(getString(R.string.Is_to_upload_pictures));
		// type must be read before initData, because getData and initCtrl both call equals on it.
		type = getIntent().getStringExtra("type");

		// initData finds the views and builds the spinner adapter, so it has to run before tvDate
		// and spinner are used below.
		initData();

		dateTime = SytemDtimeUtil.refFormatNowDate();
		tvDate.setText(dateTime);

		// A spinner with items selects its first one once laid out, which fires onItemSelected and
		// sets selectType to the label getData placed first.
		spinner.setAdapter(selectiveTypeAdapter);

		initCtrl();
		buttonPhoto.setOnClickListener(this);

		buttonSelect.setOnClickListener(this);
		buttonDisable.setOnClickListener(this);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get the calendar month used in nowTime.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// nowTime becomes today as a yyyyMMdd digit string with month and day zero-padded; a month
		// of 3 is appended as 03, while a day of 12 stays 12.
		nowTime.append(year);
		if (month < 10) {
			nowTime.append("0" + month);
		} else {
			nowTime.append(month);
		}
		if (day < 10) {
			nowTime.append("0" + day);
		} else {
			nowTime.append(day);
		}
		DatePickerDialog.OnDateSetListener Listener = new DatePickerDialog.OnDateSetListener() {

			// 点击DatePicker控件的设置按钮时调用该方法。year-设置的年份，month-设置的月份，day-设置的日期
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// The picker reports a zero-based month, which Calendar.MONTH takes as is. The
				// same calendar seeds the next dialog, so it reopens on the last chosen date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate();
			}

			// 当DatePickerDialog关闭时，更新日期显示
			private void updateDate() {
				// yyyy-MM-dd keeps dateTime splittable on dashes for the future-date check in
				// onActivityResult.
				df = new SimpleDateFormat("yyyy-MM-dd");
				tvDate.setText(df.format(calendar.getTime()));
				dateTime = df.format(calendar.getTime());
			}
		};
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AddActivity.this, Listener, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				selectType = selectiveTypeAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	private void initCtrl() {
		toolbar.setNavigationIcon(R.mipmap.left_m);
		setSupportActionBar(toolbar);
		// 左侧的返回按钮
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// jumpType 1 just closes this screen; any other value opens HealthDates for the
				// same type with jumpType 3 and closes this one.
				if (getIntent().getStringExtra("jumpType").equals("1")) {
					finish();
				} else {
					Intent intent = new Intent(AddActivity.this, HealthDates.class);
					intent.putExtra("type", type);
					intent.putExtra("jumpType", "3");
					startActivity(intent);
					finish();
				}
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setOnMenuItemClickListener(onMenuItemClick);

		// Any type other than 1, 2 or 3 leaves the heading as the layout set it.
		if (type.equals("1")) {
			kuHead.setText(getString(R.string.upload_cases));
		} else if (type.equals("2")) {
			kuHead.setText(getString(R.string.upload_image));
		} else if (type.equals("3")) {
			kuHead.setText(getString(R.string.upload_check));
		}
	}

	// 右侧的选项菜单，　返回首页
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				// Returns to MainActivity; CLEAR_TOP with SINGLE_TOP removes the activities above
				// an existing MainActivity instead of stacking a new one.
				case R.id.user_youshangjiao:
					Intent i = new Intent();
					i.setClass(AddActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;

			}
			// Every item, handled or not, is reported as consumed.
			return true;
		}
	};
	/**
	 * Filled once in onCreate and never reset, so it stays on the day the screen was opened.
	 */
	private StringBuilder nowTime = new StringBuilder();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_home, menu);
		return true;
	}

	private void initData() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_upload_case);
		spinner = (Spinner) findViewById(R.id.sp_selective_type);
		btn_uploading = (Button) findViewById(R.id.btn_uploading);
		buttonPhoto = (Button) findViewById(R.id.btn_take_photo);
		buttonSelect = (Button) findViewById(R.id.btn_pick_photo);
		buttonDisable = (Button) findViewById(R.id.btn_cancel);
		tvDate = (TextView) findViewById(R.id.tv_show_date);

		kuHead = (TextView) findViewById(R.id.kuHead);
		linearLayout = (LinearLayout) findViewById(R.id.pop_layout);

		getData();

		// The list is ordered so the category matching type comes first and becomes the spinner's
		// default.
		selectiveTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getData());
		selectiveTypeAdapter.setDropDownViewResource(android.R.layout
				.simple_spinner_dropdown_item);
		dateTime = SytemDtimeUtil.refFormatNowDate();

	}

	private List<String> getData() {
		List<String> typeDataList = new ArrayList<>();
		// A type other than 1, 2 or 3 yields an empty list, leaving the spinner without items.
		if (type.equals("1")) {
			typeDataList.add(getString(R.string.cases));
			typeDataList.add(getString(R.string.image));
			typeDataList.add(getString(R.string.check));
		} else if (type.equals("2")) {
			typeDataList.add(getString(R.string.image));
			typeDataList.add(getString(R.string.cases));
			typeDataList.add(getString(R.string.check));
		} else if (type.equals("3")) {
			typeDataList.add(getString(R.string.check));
			typeDataList.add(getString(R.string.cases));
			typeDataList.add(getString(R.string.image));
		}
		return typeDataList;
	}

	/**
	 * Public with a View parameter, the signature a layout onClick attribute needs. It shows the
	 * panel with the photo buttons, which cancel and a successful upload hide again.
	 */
	public void uploading(View view) {
		linearLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCompleted(int what) {

	}

	@Override
	public void onError(Throwable e, int what) {
		// A failed case post closes the progress dialog so the screen can be used again.
		dialog.dismiss();
		Toast.makeText(this, getString(R.string.Network_anomalies), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onNext(Object o, int what) {
		dialog.dismiss();
		fasongxinhao = getIntent().getIntExtra("fasongxinhao", 0);
		// 14 is the id callBack passes to getSubscriber when posting the case, so only that reply
		// is handled here.
		if (what == 14) {
			UploadCaseData uploadResult = (UploadCaseData) o;
			// The server code 001002 is taken as success; any other code shows the failure toast
			// and keeps the panel open.
			if (uploadResult.getCode().equals("001002")) {
				if (fasongxinhao == 1) {
					// The recipient comes from the toChatUser preferences, with a fixed fallback
					// number when none is saved.
					doctorID = getSharedPreferences("toChatUser", MODE_PRIVATE).getString("toChattelephone", "13333333333");

					// fileName is set only by a camera upload; a gallery upload clears it.
					if (fileName != null) {
						EMMessage message = EMMessage.createImageSendMessage(fileName, false, doctorID);
						EMClient.getInstance().chatManager().sendMessage(message);
					} else if (pat != null) {
						EMMessage message = EMMessage.createImageSendMessage(pat, false, doctorID);
						EMClient.getInstance().chatManager().sendMessage(message);
					}
					// The screen closes after sending, though the success toast below is still
					// shown.
					finish();
				}
				Toast.makeText(this, getString(R.string.upload_success), Toast.LENGTH_LONG).show();
				linearLayout.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_take_photo:
				fileName = Environment.getExternalStorageDirectory() +
						"/" + System.currentTimeMillis() + "miaoyi.jpg";
				cameraFile = new File(fileName);
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(getImageByCamera, PHOTO_GRAPH);
				break;
			case R.id.btn_pick_photo:
				Intent getImage = new Intent(Intent.ACTION_PICK, null);
				getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(getImage, PHOTO_ZOOM);
				break;

			case R.id.btn_cancel:
				linearLayout.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen date's parts are joined without dashes so it compares as a number with
		// nowTime. A later day in the same month differs only in the last two digits and compares
		// larger.
		String[] split = dateTime.split("-");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < split.length; i++) {
			builder.append(split[i]);
		}

		Log.e("--------333----", Integer.parseInt(builder.toString()) + "+" + Integer.parseInt(nowTime.toString()));

		// The check runs for every result, so a future date blocks both camera and gallery uploads
		// and shows a toast instead.
		if (Integer.parseInt(builder.toString()) > Integer.parseInt(nowTime.toString())) {
			Toast.makeText(this, getString(R.string.timess), Toast.LENGTH_LONG).show();
		} else {
			if (requestCode == PHOTO_GRAPH) {
				// A cancelled capture uploads nothing.
				if (resultCode == RESULT_OK) {
					// The progress dialog stays up until onError, onNext or a failed callBack
					// dismisses it.
					dialog.show();
					UpLoadFile upfile = new UpLoadFile(this);
					upfile.upLoadFile(fileName);

				}
			}
				// This block sits outside the camera branch, so a camera result carrying data also
				// reaches super.onActivityResult; only the PHOTO_ZOOM case uploads here.
				if (data != null) {
					if (requestCode == PHOTO_ZOOM) {

						dialog.show();
						data.getData().getPath();
						// 照片的原始资源地址
						Uri originalUri = data.getData();
						try {
							String[] proj = {MediaStore.Images.Media.DATA};
							// The gallery returns a content Uri; querying its DATA column yields
							// the file path UpLoadFile needs.
							Cursor cursor = managedQuery(originalUri, proj, null, null, null);
							//获取索引
							int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							UpLoadFile upfile = new UpLoadFile(this);
							pat = cursor.getString(index);
							fileName = null;
							upfile.upLoadFile(pat);

						} catch (Exception e) {
							// A failed lookup only prints the trace, and no upload starts.
							e.printStackTrace();
						}
					}
					super.onActivityResult(requestCode, resultCode, data);
				}

		}
	}

	@Override
	public void callBack(Response json) {
		if (json == null) {
			dialog.dismiss();
			return;
		}
		String codes = json.message();
		int code1 = json.code();
		Gson gson = new Gson();
		UploadData uploadData = new UploadData();

		try {
			// The body can be read only once; its JSON fills UploadData with code, message and
			// minimage.
			String code = json.body().string();
			Log.e("上传返回正确", code);
			uploadData = gson.fromJson(code, UploadData.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reading or parsing the body fails, uploadData stays the blank instance made above. No
		// case is posted unless its code is "0"; otherwise the upload is shown as failed.
		cod = uploadData.getCode();
		meg = uploadData.getMessage();
		minimage = uploadData.getMinimage();

		if ("0".equals(cod)) {
			// Looper.prepare gives the calling thread a message queue and throws if that thread
			// already has one.
			Looper.prepare();
			UploadCaseData data = new UploadCaseData();
			data.setUploadTime(dateTime);
			// Labels map back to the same codes as the type extra: cases 1, image 2, check 3. No
			// match leaves the type unset.
			if (selectType.equals(getString(R.string.cases))) {
				data.setType("1");
			} else if (selectType.equals(getString(R.string.check))) {
				data.setType("3");
			} else if (selectType.equals(getString(R.string.image))) {
				data.setType("2");
			}
			data.setUserID(userIdN);
			// The server's message field carries the stored image's path and minimage carries its
			// thumbnail's, each joined to url.
			data.setPhoto(url + meg);
			data.setMiniphoto(url + minimage);

			gsond = new Gson();
			Log.e("------meg", meg);
			String json2 = gsond.toJson(data);
			// Id 14 ties the reply to the branch in onNext that reports the result.
			UserDataManager.getInstance().UploadCase(json2, getSubscriber(14));

		} else {
			dialog.dismiss();
			// runOnUiThread makes the toast appear on the main thread, whatever thread delivered
			// the callback.
			runOnUiThread(() -> Toast.makeText(this, getString(R.string.upload_fail), Toast.LENGTH_LONG).show());
		}

	}

	@Override
	public void onBackPressed() {
		// After the default back handling, jumpType 1 finishes; any other value opens HealthDates
		// with the same type and jumpType 3, as the toolbar arrow does.
		super.onBackPressed();
		if (getIntent().getStringExtra("jumpType").equals("1")) {
			finish();
		} else {
			Intent intent = new Intent(this, HealthDates.class);
			intent.putExtra("type", type);
			intent.putExtra("jumpType", "3");
			startActivity(intent);
		}
	}
}

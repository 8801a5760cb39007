/*
 * Bottom-sheet activity for changing the user's avatar, either by camera capture or by picking
 * from the gallery. onActivityResult resolves a local file path and starts UpLoadHeadPicture with
 * the stored token. The server's reply arrives in callBack, which parses UploadData and, on code
 * "0", sends both image URLs through UserDataManager.loadHead with tag 14. onNext(14) shows a
 * success toast, returns the chosen local path to the caller with result 0, and saves the
 * small-image URL in preferences. Cancel and Back return result 111 instead.
 */
package com.dalnotix.miaoyi.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.PixelFormat;
import com.dalnotix.miaoyi.base.BaseLTActivity;
import com.dalnotix.miaoyi.bean.UpLoadHeadDate;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.bean.UploadData;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;
import com.dalnotix.miaoyi.ui.i.usercenter.UserCenterActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.Response;

public class LTHeadPopActivity extends BaseLTActivity implements UpLoadHeadPicture.upFileCallback{

    private RelativeLayout lehead_bottom;
    private ProgressDialog dialog; // 读取数据加载框
    private TextView btn_takephoto, btn_pickphoto;
    /* 请求识别码 */
    private static final int PHOTO_GRAPH = 1;// 拍照
    private static final int PHOTO_ZOOM = 2; // 缩放
    private static final int PHOTO_RESOULT = 3;// 结果
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private String token;
    private String fileName;  //拍照
    private String pat;        //从本地选择
    private String meg;
    private String cod;
    private String minimage;
    private File cameraFile;
    private String url;

    public LTHeadPopActivity() {
        new RequestUrl();
        // Prefix added to the relative image paths the server returns. It can be overridden with
        // the miaoyi.portal system property.
        url = System.getProperty("miaoyi.portal", "http://portal.example");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lthead_pop);
        lehead_bottom = (RelativeLayout) findViewById(R.id.lehead_bottom);
        int dpi = getDpi(this);//分辨率
        int height = getScreenHeight(this);//内容区域
        // The full display height minus the usable content height gives the system bar area. For
        // example, 1920 - 1794 = 126 px, which sizes the bottom spacer. getDpi returns 0 on
        // failure, so the difference is negative and the layout is left alone.
        int number = dpi - height;
        if(number > 0) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) lehead_bottom.getLayoutParams(); //取控件当前的布局参数
            linearParams.height = number;
            lehead_bottom.setLayoutParams(linearParams);
        }

        initView();
        initData();
        initCtrl();
    }

    private void initData() {
        SharedPreferences sp = getSharedPreferences("USERDATE",Context.MODE_PRIVATE);
        // Falls back to an empty token when none is saved in USERDATE.
        token = sp.getString("token","");
        dialog = new ProgressDialog(this, 3);
        dialog.setMessage(getString(R.string.Is_to_upload_pictures));


    }

    private void initView() {
        btn_takephoto = (TextView) findViewById(R.id.btn_takephoto);
        btn_pickphoto = (TextView) findViewById(R.id.btn_pickphoto);

    }

    private void initCtrl() {
        /**
         * -----拍照
         */
        btn_takephoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A fixed file in the external storage root, overwritten by every capture. The
                // camera writes here because of EXTRA_OUTPUT.
                fileName = Environment.getExternalStorageDirectory() + "/temp.jpg";
                cameraFile = new File(fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(cameraFile));
                startActivityForResult(intent, PHOTO_GRAPH);

            }
        });

        /**
         * ---从手机中选择
         */
        btn_pickphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                // The gallery pick is tagged with PHOTO_ZOOM, and onActivityResult relies on that
                // code to tell it apart from a capture.
                startActivityForResult(intent,PHOTO_ZOOM);



            }
        });
    }

    public void Cancle(View view) { //取消
        Intent intent = new Intent(this,UserCenterActivity.class);
        // 111 lets the caller tell a cancel apart from the successful result 0 set in onNext.
        setResult(111, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,UserCenterActivity.class);
        setResult(111,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Checked before the data null test because, with EXTRA_OUTPUT set, the camera may return
        // no Intent. The photo is read from fileName instead.
        if(requestCode==PHOTO_GRAPH) {
            if (resultCode == RESULT_OK) {  //拍照
                dialog.show();
                UpLoadHeadPicture upfile = new UpLoadHeadPicture(this);
                upfile.upLoadFile(fileName, token);  //上传头像


            }
        }

        if (data != null) {  //从本地选择
            // 得到图片的全路径
            if(requestCode==PHOTO_ZOOM) {  //2从本地选择  3照相缩放
                Uri uri = data.getData();
                String imgpath = uri.getPath();

                dialog.show();
                getContentResolver();
                Uri originalUri = data.getData();
                // If the media query fails or yields no path, the dialog is dismissed and nothing
                // is uploaded.
                try {
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // android多媒体数据库的封装接口
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    // 获得用户选择的图片的索引值
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();  // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    // The DATA column holds the image's file path, which the uploader needs.
                    pat = cursor.getString(column_index);  // 最后根据索引值获取图片路径
                    UpLoadHeadPicture upfile = new UpLoadHeadPicture(this);
                    upfile.upLoadFile(pat, token);  //上传头像
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }



            }
            super.onActivityResult(requestCode, resultCode, data);
        }


    }


    @Override
    public void callBack(Response response) {
        // A null response stands for a failed upload, so the dialog is closed and nothing else
        // happens.
        if (response == null) {
            dialog.dismiss();
            return;
        }
        String mes = response.message();
        String cod1 = response.code()+"";
        Gson gson = new Gson();
        UploadData mUploadData = null;
        String  str = "";
        try {
            // The response body can be read only once, so it is kept in str for parsing.
            str = response.body().string();
            Log.e("上传返回正确",str.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            mUploadData = gson.fromJson(str,UploadData.class);

        }  catch (Exception e)
        {
            e.printStackTrace();
        }
        // An unreadable body or a failed JSON parse ends the flow the same way as a server error.
        if (mUploadData == null) {
            dialog.dismiss();
            return;
        }
        Log.d("上传返回正确",mUploadData.toString());

        cod = mUploadData.getCode();
        meg = mUploadData.getMessage();
        minimage = mUploadData.getMinimage();

        if (cod.equals("0")) {
            // Gives the calling thread a Looper, which Android requires before Handlers are
            // created on that thread. Looper.prepare may run only once per thread.
            Looper.prepare();
            dialog.dismiss();
        } else {
            dialog.dismiss();
            return;
        }
        UpLoadHeadDate upLoadHeadDate = new UpLoadHeadDate();
        // No separator is inserted. The portal prefix followed by a message of "/h/a.jpg" becomes
        // the stored large-image URL.
        upLoadHeadDate.setPhoto(url + meg); // 上传的大图
        upLoadHeadDate.setToken(token);
        upLoadHeadDate.setPhotomini(url +minimage); //上传的小图

        Gson json = new Gson();
        Log.e("------meg",meg);
        String img = json.toJson(upLoadHeadDate); // 打包好的json
        // 14 is the tag that onNext switches on to recognise this request's result.
        UserDataManager.getInstance().loadHead(img, getSubscriber(14));

    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {

    }

    @Override
    public void onNext(Object object, int what) {
        // Only tag 14 is handled, and results with any other tag are ignored.
        switch (what) {
            case 14:
                dialog.dismiss();
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.toast_item,null);
                TextView text_toast1 = (TextView) view.findViewById(R.id.text_toast1);
                TextView text_toastnumber = (TextView) view.findViewById(R.id.text_toastnumber);
                TextView text_toast3 = (TextView) view.findViewById(R.id.text_toast3);
                text_toast1.setText(getString(R.string.upload_success));
                text_toastnumber.setText("");
                text_toast3.setText("");

                Toast toast = new Toast(this);
                toast.setGravity(Gravity.CENTER, 0, PixelFormat.formatDipToPx(this, 0));
                //toast显示时间，setDuration()内还可以为LENGTH_SHORT
                toast.setDuration(Toast.LENGTH_LONG);
                //给ToastUI设置
                toast.setView(view);
                //显示该Toast
                toast.show();
                Intent intent = new Intent(this,UserCenterActivity.class);
                Bundle mBundle = new Bundle();
                // A gallery path wins when both exist, for example after a capture followed by a
                // pick.
                if(pat != null){
                    mBundle.putSerializable("returnImg", pat);
                } else if(fileName != null) {
                    mBundle.putSerializable("returnImg", fileName);
                }
                intent.putExtras(mBundle);
                setResult(0, intent);
                finish();

                // Still runs after finish(), because finish only schedules the activity's
                // teardown.
                SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("photo", url + minimage);  //头像小图
                editor.commit();

                break;
        }
    }



    //获取屏幕内容区域的高度
    public static int getScreenHeight(Context context){
        // getMetrics may exclude system decor such as the navigation bar, so this can be smaller
        // than getDpi's value.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕真实高度
     * @param context
     * @return
     */
    public static int getDpi(Context context){
        // Returns the real display height in pixels, not a density, read through reflection on
        // getRealMetrics. Any reflection failure leaves the value at 0.
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi=displayMetrics.heightPixels;
        }catch(Exception e){
            e.printStackTrace();
        }
        return dpi ;
    }
}

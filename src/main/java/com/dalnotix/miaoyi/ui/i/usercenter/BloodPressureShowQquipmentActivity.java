/*
 * Base activity for screens that hold the signed-in user and receive RxJava results. On creation
 * it registers itself with the application object and fetches the UserManager. When the system
 * rebuilds it, it reloads the user fields that onSaveInstanceState wrote into the Bundle.
 * Subscribers made by getSubscriber pass each RxJava callback to the activity's own OnSubscriber
 * methods along with an integer tag, so one screen can tell several requests apart.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalnotix.miaoyi.MyApplication;
import com.dalnotix.miaoyi.base.OnSubscriber;
import com.dalnotix.miaoyi.ui.i.bean.UserData;
import com.dalnotix.miaoyi.utils.UserManager;

import rx.Subscriber;

public abstract class BloodPressureShowQquipmentActivity extends AppCompatActivity implements OnSubscriber{
    protected MyApplication mApplication;
    protected UserManager mUserManager;
    /**
     * Holds only the most recent subscriber, because each getSubscriber call creates a new one and
     * replaces this field.
     */
    public MySubscriber subscriber;


    public MySubscriber getSubscriber() {
        return subscriber = new MySubscriber();
    }

    public MySubscriber getSubscriber(int what) {
        return subscriber = new MySubscriber(what);
    }

    /**
     * Bundle keys shared by onSaveInstanceState and restore; a field comes back only if both sides
     * use the same key for it.
     */
    protected String KEY_PHONE = "phone";
    protected String KEY_NAME = "name";
    protected String KEY_ID = "id";
    protected String KEY_PORTRAIT_NAME = "portrait_name";
    protected String KEY_PORTRAIT_ADDR = "portrait_addr";
    protected String KEY_CREDIT = "credit";
    protected String KEY_GRADE = "grade";
    protected String KEY_TOKEN = "token";
    protected String KEY_LOGIN_TIME = "login_time";

    /**
     * Subclasses handle results by overriding onCompleted, onError and onNext on the activity
     * instead of writing their own Subscriber.
     */
    public class MySubscriber extends Subscriber {
        /**
         * Tag passed back with every callback; it stays -1 when the no-argument constructor is
         * used.
         */
        private int what = -1;

        public MySubscriber() {

        }

        public MySubscriber(int what) {
            this.what = what;
        }

        @Override
        public void onCompleted() {
            Log.e("completed", "----------completed");
            BloodPressureShowQquipmentActivity.this.onCompleted(what);

        }

        @Override
        public void onError(Throwable e) {

            BloodPressureShowQquipmentActivity.this.onError(e, what);
        }

        @Override
        public void onNext(Object object) {
            Log.e("onNext", "----------onNext");
            BloodPressureShowQquipmentActivity.this.onNext(object, what);
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApplication = MyApplication.getInstance();
       mApplication.addActivity(this);

        // The manager is fetched before restore runs, because restore writes the rebuilt user into
        // it.
        mUserManager = UserManager.getInstance(this);
        // A non-null Bundle means the activity is being recreated, so the saved user is put back.
        if (savedInstanceState != null){
            restore(savedInstanceState);
        }
      }

    protected void restore(Bundle objectFactory){
        UserData userData = new UserData();
        // The phone key marks that user data was saved; without it the manager keeps what it
        // already holds. Any other key that is missing reads as null.
        if(objectFactory.containsKey(KEY_PHONE)){
            userData.phone = objectFactory.getString(KEY_PHONE);
            userData.name = objectFactory.getString(KEY_NAME);
            userData.portraitAdd = objectFactory.getString(KEY_PORTRAIT_ADDR);
            userData.portraitName = objectFactory.getString(KEY_PORTRAIT_NAME);
            userData.id = objectFactory.getString(KEY_ID);
            userData.credit = objectFactory.getString(KEY_CREDIT);
            userData.grade = objectFactory.getString(KEY_GRADE);
            userData.token = objectFactory.getString(KEY_TOKEN);
            userData.loginTime = objectFactory.getString(KEY_LOGIN_TIME);

            // Replaces the manager's user with a new object built only from the Bundle.
            mUserManager.setUserData(userData);
        }
    }

    //重建前保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {


        // Nothing is written when no user is set, so the phone key is absent and restore skips the
        // reload.
        UserData userData = mUserManager.getUserData();
        if (userData != null) {
            outState.putString(KEY_PHONE, userData.phone);
            outState.putString(KEY_NAME, userData.name);
            outState.putString(KEY_ID, userData.id);
            outState.putString(KEY_TOKEN, userData.token);
            outState.putString(KEY_PORTRAIT_NAME, userData.portraitName);
            outState.putString(KEY_PORTRAIT_ADDR, userData.portraitAdd);
            outState.putString(KEY_GRADE, userData.grade);
            outState.putString(KEY_CREDIT, userData.credit);
            outState.putString(KEY_LOGIN_TIME, userData.loginTime);
        }

        super.onSaveInstanceState(outState);
    }


    protected void init(){

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Does nothing when the window is already set to hide the keyboard or no view has focus;
        // the focused view supplies the window token.
        if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN &&
                getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a string resource id instead of literal text.
     */
    protected void showToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}

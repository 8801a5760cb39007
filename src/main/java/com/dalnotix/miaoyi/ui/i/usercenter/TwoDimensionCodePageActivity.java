/*
 * Shows a QR code for the "userId" string passed in the launching intent. onCreate reads the extra
 * and hands it to generateDimensionCode, which encodes it with EncodingHandler and puts the bitmap
 * in the image view. A null or empty id skips encoding and shows only a toast.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.zxingdecoding.EncodingHandler;

public class TwoDimensionCodePageActivity extends AppCompatActivity {
    private ImageView img_dimension_code;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_dimension_code_page);
        img_dimension_code = (ImageView) findViewById(R.id.img_dimension_code);
        String dimensoncode = getIntent().getStringExtra("userId");
        // Runs before the toolbar setup; it only needs the image view found just above.
        generateDimensionCode(dimensoncode);
        toolbar = (Toolbar) findViewById(R.id.toolbar_erweima);
        toolbar.setNavigationIcon(R.mipmap.left_m);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //生成二维码
    private void generateDimensionCode(String content){
        // Null and empty ids are both rejected here, so the encoder is never called with them.
        if(content == null || "".equals(content)){
            Toast.makeText(TwoDimensionCodePageActivity.this,"",Toast.LENGTH_SHORT).show();
        }else {
            try {
                // Any exception from encoding is caught and printed, leaving the image view empty.
                Bitmap QRbitmap = EncodingHandler.createQRCode(content,400);
                img_dimension_code.setImageBitmap(QRbitmap);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

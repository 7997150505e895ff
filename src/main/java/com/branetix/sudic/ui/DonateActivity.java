/*
 * Shows the donation screen and acts on its buttons by view id. One button closes the screen. Two
 * buttons decode a bundled image, save it through Common.saveImageToGallery and then show a
 * "saved" toast. Two buttons copy fixed account strings to the clipboard through Common.copyStr.
 * Ids not listed are ignored.
 */
package com.branetix.sudic.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;

public class DonateActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.saveWeixinBtn: {
                // The image is decoded from resources on every press; the toast follows as soon as
                // the save call returns.
                Common.saveImageToGallery(this, BitmapFactory.decodeResource(getResources(), R.drawable.weixin));
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.copyGonghangBtn:{
                // Copies a fixed account string built into the code rather than text read from the
                // layout.
                Common.copyStr("6200000000000000000", this);
                break;
            }
            case R.id.saveZfbBtn: {
                Common.saveImageToGallery(this, BitmapFactory.decodeResource(getResources(), R.drawable.zfb));
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.copyZfbBtn:{
                Common.copyStr("donate@mail.example", this);
                break;
            }

            default:
                break;
        }
    }
}

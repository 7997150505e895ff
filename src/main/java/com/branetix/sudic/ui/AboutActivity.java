/*
 * Shows the about screen and acts on its buttons by view id: one closes the screen, one opens the
 * privacy page in CommonWebActivity, two copy the current text of on-screen fields, and one opens
 * a code-entry dialog. On confirm, the dialog posts the entered code and the device id as a form
 * to the activation endpoint through OkHttp without blocking. The JSON reply is parsed on OkHttp's
 * worker thread. Its message, the shared Common.isAdActivated flag, the saved code and the
 * dialog's dismissal are then handled on the UI thread.
 */
package com.branetix.sudic.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.branetix.sudic.R;
import com.branetix.sudic.common.Common;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.strategy.InputInfo;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through to default and are ignored.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.userPrivateBtn:
                // The page address travels under the extra key "url", which CommonWebActivity is
                // expected to read.
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra("url","https://privacy.example/policy.html");
                startActivity(intent);
                break;
            case R.id.copyQQGroupBtn:{
                // Copies whatever the field holds at click time, so any user edit to the field is
                // what gets copied.
                EditText qqTv = findViewById(R.id.qqgroupEditText);
                Common.copyStr(qqTv.getText().toString(), this);
                break;
            }
            case R.id.copyWebBtn:{
                EditText webTv = findViewById(R.id.webEditText);
                Common.copyStr(webTv.getText().toString(), this);
                break;
            }
            case R.id.removeAdBtn:
                showRemoveAdDialog();
                break;
            default:
                break;
        }
    }

    private void showRemoveAdDialog(){
        InputInfo info = new InputInfo(InputType.TYPE_CLASS_TEXT);
        // The positive button sends the code and the negative button cancels; the dialog is only
        // dismissed from inside the network reply.
        DialogLoader.getInstance().showInputDialog(this, R.drawable.about, "請輸入清潔碼", "如何獲取？請聯繫作者哦。", info,null, "去廣告", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // A new client is built on every confirm press.
                OkHttpClient client = new OkHttpClient();
                MediaType FORM_CONTENT_TYPE
                        = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
                // Relies on DialogLoader handing back a MaterialDialog so the input field can be
                // read.
                final String code = ((MaterialDialog)dialog).getInputEditText().getText().toString();
                // The code and device id are joined into the form fields code and devid as plain
                // concatenated text.
                RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, "code="+code+"&devid="+Common.getDeviceId(AboutActivity.this));
                Request request = new Request.Builder()
                        .url("http://api.example/api/invite-code/activate")
                        .post(body)
                        .build();
                final AboutActivity ma = AboutActivity.this;
                // enqueue returns at once; both callbacks run on an OkHttp background thread, not
                // the UI thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure only a log line is written, so the dialog stays
                        // open and the flag is unchanged.
                        Log.d("ContentValues", "onFailure: ");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try{
                            // The reply must be a JSON object with an int retcode and a string
                            // msg; a missing key throws, lands in the catch below, and leaves the
                            // UI untouched.
                            final String ss = response.body().string().toString();
                            JSONObject jo = new JSONObject(ss);
                            final int retcode = jo.getInt("retcode");
                            final String msg = jo.getString("msg");
                            // UI work is posted back because views and toasts must be touched on
                            // the main thread.
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (msg!=null && !msg.isEmpty()){
                                        XToast.normal(AboutActivity.this, msg).show();
                                    }
                                    Common.getCfgWriter().commit();
                                    // Only retcode 0 or 4 counts as activated; for example retcode
                                    // 1 sets the flag to false even if it was true before.
                                    Common.isAdActivated = retcode ==0 || retcode==4;
                                    if (Common.isAdActivated){
                                        // Saves the accepted code in the config writer under
                                        // AD_ACTIVATED_CODE.
                                        Common.getCfgWriter().putString(Common.AD_ACTIVATED_CODE, code);
                                    }
                                    if (Common.isAdActivated){
                                        // On any other retcode the dialog stays open so the user
                                        // can enter a new code.
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
}

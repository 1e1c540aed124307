/*
 * Requests the current user's invitation code with command 168 and shows it in a text view; a long
 * press copies that text, with spaces removed, to the clipboard and shows a toast.
 */
package com.ixretec.dreamtime.activity;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixretec.dreamtime.BaseMainActivity;
import com.ixretec.dreamtime.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentActivity extends BaseMainActivity {
    private TextView textView;
    @Override
    public void setOnCreate() {
        setBaseMainContentView(R.layout.activity_present);
        setMainTitle("邀请有礼");
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Command",168);
            // UserId comes from the date field this activity inherits.
            jsonObject.put("UserId",date.getUseId());
            volley.request(jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only a Result of 1 fills the view, and the code itself arrives in the
                        // ErrorMsg field; on any other result the view keeps its layout text and
                        // gets no long-press handler.
                        if (response.getInt("Result")==1){
                            textView=(TextView)findBaseMainViewById(R.id.tv_invitatory);
                            textView.setText(response.getString("ErrorMsg"));
                            textView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // 得到剪贴板管理器
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    // Spaces are stripped so the pasted code has none, e.g. "AB
                                    // 12" is copied as "AB12".
                                    cmb.setText(textView.getText().toString().replace(" ",""));
                                    setToast("邀请码已复制到剪切板");
                                    // Returning false leaves the long press unconsumed, so other
                                    // long-click handling of the view can still run.
                                    return false;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

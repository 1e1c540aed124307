/*
 * Gathers helpers for talking to the server, plus simple UI helpers. The base URLs come from the
 * system property dreamtime.server or from fixed default hosts, and the command URL ends in an md5
 * query parameter that getDigest fills from the request body. CompanyCenterReturn posts a JSON
 * string with that digest synchronously and returns the response text, while UtilsVolley builds
 * the same URL for its asynchronous requests. The dialogs and the toast are plain UI helpers.
 */
package com.ixretec.dreamtime.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 网络请求的工具类，里面包含：string的网络请求－－CompanyCenterReturn，网络请求下载dialog  －－newdowndialog，
 * 网络请求上传dialog －－newupdialog ，吐丝
 */

public class UtilsTool {
    /**
     * Read once at class load; when the property is unset, null selects the default hosts in the
     * three URLs below.
     */
    private static String server = System.getProperty("dreamtime.server");
    public static String mxgjUrl = (server == null ? "http://port.dreamapp.example" : server) + "/CommandDream.ashx?md5=";
    public static String uploadimage = (server == null ? "http://port.dreamapp.example" : server) + "/UpLoadImgDream.ashx?";
    public static String publicImageUrl = server == null ? "http://guanli.dreamapp.example" : server;

    /**
     * The salt is appended before normalizing. Then every escaped slash "\/" becomes "/" and all
     * spaces and newlines are removed, so JSON that differs only in those characters gives the
     * same digest. The result is the MD5 as 32 lowercase hex characters.
     */
    public static String getDigest(String source, boolean salted) {
        if (salted)
            source += "YOUR_SIGN_SALT";
        MessageDigest messageDigest = null;
        source = source.replace("\\/", "/");
        source = source.replace(" ", "");
        source = source.replace("\n", "");
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Pads single-digit bytes: 0x0A gives "a", which is written as "0a", keeping two
            // characters per byte.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString().toLowerCase();
    }

    /**
     * Spinner dialog that is cancelable, so the back key can dismiss it while a request runs;
     * callers show and dismiss it.
     */
    public static ProgressDialog newdowndialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("管家提示：");
        dialog.setMessage("数据正在请求请稍后···");
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        return dialog;
    }

    public static ProgressDialog newupdialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("管家提示：");
        dialog.setMessage("正在上传图片请稍等···");
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        return dialog;
    }

    /*******************************************************************************
     * 功能：Post方式请求数据
     ******************************************************************************/
    public static String CompanyCenterReturn(String json, Handler handler) {

        StringBuffer buffer = null;
        // The digest covers the same JSON that is written as the body, with the salt added.
        String returnUrl = mxgjUrl + getDigest(json, true);
        try {
            URL url = new URL(returnUrl);
            // This is blocking network I/O, which Android rejects on the main thread, so callers
            // must run it on a worker thread.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("POST");
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(json.getBytes());
            outputStream.close();
            // 获取服务器的响应
            int responseCode = conn.getResponseCode();
            // 得到服务器的返回码是200，证明已经请求成功。
            if (responseCode == 200) {
                // 获取服务器响应回来的数据
                InputStream inputStream = conn.getInputStream();
                buffer = new StringBuffer();
                // 定义读取缓冲流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String temp = null;
                // 循环读取，并赋值给temp，直至为空代表已经读取完毕
                while ((temp = bufferedReader.readLine()) != null) {
                    // 取得的数据赋值给buffer
                    buffer.append(temp);
                }
                bufferedReader.close();
                System.out.println("请求完成" + buffer.toString());
                Gson gson = new Gson();
            } else {
                System.out.println("请求失败");
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("网络错误");
        } catch (ProtocolException e) {
            e.printStackTrace();
            System.out.println("网络错误");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("网络错误");
        }
        // Returns an empty string for a non-200 status or any caught exception, because buffer
        // then stays null; a caller cannot tell this from an empty body.
        return buffer == null ? "" : buffer.toString();
    }

    /**
     * Returns an empty string for any phone.
     */
    public static String getCode(String phone) {
        return "";
    }

    public static void setToast(Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
}

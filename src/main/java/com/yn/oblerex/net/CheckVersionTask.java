/*
 * Downloads version.xml under AppConfig.webBaseUrl on a background thread, pulls six known tags
 * out of it into a CheckVersionResult, and hands that object to the subclass's
 * onCheckVersionResult on the UI thread. A null result means the download or the parse failed.
 * Subclasses implement only onCheckVersionResult and start the task with execute; the params
 * passed in are ignored.
 */
package com.yn.oblerex.net;

import android.os.AsyncTask;
import android.util.Xml;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.yn.oblerex.app.AppConfig;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Description 检测版本更新线程
 */
public abstract class CheckVersionTask extends AsyncTask<Object, Object, CheckVersionTask.CheckVersionResult> {
    @Override
    protected CheckVersionResult doInBackground(Object... params) {
        CheckVersionResult result = null;
        String url = AppConfig.webBaseUrl + "assets/version.xml";
        try {
            // A fresh client per run, independent of the shared BaseHttpReq client, so this works
            // even if initClient was never called; it carries none of the shared cookies or
            // timeouts.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url)
                    .get()
                    .build();
            // The HTTP status is not checked; whatever body arrives is re-encoded as UTF-8 and
            // parsed.
            String xmlString = client.newCall(request).execute().body().string();
            // 获取XmlPullParser的实例
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // 获取要解析的xml
            xmlPullParser.setInput(new ByteArrayInputStream(xmlString.getBytes("utf-8")), "utf-8");
            // 获取事件类型
            int eventType = xmlPullParser.getEventType();
            // Created before the loop, so a document without any of the tags still yields a
            // non-null result holding nulls and versionCode 0.
            result = new CheckVersionResult();
            // nextText leaves the parser on the tag's END_TAG, which the else branch then steps
            // past; every other event advances by one next call. A tag repeated anywhere in the
            // document overwrites the earlier value.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xmlPullParser.getName();
                    if (name.equals("versionName")) {
                        result.setVersionName(xmlPullParser.nextText());
                    } else if (name.equals("versionCode")) {
                        // Non-numeric text throws NumberFormatException, which the catch below
                        // turns into a null result.
                        result.setVersionCode(Integer.valueOf(xmlPullParser.nextText()));
                    } else if (name.equals("versionInfo")) {
                        result.setVersionInfo(xmlPullParser.nextText());
                    } else if (name.equals("versionYes")) {
                        result.setVersionYes(xmlPullParser.nextText());
                    } else if (name.equals("versionNo")) {
                        result.setVersionNo(xmlPullParser.nextText());
                    } else if (name.equals("versionTitle")) {
                        result.setVersionTitle(xmlPullParser.nextText());
                    } else {
                        xmlPullParser.next();
                    }
                } else {
                    xmlPullParser.next();
                }
                // 重新获取下一个事件
                eventType = xmlPullParser.getEventType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether network, XML or number format, ends in null, so
            // onCheckVersionResult must handle null.
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(CheckVersionResult result) {
        super.onPostExecute(result);
        onCheckVersionResult(result);
    }

    protected abstract void onCheckVersionResult(CheckVersionResult result);

    /**
     * Plain holder filled by doInBackground; fields left unset stay null, or 0 for versionCode.
     */
    public static class CheckVersionResult {
        private String versionName;//版本名

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionInfo() {
            return versionInfo;
        }

        public void setVersionInfo(String versionInfo) {
            this.versionInfo = versionInfo;
        }

        public String getVersionYes() {
            return versionYes;
        }

        public void setVersionYes(String versionYes) {
            this.versionYes = versionYes;
        }

        public String getVersionTitle() {
            return versionTitle;
        }

        public void setVersionTitle(String versionTitle) {
            this.versionTitle = versionTitle;
        }

        public String getVersionNo() {
            return versionNo;
        }

        public void setVersionNo(String versionNo) {
            this.versionNo = versionNo;
        }

        private int versionCode;//版本号
        private String versionInfo;//更新提示信息
        private String versionYes;//button
        private String versionNo;//button
        private String versionTitle;

    }
}

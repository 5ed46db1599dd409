/*
 * Static helpers shared across screens. They read and set text, mask phone numbers, format
 * millisecond timestamps, launch dial and browser intents, copy to the clipboard, and strip fixed
 * header and footer markup from fetched article HTML. The date formatter is one shared static
 * instance. The dial and clipboard helpers use the application context, so they need no caller
 * context.
 */
package com.torvivio.agricultural.stdlib;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivio.agricultural.AgriculturalApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Stdlib {
    //日期
    private static SimpleDateFormat gsSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getEditText(EditText editText) {
        return editText.getText().toString();
    }

    //启用和关闭软键盘
    public static void setKeyboardState(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void setTextViewText(TextView textView, CharSequence text) {
        // Html.fromHtml interprets tags in the text, so markup is shown styled rather than as
        // literal characters.
        textView.setText(Html.fromHtml(text.toString()));
    }

    //隐藏5位
    public static String setPhoneNumberHidden(String phone) {
        // Only 11-character numbers are masked; any other length is returned unchanged. Example:
        // "12345678901" keeps characters 0-2 and 8-10, giving "123*****901".
        if (phone.length() != 11)
            return phone;
        return phone.substring(0, 3) + "*****" + phone.substring(8, 11);
    }

    public static String formatDate(String date) {
        // The string must hold milliseconds since the epoch as a decimal number; Long.valueOf
        // throws NumberFormatException for anything else.
        Date currentTime = new Date(Long.valueOf(date));
        return gsSimpleDateFormat.format(currentTime);
    }

    //GC内存
    public static void gc() {
        // The loop runs on a pool thread so the caller is not blocked while collection is
        // requested five times.
        YThread.startThread(new Runnable() {
            @Override
            public void run() {
                int num = 0;
                while (num != 5) {
                    num++;
                    Runtime.getRuntime().gc();
                }
            }
        });
    }

    //调用拔打电话
    public static void call(String num) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
        // NEW_TASK is required because the intent is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AgriculturalApplication.getApplication().startActivity(intent);
    }

    //复制到剪切板
    public static void copyClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) AgriculturalApplication.getApplication().getSystemService(
                Context.CLIPBOARD_SERVICE);
        cm.setText(text);
    }

    //去掉文章头多余内容
    public static String trimHemlHeadContent(String hemlData) {
        // The greedy [\s\S]* also matches newlines and runs to the last occurrence of the closing
        // pattern. Everything from the head up to the content div is removed, and so is everything
        // from the related-reading heading through the final </div>.
        return hemlData.replaceAll("<html><head>([\\s\\S]*)<div class=\\\"content\\\">", "").replaceAll(
                "<h2>相关阅读</h2>([\\s\\S]*)</div>", "");
    }

    //去掉文章尾多余内容
    public static String trimHtmlBottomContent(String hemlData) {
        // Both patterns are greedy and span lines, so each one removes everything from its opening
        // anchor through the last occurrence of its closing tag.
        return hemlData.replaceAll(
                "<a href=\\\"http://www.company-site.example\\\"  target=\\\"_blank\\\">([\\s\\S]*)<div class=\\\"clear\\\"></div>",
                "").replaceAll(
                "<a class=\\\"readMore\\\" href=\\\"list.php\\\\?tid=43\\\">返回栏目>></a>([\\s\\S]*)<script type=\\\"text/javascript\\\">goTopEx();</script>",
                "");
    }

    public static void openURL(Context context, String url) {
        Uri content_url = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, content_url));
    }

    public static String getArticleID(String url) {
        // Returns the text between the first and second '='; for example, "view.php?aid=42" gives
        // "42". A URL with no '=' throws ArrayIndexOutOfBoundsException.
        return url.split("=")[1];
    }
}

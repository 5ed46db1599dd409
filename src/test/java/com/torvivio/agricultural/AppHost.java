package com.torvivio.agricultural;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yuqianhao.view.TabLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host: starts the server stand-in (AppTestSupport), lets Robolectric create the
 * Application and start the LAUNCHER activity, and prints what the home shows once it has its
 * channel tabs and first articles. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost extends AppTestSupport {
    @Test
    public void run() throws Exception {
        Activity home = launchHome().get();
        View root = home.getWindow().getDecorView();
        TabLinearLayout tabs = views(root, TabLinearLayout.class).get(0);
        idleUntil(() -> tabs.childSize() > 1 && firstPage(root) != null);
        System.out.println("== " + home.getTitle());
        StringBuilder line = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.childSize(); i++) {
            line.append(" [").append(((TextView) tabs.getChildView(i)).getText()).append("]");
        }
        System.out.println(line);
        for (TextView title : views(firstPage(root), TextView.class)) {
            if (title.getId() == R.id.item_news_title || title.getId() == R.id.adva_title
                    || title.getId() == R.id.advb_title || title.getId() == R.id.advc_title) {
                System.out.println((title.getId() == R.id.item_news_title ? "  " : "  [广告] ") + title.getText());
            }
        }
    }

    private static RecyclerView firstPage(View root) {
        for (RecyclerView list : views(root, RecyclerView.class)) {
            if (list.getId() == R.id.fragment_newslist_list && list.getChildCount() > 0) {
                return list;
            }
        }
        return null;
    }
}

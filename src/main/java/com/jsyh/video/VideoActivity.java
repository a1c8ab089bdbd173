/*
 * Plays one video on a full page: onCreate reads the "url" and "title" extras, sets up the JzvdStd
 * view in normal screen mode and starts playback at once. The back button is forced visible and
 * routed to onBackPressed, which first lets the player leave its own fullscreen. Only a later
 * press releases all videos and finishes with RESULT_OK, and onPause also releases playback.
 */
package com.jsyh.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telvolio.kbreqrp.R;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * 视频播放页: Bridge.openVideo 以 requestCode 2000 打开, extras "url" 与 "title".
 * 用 JiaoZi 播放器播放, 关闭时返回 RESULT_OK (MainActivity 随后清空 Constants.js_data).
 */
public class VideoActivity extends AppCompatActivity {

    public JzvdStd player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        player = findViewById(R.id.video_player);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A null title becomes an empty string, so setUp always receives text.
        player.setUp(url, title == null ? "" : title, Jzvd.SCREEN_NORMAL);
        showBack();
        player.startVideo();
    }

    // 普通模式下 JiaoZi 隐藏返回键, 这里显示并用来关闭本页
    private void showBack() {
        player.backButton.setVisibility(View.VISIBLE);
        player.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) { // 先退出播放器全屏
            // After leaving fullscreen, the back button is shown again and the page stays open.
            showBack();
            return;
        }
        Jzvd.releaseAllVideos();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }
}

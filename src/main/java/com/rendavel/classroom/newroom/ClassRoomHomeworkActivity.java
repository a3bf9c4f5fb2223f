/*
 * Opens a homework page in landscape. initData reads the homework id, lesson id, source, project
 * name, path and extra query from the intent, then builds pageUrl from them. A "test_url" extra
 * takes the place of all of these values and all of the checks.
 */
package com.rendavel.classroom.newroom;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.util.Locale;

/**
 * 作业Activity
 */
@Route(path = "/onlineclass/classroom/homework")
public class ClassRoomHomeworkActivity extends ClassRoomLandscapeActivity {

    /**
     * Source code read from the "src" extra, 0 when absent, and appended to the URL as src.
     */
    private int source;

    /**
     * 拼接作业页面的 url，测试时直接使用传入的 test_url
     */
    private boolean buildHomeworkUrl() {
        // The test URL is taken as is, even when the homework id or project path is missing.
        if (getIntent().hasExtra("test_url")) {
            pageUrl = getIntent().getStringExtra("test_url");
            return true;
        }

        // A missing homeworkId extra defaults to 0, which fails here.
        if (classRoomParams.getHomeworkId() <= 0) {
            return false;
        }

        if (TextUtils.isEmpty(projectPath)) {
            return false;
        }

        String url = projectPath;
        if (!projectPath.startsWith("http") && !projectPath.startsWith("file")) {
            url = Uri.fromFile(new File(projectPath)).toString();
        }

        String format = "%s?homeworkid=%d&lessonid=%d&src=%d";
        pageUrl = String.format(Locale.getDefault(), format, url, classRoomParams.getHomeworkId(), lessonId, source);
        if (!TextUtils.isEmpty(extraParams)) {
            // Extra parameters are joined with "&" because the URL already carries a query string.
            pageUrl = pageUrl + "&" + extraParams;
        }

        return true;
    }

    @Override
    public int getClassRoomType() {
        return 3;
    }

    @Override
    public boolean initData() {
        // All fields are set before buildHomeworkUrl, which reads them; its false result reports
        // that the page cannot be built.
        classRoomParams.setHomeworkId(getIntent().getLongExtra("homeworkId", 0));

        lessonId = getIntent().getLongExtra("lessonId", 0);
        source = getIntent().getIntExtra("src", 0);
        projectName = getIntent().getStringExtra("project_name");
        projectPath = getIntent().getStringExtra("project_path");

        extraParams = getIntent().getStringExtra("extra");

        return buildHomeworkUrl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != webView) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean interceptError(int errorCode) {
        return false;
    }
}

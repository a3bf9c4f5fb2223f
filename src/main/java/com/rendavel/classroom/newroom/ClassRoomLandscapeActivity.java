package com.rendavel.classroom.newroom;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * A room shown across the screen, with what it was opened for.
 */
public abstract class ClassRoomLandscapeActivity extends ClassRoomNewActivity {
    protected final ClassRoomParams classRoomParams = new ClassRoomParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}

package com.rendavel.classroom.newroom;

/**
 * What a room was opened for beyond its lesson: the homework it shows.
 */
public class ClassRoomParams {
    private long homeworkId;

    public long getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(long homeworkId) {
        this.homeworkId = homeworkId;
    }
}

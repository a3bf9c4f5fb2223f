/*
 * Carries what the single-lesson rating page is opened with, as a Serializable so it can travel in
 * an intent extra and then in fragment arguments; a Builder fills the private fields and the
 * getters read them.
 */
package com.rendavel.rating.student.operation;

import java.io.Serializable;

/**
 * What the rating page of one lesson needs: the course (its id stands for the class and for the
 * kind of course), the lesson, the order, and the teacher with their reply.
 */
public class RatingSingleClassOption implements Serializable {
    /**
     * A field whose builder setter is never called keeps its default, 0 for the longs and null for
     * the strings, and its getter returns that default.
     */
    private long courseId;
    private long lessonId;
    private long orderId;
    private long teacherId;
    private String teacherName;
    private String teacherAvatar;
    private String teacherNickname;
    private String teacherReply;
    private String countryCode;

    public long getKid() {
        return courseId;
    }

    public long getClassId() {
        return courseId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherAvatar() {
        return teacherAvatar;
    }

    public String getTeacherReply() {
        return teacherReply;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public static class Builder {
        /**
         * Each builder fills one option, and build returns that same object every time, so setters
         * called after build change the option already handed out.
         */
        private final RatingSingleClassOption option = new RatingSingleClassOption();

        /**
         * Each setter returns this builder so calls chain, e.g. new
         * Builder().lessonId(5).teacherId(9).build().
         */
        public Builder courseId(long courseId) {
            option.courseId = courseId;
            return this;
        }

        public Builder lessonId(long lessonId) {
            option.lessonId = lessonId;
            return this;
        }

        public Builder orderId(long orderId) {
            option.orderId = orderId;
            return this;
        }

        public Builder teacherId(long teacherId) {
            option.teacherId = teacherId;
            return this;
        }

        public Builder teacherName(String teacherName) {
            option.teacherName = teacherName;
            return this;
        }

        public Builder teacherAvatar(String teacherAvatar) {
            option.teacherAvatar = teacherAvatar;
            return this;
        }

        public Builder teacherNickname(String teacherNickname) {
            option.teacherNickname = teacherNickname;
            return this;
        }

        public Builder teacherReply(String teacherReply) {
            option.teacherReply = teacherReply;
            return this;
        }

        public RatingSingleClassOption build() {
            return option;
        }
    }
}

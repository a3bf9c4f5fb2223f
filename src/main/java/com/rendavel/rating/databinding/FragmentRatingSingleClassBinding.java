/*
 * Holds each view of the single-lesson rating layout in a public final field, so callers reach
 * views as fields instead of looking them up; DataBinderMapperImpl builds one when asked for
 * fragment_rating_single_class with an inflated root.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.obvalia.baselogic.databinding.ViewsBinding;

import cn.htjyb.ui.widget.FlowLayout;

import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.rendavel.rating.R;
import com.rendavel.rating.widget.RatingStarView;

/**
 * The binding of the layout fragment_rating_single_class: its views by id. The layout binds no
 * variables.
 */
public class FragmentRatingSingleClassBinding extends ViewsBinding {
    /**
     * Each field's type is the type its view is cast to when found, so the view under that id in
     * the layout must be that class or a subclass of it.
     */
    public final NavigationBar navBar;
    public final EditText etComment;
    public final ImageView imgAvatar;
    public final ImageView imgFlag;
    public final TextView tvTeacherName;
    public final CheckBox cbFollow;
    /**
     * vgCommitTime, vgRatingContent, vgTeacherReply and translationDivider are typed as plain
     * View, so only View methods such as setVisibility can be reached through them.
     */
    public final View vgCommitTime;
    public final TextView tvCommitTime;
    public final TextView tvTimezone;
    /**
     * The first, second and third star views, star descriptions and label layouts come as three
     * parallel sets, each found under its own id.
     */
    public final RatingStarView starFirst;
    public final RatingStarView starSecond;
    public final RatingStarView starThird;
    public final TextView tvStarDescFirst;
    public final TextView tvStarDescSecond;
    public final TextView tvStarDescThird;
    public final FlowLayout flLabelsFirst;
    public final FlowLayout flLabelsSecond;
    public final FlowLayout flLabelsThird;
    public final TextView btnSubmit;
    public final View vgRatingContent;
    public final View vgTeacherReply;
    public final TextView tvTeacherReply;
    public final View translationDivider;
    public final TextView tvTranslation;
    public final TextView tvTranslate;

    /**
     * The parent constructor runs first, then each field is filled from root.findViewById, which
     * searches root and its descendants; an id that is not in the layout leaves its field null,
     * and a view of another class fails with ClassCastException at its assignment.
     */
    public FragmentRatingSingleClassBinding(DataBindingComponent component, View root) {
        super(component, root);
        navBar = root.findViewById(R.id.nav_bar);
        etComment = root.findViewById(R.id.et_comment);
        imgAvatar = root.findViewById(R.id.img_avatar);
        imgFlag = root.findViewById(R.id.img_flag);
        tvTeacherName = root.findViewById(R.id.tv_teacher_name);
        cbFollow = root.findViewById(R.id.cb_follow);
        vgCommitTime = root.findViewById(R.id.vg_commit_time);
        tvCommitTime = root.findViewById(R.id.tv_commit_time);
        tvTimezone = root.findViewById(R.id.tv_timezone);
        starFirst = root.findViewById(R.id.star_first);
        starSecond = root.findViewById(R.id.star_second);
        starThird = root.findViewById(R.id.star_third);
        tvStarDescFirst = root.findViewById(R.id.tv_star_desc_first);
        tvStarDescSecond = root.findViewById(R.id.tv_star_desc_second);
        tvStarDescThird = root.findViewById(R.id.tv_star_desc_third);
        flLabelsFirst = root.findViewById(R.id.fl_labels_first);
        flLabelsSecond = root.findViewById(R.id.fl_labels_second);
        flLabelsThird = root.findViewById(R.id.fl_labels_third);
        btnSubmit = root.findViewById(R.id.btn_submit);
        vgRatingContent = root.findViewById(R.id.vg_rating_content);
        vgTeacherReply = root.findViewById(R.id.vg_teacher_reply);
        tvTeacherReply = root.findViewById(R.id.tv_teacher_reply);
        translationDivider = root.findViewById(R.id.translation_divider);
        tvTranslation = root.findViewById(R.id.tv_translation);
        tvTranslate = root.findViewById(R.id.tv_translate);
    }
}

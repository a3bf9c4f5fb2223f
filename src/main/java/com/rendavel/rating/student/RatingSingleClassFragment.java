/*
 * Runs the screen where a student rates one lesson on three star dimensions, picks labels for each
 * dimension, writes a comment, can follow the teacher, and submits. onCreate injects the routed
 * option and then starts two independent requests: the saved rating with its chosen labels, and
 * the label catalogue. A saved rating with any positive star locks the form, shows the read-only
 * comment and the teacher reply with on-demand translation, and refreshLabelViews then draws only
 * the chosen labels. While editable, each star change redraws that dimension's label row from the
 * catalogue, and submit checks every dimension before sending and following.
 */
package com.rendavel.rating.student;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.htjyb.ResourcesUtils;
import cn.htjyb.ui.input.WordLengthInputFilter;
import cn.htjyb.ui.widget.FlowLayout;
import cn.htjyb.ui.widget.XCProgressHUD;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.rating.R;
import com.rendavel.rating.databinding.FragmentRatingSingleClassBinding;
import com.rendavel.rating.student.model.RatingStarLabel;
import com.rendavel.rating.student.model.RatingStarLabelCountGroup;
import com.rendavel.rating.student.model.RatingStarLabelTypeGroup;
import com.rendavel.rating.student.operation.RatingOperation;
import com.rendavel.rating.student.operation.RatingSingleClassOption;
import com.rendavel.rating.student.operation.RatingStarLabelOperation;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.OrderEventType;
import com.obvalia.baselogic.country.model.Country;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.fragment.FragmentTransactorOwner;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.ScheduleTimeUtils;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.KidDefinition;
import com.obvalia.talk.baseservice.language.Language;
import com.obvalia.talk.baseservice.language.LanguageOperation;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.Event;
import com.obvalia.utils.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;

@Route(path = "/rating/student/single_class/outer")
public class RatingSingleClassFragment extends BaseFragment<FragmentRatingSingleClassBinding>
        implements View.OnClickListener, FollowManager.OnFollowChangedListener{

    /**
     * Text shown for each star count, read at index star - 1; which array is used is decided in
     * initData by the kid type.
     */
    private String[] starDescriptions;
    /**
     * True until a loaded rating has a positive star or a submit succeeds; it gates label clicks,
     * submit, translation and the read-only label refresh.
     */
    private boolean isEditable;
    /**
     * Label catalogue keyed by rating type 1 to 3; each entry holds groups keyed by star count
     * times 100. onLabelTypeGroupsLoaded replaces the whole array.
     */
    private SparseArray<RatingStarLabelTypeGroup> labelTypeGroups = new SparseArray<>();
    /**
     * Cached translation of the teacher reply, kept so hiding and showing again does not repeat
     * the request.
     */
    private String translatedText;
    /**
     * Set while a translate request is in flight, so repeated taps are ignored and the button
     * reads as translating.
     */
    private boolean isTranslating;
    private boolean isTranslationShown;
    /**
     * Chosen labels keyed by tag id, so a tag can be present only once; filled from the saved
     * rating or from clicks, and cleared per type when that dimension's stars change.
     */
    private final LongSparseArray<RatingStarLabel> selectedLabels = new LongSparseArray<>();
    /**
     * Filled by ARouter injection in onCreate; every other method reads it, so the injection must
     * happen first.
     */
    @Autowired(name = "option")
    public RatingSingleClassOption option;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_rating_single_class;
    }

    @Override
    protected boolean initData() {
        // Rejects the option when any of the four ids is zero, before starDescriptions is set.
        if (option.getKid() == 0 || option.getClassId() == 0 || option.getTeacherId() == 0
                || option.getLessonId() == 0) {
            return false;
        }

        // Kid type 3 uses its own description array and, in initViews, its own comment hint.
        starDescriptions = getResources().getStringArray(
                KidDefinition.INSTANCE.getKidType(option.getKid()) == 3
                        ? R.array.rating_star_descriptions_kid : R.array.rating_star_descriptions
        );

        isEditable = true;
        return true;
    }

    @Override
    protected void initViews() {
        dataBindingView.navBar.setTitle(getString(R.string.rating_title));
        // Caps the comment at 200 as counted by WordLengthInputFilter.
        dataBindingView.etComment.setFilters(new InputFilter[]{new WordLengthInputFilter(200)});
        ImageLoadUtil.INSTANCE.getLoader().displayCircleImage(option.getTeacherAvatar(), dataBindingView.imgAvatar,
                R.drawable.default_avatar);

        if(KidDefinition.INSTANCE.getKidType(option.getKid()) == 3) {
            dataBindingView.etComment.setHint(R.string.rating_comment_hint_kid);
        }

        dataBindingView.tvTeacherName.setText(option.getTeacherName());
        // The commit-time row is made visible before the request returns; the failure callback
        // does nothing, so on failure the row stays without the time text that showCommitTime
        // would fill.
        if(BaseApp.showsRatingTime() || KidDefinition.INSTANCE.getKidType(option.getKid()) == 3) {
            dataBindingView.vgCommitTime.setVisibility(View.VISIBLE);
            RatingOperation.INSTANCE.getCommitTime(this, option.getLessonId(), this::showCommitTime,
                    () -> null);
        }

        // The flag is loaded only when a country code is given and that country has a flag URL.
        if (!TextUtils.isEmpty(option.getCountryCode())) {
            Country country = CountryDataManager.getInstance().getCountry(option.getCountryCode());
            if (!TextUtils.isEmpty(country.countryFlagUrl())) {
                ImageLoadUtil.INSTANCE.getLoader().displayImage(country.countryFlagUrl(),
                        dataBindingView.imgFlag);
            }
        }

        updateFollowCheckbox();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.btn_submit == vid) {
            boolean hasOneStar = false;
            boolean hasTwoStar = false;
            boolean hasThreeStar = false;
            // Notes which rating types have at least one chosen label, for the checks below.
            for(int i = 0; i < selectedLabels.size(); i++) {
                RatingStarLabel label = selectedLabels.valueAt(i);
                if(label.getRatingType() == 1) {
                    hasOneStar = true;
                }else if(label.getRatingType() == 2) {
                    hasTwoStar = true;
                }else if(label.getRatingType() == 3) {
                    hasThreeStar = true;
                }
            }

            // Checks run in dimension order and stop at the first problem with one toast. The
            // first and second dimensions need a label below 5 stars, the third below 4. For
            // example, first at 4 stars with no type-1 label fails, while first at 5 stars with no
            // labels passes on to the second.
            if (0 == dataBindingView.starFirst.getCurrentCount()) {
                String tip = getString(R.string.rating_star_empty_tip, getString(R.string.rating_dimension_first));
                RendavelToastUtils.INSTANCE.showToast(tip);
                return;
            } else if (dataBindingView.starFirst.getCurrentCount() < 5 && !hasOneStar) {
                String label = getString(R.string.rating_dimension_first);
                String tip = getString(R.string.rating_label_empty_tip,
                        label);
                RendavelToastUtils.INSTANCE.showToast(tip);
                return;
            } else if (0 == dataBindingView.starSecond.getCurrentCount()) {
                String label = getString(R.string.rating_dimension_second);
                RendavelToastUtils.INSTANCE.showToast(getString(R.string.rating_star_empty_tip,
                        label));
                return;
            } else if (dataBindingView.starSecond.getCurrentCount() < 5 && !hasTwoStar) {
                String label = getString(R.string.rating_dimension_second);
                RendavelToastUtils.INSTANCE.showToast(getString(R.string.rating_label_empty_tip, label));
                return;
            } else if (0 == dataBindingView.starThird.getCurrentCount()) {
                String label = getString(R.string.rating_dimension_third);
                RendavelToastUtils.INSTANCE.showToast(getString(R.string.rating_star_empty_tip,
                        label));
                return;
            } else if (dataBindingView.starThird.getCurrentCount() < 4 && !hasThreeStar) {
                String label = getString(R.string.rating_dimension_third);
                RendavelToastUtils.INSTANCE.showToast(getString(R.string.rating_label_empty_tip,
                        label));
                return;
            }

            // followTeacher runs as soon as the rating request is started, not after it succeeds.
            submitRating();
            followTeacher();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the requests below, which read option.
        ARouter.getInstance().inject(this);

        // Three callbacks: saved stars and comment, saved labels, and failure, which resets the
        // stars to zero.
        RatingOperation.INSTANCE.getRating(this, option.getLessonId(), this::onRatingLoaded,
                this::onLabelsLoaded, this::resetRatingStars);

        // This request and the one above can finish in either order; refreshLabelViews waits until
        // both the catalogue and the selections exist.
        RatingStarLabelOperation.INSTANCE.getStarLabels(this, option.getLessonId(), this::onLabelTypeGroupsLoaded);
    }

    /**
     * Failure path: the message is ignored and the form stays editable with empty stars.
     */
    private Unit resetRatingStars(String message) {
        isEditable = true;
        dataBindingView.starFirst.setInitStar(0);
        dataBindingView.starThird.setInitStar(0);
        dataBindingView.starSecond.setInitStar(0);

        return null;
    }

    private Unit onRatingLoaded(Integer star1, Integer star2, Integer star3, String message) {
        if(isDestroy()) {
            return null;
        }

        // Any positive star means the lesson is already rated, so the form locks; all three at
        // zero or below keep it editable.
        isEditable = star1 <= 0 && star2 <= 0 && star3 <= 0;

        if (!isEditable) {
            dataBindingView.starFirst.disable();
            dataBindingView.starSecond.disable();
            dataBindingView.starThird.disable();
        }

        // The view updates are posted to the UI thread because the callback thread is not assumed.
        getActivity().runOnUiThread(() -> applyRatingResult(star1, star2, star3, message));

        return null;
    }

    private void applyRatingResult(Integer star1, Integer star2, Integer star3, String message) {
        // Saved stars arrive in hundredths, so 350 becomes 3.5 stars.
        dataBindingView.starFirst.setInitStar(star1 / 100.0);
        dataBindingView.starSecond.setInitStar(star2 / 100.0);
        dataBindingView.starThird.setInitStar(star3 / 100.0);

        dataBindingView.etComment.setText(message);
        // A lesson not rated yet (every star zero) keeps its form: comment box, submit and follow.
        if (isEditable) {
            return;
        }
        // A locked rating with no comment hides the box; otherwise the box is disabled and grows
        // to fit its text.
        if (TextUtils.isEmpty(message)) {
            dataBindingView.etComment.setVisibility(View.GONE);
        } else {
            dataBindingView.etComment.setEnabled(false);
            if(!isEditable) {
                adjustCommentHeight();
            }
        }

        // Only the locked path reaches here: it shows the teacher reply if any, hides submit and
        // freezes the follow checkbox.
        refreshTranslationUi();
        dataBindingView.btnSubmit.setVisibility(View.GONE);
        dataBindingView.cbFollow.setClickable(false);
    }

    /**
     * Draws only in locked mode and only once both the catalogue and the saved selections exist;
     * while editable the rows come from the star callbacks instead.
     */
    private void refreshLabelViews() {
        if (labelTypeGroups.size() == 0 || selectedLabels.size() == 0
                || isEditable) {
            return;
        }

        // Splits the chosen labels by rating type; types outside 1 to 3 are not drawn.
        ArrayList<RatingStarLabel> selectedOne = new ArrayList<>();
        ArrayList<RatingStarLabel> selectedTwo = new ArrayList<>();
        ArrayList<RatingStarLabel> selectedThree = new ArrayList<>();
        for(int i = 0; i < selectedLabels.size(); i++) {
            RatingStarLabel label = selectedLabels.valueAt(i);
            if(label.getRatingType() == 1) {
                selectedOne.add(label);
            }else if(label.getRatingType() == 2) {
                selectedTwo.add(label);
            }else if(label.getRatingType() == 3) {
                selectedThree.add(label);
            }
        }

        // A dimension with no chosen label has its row cleared and hidden instead of left empty.
        if (selectedOne.isEmpty()) {
            dataBindingView.flLabelsFirst.clear();
            dataBindingView.flLabelsFirst.setVisibility(View.GONE);
        } else {
            fillLabelLayout(dataBindingView.flLabelsFirst, selectedOne);
        }

        if (selectedTwo.isEmpty()) {
            dataBindingView.flLabelsSecond.clear();
            dataBindingView.flLabelsSecond.setVisibility(View.GONE);
        } else {
            fillLabelLayout(dataBindingView.flLabelsSecond, selectedTwo);
        }

        if (selectedThree.isEmpty()) {
            dataBindingView.flLabelsThird.clear();
            dataBindingView.flLabelsThird.setVisibility(View.GONE);
        } else {
            fillLabelLayout(dataBindingView.flLabelsThird, selectedThree);
        }
    }

    private Unit onLabelsLoaded(ArrayList<RatingStarLabel> labels) {
        // Saved labels are keyed by tag id, so a repeated tag overwrites the earlier entry.
        for(RatingStarLabel label : labels) {
            selectedLabels.put(label.getTagId(), label);
        }
        refreshLabelViews();
        return null;
    }

    private Unit onLabelTypeGroupsLoaded(SparseArray<RatingStarLabelTypeGroup> groups) {
        labelTypeGroups = groups;
        refreshLabelViews();
        return null;
    }

    private void onTranslateClicked(View v) {
        translateComment();
    }

    private void translateComment() {
        // The checks form a toggle: busy or nothing to translate does nothing, shown hides, cached
        // shows again, and only the first request goes to the network.
        if (isTranslating || !canTranslate()) {
            return;
        }

        if (isTranslationShown) {
            isTranslationShown = false;
            refreshTranslationUi();
            return;
        }

        if (!TextUtils.isEmpty(translatedText)) {
            isTranslationShown = true;
            refreshTranslationUi();
            return;
        }

        Language targetLanguage = Language.getTranslateLanguage();
        // With no translation language chosen, opens the language settings instead of translating;
        // the user must tap again afterwards.
        if (targetLanguage == null) {
            ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
            return;
        }

        // Set before the request so the button shows translating and further taps return early.
        isTranslating = true;
        refreshTranslationUi();
        LanguageOperation.translate(getActivity(), targetLanguage, option.getTeacherReply(),
                httpTask -> onTranslated(targetLanguage, httpTask));
    }

    private void onTranslated(Language targetLanguage, HttpTask httpTask) {
        // The reply can arrive after the screen is gone; then no view is touched.
        if (isDestroy()) {
            return;
        }

        isTranslating = false;

        String translation = null;
        // The translation is the "rs" field of the result data, read only when the call succeeded.
        if (httpTask.result.success && httpTask.result.data != null) {
            translation = httpTask.result.data.optString("rs");
        }

        // An empty translation counts as failure: the event logs lesson id, language code and
        // error text, and the toast uses the server message or a generic one. isTranslationShown
        // is left unchanged.
        if (TextUtils.isEmpty(translation)) {
            String errorMessage = httpTask.result.success ? null : httpTask.result.errorMessage();
            Param properties = new Param();
            properties.put("lessonid", option.getLessonId());
            properties.put("lan", targetLanguage.getCode());
            properties.put("error", errorMessage != null ? errorMessage : "");
            TKLog.event("rating_teacher_reply_translate_failed", properties);

            String tipMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.translate_failed) : errorMessage;
            RendavelToastUtils.INSTANCE.showToast(tipMessage);
        } else {
            translatedText = translation;
            isTranslationShown = true;
        }

        refreshTranslationUi();
    }

    private void refreshTranslationUi() {
        // Editable ratings and empty replies hide the reply block and drop the extra bottom
        // padding.
        if (!canTranslate()) {
            dataBindingView.vgTeacherReply.setVisibility(View.GONE);
            setBottomPadding(0);
            return;
        }

        dataBindingView.vgTeacherReply.setVisibility(View.VISIBLE);
        setBottomPadding((int) ResourcesUtils.getDimension(getContext(), R.dimen.teacher_reply_bottom_padding));

        // The reply is shown with a bold prefix made of the label plus a full-width colon.
        String prefix = getString(R.string.rating_teacher_reply) + "：";
        SpannableString string = new SpannableString(prefix + option.getTeacherReply());
        string.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataBindingView.tvTeacherReply.setText(string);

        // The translation is shown only when it is both requested and present, so a failed first
        // request shows nothing.
        boolean canShowResult = isTranslationShown && !TextUtils.isEmpty(translatedText);
        dataBindingView.translationDivider.setVisibility(canShowResult ? View.VISIBLE : View.GONE);
        dataBindingView.tvTranslation.setVisibility(canShowResult ? View.VISIBLE : View.GONE);
        dataBindingView.tvTranslation.setText(canShowResult ? translatedText : "");

        // Button text priority: in-flight first, then hide when a translation is shown, otherwise
        // translate.
        if (isTranslating) {
            dataBindingView.tvTranslate.setText(R.string.translating);
        } else if (canShowResult) {
            dataBindingView.tvTranslate.setText(R.string.hide_translation);
        } else {
            dataBindingView.tvTranslate.setText(R.string.translate);
        }
    }

    private boolean canTranslate() {
        // Translation applies only to a locked rating that has a teacher reply.
        return !isEditable && !TextUtils.isEmpty(option.getTeacherReply());
    }

    private void setBottomPadding(int bottomPadding) {
        View rateView = dataBindingView.vgRatingContent;
        // Resets padding only when the bottom value changes, keeping the other three sides.
        if (rateView.getPaddingBottom() != bottomPadding) {
            rateView.setPadding(rateView.getPaddingLeft(),
                    rateView.getPaddingTop(), rateView.getPaddingRight(),
                    bottomPadding);
        }
    }

    /**
     * Lets the locked comment wrap its text and adds the line spacing dimension, with multiplier
     * 1.
     */
    private void adjustCommentHeight() {
        ViewGroup.LayoutParams layoutParams = dataBindingView.etComment.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dataBindingView.etComment.setLayoutParams(layoutParams);
        dataBindingView.etComment.setLineSpacing(
                ResourcesUtils.getDimension(getContext(), R.dimen.comment_line_spacing), 1.0f);
    }

    private void onFirstStarChanged(View v, int star) {
        // Ignores zero and any star count past the description array; 3 stars shows description
        // index 2.
        if (star <= 0 || star > starDescriptions.length) {
            return;
        }

        dataBindingView.tvStarDescFirst.setText(starDescriptions[star - 1]);

        // Catalogue groups are keyed by stars times 100, so 3 stars looks up key 300.
        // collectLabels also drops earlier type-1 picks, so changing stars starts that dimension's
        // choice afresh.
        ArrayList<RatingStarLabel> labels = collectLabels(1,star * 100);
        if(labels.isEmpty()) {
            dataBindingView.flLabelsFirst.clear();
            dataBindingView.flLabelsFirst.setVisibility(View.GONE);
        }else {
            fillLabelLayout(dataBindingView.flLabelsFirst, labels);
        }
    }

    private void onSecondStarChanged(View v, int star) {
        if (star <= 0 || star > starDescriptions.length) {
            return;
        }

        dataBindingView.tvStarDescSecond.setText(starDescriptions[star - 1]);

        // Same flow as the first dimension, using rating type 2 and its own description and label
        // row.
        ArrayList<RatingStarLabel> labels = collectLabels(2,star * 100);
        if(labels.isEmpty()) {
            dataBindingView.flLabelsSecond.clear();
            dataBindingView.flLabelsSecond.setVisibility(View.GONE);
        }else {
            fillLabelLayout(dataBindingView.flLabelsSecond, labels);
        }
    }

    private void onThirdStarChanged(View v, int star) {
        if (star <= 0 || star > starDescriptions.length) {
            return;
        }

        dataBindingView.tvStarDescThird.setText(starDescriptions[star - 1]);

        // Same flow using rating type 3.
        ArrayList<RatingStarLabel> labels = collectLabels(3,star * 100);
        if(labels.isEmpty()) {
            dataBindingView.flLabelsThird.clear();
            dataBindingView.flLabelsThird.setVisibility(View.GONE);
        }else {
            fillLabelLayout(dataBindingView.flLabelsThird, labels);
        }
    }

    // Returns the labels offered for the star count and drops the labels already picked for this rating type.
    private ArrayList<RatingStarLabel> collectLabels(int ratingType, int stars) {
        RatingStarLabelTypeGroup labelGroup = labelTypeGroups.get(ratingType);
        if(labelGroup == null) {
            return new ArrayList<>();
        }

        // For example, 4 stars looks up group 400; a missing group returns early and leaves that
        // type's selections in place.
        RatingStarLabelCountGroup group = labelGroup.getLabelCountGroups().get(stars);
        if (group == null) {
            return new ArrayList<>();
        }

        ArrayList<RatingStarLabel> labels =  group.getLabels();
        if(labels.isEmpty()) {
            return new ArrayList<>();
        }

        // Keys are gathered first and removed afterwards, because removing while walking by index
        // would shift later entries past the loop.
        ArrayList<Long> removedKeys = new ArrayList<>();
        for(int i = 0; i < selectedLabels.size(); i++) {
            RatingStarLabel label = selectedLabels.valueAt(i);
            if(label.getRatingType() == ratingType) {
                removedKeys.add(label.getTagId());
            }
        }
        for(Long removeKey : removedKeys) {
            selectedLabels.remove(removeKey);
        }
        // Returns the group's own list, not a copy.
        return labels;
    }

    private void fillLabelLayout(FlowLayout flLabel, ArrayList<RatingStarLabel> labels) {
        // Clears first so repeated star changes replace the row instead of adding to it.
        flLabel.clear();
        flLabel.setVisibility(View.VISIBLE);
        for(RatingStarLabel label : labels) {
            flLabel.addView(createLabelView(label));
        }
    }

    private TextView createLabelView(RatingStarLabel label) {
        TextView labelView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int)ResourcesUtils.getDimension(getContext(), R.dimen.label_height));
        int margin = (int)ResourcesUtils.getDimension(getContext(), R.dimen.label_margin);
        // Margin only on top and right, so labels in the flow are spaced from the row above and
        // from the next label.
        layoutParams.setMargins(0,margin,margin,0);
        labelView.setLayoutParams(layoutParams);
        labelView.getPaint().setTextSize(ResourcesUtils.getDimension(BaseApp.getContext(),
                R.dimen.label_text_size));
        // Labels already in selectedLabels start in the selected style, which is how locked
        // ratings show their saved picks.
        if(selectedLabels.get(label.getTagId()) != null) {
            labelView.setTextColor(getResources().getColor(R.color.label_text_selected));
            labelView.setBackgroundResource(R.drawable.bg_label_selected);
        }else {
            labelView.setTextColor(getResources().getColor(R.color.label_text_normal));
            labelView.setBackgroundResource(R.drawable.bg_label_normal);
        }
        int hPadding = (int)ResourcesUtils.getDimension(getContext(), R.dimen.label_padding);
        labelView.setPadding(hPadding,0,hPadding,0);
        labelView.setGravity(Gravity.CENTER);
        labelView.setText(label.getTagName());
        labelView.setOnClickListener(v -> onLabelClicked(label, labelView, v));
        return labelView;
    }

    private void onLabelClicked(RatingStarLabel label, TextView labelView, View v) {
        if (!isEditable) {
            return;
        }

        // Toggles the tag in selectedLabels and restyles only this view; locked ratings ignore
        // clicks.
        if(selectedLabels.get(label.getTagId()) != null) {
            selectedLabels.remove(label.getTagId());
            labelView.setTextColor(getResources().getColor(R.color.label_text_unselected));
            labelView.setBackgroundResource(R.drawable.bg_label_normal);
        }else {
            selectedLabels.put(label.getTagId(), label);
            labelView.setTextColor(getResources().getColor(R.color.label_text_selected));
            labelView.setBackgroundResource(R.drawable.bg_label_selected);
        }
    }

    private Unit showCommitTime(Long commitTime, String timezone) {
        // commitTime arrives in seconds and is turned into milliseconds, so 90 becomes 90000.
        dataBindingView.tvCommitTime.setText(getString(R.string.rating_commit_time_prefix)
                + formatTime(commitTime * 1000L));
        dataBindingView.tvCommitTime.setVisibility(View.VISIBLE);
        dataBindingView.tvTimezone.setText(getString(R.string.rating_timezone_prefix) + timezone);
        dataBindingView.tvTimezone.setVisibility(View.VISIBLE);

        return null;
    }

    private String formatTime(long commitTime) {
        String weekDescription = ScheduleTimeUtils.getWeekFormat(commitTime);
        String isoDate = ScheduleTimeUtils.getDateText(getContext(), commitTime);
        String rawTime = TimeUtil.format(commitTime, "HH:mm");

        // The week text is used as a format pattern, with the date and HH:mm time joined by a
        // space as its argument.
        return String.format(Locale.getDefault(), weekDescription,
                String.format(Locale.getDefault(), "%s %s", isoDate,
                        rawTime));
    }

    private void bindListeners() {
        // Paired with removeListener in onDestroy.
        FollowManager.getInstance().addListener(this);
        dataBindingView.btnSubmit.setOnClickListener(this);
        dataBindingView.tvTranslate.setOnClickListener(this::onTranslateClicked);
        dataBindingView.starFirst.setOnSetStar(
                (view, star) -> onFirstStarChanged(view, star));

        dataBindingView.starSecond.setOnSetStar(
                (view, star) -> onSecondStarChanged(view, star));

        dataBindingView.starThird.setOnSetStar(
                (view, star) -> onThirdStarChanged(view, star));

        dataBindingView.imgAvatar.setOnClickListener(v -> openTeacherProfile(v));
    }

    private void openTeacherProfile(View v) {
        // The profile service is looked up by route; if none is found the tap does nothing.
        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        if (service != null) {
            service.openProfile(getContext(), new MemberInfo(option.getTeacherId(),2));
        }
    }

    private void submitRating() {
        // A locked rating is never sent again.
        if (!isEditable) {
            return;
        }

        // Sends every chosen tag id across all three dimensions.
        ArrayList<Long> tagIds = new ArrayList<>();
        for(int i = 0; i < selectedLabels.size(); i++) {
            tagIds.add(selectedLabels.valueAt(i).getTagId());
        }

        CharSequence text = dataBindingView.etComment.getText();
        // A missing comment is sent as an empty string; others are trimmed.
        String message = text != null ? text.toString().trim() : "";

        // The progress overlay is dismissed by both the success and the failure callback.
        XCProgressHUD.show(getActivity());
        RatingOperation.INSTANCE.commitRating(this,
                option.getLessonId(),
                option.getTeacherId(),
                (int)dataBindingView.starFirst.getCurrentCount(),
                (int)dataBindingView.starSecond.getCurrentCount(),
                (int)dataBindingView.starThird.getCurrentCount(),
                message,
                tagIds,
                this::onCommitSuccess,
                this::onCommitFailed);
    }

    private Unit onCommitSuccess() {
        XCProgressHUD.dismiss(getActivity());
        dataBindingView.starFirst.disable();
        dataBindingView.starSecond.disable();
        dataBindingView.starThird.disable();

        // Locks the form and posts the commit event so other listeners on the default EventBus can
        // react.
        isEditable = false;
        EventBus.getDefault().post(new Event(OrderEventType.kCommit));
        RendavelToastUtils.INSTANCE.showSuccessToast(R.string.rating_commit_success);
        // Returns through the fragment transactor with RESULT_OK when the host activity provides
        // one, otherwise finishes the activity.
        if(getActivity() instanceof FragmentTransactorOwner
                && ((FragmentTransactorOwner) getActivity()).getFragmentTransactor() != null) {
            ((FragmentTransactorOwner) getActivity()).getFragmentTransactor().transactBack(Activity.RESULT_OK, new Param());
        }else {
            getActivity().finish();
        }

        return null;
    }

    private Unit onCommitFailed(String message) {
        XCProgressHUD.dismiss(getActivity());
        RendavelToastUtils.INSTANCE.showToast(message);
        return null;
    }

    private void updateFollowCheckbox() {
        // Already followed: unchecked and hidden, so followTeacher does nothing. Not followed:
        // checked by default and shown.
        if(FollowManager.getInstance().isFollowed(option.getTeacherId())) {
            dataBindingView.cbFollow.setChecked(false);
            dataBindingView.cbFollow.setVisibility(View.GONE);
        }else {
            dataBindingView.cbFollow.setChecked(true);
            dataBindingView.cbFollow.setVisibility(View.VISIBLE);
        }
    }

    private void followTeacher() {
        // Follows only when the checkbox is checked; no result callback is passed.
        if (dataBindingView.cbFollow.isChecked()) {
            FollowManager.getInstance().follow(getContext(), option.getTeacherId(), null);
        }
    }

    @Override
    public void onFollowChanged(long teacherId, boolean follow) {
        // The listener hears about every teacher, so only changes for this teacher refresh the
        // checkbox.
        if(teacherId == option.getTeacherId()) {
            updateFollowCheckbox();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in bindListeners so FollowManager does not keep calling a
        // destroyed fragment.
        FollowManager.getInstance().removeListener(this);
        super.onDestroy();
    }


}

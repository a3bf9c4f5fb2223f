/*
 * Data binding mapper for this module. Its tag-count and layout-id tables are empty, so it binds
 * no layouts itself: both getDataBinder overloads return null and getLayoutId returns 0.
 * collectDependencies returns the 27 module mappers that handle binding, and convertBrIdToString
 * maps ids 0–9 to property names.
 */
package com.rendavel.training;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get returns its default 0 for any layout id.
   */
  private static final SparseIntArray layoutTagCounts = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // With the table empty this is 0 for every layoutId, so the tag check is skipped and null
    // signals no binding here.
    int localizedLayoutId = layoutTagCounts.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns before views[0] is read, so a null or empty array cannot throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutTagCounts.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Each call builds a new list with new mapper instances, in the order listed.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 27 matches the mappers added below. Adding more only grows the list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(27);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cn.obvalia.common.advertise.DataBinderMapperImpl());
    result.add(new cn.obvalia.junior.afterclass.DataBinderMapperImpl());
    result.add(new cn.obvalia.junior.appointment.DataBinderMapperImpl());
    result.add(new cn.obvalia.picture.DataBinderMapperImpl());
    result.add(new com.rendavel.chat.DataBinderMapperImpl());
    result.add(new com.rendavel.classroom.DataBinderMapperImpl());
    result.add(new com.rendavel.main.junior.DataBinderMapperImpl());
    result.add(new com.rendavel.my.DataBinderMapperImpl());
    result.add(new com.rendavel.profile.DataBinderMapperImpl());
    result.add(new com.rendavel.rating.DataBinderMapperImpl());
    result.add(new com.rendavel.sdkinit.DataBinderMapperImpl());
    result.add(new com.rendavel.thirdpush.DataBinderMapperImpl());
    result.add(new com.obvalia.compose.DataBinderMapperImpl());
    result.add(new com.obvalia.intensive_reading.DataBinderMapperImpl());
    result.add(new com.obvalia.junior.DataBinderMapperImpl());
    result.add(new com.obvalia.junior_homework.DataBinderMapperImpl());
    result.add(new com.obvalia.junior_login.DataBinderMapperImpl());
    result.add(new com.obvalia.pay.DataBinderMapperImpl());
    result.add(new com.obvalia.permission.DataBinderMapperImpl());
    result.add(new com.obvalia.picker.DataBinderMapperImpl());
    result.add(new com.obvalia.preview.DataBinderMapperImpl());
    result.add(new com.obvalia.report.DataBinderMapperImpl());
    result.add(new com.obvalia.settings.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    result.add(new com.obvalia.wallet.DataBinderMapperImpl());
    result.add(new com.obvalia.web.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0; with the map empty, every tag gives 0.
    if (tag == null) {
      return 0;
    }
    Integer id = InnerLayoutIdLookup.sKeys.get(tag);
    return id == null ? 0 : id;
  }

  /**
   * Ids with no entry, such as 10 or -1, return null from the SparseArray.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The static block fills the table when convertBrIdToString first uses it; for example id 7 maps
   * to "presenter" and id 0 to "_all".
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "fragment");
      sKeys.put(2, "homecourseData");
      sKeys.put(3, "info");
      sKeys.put(4, "item");
      sKeys.put(5, "mine");
      sKeys.put(6, "openTime");
      sKeys.put(7, "presenter");
      sKeys.put(8, "value");
      sKeys.put(9, "within24hours");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}

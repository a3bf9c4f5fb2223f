package cn.obvalia.junior.afterclass;

/**
 * The data-binding mapper of this module. The module has no binding layouts, so it answers as the
 * library's own mapper does.
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
